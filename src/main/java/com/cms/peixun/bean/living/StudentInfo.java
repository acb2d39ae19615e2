/*
 * Serializable participant record identified by userid alone; equals and hashCode ignore all other
 * fields, so a set holds one entry per userid.
 */
package com.cms.peixun.bean.living;

import java.io.Serializable;
import java.util.Objects;

public class StudentInfo implements Serializable {
    public int userid;
    public String username;
    public String realname;
    public String avatar;
    public int sex;
    public int userrole;   //角色ID
    public int state;
    public boolean isonline;
    public boolean isanchor;
    /**
     * A record built from just an id equals any full record with that userid.
     */
    public StudentInfo(int userid){
        this.userid = userid;
    }
    public StudentInfo(){}
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        StudentInfo stuInfo = (StudentInfo) o;
        return userid == stuInfo.userid;
    }
    @Override
    public int hashCode() {
        // Objects.hash of a single int gives 31 + userid, so userid 5 hashes to 36.
        return Objects.hash(userid);
    }
}
