/*
 * Lists refund requests for a meeting, each row showing the requester's avatar, name, request
 * state, amount and request time. Requests still awaiting review also show pass and reject
 * buttons. getView inflates a row and tags it with a Holder, and fillView binds a RefundUserBean
 * onto it and wires the buttons to confirmation dialogs. Confirming either dialog calls
 * auditRefund, which reports to the AuditPassListener given at construction. The context must be a
 * BaseFragmentActivity, because the dialogs are shown through its support fragment manager.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.base.widget.fragmentdialog.DialogAlertDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.dialog.DialogRefundUserAuditDialog;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.RefundUserBean;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class RefundUserAdapter extends BaseAdapter<RefundUserBean, RefundUserAdapter.Holder> {
    Context context;
    int meetingId;
    /**
     * Stored as given; fillView passes this type on to auditRefund.
     */
    int type;
    AuditPassListener auditPassListener;
    public RefundUserAdapter(Context context, List<RefundUserBean> list,int type,int meetingId,AuditPassListener listener) {
        super(context, list);
        this.context = context;
        this.meetingId=meetingId;
        this.type=type;
        this.auditPassListener=listener;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.activity_refund_user_list_item, null);
        holder.iv = (ImageView) view.findViewById(R.id.iv);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        holder.tv_refund_money = (TextView) view.findViewById(R.id.tv_refund_money);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.btn_pass = (Button) view.findViewById(R.id.btn_pass);
        holder.btn_not_pass = (Button) view.findViewById(R.id.btn_not_pass);
        holder.ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final RefundUserBean info, int position) {
        try {
            String url= Constants.getHttpBase(context);
            DisplayImageOptions options = new DisplayImageOptions.Builder()//
                    .showImageOnLoading(R.drawable.no_banner)//
                    .showImageForEmptyUri(R.drawable.no_banner)//
                    .showImageOnFail(R.drawable.no_banner)//
                    .cacheInMemory(true)//
                    .cacheOnDisk(true)//
                    .displayer(new RoundedBitmapDisplayer(20))//
                    .build();
            // no_banner shows while loading, for an empty URI and on failure, and loaded avatars
            // get corners rounded with radius 20.
            ImageLoader.getInstance().displayImage(url + info.getAvatar(), holder.iv, options);
            holder.tv_name.setText(info.getRealName());
            // The stored amount is divided by 100 to get yuan; the cast makes the division
            // fractional, so 1250 becomes 12.5 and the "#.00" pattern prints "12.50".
            double mon = (double) info.getRefundMoney() / 100;
            DecimalFormat df = new DecimalFormat("#.00");
            holder.tv_state.setText(getStateStr(info.getState()));
            holder.tv_refund_money.setText("退费金额（元）： "+ df.format(mon)+"");
            holder.tv_time.setText("申请时间： "+info.getCreateTime());

            // Only state 1, awaiting review, shows the buttons; the click listeners below are set
            // in every case but cannot be reached while the buttons are hidden.
            if(info.getState()==1){
                holder.ll_buttons.setVisibility(View.VISIBLE);
            }else{
                holder.ll_buttons.setVisibility(View.GONE);
            }
            holder.btn_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing asks for a plain confirmation, then calls auditRefund with audit
                    // code 2 and empty content.
                    DialogAlertDialog dialog=DialogAlertDialog.getInstance("提示", "您确定通过此退款申请吗？", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            auditRefund(info,type,2,"");//通过
                        }
                    });
                    // This cast runs inside the click handler, outside fillView's try block, so a
                    // context that is not a BaseFragmentActivity throws at tap time.
                    dialog.show(((BaseFragmentActivity)context).getSupportFragmentManager(),"dialog");
                }
            });
            holder.btn_not_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejecting uses a dialog that returns the entered text, which is passed to
                    // auditRefund with audit code 3.
                    DialogRefundUserAuditDialog dialog=DialogRefundUserAuditDialog.getInstance("提示", "您确定通过此退款申请吗？", new DialogRefundUserAuditDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(String content) {
                            auditRefund(info,type,3,content);//不通过
                        }
                    });
                    dialog.show(((BaseFragmentActivity)context).getSupportFragmentManager(),"dialog");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the listener with onFinish(0, 0) when one is set; nothing happens otherwise.
     */
    private void auditRefund(RefundUserBean info,int type,int audit,String content){
        if(auditPassListener!=null){//执行回调
            auditPassListener.onFinish(0,0);
        }
    }

    /**
     * States 1, 2 and 3 map to pending, passed and rejected; any other value keeps the initial
     * text, which says the request timed out without review and was refunded.
     */
    private String getStateStr(int state){
        String stateText="超时未审核（已退费）";
        switch (state){
            case 1:
                stateText="待审核";
                break;
            case 2:
                stateText="审核通过";
                break;
            case 3:
                stateText="审核不通过";
                break;
            default:
                break;
        }
        return stateText;
    }

    class Holder {
        ImageView iv; //头像
        TextView tv_name;
        TextView tv_state;//状态
        TextView tv_refund_money;
        TextView tv_time;
        LinearLayout ll_buttons;
        Button btn_pass;
        Button btn_not_pass;

    }

    public interface AuditPassListener {
        public void onFinish(int type,int state);
    }
}
