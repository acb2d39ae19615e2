/*
 * Node with id, parent id and title; the two-argument constructor leaves parentid 0, and the empty
 * one sets nothing.
 */
package com.cms.peixun.bean;

public class Module {
    public int id;
    public int parentid;
    public String title;

    public Module(int id, String title){
        this.id = id;
        this.title = title;
    }

    public Module(int id,int parentid,String title){
        this.id = id;
        this.parentid = parentid;
        this.title = title;
    }

    public Module(){

    }
}
