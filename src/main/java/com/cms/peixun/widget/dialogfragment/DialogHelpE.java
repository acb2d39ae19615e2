/*
 * Shows a help dialog whose header reflects the user's expert-review state and whose nine entries
 * each open a help page in ShowWebViewActivity. onCreateView combines the state passed to
 * getInstance with the Power checks to pick the header text. Every entry click goes through
 * onClick, which maps the tapped view to a topic number from 1 to 9 for go2WebActivity. The close
 * icon dismisses the dialog, while the key listener consumes Back presses.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogHelpE extends DialogFragment implements View.OnClickListener {
    /**
     * Set only through getInstance. onCreateView reads it, so it must be set before the view is
     * created.
     */
    int teacherTipState = 0;
    private SharedPreferencesUtils sharedPrefsUtils;

    public static DialogHelpE getInstance(int teacherTipState) {
        DialogHelpE dialog = new DialogHelpE();
        dialog.teacherTipState = teacherTipState;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help_e, null);

        ImageView iv_title_close = (ImageView) view.findViewById(R.id.iv_title_close);
        iv_title_close.setOnClickListener(this);


        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
        TextView tv_state2 = (TextView) view.findViewById(R.id.tv_state2);
        // The branches are tried in order. A state of 0 together with Power.isreadyteacher shows
        // the pending message. Otherwise a confirmed teacher sees the approved message with the
        // second line hidden, and every remaining case shows the not-approved message.
        if (teacherTipState == 0 && Power.isreadyteacher(getActivity())) {
            tv_state.setText("您的专家身份正在审核中！");
            tv_state2.setText("审核通过后平台会以短信方式通知您。");
        } else if (Power.isteacher(getActivity())) {
            tv_state.setText("您的专家身份审核已通过！");
            tv_state2.setVisibility(View.GONE);
        } else {
            tv_state.setText("您的专家身份审核未通过！");
            tv_state2.setText("审核通过后平台会以短信方式通知您。");
        }

        TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) view.findViewById(R.id.tv_3);
        TextView tv_4 = (TextView) view.findViewById(R.id.tv_4);
        TextView tv_5 = (TextView) view.findViewById(R.id.tv_5);
        TextView tv_6 = (TextView) view.findViewById(R.id.tv_6);
        TextView tv_7 = (TextView) view.findViewById(R.id.tv_7);
        TextView tv_8 = (TextView) view.findViewById(R.id.tv_8);
        TextView tv_9 = (TextView) view.findViewById(R.id.tv_9);

        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        tv_9.setOnClickListener(this);

        // These settings and the key listener below stop taps outside the dialog and the Back key
        // from closing it, so the close icon's dismiss call is how it closes.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks Back as handled so the dialog does not react to it. Other
                // keys fall through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

        return view;
    }


    /**
     * Expects a topic number from 1 to 9, as passed by onClick.
     */
    private void go2WebActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);
        String url = "";
        String[] typeName = {
                "个人信息的完善和维护",//	1
                "成果展示管理",//	2
                "代表课程的管理",//	3
                "个人心得的管理",//	4
                "工作助理的设置",//	5
                "咨询服务的收费功能设置",//   6
                "\"课程\"模块信息维护",//	7
                "个人销售详情的查询",//	8
                "如何提现"//	9
        };

        // Topic numbers are 1-based, so topic 1 reads index 0 of the title array.
        String title = typeName[type - 1];
        // Topics below 10 get a leading "0" so the anchor has two digits. For example, topic 3
        // yields "#content03" after the base URL and path, and topic 9 yields "#content09".
        url = Constants.getHttpBase(getActivity()) + "/Sales/TeacherHelp#content" + (type > 9 ? type : ("0" + type));
        // The title and URL travel to the web activity under the "title" and "url" extra keys.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each entry view id maps to its topic number, and ids not listed here are ignored.
        switch (id) {
            case R.id.iv_title_close:
                dismiss();
                break;

            case R.id.tv_1:
                go2WebActivity(1);
                break;
            case R.id.tv_2:
                go2WebActivity(2);
                break;
            case R.id.tv_3:
                go2WebActivity(3);
                break;
            case R.id.tv_4:
                go2WebActivity(4);
                break;
            case R.id.tv_5:
                go2WebActivity(5);
                break;
            case R.id.tv_6:
                go2WebActivity(6);
                break;
            case R.id.tv_7:
                go2WebActivity(7);
                break;
            case R.id.tv_8:
                go2WebActivity(8);
                break;
            case R.id.tv_9:
                go2WebActivity(9);
                break;
        }
    }
}
