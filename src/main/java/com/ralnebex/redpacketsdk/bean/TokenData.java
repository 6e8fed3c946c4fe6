/*
 * Bundles nine string values (organization and app names, IM and app user ids, the IM token, and
 * the auth partner, auto-register, timestamp and sign fields) so they can be passed between
 * Android components as a Parcelable. writeToParcel writes the nine strings in a fixed order, and
 * the Parcel constructor reads them back in the same order; CREATOR uses that constructor to
 * rebuild objects.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取token返回数据类
 */
public class TokenData implements Parcelable {
    public String orgName; // 机构名称
    public String appName; // app名称
    public String imUserId;
    public String appUserId;
    public String imToken;
    public String authPartner;
    public String autoRegister;
    public String authTimestamp;
    public String authSign;

    /**
     * Leaves every field null until the caller fills them in.
     */
    public TokenData() {
    }

    /**
     * Reads must stay in the same sequence as writeToParcel; swapping two lines would silently
     * swap those fields' values.
     */
    protected TokenData(Parcel in) {
        orgName = in.readString();
        appName = in.readString();
        imUserId = in.readString();
        appUserId = in.readString();
        imToken = in.readString();
        authPartner = in.readString();
        autoRegister = in.readString();
        authTimestamp = in.readString();
        authSign = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TokenData{" +
            "orgName='" + orgName + '\'' +
            ", appName='" + appName + '\'' +
            ", imUserId='" + imUserId + '\'' +
            ", appUserId='" + appUserId + '\'' +
            ", imToken='" + imToken + '\'' +
            ", authPartner='" + authPartner + '\'' +
            ", autoRegister='" + autoRegister + '\'' +
            ", authTimestamp='" + authTimestamp + '\'' +
            ", authSign='" + authSign + '\'' +
            '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orgName);
        parcel.writeString(appName);
        parcel.writeString(imUserId);
        parcel.writeString(appUserId);
        parcel.writeString(imToken);
        parcel.writeString(authPartner);
        parcel.writeString(autoRegister);
        parcel.writeString(authTimestamp);
        parcel.writeString(authSign);
    }

    /**
     * Android finds this CREATOR field by name when unparceling TokenData objects or arrays.
     */
    public static final Parcelable.Creator<TokenData> CREATOR = new Creator<TokenData>() {
        @Override
        public TokenData createFromParcel(Parcel parcel) {
            return new TokenData(parcel);
        }

        @Override
        public TokenData[] newArray(int size) {
            return new TokenData[size];
        }
    };
}
