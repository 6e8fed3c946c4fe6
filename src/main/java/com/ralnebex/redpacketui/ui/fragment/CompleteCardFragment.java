/*
 * Collects the province, city and branch name of the withdraw card, writes them into the
 * WithdrawInfo given to newInstance and asks CardInfoImpl to save it. The fragment is its own
 * RPValueCallback for that request. On success it closes the page through the activity's back
 * press and then tells the target fragment through CompleteCardCallback. On error it only shows
 * the server message and leaves the typed values in place. initView reads the WithdrawInfo from
 * the arguments, so the fragment has to be built by newInstance.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.impl.CardInfoImpl;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * 完善开户行信息: province, city and branch of the withdraw card, saved before the first
 * withdrawal; then the withdraw page goes on. The three are typed in (tv_choose_province,
 * tv_choose_city, tv_choose_branch_name are EditTexts): no list of them is served.
 */
public class CompleteCardFragment extends BaseFragment2 implements View.OnClickListener, RPValueCallback<String> {

    private WithdrawInfo withdrawInfo;
    private TextView provinceInput;
    private TextView cityInput;
    private TextView branchInput;

    public static CompleteCardFragment newInstance(WithdrawInfo withdrawInfo) {
        CompleteCardFragment fragment = new CompleteCardFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_withdraw_info", withdrawInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_complete_card_info;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        withdrawInfo = getArguments().getParcelable("args_withdraw_info");
        provinceInput = (TextView) view.findViewById(R.id.tv_choose_province);
        cityInput = (TextView) view.findViewById(R.id.tv_choose_city);
        branchInput = (TextView) view.findViewById(R.id.tv_choose_branch_name);
        view.findViewById(R.id.btn_complete_ok).setOnClickListener(this);
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed, so a field holding only spaces counts as empty below.
        String province = provinceInput.getText().toString().trim();
        String city = cityInput.getText().toString().trim();
        String branch = branchInput.getText().toString().trim();
        // Fields are checked top to bottom and only the first empty one gets a toast; nothing is
        // sent until all three hold text.
        if (TextUtils.isEmpty(province)) {
            showToastMsg(getString(R.string.choose_province_plz));
        } else if (TextUtils.isEmpty(city)) {
            showToastMsg(getString(R.string.choose_city_plz));
        } else if (TextUtils.isEmpty(branch)) {
            showToastMsg(getString(R.string.choose_bank_branch_name_plz));
        } else {
            hideSoftKeyboard();
            withdrawInfo.province = province;
            withdrawInfo.city = city;
            withdrawInfo.branchName = branch;
            // The loading view stays up until onSuccess or onError hides it.
            showLoading();
            new CardInfoImpl(context, this).updateCardInfo(withdrawInfo);
        }
    }

    @Override
    public void onSuccess(String result) {
        hideLoading();
        // The target fragment is read before the back press and must be set and implement
        // CompleteCardCallback.
        CompleteCardCallback callback = (CompleteCardCallback) getTargetFragment();
        // The page is closed first, so the target is told about the saved card after this fragment
        // has left the screen.
        getActivity().onBackPressed();
        callback.onCardCompleted();
    }

    @Override
    public void onError(String code, String message) {
        hideLoading();
        showToastMsg(message);
    }

    public interface CompleteCardCallback {
        void onCardCompleted();
    }
}
