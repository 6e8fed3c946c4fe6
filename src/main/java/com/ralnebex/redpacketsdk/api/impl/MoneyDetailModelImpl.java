/*
 * Loads one packet's detail page by id, offset and length. parseData is overridden to read the
 * response's "data" object into Detail and repack it as a map. That map, or the error, reaches the
 * callback unchanged.
 */
package com.ralnebex.redpacketsdk.api.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.MoneyDetailModel;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.request.DataRequest;
import com.ralnebex.redpacketsdk.utils.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 红包详情接口：结果中"head"为红包信息，"list"为领取记录
 */

public class MoneyDetailModelImpl implements MoneyDetailModel {

    private Context context;
    private RPValueCallback<HashMap<String, Object>> callback;

    public MoneyDetailModelImpl(Context context, RPValueCallback<HashMap<String, Object>> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void getMoneyDetail(String moneyId, int offset, int length) {
        // Detail.class goes to the base constructor, but the overridden parseData below does its
        // own parsing from the raw response.
        DataRequest<HashMap<String, Object>> request = new DataRequest<HashMap<String, Object>>(context, Detail.class) {
            @Override
            protected HashMap<String, Object> parseData(JSONObject response) {
                // opt returns null when "data" is absent, and String.valueOf turns that null into
                // the text "null".
                Detail detail = JsonSerializer.getInstance().deserialize(String.valueOf(response.opt("data")), Detail.class);
                HashMap<String, Object> bean = new HashMap<>();
                bean.put("head", detail.head);
                // A missing list becomes an empty list, so consumers can iterate without a null
                // check. head is passed through as it is, even when null.
                bean.put("list", detail.list == null ? new ArrayList<RedPacketInfo>() : detail.list);
                return bean;
            }
        };
        request.setCallback(callback);
        // The values are joined into the query as they stand. For example, ID "abc", offset 0 and
        // length 20 give ...detail?ID=abc&Offset=0&Length=20.
        request.sendRequest("https://rpv2.redpacket.example/api/hongbao/detail?ID=" + moneyId
                + "&Offset=" + offset + "&Length=" + length);
    }

    /**
     * Target of deserialize; it is only read inside parseData.
     */
    private static class Detail {
        RedPacketInfo head;
        ArrayList<RedPacketInfo> list;
    }
}
