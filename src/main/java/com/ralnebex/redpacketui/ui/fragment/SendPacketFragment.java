/*
 * Base class for the send-a-packet screens. It runs the payment flow once a subclass has put the
 * amount and greeting into packetInfo. The presenter callbacks and the dialog callbacks decide
 * which dialog appears: choose-pay, password, no-password, add-card, SMS or tips. Each dialog gets
 * this fragment as its target so that it reports back here. handlePayType maps PayInfo's hasPwd
 * and payType onto showing, hiding or dismissing the password and no-password dialogs, and it
 * reuses a dialog while its Dialog still exists. A successful send returns the packet details
 * through setResult and finishes the activity. The fragment also owns a warning popup, which
 * ensurePopup must create before showPopupMessage can display it.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.PayInfoCallback;
import com.ralnebex.redpacketsdk.callback.SendPacketCallback;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

public class SendPacketFragment extends BaseFragment2 implements View.OnClickListener, PayInfoCallback,
        SendPacketCallback, AddBankCardCallback, PayDialogCallback, TipsDialog.TipsDialogListener,
        PayChooseDialog.PayChooseCallback, SmsDialog.SmsDialogListener {

    /**
     * Replaced in onCreate by the "money_info" argument when arguments exist; it becomes null if
     * that key is absent.
     */
    public RedPacketInfo packetInfo = new RedPacketInfo();
    /**
     * The last PayInfo seen; retryPwdDialog reuses it and onResume reads its payType.
     */
    private PayInfo payInfo;
    private SendPacketCallback packetCallback;
    /**
     * The most recent password and no-password dialogs, kept so that a change of pay type can
     * hide, reshow or dismiss them.
     */
    private PwdPayDialog pwdDialog;
    private NoPwdPayDialog noPwdDialog;
    /**
     * Index of the next greeting the switch button shows. initView raises it to 1 because the hint
     * already shows greetings[0].
     */
    public int greetingIndex;

    /**
     * 对于展示弹出菜单的根View
     */
    public View anchorView;
    /**
     * 弹出框的信息
     */
    public TextView popupMsgView;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Upper bound for an amount; initView resets it to 100.0 unless preferences hold a limit
     * string.
     */
    public double limitAmount = 100.0;
    public String[] greetings;

    private DialogFragment smsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            packetInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        packetCallback = this;
        // Greetings stored in preferences take priority, and the resource array is used only when
        // that array is empty.
        if(RPPreferenceManager.getInstance().getGreetings().length == 0) {
            greetings = getResources().getStringArray(R.array.greetings);
        } else {
            greetings = RPPreferenceManager.getInstance().getGreetings();
        }
        greetingIndex++;
        String amountLimit = RPPreferenceManager.getInstance().getLimit();
        if (TextUtils.isEmpty(amountLimit)) {
            limitAmount = 100.0;
        } else {
            // A stored string such as "200" gives a limit of 200.0.
            limitAmount = Double.valueOf(amountLimit);
        }
    }

    /**
     * Sets the text before the checks, so an already visible popup just shows the new message.
     * Otherwise the popup opens full width with its top-left corner at x 0, just below target's
     * bottom edge on screen. It shows nothing until ensurePopup has run.
     */
    public void showPopupMessage(View target, TextView textView, String msg) {
        textView.setText(msg);
        int[] xy = new int[2];
        target.getLocationOnScreen(xy);
        int y = xy[1] + target.getHeight();
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(target, Gravity.LEFT | Gravity.TOP, 0, y);
    }

    /**
     * Empty here; SingleChatPacketFragment calls super.onClick and then handles its own buttons.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Creates the popup view and window only once. popupMsgView is assigned only here, so this
     * must run before any showPopupMessage call that passes popupMsgView.
     */
    public void ensurePopup() {
        if (popupView == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.rp_popup_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            popupMsgView = (TextView) popupView.findViewById(R.id.tv_popup_msg);
            popupWindow.setOutsideTouchable(false);
        }
    }

    public void dismissPopup() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
    }

    @Override
    public void sendMoney2(RedPacketInfo info) {
        SendPacketPresenter sendMoneyPresenter = new SendPacketPresenter(context, packetCallback, 0);
        sendMoneyPresenter.sendMoney(info);
        showLoadingDialog();
    }

    @Override
    public void onCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    protected int getLayoutId() {
        // Returns no layout and no target layout; SingleChatPacketFragment overrides both.
        return 0;
    }

    @Override
    protected View getTargetLayout() {
        return null;
    }

    @Override
    public void showChoosePayDialog(RedPacketInfo info, PayInfo payInfo) {
        DialogFragment dialog = PayChooseDialog.newInstance(info, payInfo);
        dialog.setTargetFragment(this, 0);
        if (!dialog.isAdded()) {
            dialog.show(getDialogFragmentManager(), "choosePayDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo info, PayInfo payInfo) {
        hideLoadingDialog();
        // payInfo is stored so that retryPwdDialog can reopen the dialog with the same pay
        // details.
        this.payInfo = payInfo;
        PwdPayDialog pwdDialog = PwdPayDialog.newInstance(info, payInfo, 0);
        this.pwdDialog = pwdDialog;
        pwdDialog.setTargetFragment(this, 0);
        pwdDialog.show(getDialogFragmentManager(), "pwdPayDialog");
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoadingDialog();
        NoPwdPayDialog noPwdPayDialog = NoPwdPayDialog.newInstance(redPacketInfo, payInfo);
        this.noPwdDialog = noPwdPayDialog;
        noPwdPayDialog.setTargetFragment(this, 0);
        // Shows the dialog through the field assigned just above.
        noPwdDialog.show(getDialogFragmentManager(), "noPwdPayDialog");
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int tipType) {
        hideLoadingDialog();
        AddCardPayDialog addCardPayDialog = AddCardPayDialog.newInstance(redPacketInfo, payInfo, tipType);
        addCardPayDialog.setTargetFragment(this, 0);
        addCardPayDialog.show(getDialogFragmentManager(), "addCardDialog");
    }

    @Override
    public void showPayPwdErrorDialog(String errorCode, String msg) {
        hideLoadingDialog();
        // The password dialog is closed first so that the tips dialog of type 5 shows the error on
        // its own.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        TipsDialog pwdErrorDialog = TipsDialog.newInstance(5, msg);
        pwdErrorDialog.setTargetFragment(this, 0);
        pwdErrorDialog.show(getDialogFragmentManager(), "tipsDialog");
    }

    @Override
    public void onPayPwdConfirmed() {
        // Sends the fragment's own packetInfo, not an object handed in, after closing any SMS
        // dialog.
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        SendPacketPresenter sendMoneyPresenter = new SendPacketPresenter(context, packetCallback, 0);
        sendMoneyPresenter.sendMoney(packetInfo);
        showLoadingDialog();
    }

    @Override
    public void showPayTipDialog(int tipType, PayInfo payInfo) {
        hideLoadingDialog();
        TipsDialog addCardTipDialog = TipsDialog.newInstance(tipType, payInfo);
        addCardTipDialog.setTargetFragment(this, 0);
        addCardTipDialog.show(getDialogFragmentManager(), "tipsDialog");
    }

    @Override
    public void showPayInfoError(String errorCode, String msg) {
        hideLoadingDialog();
        showToastMsg(msg);
    }

    @Override
    public void showDeviceSmsDialog(String phoneNumber, String captcha) {
        hideLoadingDialog();
        // Both payment dialogs are closed before the SMS code dialog opens.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }
        showToastMsg(context.getString(R.string.str_send_sms_code));
        DialogFragment smsDialog = SmsDialog.newInstance(phoneNumber, captcha);
        this.smsDialog = smsDialog;
        smsDialog.setTargetFragment(this, 0);
        smsDialog.show(getDialogFragmentManager(), "SmsDialog");
    }

    @Override
    public void retryPwdDialog() {
        showPwdDialog(packetInfo, payInfo);
    }

    @Override
    public void onPayConfirmed(RedPacketInfo info, PayInfo payInfo) {
        // Confirm and cancel both go through handlePayType, so the payType in payInfo decides what
        // happens, not which callback fired.
        handlePayType(info, payInfo);
    }

    @Override
    public void onPayCanceled(RedPacketInfo info, PayInfo payInfo) {
        handlePayType(info, payInfo);
    }

    @Override
    public void sendPacketError(int errorCode, String errorMsg) {
        hideLoadingDialog();
        TipsDialog sendErrorDialog = TipsDialog.newInstance(errorCode, errorMsg);
        sendErrorDialog.setTargetFragment(this, 0);
        sendErrorDialog.show(getDialogFragmentManager(), "tipsDialog");
    }

    @Override
    public void sendPacketToChat(String packetCode) {
        hideLoadingDialog();
        Intent intent = new Intent();
        intent.putExtra("money_greeting", packetInfo.moneyGreeting);
        intent.putExtra("ID", packetCode);
        intent.putExtra("red_packet_type", packetInfo.groupMoneyType);
        intent.putExtra("money_receiver_id", packetInfo.toUserId);
        intent.putExtra("from_user_id", packetInfo.fromNickName);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the popup when the fragment leaves its activity.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    /**
     * With a password: 2 dismisses both dialogs; 3 hides the password dialog and shows and starts
     * the no-password one; 0 or 1 shows the password dialog with the new payInfo. Without a
     * password: 0 and 3 use the no-password dialog, 1 the password dialog, and 2 dismisses only
     * the no-password one. Any other payType does nothing. A non-null getDialog() means the dialog
     * can be shown again instead of being created anew.
     */
    private void handlePayType(RedPacketInfo info, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            //带密码支付的情况
            if (payType == 2) {
                if(pwdDialog != null){
                    pwdDialog.dismiss();
                }
                if(noPwdDialog != null){
                    noPwdDialog.dismiss();
                }
            } else if(payType == 3){
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    // hide() keeps the password dialog alive so a later payType 0 or 1 can show it
                    // again.
                    pwdDialog.getDialog().hide();
                }
                if(noPwdDialog != null && noPwdDialog.getDialog() != null){
                    noPwdDialog.getDialog().show();
                    noPwdDialog.startPay();
                } else {
                    showNoPwdDialog(info, payInfo);
                }
            } else if (payType == 0
                    || payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.setPayInfo(payInfo);
                } else {
                    showPwdDialog(info, payInfo);
                }
            }
        } else {
            //不带密码支付的情况
            if (payType == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.startPay();
                } else {
                    showNoPwdDialog(info, payInfo);
                }
            } else if (payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.setPayInfo(payInfo);
                } else {
                    showPwdDialog(info, payInfo);
                }
            } else if (payType == 2) {
                if(noPwdDialog != null){
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.startPay();
                } else {
                    showNoPwdDialog(info, payInfo);
                }
            }
        }
    }

    /**
     * While payType is 3, a password dialog that becomes visible on resume is hidden again.
     * pwdDialog is only set in showPwdDialog, which stores payInfo just before.
     */
    public void onResume() {
        super.onResume();
        if (pwdDialog != null) {
            if (pwdDialog.getDialog() != null) {
                if (payInfo.payType == 3 && pwdDialog.isVisible()) {
                    pwdDialog.getDialog().hide();
                }
            }
        }
    }

}
