/*
 * Shows one unit news item. The id comes from the launching intent, then the views are bound and
 * an empty attachment grid is set up. A POST then fetches the detail, which fills the title bar,
 * heading, cover image, HTML body and attachments. onCreate must call initView before the request
 * so the callback finds the views and adapter ready.
 */
package com.cms.activity.unitnews;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.bean.SpaceNewsEntity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailActivity extends BaseFragmentActivity {
    Context context =this;

    TitleBarView title_bar;
    int newsid;
    TextView tv_title,tv_content;
    ImageView iv_cover;
    NoScrollGridView gv_attachment;
    SpaceNewsEntity spaceNews = null;
    List<AttachmentEntityNew> attachments = new ArrayList<AttachmentEntityNew>();
    AttachmentAdapter attachmentAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unitnews_detail);
        // Falls back to 0 when the intent carries no "newsid", and that 0 is still sent to the
        // server.
        newsid = getIntent().getIntExtra("newsid", 0);
        initView();
        getUnitNewDetail();
    }
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_Title);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        tv_content = (TextView) findViewById(R.id.tv_content);
        gv_attachment = (NoScrollGridView) findViewById(R.id.gv_attachment);

        // The adapter starts over the empty list; fetched attachments are added to it later in the
        // callback.
        attachmentAdapter = new AttachmentAdapter(context,attachments);
        gv_attachment.setAdapter(attachmentAdapter);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);


    }

    private void getUnitNewDetail() {
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("newsid",newsid+"");
        NetManager netManager=new NetManager(context);
        netManager.post("","/UnitNews/GetUnitNewsDetailJson",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject data = JSONObject.parseObject(response.body());
                    int result = data.getInteger("Result");
                    // A negative Result means the server refused the request; its Message is shown
                    // as a toast and the screen stays unfilled.
                    if (result < 0) {
                        String msg = data.getString("Message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject newsInfo = data.getJSONObject("NewsInfo");
                    spaceNews = JSON.parseObject(newsInfo.toJSONString(), SpaceNewsEntity.class);
                    JSONArray attachmentDatas = data.getJSONArray("Attachment");
                    // Reassigns the field to the parsed list; the grid receives these items only
                    // through addAll below.
                    attachments = JSON.parseArray(attachmentDatas.toJSONString(), AttachmentEntityNew.class);
                    title_bar.setTitle(spaceNews.Title);
                    tv_title.setText(spaceNews.Title);
                    // Icon is a path relative to the server, so the base URL is prefixed to build
                    // the image address.
                    ImageLoader.getInstance().displayImage(Constants.getHttpBase(context)+spaceNews.Icon, iv_cover);
                    // Describe holds HTML markup, so it is rendered through Html.fromHtml rather
                    // than shown as raw text.
                    tv_content.setText(Html.fromHtml(spaceNews.Describe));
                    if (attachments != null && attachments.size() > 0) {
                        attachmentAdapter.addAll(attachments);
                        attachmentAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    // Any failure, such as a missing key or bad JSON, ends parsing at that point
                    // and is logged. Views already set before the failure keep their new values.
                    Log.e("NewsDetailActivity", "Failed to parse news detail", e);
                }
            }

        });
    }
}
