/*
 * Callbacks through which the search fragment reports single picks, plus selects and unselects in
 * multiple mode.
 */
package com.cms.activity.selectuser.fragment;

import com.cms.peixun.bean.user.GraduallyUsersEntity;

public interface OnSelectUserListener {

    void onMulSelectUser(GraduallyUsersEntity entity);

    void onSingleSelectUser(GraduallyUsersEntity entity);

    void onMulUnSelectUser(GraduallyUsersEntity entity);

}
