/*
 * Collects the name, ID number, card number and phone, and enables Next only while checkInput
 * passes. queryCardBin's result goes to a CardBinListener. The bank name, focus and clear views
 * and cardBinInfo are package-visible, so the helper classes built with this fragment can reach
 * them. On Next the inputs are packed into a BankInfo. Depending on fromType, the card is either
 * bound and returned as the activity result, or used to request a text code before
 * PhoneCaptchaFragment is shown.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.impl.BindCardImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.impl.CardBinPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SendSmsPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * 绑定银行卡: real name, ID number, card number (its bank looked up from the BIN) and phone.
 * "Next" hands the card back to the screen that asked for it (fromType 1, 2, 5) or, for setting
 * the pay password (3 set, 4 recover), has a code texted to the bound card's phone and asks for it.
 */
public class WithdrawBaseFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Shows the bank name from the BIN lookup. onClick reads its text into BankInfo.bankName, so
     * whatever it holds at tap time is what gets sent.
     */
    TextView bankNameView;
    View focusView;
    View clearView;
    EditText cardNumberInput;
    /**
     * One instance lasts for the fragment's life. checkInput reads cardNoLength from it as the
     * upper bound on the card number.
     */
    final CardBinInfo cardBinInfo = new CardBinInfo();
    private EditText nameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private Button nextButton;
    /**
     * Chooses the Next path: 3 and 4 go through sendCaptcha, and every other value goes through
     * bindCard.
     */
    private int fromType;

    public static WithdrawBaseFragment newInstance(int fromType, String chargeAmount) {
        WithdrawBaseFragment fragment = new WithdrawBaseFragment();
        Bundle args = new Bundle();
        args.putInt("args_from_type", fromType);
        args.putString("args_charge_amount", chargeAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_bind_bankcard;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        fromType = getArguments().getInt("args_from_type");
        nameInput = (EditText) view.findViewById(R.id.ed_real_name);
        idCardInput = (EditText) view.findViewById(R.id.ed_id_card_number);
        cardNumberInput = (EditText) view.findViewById(R.id.ed_bankcard_number);
        phoneInput = (EditText) view.findViewById(R.id.ed_phone_number);
        bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
        clearView = view.findViewById(R.id.iv_arrow_icon);
        focusView = cardNumberInput;
        nextButton = (Button) view.findViewById(R.id.bind_bankcard_next_step);
        // Starts disabled because an empty form cannot pass checkInput.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // The helper watchers get both this fragment and the field they follow. They are not
        // stored here.
        new CardNumberWatcher(this, cardNumberInput);
        new SimpleTextWatcher(this, nameInput);
        new SimpleTextWatcher(this, idCardInput);
        new SimpleTextWatcher(this, phoneInput);
        // The two agreement texts become separate spans joined by a space.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later out of each span.
        SpannableStringBuilder agreement = new SpannableStringBuilder();
        agreement.append(getString(R.string.operation_user_agreement), new AgreementSpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(" ");
        agreement.append(getString(R.string.operation_tpy_agreement), new ProtocolSpan(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView agreementView = (TextView) view.findViewById(R.id.tv_user_agreement);
        agreementView.setText(agreement);
        // Without a LinkMovementMethod, a TextView does not pass taps on to clickable spans.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    /**
     * Looks up the bank of the card number's BIN.
     */
    void queryCardBin(String cardNo) {
        new CardBinPresenter(context, new CardBinListener(this)).queryCardBin(cardNo);
    }

    /**
     * "Next" is enabled when the name is in, the ID number has 15 or 18 characters, the card
     * number has at least 16 digits and the phone number 11.
     */
    void checkInput() {
        int idLength = idCardInput.getText().toString().trim().length();
        // Spaces are stripped before counting, so "6222 0212 3456 7890" counts as 16 digits.
        int cardLength = cardNumberInput.getText().toString().replace(" ", "").length();
        // Besides the 16-digit minimum, the card number may not exceed cardBinInfo.cardNoLength,
        // which is 19 by default. A 17-character ID, 20 card digits or a 10-digit phone each keep
        // Next off.
        nextButton.setEnabled(nameInput.getText().toString().trim().length() > 0
                && (idLength == 15 || idLength == 18)
                && cardLength >= 16 && cardLength <= cardBinInfo.cardNoLength
                && phoneInput.getText().toString().trim().length() == 11);
    }

    @Override
    public void onClick(View v) {
        // The clear icon only empties the card number. Every other click reaching here is Next.
        if (v.getId() == R.id.iv_arrow_icon) {
            cardNumberInput.setText("");
            return;
        }
        hideSoftKeyboard();
        BankInfo bankInfo = new BankInfo();
        bankInfo.realName = nameInput.getText().toString().trim();
        bankInfo.IDNo = idCardInput.getText().toString().trim();
        bankInfo.cardNo = cardNumberInput.getText().toString().replace(" ", "");
        // Next is enabled only at 16 or more digits, so the last four always exist here;
        // 6222021234567890 gives 7890.
        bankInfo.cardSuffix = bankInfo.cardNo.substring(bankInfo.cardNo.length() - 4);
        bankInfo.bankName = bankNameView.getText().toString();
        bankInfo.phoneNo = phoneInput.getText().toString().trim();
        if (fromType == 3 || fromType == 4) {
            sendCaptcha(bankInfo);
        } else {
            bindCard(bankInfo);
        }
    }

    /**
     * Has the server text a code to the phone of the card, if the user has bound it with that name,
     * ID number and phone; then asks for the code.
     */
    private void sendCaptcha(final BankInfo bankInfo) {
        showLoading();
        new SendSmsPresenter(context, new RPValueCallback<String>() {
            @Override
            public void onSuccess(String phone) {
                hideLoading();
                // The phone value from the server is not used, and the captcha page gets the
                // BankInfo built from the form. This form is hidden, not removed, and the
                // transaction is on the back stack, so Back returns to it with its inputs intact.
                getFragmentManager().beginTransaction()
                        .hide(WithdrawBaseFragment.this)
                        .add(R.id.bc_fragment_container, PhoneCaptchaFragment.newInstance(bankInfo), "phone_captcha")
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showToastMsg(message);
            }
        }).sendSms(bankInfo);
    }

    /**
     * Binds the card on the server, then hands it, with its new id, back to the screen that asked.
     */
    private void bindCard(final BankInfo bankInfo) {
        showLoading();
        new BindCardImpl(context, new RPValueCallback<String>() {
            @Override
            public void onSuccess(String cardId) {
                hideLoading();
                // The returned id is stored on the same BankInfo before it is handed back as
                // extra_bank_info with RESULT_OK, and then the activity closes.
                bankInfo.bankCardId = cardId;
                Intent intent = new Intent();
                intent.putExtra("extra_bank_info", bankInfo);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showToastMsg(message);
            }
        }).bindCard(bankInfo);
    }

    /**
     * What the BIN lookup told about the card number.
     */
    static class CardBinInfo {
        /**
         * Upper bound for checkInput. The field is package-private, so other classes in the
         * package can change it.
         */
        int cardNoLength = 19;
        boolean isValidBin;
    }
}
