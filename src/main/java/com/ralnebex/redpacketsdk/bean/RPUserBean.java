/*
 * Parcelable group member that also works as a Comparator on sortLetters, so any instance can sort
 * a member list. compare ignores the instance's own fields.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * 群成员；按首字母排序，"$"(任何人)在前，"#"(非字母)在后
 */
public class RPUserBean implements Parcelable, Comparator<RPUserBean> {
    public String userId;
    public String userNickname;
    public String userAvatar;
    public String sortLetters;

    public RPUserBean() {
    }

    protected RPUserBean(Parcel in) {
        userId = in.readString();
        userNickname = in.readString();
        userAvatar = in.readString();
        sortLetters = in.readString();
    }

    /**
     * Both sortLetters must be non-null. Examples: "$" vs "A" gives -1, "A" vs "#" gives -1, "#"
     * vs "$" gives 1, and "B" vs "A" falls through to String.compareTo, which gives 1.
     */
    @Override
    public int compare(RPUserBean o1, RPUserBean o2) {
        // Equal letters return 0 before the special cases, so "$" is never ranked before another
        // "$".
        if (o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        }
        if (o1.sortLetters.equals("$") || o2.sortLetters.equals("#")) {
            return -1;
        }
        if (o2.sortLetters.equals("$") || o1.sortLetters.equals("#")) {
            return 1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userId);
        parcel.writeString(userNickname);
        parcel.writeString(userAvatar);
        parcel.writeString(sortLetters);
    }

    public static final Parcelable.Creator<RPUserBean> CREATOR = new Creator<RPUserBean>() {
        @Override
        public RPUserBean createFromParcel(Parcel source) {
            return new RPUserBean(source);
        }

        @Override
        public RPUserBean[] newArray(int size) {
            return new RPUserBean[size];
        }
    };
}
