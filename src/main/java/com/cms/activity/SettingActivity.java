/*
 * Runs the settings screen, where each row opens a profile or company screen, clears the cache,
 * uploads course logs, checks for an update or logs out. The log upload is a chain: a worker
 * thread writes the unsent course-log records to a file and posts a message to the handler. On the
 * main thread the handler uploads that file, then on success starts a second worker that uploads
 * all database records. Each step ends by posting a finish message, which dismisses the shared
 * progress dialog and shows a toast only when arg1 is 1. Logout posts to the server and, on a
 * non-negative code, clears the session and restarts at the login screen.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.person.TeacherInfoActivity;
import com.cms.activity.person.UserInfoActivity;
import com.cms.common.CacheDataManager;
import com.cms.common.PermissionUtils;
import com.cms.common.PhoneInfoUtils;
import com.cms.common.widget.MainProgressDialog;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.LearnCourseLog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CompanyListActivity;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SettingItemView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设置的maiActivity
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * The activity itself, used by every listener, dialog and NetManager here. It is declared
     * before handler, so it is already set when handler's initializer runs, because field
     * initializers run in declaration order.
     */
    Context context = this;
	
	SettingItemView item_app_update,item_personal_info,item_change_plat,item_clear_catch,item_problem_upload
		,item_currentVersion;
	TextView tv_logout;
    MainProgressDialog mainProgressDialog;
    /**
     * The logged-in user's id, read in onCreate, with 0 when none is saved. It goes into the log
     * file name and the upload's userid parameter.
     */
    int myid = 0;
    /**
     * MyHandler's constructor calls the no-arg Handler constructor, which binds to the current
     * thread's looper. The activity is built on the main thread, so messages posted by worker
     * threads are handled there.
     */
    SettingActivity.MyHandler handler = new SettingActivity.MyHandler(context);
	
    /**
     * Step codes for the handler. 100 carries the log file path under the bundle key "file", 200
     * starts the database upload, and 300 ends the chain, with arg1 == 1 meaning it completed.
     */
    private static final int Message_uploadFile = 100;
    private static final int Message_uploadDBrecord = 200;
    private static final int Message_finish = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		this.myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

		initView();
	}

	private void initView(){

        // One dialog is created for the whole upload chain: it is shown on confirm and dismissed
        // by the handler.
        mainProgressDialog = new MainProgressDialog(context);

		item_app_update = (SettingItemView)findViewById(R.id.item_app_update);
		item_personal_info = (SettingItemView)findViewById(R.id.item_personal_info);
		item_change_plat = (SettingItemView)findViewById(R.id.item_change_plat);
		item_clear_catch = (SettingItemView)findViewById(R.id.item_clear_catch);
		item_problem_upload = (SettingItemView)findViewById(R.id.item_problem_upload);
		item_currentVersion = (SettingItemView)findViewById(R.id.item_currentVersion);
		
		item_personal_info.setOnItemClickListener(new SettingItemView.OnItemClickListener() {
			
			@Override
			public void onClick() {

                // Teachers get TeacherInfoActivity with their own id, read again from preferences,
                // as the "userid" extra. Everyone else gets UserInfoActivity with no extras.
                if ( Power.isteacher(context)){
                    Intent intent=new Intent();
                    intent.setClass(context, TeacherInfoActivity.class);
                    intent.putExtra("userid",
                            SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0));
                    startActivity(intent);
                }else {
                    Intent intent=new Intent();
                    intent.setClass(context, UserInfoActivity.class);
                    startActivity(intent);
                }
			}
		});
		
		item_change_plat.setOnItemClickListener(new SettingItemView.OnItemClickListener() {
			
			@Override
			public void onClick() {

				Intent intent = new Intent();
				intent.setClass(context, CompanyListActivity.class);
				startActivity(intent);
			}
		});
		
		item_clear_catch.setOnItemClickListener(new SettingItemView.OnItemClickListener() {
			
			@Override
			public void onClick() {


                try {
                    String title ="提示";
                    // The cache size is measured on each tap, so the prompt shows the current
                    // total. Any exception while building or showing the dialog is only printed,
                    // and then no dialog appears.
                    String message = "确定要清理缓存" + CacheDataManager.getTotalCacheSize(context)+"数据吗？";

                    DialogAlertDialog.getInstance(title, message, new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            // Clearing happens only on confirm; cancel does nothing.
                            CacheDataManager.clearAllCache(context);
                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {
                        }
                    }).show(getSupportFragmentManager(), "");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
			}
		});
		
		item_problem_upload.setOnItemClickListener(new SettingItemView.OnItemClickListener() {
			
			@Override
			public void onClick() {

                String title ="提示";
                String message = "您确定要上传操作日志吗？";

                DialogAlertDialog.getInstance(title, message, new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // The dialog is shown before the worker starts, so it stays up until the
                        // handler dismisses it at the end of the chain.
                        mainProgressDialog.setMsg("正在提交");
                        mainProgressDialog.show();
                        saveInfoToSD();
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                    }
                }).show(getSupportFragmentManager(), "");
			}
		});
		
		item_app_update.setOnItemClickListener(new SettingItemView.OnItemClickListener() {
			
			@Override
			public void onClick() {

				// The update check runs only when storage permission passes; a denial does
				// nothing.
				PermissionUtils.checkStorage(SettingActivity.this.context, new PermissionUtils.CheckPermissionFinishListener() {
					@Override
					public void onFinish(boolean pass) {
						if (pass) {
							checkVersion(true);
						}
					}
				});
			}
		});
		
		item_currentVersion.setTitle("当前版本: "+PhoneInfoUtils.getAppCurrentVersion(context));
		
		tv_logout = (TextView)findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(this);
	}

    private void saveInfoToSD(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    // Runs on a new thread, which keeps the database query and file write off the
                    // main thread. A null or empty list posts a finish with no arg1, so the dialog
                    // closes without a toast.
                    List<LearnCourseLog> list = RecordToDbUtils.queryNotUpload();
                    String path = null;
                    String fileName;
                    if(list!=null && list.size()>0){
                        StringBuffer sb =new StringBuffer();
                        // Each record's toString output becomes one line of the file.
                        for(int i=0;i<list.size();i++){
                            sb.append(list.get(i).toString());
                            sb.append("\n");
                        }

                        String state = Environment.getExternalStorageState();
                        // The file is written only when external storage is mounted writable.
                        // Otherwise path stays null, the upload message still goes out, and the
                        // handler just dismisses the dialog.
                        if(state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
                            File dir = new File(FileUtils.getLearnCourseTempPath());
                            if(!dir.exists()){
                                dir.mkdirs();
                            }

                            try {
                                // For myid 42 the name is "lcl-42-", then the time as yyyy-MM-dd
                                // HH-mm-ss from parserTime, then ".mp3".
                                fileName = "lcl-"+myid+"-"+parserTime(System.currentTimeMillis())+".mp3";

                                path = dir.toString() + File.separator + fileName;
                                FileOutputStream fos = new FileOutputStream(path);
                                try {
                                    fos.write(sb.toString().getBytes());
                                    fos.flush();
                                } finally {
                                    // Closing in finally releases the stream even if the write
                                    // throws. Any failure sets path back to null, so no upload is
                                    // attempted.
                                    fos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                path = null;
                            }
                        }

                        //发送信息
                        Message msg_send = Message.obtain();
                        msg_send.what = Message_uploadFile;
                        Bundle bundle = new Bundle();
                        bundle.putString("file", path);
                        msg_send.setData(bundle);
                        // Hands the path to the main thread after 100 ms.
                        handler.sendMessageDelayed(msg_send, 100);

                    }else{
                        //finish
                        Message msg_send = Message.obtain();
                        msg_send.what = Message_finish;
                        handler.sendMessageDelayed(msg_send, 100);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    //finish
                    Message msg_send = Message.obtain();
                    msg_send.what = Message_finish;
                    handler.sendMessageDelayed(msg_send, 100);
                }
            }
        }.start();
    }

    /**
     * Runs uploadAllRecord on a worker thread. It then always posts a finish with arg1 = 1,
     * because no result is checked, so the success toast follows.
     */
    private void uploadAll(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                RecordToDbUtils.uploadAllRecord();

                //finish
                Message msg_send = Message.obtain();
                msg_send.what = Message_finish;
                msg_send.arg1 = 1;
                handler.sendMessageDelayed(msg_send, 100);
            }
        }.start();

    }
	
	//上传文件到服务器
	private void uploadLearnCourse(String path){
		final File file = new File(path);
		// If the temporary file is gone, the chain ends without a toast.
		if(!file.exists()){
            //finish
            Message msg_send = Message.obtain();
            msg_send.what = Message_finish;
            handler.sendMessageDelayed(msg_send, 100);
			return;
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		// userid is sent as a decimal string, and modelId is a fixed value.
		params.put("userid", myid+"");
		params.put("modelId", "79");
		
		NetManager net = new NetManager(context);
		net.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
			
					@Override
					public void onSuccess(Response<String> response) {
						JSONObject obj;
						// A positive "Result" from the server means the file was accepted and
						// moves on to the database upload. Zero or a negative value ends the chain
						// without a toast.
						obj = JSON.parseObject(response.body());
                        int success = obj.getInteger("Result");
						if(success>0){
                            //上传已标记未上传
                            Message msg_send = Message.obtain();
                            msg_send.what = Message_uploadDBrecord;
                            SettingActivity.this.handler.sendMessageDelayed(msg_send, 100);
						}else {
                            //finish
                            Message msg_send = Message.obtain();
                            msg_send.what = Message_finish;
                            handler.sendMessageDelayed(msg_send, 100);
						}
					}
	
					@Override
					public void onError(Response<String> response) {
						// On a network or HTTP error the chain ends with no toast.
						super.onError(response);
                        //finish
                        Message msg_send = Message.obtain();
                        msg_send.what = Message_finish;
                        handler.sendMessageDelayed(msg_send, 100);
					}

			@Override
			public void onFinish() {
				// Deletes the temporary log file when the request ends, whether it succeeded or
				// failed.
				super.onFinish();

				if (file.exists()) {
					file.delete();
				}
			}
		});
	}
	
	//格式化时间，用于日志文件名
	private String parserTime(long beijing) {
		// Times are always formatted in the Asia/Shanghai zone, whatever the device zone, so an
		// instant at midnight UTC shows hour 08. Hyphens replace colons, which keeps the result
		// usable in a file name.
		TimeZone beijingtz = TimeZone.getTimeZone("Asia/Shanghai");
		SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.getDefault());
		sdf.setTimeZone(beijingtz);
		Date beiDate = new Date(beijing);
		String strTime = sdf.format(beiDate);
		
		return strTime;
	}

    //退出登录对话框
    private void showlogoutDialog(){

        String title ="提示";
        String message = "您确定要退出登录吗？";

        DialogAlertDialog.getInstance(title, message, new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                NetManager netManager = new NetManager(context);
                // Logout sends an empty parameter map. Only the success callback with code >= 0
                // clears anything; an error or a negative code leaves the session as it was, with
                // no message.
                netManager.post("", "/account/LogOffJson", new HashMap<String, String>(), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject obj;
                        obj = JSON.parseObject(response.body());
                        int code = obj.getInteger("code");
                        if(code>=0){
                            //清除cook
                            netManager.clearCookie("/account/LogOffJson");

                            ACache mCache = ACache.get(context);
                            if(mCache!=null) {
                                mCache.clear();
                            }

                            SharedPreferencesUtils.getInstance(context).saveParam("mosoa","");
                            SharedPreferencesUtils.getInstance(context).saveParam("LOGIN_USER_ID",0);
                            SharedPreferencesUtils.getInstance(context).saveParam("USERNAME","");
                            SharedPreferencesUtils.getInstance(context).saveParam("PASSWORD","");

                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                            // Back from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                });
            }
        }, new DialogAlertDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {
            }
        }).show(getSupportFragmentManager(), "");
    }

    @Override
	public void onClick(View v) {
		// Only tv_logout uses this activity as its listener; the other rows have their own item
		// listeners.
		switch (v.getId()) {
		case R.id.tv_logout://退出登录

			showlogoutDialog();

			break;

		default:
			break;
		}
	}

    /**
     * An inner, non-static class, so it reaches the activity's fields through
     * SettingActivity.this. It turns each step code into the next action on the main thread.
     */
    class MyHandler extends Handler{

        WeakReference<Context> weakReference;

        public MyHandler(Context context){
            if(weakReference == null){
                weakReference = new WeakReference<Context>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingActivity ac = (SettingActivity) weakReference.get();
            Bundle bundle = msg.getData();

            if(msg.what == Message_uploadFile){
                // The bundle always holds "file", but it may be null. A null or empty path
                // dismisses the dialog without uploading or showing a toast.
                if(bundle!=null){
                    String path = bundle.getString("file");
                    if(!TextUtils.isEmpty(path)){
                        //上传文件
                        SettingActivity.this.uploadLearnCourse(path);
                    }else{
                        SettingActivity.this.mainProgressDialog.dismiss();
                    }
                }
            }else if(msg.what == Message_uploadDBrecord){
                //上传所有未上传的记录
                SettingActivity.this.uploadAll();
            }else if(msg.what == Message_finish){
                // Reached on every Message_finish, including the empty, error and rejected cases,
                // but the toast appears only when the upload flow completed (arg1 set to 1).
                if(msg.arg1 == 1){
                    Toast.makeText(SettingActivity.this.context, "日志上传成功", Toast.LENGTH_SHORT).show();
                }
                SettingActivity.this.mainProgressDialog.dismiss();
            }
        }
    }
}
