/*
 * Parcelable payment method carrying limits, availability flags and card details. The Parcel
 * constructor and writeToParcel must keep the same field order and types.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式类：零钱(0)、银行卡(1)、添加银行卡(2)、支付宝(3)
 */
public class PayTypeInfo implements Parcelable {
    public double singleDayLimit; // 单日限额
    public double singleLimit; // 单笔限额
    public boolean jdAvailable; // 银行卡是否可用
    public boolean changeAvailable; // 零钱是否可用
    /**
     * The balance is kept as text, unlike the two double limits.
     */
    public String changeBalance;
    public String phoneNo;
    public String bankName;
    public String cardSuffix;
    public String bankCardId;
    public int payType;

    public PayTypeInfo() {
    }

    protected PayTypeInfo(Parcel in) {
        singleDayLimit = in.readDouble();
        singleLimit = in.readDouble();
        // Booleans travel as one byte: true is written as 1, and any non-zero byte reads back as
        // true.
        jdAvailable = in.readByte() != 0;
        changeAvailable = in.readByte() != 0;
        changeBalance = in.readString();
        phoneNo = in.readString();
        bankName = in.readString();
        cardSuffix = in.readString();
        bankCardId = in.readString();
        // The int type code comes last, matching its place in writeToParcel.
        payType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Doubles come first, then the two flag bytes, then the strings, then the int. Swapping
        // the two doubles here alone would make the reader take the day limit as singleLimit.
        parcel.writeDouble(singleDayLimit);
        parcel.writeDouble(singleLimit);
        parcel.writeByte((byte) (jdAvailable ? 1 : 0));
        parcel.writeByte((byte) (changeAvailable ? 1 : 0));
        parcel.writeString(changeBalance);
        parcel.writeString(phoneNo);
        parcel.writeString(bankName);
        parcel.writeString(cardSuffix);
        parcel.writeString(bankCardId);
        parcel.writeInt(payType);
    }

    public static final Parcelable.Creator<PayTypeInfo> CREATOR = new Creator<PayTypeInfo>() {
        @Override
        public PayTypeInfo createFromParcel(Parcel source) {
            return new PayTypeInfo(source);
        }

        @Override
        public PayTypeInfo[] newArray(int size) {
            return new PayTypeInfo[size];
        }
    };
}
