/*
 * Implements the settings callback with empty bodies, so the phone list it receives is dropped and
 * the fragment passed in is not kept.
 */
package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.callback.SettingCallback;

/**
 * Settings reload after the pay password was set; the page is closed by then, so nothing is
 * shown.
 */
class SettingInitCallback implements SettingCallback {

    SettingInitCallback(SetPayPasswordFragment setPayPasswordFragment) {
    }

    @Override
    public void initSetting(String[] phoneList) {
    }
}
