/*
 * Declares one call that verifies a device from a captcha and a bill reference.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 设备验证接口
 */

public interface DeviceVerifyApi {

    void verifyDevice(String captcha, String billRef);
}
