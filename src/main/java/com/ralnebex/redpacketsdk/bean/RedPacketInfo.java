/*
 * Parcelable record of one red packet, used for sending, opening, details and lists. Amounts are
 * held as strings and counters as ints. The Parcel constructor and writeToParcel list nineteen
 * strings and then six ints in the same order, and the two must stay matched.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包信息类
 */
public class RedPacketInfo implements Parcelable {
    public String moneyID; // 红包id
    /**
     * The amount fields moneyAmount, myAmount and totalMoney are strings, so no floating-point
     * rounding happens in this class.
     */
    public String moneyAmount; // 金额
    public String moneyGreeting; // 祝福语
    public String moneyMessage;
    public String moneyMsgDirect; // SEND/RECEIVE
    public String fromNickName;
    public String fromAvatarUrl;
    public String toNickName;
    public String toAvatarUrl;
    public String toUserId;
    public String toGroupId;
    public String groupMoneyType; // avg/rand/randpri/member
    public String myAmount; // 自己抢到的金额
    public String specialAvatarUrl;
    public String specialNickname;
    public String payPwd;
    public String tradeNo;
    public String date;
    public String totalMoney;
    public int chatType; // 1单聊 2群聊
    public int totalCount;
    public int takenCount;
    public int status; // 0可领 1已领完 -1过期
    public int itemType; // 0头部 1条目 2底部
    public int bestCount;

    public RedPacketInfo() {
    }

    /**
     * The order must match writeToParcel field for field. A skipped string would shift every later
     * value, so chatType would be read from the wrong slot.
     */
    protected RedPacketInfo(Parcel in) {
        moneyID = in.readString();
        moneyAmount = in.readString();
        moneyGreeting = in.readString();
        moneyMessage = in.readString();
        moneyMsgDirect = in.readString();
        fromNickName = in.readString();
        fromAvatarUrl = in.readString();
        toNickName = in.readString();
        toAvatarUrl = in.readString();
        toUserId = in.readString();
        toGroupId = in.readString();
        groupMoneyType = in.readString();
        myAmount = in.readString();
        specialAvatarUrl = in.readString();
        specialNickname = in.readString();
        payPwd = in.readString();
        tradeNo = in.readString();
        date = in.readString();
        totalMoney = in.readString();
        // The six ints follow all the strings, in the order they were written.
        chatType = in.readInt();
        totalCount = in.readInt();
        takenCount = in.readInt();
        status = in.readInt();
        itemType = in.readInt();
        bestCount = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0, because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Strings first, in declaration order, then the ints. A new field must be added at the
        // same position in the Parcel constructor.
        parcel.writeString(moneyID);
        parcel.writeString(moneyAmount);
        parcel.writeString(moneyGreeting);
        parcel.writeString(moneyMessage);
        parcel.writeString(moneyMsgDirect);
        parcel.writeString(fromNickName);
        parcel.writeString(fromAvatarUrl);
        parcel.writeString(toNickName);
        parcel.writeString(toAvatarUrl);
        parcel.writeString(toUserId);
        parcel.writeString(toGroupId);
        parcel.writeString(groupMoneyType);
        parcel.writeString(myAmount);
        parcel.writeString(specialAvatarUrl);
        parcel.writeString(specialNickname);
        parcel.writeString(payPwd);
        parcel.writeString(tradeNo);
        parcel.writeString(date);
        parcel.writeString(totalMoney);
        parcel.writeInt(chatType);
        parcel.writeInt(totalCount);
        parcel.writeInt(takenCount);
        parcel.writeInt(status);
        parcel.writeInt(itemType);
        parcel.writeInt(bestCount);
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RedPacketInfo> CREATOR = new Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return new RedPacketInfo(source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
