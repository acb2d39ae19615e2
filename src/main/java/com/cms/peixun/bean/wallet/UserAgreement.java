/*
 * Holds one user id paired with a yes-or-no agreement flag.
 */
package com.cms.peixun.bean.wallet;

public class UserAgreement {
    public int UserId;
    public boolean Agreement;
}
