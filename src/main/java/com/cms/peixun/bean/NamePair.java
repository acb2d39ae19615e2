package com.cms.peixun.bean;

/**
 * A choice of a list or menu: its text and its id.
 */
public class NamePair {
    public String name;
    public int id;

    public NamePair() {
    }

    public NamePair(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
