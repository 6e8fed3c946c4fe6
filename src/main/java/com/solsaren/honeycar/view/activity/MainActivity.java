package com.solsaren.honeycar.view.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.GoType;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseActivity;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.alert.OilAddPopWindow;
import com.solsaren.honeycar.view.box.BoxMainFragment;
import com.solsaren.honeycar.view.mainpage.RecommendFragment;
import com.solsaren.honeycar.view.mainpage.business.BusinessListMapFragment;
import com.solsaren.honeycar.view.user.UserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部菜单切换的标签页，其上是R.id.fm_null，各页面压入其中（返回键逐层弹出）。
 * <p/>
 * fm_null and the shared toolbar come first in the layout so Activity.findViewById finds them
 * before a tab's own. Results, permission results and keys go to the page on top; refacsh() is
 * called on the tab shown and on the page that comes on top, which also gets the shared toolbar
 * back (hidden while the page on top has its own or is a full-screen web page).
 * <p/>
 * The shared toolbar is the support action bar: it shows the options menu of the page on top
 * only, except while that page has put items into the toolbar itself (see menuInvalidator).
 */
public class MainActivity extends BaseActivity {

	/** goto_itme of "mainfragment_viewpage_update" */
	public static final int TAB_HOME = 0;
	public static final int TAB_BUSINESS = 1;
	public static final int TAB_BOX = 2;
	public static final int TAB_USER = 3;
	/** 扫码的请求码 */
	public static final int REQUEST_SCAN = 11;

	public FragmentManager fragmentManager;
	private RadioGroup rg_main_menu;
	private Toolbar toolbar;
	private int backStackCount;
	private InputMethodManager mInputMethodManager;
	// The tabs that exist: their goto_itme position, menu button and fragment.
	private final int[] tabItems = {TAB_HOME, TAB_BUSINESS, TAB_BOX, TAB_USER};
	private final int[] tabButtons = {R.id.rdo_main_menu_main, R.id.rdo_main_menu_business,
			R.id.rdo_main_menu_box, R.id.rdo_main_menu_user};
	private final Fragment[] tabs = new Fragment[tabItems.length];
	private int currentTab = -1;
	private boolean firstResume = true;
	private long exitTime;
	private BroadcastReceiver mainReceiver;
	/** The first item the action bar put into the shared toolbar's menu. */
	private MenuItem barItem;
	/**
	 * Rebuilds the options menu once the page on top has settled, unless that page put items into
	 * the toolbar itself (rebuilding would clear them); item clicks then go to the options menu.
	 */
	private final Runnable menuInvalidator = new Runnable() {
		@Override
		public void run() {
			Menu menu = toolbar.getMenu();
			if (menu.size() == 0 || menu.getItem(0) == barItem) {
				toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					}
				});
				MainActivity.super.invalidateOptionsMenu();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		fragmentManager = getSupportFragmentManager();
		rg_main_menu = (RadioGroup) findViewById(R.id.rg_main_menu);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = fragmentManager.findFragmentByTag("tab" + i);
			if (tabs[i] == null) {
				tabs[i] = newTab(tabItems[i]);
				transaction.add(R.id.main_tab_content, tabs[i], "tab" + i);
			}
			transaction.hide(tabs[i]);
		}
		transaction.commitNow();
		showTab(0);

		rg_main_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabButtons.length; i++) {
					if (tabButtons[i] == checkedId && i != currentTab) {
						showTab(i);
						refacsh(tabs[i]);
					}
				}
			}
		});

		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// 隐藏软键盘，刷新回到顶上的页面
				mInputMethodManager.hideSoftInputFromWindow(rg_main_menu.getWindowToken(), 0);
				Fragment top = getTopFragment();
				showTitle(top, fragmentManager.getBackStackEntryCount() < backStackCount);
				backStackCount = fragmentManager.getBackStackEntryCount();
				refacsh(top);
			}
		});

		mainReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals("mainfragment_viewpage_update", intent.getAction())) {
					if (intent.getIntExtra("goto_itme", TAB_HOME) == TAB_BUSINESS) {
						((BusinessListMapFragment) tabs[TAB_BUSINESS]).setContext(intent.getIntExtra("context", 0));
					}
					selectItem(intent.getIntExtra("goto_itme", TAB_HOME));
				} else if (TextUtils.equals("com.solsaren.oilchange", intent.getAction())) {
					FuelEvent event = (FuelEvent) intent.getSerializableExtra("oilchange_event");
					if (event != null) {
						new OilAddPopWindow(MainActivity.this, event).showPopupWindow(rg_main_menu);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("mainfragment_viewpage_update");
		filter.addAction("com.solsaren.oilchange");
		AppUtil.registerLocalBroadcast(this, mainReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			showTitle(getTopFragment(), true);
			refacsh(getTopFragment());
		}
	}

	@Override
	protected void onDestroy() {
		AppUtil.unregisterLocalBroadcast(this, mainReceiver);
		super.onDestroy();
	}

	/**
	 * 切换到goto_itme对应的标签（存在时），并回到标签页
	 */
	private void selectItem(int item) {
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i] == item) {
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				rg_main_menu.check(tabButtons[i]);
			}
		}
	}

	private Fragment newTab(int item) {
		switch (item) {
		case TAB_HOME:
			return new RecommendFragment();
		case TAB_BUSINESS:
			// The map loads on refacsh only once told it is visible (it was a pager page); refacsh
			// comes when its tab is shown.
			Fragment business = BusinessListMapFragment.getInstance(new ArrayList<Shop>());
			business.setUserVisibleHint(true);
			return business;
		case TAB_BOX:
			return new BoxMainFragment();
		default:
			return new UserFragment();
		}
	}

	private void showTab(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(tabs[currentTab]);
		}
		transaction.show(tabs[index]);
		transaction.commitNowAllowingStateLoss();
		currentTab = index;
		rg_main_menu.check(tabButtons[index]);
		if (fragmentManager.getBackStackEntryCount() == 0) {
			showTitle(tabs[index], true);
		}
	}

	/**
	 * 页面到了最上面：回来的页面（again）重新显示它的标题；它有自己的toolbar或是全屏网页（isFull）时隐藏共用的
	 */
	private void showTitle(Fragment fragment, boolean again) {
		if (again && fragment instanceof BaseFragment && fragment.isAdded()) {
			((BaseFragment) fragment).showTitle();
		}
		for (Fragment added : fragmentManager.getFragments()) {
			added.setMenuVisibility(added == fragment);
		}
		View view = fragment.getView();
		boolean hide = view != null && view.findViewById(R.id.toolbar) != null
				|| fragment instanceof BaseWebViewFragment && ((BaseWebViewFragment) fragment).isFull;
		toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * fm_null中最上面的页面，没有时为当前标签页
	 */
	private Fragment getTopFragment() {
		// Only added pages: a popped page stays findable by id until its exit animation ends.
		List<Fragment> fragments = fragmentManager.getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.getId() == R.id.fm_null && !fragment.isRemoving()) {
				return fragment;
			}
		}
		return tabs[currentTab];
	}

	private void refacsh(Fragment fragment) {
		if (fragment instanceof BaseFragment && fragment.isAdded()) {
			((BaseFragment) fragment).refacsh();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getTopFragment();
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else if (System.currentTimeMillis() - exitTime > 2000) {
			// 根页面：2秒内再按一次退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SCAN) {
			if (resultCode == RESULT_OK && data != null) {
				openScanResult(data.getStringExtra(ScanCodeActivity.SCAN_RESULT));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Requests a fragment started itself carry its index and were delivered by super.
		if ((requestCode >> 16) == 0) {
			getTopFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 扫码结果：网址打开网页，页面跳转（goType/param的json）按AppUtil.gotoPage打开
	 */
	private void openScanResult(String code) {
		if (TextUtils.isEmpty(code)) {
			return;
		}
		if (code.startsWith("http://") || code.startsWith("https://")) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit,
					R.anim.dock_left_enter, R.anim.dock_right_exit);
			transaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(code, ""));
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			return;
		}
		try {
			GoType goType = new Gson().fromJson(code, GoType.class);
			AppUtil.gotoPage(this, Integer.parseInt(goType.getGoType()), goType.getParam());
		} catch (Exception e) {
			Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode >> 16) == 0) {
			getTopFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void invalidateOptionsMenu() {
		if (toolbar == null) {
			super.invalidateOptionsMenu();
			return;
		}
		toolbar.removeCallbacks(menuInvalidator);
		toolbar.post(menuInvalidator);
	}

	@Override
	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		barItem = menu.size() > 0 ? menu.getItem(0) : null;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getTopFragment().onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSuccess(int requestId, String result) {

	}
}
