package com.cms.peixun.fragment.addressbook.contacts;

/**
 * Spellings of a name for searching: the first letters of its parts and its whole spelling.
 */
public class SortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
}
