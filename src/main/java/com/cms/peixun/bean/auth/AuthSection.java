package com.cms.peixun.bean.auth;

/**
 * 描述：身份验证二维码或者表盘配置等等数据接口
 */
public class AuthSection {

    public int Start;//开始
    public int End;//结束
    public int Duration;//时长
    /**
     * An unset Rnd is 0, so no random time is added.
     */
    public int Rnd;//每次增加的随机时间  秒
    public String para;//显示模式
}
