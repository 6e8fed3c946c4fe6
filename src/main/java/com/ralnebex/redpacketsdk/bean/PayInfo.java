/*
 * Holds a wallet's balance, whether a payment password exists, several amount limits with their
 * remaining values and messages, the pay type, which pay channels are supported and a list of
 * PayTypeInfo entries. It extends BankInfo and is Parcelable, so it can be passed between Android
 * components. writeToParcel first lets the superclass write its fields, then writes this class's
 * fields in a fixed order. The Parcel constructor calls super(in) and reads them back in exactly
 * that order, and CREATOR rebuilds instances through that constructor.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 支付信息类
 */
public class PayInfo extends BankInfo implements Parcelable {
    public double balance; // 钱包余额
    public boolean hasPwd; // 是否有支付密码
    public double total;
    public double remain;
    public String message;
    public double jdTotal; // 京东单次最大金额
    public double jdRemain; // 京东剩余金额
    public String jdMessage; // 京东提示信息
    public double singleTotal;
    public double singleRemain;
    public String singleMessage;
    public int payType; // 支付方式
    public boolean isBindCard; // 是否已经绑定卡
    public boolean isChangeAvailable;
    public boolean isJdPaySupported; // 是否支持京东支付
    public boolean isAliPaySupported; // 是否支持支付宝
    public boolean isChangeSupported;
    public ArrayList<PayTypeInfo> bankInfoList; // 银行卡列表

    /**
     * Objects built in code start with isChangeSupported true and every other field at its Java
     * default: 0, false or null.
     */
    public PayInfo() {
        super();
        isChangeSupported = true;
    }

    protected PayInfo(Parcel in) {
        super(in);
        isChangeSupported = true;
        balance = in.readDouble();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        hasPwd = in.readByte() != 0;
        total = in.readDouble();
        remain = in.readDouble();
        message = in.readString();
        jdTotal = in.readDouble();
        jdRemain = in.readDouble();
        jdMessage = in.readString();
        singleTotal = in.readDouble();
        singleRemain = in.readDouble();
        singleMessage = in.readString();
        payType = in.readInt();
        isBindCard = in.readByte() != 0;
        isChangeAvailable = in.readByte() != 0;
        isJdPaySupported = in.readByte() != 0;
        isAliPaySupported = in.readByte() != 0;
        isChangeSupported = in.readByte() != 0;
        // A null list written by writeTypedList comes back as null, not as an empty list.
        bankInfoList = in.createTypedArrayList(PayTypeInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
            "balance=" + balance +
            ", hasPwd=" + hasPwd +
            ", total=" + total +
            ", remain=" + remain +
            ", message='" + message + '\'' +
            ", jdTotal=" + jdTotal +
            ", jdRemain=" + jdRemain +
            ", jdMessage='" + jdMessage + '\'' +
            ", singleTotal=" + singleTotal +
            ", singleRemain=" + singleRemain +
            ", singleMessage='" + singleMessage + '\'' +
            ", payType=" + payType +
            ", isBindCard=" + isBindCard +
            ", isChangeAvailable=" + isChangeAvailable +
            ", isJdPaySupported=" + isJdPaySupported +
            ", isAliPaySupported=" + isAliPaySupported +
            ", isChangeSupported=" + isChangeSupported +
            ", bankInfoList=" + bankInfoList +
            '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The writes below must match the reads in the Parcel constructor field by field;
        // inserting or moving one shifts every later value, e.g. a double would be read where an
        // int was written.
        super.writeToParcel(parcel, flags);
        parcel.writeDouble(balance);
        parcel.writeByte((byte) (hasPwd ? 1 : 0));
        parcel.writeDouble(total);
        parcel.writeDouble(remain);
        parcel.writeString(message);
        parcel.writeDouble(jdTotal);
        parcel.writeDouble(jdRemain);
        parcel.writeString(jdMessage);
        parcel.writeDouble(singleTotal);
        parcel.writeDouble(singleRemain);
        parcel.writeString(singleMessage);
        parcel.writeInt(payType);
        parcel.writeByte((byte) (isBindCard ? 1 : 0));
        parcel.writeByte((byte) (isChangeAvailable ? 1 : 0));
        parcel.writeByte((byte) (isJdPaySupported ? 1:0));
        parcel.writeByte((byte) (isAliPaySupported ? 1:0));
        parcel.writeByte((byte) (isChangeSupported ? 1:0));
        parcel.writeTypedList(bankInfoList);
    }

    /**
     * Android looks up this static field by name to recreate PayInfo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
