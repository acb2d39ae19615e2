/*
 * Serializable bean for one live or recorded catalog item: identity, media addresses, live and
 * transcoding state, learning progress and question-scoring settings. It only stores values.
 * Outside code reaches the package-private fields through plain getters and setters, and none of
 * these validates, converts or links fields. Related values such as StartTime and StartTimeStr, or
 * Duration and SetDuration, therefore change independently.
 */
package com.cms.peixun.bean.meeting;

import java.io.Serializable;

public class LiveCatalogEntity implements Serializable {

    /**
     * Fields are package-private, so code in other packages must use the accessors; each starts at
     * 0, 0.0, false or null until set.
     */
    double AnswerGrade;
    int AppPlatform;
    int AuthInterval;
    boolean CanConvertDemand;
    int CatalogId;
    String CatalogTitle;
    double ClassHour;
    String CreateTime;
    long DataId;
    int DataType;
    int DownloadPrice;
    int Duration;
    String EndTime;
    /**
     * Both EndTime and EndTimeStr are plain strings. Nothing here parses either one or keeps them
     * in step, and the same holds for StartTime and StartTimeStr, so a caller that reads both
     * forms must set both.
     */
    String EndTimeStr;
    String FileId;
    boolean Finished;
    String FlvUrl;
    boolean HasAnswer;
    String HlsUrl;
    String ImgUrl;
    boolean IsAnswer;
    boolean IsDel;
    boolean IsNeedLeard;
    /**
     * Question settings come in three kinds, single, multiple and judge, and each kind has an int
     * count, an int number and a double weight.
     */
    int JudgeQuestionCount;
    int JudgeQuestionNumber;
    double JudgeQuestionWeight;
    int LearnDuration;
    double LearnRate;
    String LearnTime;
    int LiveState;
    int MultipleQuestionCount;
    int MultipleQuestionNumber;
    double MultipleQuestionWeight;
    int PlayDuration;
    int QuestionCount;
    double QuestionNumber;
    double QuestionWeight;
    int RootId;
    int SetAuthInterval;
    double SetClassHour;
    int SetDuration;
    double SetQuestionNumber;
    int SingleQuestionCount;
    int SingleQuestionNumber;
    double SingleQuestionWeight;
    int Sort;
    String StartTime;
    String StartTimeStr;
    int Type;
    int UserId;
    String UserName;
    String VideoUrl;

    /**
     * Held as an int rather than a boolean, so any integer is kept; its accessors pass it through
     * unchanged.
     */
    int TransCodeIng;

    String RoomId;
    String VodTaskId;
    String LinkMicUserIds;
    String StreamName;  // 推流名称


    public int getCatalogId() {
        return CatalogId;
    }

    /**
     * The parameter is lower camel case while the field is capitalized, so the bare assignment
     * targets the field. Every setter here relies on this; renaming a parameter to match its field
     * would turn the line into a self-assignment that leaves the field unchanged.
     */
    public void setCatalogId(int catalogId) {
        CatalogId = catalogId;
    }

    public int getDataType() {
        return DataType;
    }

    public void setDataType(int dataType) {
        DataType = dataType;
    }

    /**
     * DataId is the only long id here, while CatalogId, RootId and UserId are int, so copying
     * DataId into one of them needs a cast that can drop high bits.
     */
    public long getDataId() {
        return DataId;
    }

    public void setDataId(long dataId) {
        DataId = dataId;
    }

    public String getCatalogTitle() {
        return CatalogTitle;
    }

    public void setCatalogTitle(String catalogTitle) {
        CatalogTitle = catalogTitle;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getStartTimeStr() {
        return StartTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        StartTimeStr = startTimeStr;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getEndTimeStr() {
        return EndTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        EndTimeStr = endTimeStr;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    /**
     * Because the getter is named isDel, bean introspection sees a boolean property called del,
     * not IsDel.
     */
    public boolean isDel() {
        return IsDel;
    }

    public void setDel(boolean del) {
        IsDel = del;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getRootId() {
        return RootId;
    }

    public void setRootId(int rootId) {
        RootId = rootId;
    }

    /**
     * Returned as stored; the class defines no constants for its values.
     */
    public int getLiveState() {
        return LiveState;
    }

    public void setLiveState(int liveState) {
        LiveState = liveState;
    }

    public String getHlsUrl() {
        return HlsUrl;
    }

    public void setHlsUrl(String hlsUrl) {
        HlsUrl = hlsUrl;
    }

    public String getFlvUrl() {
        return FlvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        FlvUrl = flvUrl;
    }

    /**
     * Declared among the accessors, yet still an ordinary instance field with package-private
     * access and a null default.
     */
    String RtmpUrl;

    public String getRtmpUrl() {
        return RtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        RtmpUrl = rtmpUrl;
    }

    public int getPlayDuration() {
        return PlayDuration;
    }

    public void setPlayDuration(int playDuration) {
        PlayDuration = playDuration;
    }

    public int getLearnDuration() {
        return LearnDuration;
    }

    public void setLearnDuration(int learnDuration) {
        LearnDuration = learnDuration;
    }

    /**
     * Plain flag; setting it does not change LearnDuration, PlayDuration or LearnRate.
     */
    public boolean isFinished() {
        return Finished;
    }

    public void setFinished(boolean finished) {
        Finished = finished;
    }

    /**
     * The accessors keep the field's spelling, isNeedLeard and setNeedLeard, so callers must use
     * that exact name.
     */
    public boolean isNeedLeard() {
        return IsNeedLeard;
    }

    public void setNeedLeard(boolean needLeard) {
        IsNeedLeard = needLeard;
    }

    public String getLearnTime() {
        return LearnTime;
    }

    public void setLearnTime(String learnTime) {
        LearnTime = learnTime;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public String getVodTaskId() {
        return VodTaskId;
    }

    public void setVodTaskId(String vodTaskId) {
        VodTaskId = vodTaskId;
    }

    /**
     * Kept as a single String; this class neither splits nor joins it.
     */
    public String getLinkMicUserIds() {
        return LinkMicUserIds;
    }

    public void setLinkMicUserIds(String linkMicUserIds) {
        LinkMicUserIds = linkMicUserIds;
    }

    public int getQuestionCount() {
        return QuestionCount;
    }

    public void setQuestionCount(int questionCount) {
        QuestionCount = questionCount;
    }

    public int getSingleQuestionCount() {
        return SingleQuestionCount;
    }

    public void setSingleQuestionCount(int singleQuestionCount) {
        SingleQuestionCount = singleQuestionCount;
    }

    public int getMultipleQuestionCount() {
        return MultipleQuestionCount;
    }

    public void setMultipleQuestionCount(int multipleQuestionCount) {
        MultipleQuestionCount = multipleQuestionCount;
    }

    public int getJudgeQuestionCount() {
        return JudgeQuestionCount;
    }

    public void setJudgeQuestionCount(int judgeQuestionCount) {
        JudgeQuestionCount = judgeQuestionCount;
    }

    public int getAuthInterval() {
        return AuthInterval;
    }

    public void setAuthInterval(int authInterval) {
        AuthInterval = authInterval;
    }

    /**
     * The field name already begins with Set, so its accessors are getSetAuthInterval and
     * setSetAuthInterval. AuthInterval and SetAuthInterval are separate ints, and these methods
     * never copy one into the other.
     */
    public int getSetAuthInterval() {
        return SetAuthInterval;
    }

    public void setSetAuthInterval(int setAuthInterval) {
        SetAuthInterval = setAuthInterval;
    }

    /**
     * Returns a double, while the per-kind question numbers are int. Moving a stored 2.5 into
     * SingleQuestionNumber therefore needs an explicit cast, which drops the fraction and leaves
     * 2.
     */
    public double getQuestionNumber() {
        return QuestionNumber;
    }

    public void setQuestionNumber(double questionNumber) {
        QuestionNumber = questionNumber;
    }

    public double getSetQuestionNumber() {
        return SetQuestionNumber;
    }

    public void setSetQuestionNumber(double setQuestionNumber) {
        SetQuestionNumber = setQuestionNumber;
    }

    public double getQuestionWeight() {
        return QuestionWeight;
    }

    public void setQuestionWeight(double questionWeight) {
        QuestionWeight = questionWeight;
    }

    public double getSetClassHour() {
        return SetClassHour;
    }

    public void setSetClassHour(double setClassHour) {
        SetClassHour = setClassHour;
    }

    public double getClassHour() {
        return ClassHour;
    }

    public void setClassHour(double classHour) {
        ClassHour = classHour;
    }

    public double getAnswerGrade() {
        return AnswerGrade;
    }

    public void setAnswerGrade(double answerGrade) {
        AnswerGrade = answerGrade;
    }

    /**
     * The getter keeps Has after the is prefix, so its bean property is hasAnswer, while IsAnswer
     * maps to answer; the two flags are stored independently.
     */
    public boolean isHasAnswer() {
        return HasAnswer;
    }

    public void setHasAnswer(boolean hasAnswer) {
        HasAnswer = hasAnswer;
    }

    public int getAppPlatform() {
        return AppPlatform;
    }

    public void setAppPlatform(int appPlatform) {
        AppPlatform = appPlatform;
    }

    public boolean isAnswer() {
        return IsAnswer;
    }

    public void setAnswer(boolean answer) {
        IsAnswer = answer;
    }

    public boolean isCanConvertDemand() {
        return CanConvertDemand;
    }

    public void setCanConvertDemand(boolean canConvertDemand) {
        CanConvertDemand = canConvertDemand;
    }

    public int getTransCodeIng() {
        return TransCodeIng;
    }

    public void setTransCodeIng(int transCodeIng) {
        TransCodeIng = transCodeIng;
    }


    public int getSingleQuestionNumber() {
        return SingleQuestionNumber;
    }

    public void setSingleQuestionNumber(int singleQuestionNumber) {
        SingleQuestionNumber = singleQuestionNumber;
    }

    /**
     * Weights are stored as given; nothing here checks that the three kind weights and
     * QuestionWeight add up or lie in a range.
     */
    public double getSingleQuestionWeight() {
        return SingleQuestionWeight;
    }

    public void setSingleQuestionWeight(double singleQuestionWeight) {
        SingleQuestionWeight = singleQuestionWeight;
    }

    public int getMultipleQuestionNumber() {
        return MultipleQuestionNumber;
    }

    public void setMultipleQuestionNumber(int multipleQuestionNumber) {
        MultipleQuestionNumber = multipleQuestionNumber;
    }

    public double getMultipleQuestionWeight() {
        return MultipleQuestionWeight;
    }

    public void setMultipleQuestionWeight(double multipleQuestionWeight) {
        MultipleQuestionWeight = multipleQuestionWeight;
    }

    public int getJudgeQuestionNumber() {
        return JudgeQuestionNumber;
    }

    public void setJudgeQuestionNumber(int judgeQuestionNumber) {
        JudgeQuestionNumber = judgeQuestionNumber;
    }

    public double getJudgeQuestionWeight() {
        return JudgeQuestionWeight;
    }

    public void setJudgeQuestionWeight(double judgeQuestionWeight) {
        JudgeQuestionWeight = judgeQuestionWeight;
    }

    public String getStreamName() {
        return StreamName;
    }

    public void setStreamName(String streamName) {
        StreamName = streamName;
    }

    /**
     * Held as an int with no sign or range check, so 0 and negative values pass through unchanged.
     */
    public int getDownloadPrice() {
        return DownloadPrice;
    }

    public void setDownloadPrice(int downloadPrice) {
        DownloadPrice = downloadPrice;
    }

    /**
     * Stored as given, with no clamping or rounding.
     */
    public double getLearnRate() {
        return LearnRate;
    }

    public void setLearnRate(double learnRate) {
        LearnRate = learnRate;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * Separate from Duration: setting one leaves the other unchanged.
     */
    public int getSetDuration() {
        return SetDuration;
    }

    public void setSetDuration(int setDuration) {
        SetDuration = setDuration;
    }

    /**
     * A second field declared among the accessors. It starts false, and its accessors give it the
     * bean property name needVideoStartFace.
     */
    boolean IsNeedVideoStartFace;

    public boolean isNeedVideoStartFace() {
        return IsNeedVideoStartFace;
    }

    public void setNeedVideoStartFace(boolean needVideoStartFace) {
        IsNeedVideoStartFace = needVideoStartFace;
    }

}
