/*
 * Shows a two-level checklist of professional fields fetched from the server. Each top-level
 * field, with parent id 0, gets a select-all box followed by its children, two per row. Boxes
 * whose names appear in the comma-separated typenames extra start checked. Pressing OK returns the
 * ids and names of the checked child entries, comma-joined, under the typeids and typenames extras
 * with RESULT_OK. All boxes share the checkBoxes list, and each box's tag holds the Result it
 * stands for, which the listener and setOk read.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专业领域选择
 */
public class FieldActivity extends BaseFragmentActivity {
    private TitleBarView mHeader;
    private ProgressBar progress_bar_pb;
    Button ok_btn;
    LinearLayout container_ll;
    /**
     * Maps each top-level Result to its children. Result does not override equals or hashCode, so
     * every key is a distinct object. HashMap iteration order decides the order of the groups on
     * screen.
     */
    HashMap<Result, List<Result>> hres = new HashMap<>();
    NetManager netManager;
    private String typeids;

    /**
     * Comma-separated names to preselect, matched against each box's Result name by exact
     * equality.
     */
    private String typenames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingyu);
        Intent it = getIntent();
        typeids = it.getStringExtra("typeids");
        typenames = it.getStringExtra("typenames");
        initView();
        initEvent();
        loadRemoteData();
    }


    private void initView() {
        mHeader = (TitleBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("选择专业领域");
        progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
        container_ll = (LinearLayout) findViewById(R.id.container_ll);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        // Clearing leaves the screen empty until the request returns.
        hres.clear();
        container_ll.removeAllViews();
    }

    private void initEvent() {
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOk();
            }
        });
    }

    private void loadRemoteData() {
        HashMap params = new HashMap<>();
        netManager = new NetManager(FieldActivity.this);
        netManager.post("GetTypeListJson", "/api/ke/course/fieldlist", params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());
                        // Only a positive code builds the checklist; otherwise only the progress
                        // bar changes, hidden in onFinish.
                        if (jsonResult.getCode() > 0) {
                            List<Result> list = jsonResult.toList(jsonResult.getJSONArrayData("data"), Result.class);//得到所有数据
                            for (Result re : list) {
                                // Only entries with parent id 0 become groups, so an entry whose
                                // parent is not top-level never appears.
                                if (re.getParentId() == 0) {
                                    hres.put(re, getChildList(re.getTypeId(), list));
                                }
                            }
                            initViewData();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the spinner once the request ends, whether it succeeded or failed.
                        progress_bar_pb.setVisibility(View.GONE);
                    }
                }
        );
    }


    /**
     * Holds group boxes and child boxes together, in build order.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Attached only to group boxes. Checking a group checks or clears every box whose parent id
     * equals that group's type id. Child boxes have no listener.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Result res = (Result) buttonView.getTag();
            checkedAll(res.getTypeId(), isChecked);
        }
    };

    /**
     * 加载动态数据
     */
    private void initViewData() {
        for (Result re : hres.keySet()) {
            View linear = View.inflate(FieldActivity.this, R.layout.activity_lingyu_item, null);
            LinearLayout checkbox_container_ll = (LinearLayout) linear.findViewById(R.id.checkbox_container_ll);
            CheckBox checkBoxall = (CheckBox) linear.findViewById(R.id.cball);
            checkBoxall.setTag(re);
            checkBoxall.setText(re.getTypeName());
            checkBoxall.setOnCheckedChangeListener(onCheckedChangeListener);
            checkBoxes.add(checkBoxall);

            List<Result> list = hres.get(re);
            double pageSum = Math.ceil(list.size() / 2);
            int size = list.size();
            // Steps by two so each row holds up to two children. With 5 children, rows start at 0,
            // 2 and 4, and the last row hides its second box.
            for (int i = 0; i < size; i = i + 2) {//每行放两个
                View children = View.inflate(FieldActivity.this, R.layout.activity_lingyu_item_item, null);
                CheckBox checkBox1 = (CheckBox) children.findViewById(R.id.cb1);
                CheckBox checkBox2 = (CheckBox) children.findViewById(R.id.cb2);
                if (i < list.size()) {
                    Result res1 = list.get(i);
                    checkBox1.setText(res1.getTypeName());
                    checkBox1.setTag(res1);
                    checkBoxes.add(checkBox1);
                }
                if (i + 1 < list.size()) {
                    Result res2 = list.get(i + 1);
                    checkBox2.setText(res2.getTypeName());
                    checkBox2.setTag(res2);
                    checkBoxes.add(checkBox2);
                } else {
                    checkBox2.setVisibility(View.GONE);
                }
                checkbox_container_ll.addView(children);
            }
            container_ll.addView(linear);
        }
        // Preselection runs only after every box exists, since it searches checkBoxes.
        setinitData();
    }

    /**
     * 回显设置数据
     */
    private void setinitData() {
        if (!Util.isNullOrEmpty(typenames)) {
            String[] tpids = typenames.split(",");
            for (String t : tpids) {
                for (CheckBox ckb : checkBoxes) {
                    // A name that matches a group box checks it, and through the listener that
                    // also checks all of its children.
                    if (((Result) ckb.getTag()).getTypeName().equals(t)) {
                        ckb.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 选中到其所有叶子节点都选中
     *
     * @param pid     父节点id
     * @param checked 他是否选中
     */
    private void checkedAll(int pid, boolean checked) {
        for (CheckBox ckb : checkBoxes) {
            if (((Result) ckb.getTag()).getParentId() == pid) {
                ckb.setChecked(checked);
            }
        }
    }

    /**
     * 确定提交信息
     */
    private void setOk() {
        final StringBuffer sdids = new StringBuffer(),
                sdtnames = new StringBuffer();
        for (CheckBox ckb : checkBoxes) {
            Result res = (Result) ckb.getTag();
            if (ckb.isChecked()) {
                // Group boxes are skipped, so only child entries are returned even when a whole
                // group is checked.
                if (res.getParentId() != 0) {//执行选中的叶节点
                    sdids.append(res.getTypeId()).append(",");
                    sdtnames.append(res.getTypeName()).append(",");
                }
            }
        }
        String names = "";
        String ids = "";
        if (sdids.length() > 0) {
            // Drops the trailing comma: ids 3 and 7 build "3,7," and become "3,7". With nothing
            // checked, both extras are empty strings.
            ids = sdids.substring(0, sdids.length() - 1);//去除逗号
            names = sdtnames.substring(0, sdtnames.length() - 1);//去除逗号
        }

        Intent it = new Intent();
        it.putExtra("typeids", ids);
        it.putExtra("typenames", names);
        setResult(RESULT_OK, it);
        this.finish();
    }


    /**
     * 根据父id找出其子集
     */
    private List<Result> getChildList(int parentId, List<Result> list) {
        // Linear scan, so the children keep the server's order.
        List<Result> slist = new ArrayList<Result>();
        for (Result s : list) {
            if (s.getParentId() == parentId) {
                slist.add(s);
            }
        }
        return slist;
    }


    public static class Result {
        int TypeId;
        String TypeName;
        int ParentId;

        public int getTypeId() {
            return TypeId;
        }

        public void setTypeId(int typeId) {
            TypeId = typeId;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String typeName) {
            TypeName = typeName;
        }

        public int getParentId() {
            return ParentId;
        }

        public void setParentId(int parentId) {
            ParentId = parentId;
        }
    }
}
