/*
 * Shows the summary screen after a gasoline payment and offers three exits. getInstance stores the
 * order id, name and four amounts in the arguments Bundle. onCreateView looks up the views, and
 * onActivityCreated reads the arguments back, fills the text views and wires the buttons; the view
 * fields must already be set by then. The finish button and the toolbar home item clear the whole
 * back stack. The share button opens a share panel whose link carries the user's share code and
 * this order id. The license text pushes a help web page on top of this screen.
 */
package com.solsaren.honeycar.view.business.gasoline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.OnekeyShareUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;

public class PayFinishFragment extends BaseFragment{

    private String id;
    private float cost,actualPay,fund;
    private String name;
    private TextView order_id,order_cost,order_name,order_actualPay,order_fund, order_vip;
    private TextView tv_to_license;
    private Button order_finish,btn_share;
    private float vip;

    //分享实例
    private OnekeyShare mOnekeyShare;

    /**
     * Values go into an arguments Bundle, so they survive if the system recreates this fragment
     * from saved state.
     */
    public static PayFinishFragment getInstance(String id, float cost, String name,float actualPay,float fund,float vip){
        // The keys written here must match the ones read in onActivityCreated, or the values come
        // back as null or 0.
        PayFinishFragment payFinishFragment = new PayFinishFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putFloat("cost", cost);
        args.putString("name", name);
        args.putFloat("actualPay", actualPay);
        args.putFloat("fund", fund);
        args.putFloat("vip", vip);
        payFinishFragment.setArguments(args);
        return payFinishFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_oil_station_pay_finish, container, false);
        order_id = (TextView) rootView.findViewById(R.id.order_id);
        order_cost = (TextView) rootView.findViewById(R.id.order_cost);
        order_name = (TextView) rootView.findViewById(R.id.order_name);
        order_actualPay = (TextView) rootView.findViewById(R.id.order_actualPay);
        order_fund = (TextView) rootView.findViewById(R.id.order_fund);
        tv_to_license = (TextView) rootView.findViewById(R.id.tv_to_license);
        order_finish = (Button) rootView.findViewById(R.id.order_finish);
        btn_share = (Button) rootView.findViewById(R.id.btn_share);
        order_vip = (TextView) rootView.findViewById(R.id.order_vip);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: id and name stay null and every amount
        // stays 0.
        if (args != null) {
            this.id = args.getString("id");
            this.cost = args.getFloat("cost");
            this.name = args.getString("name");
            this.actualPay = args.getFloat("actualPay");
            this.fund = args.getFloat("fund");
            this.vip = args.getFloat("vip");
        }

        setTitle("交易完成");
        setBackIcon();

        order_id.setText(this.id);
        // Each amount is divided by 100 before being formatted to two places, so a stored 12345
        // becomes 123.45 before NumberUtil.format sees it.
        order_cost.setText("￥" + NumberUtil.format(this.cost / 100, 2));
        order_name.setText(this.name);
        order_actualPay.setText("￥" + NumberUtil.format(this.actualPay / 100, 2));
        order_fund.setText("￥" + NumberUtil.format(this.fund / 100, 2));
        order_vip.setText("￥" + NumberUtil.format(this.vip / 100, 2));

        order_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack
                // entry, not just this screen.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_other_logo_share);
                String title = "车蜜基金能直接抵扣现金加油啦！";//标题
                String content = "车蜜加油功能强力上线，将优惠进行到底！";
                // The link uses the share code from the stored user info, empty by default, and
                // the order id of this screen.
                String url = "http://share.carapp.example/native/share/gas_order.html?shareCode="
                        + UserInfoDBHelper.getUserInfo(mContext, "sharecode", "")+"&orderId="+id;

                // The share panel is built on the first tap and then reused, so later taps show
                // the title, text and link built that first time.
                if(mOnekeyShare == null){
                    mOnekeyShare = OnekeyShareUtil.createTextAndImgOnekeyShare(mContext,bitmap,title, content, url);
                }
                mOnekeyShare.show(mContext);
            }
        });

        tv_to_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The help page is added into the fm_null container above this fragment, and
                // addToBackStack lets Back return here.
                fragmentTransaction.add(R.id.fm_null , BaseWebViewFragment.getInstance("http://share.carapp.example/native/help/gas_pay/index.html", ""));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void refacsh() {

    }

    @Override
    public void onSuccess(int apiId, String requestJson) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the menu already holds before the base class adds its
        // own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the order id field inside this method.
        int id = item.getItemId();

        // Home clears the whole back stack like the finish button, and super still runs
        // afterwards.
        if (id == android.R.id.home) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        return super.onOptionsItemSelected(item);
    }
}
