/*
 * Startup screen that chooses between a three-page guide and a timed splash, then hands off to the
 * main screen or to login. If the stored version code differs from the running app's, the is_first
 * flag is set, so the guide shows after install or upgrade; the guide's last page clears that
 * flag. Otherwise a background thread sends the handler one tick per second, and the handler
 * counts down and then routes by login state. A cached advert page may show in the WebView and
 * restart the countdown once loaded, while the advert URL and expiry for the next start are
 * fetched in the background into preferences.
 */
package com.solsaren.honeycar.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.application.SolsarenApplication;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.util.TypefaceUtil;
import com.solsaren.honeycar.view.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends BaseActivity {
	public static final String TAG = "LoadingActivity";
	/**
	 * Preference keys for the advert page cached for a later start: its URL and the time, in
	 * milliseconds, until which it may be shown.
	 */
	public static final String NEXT_ADVERTS_UPDATE_URL = "next_adverts_update_url";
	public static final String NEXT_ADVERTS_UPDATE_TIME = "next_adverts_update_time";

	/**
	 * Handler message codes: one countdown tick, leave the splash, and reset the countdown to
	 * arg1.
	 */
	private static final int HANDLE_DOWN = 1;
	private static final int HANDLE_FINISH = 2;
	private static final int HANDLE_RESET_TIME = 3;

	private ViewPager vp_loadingImg;
	private RadioGroup radioGroup_vp_navigation;
	/**
	 * Stays true while the tick thread should keep posting; the finish message and onDestroy set
	 * it false.
	 */
	private boolean bage_finish = true;
	private ViewPagerAdapter adapter;
	private List<Fragment> fragments;
	private ImageView img_loading_bottom;
	private WebView web_loading;
	private SharedPreferences sp;
	/**
	 * Preference key for the version code seen on the last start, compared with the running
	 * version to decide whether the guide shows again.
	 */
	private String VCODE = "vCode";
	private TextView loading_time;
	private Handler mHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// The countdown runs on the main thread: each tick shows the value and then lowers it, so
		// from 4 the screen shows 4, 3, 2, 1, and on the fourth tick, about three seconds after
		// the first, time reaches 0 and the finish message is queued.
		mHandle = new Handler() {
			// 进入镜头倒计时
			int time = 4;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLE_DOWN:
					loading_time.setText(time + "");
					time--;
					if (time <= 0) {
						sendEmptyMessage(HANDLE_FINISH);
					}
					break;
				case HANDLE_FINISH:
					// Goes to the main screen when a user is logged in, otherwise to login; both
					// paths finish this activity.
					if (SPUtil.CheakHasLoginUser(LoadingActivity.this)) {
						toMainActivity(LoadingActivity.this);
					} else {
						// 没有登陆
						Intent intent = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					// Ends the tick thread's loop.
					bage_finish = false;
					break;
				case HANDLE_RESET_TIME:
					// Lets the advert page restart the count from arg1 once it appears.
					time = msg.arg1;
					break;
				default:
					break;
				}
			}
		};
		// init must run before todayWebView and before sp is read below, since it looks up the
		// views and opens the preferences.
		setContentView(R.layout.activity_loading);
		init();
		todayWebView();
		String vCode = sp.getString(VCODE, "");
		// A missing or different stored version, as after an upgrade, marks this start as a first
		// one, so the guide is shown.
		if (!vCode.equals(SolsarenApplication.AppVersionCode + "")) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("is_first", true);
			editor.putString(VCODE, SolsarenApplication.AppVersionCode + "");
			editor.commit();
		}
		// The city database helper is built off the main thread; the instance is not kept.
		new Thread() {
			@Override
			public void run() {
				new CityDBHelper(LoadingActivity.this);
			}
		}.start();
		// The default is true, so a start with no stored flag also takes the guide branch.
		if (!sp.getBoolean("is_first", true)) {
			img_loading_bottom.setVisibility(View.GONE);

			String url = sp.getString(NEXT_ADVERTS_UPDATE_URL, "");
			// The fetch only updates the cache for a later start; this start uses whatever was
			// cached before.
			new GetAdvertsAsy().execute();

			// Loads the cached page only while its expiry lies in the future and a URL is stored;
			// a stored expiry of 0 never passes.
			if (sp.getLong(NEXT_ADVERTS_UPDATE_TIME, 0) > System
					.currentTimeMillis() && !TextUtils.isEmpty(url)) {
				web_loading.loadUrl(url);
			}
			// 第二次进入，仅显示加载界面
			fragments = new ArrayList<>();
			// A single progress page, so no navigation dots are built in this branch.
			fragments.add(LoadingFragment
					.getInstance(R.layout.activity_loading_progress));
			adapter = new ViewPagerAdapter(getSupportFragmentManager(),
					fragments);
			vp_loadingImg.setAdapter(adapter);
			// Posts one tick per second until bage_finish goes false, as it does when the activity
			// is destroyed first.
			new Thread() {
				public void run() {
					while (bage_finish) {
						mHandle.sendEmptyMessage(HANDLE_DOWN);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		} else {
			// No countdown runs in the guide branch; leaving depends on the button on the last
			// page.
			img_loading_bottom.setVisibility(View.GONE);
			// 第一次进入程序，加载引导界面
			setViewPagerAdapter();
			// setNavigation sizes the dots from the fragments filled by setViewPagerAdapter, so
			// the order matters; checking dot 0 matches page 0.
			setNavigation();
			RadioButton rb = (RadioButton) radioGroup_vp_navigation
					.getChildAt(0);
			rb.setChecked(true);
			vp_loadingImg.setCurrentItem(0);
		}
	}

	@Override
	protected void onDestroy() {
		// A screen left during the countdown ticks no more and opens no next screen.
		bage_finish = false;
		// Drops queued ticks and any pending finish message so none is handled after destroy.
		mHandle.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onSuccess(int requestId, String result) {

	}

	/**
	 * 显示导航按钮
	 */
	private void setNavigation() {
		// Old dots are cleared first, then one is added per page in fragments.
		radioGroup_vp_navigation.removeAllViews();
		for (int i = 0; i < fragments.size(); i++) {
			final RadioButton rb = new RadioButton(this);
			// Each dot is a 7 dp square with 3 dp on each side, converted to pixels for this
			// screen.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dip2px(this, 7),
					DensityUtil.dip2px(this, 7));
			params.setMargins(DensityUtil.dip2px(this, 3), 0,
					DensityUtil.dip2px(this, 3), 0);
			rb.setLayoutParams(params);
			rb.setBackgroundResource(R.drawable.loading_vp_navigation);
			rb.setButtonDrawable(getResources().getDrawable(R.color.transparent));
			// Dots cannot be tapped; only page changes check them, and the RadioGroup unchecks the
			// previous one.
			rb.setClickable(false);
			rb.setEnabled(false);
			radioGroup_vp_navigation.addView(rb);
		}
		vp_loadingImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions match child indexes because one dot was added per fragment, in order.
				RadioButton rb = (RadioButton) radioGroup_vp_navigation
						.getChildAt(position);
				rb.setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 适配ViewPager
	 */
	private void setViewPagerAdapter() {
		// Three guide pages; the third carries the button that ends the guide.
		fragments = new ArrayList<Fragment>();
		fragments.add(LoadingFragment
				.getInstance(R.layout.activity_loading_1));
		fragments.add(LoadingFragment
				.getInstance(R.layout.activity_loading_2));
		fragments.add(LoadingFragment
				.getInstance(R.layout.activity_loading_3));
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		vp_loadingImg.setAdapter(adapter);
	}

	/**
	 * Static so LoadingFragment can call it with its host activity; CLEAR_TOP brings an existing
	 * main screen to the top, and the caller is finished.
	 */
	private static void toMainActivity(Activity context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}

	private void init() {
		vp_loadingImg = (android.support.v4.view.ViewPager) findViewById(R.id.vp_loadingImg);
		radioGroup_vp_navigation = (RadioGroup) findViewById(R.id.radioGroup_vp_navigation);
		web_loading = (WebView) findViewById(R.id.web_loading);
		img_loading_bottom = (ImageView) findViewById(R.id.img_loading_bottom);

		// The preference file is named by TAG; LoadingFragment writes is_first to the same file.
		sp = getSharedPreferences(LoadingActivity.TAG, Context.MODE_PRIVATE);

		loading_time = (TextView) findViewById(R.id.loading_time);
		loading_time.setTypeface(TypefaceUtil.mDigitalTypeface);
	}

	/**
	 * 今日播报WebView初始化
	 */
	private void todayWebView() {
		// JavaScript is on for the advert page, and cached content is used before the network.
		web_loading.getSettings().setJavaScriptEnabled(true);
		web_loading.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web_loading.setVerticalScrollBarEnabled(false);
		web_loading.setHorizontalScrollBarEnabled(false);
		web_loading.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		web_loading.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the page is hidden and the cached advert cleared, so later
				// starts skip it until a new fetch stores one.
				view.stopLoading();
				view.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(NEXT_ADVERTS_UPDATE_TIME, 0);
				editor.putString(NEXT_ADVERTS_UPDATE_URL, "");
				editor.commit();
			}

		});
		web_loading.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a fully loaded page fades in, over 500 ms from transparent to opaque, and
				// stays opaque after the fade.
				if (newProgress == 100) {
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// Resets the countdown to 4 as the fade begins, so the page gets a
							// full count on screen.
							Message msg = new Message();
							msg.what = HANDLE_RESET_TIME;
							msg.arg1 = 4;
							mHandle.sendMessage(msg);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							web_loading.setVisibility(View.VISIBLE);
							// The countdown text is made visible here, after the page has faded
							// in.
							loading_time.setVisibility(View.VISIBLE);
						}
					});
					animation.setDuration(500);
					animation.setFillAfter(true);
					view.startAnimation(animation);
					web_loading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取状态栏高度
	 *
	 */
	public int getStatusBarHeight() {
		// Reads the system status bar height resource by reflection on an internal class; any
		// failure on the way leaves 0.
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds a resource id, which is then converted to pixels for this display.
			int x = Integer.parseInt(field.get(o).toString());
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	class GetAdvertsAsy extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the request throws, which onPostExecute treats as no change to the
			// cache.
			JSONObject result = null;
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("advertising.query_boot_page");
			try {
				result = HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				// An empty string from isSuccess means no usable data, and the cache is cleared.
				String str = HttpConnection.isSuccess(LoadingActivity.this,
						result, false, true);
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						// expireTime is read as seconds and stored as milliseconds, so 5 becomes
						// 5000; missing fields give 0 and an empty URL, which a later start will
						// not load.
						long time = jsonObject.optLong("expireTime", 0);
						String url = jsonObject.optString("url", "");
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong(NEXT_ADVERTS_UPDATE_TIME, time * 1000);
						editor.putString(NEXT_ADVERTS_UPDATE_URL, url);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong(NEXT_ADVERTS_UPDATE_TIME, 0);
					editor.putString(NEXT_ADVERTS_UPDATE_URL, "");
					editor.commit();
				}
			}
		}
	}

	/**
	 * 加载界面Fragmetn
	 */
	public static class LoadingFragment extends Fragment {

		/**
		 * Set through getInstance and also kept in the arguments, so a fragment the system
		 * recreates on its own still gets it.
		 */
		private int layout_id;

		public static LoadingFragment getInstance(int layout_id) {
			LoadingFragment fragment = new LoadingFragment();
			fragment.layout_id = layout_id;
			Bundle args = new Bundle();
			args.putInt("layout_id", layout_id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (getArguments() != null) {
				// The argument wins over the field, and the field serves as the default when the
				// key is absent.
				layout_id = getArguments().getInt("layout_id", layout_id);
			}
			// Inflated with no parent, so the layout root's own layout parameters are not applied.
			View rootView = inflater.inflate(layout_id, null);
			// Only the last guide page has the button that ends the guide.
			if (layout_id == R.layout.activity_loading_3) {
				rootView.findViewById(R.id.loading_service_toMainActivity)
						.setOnClickListener(new View.OnClickListener() {

							// Writes is_first false to the activity's preference file so later
							// starts show the splash, then routes by login state as the
							// countdown's finish does; the cast expects LoadingActivity as host.
							@Override
							public void onClick(View v) {
								// 销毁，LoadingActivity
								getContext().getSharedPreferences(TAG,
										Context.MODE_PRIVATE).edit()
										.putBoolean("is_first", false).commit();
								if (SPUtil.CheakHasLoginUser(getContext())) {
									toMainActivity((Activity) getContext());
								} else {
									// 没有登陆
									Intent intent = new Intent(getContext(),
											LoginActivity.class);
									startActivity(intent);
									((Activity) getContext()).finish();
								}
							}
						});
			}
			return rootView;
		}
	}
}
