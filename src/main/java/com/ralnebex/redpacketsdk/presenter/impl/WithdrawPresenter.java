/*
 * Starts a withdrawal through the withdraw model with its three string arguments and registers
 * itself as the model's callback. On success it asks the UI to dismiss and refresh; on failure it
 * forwards the code and message unchanged.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WithdrawApi;
import com.ralnebex.redpacketsdk.api.impl.WithdrawImpl;
import com.ralnebex.redpacketsdk.callback.WithdrawCallback;

public class WithdrawPresenter implements RPValueCallback<String> {

	private WithdrawCallback mCallback;
	private WithdrawApi mWithdrawToAccountModel;

	public WithdrawPresenter(Context context, WithdrawCallback callback) {
		this.mCallback = callback;
		this.mWithdrawToAccountModel = new WithdrawImpl(context, this);
	}

	@Override
	public void onError(String code, String message) {
		mCallback.onError(code, message);
	}

	@Override
	public void onSuccess(String result) {
		// The result string itself is not used.
		mCallback.dismissAndRefresh();
	}

	public void withdrawToAccount(String t, String money, String payPwd) {
		mWithdrawToAccountModel.withdraw(t, money, payPwd);
	}
}
