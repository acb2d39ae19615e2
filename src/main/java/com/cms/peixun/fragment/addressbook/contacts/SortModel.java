package com.cms.peixun.fragment.addressbook.contacts;

/**
 * A contact of the address book as the server lists it, with the letter it is filed under and
 * its spellings.
 */
public class SortModel {
    public int UserId;
    public String RealName;
    public String Avatar;
    public int Sex;
    public String CreateTime;

    /** "A" to "Z", or "#" for names that start otherwise */
    public String sortLetters;
    public SortToken sortToken = new SortToken();
}
