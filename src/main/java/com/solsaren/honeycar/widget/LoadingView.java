/*
 * Shows a looping loading animation of a car with spinning tires, a delayed exhaust puff and text
 * that gains one dot at a time. The layout is inflated into this view. start() launches the image
 * animations and registers this view as a watcher on its own label before setting the label's
 * text. Each text change then posts the next text 500 ms later, so the label keeps updating itself
 * until stop() removes the watcher and clears the animations.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;

/**
 * 载入界面
 * 
 */
public class LoadingView extends RelativeLayout implements TextWatcher {
	// 自定义封装的组件
	private RelativeLayout contentView;
	private Context mContext;

	// 组件
	private ImageView img_car;// 汽车
	private ImageView img_tire1;// 轮胎
	private ImageView img_tire2;// 轮胎
	private ImageView img_exhaust;// 排气
	private TextView text_loading;// 文字
	private ImageView img_loading_bg;// 背景

	private Handler handler;

	public LoadingView(Context context) {
		super(context);

		// One Handler runs on the constructing thread and serves both the exhaust delay and the
		// text-cycle delays.
		handler = new Handler();
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		handler = new Handler();
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		handler = new Handler();
		init(context);
	}

	private void init(Context context) {
		// Because this view is the inflate root, the layout's views are attached to this view, and
		// the returned root is this view itself.
		contentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.activity_loadingview, this);

		img_car = (ImageView) contentView.findViewById(R.id.img_car);
		img_tire1 = (ImageView) contentView.findViewById(R.id.img_tire1);
		img_tire2 = (ImageView) contentView.findViewById(R.id.img_tire2);
		img_exhaust = (ImageView) contentView.findViewById(R.id.img_exhaust);
		text_loading = (TextView) contentView.findViewById(R.id.text_loading);
		img_loading_bg = (ImageView) contentView
				.findViewById(R.id.img_loading_bg);

		mContext = context;
	}

	public void start() {
		// 汽车图标移动
		img_car.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loadingview_car));
		// 旋转轮胎
		img_tire1.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loadingview_tire));
		img_tire2.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.loadingview_tire));

		// 显示排气
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				img_exhaust.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.loadingview_car));
			}
		}, 1250);

		// 注册文字改变事件
		text_loading.addTextChangedListener(this);
		// 设置文字
		text_loading.setText("加载中");
	}

	public void stop() {
		img_car.clearAnimation();
		img_tire1.clearAnimation();
		img_tire2.clearAnimation();
		img_exhaust.clearAnimation();

		// 移除文字改变事件
		text_loading.removeTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The cycle reads the label's current text: "加载中" becomes "加载中." then "加载中.." then
		// "加载中...", and after 500 ms each step, resets to "加载中". A full loop takes 2 s.
		final String text = text_loading.getText().toString();
		if (TextUtils.equals(text, "加载中...")) {
			// 当出现...时重新循环显示
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					text_loading.setText("加载中");
				}
			}, 500);
		} else {
			// 延迟出现(500后出现.)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					text_loading.setText(text + ".");
				}
			}, 500);
		}
	}
}
