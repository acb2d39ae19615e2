/*
 * Turns SalesAssistantModel records into list rows whose layout and labels depend on a page index
 * (currentIndex, 0 to 4) and a sub-tab flag, both set from outside through setters. getView
 * inflates the layout for the current index and caches its views in a Holder. fillView then loads
 * the avatar, the name and a time line prefixed by a label from getTimeTip, and on pages 1 and 2
 * it also fills a status badge. The status code picks the badge text from states and its colour
 * through a two-step mapping from code to style key to colour resource.
 */
package com.cms.peixun.activity.export_assistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.widget.TextViewBorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AssistantAdapter extends BaseAdapter<SalesAssistantModel, AssistantAdapter.Holder> {

    /**
     * Per-row view cache stored as the row's tag. tv_state and tv_time2 stay null unless the row
     * was built with a layout that has them.
     */
    class Holder {
        ImageView iv_avatar;
        TextView tv_name, tv_time;
        TextViewBorder tv_state;
        TextView tv_time2;

    }

    DisplayImageOptions options;

    /**
     * Server base URL, prepended to relative avatar paths.
     */
    String httpbase = "";
    /**
     * Selects the row layout and labels. It must be 0 to 4 when a row is built; otherwise no
     * layout is inflated and v is still null at findViewById.
     */
    int currentIndex = 0;
    /**
     * Compared only against 0; it changes just the time label on pages 1 to 3.
     */
    int tab = 0;

    public AssistantAdapter(Context context) {
        super(context);
        httpbase = Constants.getHttpBase(context);
        // A missing or failing avatar URL falls back to the neutral placeholder image.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.sex_null_2)
                .showImageOnFail(R.mipmap.sex_null_2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .build();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View v = null;

        if (currentIndex == 0) {
            v = mInflater.inflate(R.layout.assistant_adapter_item_0, null, false);
        } else if (currentIndex == 1) {
            v = mInflater.inflate(R.layout.assistant_adapter_item_1, null, false);
            // The status badge exists only in layouts 1 and 2, which matches the index check in
            // fillView.
            holder.tv_state = (TextViewBorder) v.findViewById(R.id.tv_state);

        } else if (currentIndex == 2) {
            v = mInflater.inflate(R.layout.assistant_adapter_item_2, null, false);
            holder.tv_time2 = (TextView) v.findViewById(R.id.tv_time2);
            holder.tv_state = (TextViewBorder) v.findViewById(R.id.tv_state);
        } else if (currentIndex == 3) {
            v = mInflater.inflate(R.layout.assistant_adapter_item_3, null, false);
        } else if (currentIndex == 4) {
            v = mInflater.inflate(R.layout.assistant_adapter_item_4, null, false);
        }

        holder.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
        holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder vh, SalesAssistantModel item, int position) {
        // Any exception while binding, such as a State outside 0 to 4 indexing states, is only
        // logged, and the rest of that row is left unfilled.
        try {

            if (!TextUtils.isEmpty(item.avatar))
                ImageLoader.getInstance().displayImage(httpbase + item.avatar, vh.iv_avatar, options);
            else {
                // With no avatar path, sex 1 picks the male default image and every other value
                // picks the female one.
                if (item.sex == 1)
                    vh.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_man_default));
                else
                    vh.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sex_woman_default));
            }
            vh.tv_name.setText(item.realname);

            // On page 0, for example, this shows 任命时间： followed by the record's UpdateTime.
            vh.tv_time.setText(getTimeTip() + item.UpdateTime);

            if (currentIndex == 1 || currentIndex == 2) {
                // states is indexed directly by the code, so code 2 shows the third entry.
                String state = states[item.State];
                vh.tv_state.setText(state);
                int col = getAssistantStateTextColor(item.State);
                vh.tv_state.setTextColor(col);
                // Text and border share one colour so the badge reads as a single outlined tag.
                vh.tv_state.setBorderColor(col);
            }
            if (currentIndex == 2)
                vh.tv_time2.setText("答复截止时间：" + item.DeadLineTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the code to a style key, the key to an index, and the index to a colour. For
     * example, State 3 gives state-renming, then index 3, then R.color.state_renming. Codes
     * outside 0 to 4 give an empty key and index -1, so the colour stays grey.
     */
    private int getAssistantStateTextColor(int state) {
        int col = mContext.getColor(R.color.grey);
        String br = getAssistantStateColor(state);
        int index = -1;

        switch (br) {
            case "state-daichuli":
                index = 0;
                break;
            case "state-tongyi":
                index = 1;
                break;
            case "state-jujue":
                index = 2;
                break;
            case "state-renming":
                index = 3;
                break;
            case "state-guoqi":
                index = 4;
                break;
        }

        switch (index) {
            case 0:
                col = mContext.getColor(R.color.state_daichuli);
                break;
            case 1:
                col = mContext.getColor(R.color.state_tongyi);
                break;
            case 2:
                col = mContext.getColor(R.color.state_jujue);
                break;
            case 3:
                col = mContext.getColor(R.color.state_renming);
                break;
            case 4:
                col = mContext.getColor(R.color.state_guoqi);
                break;

        }

        return col;
    }

    /**
     * Label placed before UpdateTime. Pages 1 to 3 choose their label by whether tab is 0, and any
     * index outside 0 to 4 gives an empty label.
     */
    private String getTimeTip() {
        String tip = "";
        switch (currentIndex) {
            case 0:
                tip = "任命时间：";
                break;
            case 1:
                tip = tab == 0 ? "申请时间" : "答复截止时间";
                break;
            case 2:
                tip = tab == 0 ? "邀请时间：" : "申请时间：";
                break;
            case 3:
                tip = tab == 0 ? "辞退时间" : "被辞退时间";
                break;
            case 4:
                tip = "辞职时间：";
        }
        return tip;
    }


    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Badge texts in State-code order 0 to 4, the same order getAssistantStateColor uses for its
     * keys.
     */
    String[] states = {
            "待处理",
            "已同意",
            "已拒绝",
            "已任命",
            "已过期"
    };

    private String getAssistantStateColor(int State) {
        String br = "";
        switch (State) {
            case 0:
                br = "state-daichuli";
                break;
            case 1:
                br = "state-tongyi";
                break;
            case 2:
                br = "state-jujue";
                break;
            case 3:
                br = "state-renming";
                break;
            case 4:
                br = "state-guoqi";
                break;
        }
        return br;
    }
}
