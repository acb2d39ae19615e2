/*
 * Shows a teacher's public profile page inside a lazily loaded tab and lets the viewer act on it.
 * onLazyLoad first wires every view and button in initViews, then starts independent HTTP
 * requests: one for the teacher's profile and four for short previews of course lists, each
 * filling its own grid adapter. Later replies write into fields that initViews set, so that order
 * must hold. Button taps start other screens or run small request flows (follow, business card
 * exchange, disciple and assistant applications). These flows share state through fields such as
 * m_isFollowed, ishavecard, exchangeId and sex.
 */
package com.cms.peixun.activity.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.person.TeacherInfoActivity;
import com.cms.common.StringDesignUtil;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.CardNew.activity.EditCardActivity;
import com.cms.peixun.activity.CardNew.activity.MyCardActivity;
import com.cms.peixun.activity.User.his.TrainingListActivity;
import com.cms.peixun.activity.his.activity.SchoolNewsActivity;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.activity.ConsultListActivity;
import com.cms.peixun.modules.course.activity.CourseListActivity;
import com.cms.peixun.modules.experts.activity.ExpertApplyActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassListActivity;
import com.cms.peixun.modules.studentcircle.activity.DetailActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Tab fragment for one teacher. The teacher id, name and avatar path come from the fragment
 * arguments. Everything else on the page is fetched from the server once the tab is first lazily
 * loaded.
 */
public class UserDetailTeacherFragment extends BasePageTitleLazyFragment {

    /**
     * The teacher's user id. It is put into every request path or query and every intent this page
     * sends.
     */
    private int m_userId;
    private String m_realName;
    private String m_avatar;
    /**
     * Whether the current user follows this teacher. It is set from the profile reply and flipped
     * after each successful follow or unfollow request; changeFollowed reads it to pick the
     * endpoint.
     */
    private boolean m_isFollowed;
    /**
     * Assigned only in the profile reply, which also installs its click listener, so
     * changeFollowed can only run after the profile has loaded.
     */
    private Button mBtnFollow;
    private TextView tvCourseOfPublicEmpty;
    private CourseOfPublicAdapter mCourseOfPublicAdapter;
    private TextView tvCourseOfTrainEmpty;
    private CourseCustomAdapter mCourseOfTrainAdapter;
    private TextView tvCourseOfStudentSpecialEmpty;
    private CourseCustomAdapter mCourseOfStudentSpecialAdapter;
    private TextView tvCourseOfArticleEmpty;
    LinearLayout ll_publicclass;
    LinearLayout ll_student_special;
    LinearLayout ll_article;
    MainProgressDialog progressDialog;
    /**
     * Cached card state as text: empty means not yet asked, "true" means the card can be opened,
     * and any other value (such as "false") leads to the card request dialog.
     */
    String ishavecard = "";
    /**
     * Exchange id passed to the master and disciple talk screen. It stays 0 until getExchangeId
     * parses a reply.
     */
    long exchangeId = 0;
    /**
     * These three buttons start hidden in initViews, and only the profile reply decides which of
     * them to show.
     */
    private Button btnNotDisciple;
    private Button btnDisciple;
    private Button btnAssistant;
    private CourseCustomAdapter mCourseOfArticleAdapter;

    /**
     * No-argument constructor, which the system uses when it re-creates the fragment. The fields
     * are then read back from the saved arguments in onCreate.
     */
    public UserDetailTeacherFragment() {
        super("");
    }

    /**
     * Puts the three values into the argument Bundle instead of only into fields, so they survive
     * when the fragment is re-created.
     */
    public UserDetailTeacherFragment(int userId, String realName, String avatar) {
        super("");
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putString("realName", realName);
        args.putString("avatar", avatar);
        setArguments(args);
        m_isFollowed = false;
    }

    /**
     * The id, name and avatar come from the arguments, which the fragment manager keeps when it
     * makes the page again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_userId = requireArguments().getInt("userId");
        m_realName = requireArguments().getString("realName");
        m_avatar = requireArguments().getString("avatar");
    }

    /**
     * Inflates the page layout without a parent, so layout parameters on the layout's root are not
     * resolved against a container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_detail_teacher_fragment, null);
    }

    /**
     * Filled with a drawable chosen by the teacher's sex once the profile reply arrives.
     */
    private ImageView iv_sex;
    /**
     * Sex code from the profile reply; 1 selects the nan2 icon and any other value selects nv2. It
     * stays 0 until the reply arrives, and go2SchoolNewsActivity forwards whatever value it holds
     * at the time of the tap.
     */
    int sex = 0;

    /**
     * Entry point for loading the page. initViews must run first because the request callbacks
     * below use the adapters, empty-view TextViews and buttons that it assigns.
     */
    @Override
    public void onLazyLoad() {
        View view = getView();
        initViews(view);
        loadTeacherInfo(view);
        loadCourseOfPublicList();
        loadCourseOfTrainList();
        loadCourseOfStudentSpecialList();
        loadCourseOfArticleList();

        // Fetches the exchange id for every viewer. loadTeacherInfo fetches it again when the
        // viewer turns out to be an apprentice.
        getExchangeId();

    }

    /**
     * Binds every view, creates the four grid adapters and attaches click handlers. It runs no
     * network calls of its own, so the page stays empty until the load methods' replies arrive.
     */
    private void initViews(View view) {
        Context context = getContext();
        ImageView ivUserDetailAvatar = view.findViewById(R.id.iv_user_detail_avatar);
        String host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
        String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        // The avatar URL is built from the stored host and port, then the avatar path, then a
        // ".60.png" suffix. With HTTP_PORT unset, the port part is 80.
        String imgUrl = "http://" + host + ":" + port + m_avatar + ".60.png";
        ImageLoader.getInstance().displayImage(imgUrl, ivUserDetailAvatar);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        Button replyMessage = view.findViewById(R.id.btn_user_detail_teacher_fragment_reply);
        // Opens the message board screen for this teacher. Only the teacher id is passed.
        replyMessage.setOnClickListener(v ->{
            Intent intent = new Intent();
            intent.setClass(getContext(), AddMessageBoardActivity.class);
            intent.putExtra("teacherUserId", m_userId);
            startActivity(intent);
        });

        ll_publicclass = (LinearLayout) view.findViewById(R.id.ll_publicclass);
        ll_student_special = (LinearLayout) view.findViewById(R.id.ll_student_special);
        ll_article = (LinearLayout) view.findViewById(R.id.ll_article);


        Button queryresult = view.findViewById(R.id.btn_user_detail_teacher_fragment_query);
        // Opens the consult list filtered to this teacher, passing both the name and the id along
        // with two flags.
        queryresult.setOnClickListener(v ->{
            Intent intent = new Intent();
            intent.setClass(getActivity(), ConsultListActivity.class);
            intent.putExtra("ishislegacy", true);
            intent.putExtra("fast", 1);
            intent.putExtra("realname", m_realName);
            intent.putExtra("userid", m_userId);
            startActivity(intent);
        });

        TextView tvUserDetailRealName = view.findViewById(R.id.tv_user_detail_real_name);
        // Shows the teacher's name with a fixed suffix. Tapping it starts the business card flow
        // in bindCardTap.
        String realName = m_realName + "的师门";
        tvUserDetailRealName.setText(realName);
        tvUserDetailRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindCardTap();
            }
        });

        Button teacherInfo = view.findViewById(R.id.btn_user_detail_teacher_fragment_detail);
        // Opens the teacher detail screen. Only the user id is passed.
        teacherInfo.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TeacherInfoActivity.class);
            intent.putExtra("userid", m_userId);
            startActivity(intent);
        });

        Button courseExhibit = view.findViewById(R.id.btn_user_detail_teacher_fragment_course_exhibit);
        // Opens the course list in expert mode for this teacher as anchor, with a fixed title.
        courseExhibit.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CourseListActivity.class);
            intent.putExtra("ishislegacy", true);
            intent.putExtra("isExperts", true);
            intent.putExtra("anchorUserId", m_userId);
            intent.putExtra("title", "展示课程");
            startActivity(intent);
        });
        //师门动态
        Button btnNews = view.findViewById(R.id.btn_user_detail_teacher_fragment_news);
        // Hands the teacher's id, name, sex and avatar to the school news screen as one JSON
        // string.
        btnNews.setOnClickListener(v -> {
            go2SchoolNewsActivity();
        });

        Button coursePublicMore = view.findViewById(R.id.btn_user_detail_teacher_fragment_course_public_more);
        // Opens the full public class list for this teacher. The grid below shows only a preview
        // of it.
        coursePublicMore.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PublicclassListActivity.class);
            intent.putExtra("teacherUserId", m_userId);
            startActivity(intent);
        });
        NoScrollGridView gvCourseOfPublic = view.findViewById(R.id.gv_user_detail_teacher_fragment_course_public);
        tvCourseOfPublicEmpty = view.findViewById(R.id.tv_user_detail_teacher_fragment_course_public_empty);
        // The grid shows this TextView while its adapter is empty, and the load callbacks change
        // its text to show loading, error or empty states.
        gvCourseOfPublic.setEmptyView(tvCourseOfPublicEmpty);
        gvCourseOfPublic.setAdapter(mCourseOfPublicAdapter = new CourseOfPublicAdapter(context));
        // Tapping a public class preview only shows a toast. It does not open a detail screen.
        gvCourseOfPublic.setOnItemClickListener((parent, view1, position, id) -> {
            Toast.makeText(getContext(), "打开公开课页面", Toast.LENGTH_SHORT).show();
        });

        Button courseTrainMroe = view.findViewById(R.id.btn_user_detail_teacher_fragment_course_train_more);
        // Opens the training list for this teacher with no extra filter flags.
        courseTrainMroe.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrainingListActivity.class);
            intent.putExtra("teacherUserId", m_userId);
            intent.putExtra("title", "培训课程");
            startActivity(intent);
        });
        NoScrollGridView gvCourseOfTrain = view.findViewById(R.id.gv_user_detail_teacher_fragment_course_train);
        tvCourseOfTrainEmpty = view.findViewById(R.id.tv_user_detail_teacher_fragment_course_train_empty);
        gvCourseOfTrain.setEmptyView(tvCourseOfTrainEmpty);
        gvCourseOfTrain.setAdapter(mCourseOfTrainAdapter = new CourseCustomAdapter(context));
        // Opens the training detail for the tapped item, reading "courseid" from the adapter's
        // JSON at that position, with the student circle flag off.
        gvCourseOfTrain.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrainingDetailNewActivity.class);
            intent.putExtra("CourseId", mCourseOfTrainAdapter.getItem(position).getIntValue("courseid"));
            intent.putExtra("isstudentcircle", false);
            intent.putExtra("ishislegacy", true);
            startActivity(intent);
        });

        Button courseStudentSpecialMore = view.findViewById(R.id.btn_user_detail_teacher_fragment_course_student_special_more);
        // Opens the training list with both the special and the disciple flags set, titled for the
        // disciples' special section.
        courseStudentSpecialMore.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrainingListActivity.class);
            intent.putExtra("teacherUserId", m_userId);
            intent.putExtra("title", "弟子特供专区");
            intent.putExtra("isSpecial", true);
            intent.putExtra("isDisciple", true);
            startActivity(intent);
        });
        NoScrollGridView gvCourseOfStudentSpecial = view.findViewById(R.id.gv_user_detail_teacher_fragment_course_student_special);
        tvCourseOfStudentSpecialEmpty = view.findViewById(R.id.tv_user_detail_teacher_fragment_course_student_special_empty);
        gvCourseOfStudentSpecial.setEmptyView(tvCourseOfStudentSpecialEmpty);
        gvCourseOfStudentSpecial.setAdapter(mCourseOfStudentSpecialAdapter = new CourseCustomAdapter(context));
        // Same detail screen as the training grid, but with the student circle flag set to true
        // for these items.
        gvCourseOfStudentSpecial.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrainingDetailNewActivity.class);
            intent.putExtra("CourseId", mCourseOfStudentSpecialAdapter.getItem(position).getIntValue("courseid"));
            intent.putExtra("isstudentcircle", true);
            intent.putExtra("ishislegacy", true);
            startActivity(intent);
        });

        Button courseArticleMore = view.findViewById(R.id.btn_user_detail_teacher_fragment_course_article_more);
        // Opens the training list filtered by courseType 5, the same type that
        // loadCourseOfArticleList requests.
        courseArticleMore.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("title", "文库");
            intent.putExtra("courseType", 5);
            intent.putExtra("teacherUserId", m_userId);
            intent.setClass(getActivity(), TrainingListActivity.class);
            startActivity(intent);
        });
        NoScrollGridView gvCourseOfArticle = view.findViewById(R.id.gv_user_detail_teacher_fragment_course_article);
        tvCourseOfArticleEmpty = view.findViewById(R.id.tv_user_detail_teacher_fragment_course_article_empty);
        gvCourseOfArticle.setEmptyView(tvCourseOfArticleEmpty);
        gvCourseOfArticle.setAdapter(mCourseOfArticleAdapter = new CourseCustomAdapter(context));
        // Article items open the same training detail screen as training items, with the student
        // circle flag off.
        gvCourseOfArticle.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TrainingDetailNewActivity.class);
            intent.putExtra("CourseId", mCourseOfArticleAdapter.getItem(position).getIntValue("courseid"));
            intent.putExtra("isstudentcircle", false);
            intent.putExtra("ishislegacy", true);
            startActivity(intent);
        });

        // The apply-as-disciple button. Taps go to joinDisciple, which checks for a pending
        // application first.
        btnNotDisciple = view.findViewById(R.id.btn_user_detail_teacher_fragment_not_disciple);
        btnNotDisciple.setVisibility(View.GONE);
        btnNotDisciple.setOnClickListener(this::joinDisciple);
        btnDisciple = view.findViewById(R.id.btn_user_detail_teacher_fragment_is_disciple);
        btnDisciple.setVisibility(View.GONE);
        // For an existing apprentice: opens the master and disciple talk screen with the current
        // exchangeId. If the id request has not succeeded yet, that value is 0.
        btnDisciple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra("title", "师徒交流");
                intent.putExtra("exchangeId", exchangeId);
                startActivity(intent);
            }
        });
        btnAssistant = view.findViewById(R.id.btn_user_detail_teacher_fragment_assistant);
        btnAssistant.setVisibility(View.GONE);
        // The assistant application button. Taps go to joinAssistant, which checks for a pending
        // application first.
        btnAssistant.setOnClickListener(this::joinAssistant);
    }

    /**
     * Builds the user JSON with capitalised keys (UserId, RealName, Sex, Avatar), which the school
     * news screen parses from the "user" extra.
     */
    private void go2SchoolNewsActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SchoolNewsActivity.class);
        JSONObject json = new JSONObject();
        json.put("UserId", m_userId);
        json.put("RealName", m_realName);
        // Sex is only known after the profile reply, so a tap before then sends 0.
        json.put("Sex", sex);
        json.put("Avatar", m_avatar);
        intent.putExtra("user", json.toJSONString());
        intent.putExtra("title", "师门动态");
        startActivity(intent);
    }

    /**
     * Chooses among three card paths from the cached ishavecard. With no cached value it asks the
     * server. With "true" it opens the teacher's card. Otherwise it offers to request the card.
     */
    private void bindCardTap() {
        if (TextUtils.isEmpty(ishavecard)) {
            //检查是否有名片
            _ishavecard();
        } else if (ishavecard.equals("true")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyCardActivity.class);
            intent.putExtra("userid", m_userId);
            intent.putExtra("username", m_realName);
            startActivity(intent);
        } else {
            // Confirming this dialog sends the card request in _askforcard. Cancelling does
            // nothing.
            DialogAlertDialog alertDialog = DialogAlertDialog.getInstance("提示", "您还没有TA的名片，是否要索取名片？", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    _askforcard();
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            });
            alertDialog.show(getFragmentManager(), "");
        }
    }

    //检查是有有名片
    private void _ishavecard() {
        // Asks the server whether the viewer holds this teacher's card, then follows the same
        // branches as bindCardTap. The progress dialog is created once and reused on later taps.
        if (progressDialog == null) {
            progressDialog = new MainProgressDialog(getActivity());
        }
        progressDialog.setMsg("正在加载...");
        progressDialog.show();
        // The teacher id is placed in the path. No query parameters are sent.
        String method = String.format("/api/leader/card/%s/ishavecard", m_userId);
        HashMap<String, String> map = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", method, map, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject objects = JSON.parseObject(response.body());
                    // If "code" is missing, the unboxing throws, and the catch below shows the
                    // failure toast. A code of 0 or less does nothing besides closing the progress
                    // dialog.
                    if (objects.getInteger("code") > 0) {
                        // Stores the boolean as "true" or "false". Because the value is no longer
                        // empty, later taps on the name skip this request.
                        ishavecard = objects.getBooleanValue("data") + "";
                        if (ishavecard.equals("true")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MyCardActivity.class);
                            intent.putExtra("userid", m_userId);
                            intent.putExtra("username", m_realName);
                            startActivity(intent);
                        } else {
                            DialogAlertDialog alertDialog = DialogAlertDialog.getInstance("提示", "您还没有TA的名片，是否要索取名片？", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    _askforcard();
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {

                                }
                            });
                            alertDialog.show(getFragmentManager(), "");
                        }

                    }
                } catch (Exception e) {
                    // Also reached when the body is not JSON or has no "code" field.
                    Toast.makeText(getActivity(), "获取名片信息失败!", Toast.LENGTH_SHORT).show();

                }
            }

            // Runs after success and after error alike, so the loading dialog closes on both
            // paths.
            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            // Network or HTTP failure: shows a toast and leaves ishavecard empty, so the next tap
            // asks the server again.
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "获取个人信息失败!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //索取名片
    private void _askforcard() {
        // Sends the card exchange request. The integer "data" in the reply selects what happens:
        // -1 means the teacher has no card, -2 means the viewer must create their own first, 1
        // means the exchange went through, and any other value means it waits for the teacher to
        // accept.
        String method = String.format("/api/leader/card/%s/askforcard", m_userId);
        HashMap<String, String> map = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", method, map, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject objects = JSON.parseObject(response.body());
                    // Like _ishavecard, a missing "code" or "data" throws and leads to the failure
                    // toast in the catch.
                    if (objects.getInteger("code") > 0) {
                        int data = objects.getInteger("data");
                        String tt = "";
                        if (data == -1) {
                            tt = "对方还没有名片，您已经提醒他去创建名片";
                        } else if (data == -2) {
                            DialogAlertDialog alertDialog = DialogAlertDialog.getInstance("提示", "您需要先上传自己的名片，才能与他人交换名片！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), EditCardActivity.class);
                                    startActivity(intent);
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {

                                }
                            });
                            alertDialog.show(getFragmentManager(), "");
                            // Returns before the toast below, so only this dialog is shown.
                            return;
                        } else if (data == 1) {
                            ishavecard = "true";
                            tt = "交换成功";
                        } else {
                            tt = "等待对方同意";
                        }
                        Toast.makeText(getActivity(), tt, Toast.LENGTH_SHORT).show();
                        // The follow-up dialog is keyed on the message text set above, so changing
                        // that text without changing this check removes the dialog.
                        if (tt.equals("交换成功")) {
                            DialogAlertDialog alertDialog = DialogAlertDialog.getInstance("提示", "查看TA的名片", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), MyCardActivity.class);
                                    intent.putExtra("userid", m_userId);
                                    intent.putExtra("username", m_realName);
                                    startActivity(intent);
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {

                                }
                            });
                            alertDialog.show(getFragmentManager(), "");
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "索取名片失败!", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Reads the teacher's exchange id. The reply body is parsed as a plain integer, not as JSON.
     */
    private void getExchangeId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("teacherId", m_userId + "");
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", "/shimen/GetExchangeId", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // If parsing fails, the previous exchangeId stays, which is 0 until a request
                    // succeeds.
                    exchangeId = Integer.parseInt(response.body());
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Checks whether the viewer already has a pending assistant application before opening the
     * form. The button is disabled until the request finishes, so repeated taps cannot send
     * parallel requests.
     */
    private void joinAssistant(View btn) {
        btn.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("teacherUserId", m_userId + "");
        new NetManager(requireContext()).get("joinAssistant", "/api/sales/assistant/isassistantapply", map, new StringCallback() {
            @Override
            public void onFinish() {
                btn.setEnabled(true);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                // This check needs code to be exactly 1, unlike the other handlers, which accept
                // any positive code. Any other code does nothing.
                if (json.getIntValue("code") == 1) {
                    // A data value of true means an application is under review, so only a notice
                    // is shown.
                    if (json.getBooleanValue("data")) {
                        DialogUtils.showSingleButtonAlterDialog(requireContext(), "提示", "审核中，请勿重复申请！", null);
                    } else {
                        // Opens the expert application form, prefilled with a PersonInfo that
                        // holds only the teacher's id and real name, serialised as JSON.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ExpertApplyActivity.class);
                        intent.putExtra("isHas", true);
                        PersonInfo personInfo = new PersonInfo();
                        personInfo.setUserId(m_userId);
                        personInfo.setRealName(m_realName);
                        intent.putExtra("expert", JSON.toJSONString(personInfo));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Looks up the viewer's disciple application with this teacher. The button stays disabled
     * until the request finishes.
     */
    private void joinDisciple(View btn) {
        btn.setEnabled(false);
        new NetManager(requireContext()).get("joinDisciple",
                String.format("/api/ke/%d/apprentice/get", m_userId), null, new StringCallback() {
                    @Override
                    public void onFinish() {
                        btn.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        // Only a positive code with a "data" object whose status is 0 counts as
                        // pending. Every other reply, including an error code or a missing "data",
                        // opens the application screen.
                        if (json.getIntValue("code") > 0 && json.getJSONObject("data") != null
                                && json.getJSONObject("data").getIntValue("status") == 0) {
                            DialogUtils.showSingleButtonAlterDialog(requireContext(), "提示",
                                    "您的申请还未审核，请耐心等待！", null);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), FromMasterActivity.class);
                            intent.putExtra("teacherUserId", m_userId);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 关注 取消关注
     */
    private void changeFollowed() {
        // Sends "uids" with the single teacher id to either the add or the delete endpoint.
        HashMap<String, String> map = new HashMap<>();
        map.put("uids", m_userId + "");
        NetManager netManager = new NetManager(getContext());
        // The endpoint is chosen from the current state. For example, when m_isFollowed is true
        // the path uses "Delete", so the request unfollows.
        netManager.post("", String.format("/personal/%sFollowUserJson", m_isFollowed ? "Delete" : "Add"), map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Flips the local state on any successful HTTP reply, without reading the body,
                // then updates the toast and button label to match.
                m_isFollowed = !m_isFollowed;
                if (m_isFollowed) {
                    Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
                    mBtnFollow.setText("取消关注");
                } else {
                    Toast.makeText(getContext(), "已取消关注", Toast.LENGTH_SHORT).show();
                    mBtnFollow.setText("+ 关注");
                }
            }
        });
    }

    /**
     * Loads the profile and sets the follow state, follower and student counts, sex icon, field,
     * description, and which of the three action buttons are visible. The view parameter is the
     * page root captured in onLazyLoad, and all lookups here go through it.
     */
    private void loadTeacherInfo(View view) {
        Context context = getContext();
        HashMap<String, String> map = new HashMap<>();
        // rootid is read from preferences with a default of 0 and sent as text.
        String rootid = String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("rootid", 0));
        map.put("rootId", rootid + "");
        map.put("teacherUserId", m_userId + "");
        NetManager netManager = new NetManager(context);
        netManager.get("loadTeacherInfo", "/api/ke/GetTeacherInfoJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply after the page was left or made again is dropped: getResources below
                // needs the fragment attached.
                if (!isAdded()) return;
                JSONObject obj = JSON.parseObject(response.body());
                // Looked up here, not in initViews, so its label and listener are set only once
                // the follow state is known.
                mBtnFollow = view.findViewById(R.id.btn_user_detail_teacher_fragment_follow);
                m_isFollowed = obj.getBooleanValue("IsMyFollowed");
                if (m_isFollowed) {
                    mBtnFollow.setText("取消关注");
                } else {
                    mBtnFollow.setText("+ 关注");
                }
                // The listener is installed only after m_isFollowed holds the server value, so the
                // first tap picks the right endpoint.
                mBtnFollow.setOnClickListener(v -> changeFollowed());
                TextView tvUserDetailTeacherFragmentFollowers = view.findViewById(R.id.tv_user_detail_teacher_fragment_followers);
                // For example, a FollowMeCount of 128 gives "128粉丝" (length 5). The span from 0 to
                // 3 colours only the digits blue, because the suffix is always two characters. The
                // student count below uses the same rule.
                String followers = String.format("%d粉丝", obj.getIntValue("FollowMeCount"));
                tvUserDetailTeacherFragmentFollowers.setText(StringDesignUtil.getSpannableStringBuilder(followers, Color.BLUE, 0, followers.length() - 2));
                TextView tvUserDetailTeacherFragmentStudents = view.findViewById(R.id.tv_user_detail_teacher_fragment_students);
                String students = String.format("%d弟子", obj.getIntValue("StudentCount"));
                tvUserDetailTeacherFragmentStudents.setText(StringDesignUtil.getSpannableStringBuilder(students, Color.BLUE, 0, students.length() - 2));
                JSONObject teacherInfo = obj.getJSONObject("TeacherInfo");
                // Unboxing getInteger throws if TeacherInfo lacks "Sex", so this callback stops at
                // this line and the field, description and buttons below keep their earlier state.
                sex = teacherInfo.getInteger("Sex");
                if (sex == 1) {
                    iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nan2));
                } else {
                    iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nv2));
                }


                TextView tvUserDetailTeacherFragmentField = view.findViewById(R.id.tv_user_detail_teacher_fragment_field);
                String field = teacherInfo.getString("Field");
                String fieldText = String.format("擅长领域: %s", field == null ? "" : field);
                tvUserDetailTeacherFragmentField.setText(fieldText);

                TextView desc = view.findViewById(R.id.tv_user_detail_teacher_fragment_desc);
                String str = teacherInfo.getString("Description");
                // A missing or empty description hides the view instead of leaving a blank line.
                if (str == null || str.isEmpty()) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setText(str);
                }
                // Apprentices see the disciple button and the other viewers see the apply button.
                // Exactly one of the two is visible after this step.
                boolean isApprentice = obj.getBooleanValue("IsApprentice");
                if (isApprentice) {
                    btnNotDisciple.setVisibility(View.GONE);
                    btnDisciple.setVisibility(View.VISIBLE);
                    // Re-reads the exchange id so the disciple button has it. This is a second
                    // request besides the one started in onLazyLoad.
                    getExchangeId();
                } else {
                    btnNotDisciple.setVisibility(View.VISIBLE);
                    btnDisciple.setVisibility(View.GONE);
                }
                // The assistant button is hidden if either flag is set. It is shown only when both
                // are false or absent.
                if (teacherInfo.getBooleanValue("IsAssistanting") || teacherInfo.getBooleanValue("IsHaveAssistant")) {
                    btnAssistant.setVisibility(View.GONE);
                } else {
                    btnAssistant.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests the first page of two public classes for this teacher, with an empty keyword and
     * classFormat 0. Items are appended, so a second call on the same adapter would add to the
     * ones already shown.
     */
    private void loadCourseOfPublicList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "2");
        map.put("page", "1");
        map.put("keyword", "");
        map.put("classFormat", "0");
        map.put("teacherUserId", m_userId + "");
        NetManager netManager = new NetManager(getContext());
        netManager.get("loadCourseOfPublicList", "/api/electricity/publicClass/list", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // While the request runs, the empty view shows the loading text, because the
                // adapter is still empty.
                tvCourseOfPublicEmpty.setText(R.string.loading);
            }

            @Override
            public void onError(Response<String> response) {
                tvCourseOfPublicEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                JSONArray array = json.getJSONArray("data");
                // A reply without a "data" array makes getJSONArray return null, and then size()
                // throws, so nothing is added.
                for (int i = 0; i < array.size(); i++) {
                    mCourseOfPublicAdapter.add(array.getJSONObject(i));
                }
                // With no items, the whole public class section is hidden, not just the grid.
                if (mCourseOfPublicAdapter.getCount() == 0) {
                    tvCourseOfPublicEmpty.setText(R.string.loading_empty);
                    ll_publicclass.setVisibility(View.GONE);
                } else {
                    ll_publicclass.setVisibility(View.VISIBLE);
                }
                mCourseOfPublicAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the first two training courses (courseType 0, status 0). Unlike the public class
     * and student sections, an empty result leaves the section visible and only sets the empty
     * text.
     */
    private void loadCourseOfTrainList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "2");
        map.put("page", "1");
        map.put("status", "0");
        map.put("courseType", "0");
        map.put("auxiliaryTypeId", "0");
        map.put("teacherUserId", m_userId + "");
        NetManager netManager = new NetManager(getContext());
        netManager.get("loadCourseOfTrainList", "/api/ke/course/list", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                tvCourseOfTrainEmpty.setText(R.string.loading);
            }

            @Override
            public void onError(Response<String> response) {
                tvCourseOfTrainEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    mCourseOfTrainAdapter.add(array.getJSONObject(i));
                }
                // The section container is not hidden here. The grid simply shows the empty view
                // with its empty text.
                if (mCourseOfTrainAdapter.getCount() == 0) {
                    tvCourseOfTrainEmpty.setText(R.string.loading_empty);
                }
                mCourseOfTrainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the first two courses of the teacher's student circle. Here the teacher id goes
     * into the path, and the query holds fixed filters, with several of them sent as empty
     * strings.
     */
    private void loadCourseOfStudentSpecialList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "2");
        map.put("page", "1");
        map.put("keyword", "");
        map.put("mainTypeId", "0");
        map.put("auxiliaryTypeId", "0");
        map.put("courseType", "0");
        map.put("isRecommend", "");
        map.put("isLiveing", "");
        map.put("isForenotice", "");
        map.put("isDemand", "");
        map.put("isDel", "false");
        map.put("isBuy", "");
        // rootId is sent as the literal -999, not the stored rootid that loadTeacherInfo uses.
        map.put("rootId", "-999");
        NetManager netManager = new NetManager(getContext());
        // The %d placeholder takes m_userId, giving a path with the numeric id between "circle/"
        // and "/courseList".
        String method = "/api/electricity/student/circle/%d/courseList";
        netManager.get("loadCourseOfStudentSpecialList", String.format(method, m_userId), map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                tvCourseOfStudentSpecialEmpty.setText(R.string.loading);
            }

            @Override
            public void onError(Response<String> response) {
                tvCourseOfStudentSpecialEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    mCourseOfStudentSpecialAdapter.add(array.getJSONObject(i));
                }
                if (mCourseOfStudentSpecialAdapter.getCount() == 0) {
                    tvCourseOfStudentSpecialEmpty.setText(R.string.loading_empty);
                    ll_student_special.setVisibility(View.GONE);
                } else {
                    ll_student_special.setVisibility(View.VISIBLE);
                }
                mCourseOfStudentSpecialAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the first two courses with courseType 5 for this teacher, through the same endpoint
     * as the training list.
     */
    private void loadCourseOfArticleList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "2");
        map.put("page", "1");
        map.put("status", "0");
        map.put("courseType", "5");
        map.put("auxiliaryTypeId", "0");
        map.put("teacherUserId", m_userId + "");
        NetManager netManager = new NetManager(getContext());
        netManager.get("loadCourseOfArticleList", "/api/ke/course/list", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                tvCourseOfArticleEmpty.setText(R.string.loading);
            }

            @Override
            public void onError(Response<String> response) {
                tvCourseOfArticleEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    mCourseOfArticleAdapter.add(array.getJSONObject(i));
                }
                // An empty result hides the article section container. A non-empty one shows it.
                if (mCourseOfArticleAdapter.getCount() == 0) {
                    ll_article.setVisibility(View.GONE);
                } else {
                    ll_article.setVisibility(View.VISIBLE);
                }
                // Sets the empty text even when items exist. The grid shows that text only when
                // its adapter is empty.
                tvCourseOfArticleEmpty.setText(R.string.loading_empty);
                mCourseOfArticleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Grid adapter for public class previews. It creates one CourseOfPublicAdapterHolder per row
     * view, and the holder draws a row from one course JSON object.
     */
    private static class CourseOfPublicAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, CourseOfPublicAdapter.CourseOfPublicAdapterHolder> {

        /**
         * Host and port are read once when the adapter is built, and every poster URL uses them.
         */
        private final String host;
        private final String port;

        public CourseOfPublicAdapter(Context context) {
            super(context);
            host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
            port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        }

        /**
         * Inflates a new row view and stores its holder as the tag. fillView receives that holder.
         */
        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_user_detail_teacher_course_public_item, null);
            view.setTag(new CourseOfPublicAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(CourseOfPublicAdapterHolder holder, JSONObject json, int position) {
            holder.fillView(json);
        }

        /**
         * Inner, not static, so fillView can read the adapter's host and port.
         */
        public class CourseOfPublicAdapterHolder {

            private final ImageView m_poster;
            private final TextView m_name;
            private final TextView m_teacher;
            private final TextView m_buyers;
            private final TextView m_price;
            private final TextView m_mode;

            public CourseOfPublicAdapterHolder(View view) {
                m_poster = view.findViewById(R.id.iv_user_detail_teacher_course_item_poster);
                m_name = view.findViewById(R.id.tv_user_detail_teacher_course_item_name);
                m_teacher = view.findViewById(R.id.tv_user_detail_teacher_course_item_teacher_name);
                m_buyers = view.findViewById(R.id.tv_user_detail_teacher_course_item_buyers);
                m_price = view.findViewById(R.id.tv_user_detail_teacher_course_item_price);
                m_mode = view.findViewById(R.id.tv_user_detail_teacher_course_item_mode);
            }

            public void fillView(JSONObject json) {
                // The poster URL is the stored host and port followed by the item's "imgurl" path.
                String poster = "http://" + host + ":" + port + json.getString("imgurl");
                ImageLoader.getInstance().displayImage(poster, m_poster);
                m_name.setText(json.getString("coursename"));
                m_teacher.setText(json.getString("teacherrealname"));
                m_buyers.setText(String.format("%d人购买", json.getIntValue("buyusercount")));
                int price = json.getIntValue("price");
                // The price is in hundredths. For example, 1990 becomes "￥19.90", and 0 shows the
                // free label instead of an amount.
                m_price.setText(price == 0 ? "免费" : String.format("￥%.2f", price / 100.));
                // A classformat of 1 shows online, 2 shows offline, and any other value, including
                // a missing one (0), shows online plus offline.
                int classFormat = json.getIntValue("classformat");
                if (classFormat == 1) {
                    m_mode.setText("线上");
                } else if (classFormat == 2) {
                    m_mode.setText("线下");
                } else {
                    m_mode.setText("线上+线下");
                }

            }
        }
    }

    /**
     * Shared row adapter for the training, student special and article grids. Each row shows a
     * poster, name, buyer count, star rating, price and an optional type badge.
     */
    public static class CourseCustomAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, CourseCustomAdapter.CourseCustomAdapterHolder> {

        private final String host;
        private final String port;

        public CourseCustomAdapter(Context context) {
            super(context);
            host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
            port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_user_detail_teacher_course_custom_item, null);
            view.setTag(new CourseCustomAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(CourseCustomAdapterHolder holder, JSONObject json, int position) {
            holder.fillView(json);
        }

        /**
         * Inner, so it can read the adapter's host, port and mContext when it fills a row.
         */
        public class CourseCustomAdapterHolder {

            private final ImageView m_poster;
            private final TextView m_name;
            private final TextView m_buyers;
            private final ProgressBar m_stars;
            private final TextView m_price;
            private final TextView m_type;

            public CourseCustomAdapterHolder(View view) {
                m_poster = view.findViewById(R.id.iv_user_detail_teacher_course_item_poster);
                m_name = view.findViewById(R.id.tv_user_detail_teacher_course_item_name);
                m_buyers = view.findViewById(R.id.tv_user_detail_teacher_course_item_buyers);
                m_stars = view.findViewById(R.id.pb_user_detail_teacher_course_item_stars);
                m_price = view.findViewById(R.id.tv_user_detail_teacher_course_item_price);
                m_type = view.findViewById(R.id.tv_user_detail_teacher_course_item_type);
            }

            public void fillView(JSONObject json) {
                String poster = "http://" + host + ":" + port + json.getString("imgurl");
                ImageLoader.getInstance().displayImage(poster, m_poster);
                m_name.setText(json.getString("coursename"));
                m_buyers.setText(String.format("%d人购买", json.getIntValue("buyusercount")));
                // A missing or zero avgscore hides the rating bar instead of showing zero stars.
                int avgscore = json.getIntValue("avgscore");
                if (avgscore == 0) {
                    m_stars.setVisibility(View.GONE);
                } else {
                    // The bar's maximum is 5, so a score of 4 fills four fifths of it.
                    m_stars.setMax(5);
                    m_stars.setProgress(avgscore);
                }
                int price = json.getIntValue("price");
                // Same rule as the public class rows: 2500 shows as "￥25.00" and 0 shows the free
                // label.
                m_price.setText(price == 0 ? "免费" : String.format("￥%.2f", price / 100.));

                // The type badge depends on whether "starttime" is present, on "coursetype" and on
                // "isliveing". The Util helpers turn the coursetype into the label and colour.
                String startTime = json.getString("starttime");
                int coursetype = json.getIntValue("coursetype");
                boolean isliveing = json.getBooleanValue("isliveing");
                // Because && binds tighter than ||, the badge shows when there is a start time and
                // coursetype is 1 or 3, when there is no start time and coursetype is 2 or 4, when
                // the course is live, or when coursetype is 5. For example, coursetype 2 with a
                // start time and not live hides the badge.
                if (startTime != null && (coursetype == 1 || coursetype == 3) || (startTime == null && (coursetype == 2 || coursetype == 4)) || isliveing || coursetype == 5) {
                    m_type.setVisibility(View.VISIBLE);
                    m_type.setText(Util.getLectureState(coursetype));
                    m_type.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(coursetype)));
                    m_type.setTextColor(0xffffffff);
                } else {
                    m_type.setVisibility(View.GONE);
                }
            }
        }
    }

}
