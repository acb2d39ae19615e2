/*
 * Shows a help dialog with three entries, each opening a help page in ShowWebViewActivity, plus a
 * close icon that dismisses it. onClick maps the tapped view to a topic number from 1 to 3.
 * go2WebActivity turns that number into a title and an anchored URL. Back presses are consumed so
 * they do not close the dialog.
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
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogHelpI extends DialogFragment implements View.OnClickListener {
    private SharedPreferencesUtils sharedPrefsUtils;

    public static DialogHelpI getInstance() {
        return new DialogHelpI();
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
        View xView = inflater.inflate(R.layout.dialog_help_i, null);

        ImageView iv_title_close = (ImageView) xView.findViewById(R.id.iv_title_close);
        iv_title_close.setOnClickListener(this);

        TextView tv_1 = (TextView) xView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) xView.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) xView.findViewById(R.id.tv_3);

        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);

        // Together with the key listener, these stop taps outside the dialog and the Back key from
        // closing it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

        return xView;
    }


    /**
     * Expects a topic number from 1 to 3. The title is read at index type − 1, so topic 1 uses the
     * first entry.
     */
    private void go2WebActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);
        String url = "";
        String[] typeName = {
                "代理销售项目",//	1
                "销售详情查询",//	2
                "如何提现"//	3
        };

        String title = typeName[type - 1];
        // A literal "0" precedes the number, which gives a two-digit anchor for topics 1 to 3. For
        // example, topic 2 gives "#content02".
        url = Constants.getHttpBase(getActivity()) + "/Sales/ManagerHelp#content0" + type;
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids not listed here fall through without action.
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

        }
    }
}
