/*
 * Renders a user's consultations as rows with an avatar, a name, a summary line and a status
 * badge. getView inflates the row and stores its views in a Holder set as the tag, and fillView
 * fills them. The summary takes its type name from the consultType array, then adds a formatted id
 * and the creation time. The status text and badge color come from private mapping methods keyed
 * by Status. These treat statuses 2 and 3 alike and fall back to an empty title and the first
 * color for any other value.
 */
package com.cms.peixun.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrgMineConsultListAdapter extends BaseAdapter<ConsultInfoEntity, OrgMineConsultListAdapter.Holder> {
    /**
     * Site base address, read once in the constructor and put in front of each avatar path.
     */
    String httpbase = "";
    /**
     * Indexed directly by ConsultType, so ConsultType must be 0 to 4, and any other value throws
     * ArrayIndexOutOfBoundsException in fillView. Index 0 is the 全部 entry.
     */
    String[] consultType = {"全部","实时互动","文字留言","音频留言","视频留言"};
    /**
     * Lists the status titles by Status index, in the same order and wording that
     * getconsultStateTitle returns.
     */
    String[] consultStateTitle = {"待接受","已接受","已拒绝","已拒绝","已结束"};
    public OrgMineConsultListAdapter(Context context) {
        super(context);
        httpbase = Constants.getHttpBase(context);
    }

    @Override
    protected View getView(int position) {
        OrgMineConsultListAdapter.Holder holder = new OrgMineConsultListAdapter.Holder();
        View convertView = mInflater.inflate(R.layout.org_mine_consult_list_adapter_item, null);
        // 头像
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        //名字
        holder.tv_name    =(TextView)  convertView.findViewById(R.id.tv_name);
        //内容
        holder.tv_consult_content  =(TextView)  convertView.findViewById(R.id.tv_consult_content);
        //状态
        holder.tv_state                =(TextView)  convertView.findViewById(R.id.tv_state)    ;

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(OrgMineConsultListAdapter.Holder holder, ConsultInfoEntity data, int position) {
        // The summary below is type name + 咨询 + " • ZX" + Util.getFormatId of the id + " •" +
        // CreateTime. For ConsultType 2 and ConsultId 15, it starts with 文字留言咨询 • ZX followed by
        // the formatted 15.
        ImageLoader.getInstance().displayImage(httpbase+data.Avatar,holder.iv_avatar);
        //名字
        holder.tv_name.setText(data.RealName);
        //内容
        holder.tv_consult_content.setText(consultType[data.ConsultType]+"咨询"+" • ZX"
                +Util.getFormatId(""+data.ConsultId)+" •" + data.CreateTime);
        //状态
        holder.tv_state.setText(getconsultStateTitle(data));
        // The color method returns a resource id, so getColor resolves it to a color before it
        // becomes the solid badge background.
        holder.tv_state.setBackgroundColor(mContext.getResources().getColor(getconsultStateTitleColor(data)));
    }

    /**
     * Statuses 2 and 3 both read 已拒绝. Any status outside 0 to 4 gives an empty string, which
     * leaves the badge without text.
     */
    private String getconsultStateTitle(ConsultInfoEntity entity){
        String result = "";
        if(entity.Status == 0){
            result = "待接受";
        }else if(entity.Status  == 1){
            result = "已接受";
        }else if(entity.Status  == 2){
            result = "已拒绝";
        }else if(entity.Status  == 3){
            result = "已拒绝";
        }else if(entity.Status  == 4){
            result = "已结束";
        }
        return result;
    }
    private int getconsultStateTitleColor(ConsultInfoEntity entity){
        // Starts at the status-0 color, so an unmatched status still yields a valid color id.
        int result = R.color.consultStateTitleColor0;
        if(entity.Status == 0){
            result = R.color.consultStateTitleColor0;
        }else if(entity.Status  == 1){
            result = R.color.consultStateTitleColor1;
        }else if(entity.Status  == 2){
            result = R.color.consultStateTitleColor2;
        }else if(entity.Status  == 3){
                result = R.color.consultStateTitleColor3;
        }else if(entity.Status  == 4){
            result = R.color.consultStateTitleColor4;
        }
        return result;
    }

    /**
     * Picks a rounded-background drawable by Status in the same 0 to 4 pattern, defaulting to bg0.
     * The default is loaded first, and a second load replaces it when the status matches.
     */
    private Drawable getconsultStateTitleBackgroundColor(ConsultInfoEntity entity){
        Drawable result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg0);
        if(entity.Status == 0){
            result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg0);
        }else if(entity.Status  == 1){
            result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg1);
        }else if(entity.Status  == 2){
            result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg2);
        }else if(entity.Status  == 3){
            result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg3);
        }else if(entity.Status  == 4){
            result = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg4);
        }
        return result;
    }
    /**
     * Returns the full type label for ConsultType 1 to 4. Null data, type 0 and unknown types all
     * give an empty string, and unlike the array lookup in fillView it never throws on an
     * out-of-range type.
     */
    private String getConsultType(ConsultInfoEntity data){
        String result = "";
        if(data == null)return result;
        if(data.ConsultType == 0){
            // 全部：无类型文字
        }else if(data.ConsultType == 1){
            result = "实时互动咨询";
        } else if (data.ConsultType == 2) {
            result = "文字留言咨询";
        }else if (data.ConsultType == 3) {
            result = "音频留言咨询";
        }else if (data.ConsultType == 4) {
            result = "视频留言咨询";
        }
        return result;
    }
    /**
     * Keeps the four row views found in getView.
     */
    class Holder{
        // 头像
        ImageView iv_avatar;
        //名字
        TextView tv_name;
        //内容
        TextView tv_consult_content;
        //状态
        TextView tv_state;

    }
}
