/*
 * Contract for fetching the SDK's server settings.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 获取设置接口
 */

public interface SettingApi {

    void getSetting();
}
