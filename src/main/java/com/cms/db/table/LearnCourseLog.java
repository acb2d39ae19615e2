package com.cms.db.table;

/**
 * One row of the learning log: what happened (type, content), when, on which phone, for which
 * user, and whether it has been uploaded ("0" not yet, "1" uploaded). Stored by
 * com.cms.db.gen.LearnCourseDao.
 */
public class LearnCourseLog {

    private Long id;
    private long time;
    private String phone_info;
    private String upload;
    private String content;
    private String type;
    private int userId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPhone_info() {
        return phone_info;
    }

    public void setPhone_info(String phone_info) {
        this.phone_info = phone_info;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * One line of the log file that Settings uploads.
     */
    @Override
    public String toString() {
        return "LearnCourseLog{id=" + id + ", time=" + time + ", userId=" + userId + ", type=" + type
                + ", content=" + content + ", upload=" + upload + ", phone_info=" + phone_info + "}";
    }
}
