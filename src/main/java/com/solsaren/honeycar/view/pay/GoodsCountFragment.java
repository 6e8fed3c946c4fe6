/*
 * Lets the user pick a quantity for one exchangeable item and then opens the order screen for it.
 * The item is either passed in directly or built from a loosely typed map, where each field is
 * turned into a string and parsed. initUI fills the views and decides whether the quantity can be
 * changed. The arrow clicks change the count text, and a TextWatcher on that text keeps the item's
 * count and the total price in step. Settlement pushes OrderInfoFragment with the same item onto
 * the back stack, while leaving by the toolbar arrow or by a key goes through a confirmation
 * dialog first.
 */
package com.solsaren.honeycar.view.pay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.util.ArithUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Map;

public class GoodsCountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by the whole screen: the TextWatcher and the settlement click write the chosen count
     * into it, and OrderInfoFragment receives this same object.
     */
    private ExchangeGoods exchangeGoods;
    private DisplayImageOptions options;
    private AlertDialog backAlert;

    private ImageView iv_goods_img,
            iv_good_count_dowm, iv_good_count_up;
    private TextView tv_goods_name,
            tv_good_count, tv_good_minimum,
            tv_goods_unit_price, tv_good_money;
    private LinearLayout goods_count_layout;
    private Button tv_go_settlement;

    public static GoodsCountFragment getInstance(ExchangeGoods exchangeGoods) {
        GoodsCountFragment fragment = new GoodsCountFragment();
        fragment.exchangeGoods = exchangeGoods;
        return fragment;
    }

    /**
     * Text fields are built with "" + value, so a missing key yields the text "null". Numeric and
     * flag fields are set only when present and non-empty, and they go through Double.parseDouble
     * before the cast, so both "2" and "2.0" give 2. Text that is not numeric makes parseDouble
     * throw NumberFormatException. Each flag is true when its number is nonzero, with canUseConpon
     * as the one exception.
     */
    public static GoodsCountFragment getInstance(Map<String, Object> map) {
        GoodsCountFragment fragment = new GoodsCountFragment();
        ExchangeGoods exchangeGoods = new ExchangeGoods();
        exchangeGoods.setId("" + map.get("goodsId"));
        exchangeGoods.setGroup("" + map.get("group"));
        exchangeGoods.setName("" + map.get("goodsName"));
        exchangeGoods.setActivityId("" + map.get("activityId"));
        if (map.get("thumbnail") != null && !"".equals("" + map.get("thumbnail")))
            exchangeGoods.setThumbnail(map.get("thumbnail").toString());
        if (map.get("price") != null && !"".equals("" + map.get("price")))
            exchangeGoods.setFuel((float) Double.parseDouble("" + map.get("price")));
        if (map.get("minimum") != null && !"".equals("" + map.get("minimum")))
            exchangeGoods.setMinimum((float) Double.parseDouble("" + map.get("minimum")));
        if (map.get("canUseFund") != null && !"".equals("" + map.get("canUseFund")))
            exchangeGoods.setCanUseFund((int) Double.parseDouble("" + map.get("canUseFund")) != 0);
        if (map.get("isNeedPost") != null && !"".equals("" + map.get("isNeedPost")))
            exchangeGoods.setIsNeedPost((int) Double.parseDouble("" + map.get("isNeedPost")) != 0);
        if (map.get("canUseMoney") != null && !"".equals("" + map.get("canUseMoney")))
            exchangeGoods.setCanUseMoney((int) Double.parseDouble("" + map.get("canUseMoney")) != 0);
        // a zero value enables coupons
        if (map.get("canUseConpon") != null && !"".equals("" + map.get("canUseConpon")))
            exchangeGoods.setCanUseConpon((int) Double.parseDouble("" + map.get("canUseConpon")) == 0);
        if (map.get("count") != null && !"".equals("" + map.get("count")))
            exchangeGoods.setCount((int) Double.parseDouble("" + map.get("count")));
        if (map.get("maxAmount") != null && !"".equals("" + map.get("maxAmount")))
            exchangeGoods.setMaxAmount((int) Double.parseDouble("" + map.get("maxAmount")));

        fragment.exchangeGoods = exchangeGoods;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.act_good_count, container, false);
        iv_goods_img = (ImageView) rootView.findViewById(R.id.iv_goods_img);
        iv_good_count_dowm = (ImageView) rootView.findViewById(R.id.iv_good_count_dowm);
        iv_good_count_up = (ImageView) rootView.findViewById(R.id.iv_good_count_up);
        tv_goods_name = (TextView) rootView.findViewById(R.id.tv_goods_name);
        tv_good_count = (TextView) rootView.findViewById(R.id.tv_good_count);
        tv_good_minimum = (TextView) rootView.findViewById(R.id.tv_good_minimum);
        tv_goods_unit_price = (TextView) rootView.findViewById(R.id.tv_goods_unit_price);
        tv_good_money = (TextView) rootView.findViewById(R.id.tv_good_money);
        tv_go_settlement = (Button) rootView.findViewById(R.id.tv_go_settlement);
        goods_count_layout = (LinearLayout) rootView.findViewById(R.id.goods_count_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的订单");
        setBackIcon();
        // Built once and reused. Only the positive button leaves, through onBackPressed on
        // mContext; the negative button has no listener and only closes the dialog.
        backAlert = new AlertDialog.Builder(mContext).setMessage("离开此页您选购的宝贝需要再次下单，确定离开？")
                .setPositiveButton("去意已决", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.onBackPressed();
                    }
                }).setNegativeButton("我再想想", null).create();

        // Toolbar keeps a single navigation listener, so this one, set after setBackIcon, is the
        // listener in place, and the arrow opens the dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAlert.show();
            }
        });

        // Empty, loading and failed images all fall back to the default goods icon. Images are
        // cached in memory and on disk, decoded as RGB_565, and drawn with corners rounded by 5dp
        // converted to pixels.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_goods_default)
                .showImageOnLoading(R.drawable.icon_goods_default).showImageOnFail(R.drawable.icon_goods_default)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext, 5f))).build();
        initUI();
    }

    private void initUI() {
        ImageLoader.getInstance().displayImage(exchangeGoods.getThumbnail(), iv_goods_img, options);
        tv_goods_name.setText(exchangeGoods.getName());
        // A count of zero or less means the quantity is free to choose, so it starts at 1 with
        // both arrows shown. A positive count is fixed: the arrows are hidden and the count area
        // gets a plain white background.
        if (exchangeGoods.getCount() <= 0) {
            exchangeGoods.setCount(1);
            iv_good_count_dowm.setVisibility(View.VISIBLE);
            iv_good_count_up.setVisibility(View.VISIBLE);
        } else {
            iv_good_count_dowm.setVisibility(View.GONE);
            iv_good_count_up.setVisibility(View.GONE);
            goods_count_layout.setBackgroundResource(R.color.white);
            tv_good_count.setBackgroundResource(R.color.white);
        }
        tv_good_count.setText(exchangeGoods.getCount() + "");
        tv_goods_unit_price.setText(exchangeGoods.getFuel() + "");
        tv_good_money.setText(exchangeGoods.getFuel() + "");
        // The fund amount per item is the unit price minus the item's minimum; for example, price
        // 50 and minimum 20 give 30.
        float minimum = ArithUtil.sub(exchangeGoods.getFuel(), exchangeGoods.getMinimum());
        tv_good_minimum.setText("本商品单件可用车蜜基金" + minimum + "元");
        // Registered after the initial setText, so that first text does not trigger it. From here
        // on, every change to the count text recomputes the total from the unit price and the
        // count through ArithUtil.mul, and stores the count in exchangeGoods.
        tv_good_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int goodsCount = Integer.parseInt(tv_good_count.getText().toString());
                exchangeGoods.setCount(goodsCount);
                tv_good_money.setText(ArithUtil.mul(exchangeGoods.getFuel(), goodsCount) + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iv_good_count_dowm.setOnClickListener(this);
        iv_good_count_up.setOnClickListener(this);
        tv_go_settlement.setOnClickListener(this);
    }

    @Override
    public void refacsh() {

    }

    @Override
    public void onSuccess(int requestID, String json) {
    }

    @Override
    public void onClick(View v) {
        // The displayed text is the source of the current count, so it must stay plain integer
        // text; both arrow branches only ever write count + "".
        int count = Integer.parseInt(tv_good_count.getText().toString());
        switch (v.getId()) {
            case R.id.iv_good_count_dowm:
                // The count never goes below 1, because at 1 the method returns without changes.
                // Stepping down while at or below maxAmount shows the up arrow again if it was
                // hidden on reaching the maximum: with maxAmount 3, count 3 becomes 2 and up is
                // visible again.
                if (count != 1) {
                    if (count <= exchangeGoods.getMaxAmount()) {
                        if (iv_good_count_up.getVisibility() == View.GONE)
                            iv_good_count_up.setVisibility(View.VISIBLE);
                    }
                    count--;
                } else {
                    return;
                }
                tv_good_count.setText(count + "");
                break;
            case R.id.iv_good_count_up:
                // Up stops at maxAmount and hides its arrow once the new count reaches it: with
                // maxAmount 3, count 2 becomes 3 and the up arrow disappears.
                if (count == exchangeGoods.getMaxAmount()) {
                    return;
                }
                count++;
                tv_good_count.setText(count + "");
                if (count == exchangeGoods.getMaxAmount()) {
                    iv_good_count_up.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_go_settlement:
                // The count is copied from the text here so the item carries the shown value even
                // when the watcher never ran, as happens for a fixed count.
                exchangeGoods.setCount(count);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
                        R.anim.dock_left_enter, R.anim.dock_right_exit);
                // add keeps this screen beneath the order screen, and addToBackStack lets back
                // return here. The four animations cover entering and leaving, and their reverse
                // when the entry is popped.
                fragmentTransaction.add(R.id.fm_null, OrderInfoFragment.getInstance(exchangeGoods));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shows the leave dialog for whatever key code arrives and returns true regardless of
        // which key it was.
        backAlert.show();
        return true;
    }
}
