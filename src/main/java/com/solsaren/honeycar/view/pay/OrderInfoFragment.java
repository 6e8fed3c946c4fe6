/*
 * Shows an order checkout screen for one product and submits the order to the server for Alipay or
 * WeChat payment. getInstance stores the product; onActivityCreated sets up the SDKs, dialogs,
 * listeners and broadcast receivers, then queryDate fires a batch of requests. onSuccess routes
 * each reply by the request id saved when the request was built, and stores fund, addresses,
 * coupons and the VIP discount in fields. NeedMoneyChange recomputes the payable amount from those
 * fields whenever one changes. The buy button validates the screen and calls ConfirmPayment; the
 * server reply either launches a payment SDK or ends the order at once through the PAY_FLAG
 * broadcast.
 */
package com.solsaren.honeycar.view.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Coupon;
import com.solsaren.honeycar.entity.Delivery;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.Result;
import com.solsaren.honeycar.entity.Vip;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.ArithUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.alert.OilAddPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler subclass created in onActivityCreated is anonymous, which is why the leak lint is
 * suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class OrderInfoFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private TextView order_address_name,order_address_phone,order_address_address;
	private TextView order_good_name;
	private TextView order_good_money;
	private TextView order_good_need_money;
	private TextView order_good_coupon_count;
	private TextView order_good_coupon_select;
	private TextView tv_to_license;

	// 生成订单
	private TextView order_bay_btn;

	// 添加地址布局
	private RelativeLayout order_add_address;
	// 显示选择地址信息
	private RelativeLayout order_address_layout;

	private LinearLayout order_good_my_money_layout,ly_to_license;
	private CheckBox order_good_use_my_money;

	private LinearLayout order_pay_type_layout;
	private LinearLayout order_pay_ali_layout;
	// 支付方式布局帮助扩大范围
	private LinearLayout order_pay_weixin_layout;
	private CheckBox order_pay_ali,order_pay_weixin;
	private LinearLayout order_good_coupon_layout;
	// 显示列表view
	private ScrollView order_base_scrollview;

	// 备注
	private EditText order_remark;

	/**
	 * Key sent with the coupon and VIP discount queries, built in onActivityCreated as
	 * group:id=count, for example back:42=2.
	 */
	private String goodsId;
	/**
	 * Largest fund amount usable for the whole order, set in initView as (price minus minimum
	 * cash) times count; ConfirmPayment may lower it to the user's fund.
	 */
	private float minimum;

	private ExchangeGoods exchangeGoods;

	/**
	 * Local broadcast action sent when an order completes; payFlagReceiver answers it by showing
	 * alert_payend.
	 */
	public static final String  PAY_FLAG ="pay_flag";

	public static final String PAY_TYPE_ALI="alipay";
	public static final String PAY_TYPE_WX="wxpay";

	// 微信支付
	private IWXAPI wxpay;

	/**
	 * Message.what values for mHandler; SDK_PAY_FLAG carries the raw Alipay result string from the
	 * payment thread.
	 */
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;

	/**
	 * Address used for the order, picked by setAddressInfo; it must be non-null with an id before
	 * a post-requiring order can be placed.
	 */
	private Delivery delivery = null;

	/**
	 * 获取商品信息
	 *
	 * @param exchangGoods
	 *            商品信息
	 * @return 当前页面实例
	 */
	public static OrderInfoFragment getInstance(ExchangeGoods exchangGoods)
	{
		OrderInfoFragment fragment = new OrderInfoFragment();
		fragment.exchangeGoods = exchangGoods;
		return fragment;
	}

	/**
	 * Builds the product from a loosely typed map. A missing key turns into the text "null"
	 * through string concatenation, which onActivityCreated then swaps for "back" in the group.
	 * Numbers go through Double.parseDouble before the cast, so values like "2.0" are accepted.
	 */
	public static OrderInfoFragment getInstance(Map<String, Object> map)
	{
		OrderInfoFragment fragment = new OrderInfoFragment();
		fragment.exchangeGoods = new ExchangeGoods();
		fragment.exchangeGoods.setId(map.get("goodsId")+"");
		fragment.exchangeGoods.setGroup(map.get("group")+"");
		fragment.exchangeGoods.setName(map.get("goodsName")+"");
		fragment.exchangeGoods.setActivityId(map.get("activityId")+"");
		// Each optional key is read only when present and non-empty; otherwise the ExchangeGoods
		// default stays.
		if(map.get("thumbnail")!=null&&!"".equals(map.get("thumbnail")+""))
		{
			fragment.exchangeGoods.setThumbnail(map.get("thumbnail").toString());
		}
		if(map.get("price")!=null&&!"".equals(map.get("price")+""))
		{
			fragment.exchangeGoods.setFuel((float) Double.parseDouble(map.get("price")+""));
		}
		if(map.get("minimum")!=null&&!"".equals(map.get("minimum")+""))
		{
			fragment.exchangeGoods.setMinimum((float) Double.parseDouble(map.get("minimum")+""));
		}
		if(map.get("canUseFund")!=null&&!"".equals(map.get("canUseFund")+""))
		{
			// Numeric flags count as true when nonzero, so "1.0" gives true and "0" gives false.
			fragment.exchangeGoods.setCanUseFund((int) Double.parseDouble(map.get("canUseFund")+"")==0?false:true);
		}
		if(map.get("isNeedPost")!=null&&!"".equals(map.get("isNeedPost")+""))
		{
			fragment.exchangeGoods.setIsNeedPost((int) Double.parseDouble(map.get("isNeedPost")+"")==0?false:true);
		}
		if(map.get("canUseMoney")!=null&&!"".equals(map.get("canUseMoney")+""))
		{
			fragment.exchangeGoods.setCanUseMoney((int) Double.parseDouble(map.get("canUseMoney")+"")==0?false:true);
		}
		if(map.get("canUseConpon")!=null&&!"".equals(map.get("canUseConpon")+""))
		{
			// This flag is mapped the other way round from the others: a zero value gives true.
			fragment.exchangeGoods.setCanUseConpon((int) Double.parseDouble(map.get("canUseConpon")+"")==0?true:false);
		}
		if(map.get("count")!=null&&!"".equals(map.get("count")+""))
		{
			fragment.exchangeGoods.setCount((int)Double.parseDouble(map.get("count")+""));
		}
		if(map.get("maxAmount")!=null&&!"".equals(map.get("maxAmount")+""))
		{
			fragment.exchangeGoods.setMaxAmount((int)Double.parseDouble(map.get("maxAmount")+""));
		}
		return fragment;
	}

	// 存放地址信息
	private List<Delivery> list_address = new ArrayList<Delivery>();
	/**
	 * Coupons from the coupon query; the default flags on its entries decide which coupon
	 * setCoupon applies.
	 */
	private List<Coupon> list_coupon = new ArrayList<>();
	private ProgressDialog progressDialog;
	/**
	 * Completion dialog; its only button calls onBackPressed and it can't be cancelled, so closing
	 * it always leaves this screen.
	 */
	private AlertDialog alert_payend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Only finds views here; everything that reads exchangeGoods or mContext waits until
		// onActivityCreated.
		View rootView = inflater.inflate(R.layout.act_order_info, container,
				false);
		order_base_scrollview =  rootView.findViewById(R.id.order_base_scrollview);
		// 添加地址布局
		order_add_address = rootView.findViewById(R.id.order_add_address);
		// 商品名字

		order_good_name = rootView.findViewById(R.id.order_good_name);
		// 商品单价
		tv_goods_unit_price= rootView.findViewById(R.id.tv_goods_unit_price);
		// 商品数量
		order_goods_count = rootView.findViewById(R.id.order_goods_count);
		// 备注
		order_remark = rootView.findViewById(R.id.order_remark);
		// 商品金额
		order_good_money = rootView.findViewById(R.id.order_good_money);
		tv_goods_count = rootView.findViewById(R.id.tv_goods_count);
		order_pay_ali = rootView.findViewById(R.id.order_pay_ali);
		order_pay_weixin = rootView.findViewById(R.id.order_pay_weixin);
		order_pay_ali_layout = rootView.findViewById(R.id.order_pay_ali_layout);
		order_pay_weixin_layout = rootView
				.findViewById(R.id.order_pay_weixin_layout);
		order_good_use_my_money = rootView
				.findViewById(R.id.order_good_use_my_money);
		tv_goods_my_money = rootView.findViewById(R.id.tv_goods_my_money);
		tv_good_minimum = rootView.findViewById(R.id.tv_good_minimum);
		order_good_coupon_layout = rootView.findViewById(R.id.order_good_coupon_layout);
		order_good_coupon_count = rootView.findViewById(R.id.order_good_coupon_count);
		order_good_coupon_select = rootView.findViewById(R.id.order_good_coupon_select);
		tv_to_license = rootView.findViewById(R.id.tv_to_license);
		// 需要支付金额
		order_good_need_money = rootView.findViewById(R.id.order_good_need_money);
		// 购买按钮
		order_bay_btn = rootView.findViewById(R.id.order_bay_btn);

		// 收货地址信息
		order_address_name = rootView.findViewById(R.id.order_address_name);
		order_address_phone = rootView
				.findViewById(R.id.order_address_phone);
		order_address_address = rootView
				.findViewById(R.id.order_address_address);
		order_good_my_money_layout = rootView
				.findViewById(R.id.order_good_my_money_layout);
		order_pay_type_layout = rootView
				.findViewById(R.id.order_pay_type_layout);

		ly_to_license = rootView.findViewById(R.id.ly_to_license);// 认证

		// 是否需要邮费
		order_post_layout = rootView.findViewById(R.id.order_post_layout);
		// 选择地址布局
		order_address_layout = rootView.findViewById(R.id.order_address_layout);
		iv_goods_img = rootView.findViewById(R.id.iv_goods_img);

		order_vip_discount_money = rootView.findViewById(R.id.order_vip_discount_money);
		layout_vip = rootView.findViewById(R.id.layout_vip);
		return rootView;
	}

	/**
	 * Created in onActivityCreated; the Alipay thread posts its result here so the toasts run on
	 * the main thread.
	 */
	public Handler mHandler;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// 标题
		setTitle("支付中心");
		// 后退按钮
		setBackIcon();

		// Empty or literal "null" groups become "back" so that goodsId never holds the word null.
		if(TextUtils.isEmpty(exchangeGoods.getGroup())||"null".equals(exchangeGoods.getGroup()))
		{
			exchangeGoods.setGroup("back");
		}

		// Must come before queryDate, which puts goodsId into the coupon and VIP requests.
		goodsId = exchangeGoods.getGroup()+":"+exchangeGoods.getId()+"="+exchangeGoods.getCount();
		// 生成支付开放库
		alipay = new PayTask(this.mContext);

		// 注册微信支付
		wxpay = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID",
				false);
		// Registration is needed before wxpay.sendReq in onSuccess can hand a payment to the
		// WeChat app.
		wxpay.registerApp("YOUR_WX_APP_ID");
		// 对话框
		progressDialog = new ProgressDialog(mContext,
				R.style.CustomAlertDialogBackground);
		progressDialog.setMessage("正在生成订单");
		progressDialog.setCancelable(false);
		// Built once here and shown later from payFlagReceiver, so a second PAY_FLAG shows the
		// same dialog again.
		alert_payend = new AlertDialog.Builder(mContext,R.style.CustomAlertDialogBackground)
			    .setTitle("车蜜提示您")
			    .setMessage("系统已收到您的订单，请在订单列表中查看详情。")
			    .setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
			         public void onClick(
			        DialogInterface dialog, int which)
			         {
			        	 mContext.onBackPressed();
			         }
			     })
			    .setCancelable(false)
			    .create();

		// Same placeholder image for loading, empty URL and failure; corners rounded by 5dp
		// converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_goods_default)
				.showImageOnLoading(R.drawable.icon_goods_default)
				.showImageOnFail(R.drawable.icon_goods_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(mContext,5)))
				.build();
 
		// initView fills the screen from exchangeGoods, then queryDate starts the network batch
		// whose replies arrive in onSuccess.
		initView();
		queryDate();
		// Handles results posted back from the Alipay thread and turns the status code into a
		// toast.
		mHandler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{

				switch (msg.what)
				{
					case SDK_PAY_FLAG:
					{
						// Result parses the Alipay status string; status 9000 means success, 8000
						// means the result is still being confirmed, and any other status is shown
						// as failure.
						Result payResult = new Result((String) msg.obj);
						/**
						 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
						 */
						String resultStatus = payResult.resultStatus;
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000"))
						{
							// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
							Toast.makeText(mContext, "支付成功",
									Toast.LENGTH_SHORT).show();
							// Success goes through the same PAY_FLAG broadcast as fund-only
							// orders, so both paths end in alert_payend.
							AppUtil.sendLocalBroadcast(mContext, new Intent(PAY_FLAG));
						} else
						{
							// 判断resultStatus 为非9000则代表可能支付失败
							// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
							if (TextUtils.equals(resultStatus, "8000"))
							{
								Toast.makeText(mContext, "支付结果确认中",
										Toast.LENGTH_SHORT).show();

							} else
							{
								// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
								Toast.makeText(mContext, "支付失败",
										Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
					case SDK_CHECK_FLAG:
					{
						// No code in this fragment posts SDK_CHECK_FLAG; any sender's msg.obj is
						// shown as text.
						Toast.makeText(mContext, "检查结果为：" + msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					}

					default:
					break;
				}
			}
		};

		cityDBHelper = new CityDBHelper(mContext);

		order_bay_btn.setOnClickListener(this);
		// 添加地址
		order_add_address.setOnClickListener(this);
		// 选择支付方式
		order_pay_ali_layout.setOnClickListener(this);
		order_pay_weixin_layout.setOnClickListener(this);

		order_pay_weixin.setOnCheckedChangeListener(this);
		order_pay_ali.setOnCheckedChangeListener(this);

		tv_to_license.setOnClickListener(this);

		order_good_coupon_layout.setOnClickListener(this);

		order_good_my_money_layout.setOnClickListener(this);

		order_address_layout.setOnClickListener(this);

		// Fires for PAY_FLAG, whether sent after Alipay success or after a server reply with no
		// payInfo.
		payFlagReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				alert_payend.show();
			}
		};
		// Re-runs the whole query batch when an address is added, which refreshes fund, coupons
		// and the VIP discount as well.
		updateAddressReceiver= new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals("add_address", intent.getAction())) {
					queryDate();
				}
			}
		};

		// Both receivers are registered here and unregistered in onDestroy; a change to either
		// point must keep them paired.
		AppUtil.registerLocalBroadcast(mContext,updateAddressReceiver,new IntentFilter("add_address"));
		AppUtil.registerLocalBroadcast(mContext,payFlagReceiver,new IntentFilter(PAY_FLAG));
	}
	private ImageView iv_goods_img;
	private TextView tv_goods_unit_price;
	private TextView order_goods_count;
	private TextView tv_goods_count;
	private TextView order_vip_discount_money;//vip价
	private RelativeLayout layout_vip;//vip layout

	/**
	 * Fills the static product parts; also called again when the goods-detail reply replaces
	 * exchangeGoods.
	 */
	private void initView()
	{

		ImageLoader.getInstance().displayImage(exchangeGoods.getThumbnail(),iv_goods_img,options);
		order_post_layout.setVisibility(exchangeGoods.isNeedPost()?View.VISIBLE:View.GONE);
		order_good_name.setText(exchangeGoods.getName());
		// Both amounts start as price times count; NeedMoneyChange later overwrites the payable
		// text with discounts applied.
		order_good_money.setText(ArithUtil.mul(exchangeGoods.getFuel(),exchangeGoods.getCount())+"");
		order_good_need_money.setText(ArithUtil.mul(exchangeGoods.getFuel(),exchangeGoods.getCount())+"");
		tv_goods_count.setText("共"+exchangeGoods.getCount()+"件商品");
		order_goods_count.setText("x"+exchangeGoods.getCount());
		tv_goods_unit_price.setText(exchangeGoods.getFuel()+"");
		minimum = ArithUtil.sub(exchangeGoods.getFuel(),exchangeGoods.getMinimum());
		tv_good_minimum.setText("本商品单件最多可使用车蜜基金"+minimum+"元");
		minimum = ArithUtil.mul(minimum,exchangeGoods.getCount());
		order_good_my_money_layout.setVisibility(exchangeGoods.isCanUseFund()?View.VISIBLE:View.GONE);// 是否可使用基金
		// 需要支付_去掉使用车蜜基金金额
		order_good_use_my_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				NeedMoneyChange();
			}
		});

		// The flag is forced to true before the check, so the coupon row is always shown here.
		exchangeGoods.setCanUseConpon(true);
		if(exchangeGoods.isCanUseConpon())
		{
			order_good_coupon_layout.setVisibility(View.VISIBLE);
		}else{
			order_good_coupon_layout.setVisibility(View.GONE);
		}


		// The verification link row is shown only to users UserInfoDBHelper does not report as
		// verified.
		if(UserInfoDBHelper.isAuthenticateUser(mContext)){
			ly_to_license.setVisibility(View.GONE);
		}else {
			ly_to_license.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Recomputes the payable amount from price, count, vip_money, couponprice and fund. For
	 * example, price 10, count 2, minimum 3, VIP factor 0.9, coupon 5 and fund 20 (mul and sub
	 * taken as product and difference): total 20, VIP price 9 per item, 18 for the order, VIP
	 * saving 2, 13 after the coupon, fund cap 20 minus 6 is 14, fund used 14, payable floored to
	 * 0, and the payment section is hidden.
	 */
	private void NeedMoneyChange()
	{
		//购买的数量
		int goodsCount = exchangeGoods.getCount();
		//不可使用基金的最低消费
		float need_rmb = ArithUtil.mul(exchangeGoods.getMinimum(),exchangeGoods.getCount());
		//一共需要支付的金额
		float total = ArithUtil.mul(exchangeGoods.getFuel(),goodsCount);
		//使用vip折扣后的价钱
		float vip_price =  ArithUtil.mul(exchangeGoods.getFuel(),vip_money,2,0);
		//计算一共需要花的钱
		float need_money = ArithUtil.mul(vip_price,goodsCount);
		//vip优惠的钱
		float vip_coupon = ArithUtil.sub(total,need_money);
		// VIP saving is total minus the discounted total; with a factor of 1 it shows 0.
		order_vip_discount_money.setText(NumberUtil.format(vip_coupon,2));

		// 优惠券金额
		need_money = ArithUtil.sub(need_money,couponprice);
		// 防止负数
		if(need_money<0){
			// A coupon larger than the discounted total leaves 0, not a negative amount.
			need_money = (float)0.0;
		}
		//是否使用基金
		if(order_good_use_my_money.isChecked())
		{
			// 可以使用车蜜基金的最大金额
			float minimum_money = ArithUtil.sub(total,need_rmb);
			// 防止 负数
			if(minimum_money<0)
			{
				minimum_money=(float)0.0;
			}
			// Fund used is the smaller of the user's fund and the cap of total minus the cash
			// minimum.
			float use_fund;
			// 如果自己拥有的基金大于可以使用的金额
			if(fund > minimum_money)
			{
				use_fund = minimum_money;
			}else{
				use_fund = fund;
			}
			minimum_money = ArithUtil.sub(need_money,use_fund);
			// 减掉可以使用车蜜基金的账户
			need_money = ArithUtil.sub(need_money,use_fund);
			// 防止负数
			if(need_money<0){
				need_money = (float)0.0;
			}
			// 是否存在需要支付金额
			if(need_money > 0)
			{
				// 是否可以使用现金支付
				order_pay_type_layout.setVisibility(exchangeGoods.isCanUseMoney()?View.VISIBLE:View.GONE);
			}else{
				// Nothing left to pay, so no payment method is asked for; onClick checks this
				// visibility to decide whether a method is required.
				order_pay_type_layout.setVisibility(View.GONE);
			}
			//显示金额
			order_good_need_money.setText(NumberUtil.format(need_money,2));
		}else{
			// 不使用车蜜基金
			order_good_need_money.setText(NumberUtil.format(need_money,2));
			// Without fund the payment section depends only on whether cash payment is allowed,
			// even when the amount is 0.
			order_pay_type_layout.setVisibility(exchangeGoods.isCanUseMoney()?View.VISIBLE:View.GONE);
		}
		// Scrolls to the current position, keeping the scroll where it is after the text and
		// visibility changes.
		order_base_scrollview.scrollTo(0,order_base_scrollview.getScrollY());
	}

	/**
	 * Asks for the SKU detail; onSuccess matches the reply by queryGoodsId, replaces exchangeGoods
	 * and re-runs initView.
	 */
	private void querGoodsInfo()
	{

		RequestGson request_querGoods = new RequestGson();
		Map<String,String> map = new HashMap<>();
		map.put("skuId",exchangeGoods.getId());
		request_querGoods.setParams(map);
		request_querGoods.setMethod("sku.query_detail");
		queryGoodsId = request_querGoods.getId();
		asyncTask(request_querGoods,true);
	}

	/**
	 * Re-reads the default flags in list_address and list_coupon, the same list objects passed to
	 * the selection fragments in onClick, and redraws address and coupon.
	 */
	@Override
	public void refacsh()
	{
		setAddressInfo();
		setCoupon();
	}

	/**
	 * With no coupons loaded it returns at once, leaving couponprice and the label as they were.
	 */
	private void setCoupon()
	{
		if(list_coupon == null || list_coupon.size()==0)
		{
			return ;
		}
		// The loop doesn't stop at a match, so when several coupons are default the last one wins.
		int select_index = -1;
		for(int i =0;i<list_coupon.size();i++){
			if(list_coupon.get(i).isDefault()){
				select_index = i;
			}
		}

		// No default coupon clears the tag, which ConfirmPayment then sends as the text "null" for
		// couponId.
		if(select_index == -1)
		{
			order_good_coupon_select.setText("未使用");
			order_good_coupon_select.setTag(null);
			couponprice = 0;
			NeedMoneyChange();
		}else{
			Coupon coupon = list_coupon.get(select_index);
			order_good_coupon_select.setText(coupon.getName());
			order_good_coupon_select.setTag(coupon.getId());
			couponprice =coupon.getPrice();
			NeedMoneyChange();
		}
	}

	/**
	 * Each branch matches a request id saved when that request was built; ids start at -1, so an
	 * id not yet built never matches a real reply.
	 */
	@Override
	public void onSuccess(int requestId, String result)
	{
		Gson gson = new Gson();
		// 基金金额
		if (requestId == id1)
		{
			// The server amount is divided by 100 before display and use; "2500" becomes 25.0, and
			// ConfirmPayment multiplies by 100 again.
			fund= Float.parseFloat(result)/100;
			tv_goods_my_money.setText(NumberUtil.format(fund, 2));
		}// 地址信息
		else if (requestId == id2)
		{
			// Replaces the address list and redraws; setAddressInfo keeps an earlier delivery when
			// no entry is default.
			list_address = gson.fromJson(result, new TypeToken<List<Delivery>>()
			{
			}.getType());
			setAddressInfo();
		}// 优惠券信息
		else if (requestId == id3)
		{
			// Only updates the count label; the chosen coupon is applied later through refacsh and
			// setCoupon.
			list_coupon = gson.fromJson(result,new TypeToken<List<Coupon>>(){}.getType());
			order_good_coupon_count.setText(list_coupon.size()+"张可用");
		}// 支付Info
		else if (requestId == id4)
		{
			// Order reply: an empty or "null" payInfo means the order is finished with no SDK
			// step, "alipay" launches Alipay, and anything else is read as a WeChat prepay object.
			if (null != result) {
			      try {
						JSONObject jsonObject = new JSONObject(result);
						final String platform = jsonObject.optString("platform");
						final String payInfo = jsonObject.optString("payInfo");
						// 返回服务端创建成功信息
						// 支付 json
						if (TextUtils.isEmpty(payInfo) || TextUtils.equals("null", payInfo))
						{
							// 路演活动支付成功返回信息
							FuelEvent fuelEvent = gson.fromJson(jsonObject.optString("fuelEvent"), FuelEvent.class);
							// An event in the reply is shown as a popup one second later, anchored
							// to the product name view.
							if(fuelEvent!=null)
							{
								// A new Handler here binds to the main looper, since onSuccess
								// runs on that thread when it creates it.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										OilAddPopWindow oilAddPopWindow = new OilAddPopWindow(mContext, fuelEvent);
										oilAddPopWindow.showPopupWindow(order_good_name);
									}
								}, 1000);
							}

							progressDialog.dismiss();
							AppUtil.sendLocalBroadcast(mContext,new Intent(PAY_FLAG));
							// 获取支付宝支付信息
						} else if (PAY_TYPE_ALI.equals(platform)) {
							// PayTask.pay blocks until the user finishes, so it runs on its own
							// thread and posts the result to mHandler.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 调用sdk支付
									String result = alipay.pay(payInfo, true);

									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} else {
							// payInfo is parsed again as JSON; a retcode key is treated as an
							// error reply and its retmsg shown.
							JSONObject json = new JSONObject(payInfo);
							if(null == json || json.has("retcode") ){
								Toast.makeText(mContext, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
							}else{
								// Each field is copied from the prepay JSON into the WeChat
								// request; a missing key throws JSONException, which is only
								// logged.
								PayReq req = new PayReq();
								req.appId			= json.getString("appid");
								req.partnerId		= json.getString("mch_id");
								req.prepayId		= json.getString("prepay_id");
								req.nonceStr		= json.getString("nonce_str");
								req.timeStamp		= json.getString("timestamp");
								req.packageValue	= json.getString("package");
								req.sign			= json.getString("sign");
								wxpay.sendReq(req);
							}
						}
				} catch (JSONException e) {
						// A malformed reply only logs; the dismiss below still closes the progress
						// dialog.
						e.printStackTrace();
				}
	   		}
			// Reached for every order reply, so the progress dialog closes whichever payment path
			// was taken.
			progressDialog.dismiss();
		} else if (vipDiscountId == requestId) {
			if (result != null) {
				// vip_money is the price multiplier; 1 or more hides the VIP row, less than 1
				// shows it, and the total is recomputed either way.
				final Vip vip = gson.fromJson(result, Vip.class);
				vip_money = vip.getDiscount();
				if (vip_money >= 1) {
					layout_vip.setVisibility(View.GONE);
				} else {
					layout_vip.setVisibility(View.VISIBLE);
				}
				NeedMoneyChange();
			}
		}else if(queryGoodsId ==requestId)
		{
			if (result != null) {
				// Replaces the whole product with the server's copy, so fields set from the map or
				// the caller are discarded.
				exchangeGoods = gson.fromJson(result,ExchangeGoods.class);
				initView();
			}
		}
	}

	/**
	 * Any failed request closes the progress dialog, not only the order request.
	 */
	@Override
	public void onFail(int requestId, String error)
	{
		super.onFail(requestId, error);
		progressDialog.dismiss();
	}

	private CityDBHelper cityDBHelper;
	/**
	 * 设置用户地址信息和个人信息
	 */
	private void setAddressInfo()
	{
		// 如果存在地址
		if (list_address != null && list_address.size() > 0)
		{
			// 将添加地址布局设置关闭
			order_add_address.setVisibility(View.GONE);
			// 将地址信息显示
			order_address_layout.setVisibility(View.VISIBLE);
			// The first default address is taken; when none is default, delivery stays as set
			// before, and the last address is used only if nothing was picked yet.
			for (int i = 0; i < list_address.size(); i++)
			{
				if (list_address.get(i).isDefault())
				{
					delivery = list_address.get(i);
					break;
				}
			}
			// 没有默认地址时，使用最后一个地址
			if (delivery == null)
			{
				delivery = list_address.get(list_address.size() - 1);
			}
			// 显示地址
			order_address_name.setText(delivery.getName());
			order_address_phone.setText(delivery.getTel());
			// The region text from CityDBHelper is added only for a non-empty city code; the
			// street address always follows a space.
			String address = "";
			String cityCode = delivery.getCityCode();
			if(!TextUtils.isEmpty(cityCode)){
				address = address + cityDBHelper.getAddress(cityCode," ");
			}
			order_address_address.setText(address + " " + delivery.getAddress());
		}// 如果没有地址显示添加地址布局
		else
		{
			order_add_address.setVisibility(View.VISIBLE);
			order_address_layout.setVisibility(View.GONE);
			// Clearing delivery makes the buy button refuse post-requiring orders until an address
			// exists.
			delivery = null;
		}
	}

	/**
	 * Starts a transaction for every click, but commits it only for the cases that open another
	 * fragment.
	 */
	@Override
	public void onClick(View v)
	{
		FragmentTransaction fragmentTransaction =  ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

		fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
		switch (v.getId())
		{
			case R.id.tv_to_license://跳转认证页面
			fragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance("http://share.example/native/share/driver_certified_rights.html",""));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
			case R.id.order_good_coupon_layout:
				// With no coupons the row does nothing, so the selection screen never opens on an
				// empty list.
				if(list_coupon == null || list_coupon.size()==0){
					return  ;
				}else{
					fragmentTransaction.add(R.id.fm_null, CouponSelectFragment.getInstance(list_coupon));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
				break;

			// 微信点击
			case R.id.order_pay_weixin_layout:
			{
				// Tapping the row flips the checkbox; onCheckedChanged then unchecks the other
				// method.
				order_pay_weixin.setChecked(order_pay_weixin.isChecked() ? false
						: true);
			}
			break;
			case R.id.order_pay_ali_layout:
			{
				// 支付宝点击
				order_pay_ali.setChecked(order_pay_ali.isChecked() ? false
						: true);
			}
			break;
			case R.id.order_add_address:
			{
				// 进入地址添加页面
				fragmentTransaction.add(R.id.fm_null, AddAddressFragment.getInstance(null));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
			case R.id.order_address_layout:
			{

				fragmentTransaction.add(R.id.fm_null, AddressSelectFragment.getInstance(list_address));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
			case R.id.order_good_my_money_layout:
			{
				order_good_use_my_money
						.setChecked(order_good_use_my_money.isChecked() ? false : true);
			}
			break;
			case R.id.order_bay_btn:
			{
				// Post-requiring goods need a delivery with a non-empty id before ordering.
				if(exchangeGoods.isNeedPost() && (delivery==null||TextUtils.isEmpty(delivery.getId())))
				{
					Toast.makeText(mContext, "请选择收货地址", 0).show();
					return;
				}

				// A payment method is required only when NeedMoneyChange left the payment section
				// visible.
				if(order_pay_type_layout.getVisibility()==View.VISIBLE)
				{
					// 选择支付方式
					if(!order_pay_ali.isChecked()&&!order_pay_weixin.isChecked())
					{
						Toast.makeText(mContext, "请选择支付方式", 0).show();
						return;
					}else if(order_pay_weixin.isChecked()&&!AppUtil.isWXAppInstalledAndSupported((FragmentActivity) mContext))
					{
						// 如果没有安装微信需要,引导用户安装微信
						DialogUtil.showMsg(mContext, "请安装微信后重试！");
						return;
					}
				}else{
					// Reads the payable amount back from the displayed text, so it depends on that
					// text staying a parsable number.
					if(!exchangeGoods.isCanUseMoney() && Float.parseFloat(order_good_need_money.getText().toString()) > 0)
					{
						Toast.makeText(mContext, "支付失败，车蜜基金不足", 0).show();
						return;
					}
				}

				// The dialog is not cancellable and closes only in onSuccess or onFail for a
				// request.
				progressDialog.show();
				// 开始请求订单
				ConfirmPayment();
			}
			break;
			default:
			break;
		}
	}

	/**
	 * Check的点击
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only a check turning on acts, so unchecking one method from the other doesn't cascade
		// back.
		if (isChecked)
		{
			// 将所有圆圈的选中状态设置为false
			switch (buttonView.getId())
			{
				case R.id.order_pay_weixin:
				{
					order_pay_ali.setChecked(false);
					break;
				}
				case R.id.order_pay_ali:
				{
					order_pay_weixin.setChecked(false);
					break;
				}
			}
		}
	}

	/**
	 * Request ids for fund (id1), addresses (id2), coupons (id3) and the order (id4), matched in
	 * onSuccess.
	 */
	private int id1 = -1;
	private int id2 = -1;
	private int id3 = -1;
	private int id4 = -1;
	private TextView tv_goods_my_money;
	private TextView tv_good_minimum;
	private BroadcastReceiver updateAddressReceiver;
	private BroadcastReceiver payFlagReceiver;
	private LinearLayout order_post_layout;//是否需要邮费
	private DisplayImageOptions options;
	private int vipDiscountId = -1;
	/**
	 * VIP price multiplier from the discount query; it stays 0 until that reply arrives.
	 */
	private float vip_money;

	private int queryGoodsId = -1;
	/**
	 * 查询基金金额和地址信息
	 */
	private void queryDate()
	{
		// All queries go out in one batch; the coupon and address requests are added only when the
		// product allows coupons or needs post.
		List<RequestGson> list = new ArrayList<>();
		// 查询金额
		{
			RequestGson request_fuel = new RequestGson();
			request_fuel.setMethod("user.query_fund");
			id1 = request_fuel.getId();
			list.add(request_fuel);
		}

		if(exchangeGoods.isCanUseConpon())
		{
			RequestGson request_coupon = new RequestGson();
			request_coupon.setMethod("coupon.query_list_by_goods_id");
			Map<String,Object> map = new HashMap<>();
			map.put("goods_id",goodsId);
			request_coupon.setParams(map);
			id3 = request_coupon.getId();
			list.add(request_coupon);
		}

		if(exchangeGoods.isNeedPost())
		{
			// 查询地址
			{
				RequestGson request_address = new RequestGson();
				request_address
						.setMethod("user.query_delivery_list");
				id2 = request_address.getId();
				list.add(request_address);
			}
		}

		// The VIP query is always sent and uses goodsId, so onActivityCreated must build goodsId
		// first.
		RequestGson request_vip = new RequestGson();
		Map<String,String> map = new HashMap<>();
		map.put("goodsId",goodsId);
		request_vip.setParams(map);
		// 查询vip折扣
		request_vip.setMethod("order.query_vip_discount");
		vipDiscountId = request_vip.getId();
		list.add(request_vip);
		// 去请求
		asyncTask(list, true);
	}

	/**
	 * Created in onActivityCreated; used only from the payment thread started in onSuccess.
	 */
	private PayTask alipay;

	/**
	 * 请求生成服务器订单
	 */
	private void ConfirmPayment()
	{

		// Builds the order request; id4 lets onSuccess recognise its reply.
		RequestGson requestGson = new RequestGson();
		requestGson.setMethod("fuel.request_pay_info_v2");
		Map<String, Object> map = new HashMap<String, Object>();
		// An empty activity id is sent as "0".
		map.put("activityId", TextUtils.isEmpty(exchangeGoods.getActivityId())?"0":exchangeGoods.getActivityId());
		map.put("goodsId",exchangeGoods.getId());
		map.put("count",exchangeGoods.getCount());
		// delivery is dereferenced only for post-requiring goods, which the buy-button check
		// already guaranteed.
		map.put("deliveryId", exchangeGoods.isNeedPost()?delivery.getId():"");
		if (order_good_use_my_money.isChecked())
		{
			// Same payable amount as NeedMoneyChange before fund: discounted price times count
			// minus coupon, floored at 0.
			float need_money1 = Math.max(0, ArithUtil.sub(ArithUtil.mul(ArithUtil.mul(exchangeGoods.getFuel(),vip_money,2,0),exchangeGoods.getCount()),couponprice));
			// The cap is written back into minimum, so later orders from this screen start from
			// the lowered value.
			if(minimum>fund)
			{
				minimum=fund;
			}
			if(minimum>need_money1)
			{
				// Fund sent is the smaller of the cap and the payable amount, times 100 to match
				// the server's units.
				map.put("fund", need_money1*100);
			}else{
				map.put("fund", minimum*100);
			}
		}

		// With neither method checked no platform key is sent, which happens when the payment
		// section is hidden.
		if(order_pay_ali.isChecked())
		{
			map.put("platform", PAY_TYPE_ALI);
		}else if(order_pay_weixin.isChecked())
		{
			map.put("platform", PAY_TYPE_WX);
		}
		map.put("remark", order_remark.getText()+"");
		map.put("sign", "");
		map.put("couponId",order_good_coupon_select.getTag()+"");
		requestGson.setParams(map);
		id4 = requestGson.getId();
		asyncTask(requestGson, true);
	}

	/**
	 * Unregisters the two receivers registered in onActivityCreated.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 注销广播
		AppUtil.unregisterLocalBroadcast(mContext,updateAddressReceiver);
		AppUtil.unregisterLocalBroadcast(mContext,payFlagReceiver);
	}

	/**
	 * Price of the selected coupon, set by setCoupon and subtracted in NeedMoneyChange and
	 * ConfirmPayment.
	 */
	private float couponprice;//优惠券的金额

	/**
	 * User fund after dividing the server value by 100; it stays 0 until the fund reply arrives.
	 */
	public float fund;
}
