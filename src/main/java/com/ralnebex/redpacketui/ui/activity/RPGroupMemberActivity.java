/*
 * Lets the user pick a group member and returns the choice to the caller with setResult. A member
 * list passed in the intent is shown directly. Otherwise the list comes from the listener held by
 * RPGroupMemberUtil, which calls setGroupMember or groupMemberError. A fetched list gets an extra
 * "任何人" entry at its head, and each member gets a sort letter from the pinyin of their nickname.
 * The list is then sorted and handed to MemberAdapter. The side bar scrolls to a letter's first
 * position, and the list decoration is given the members again on each adapter change.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.MemberAdapter;
import com.ralnebex.redpacketui.base.BaseActivity;
import com.ralnebex.redpacketui.callback.GroupMemberCallback;
import com.ralnebex.redpacketui.netstatus.NetworkChecker;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.sort.PinyinHelper;
import com.ralnebex.redpacketui.sort.SideLetterDecoration;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.utils.RPGroupMemberUtil;
import com.ralnebex.redpacketui.widget.RPSideBar;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员列表
 **/
public class RPGroupMemberActivity extends RPBaseActivity implements View.OnClickListener, MemberAdapter.OnMemberSelectedListener, GroupMemberCallback {

    private RPSideBar sideBar;
    private TextView dialogText;
    RecyclerView memberList;
    MemberAdapter memberAdapter;
    private RelativeLayout headLayout;
    private FrameLayout contentLayout;
    private PinyinHelper pinyinHelper;
    private ProgressBar progressBar;
    /**
     * Filled from the intent. When present, loadMembers shows it as is, with no fetch, no extra
     * entry and no sorting.
     */
    private ArrayList<RPUserBean> cachedMembers;
    String groupId = "";

    /**
     * Inserts a synthetic entry at index 0, then gives every real member a sort letter. For
     * example, a nickname whose pinyin starts with "zhang" gets "Z". A pinyin starting with "3"
     * fails the [A-Z] check and gets "#".
     */
    private void sortAndShowMembers(List<RPUserBean> data) {
        if (data == null || data.size() < 1) {
        } else {
            RPUserBean groupSym = new RPUserBean();
            groupSym.userNickname = "任何人";
            groupSym.sortLetters = "$";
            // Same userId and fields as the entry built in onClick, so the caller gets identical
            // data whether it is picked from the list or from the head layout.
            groupSym.userId = "-1";
            groupSym.userAvatar = "none";
            groupSym.sortLetters = "$";
            data.add(0, groupSym);
            String pinyin;
            // 第一个是"任何人"项 忽略, 根据成员昵称解析拼音
            for (int i = 1; i < data.size(); i++) {
                pinyin = pinyinHelper.getPinyin(data.get(i).userNickname).substring(0, 1).toUpperCase();
                // 拿到的字母如果匹配A-Z的正则，则直接赋值给userInfo的sortLetters
                if (pinyin.matches("[A-Z]")) {
                    data.get(i).sortLetters = pinyin.toUpperCase();
                } else {
                    data.get(i).sortLetters = "#";
                }
            }
        }
        // 对成员列表排序
        Collections.sort(data, new RPUserBean());
        memberAdapter.setMembers(data);
    }

    private void loadMembers() {
        // A cached list is passed straight to the adapter. It must already hold the synthetic
        // entry and sort letters, as the list sent back by onMemberSelected does.
        if (cachedMembers == null) {
            if (NetworkChecker.isNetworkAvailable(this)) {
                showLoading();
                // 第一步:从服务器拿数据
                RPGroupMemberUtil.getInstance().getGroupMemberListener().getGroupMember(groupId, this);
            } else {
                showToast(getString(R.string.error_not_net_connect));
                showEmptyState();
            }
        } else {
            memberAdapter.setMembers(cachedMembers);
        }
    }

    /**
     * The content list is hidden and the head layout is shown, so the synthetic choice can still
     * be made while the list is empty. Retry shows the progress bar and runs loadMembers again.
     */
    private void showEmptyState() {
        hideLoading();
        hideProgress();
        contentLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.VISIBLE);
        toggleLoadingWithMessage(true, "", new BaseActivity.EmptyStateRetry() {
            @Override
            public void onRetry() {
                showProgress();
                loadMembers();
            }
        });
    }

    /**
     * Like the change screen's loader, only VISIBLE is hidden and only GONE is shown. INVISIBLE is
     * left unchanged by both methods.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    final void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void parseExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Null when the extra is absent, which makes loadMembers fetch from the server.
        cachedMembers = intent.getParcelableArrayListExtra("group_members");
        groupId = intent.getStringExtra("group_id");

    }

    @Override
    public void onMemberSelected(RPUserBean user, int position) {
        Intent intent = getIntent();
        // The launching intent is reused as the result. The adapter's full prepared list goes back
        // with the choice, so it can serve as the cached list on a later launch.
        intent.putExtra("group_member", user);
        intent.putParcelableArrayListExtra("group_members", memberAdapter.getMembers());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onNetStateChanged(NetworkChecker.NetStateEvent netState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_group_member;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        headLayout = (RelativeLayout) findViewById(R.id.layout_group_member_head);
        contentLayout = (FrameLayout) findViewById(R.id.layout_group_member);
        progressBar = (ProgressBar) findViewById(R.id.group_progressBar);
        pinyinHelper = PinyinHelper.getInstance();
        sideBar = (RPSideBar) findViewById(R.id.contact_sidebar);
        dialogText = (TextView) findViewById(R.id.contact_dialog);
        memberList = (RecyclerView) findViewById(R.id.contact_member);
        sideBar.setTextView(dialogText);
        headLayout.setOnClickListener(this);
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPGroupMemberActivity.this.onBackPressed();
            }
        });
        titleBar.setSubTitle(getString(R.string.subtitle_content));
        sideBar.setOnTouchingLetterChangedListener(new RPSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getLetterPosition returns -1 when no member has that letter, and the touch is
                // then ignored.
                int index = memberAdapter.getLetterPosition(s.charAt(0));
                if (index != -1) {
                    memberList.scrollToPosition(index);
                    LinearLayoutManager mLayoutManager =
                            (LinearLayoutManager) memberList.getLayoutManager();
                    // Offset 0 puts the first member of the letter at the top of the list, rather
                    // than just scrolling it into view.
                    mLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            }
        });
        memberAdapter = new MemberAdapter(context);
        memberAdapter.setOnMemberSelectedListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(memberAdapter);
        // 设置RecyclerView的分割线
        final SideLetterDecoration decoration = new SideLetterDecoration(memberAdapter);
        memberList.addItemDecoration(decoration);
        // Only onChanged is overridden, so the decoration is refreshed when the whole data set
        // changes, as it does after setMembers.
        memberAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.setmDatas(memberAdapter.getMembers());
            }
        });
        loadMembers();
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.target_layout);
    }

    @Override
    protected void initAfterLayout() {

    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionType getToolbarConfig() {
        return null;
    }

    // ---------------------------------- GroupMemberCallback Start --------------------------------

    @Override
    public void groupMemberError(String code, String message) {
        // The code and message are ignored. Any fetch error leads to the empty state with its
        // retry action.
        showEmptyState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_group_member_head) {
            RPUserBean groupSym = new RPUserBean();
            groupSym.userNickname = "任何人";
            groupSym.sortLetters = "$";
            groupSym.userId = "-1";
            groupSym.userAvatar = "none";
            Intent intent = getIntent();
            intent.putExtra("group_member", groupSym);
            // Null list for the synthetic choice, so the caller gets no member list back.
            intent.putParcelableArrayListExtra("group_members", null);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setGroupMember(List<RPUserBean> data) {
        // The content is shown before checking the data. For an empty result, showEmptyState then
        // hides it again and shows the head layout.
        contentLayout.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.GONE);
        hideLoading();
        hideProgress();
        if (data == null || data.size() == 0) {
            showEmptyState();
        } else {
            sortAndShowMembers(data);
        }
    }

    // ---------------------------------- GroupMemberCallback End ----------------------------------
}
