/*
 * Declares one parameterless call that fetches real-name information.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 获取实名制信息接口
 */

public interface RealnameInfoApi {

    void getRealnameInfo();

}
