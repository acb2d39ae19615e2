/*
 * Builds a meeting filter screen and returns the chosen filters to the activity that started it.
 * initView builds the fixed option groups (form, role, nature, state) from hard-coded Module
 * lists, while the classify group waits for a server reply and is added through MyHandler. Every
 * option is a TextView whose click handler highlights it within its own FlowLayout and stores it
 * in one of the module_* fields by its group constant. Date pickers fill startTime and endTime,
 * and a separate tag screen fills tag. Tapping search serialises all of these into a Bundle and
 * finishes with RESULT_OK.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.DialogSelectDate;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.meeting.PlatformMeetingTypeInfo;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.search.SearchByTagActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.meeting.MeetingSearchClassifyItem;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;

    MeetingSearchClassifyItem item_form;
    /**
     * The Module_TYPE_* values 0 to 4 label the five option groups. addModuleView compares a
     * module's parentid against them to decide which selection field a tap writes.
     */
    public static int Module_TYPE_form= 0;
    MeetingSearchClassifyItem item_natures;
    MeetingSearchClassifyItem item_classify;
    public static int Module_TYPE_classify = 2;
    MeetingSearchClassifyItem item_state;
    public static int Module_TYPE_state = 4;
    MeetingSearchClassifyItem item_role;
    public static int Module_TYPE_role = 1;
    public static int Module_TYPE_nature = 3;
    MeetingSearchClassifyItem item_time;
    RelativeLayout rl_tag;
    TextView tv_tag;
    TextView tv_search;
    int form = 0;
    /**
     * Created in onCreate, so it is bound to the main thread's looper and runs the classify view
     * change posted from the network callback there.
     */
    MyHandler handler;

    /**
     * The type-list reply replaces this with a new list, so readers must use the field after the
     * reply rather than keep an earlier reference.
     */
    List<PlatformMeetingTypeInfo> typeList = new ArrayList<>();
    List<Module> natures = new ArrayList<>();
    List<Module> stateList = new ArrayList<>();
    List<Module> roleList = new ArrayList<>();
    List<Module> formList = new ArrayList<>();
    /**
     * null here, like each Calendar and module_* field below, means no filter, and search sends it
     * as an empty string.
     */
    TagsEntity tag = null;
    Calendar startTime = null;
    Calendar endTime = null;
    Module module_form = null;
    Module module_classify = null;
    Module module_state = null;
    Module module_role = null;
    Module module_nature = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_search);

        // 创建handler
        handler = new MyHandler();

        initView();
        getTypeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code go2TagActivity uses. A non-empty "tag" extra is parsed as JSON
        // into a TagsEntity and its name is shown; an empty one clears the tag filter and hides
        // the label.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String tagStr = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tagStr)) {
                tag = JSON.parseObject(tagStr, TagsEntity.class);
                tv_tag.setVisibility(View.VISIBLE);
                tv_tag.setText(tag.TagName);
            } else {
                tag = null;
                tv_tag.setVisibility(View.GONE);
            }

        }
    }

    private void initView() {
        rl_tag = findViewById(R.id.rl_tag);
        rl_tag.setOnClickListener(this);
        tv_tag = findViewById(R.id.tv_tag);
        item_form = findViewById(R.id.item_form);
        // Each group's Module list must be filled before its view is built, because the view
        // creates one chip per list entry at that moment. The classify group is left empty here
        // and filled after getTypeList replies.
        getFormModule();
        item_form.addView(getFormView());

        item_role = findViewById(R.id.item_role);
        getRoleModule();
        item_role.addView(getRoleView());

        item_classify = findViewById(R.id.item_classify);

        item_natures = findViewById(R.id.item_natures);
        getNaturesModule();
        item_natures.addView(getNaturesView());

        getStateList();
        item_state = findViewById(R.id.item_state);
        item_state.addView(getStateView());

        item_time = findViewById(R.id.item_time);
        item_time.addView(getTimeView());
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
    }

    /**
     * @Title: getFormModule
     * @Description: 形式
     * @return void 返回类型
     */
    private void getFormModule() {
        // Both form options carry Module_TYPE_form as their group constant, and their ids travel
        // inside the JSON that search writes.
        Module module1 = new Module(2, Module_TYPE_form, "现场会议");
        formList.add(module1);
        Module module2 = new Module(1, Module_TYPE_form, "线上会议");
        formList.add(module2);
    }

    /**
     * @Title: getRoleModule
     * @Description: 获取角色加载模块
     * @return void 返回类型
     */
    private void getRoleModule() {
        Module module1 = new Module(9, Module_TYPE_role, "免费参会人员");
        roleList.add(module1);
        Module module2 = new Module(10, Module_TYPE_role, "列席者");
        roleList.add(module2);
        Module module3 = new Module(11, Module_TYPE_role, "参会领导");
        roleList.add(module3);
        Module module4 = new Module(12, Module_TYPE_role, "会务人员");
        roleList.add(module4);
    }

    /**
     * @Title: getStateList
     * @Description: 获取状态
     * @return void 返回类型
     */
    private void getStateList() {
        // The ids do not follow list order: the first three entries use ids 4 to 6 and the last
        // three use 1 to 3. Chips therefore appear in this order, while search sends each chip's
        // own id.
        Module module1 = new Module(4, Module_TYPE_state, "待审核");
        stateList.add(module1);
        Module module2 = new Module(5, Module_TYPE_state, "审核不通过");
        stateList.add(module2);

        Module module3 = new Module(6, Module_TYPE_state, "超时未通过审核");
        stateList.add(module3);
        Module module4 = new Module(1, Module_TYPE_state, "尚未开始");
        stateList.add(module4);

        Module module5 = new Module(2, Module_TYPE_state, "正在进行");
        stateList.add(module5);
        Module module6 = new Module(3, Module_TYPE_state, "已经结束");
        stateList.add(module6);
    }

    /**
     * @Title: getNaturesModule
     * @Description: 收费 免费 模块
     * @return void 返回类型
     */
    private void getNaturesModule() {
        Module module1 = new Module(0, Module_TYPE_nature, "免费");
        natures.add(module1);
        Module module2 = new Module(1, Module_TYPE_nature, "收费");
        natures.add(module2);
    }

    /**
     * @Title: getTimeView
     * @Description: 获取开始、结束时间
     * @return View 返回类型
     */
    private View getTimeView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify_time, null);
        TextView tv_start_time = view.findViewById(R.id.tv_start_time);
        TextView tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 routes the chosen date to startTime; the end label below passes 1 for
                // endTime.
                selectTime(0, tv_start_time);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(1, tv_end_time);
            }
        });
        return view;
    }

    /**
     * @Title: selectTime
     * @Description: 选择时间
     * @param type
     * @param textView void 返回类型
     */
    private void selectTime(int type, TextView textView) {
        // The chosen Calendar is kept for search, while the label shows it formatted with
        // Util.DATE_FORMAT_DATE. Both the start and end dialogs are shown under the fragment tag
        // "end_time".
        DialogSelectDate.getInstance(type == 0 ? "选择开始时间" : "选择结束时间", null, null, null, new DialogSelectDate.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(Calendar calendar) {
                String time = Util.DATE_FORMAT_DATE.format(calendar.getTime());
                if (type == 0) {
                    startTime = calendar;
                    textView.setText(time);
                } else if (type == 1) {
                    endTime = calendar;
                    textView.setText(time);
                }
            }
        }).show(getSupportFragmentManager(), "end_time");
    }

    /**
     * @Title: getStateView
     * @Description: 获取状态模块
     * @return View 返回类型
     */
    private View getStateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify, null);
        FlowLayout fl_classify = view.findViewById(R.id.fl_classify);
        // One chip per state, all in the same FlowLayout, so a tap highlights only among the
        // states.
        for (int i = 0; i < stateList.size(); i++) {
            fl_classify.addView(addModuleView(fl_classify, stateList.get(i)));
        }
        return view;
    }


    /**
     * @Title: getNaturesView 
     * @Description: 收费 免费 View
     * @return View 返回类型
     */
    private View getNaturesView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify, null);
        FlowLayout fl_classify = view.findViewById(R.id.fl_classify);
        for (int i = 0; i < natures.size(); i++) {
            fl_classify.addView(addModuleView(fl_classify, natures.get(i)));
        }
        return view;
    }

    /**
     * @Title: getRoleView 
     * @Description:获取角色加载模块
     * @return View 返回类型
     */
    private View getRoleView() {

        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify, null);
        FlowLayout fl_classify = view.findViewById(R.id.fl_classify);
        for (int i = 0; i < roleList.size(); i++) {
            fl_classify.addView(addModuleView(fl_classify, roleList.get(i)));
        }
        return view;
    }

    /**
     * @Title: addModuleView 
     * @Description: 添加模块View
     * @param fl_classify
     * @param module
     * @return TextView 返回类型
     */
    private TextView addModuleView(FlowLayout fl_classify, Module module) {
        TextView textView = new TextView(context);
        textView.setText(module.title);
        textView.setPadding(10, 10, 10, 10);
        FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is converted from 10 dp so spacing scales with screen density, while the
        // padding above is in raw pixels.
        int margin = Util.dp2Pixel(context, 10);
        flp.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(flp);
        textView.setBackground(getResources().getDrawable(R.drawable.shape_corners_btn_grey));
        // The Module is stored as the view's tag, and both the click handler and its sibling loop
        // read it back. Every child of fl_classify must therefore carry a Module tag.
        textView.setTag(module);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Module module = (Module) v.getTag();
                int type = module.parentid;
                // 高亮选中项，其余恢复默认样式
                for (int i = 0; i < fl_classify.getChildCount(); i++) {
                    TextView child = (TextView) fl_classify.getChildAt(i);
                    // Matching is by id and only within this FlowLayout, so the same id in another
                    // group is untouched. Tapping the selected chip again simply re-highlights it.
                    if (((Module) child.getTag()).id == module.id) {
                        child.setBackground(getResources().getDrawable(R.drawable.shape_corners_btn_red));
                        child.setTextColor(getColor(R.color.red));
                    } else {
                        child.setBackground(getResources().getDrawable(R.drawable.shape_corners_btn_grey));
                        child.setTextColor(getColor(R.color.no_confirm_button));
                    }
                }
                // A tap only replaces the stored selection for its own group and nothing here
                // clears it, so a group stays set once chosen. Example: tapping the second form
                // chip (id 1, group 0) stores it in module_form.
                if(type == Module_TYPE_form){
                    module_form = module;
                } else if (type == Module_TYPE_role) {
                    module_role = module;
                } else if (type == Module_TYPE_classify) {
                    module_classify = module;
                } else if (type == Module_TYPE_state) {
                    module_state = module;
                } else if(type ==  Module_TYPE_nature){
                    module_nature = module;
                }
            }
        });
        return textView;
    }

    /**
     * @Title: getClassifyView 
     * @Description: 获取分类
     * @return View 返回类型
     */
    private View getClassifyView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify, null);
        FlowLayout fl_classify = view.findViewById(R.id.fl_classify);
        // Each server type is converted to a classify-group Module by covert before it becomes a
        // chip.
        for (int i = 0; i < typeList.size(); i++) {
            fl_classify.addView(addModuleView(fl_classify, covert(typeList.get(i))));
        }
        return view;
    }


    /**
     * @Title: covert 
     * @Description: //转换
     * @param typeInfo
     * @return Module 返回类型
     */
    private Module covert(PlatformMeetingTypeInfo typeInfo){
        // TypeId becomes the chip id and TypeName its label. Module_TYPE_classify is the group, so
        // taps on these chips land in module_classify.
        Module module = new Module(typeInfo.TypeId,Module_TYPE_classify,typeInfo.TypeName);
        return module;
    }
    
    /** 
     * @Title: getFormView 
     * @Description: 形式
     * @return View 返回类型
     */
    private View getFormView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meeting_search_classify, null);
        FlowLayout fl_classify = view.findViewById(R.id.fl_classify);
        for (int i = 0; i < formList.size(); i++) {
            fl_classify.addView(addModuleView(fl_classify, formList.get(i)));
        }
        return view;
    }

    /**
     * @Title: getTypeList
     * @Description: 获取服务器分组
     * @return void 返回类型
     */
    private void getTypeList() {
        // Clears the list currently held; the reply then assigns a fresh list to the field.
        typeList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageIndex", "1");
        // Only the first page of up to 100 types is requested.
        map.put("pagesize", "100");
        String url = "/PlatformMeeting/GetTypeList";
        new NetManager(context).post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    // Any Result of zero or more counts as success. Parsing failures, including a
                    // missing Result, are caught and only printed, which leaves the classify group
                    // without chips.
                    if (result >= 0) {
                        typeList = JSON.parseArray(jsonObject.getJSONArray("PageData").toJSONString(), PlatformMeetingTypeInfo.class);
                        // Message 100 tells MyHandler to build the classify chips from typeList.
                        Message msg = Message.obtain();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; it appends one classify chip view per successful reply.
            if (msg.what == 100) {
                item_classify.addView(getClassifyView());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search();
                break;
            case R.id.rl_tag:
                go2TagActivity();
                break;
        }
    }

    /**
     * @Title: go2TagActivity
     * @Description: 进入 搜索tag页
     * @return void 返回类型
     */
    private void go2TagActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SearchByTagActivity.class);
        // 16 is passed as the "module" extra. The pick comes back through onActivityResult under
        // request code 1000.
        int module = 16;
        intent.putExtra("module", module);
        startActivityForResult(intent, 1000);
    }

    /**
     * @Title: search
     * @Description: //搜索
     * @return void 返回类型
     */
    private void search() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Every key is always present in the bundle: a selected value is written as its JSON text
        // and an unselected one as an empty string, so the receiver can test for "" instead of a
        // missing key. Dates are the Calendar objects serialised by fastjson.
        if (module_form != null){
            bundle.putString("form",JSON.toJSONString(module_form));
        }else {
            bundle.putString("form","");
        }

         if (module_classify != null){
             bundle.putString("classify",JSON.toJSONString(module_classify));
        }else {
             bundle.putString("classify","");
         }

        if (module_role != null){
             bundle.putString("role",JSON.toJSONString(module_role));
        }else {
            bundle.putString("role","");
         }

        if (module_nature != null){
            bundle.putString("nature",JSON.toJSONString(module_nature));
        }else {
            bundle.putString("nature","");
        }

        if (module_state!= null){
             bundle.putString("state",JSON.toJSONString(module_state));
        }else {
            bundle.putString("state","");
         }

        if(startTime != null){
            bundle.putString("startTime",JSON.toJSONString(startTime));
        }else{
            bundle.putString("startTime","");
        }

        if(endTime != null){
            bundle.putString("endTime",JSON.toJSONString(endTime));
        }else{
            bundle.putString("endTime","");
        }

        if(tag != null){
            bundle.putString("tag",JSON.toJSONString(tag));
        }else{
            bundle.putString("tag","");
        }

        // The bundle travels as the "data" extra of the result, and finish then returns to the
        // caller, which gets it only if it used startActivityForResult.
        intent.putExtra("data",bundle);
        setResult(RESULT_OK,intent);
        finish();
    }
}
