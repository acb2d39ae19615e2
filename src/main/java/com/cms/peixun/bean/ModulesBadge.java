/*
 * Module entry with a badge count; the constructor fills every field but key, which stays null
 * until assigned.
 */
package com.cms.peixun.bean;

/**
 * className:ModulesBadge 模块角标
 */
public class ModulesBadge {
    public String id;// 模块Id
    public int type;// 模块类型
    public String name;// 模块名称
    public String icon;// 模块icon
    public int badge;// 模块角标
    public String badgeKey;// 角标标记
    public String key;

    /**
     * The constructor does not check badge, so a negative or zero count is stored as passed.
     */
    public ModulesBadge(String id, int type, String name, String icon, int badge, String badgeKey) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.badge = badge;
        this.badgeKey = badgeKey;
    }
}
