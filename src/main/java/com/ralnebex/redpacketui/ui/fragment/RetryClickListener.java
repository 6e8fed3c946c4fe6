/*
 * On a click on the error view, it tells RPRecordActivity to retry and then repeats the request
 * with code 20 and the fragment's current offset and limit.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.view.View;

import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;

class RetryClickListener implements View.OnClickListener {

    final RecordFragment fragment;

    RetryClickListener(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    @Override
    public void onClick(View v) {
        ((RPRecordActivity) fragment.getActivity()).onRetryLoad();
        fragment.presenter.loadListData(20, fragment.offset, fragment.limit);
    }
}
