/*
 * Collects a teacher application form and posts it to the server. onCreate reads the logged-in
 * user id from shared preferences, then initView prefills the name and sex from User, wires the
 * click handlers and decides whether the mobile row is shown. Clicks on the sex, region and field
 * views open a popup, a city picker or FieldActivity, and their results are kept in sexNp,
 * address/proviceid/cityid and the field label. submit checks the name and introduction, builds
 * the form map from those values and views, and posts it. A positive Result opens the registration
 * dialog.
 */
package com.cms.peixun.activity.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.UICommonPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.UICityPopWindow;
import com.cms.peixun.widget.dialogfragment.DialogTeacherRegister;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class TeacherRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context=this;
    /**
     * Logged-in user id, loaded in onCreate before initView because initView compares it to choose
     * the mobile row's visibility.
     */
    int myid=0;
    ScrollView scrollView;
    TextView tv_sex;
    TextView tv_region;
    TextView tv_field;
    EditText et_name;
    EditText et_positional;
    EditText et_Content;
    EditText et_AssistantName;
    EditText et_AssistantMobile;
    EditText et_mobile;

    RelativeLayout rl_mobile;
    Button btn_submit;
    /**
     * Sex chosen in the popup. It stays null until a choice is confirmed, and until then submit
     * sends sex as 0.
     */
    NamePair sexNp=null;
    /**
     * Region picked in the city popup, formatted as "province|city". proviceid and cityid hold the
     * matching ids and stay 0 until a pick is made.
     */
    String address="";
    int proviceid=0;
    int cityid=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_register);
        myid=SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);

        initView();
    }

    private void initView() {
        scrollView=findViewById(R.id.sv);
        tv_sex=findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(this);
        et_name=findViewById(R.id.et_name);
        et_name.setText(User.realname(context));
        // Sex code 1 shows 男 (male) and any other value shows 女 (female). This only sets the label
        // and leaves sexNp untouched.
        tv_sex.setText(User.sex(context)==1?"男":"女");

        tv_region=findViewById(R.id.tv_region);
        tv_region.setOnClickListener(this);
        et_positional=findViewById(R.id.et_positional);
        tv_field=findViewById(R.id.tv_field);
        tv_field.setOnClickListener(this);
        et_AssistantName=findViewById(R.id.et_AssistantName);
        et_AssistantMobile=findViewById(R.id.et_AssistantMobile);
        et_Content=findViewById(R.id.et_Content);
        rl_mobile=findViewById(R.id.rl_mobile);
        et_mobile=findViewById(R.id.et_mobile);

        // The mobile row is visible only when the logged-in id is 21. submit still sends the
        // mobile text either way.
        if(myid==21){
            rl_mobile.setVisibility(View.VISIBLE);
        }else{
            rl_mobile.setVisibility(View.GONE);
        }
        btn_submit=findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void selectSex(){
        // The popup's options come from the sex.json name passed here. Only a confirmed click
        // updates sexNp and the label.
        UICommonPopwindow pw=new UICommonPopwindow(context,"sex.json");
        pw.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onChanged(String selected) {

            }

            @Override
            public void onClick(NamePair np) {
                sexNp=np;
                if(np!=null) {
                    tv_sex.setText(np.name);
                }
            }
        });
        pw.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
    }
    private void showCityDialog(){
        UICityPopWindow w=new UICityPopWindow(getApplicationContext());
        // The pick is ignored only when both names are empty. Otherwise, for example, province id
        // 3 and city id 45 are stored and later sent as "3" and "45".
        w.setOnCityConfirmListener((province,city) ->{ if (Util.isNullOrEmpty(province.name) && Util.isNullOrEmpty(city.name)){ return;}else {
            address=province.name+"|"+city.name;
            proviceid=province.id;
            cityid=city.id;
            if(!TextUtils.isEmpty(address))
                tv_region.setText(address);}
        } );
        w.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);

    }
    private void selectField(){
        Intent intent=new Intent();
        intent.setClass(context, FieldActivity.class);
        // Request code 100 is the value onActivityResult checks before it accepts the field
        // selection.
        startActivityForResult(intent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode==100) {
            // FieldActivity returns the chosen field names in the typenames extra. submit sends
            // this label text as field.
            String typenames = data.getStringExtra("typenames");
            tv_field.setText(typenames);
        }
    }

    private void submit(){
        String name=et_name.getText().toString();
        if(TextUtils.isEmpty(name)){
            Toast.makeText(context,"请输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }
        String intro=et_Content.getText().toString();
        if(TextUtils.isEmpty(intro)){
            Toast.makeText(context,"请输入简介",Toast.LENGTH_SHORT).show();
            return;
        }
        // length() counts UTF-16 chars, so a 501-char introduction is rejected here before any
        // request is made.
        if(intro.length()>500){
            Toast.makeText(context,"简介内容不能超过500个字",Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();

        map.put("realName",name);
        map.put("sex",sexNp==null?"0":""+sexNp.id);
        // rootId comes from shared preferences and is 0 when unset.
        map.put("rootId",""+String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("rootid",0)));
        map.put("expertType","1");

        // Empty strings are sent for the form keys this screen does not collect, so the request
        // still carries every key.
        map.put("expertGrade","");

        map.put("officeName","");
        map.put("field",tv_field.getText().toString());
        map.put("trade","");
        map.put("introduction",intro);
        map.put("videoUrl","");
        map.put("attachment","");
        map.put("idCardFront","");
        map.put("idCardBehind","");
        map.put("departName","");
        // The region label's text is sent, so address matches the "province|city" pick the user
        // saw.
        map.put("address",tv_region.getText().toString());
        map.put("positionalTitle",et_positional.getText().toString());
        map.put("mobilePhone", et_mobile.getText().toString());
        map.put("province",""+proviceid);
        map.put("city",""+cityid);

        map.put("assistantName",et_AssistantName.getText().toString());
        map.put("assistantMobilePhone",et_AssistantMobile.getText().toString());

        // A non-empty Message is shown whatever the outcome. A parse failure or a missing Result
        // falls into the empty catch, and the user sees nothing more.
        new NetManager(context).post("","/ElectricityWeb/ElectricityWebApplyExpertJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject json = JSON.parseObject(response.body());
                    String message=json.getString("Message");
                    if(!TextUtils.isEmpty(message))
                    {
                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    }
                    int result=  json.getInteger("Result");
                    // Only a positive Result counts as success and opens DialogTeacherRegister.
                    if(result>0){
                        DialogTeacherRegister.getInstance().show(getSupportFragmentManager(),"");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // Routes the four clickable views registered in initView to their handlers.
        switch(id){
            case R.id.btn_submit://提交
                submit();
                break;
            case R.id.tv_region:
                showCityDialog();
                break;
            case R.id.tv_sex:
                selectSex();
                break;
            case R.id.tv_field:
                selectField();
                break;
        }
    }
}
