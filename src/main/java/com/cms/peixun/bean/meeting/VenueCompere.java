/*
 * Pairs a venue number with a PersonInfo through plain accessors. personInfo stays null until it
 * is set.
 */
package com.cms.peixun.bean.meeting;

import com.cms.peixun.bean.PersonInfo;

import java.io.Serializable;

public class VenueCompere implements Serializable {

    int venueNum;
    PersonInfo personInfo;


    public int getVenueNum() {
        return venueNum;
    }

    public void setVenueNum(int venueNum) {
        this.venueNum = venueNum;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }
}
