/*
 * Parcelable withdrawal form holding the target card, its branch details, the balance and the
 * requested amount, plus whether the branch details are complete. CardInfoPresenter takes it from
 * the card-info response and passes it to CardInfoCallBack.toWithdrawMoney.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提现信息类
 */
public class WithdrawInfo implements Parcelable {
    public String bankCardId;
    public String province;
    public String city;
    public String branchName;
    public String branchCode;
    public String balance;
    public String bankName;
    public String cardNo;
    public String withdraw; // 提现金额
    public boolean isCompleteCard; // 开户行信息是否完整

    public WithdrawInfo() {
    }

    /**
     * Nine strings and then the flag as a byte, matching writeToParcel. The flag must stay last in
     * both.
     */
    protected WithdrawInfo(Parcel in) {
        bankCardId = in.readString();
        province = in.readString();
        city = in.readString();
        branchName = in.readString();
        branchCode = in.readString();
        balance = in.readString();
        bankName = in.readString();
        cardNo = in.readString();
        withdraw = in.readString();
        isCompleteCard = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(bankCardId);
        parcel.writeString(province);
        parcel.writeString(city);
        parcel.writeString(branchName);
        parcel.writeString(branchCode);
        parcel.writeString(balance);
        parcel.writeString(bankName);
        parcel.writeString(cardNo);
        parcel.writeString(withdraw);
        // true is written as 1 and false as 0. The reader treats any non-zero byte as true.
        parcel.writeByte((byte) (isCompleteCard ? 1 : 0));
    }

    /**
     * Static CREATOR used to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<WithdrawInfo> CREATOR = new Creator<WithdrawInfo>() {
        @Override
        public WithdrawInfo createFromParcel(Parcel source) {
            return new WithdrawInfo(source);
        }

        @Override
        public WithdrawInfo[] newArray(int size) {
            return new WithdrawInfo[size];
        }
    };
}
