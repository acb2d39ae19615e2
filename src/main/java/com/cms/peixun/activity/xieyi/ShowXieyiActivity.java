/*
 * Displays a static text page chosen by the launching intent: a non-empty "title" extra replaces
 * the title bar text, and the integer "from" extra selects which string resource fills the body.
 * Both are read once in onCreate before initView applies them.
 */
package com.cms.peixun.activity.xieyi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.widget.TitleBarView;

public class ShowXieyiActivity extends BaseFragmentActivity {
    TitleBarView header;
    String title = "";
    int from = 0;
    String content = "";
    TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_xieyi);

        title = getIntent().getStringExtra("title");
        from = getIntent().getIntExtra("from", 0);

        initView();
    }

    private void initView() {
        header = (TitleBarView) findViewById(R.id.header);
        tv_content = (TextView) findViewById(R.id.tv_content);

        if (!TextUtils.isEmpty(title)) {
            header.setTitle(title);
        }

        // Zero or a negative value leaves the layout's own body text; a positive value other than
        // 1 or 2 matches no case and sets the initial empty content.
        if (from > 0) {
            switch (from) {
                case 1://隐私政策
                    content = getResources().getString(R.string.yinsi_xieyi);
                    break;
                case 2://用户协议
                    content = getResources().getString(R.string.yonghu_xieyi);
                    break;
            }
            tv_content.setText(content);
        }
    }

}
