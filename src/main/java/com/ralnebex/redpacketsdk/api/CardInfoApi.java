/*
 * Contract for updating a card's branch details from a WithdrawInfo.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

/**
 * 更新银行卡开户行信息接口
 */

public interface CardInfoApi {

    void updateCardInfo(WithdrawInfo params);
}
