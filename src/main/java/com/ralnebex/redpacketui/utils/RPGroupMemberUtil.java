/*
 * One shared instance keeps a single listener. Each set replaces the previous one, and get returns
 * null until a listener is set.
 */
package com.ralnebex.redpacketui.utils;

import com.ralnebex.redpacketui.callback.GroupMemberCallback;

/**
 * Holds the host's source of group members; the member list screen asks it.
 */
public class RPGroupMemberUtil {

    private static final RPGroupMemberUtil instance = new RPGroupMemberUtil();
    private RPGroupMemberListener groupMemberListener;

    public static RPGroupMemberUtil getInstance() {
        return instance;
    }

    public void setGroupMemberListener(RPGroupMemberListener listener) {
        groupMemberListener = listener;
    }

    public RPGroupMemberListener getGroupMemberListener() {
        return groupMemberListener;
    }

    public interface RPGroupMemberListener {
        /**
         * The answer goes back through the callback, so the host may reply later.
         */
        void getGroupMember(String groupId, GroupMemberCallback callback);
    }
}
