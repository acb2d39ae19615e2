/*
 * Binds a list of live-room users to rows showing avatar, name, a host role label and an online
 * marker. In lianmai mode each row also shows the user's state text and buttons chosen by role
 * ("presenter" or "audience") and by the user's state. Button handlers update or remove entries in
 * the shared users list, refresh the list, and report an action ("apply", "reject", "finish") with
 * a user id to the registered UserOperationListener. myid is read from preferences at construction
 * and compared with roomUserId, set separately, to decide whether other users' buttons stay
 * visible.
 */
package com.cms.peixun.modules.living.adapter.living;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.living.StudentInfo;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MeetingLivingUserlistAdapter extends BaseAdapter {
    Context context;
    List<StudentInfo> users;
    /**
     * Toggled through isLianmaiList; false shows only online markers, true adds state texts and
     * action buttons.
     */
    boolean isLianmai = false;
    /**
     * Compared with "presenter" and "audience" in getView; the empty default matches neither, so
     * no button text or listener is set.
     */
    String role = "";
    public UserOperationListener userOperationListener;
    int myid = 0;
    int roomUserId = 0;

    public void setRoomUserId(int roomUserId) {
        this.roomUserId = roomUserId;
    }

    public MeetingLivingUserlistAdapter(Context context, List<StudentInfo> users) {
        this.context = context;
        this.users = users;
        // The logged-in user id is read once here, defaulting to 0; later preference changes are
        // not picked up.
        myid = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void isLianmaiList(boolean channel) {
        isLianmai = channel;
    }

    /**
     * Replaces the list only when one is already held, and does not notify; the caller must call
     * notifyDataSetChanged.
     */
    public void setList(List<StudentInfo> users) {
        if (this.users == null)
            return;
        this.users = users;
    }

    public void clear(){
        // Clears the same List object handed to the constructor or setList, so the caller's
        // reference is emptied too.
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the state of the first entry with a matching userid and stops; it does not refresh, so
     * callers notify afterwards.
     */
    public void uploadUserState(int userid, int state) {
        if (users == null || users.size() == 0) return;

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == userid) {
                users.get(i).state = state;
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's default visibility and texts.
            view = LayoutInflater.from(context).inflate(R.layout.trtcliveroom_item_user, null);
            final ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            final TextView tv_role = (TextView) view.findViewById(R.id.tv_role);
            final TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
            final Button btn_left = (Button) view.findViewById(R.id.btn_left);
            final Button btn_right = (Button) view.findViewById(R.id.btn_right);
            final RelativeLayout rl_buttons = (RelativeLayout) view.findViewById(R.id.rl_buttons);
            // Any exception while binding is caught below, and the partly filled row is returned
            // as-is.
            final StudentInfo user = users.get(position);
            ImageLoader.getInstance().displayImage(user.avatar, iv_avatar);
            tv_name.setText(user.realname);
            // Only userrole 1 shows a label ("主播"); every other role hides it.
            if (user.userrole == 1) {
                tv_role.setText("主播");
                tv_role.setVisibility(View.VISIBLE);
            } else {
                tv_role.setText("学员");
                tv_role.setVisibility(View.GONE);
            }

            // In lianmai mode this same view carries the state label, so the label is seen only
            // for online users.
            if (user.isonline)
                tv_state.setVisibility(View.VISIBLE);
            else
                tv_state.setVisibility(View.GONE);
            //连麦状态：连麦中、邀请中、申请中

            if (isLianmai) {
                // States 1, 2 and 0 map to connected, invited and applying; any other value keeps
                // the layout's text.
                if (user.state == 1) {
                    tv_state.setText("连麦中");
                } else if (user.state == 2) {
                    tv_state.setText("邀请中");
                } else if (user.state == 0) {
                    tv_state.setText("申请中");
                }

            }
            if (isLianmai) {
                rl_buttons.setVisibility(View.VISIBLE);
                // Positions are stored on the buttons so handlers read the row index from the
                // clicked view.
                btn_left.setTag(position);
                btn_right.setTag(position);
                if (role.equals("presenter")) {
                    // For an applying user, allow moves the entry to state 2 (invited) and reports
                    // "apply"; reject removes the row and reports "reject".
                    if (user.state == 0) {
                        btn_left.setText("允许");
                        btn_right.setText("拒绝");
                        btn_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int p = (int) v.getTag();
                                final StudentInfo u = users.get(p);
                                u.state = 2;
                                notifyDataSetChanged();
                                if (userOperationListener != null)
                                    userOperationListener.userOperation("apply", u.userid);
                            }
                        });
                        btn_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int p = (int) v.getTag();
                                users.remove(p);
                                notifyDataSetChanged();
                                if (userOperationListener != null)
                                    userOperationListener.userOperation("reject", user.userid);
                            }
                        });
                    } else if (user.state == 1) {
                        // A connected user gets only the right button, which removes the row and
                        // reports "finish".
                        btn_left.setVisibility(View.GONE);
                        btn_right.setText("结束连麦");
                        btn_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int p = (int) v.getTag();
                                users.remove(p);
                                notifyDataSetChanged();
                                if (userOperationListener != null)
                                    userOperationListener.userOperation("finish", user.userid);
                            }
                        });
                    }
                } else if (role.equals("audience")) {
                    //自己申请连麦
                    btn_left.setVisibility(View.GONE);
                    // For an audience member the visible button removes the row and reports
                    // "finish" with that row's user id.
                    btn_right.setVisibility(View.VISIBLE);
                    btn_right.setText("取消连麦");
                    btn_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();
                            users.remove(p);
                            notifyDataSetChanged();
                            if (userOperationListener != null)
                                userOperationListener.userOperation("cancel", user.userid);
                        }
                    });
                    btn_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = (int) v.getTag();
                            users.remove(p);
                            notifyDataSetChanged();
                            if (userOperationListener != null)
                                userOperationListener.userOperation("finish", user.userid);
                        }
                    });
                }
                // This runs after the role branches. For other users' rows with userrole 0, it
                // hides both buttons unless this user hosts the room.
                if (user.userrole == 0 && user.userid != myid && myid != roomUserId) {
                    btn_left.setVisibility(View.GONE);
                    btn_right.setVisibility(View.GONE);
                }
            } else {
                //非连麦中，仅显示在线离线
                rl_buttons.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Receives the action string and the affected user's id after the adapter has already changed
     * its list.
     */
    public interface UserOperationListener {
        void userOperation(String type, int userid);
    }

    /**
     * 允许、拒绝、结束连麦、取消连麦
     */
    public void setUserOperationListener(UserOperationListener userOperationListener) {
        this.userOperationListener = userOperationListener;
    }
}
