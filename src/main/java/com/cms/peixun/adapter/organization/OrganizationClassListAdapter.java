/*
 * Binds department entries (DepartEntity) into the rows of an organisation class list. getView
 * inflates a new row and caches its child views in a Holder stored as the view's tag. fillView
 * writes one item into a Holder: the title, a recruiting marker, the leader text, the counts, and
 * an edit icon whose click is passed to the OnItemClickListener given to the constructor. Items
 * flagged isweike show only the iv_weike image. The isshowweike flag, set through setIsshowweike,
 * changes which of four colour palettes each position gets, so it should be set before rows are
 * bound.
 */
package com.cms.peixun.adapter.organization;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.json.Power;

public class OrganizationClassListAdapter extends BaseAdapter<DepartEntity,OrganizationClassListAdapter.Holder> {
    /**
     * Receives edit clicks; it may be null, and the click handler checks for that, so a tap on the
     * edit icon then does nothing.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Only affects later fillView calls; rows already bound keep their colours until they are
     * bound again.
     */
    public void setIsshowweike(boolean isshowweike) {
        this.isshowweike = isshowweike;
    }

    /**
     * When true, position 1 is left out of the colour cycle: index 0 takes palette 0 and each
     * index from 2 on takes palette (i-1)%4. When false, the palette is simply i%4.
     */
    boolean isshowweike=false;
    public OrganizationClassListAdapter(Context c,OnItemClickListener onItemClickListener) {
        super(c);
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call builds a new Holder and keeps it on the view with setTag. The row is inflated with
     * a null parent, so no parent layout parameters are applied to the row's root.
     */
    @Override
    protected View getView(int position) {
        OrganizationClassListAdapter.Holder holder = new OrganizationClassListAdapter.Holder();
        View v = mInflater.inflate(R.layout.organization_classlist_adapter_item,null);
        holder.tv_title = v.findViewById(R.id.tv_title);
        holder.tv_zhaosheng = v.findViewById(R.id.tv_zhaosheng);
        holder.tv_LeaderUserName = v.findViewById(R.id.tv_LeaderUserName);
        holder.tv_num = v.findViewById(R.id.tv_num);
        holder.iv_edit = v.findViewById(R.id.iv_edit);
        holder.ll_rootview = v.findViewById(R.id.ll_rootview);
        holder.ll_container = v.findViewById(R.id.ll_container);
        holder.iv_weike = v.findViewById(R.id.iv_weike);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(OrganizationClassListAdapter.Holder holder, DepartEntity item, int i) {
        // A row flagged isweike hides the whole detail container and returns early, so none of the
        // text, listener or colour steps below run for it.
        if(item.isweike){
            holder.iv_weike.setVisibility(View.VISIBLE);
            holder.ll_container.setVisibility(View.GONE);
            return;
        }
        else {
            holder.iv_weike.setVisibility(View.GONE);
            holder.ll_container.setVisibility(View.VISIBLE);
        }
        holder.tv_title.setText(item.DepartName);
        // The recruiting marker is shown or hidden on every bind, so its visibility never depends
        // on a previous item.
        if(item.Recruiting){
            holder.tv_zhaosheng.setVisibility(View.VISIBLE);
        }
        else {
            holder.tv_zhaosheng.setVisibility(View.GONE);
        }
        //技能提升行动不显示编辑按钮
        if(item.DepartName.equals("技能提升行动")){
            holder.tv_LeaderUserName.setVisibility(View.GONE);
            holder.iv_edit.setVisibility(View.GONE);
        }
        else {
            holder.tv_LeaderUserName.setVisibility(View.VISIBLE);
            // A blank name and the placeholder "-" both read as 无. The count suffix appears only
            // when the count is above one: LeaderUserCount 3 appends 等3人, while 1 or 0 appends
            // nothing.
            String leader ="负责人："+ (TextUtils.isEmpty(item.LeaderUserName)||item.LeaderUserName.equals("-")?"无":item.LeaderUserName)+ (item.LeaderUserCount>1?"等"+item.LeaderUserCount+"人":"");
            holder.tv_LeaderUserName.setText(leader);
            // The edit icon appears only when Power.trainingclassmanager returns true for this
            // context; the special department above always hides it.
            if(Power.trainingclassmanager(mContext)){
                holder.iv_edit.setVisibility(View.VISIBLE);
            }
            else {
                holder.iv_edit.setVisibility(View.GONE);
            }

        }
        // The second figure depends on the department: the special department shows TotalUser and
        // every other department shows studentNum. DepartName must be non-null, because equals is
        // called on it here and in the earlier check.
        String num = "培训计划数："+item.TotalPlan+" | 培训班人数："+(!item.DepartName.equals("技能提升行动")?item.studentNum:item.TotalUser);
        holder.tv_num.setText(num);
        // A new listener is attached on each bind and captures the current item, so a click
        // reports the entity that was bound most recently.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null)
                    onItemClickListener.onEditClick(item);
            }
        });

        // Every branch below sets the same four things from one palette, 0 to 3: the row
        // background, the title colour, the count colour and the leader text colour.
        if(isshowweike){
            // Worked mapping with isshowweike set: i=0 gives palette 0, i=1 leaves the colours
            // unchanged, i=2 gives 1, i=3 gives 2 and i=4 gives 3.
            if(i<5){
                if(i==0){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg0));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title0));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
                }
                else if(i==2){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg1));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title1));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
                }
                else if(i==3){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg2));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title2));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
                }
                else if(i==4){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg3));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title3));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
                }
            }
            else {
                // From i=5 on, i%4 continues the cycle: 5 gives 0, 6 gives 1, 7 gives 2, 8 gives 3
                // and 9 gives 0, which equals (i-1)%4.
                if((i % 4)==1){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg0));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title0));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
                }
                else if((i % 4)==2){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg1));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title1));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
                }
                else if((i % 4)==3){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg2));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title2));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
                }
                else if((i % 4)==0){
                    holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg3));
                    holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title3));
                    holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
                    holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
                }
            }
        }
        else {
            // Without isshowweike the palette is i%4: 0 gives 0, 1 gives 1, 2 gives 2, 3 gives 3
            // and 4 gives 0 again.
            if((i % 4)==0){
                holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg0));
                holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title0));
                holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
                holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num0));
            }
            else if((i % 4)==1){
                holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg1));
                holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title1));
                holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
                holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num1));
            }
            else if((i % 4)==2){
                holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg2));
                holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title2));
                holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
                holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num2));
            }
            else if((i % 4)==3){
                holder.ll_rootview.setBackgroundColor(mContext.getColor(R.color.org_classlist_item_bg3));
                holder.tv_title.setTextColor(mContext.getColor(R.color.org_classlist_item_title3));
                holder.tv_num.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
                holder.tv_LeaderUserName.setTextColor(mContext.getColor(R.color.org_classlist_item_num3));
            }
        }

    }
    /**
     * Holds the child views found once in getView, so fillView does not have to look them up on
     * every bind.
     */
    class Holder {
        TextView tv_title;
        TextView tv_zhaosheng;
        TextView tv_LeaderUserName;
        TextView tv_num;
        ImageView iv_edit;
        LinearLayout ll_rootview;
        LinearLayout ll_container;
        ImageView iv_weike;
    }
    /**
     * onEditClick receives the DepartEntity whose edit icon was tapped.
     */
    public interface OnItemClickListener{
        void onEditClick(DepartEntity classModel);
    }
}
