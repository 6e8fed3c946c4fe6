/*
 * Shows a coupon that can still be redeemed: its name, description and notice, its serial number
 * as text and as a QR image, and a live countdown to expiry. The IBox comes in through
 * getInstance. onActivityCreated sizes the QR image, creates a main-thread Handler, then fills the
 * views. The countdown runs on a java.util.Timer thread whose task posts the remaining
 * milliseconds to that Handler, because views may only be touched on the main thread.
 * onDestroyView cancels the timer.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class BusinessOrderInfoInProgressFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	/**
	 * Message code that cancels the countdown timer from the main thread.
	 */
	private static final int TIME_END = -1;

	/**
	 * Message code whose obj is the remaining time in milliseconds, boxed as a Long.
	 */
	private static final int UPDATE_TIME = 1;

	/**
	 * 卡券数据
	 */
	public IBox conpon;

	/**
	 * 界面布局所需控件
	 */
	private TextView btn_business_to_available_list;
	private ImageView order_identifyingCode_img;
	private TextView service_name;
	private TextView order_identifyingCode_text;
	private TextView order_deadline;
	private TextView service_explain;
	private TextView service_notice;
	/**
	 * 有效期倒计时
	 */
	private Timer deadline_timer;

	/**
	 * Created on the main thread in onActivityCreated, so messages sent from the timer thread are
	 * handled on the main thread.
	 */
	private Handler header;

	/**
	 * Static, so the pixel size set in onActivityCreated is shared by all instances; it stays 0
	 * until then.
	 */
	private static int QR_WIDTH = 0;
	private static int QR_HEIGHT = 0;

	public static Fragment getInstance(IBox conpon) {
		BusinessOrderInfoInProgressFragment contentFm = new BusinessOrderInfoInProgressFragment();
		contentFm.conpon = conpon;
		// The timer is first made here; setOrderInfo makes a new one after the view has released it.
		contentFm.deadline_timer = new Timer();
		return contentFm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_business_order_info_inprograss, container, false);

		btn_business_to_available_list = (TextView) rootView.findViewById(R.id.btn_business_to_available_list);
		order_identifyingCode_img = (ImageView) rootView.findViewById(R.id.order_identifyingCode_img);
		service_name = (TextView) rootView.findViewById(R.id.service_name);
		order_identifyingCode_text = (TextView) rootView.findViewById(R.id.order_identifyingCode_text);
		order_deadline = (TextView) rootView.findViewById(R.id.order_deadline);
		service_explain = (TextView) rootView.findViewById(R.id.service_explain);
		service_notice = (TextView) rootView.findViewById(R.id.service_notice);

		btn_business_to_available_list.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置二维码尺寸
		QR_WIDTH = DensityUtil.dip2px(mContext, 200);
		QR_HEIGHT = DensityUtil.dip2px(mContext, 200);
		header = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				case TIME_END:
					deadline_timer.cancel();
					break;
				case UPDATE_TIME:
					// Unboxes the Long that the timer task put in obj; the task sends it only when
					// the value is not negative.
					long time = (Long) msg.obj;
					order_deadline.setText(FormatUtil.longToTime(time));
					break;
				}
			}
		};

		// The Handler must exist before setOrderInfo, because the first timer run has no delay and
		// posts to it at once.
		setServiceInfo();
		setOrderInfo();
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer thread, so no more updates are posted to views that are gone. Setting
		// the field to null lets setOrderInfo make a fresh Timer when the view is rebuilt, since a
		// cancelled Timer accepts no new tasks.
		if (deadline_timer != null) {
			deadline_timer.cancel();
			deadline_timer = null;
		}
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("支付码");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 设置服务信息
	 */
	public void setServiceInfo() {
		if (conpon != null) {
			if (!TextUtils.isEmpty(conpon.getName())) {
				service_name.setText(conpon.getName());
			}

			if (!TextUtils.isEmpty(conpon.getIntroduction())) {
				service_explain.setText(Html.fromHtml(conpon.getIntroduction()));
			}

			if (!TextUtils.isEmpty(conpon.getNotice())) {
				service_notice.setText(Html.fromHtml(conpon.getNotice()));
			}
		}
	}

	private void setOrderInfo() {
		// 设置卡券信息
		if (conpon != null) {
			if (!TextUtils.isEmpty(conpon.getSerialNo())) {
				order_identifyingCode_text.setText(conpon.getSerialNo());
				// 生成二维码
				createQRImage(conpon.getSerialNo());
			}

			// An expiry already in the past shows a placeholder and starts no countdown.
			if (conpon.getExpireTime() < System.currentTimeMillis()) {
				order_deadline.setText("--分--秒");

			} else {
				if (deadline_timer == null) {
					deadline_timer = new Timer();
				}
				// Captures this Timer so the task cancels the one it runs on, even if the field is
				// later set to null.
				final Timer timer = deadline_timer;
				// Fires at once and then every 1000 ms; the timer is cancelled when the view
				// goes away or when the time runs out.
				deadline_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Remaining milliseconds. For example, an expiry 90000 ms ahead gives
						// 90000 now and 89000 one tick later.
						final long time = (conpon.getExpireTime() - System.currentTimeMillis());

						if (time < 0) {
							// Cancels the whole Timer, so its thread ends too.
							timer.cancel();
						} else {
							Message msg = new Message();
							msg.what = UPDATE_TIME;
							msg.obj = time;
							header.sendMessage(msg);
						}

					}
				}, 0, 1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the parent fragment's manager, so the list is added to that manager's fm_null on
		// top of the parent page. addToBackStack lets Back remove it.
		FragmentManager manage = getParentFragment().getFragmentManager();
		FragmentTransaction transaction = manage.beginTransaction();
		transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter,
				R.anim.dock_right_exit);
		switch (v.getId()) {
		case R.id.btn_business_to_available_list:
			// Appending an empty string turns goodsId into the String that getInstance takes.
			transaction.add(R.id.fm_null, BusinessAvailableListFragment.getInstance(conpon.getGoodsId() + ""));
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		}
	}

	/**
	 * 生成二维码
	 * 
	 * @param url
	 *            要生产二维码的url地址
	 */
	public void createQRImage(String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// Encodes the serial as UTF-8, so non-ASCII characters are accepted.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据传换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Array entries start at 0, which is fully transparent in ARGB, so only dark modules
			// are written. The index is row-major: with a width of 400, the cell at x 3, y 2 is
			// index 803.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}

				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			order_identifyingCode_img.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
