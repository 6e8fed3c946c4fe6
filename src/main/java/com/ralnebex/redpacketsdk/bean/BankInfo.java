/*
 * Parcelable bank card holder that can be passed between Android components. The Parcel
 * constructor and writeToParcel must list the fields in the same order.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡信息类
 */
public class BankInfo implements Parcelable {
    public String bankCardId;
    public String cardNo;
    public String IDNo;
    public String realName;
    public String phoneNo;
    public String billRef;
    public String smsCode;
    public String bankName;
    public String cardSuffix;

    public BankInfo() {
    }

    /**
     * Reads the nine strings in the order writeToParcel wrote them. A new field must be added at
     * the same place in both.
     */
    protected BankInfo(Parcel in) {
        bankCardId = in.readString();
        cardNo = in.readString();
        IDNo = in.readString();
        realName = in.readString();
        phoneNo = in.readString();
        billRef = in.readString();
        smsCode = in.readString();
        bankName = in.readString();
        cardSuffix = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(bankCardId);
        parcel.writeString(cardNo);
        parcel.writeString(IDNo);
        parcel.writeString(realName);
        parcel.writeString(phoneNo);
        parcel.writeString(billRef);
        parcel.writeString(smsCode);
        parcel.writeString(bankName);
        parcel.writeString(cardSuffix);
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel source) {
            return new BankInfo(source);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
