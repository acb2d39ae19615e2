/*
 * Lets the user edit a profile built from two JSON models passed in the launching intent, and
 * posts the edited values to the server. onCreate parses the models and only then calls initView,
 * which binds the rows, fills them from the models and wires pickers that write choices straight
 * back into the models. The save button runs save, which validates a few required values, builds a
 * flat string map from both the models and the editable rows, and posts it. On a positive result
 * code the screen closes two seconds later.
 */
package com.cms.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.fragmentdialog.DialogSelectDate;
import com.cms.common.widget.UICommonPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.UICityPopWindow;
import com.cms.peixun.widget.UserInfoItemView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UserInfoEditActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the real name, sex code, mobile phone and enterprise id; save reads the sex code from
     * here, and the sex picker updates it.
     */
    ElectricityBaseUserInfoModel baseUserInfoModel;
    UserInfoItemView item_realname, item_sex, item_fixphone,item_extnumber;
    UserInfoItemView item_school, item_birthday, item_hometown, item_description;
    UserInfoItemView item_mobilephone, item_education, item_field,item_duties;
    LinearLayout root_view;
    Button btn_save;
    Switch sw_mobile_public;

    /**
     * Holds the remaining profile values; the pickers, the switch and the field-selection result
     * write into it, and save sends most of its values.
     */
    ElectricityUserInfoModel userInfoModel;

    Context context = this;


    /**
     * Zero means no id came with the intent; save then falls back to the id stored under
     * LOGIN_USER_ID.
     */
    int userid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);

        // A missing or malformed extra is swallowed here, so the null checks below decide whether
        // the screen is set up.
        try {

            baseUserInfoModel = JSON.parseObject(getIntent().getStringExtra("baseUserInfoModel"),
                    ElectricityBaseUserInfoModel.class);
            userInfoModel = JSON.parseObject(getIntent().getStringExtra("userInfoModel"),
                    ElectricityUserInfoModel.class);
            userid = getIntent().getIntExtra("userid", 0);
        } catch (Exception e) {

        }
        // If either model is missing, initView never runs, so the rows stay unbound and the save
        // button has no listener.
        if (baseUserInfoModel == null) return;
        if (userInfoModel == null) return;
        initView();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, started from the field row, is handled; the chosen names arrive
        // in the typenames extra and also go into the model, which save checks.
        if (resultCode != RESULT_OK) return;
        if (requestCode != 100) return;

        String typenames = data.getStringExtra("typenames");
        item_field.setContent(0, typenames);
        userInfoModel.Field = typenames;
    }

    private void initView() {
        root_view = (LinearLayout) findViewById(R.id.root_view);
        item_realname = (UserInfoItemView) findViewById(R.id.item_realname);
        item_sex = (UserInfoItemView) findViewById(R.id.item_sex);
        item_education = (UserInfoItemView) findViewById(R.id.item_education);
        item_school = (UserInfoItemView) findViewById(R.id.item_school);
        item_birthday = (UserInfoItemView) findViewById(R.id.item_birthday);
        item_field = (UserInfoItemView) findViewById(R.id.item_field);
        item_hometown = (UserInfoItemView) findViewById(R.id.item_hometown);
        item_description = (UserInfoItemView) findViewById(R.id.item_description);
        item_mobilephone = (UserInfoItemView) findViewById(R.id.item_mobilephone);
        item_extnumber = (UserInfoItemView) findViewById(R.id.item_extnumber);
        item_fixphone = (UserInfoItemView) findViewById(R.id.item_fixphone);
        item_duties = (UserInfoItemView)findViewById(R.id.item_duties);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        sw_mobile_public = (Switch) findViewById(R.id.sw_mobile_public);
        // Checked maps to MobilePhoneIsPublic 2 and unchecked to 1.
        sw_mobile_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    userInfoModel.MobilePhoneIsPublic = 2;
                } else {
                    userInfoModel.MobilePhoneIsPublic = 1;
                }
            }
        });
        // The listener is attached before this call, so a change of state here runs it and sets
        // the field to 1 or 2; a value that already matches the switch stays as loaded.
        sw_mobile_public.setChecked(userInfoModel.MobilePhoneIsPublic == 2);

        item_realname.setContent(1, baseUserInfoModel.RealName);

        // Sex code 0 shows an empty row, 1 shows the first label, and any other value shows the
        // second.
        item_sex.setContent(0, baseUserInfoModel.Sex == 0 ? "" : (baseUserInfoModel.Sex == 1 ? "男" : "女"));
        item_education.setContent(0, TextUtils.isEmpty(userInfoModel.Education) ? "" : userInfoModel.Education);
        item_school.setContent(1, TextUtils.isEmpty(userInfoModel.School) ? "" : userInfoModel.School);
        item_birthday.setContent(0, TextUtils.isEmpty(userInfoModel.Birthday) ? "" : userInfoModel.Birthday);
        item_field.setContent(0, TextUtils.isEmpty(userInfoModel.Field) ? "" : userInfoModel.Field);
        item_hometown.setContent(0, TextUtils.isEmpty(userInfoModel.Hometown) ? "" : userInfoModel.Hometown);
        item_description.setContent(1, TextUtils.isEmpty(userInfoModel.Description) ? "" : userInfoModel.Description);

        // The mobile row is filled but save never reads it back, so it does not affect the
        // request.
        item_mobilephone.setContent(0, !TextUtils.isEmpty(baseUserInfoModel.MobilePhone) ? baseUserInfoModel.MobilePhone : "");

        item_extnumber.setContent(1, userInfoModel.ExtNumber);
        item_fixphone.setContent(1, userInfoModel.FixPhone);

        // The duties row is shown only for users with a positive enterprise id, which matches the
        // duties check in save.
        if(baseUserInfoModel.EnterpriseId>0){
            item_duties.setVisibility(View.VISIBLE);
        }



        item_sex.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                selectSex();
            }
        });

        item_hometown.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                showCityDialog();
            }
        });

        item_education.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                selectEducation();
            }
        });

        item_field.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(context, FieldActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        item_birthday.setOnItemClickListener(new UserInfoItemView.OnItemClickListener() {
            @Override
            public void onClick() {
                String title = "";
                // The dialog is opened with no preset date or bounds, and the title is empty.
                DialogSelectDate.getInstance(title, null, null, null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar calendar) {
                        // The picked calendar is stored as a yyyy-MM-dd string, for example
                        // 1990-05-01, and that string is sent as the birthday.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date thisDate = new Date();
                        thisDate.setTime(calendar.getTimeInMillis());
                        userInfoModel.Birthday = format.format(thisDate);
                        item_birthday.setContent(0, userInfoModel.Birthday);
                    }
                }).show(getSupportFragmentManager(), "");

            }
        });
    }

    /**
     * Shows choices read from sex.json; on confirm, the chosen id becomes the sex code that save
     * sends and the row shows the chosen name.
     */
    private void selectSex() {
        UICommonPopwindow popwindow = new UICommonPopwindow(context, "sex.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair nameId) {
                baseUserInfoModel.Sex = nameId.id;
                if (nameId != null) item_sex.setContent(0, nameId.name);
            }

            @Override
            public void onChanged(String s) {

            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Works like selectSex with education.json, but it stores the chosen name, not the id, as the
     * education value.
     */
    private void selectEducation() {
        UICommonPopwindow popwindow = new UICommonPopwindow(context, "education.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair nameId) {
                userInfoModel.Education = nameId.name;
                if (nameId != null) item_education.setContent(0, nameId.name);
            }

            @Override
            public void onChanged(String s) {

            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    private void showCityDialog() {

        UICityPopWindow popWindow = new UICityPopWindow(getApplicationContext());
        // The selection is saved as province|city, for example Hebei|Baoding. It is dropped only
        // when both names are empty, so one empty name still gives a value such as Hebei|.
        popWindow.setOnCityConfirmListener((province, cityItem) -> {
            if (Util.isNullOrEmpty(province.name) && Util.isNullOrEmpty(cityItem.name))
                return;
            String city = province.name + '|' + cityItem.name;
            userInfoModel.Hometown = city;
            if (!TextUtils.isEmpty(city)) {
                item_hometown.setContent(0, city);
            }
        });

        popWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Checks run in this order and stop at the first failure with a toast: real name, duties (only
     * for enterprise users), expected field, then hometown.
     */
    private void save() {
        String realname = item_realname.getEditContent();
        if (TextUtils.isEmpty(realname)) {
            Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }

        if(baseUserInfoModel.EnterpriseId>0){
            String duties = item_duties.getEditContent();
            if (TextUtils.isEmpty(duties)) {
                Toast.makeText(context, "请输入职务", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The field is read from the model, not the row, so only a value loaded at start or
        // returned by FieldActivity passes.
        String field = userInfoModel.Field;
        if(TextUtils.isEmpty(field)){
            Toast.makeText(context, "请输入期望领域", Toast.LENGTH_SHORT).show();
            return;
        }

        // The hometown check uses the row's displayed text, while the request sends the model
        // value.
        String hometown = item_hometown.getContentText();
        if(TextUtils.isEmpty(hometown)){
            Toast.makeText(context, "请输入家乡", Toast.LENGTH_SHORT).show();
            return;
        }


        HashMap<String, String> param = new HashMap<>();
        param.put("realname", realname);
        param.put("sex", baseUserInfoModel.Sex + "");
        param.put("fixphone", item_fixphone.getEditContent());
        param.put("extnumber", item_extnumber.getEditContent());
        param.put("education", userInfoModel.Education);
        // Current address and service direction are always sent as empty strings.
        param.put("currentaddress", "");

        param.put("hometown", userInfoModel.Hometown);
        param.put("birthday", userInfoModel.Birthday);
        param.put("school", item_school.getEditContent());
        param.put("description", item_description.getEditContent());

        param.put("field", userInfoModel.Field);
        // Duties is sent even when its row is hidden, taking whatever that row's editor holds.
        param.put("duties", item_duties.getEditContent());
        param.put("email", userInfoModel.Email);

        // The public flag is sent as its integer value, normally 1 or 2 as set by the switch.
        param.put("mobilephoneispublic", ((int) userInfoModel.MobilePhoneIsPublic) + "");
        param.put("servicedirection", "");

        if (userid == 0) {
            // The fallback is written back into userid, so later saves on this screen reuse it
            // without reading preferences again.
            userid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        }
        param.put("TeacherUserId", userid + "");

        // The callback handles only success responses; a code above zero means saved, and any
        // other code shows the server's msg text.
        new NetManager(context)
                .post("", "/api/electricity/edit/user", param, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jo = JSON.parseObject(response.body());
                            int code = jo.getInteger("code");
                            if (code > 0) {
                                Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
                                // The close is delayed 2000 ms so the success toast can be seen
                                // before the activity finishes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                String msg = jo.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the save button is registered with this listener, and only after initView has run.
        if (view.getId() == R.id.btn_save) {
            save();
        }
    }

}
