/*
 * Shows one row per exam taker with an avatar, a name, the score for each question kind and the
 * total, plus an optional face-check photo line. getView builds the row and tags it with a Holder,
 * and fillView binds one ElectricityExamUserEntity into it. Taps either open the stored
 * verification photo in MySpaceImageDetailActivity or report the taker's user id to an
 * OnDetailClickListener supplied by the owning screen.
 */
package com.cms.peixun.modules.examination.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.examination.ElectricityExamUserEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExamStatisticsAdapter extends BaseAdapter<ElectricityExamUserEntity, ExamStatisticsAdapter.Holder> {

    OnDetailClickListener onDetailClickListener;
    /**
     * Base address put in front of both the avatar and the photo paths; it is read once, at
     * construction.
     */
    String http_base;

    /**
     * When true, every row shows the verification-photo line; when false, the line is hidden.
     */
    boolean issetauth = false;

    public ExamStatisticsAdapter(Context context,OnDetailClickListener onDetailClickListener,boolean issetauth) {
        super(context);
        http_base = Constants.getHttpBase(context);
        this.onDetailClickListener=onDetailClickListener;
        this.issetauth = issetauth;
    }

    @Override
    protected View getView(int position) {
        View mView = mInflater.inflate(R.layout.activity_examination_statistics_item,null,false);
        Holder holder=new Holder();
        holder.iv_avatar = (ImageView)mView.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView)mView.findViewById(R.id.tv_username);
        holder.tv_exam_detail = (TextView)mView.findViewById(R.id.tv_exam_detail);

        holder.tv_radioanswerscore = (TextView)mView.findViewById(R.id.tv_radioanswerscore);
        holder.tv_checkanswerscore = (TextView)mView.findViewById(R.id.tv_checkanswerscore);
        holder.tv_judgeanswerscore = (TextView)mView.findViewById(R.id.tv_judgeanswerscore);
        holder.tv_answerscore = (TextView)mView.findViewById(R.id.tv_answerscore);
        holder.tv_authimgurl = (TextView)mView.findViewById(R.id.tv_authimgurl);
        mView.setTag(holder);
        return mView;
    }

    @Override
    protected void fillView(Holder holder, final ElectricityExamUserEntity info, int position) {
        // The avatar URL is http_base, then the Avatar path, then ".60.png"; for example, an
        // Avatar of "/u/5" yields http_base + "/u/5.60.png".
        ImageLoader.getInstance().displayImage(http_base+info.Avatar+".60.png", holder.iv_avatar);
        holder.tv_username.setText(info.UserName);
        // Only AnswerState 1 shows the detail link; any other value hides it.
        if(info.AnswerState==1){
            holder.tv_exam_detail.setVisibility(View.VISIBLE);
        }else{
            holder.tv_exam_detail.setVisibility(View.GONE);
        }

        // Each line pairs a grey label with black content; the three part scores are appended as
        // they are, while the total passes through Util.toFixed2 first.
        Util.setTextViewGrayTitleBlackContent(holder.tv_radioanswerscore,"单选题: ",info.RadioAnswerScore+"分");
        Util.setTextViewGrayTitleBlackContent(holder.tv_checkanswerscore,"多选题: ",info.CheckAnswerScore+"分");
        Util.setTextViewGrayTitleBlackContent(holder.tv_judgeanswerscore,"判断题: ",info.JudgeAnswerScore+"分");
        Util.setTextViewGrayTitleBlackContent(holder.tv_answerscore,"考试得分: ",Util.toFixed2(info.AnswerScore)+"分");

        // The label offers a view only when a photo path exists; an empty or null path shows a
        // dash instead.
        if(issetauth){
            holder.tv_authimgurl.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(info.authimgurl)){
                holder.tv_authimgurl.setText("人脸识别核验照片: 查看");
            }else{
                holder.tv_authimgurl.setText("人脸识别核验照片: -");
            }
        }else{
            holder.tv_authimgurl.setVisibility(View.GONE);
        }
        // The listener is attached even when the line is hidden, and a tap with no photo path does
        // nothing; with a path, a one-item list holding the full URL is sent with position 0.
        holder.tv_authimgurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(info.authimgurl)) {
                    ArrayList<String> picList = new ArrayList<>();
                    picList.add(http_base + info.authimgurl);
                    Intent mIntent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    mIntent.putExtra("pic_position", 0);
                    mIntent.putExtra("pic_list", picList);
                    mContext.startActivity(mIntent);
                }
            }
        });
        holder.tv_exam_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored; the row's UserId is passed on, as
                // every row shares the exam.
                if(onDetailClickListener!=null){
                    onDetailClickListener.onDetailClick(info.UserId);
                }
            }
        });
    }

    class Holder{
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_exam_detail;

        TextView tv_radioanswerscore,tv_checkanswerscore,tv_judgeanswerscore,tv_answerscore;
        TextView tv_authimgurl;
    }

    /**
     * Receives the UserId of the row whose detail link was tapped.
     */
    public interface OnDetailClickListener{
        void onDetailClick(int userId);
    }
}
