package com.cms.peixun.adapter.mine;

/**
 * A function tile of the "mine" pages: its key, its title and its icon (drawable resource id).
 */
public class Module {
    public String id;
    public String name;
    public int drawable;

    public Module(String id, String name, int drawable) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
    }
}
