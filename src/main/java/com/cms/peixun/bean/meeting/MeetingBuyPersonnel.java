/*
 * Android Parcelable that carries a buyer's real name and mobile phone between components.
 * writeToParcel writes the two strings, and CREATOR reads them back in the same order into a fresh
 * instance.
 */
package com.cms.peixun.bean.meeting;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBuyPersonnel implements Parcelable {

    public String RealName;
    public String MobilePhone;

    public MeetingBuyPersonnel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel; swapping either side
        // would put the phone number into RealName.
        dest.writeString(this.RealName);
        dest.writeString(this.MobilePhone);
    }


    public static final Parcelable.Creator<MeetingBuyPersonnel> CREATOR = new Parcelable.Creator<MeetingBuyPersonnel>() {
        @Override
        public MeetingBuyPersonnel createFromParcel(Parcel source) {
            MeetingBuyPersonnel mMeetingBuyPersonnel = new MeetingBuyPersonnel();
            mMeetingBuyPersonnel.RealName=source.readString();
            mMeetingBuyPersonnel.MobilePhone=source.readString();
            return mMeetingBuyPersonnel;
        }

        @Override
        public MeetingBuyPersonnel[] newArray(int size) {
            return new MeetingBuyPersonnel[size];
        }
    };
}
