/*
 * Shows the detail of one harvest record and lets the user edit or delete it. getInstance stores
 * harvestId and rootId in the arguments, onCreateView reads them back and binds the views, and
 * onLazyLoad fetches the record with both ids. The record then fills the name line, title, content
 * and attachment grid. The parsed record is kept in harvest so the modify action can pass it,
 * serialized as JSON, to ResultsCreateActivity. Deleting asks for confirmation first, sends only
 * harvestId, and finishes the host activity when the returned code is not negative.
 */
package com.cms.peixun.activity.result_show.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.result_show.activity.ResultsCreateActivity;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ResultsDetailFragment extends BasePageTitleLazyFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every widget inside it.
     */
    View view = null;

    TextView tv_name;
    TextView tv_title;
    TextView tv_content;
    TextView tv_modify;
    TextView tv_delete;
    NoScrollGridView gv_attachment;

    /**
     * Both ids stay 0 when the fragment has no arguments, and are then sent as "0".
     */
    int harvestId = 0;
    int rootId = 0;

    /**
     * Filled by loadShowDetail and read by modify; it stays null until a response has parsed.
     */
    HarvestInfoEntity harvest;
    AttachmentAdapter attachmentAdapter;

    public ResultsDetailFragment(String title) {
        super(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_results_detail, container, false);
        Bundle bundle = this.getArguments();
        // Arguments are read before initView, so the ids are in place before any lazy load can
        // send them.
        if (bundle != null) {
            harvestId = bundle.getInt("harvestId");
            rootId = bundle.getInt("rootId");
        }

        initView();

        return view;
    }

    private void initView() {

        gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_modify = (TextView) view.findViewById(R.id.tv_modify);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);

        tv_modify.setOnClickListener(this);
        // Both labels share this fragment's onClick, which dispatches on the view id.
        tv_delete.setOnClickListener(this);
    }

    /**
     * Any failure while parsing, including a response without a HarvestInfo object, shows a toast;
     * the views keep their current text and harvest keeps its previous value.
     */
    private void loadShowDetail() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("harvestId", harvestId + "");
        params.put("rootId", rootId + "");

        NetManager mNetManager = new NetManager(getActivity());
        // The response callback writes into views bound by initView; for RealName A and CreateTime
        // B the name line reads A(B).
        mNetManager.get("", "/Api/Harvest/GetHarvestInfo", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSONObject.parseObject(response.body());
                    String data = json.getJSONObject("HarvestInfo").toJSONString();
                    harvest = JSON.parseObject(data, HarvestInfoEntity.class);
                    tv_name.setText(harvest.RealName + "(" + harvest.CreateTime + ")");
                    tv_title.setText(harvest.Title);
                    tv_content.setText(harvest.Contents);

                    // A new adapter is built for each successful load and replaces any earlier one
                    // in the grid.
                    attachmentAdapter = new AttachmentAdapter(getActivity(), harvest.Attachmant);
                    gv_attachment.setAdapter(attachmentAdapter);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "加载成果失败!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void modify() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ResultsCreateActivity.class);
        // The edit screen receives the whole record as a JSON string under info, plus its page
        // title.
        intent.putExtra("info", JSON.toJSONString(harvest));
        intent.putExtra("title", "修改成果");
        startActivity(intent);
    }

    private void delete() {
        // Nothing is sent until the user confirms; the cancel listener does nothing.
        DialogAlertDialog.getInstance("删除提示", "您确定要删除这条成果吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        _deleteHarvest();
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show(getFragmentManager(), "");
    }

    private void _deleteHarvest() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only harvestId is sent; rootId plays no part in deletion.
        params.put("harvestId", harvestId + "");

        NetManager mNetManager = new NetManager(getActivity());
        mNetManager.get("", "/Api/Harvest/DelHarvestInfo/", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                // A negative code leaves the screen open with a toast; zero or a positive code
                // finishes the host activity, so the detail page closes after a delete.
                if (code < 0) {
                    Toast.makeText(getActivity(), "删除成果失败!", Toast.LENGTH_LONG).show();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_modify:
                modify();
                break;

            case R.id.tv_delete:
                delete();
                break;
        }
    }

    @Override
    public void onLazyLoad() {
        loadShowDetail();
    }

    /**
     * Factory that passes both ids through the arguments Bundle under the keys onCreateView reads;
     * the page title is empty.
     */
    public static ResultsDetailFragment getInstance(int harvestId, int rootId) {
        ResultsDetailFragment mFragment = new ResultsDetailFragment("");
        Bundle bundle = new Bundle();
        bundle.putInt("harvestId", harvestId);
        bundle.putInt("rootId", rootId);
        mFragment.setArguments(bundle);
        return mFragment;
    }
}
