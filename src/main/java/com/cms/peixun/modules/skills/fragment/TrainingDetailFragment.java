/*
 * Builds a course detail page from three child fragments, training content, lecturer and catalog,
 * placed into three containers when the view is made. The host hands in course info, catalog list,
 * attachments, plan id, status, catalog id and flags through the setters, then calls setContent,
 * which pushes the data into each child and installs the catalog tap handler. A catalog tap either
 * toggles playback of the current entry, reported through
 * LiveCatalogFragmentItemClickPlayListener, or calls the host's OnKeTap and may open
 * LivingActivity or TrainingAVDetailActivity depending on the entry's type and state and the
 * user's access. The handler casts the host activity to TrainingAVDetailActivity and, in some
 * branches, to ChangeErrTip.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.cms.common.PermissionUtils;
import com.cms.peixun.R;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivity;
import com.cms.peixun.widget.DialogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TrainingDetailFragment extends Fragment {
    View view;
    private FragmentManager fm;
    /**
     * Filled by createFragments; a child is added only when its field is null, so a re-created
     * view does not add it to this list twice.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Each child stays null until createFragments runs; the set...Content helpers return early
     * while it is null.
     */
    TrainContentFragment trainContentFragment = null;
    LiveCatalogFragment3 liveCatalogFragment = null;
    LecturerFragment lecturerFragment = null;

    CouresInfoModel courseInfo;
    List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<>();
    List<AttachmentNewModel> attachments = new ArrayList<>();
    int planId, status;
    /**
     * isPlay is the playback state shown by the catalog; tapping the current entry flips it, and
     * setIsAutoplay(true) forces it on.
     */
    boolean isAutoplay = true;
    boolean isPlay = false;

    public TrainingDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skill_train_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        createFragments();
    }

    private void setTrainContentFragmentContent() {
        if (trainContentFragment == null)
            return;
        // courseInfo is used without a null check, so setCourseInfo has to come before setContent.
        trainContentFragment.setContent(courseInfo.Contents);
        trainContentFragment.setAtts(Util.convertAttachmentEntityList(attachments));
    }

    private void setLecturerFragmentContent() {
        if (lecturerFragment == null)
            return;
        lecturerFragment.setAvator(courseInfo.avatar);
        lecturerFragment.setUsername(courseInfo.TeacherRealName);
        // Courses not marked IsTeacher pass -1 instead of a teacher grade.
        if (courseInfo.IsTeacher) {
            lecturerFragment.setTeachergrade(courseInfo.TeacherGrade);
        } else {
            lecturerFragment.setTeachergrade(-1);
        }
        lecturerFragment.setContent(courseInfo.TeacherContents);
    }

    public void setLiveCatalogFragmentPlay(boolean isPlay) {
        // Needs createFragments to have run, since liveCatalogFragment is used without a null
        // check; setIsPlay also goes through here.
        liveCatalogFragment.setIsPlay(isPlay);
    }

    LiveCatalogFragmentItemClickPlayListener liveCatalogFragmentItemClickPlayListener;

    public void setLiveCatalogFragmentItemClickListener(LiveCatalogFragmentItemClickPlayListener listener) {
        liveCatalogFragmentItemClickPlayListener = listener;
    }

    public interface LiveCatalogFragmentItemClickPlayListener {
        void onItemClickListener(boolean isPlay);
    }

    /**
     * isMeetingEnter is passed to TrainingAVDetailActivity when a tap opens it; catalogId marks
     * the current catalog and is read only by setContent.
     */
    boolean isMeetingEnter = false;
    int catalogId;

    private void setLiveCatalogFragmentContent(int catalogId) {
        if (liveCatalogFragment == null)
            return;
        // The old list is cleared before the new one is set, and each setContent installs a new
        // tap handler in place of the old one.
        liveCatalogFragment.clearList();
        liveCatalogFragment.setList(data6liveCatalogEntities, catalogId);
        liveCatalogFragment.setCourseInfo(courseInfo);
        liveCatalogFragment.setOnCatalogItemClickListener(new LiveCatalogFragment3.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // The position indexes data6liveCatalogEntities, the same list handed to the
                // catalog above.
                LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(position);
                // Tapping the current non-live catalog toggles playback
                if (liveCatalogEntity.Type != 1 && liveCatalogEntity.Type != 3 && liveCatalogEntity.CatalogId == catalogId) {
                    // catalogId here is the parameter captured when setContent ran, not a later
                    // setCatalogId value. Example: setContent with catalog 5, then a tap on a Type
                    // 2 entry whose CatalogId is 5 flips isPlay from true to false and returns
                    // without calling OnKeTap.
                    isPlay = !isPlay;
                    liveCatalogFragment.setIsPlay(isPlay);
                    if (liveCatalogFragmentItemClickPlayListener != null)
                        liveCatalogFragmentItemClickPlayListener.onItemClickListener(isPlay);
                    return;
                }
                ((TrainingAVDetailActivity) getActivity()).OnKeTap(liveCatalogEntity, position);
                // Every tap that is not a toggle first reaches the host's OnKeTap; entries whose
                // Type is neither 1 nor 3 stop there.
                if (liveCatalogEntity.Type == 1 || liveCatalogEntity.Type == 3) {
                    if (liveCatalogEntity.state == 0 || liveCatalogEntity.state == 1) {//等待上课
                        // States 0 and 1 open a page only for a teacher, an assistant, a buyer or
                        // a user for whom Power.iskeadmin is true; anyone else gets nothing, and
                        // state values other than 0, 1 and 2 do nothing either.
                        if (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(getActivity()) || courseInfo.isbuy == true) {
                            Intent intent = new Intent();
                            // With CanConvertDemand false the entry opens LivingActivity, given
                            // the whole course info as a fastjson string; with it true it opens
                            // TrainingAVDetailActivity with the same extras as the state 2 branch.
                            if (!courseInfo.CanConvertDemand) {
                                intent.setClass(getActivity(), LivingActivity.class);
                                intent.putExtra("catalogid", liveCatalogEntity.CatalogId);
                                intent.putExtra("planId", planId);
                                intent.putExtra("CourseInfo", JSON.toJSONString(courseInfo));
                                intent.putExtra("courseId", courseInfo.CourseId);
                                intent.putExtra("coursetype", courseInfo.coursetype);
                                intent.putExtra("ImgUrl", courseInfo.ImgUrl);
                                intent.putExtra("isNeedAuth", liveCatalogEntity.IsNeedLeard);//是否需要认证后才能观看
                                intent.putExtra("islianmailive", courseInfo.IsLianMaiLive);
                                // The host's tip is set to empty while EndTime is later than now,
                                // and to the ended text otherwise; any exception from parsing or
                                // the cast is swallowed, so the activity still starts.
                                try {
                                    if (getActivity() instanceof TrainingAVDetailActivity) {
                                        String strState;
                                        if (Util.getDateStr2Long(liveCatalogEntity.EndTime) > new Date().getTime()) {
                                            strState = "";
                                        } else {
                                            strState = "已结束";
                                        }
                                        ((ChangeErrTip) getActivity()).changeTip(strState);
                                    }
                                } catch (Exception ex) {

                                }

                            }
                            else {
                                intent.setClass(getActivity(), TrainingAVDetailActivity.class);

                                intent.putExtra("CourseId", courseInfo.CourseId);
                                intent.putExtra("catalogId", liveCatalogEntity.CatalogId);
                                intent.putExtra("planId", planId);
                                intent.putExtra("status", status);
                                intent.putExtra("isMeetingEnter", isMeetingEnter);
                            }
                            startActivity(intent);
                        }
                    } else if (liveCatalogEntity.state == 2) {//上课中
                        // State 2 needs a non-empty VideoUrl as well as access; otherwise both the
                        // host's tip and a single-button dialog report that the live session has
                        // ended.
                        if (TextUtils.isEmpty(liveCatalogEntity.VideoUrl) == false
                                && (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(getActivity()) || courseInfo.isbuy == true)) {
                            //检测摄像头权限
                            PermissionUtils.checkCamera(getActivity(), new PermissionUtils.CheckPermissionFinishListener() {
                                @Override
                                public void onFinish(boolean isSuccess) {
                                    // The result only decides whether a long toast appears; the
                                    // intent below is built and started right after the check is
                                    // requested, whatever the result.
                                    if (isSuccess == false) {
                                        Toast.makeText(getActivity(), "请打开(摄像头、存储)权限，否则学习中不能进行点名", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            });
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), TrainingAVDetailActivity.class);
                            intent.putExtra("CourseId", courseInfo.CourseId);
                            intent.putExtra("catalogId", liveCatalogEntity.CatalogId);
                            intent.putExtra("planId", planId);
                            intent.putExtra("status", status);
                            intent.putExtra("isMeetingEnter", isMeetingEnter);
                            startActivity(intent);
                        } else {
                            ((ChangeErrTip) getActivity()).changeTip("直播已结束");
                            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "直播已结束", null);
                        }
                    }
                }
            }
        });
    }


    private void createFragments() {
        if (trainContentFragment == null) {
            trainContentFragment = TrainContentFragment.newInstance();
            fragmentList.add(trainContentFragment);
        }
        if (lecturerFragment == null) {
            lecturerFragment = LecturerFragment.newInstance();
            fragmentList.add(lecturerFragment);
        }
        if (liveCatalogFragment == null) {
            liveCatalogFragment = LiveCatalogFragment3.newInstance();
            fragmentList.add(liveCatalogFragment);
        }

        if (fm == null)
            fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Index i picks the container: 0 content, 1 lecturer, 2 catalog; each child is also shown.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == 0) {
                ft.add(R.id.rl_container_traincontent, fragmentList.get(i));
            } else if (i == 1) {
                ft.add(R.id.rl_container_lecturer, fragmentList.get(i));
            } else if (i == 2) {
                ft.add(R.id.rl_container_livecatalog, fragmentList.get(i));
            }
            ft.show(fragmentList.get(i));
        }
        ft.commit();
        // Runs the commit at once rather than later, so the children are added by the time
        // onCreateView returns.
        fm.executePendingTransactions();
    }


    public static TrainingDetailFragment newInstance() {
        TrainingDetailFragment fragment = new TrainingDetailFragment();
        return fragment;
    }

    /**
     * The setters only store values; nothing reaches the children until setContent runs.
     */
    public void setCourseInfo(CouresInfoModel entity) {
        courseInfo = entity;
    }

    public void setLiveCatalogList(List<LiveCatalogEntity> list) {
        // Kept by reference; the catalog and the tap handler both read this same list.
        data6liveCatalogEntities = list;
    }

    public void setAttachments(List<AttachmentNewModel> list) {
        attachments = list;
    }

    public void setPlanId(int id) {
        planId = id;
    }

    public void setStatus(int value) {
        status = value;
    }

    public void setIsMeetingEnter(boolean value) {
        isMeetingEnter = value;
    }

    public void setCatalogId(int value) {
        catalogId = value;
    }

    public void setIsAutoplay(boolean b) {
        // Turning autoplay off leaves isPlay unchanged, and neither case tells the catalog; only
        // setIsPlay and taps update it.
        isAutoplay = b;
        if (isAutoplay)
            isPlay = true;
    }

    public void setIsPlay(boolean b) {
        isPlay = b;
        setLiveCatalogFragmentPlay(isPlay);
    }

    /**
     * Pushes the stored data into the three children in a fixed order; call it after the view
     * exists and the setters have run, and again to refresh.
     */
    public void setContent() {
        setTrainContentFragmentContent();
        setLecturerFragmentContent();
        setLiveCatalogFragmentContent(catalogId);
    }

    /**
     * Host callback for status text, used by the catalog tap handler through a cast of the
     * activity.
     */
    public interface ChangeErrTip{
        void changeTip(String str);
    }
}
