/*
 * Contract for binding the bank card that a BankInfo describes.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.BankInfo;

/**
 * 绑定银行卡
 */
public interface BindCardApi {
    void bindCard(BankInfo bankInfo);
}
