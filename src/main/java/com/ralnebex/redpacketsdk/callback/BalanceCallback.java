/*
 * View side of BalancePresenter: it receives the balance string, the real-name state, or the
 * request's error.
 */
package com.ralnebex.redpacketsdk.callback;

/**
 * Wallet home: balance text and real-name state (type 1 shows the verify row; certState 0 none,
 * 1 verified, 2 failed, 3 in review).
 */
public interface BalanceCallback {
    void showBalance(String balance);

    void showCertificationState(int type, int certState, String verifyMessage);

    void onError(String code, String message);
}
