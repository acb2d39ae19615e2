/*
 * Renders the roll-call records of each catalog in a course: one row per catalog, and under it one
 * entry per face-auth record with a status line, time and photo. fillView numbers records from 1
 * and passes each to addFaceAuth. addFaceAuth builds the entry and asks getAuthStatustxt for the
 * label. That label depends on isopensign: when positive, it names sign-in or sign-out and may
 * number by the record's Num instead of its position. isStudent and isopensign are set through
 * setters and read each time a row is filled.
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
import com.cms.peixun.bean.plan.PlanCouseCatalogAuthModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAuthLogAdapter extends BaseAdapter<PlanCouseCatalogAuthModel,CourseAuthLogAdapter.Holder> {
    List<PlanCouseCatalogAuthModel> list = new ArrayList<PlanCouseCatalogAuthModel>();
    boolean isStudent = false;
    /**
     * Resolved once per adapter, after the base constructor has run; it is the host prefix for
     * rewritten photo paths.
     */
    String http = Constants.getHttpBase(mContext);
    /**
     * A value above 0 switches labels to sign-in and sign-out wording; 0 or below keeps plain
     * numbering.
     */
    int isopensign = 0;
    int needtrainingaudits = 0;

    public CourseAuthLogAdapter(Context cxt, List<PlanCouseCatalogAuthModel> list) {
        super(cxt, list);
        this.list = list;
    }

    public void setisopensign(int isopensign){
        this.isopensign = isopensign;
    }

    public void setneedtrainingaudits(int needtrainingaudits){
        this.needtrainingaudits = needtrainingaudits;
    }

    class Holder {
        TextView tv_catalogtitle;
        LinearLayout ll_face_auth;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.authlog_catalogauthlist_item, null);
        holder.tv_catalogtitle = (TextView)view.findViewById(R.id.tv_catalogtitle);
        holder.ll_face_auth = (LinearLayout)view.findViewById(R.id.ll_face_auth);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, PlanCouseCatalogAuthModel item, int position) {
        if(!isStudent) {
            // Non-students see AuthInterval appended as is, four spaces after the title, with no
            // required count.
            holder.tv_catalogtitle.setText("第" + (position + 1) + "节、" + item.CatalogTitle + "    " + item.AuthInterval );
        }else {
            holder.tv_catalogtitle.setText("第" + (position + 1) + "节、" + item.CatalogTitle);
        }
        // Cleared first so that a second fill of the same row does not duplicate records.
        holder.ll_face_auth.removeAllViews();
        List<FaceAuthModel> faceauthlist = item.FacePlanUserAuth;
        // A null FacePlanUserAuth throws here; an empty one leaves the catalog without entries.
        for(int i=0;i<faceauthlist.size();i++){
            FaceAuthModel faceauthmodel = faceauthlist.get(i);
            // Every record in this catalog is given its own 1-based sequence number as its index.
            addFaceAuth(holder.ll_face_auth,faceauthmodel,i + 1);
        }
    }

    private void addFaceAuth(LinearLayout ll_face_auth,FaceAuthModel data,int index){
        View view = mInflater.inflate(R.layout.authlog_catalogauthlist_faceauth_item, null);
        TextView tv_authstatustxt = (TextView)view.findViewById(R.id.tv_authstatustxt);
        TextView tv_create_time = (TextView)view.findViewById(R.id.tv_create_time);
        ImageView iv_avator = (ImageView)view.findViewById(R.id.iv_avator);
        // The index arrives 1-based and is used unchanged in the label.
        tv_authstatustxt.setText(getAuthStatustxt(index,data));
        tv_create_time.setText(data.CreateTime);
        String imagepath = "";
        // This is the same rewrite as in the course log: an https path containing /upload or
        // /images is cut at that segment and prefixed with http; anything else is used as given,
        // and an empty path stays empty.
        if(!TextUtils.isEmpty(data.ImagePath)){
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

        // The tag carries this entry's path to the click handler.
        iv_avator.setTag(imagepath);
        iv_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                Intent intent = new Intent(mContext, ImageDetailActivity.class);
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

    private String getAuthStatustxt(int index,FaceAuthModel faceauthmodel){
        String text = "";
        if(isopensign>0){
            // Counted records use the passed position and the others use Num + 1, so a Num of 2
            // with SignType 1 starts 第3次（签到.
            if(faceauthmodel.IsCalc){
                // SignType 1 means sign-in, and every other value is treated as sign-out.
                if(faceauthmodel.SignType==1){
                    text = "第"+index +"次（签到";
                }else {
                    text = "第"+index +"次（签退";
                }
            }else {
                if (faceauthmodel.SignType == 1) {
                    text = "第" + (faceauthmodel.Num + 1) + "次（签到";
                } else {
                    text = "第" + (faceauthmodel.Num + 1) + "次（签退";
                }
            }
        }else {
            // Without sign-in mode only the position number appears, so IsCalc, Num and SignType
            // play no part.
            text = "第" + (index) + "次（";
        }
        // The status is appended straight after the prefix, so isopensign 1, IsCalc true, index 2,
        // SignType 2 and AuthStatus 2 give 第2次（签退点名成功）; an unknown code leaves just the prefix
        // before the closing bracket.
        switch (faceauthmodel.AuthStatus){
            case 0:
                text = text + "无点名记录";
                break;
            case 1:
                text = text  + "点名失败";
                break;
            case 2:
                text = text + "点名成功";
                break;
            case 3:
                text = text + "拒绝点名";
                break;
            case 4:
                text = text + "延误点名";
                break;
        }
        text = text + "）";

        return text;
    }
}
