/*
 * On a member request, exactly one of these is called: the member list on success, or the code and
 * message on failure.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.RPUserBean;

import java.util.List;

/**
 * Answer of the host's group member listener.
 */
public interface GroupMemberCallback {
    void setGroupMember(List<RPUserBean> members);

    void groupMemberError(String code, String message);
}
