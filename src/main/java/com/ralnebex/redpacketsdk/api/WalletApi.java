/*
 * Declares one parameterless call that fetches wallet information.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 钱包信息接口
 */

public interface WalletApi {

    void getWallet();
}
