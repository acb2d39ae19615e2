/*
 * Renders a plan's roll-call log as nested rows: one row per course, one block per catalog inside
 * it, and inside that one entry per face-auth record with status, time and photo. fillView walks
 * item.catalogauthlist into addCatalogAuth, which walks FacePlanUserAuth into addFaceAuth. Each
 * level inflates a fresh view and appends it to its parent layout. isStudent and
 * needtrainingaudits are set through their setters and decide which counts and numbers appear, so
 * they should be set before rows are filled. Tapping a photo opens ImageDetailActivity with that
 * one image.
 */
package com.cms.peixun.modules.skills.plan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.activity.ImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.FaceAuthModel;
import com.cms.peixun.bean.plan.PlanCouseAuthModel;
import com.cms.peixun.bean.plan.PlanCouseCatalogAuthModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AuthLogAdapter extends BaseAdapter<PlanCouseAuthModel, AuthLogAdapter.Holder> {
    /**
     * Keeps the same list reference that is handed to the base adapter.
     */
    List<PlanCouseAuthModel> list = new ArrayList<PlanCouseAuthModel>();
    boolean isStudent = false;
    /**
     * Resolved once per adapter, since the field initializer runs after the base constructor; it
     * is the host prefix for rewritten photo paths.
     */
    String http = Constants.getHttpBase(mContext);
    /**
     * A value of 0 numbers catalogs by position and 1 labels every catalog as section 0; any other
     * value leaves the title as the layout sets it.
     */
    int needtrainingaudits = 0;

    public AuthLogAdapter(Context cxt, List<PlanCouseAuthModel> list) {
        super(cxt, list);
        this.list = list;
    }

    class Holder {
        TextView tv_coursename;
        LinearLayout ll_catalogauthlist;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.auth_log_adapter_item, null);
        holder.ll_catalogauthlist = (LinearLayout)view.findViewById(R.id.ll_catalogauthlist);
        holder.tv_coursename = (TextView)view.findViewById(R.id.tv_coursename);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, PlanCouseAuthModel item, int position) {
        if(isStudent){
            // position+1 is summed as an int before it joins the string, so position 0 shows 1、.
            holder.tv_coursename.setText(position+1 +"、" +item.CourseName);
        }else {
            // Non-students also see done/required counts, with AuthInterval cut to an int, so an
            // AuthInterval of 2.7 with a SetAuthInterval of 3 gives (2/3).
            holder.tv_coursename.setText(position + 1 + "、" + item.CourseName + "    (" +(int)item.AuthInterval+"/"+item.SetAuthInterval + ")");
        }
        List<PlanCouseCatalogAuthModel> catalogauthlist = item.catalogauthlist;
        // Cleared first so that filling the same row again does not append the catalogs twice.
        holder.ll_catalogauthlist.removeAllViews();
        // catalogauthlist must not be null, since size() is called on it; an empty list leaves the
        // course row without catalog blocks.
        for(int i=0;i<catalogauthlist.size();i++){
            addCatalogAuth(holder.ll_catalogauthlist,catalogauthlist.get(i),i);
        }
    }

    public void setneedtrainingaudits(int isopensign){
        needtrainingaudits = isopensign;
    }

    private void addCatalogAuth(LinearLayout ll_real_data,PlanCouseCatalogAuthModel data,int index){
        View view = mInflater.inflate(R.layout.authlog_catalogauthlist_item, null);
        TextView tv_catalogtitle = (TextView)view.findViewById(R.id.tv_catalogtitle);
        if(needtrainingaudits==0) {
            if (!isStudent) {
                tv_catalogtitle.setText("第" + (index + 1) + "节、" + data.CatalogTitle + "    (" +(int)data.AuthInterval+"/"+data.SetAuthInterval + ")");
            } else {
                tv_catalogtitle.setText("第" + (index + 1) + "节、" + data.CatalogTitle);
            }
        }else if(needtrainingaudits==1){
            tv_catalogtitle.setText("第0节、" + data.CatalogTitle);
        }
        LinearLayout ll_face_auth = (LinearLayout)view.findViewById(R.id.ll_face_auth);
        ll_face_auth.removeAllViews();
        List<FaceAuthModel> faceauthlist = data.FacePlanUserAuth;
        for(int i=0;i<faceauthlist.size();i++){
            FaceAuthModel faceauthmodel = faceauthlist.get(i);
            // IsCalc records are numbered by their list position and the others by their own Num;
            // addFaceAuth adds 1, so a Num of 4 is shown as 第5次.
            if(faceauthmodel.IsCalc){
                addFaceAuth(ll_face_auth,faceauthmodel,i);
            }else {
                addFaceAuth(ll_face_auth, faceauthmodel, faceauthmodel.Num);
            }
        }
        ll_real_data.addView(view);
    }

    private void addFaceAuth(LinearLayout ll_face_auth,FaceAuthModel data,int index){
        View view = mInflater.inflate(R.layout.authlog_catalogauthlist_faceauth_item, null);
        TextView tv_authstatustxt = (TextView)view.findViewById(R.id.tv_authstatustxt);
        TextView tv_create_time = (TextView)view.findViewById(R.id.tv_create_time);
        ImageView iv_avator = (ImageView)view.findViewById(R.id.iv_avator);
        // The index is 0-based here and shown plus one, so index 0 with AuthStatus 2 reads 第1次
        // (点名成功).
        tv_authstatustxt.setText("第" + (index + 1) + "次 (" + getAuthStatustxt(data.AuthStatus) + ")");
        tv_create_time.setText(data.CreateTime);
        String imagepath = "";
        // An empty or null ImagePath leaves imagepath as the empty string, which is still passed
        // to the loader.
        if(!TextUtils.isEmpty(data.ImagePath)){
            // An https path is rebased onto this app's host: everything from the first /upload (or
            // /images) onward is kept and http is put in front; other paths are used as given.
            if(data.ImagePath.contains("https") && data.ImagePath.contains("/upload")) {
               int httpindex = data.ImagePath.indexOf("/upload");
               imagepath = http + data.ImagePath.substring(httpindex,data.ImagePath.length());
            }else if(data.ImagePath.contains("https") && data.ImagePath.contains("/images")) {
                int httpindex = data.ImagePath.indexOf("/images");
                imagepath = http + data.ImagePath.substring(httpindex,data.ImagePath.length());
            }else{
                imagepath = data.ImagePath;
            }
        }
        ImageLoader.getInstance().displayImage(imagepath, iv_avator);

        // The final path is stored on the view's tag so the click handler opens this entry's own
        // URL.
        iv_avator.setTag(imagepath);
        iv_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                Intent intent = new Intent(mContext, ImageDetailActivity.class);
                // The viewer receives a one-element list and starts at position 0.
                intent.putExtra("pic_position", 0);
                ArrayList<String> list = new ArrayList<>();
                list.add(url);
                intent.putExtra("pic_list", list);
                mContext.startActivity(intent);
            }
        });
        ll_face_auth.addView(view);
    }

    public void setIsStudent(boolean is){
        isStudent = is;
    }

    private String getAuthStatustxt(int code){
        String text = "";
        // Codes 0 to 4 map to roll-call states (no record, failed, succeeded, refused, late); any
        // other code yields an empty label, giving 第n次 ().
        switch (code){
            case 0:
                text = "无点名记录";
                break;
            case 1:
                text = "点名失败";
                break;
            case 2:
                text = "点名成功";
                break;
            case 3:
                text = "拒绝点名";
                break;
            case 4:
                text = "延误点名";
                break;
        }
        return text;
    }
}
