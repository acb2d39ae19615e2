/*
 * Shows consultation records as rows with avatar, title, consult type, a formatted id, a coloured
 * status badge, name and time. getView inflates a row and tags it with a Holder; fillView fills
 * that Holder from a ConsultInfoEntity. Three private helpers each branch on Status to give the
 * badge text, text colour and background, and a fourth maps ConsultType to a label. Unknown codes
 * fall through to empty text or to the status-0 colour and background.
 */
package com.cms.peixun.adapter.mine;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MineMyConsultListAdapter extends BaseAdapter<ConsultInfoEntity, MineMyConsultListAdapter.Holder> {

    /**
     * Replaced in the constructor by the list handed to the base class, so both refer to the same
     * list object.
     */
    List<ConsultInfoEntity> list = new ArrayList<ConsultInfoEntity>();
    String http_base;
    /**
     * Built once in the constructor for every avatar: one fallback image for empty or failed URIs,
     * memory and disk caching off, EXIF orientation respected.
     */
    private DisplayImageOptions options;  // DisplayImageOptions是用于设置图片显示的类

    public MineMyConsultListAdapter(Context context, List<ConsultInfoEntity> list) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(mContext);
        // imageScaleType( )这个属性成员，
        // 可以选择的值有IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2/EXACTLY/NONE
        // 表示如何缩放原始图片来适应ImageView控件的尺寸
        // IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2表示通过整数或2的幂次值
        // 缩放(然后自动根据ImageView的scaleType属性值进行缩放展示)
        // EXACTLY表示严格按照ImageView的控件大小进行缩放
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.cynelin_webinar).showImageOnFail(R.mipmap.cynelin_webinar).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_title;
        TextView tv_type;
        TextView tv_id;
        TextView tv_state;
        TextView tv_name;
        TextView tv_updatetime;
    }

    //  在这个方法中，为成员变量赋值
    @Override
    protected View getView(final int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.mine_myconsult_adapter_item, null);
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
        holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_updatetime = (TextView) view.findViewById(R.id.tv_updatetime);
        view.setTag(holder);
        return view;
    }

    //  在此方法中，为控件填充数据
    @Override
    protected void fillView(Holder holder, ConsultInfoEntity item, int position) {
        // The avatar URL is the base URL, then Avatar, then the ".60.png" suffix, loaded with the
        // shared options.
        ImageLoader.getInstance().displayImage(http_base + item.Avatar + ".60.png", holder.iv_avatar, options);
        holder.tv_title.setText(item.Title);
        holder.tv_type.setText(getConsultType(item));
        // ConsultId is turned into a string for Util.getFormatId, and "ZX" is put in front of the
        // result.
        holder.tv_id.setText("ZX" + Util.getFormatId(item.ConsultId + ""));
        holder.tv_state.setText(getconsultStateTitle(item));
        // getconsultStateTitleColor returns a colour resource id, so it has to go through getColor
        // before it can be used as a text colour.
        holder.tv_state.setTextColor(mContext.getResources().getColor(getconsultStateTitleColor(item)));
        // View.setBackground takes the Drawable built for this status; this method exists from API
        // level 16.
        holder.tv_state.setBackground(getconsultStateTitleBackgroundColor(item));
        holder.tv_name.setText(item.RealName);
        // The label text is joined straight onto CreateTime with no separator.
        holder.tv_updatetime.setText("更新时间" + item.CreateTime);
    }

    /**
     * Status 2 and 3 share one title, while the colour and background helpers keep them apart; any
     * status outside 0 to 4 gives an empty string.
     */
    private String getconsultStateTitle(ConsultInfoEntity item) {
        String title = "";
        if (item.Status == 0) {
            title = "待接受";
        } else if (item.Status == 1) {
            title = "已接受";
        } else if (item.Status == 2 || item.Status == 3) {
            title = "已拒绝";
        } else if (item.Status == 4) {
            title = "已结束";
        }
        return title;
    }

    // 返回颜色资源id
    private int getconsultStateTitleColor(ConsultInfoEntity item) {
        // Starts at the status-0 colour so that codes outside 0 to 4 still return a valid resource
        // id; for example, Status 7 returns consultStateTitleColor0.
        int color = R.color.consultStateTitleColor0;

        if (item.Status == 0) {
            color = R.color.consultStateTitleColor0;
        } else if (item.Status == 1) {
            color = R.color.consultStateTitleColor1;
        } else if (item.Status == 2) {
            color = R.color.consultStateTitleColor2;
        } else if (item.Status == 3) {
            color = R.color.consultStateTitleColor3;
        } else if (item.Status == 4) {
            color = R.color.consultStateTitleColor4;
        }


        return color;
    }

    private Drawable getconsultStateTitleBackgroundColor(ConsultInfoEntity item) {
        // Loads the status-0 drawable first as the default for unknown codes; a status from 1 to 4
        // then loads its own drawable in its place, so each row makes one or two getDrawable
        // calls.
        Drawable color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg0);

        if (item.Status == 0) {
            color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg0);
        } else if (item.Status == 1) {
            color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg1);
        } else if (item.Status == 2) {
            color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg2);
        } else if (item.Status == 3) {
            color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg3);
        } else if (item.Status == 4) {
            color = mContext.getResources().getDrawable(R.drawable.shape_corners_consult_state_bg4);
        }


        return color;
    }

    /**
     * A null item, ConsultType 0 and any code above 4 all give an empty label; codes 1 to 4 map to
     * the live interactive, text, audio and video message consultation labels.
     */
    private String getConsultType(ConsultInfoEntity item) {
        String type = "";
        if (null == item) {
            return "";
        }
        if (item.ConsultType == 0) {

        } else if (item.ConsultType == 1) {
            type = "实时互动咨询";

        } else if (item.ConsultType == 2) {
            type = "文字留言咨询";

        } else if (item.ConsultType == 3) {
            type = "音频留言咨询";

        } else if (item.ConsultType == 4) {
            type = "视频留言咨询";

        }
        return type;

    }
}
