/*
 * Handles wallet top-ups through two calls to separate endpoints. requestRecharge sends the amount
 * with card and identity details taken from a BankInfo. verifyRecharge sends the same details
 * taken from a PayInfo, adding its bill reference and SMS code. Each call builds a new request
 * object, and both report to the single callback given at construction.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.RechargeApi;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.request.RechargeRequest;
import com.ralnebex.redpacketsdk.request.RechargeVerifyRequest;

import java.util.HashMap;

/**
 * 获取钱包充值接口
 */

public class RechargeImpl implements RechargeApi {

    private Context context;
    private RPValueCallback<String> callback;

    public RechargeImpl(Context context, RPValueCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void requestRecharge(BankInfo params, String amount) {
        RechargeRequest request = new RechargeRequest(context);
        request.setCallback(callback);

        HashMap<String, String> data = new HashMap<>();
        // The amount is passed on as the caller's string, without parsing or range checks here.
        data.put("Amount", amount);
        data.put("CardId", params.bankCardId);
        data.put("CardNo", params.cardNo);
        data.put("IDCard", params.IDNo);
        data.put("Realname", params.realName);
        data.put("Telephone", params.phoneNo);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/recharge-request", data);
    }

    @Override
    public void verifyRecharge(PayInfo params, String amount) {
        RechargeVerifyRequest request = new RechargeVerifyRequest(context);
        request.setCallback(callback);

        // The amount, card and identity fields repeat those of requestRecharge under the same
        // keys, with BillRef and Captcha added from the PayInfo.
        HashMap<String, String> data = new HashMap<>();
        data.put("Amount", amount);
        data.put("BillRef", params.billRef);
        data.put("CardId", params.bankCardId);
        data.put("CardNo", params.cardNo);
        data.put("IDCard", params.IDNo);
        data.put("Realname", params.realName);
        data.put("Telephone", params.phoneNo);
        data.put("Captcha", params.smsCode);
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/payment/recharge-verify", data);
    }
}
