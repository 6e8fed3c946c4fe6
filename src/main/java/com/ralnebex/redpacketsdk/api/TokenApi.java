/*
 * Contract for requesting a token for the identity held in TokenData.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.TokenData;

/**
 * 获取令牌接口
 */

public interface TokenApi {

    void requestToken(TokenData tokenData);
}
