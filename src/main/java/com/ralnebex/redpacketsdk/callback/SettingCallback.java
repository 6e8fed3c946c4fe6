/*
 * Receives a phone-number list used to set up settings.
 */
package com.ralnebex.redpacketsdk.callback;

public interface SettingCallback {
    void initSetting(String[] phoneList);
}
