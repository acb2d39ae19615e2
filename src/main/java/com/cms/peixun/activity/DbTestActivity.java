/*
 * Test screen whose four buttons add, delete, update and list learn-course log records through the
 * app's DAO helpers. Each action shows a toast and logs the current records. The list field is a
 * cached copy of the table that only queryAllUser refreshes. Delete and update act on the last
 * element of that cache.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.db.DaoUtilsStore;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.db.table.LearnCourseLog;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库测试
 */

public class DbTestActivity extends BaseFragmentActivity implements  View.OnClickListener{
    String Tag="DbTestActivity";
    Context context=this;
    /**
     * Starts empty and is replaced as a whole each time queryAllUser runs.
     */
    List<LearnCourseLog> list=new ArrayList<>();
    private Button btnAdd,btnQuery,btnUpdate,btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_test);
        initView();
    }

    private void initView() {
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnQuery = (Button) findViewById(R.id.btn_query);

        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnQuery.setOnClickListener(this);

    }

    private void queryAllUser() {//查询所有记录
        list=DaoUtilsStore.getInstance().getLearnDaoUtils().queryAll();
        LogUtil.e(Tag,list.toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete and update need a cached record, so they do nothing until add or query has filled
        // the cache.
        if ((id == R.id.btn_delete || id == R.id.btn_update) && list.isEmpty()) {
            return;
        }
        if (id == R.id.btn_add) {
            // Records an entry event, then asks for the records not yet uploaded before refreshing
            // the cache.
            RecordToDbUtils.record(context,Constants_LearnCourse.type_activity+Constants_LearnCourse.type_activity_avdetail_entry,"");
            RecordToDbUtils.queryNotUpload();
            queryAllUser();
            Toast.makeText(DbTestActivity.this, "增加用户", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btn_delete) {
            LearnCourseLog entity=list.get(list.size()-1);
            DaoUtilsStore.getInstance().getLearnDaoUtils().delete(entity);
            queryAllUser();
            Toast.makeText(DbTestActivity.this, "删除用户", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btn_update) {
            LearnCourseLog entity2=list.get(list.size()-1);
            // The flag is set on the cached object, then uploadAllRecord runs and the cache is
            // reread.
            entity2.setUpload("1");
            RecordToDbUtils.uploadAllRecord();
            queryAllUser();
            Toast.makeText(DbTestActivity.this, "更新用户", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.btn_query) {
            // The query runs on the UI thread one second later, while the toast below shows at
            // once.
            btnQuery.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryAllUser();
                }
            },1000);
            Toast.makeText(DbTestActivity.this, "查询用户", Toast.LENGTH_SHORT).show();

        }
    }
}
