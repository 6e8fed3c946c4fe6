/*
 * Shows the shops around the user's stored city as a pull-to-refresh list under a header that
 * holds an auto-scrolling banner pager, an area picker and a sort picker. onActivityCreated must
 * run first, because it builds the header, pickers, adapter and banner thread that every later
 * step uses. refacsh starts a banner request, re-sorts the shops already held and starts a shop
 * request. Banner results pass through SharedPreferences before setTopBanner rebuilds the pager,
 * while shop results replace the static primary_list, which resetList sorts into list for
 * ShopAdapter. The static primary_list is shared by every instance and is also what the search
 * screen receives.
 */
package com.solsaren.honeycar.view.mainpage.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ShopAdapter;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.Banner;
import com.solsaren.honeycar.entity.ExchangeGoods;
import com.solsaren.honeycar.entity.Shop;
import com.solsaren.honeycar.entity.SpinnerEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.alert.ListPopWindow;
import com.solsaren.honeycar.view.business.carwash.BusinessServiceInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class BusinessListFragment extends BaseListViewFragment implements
		Irefacesh, View.OnClickListener {

	private ListView lv_business;
	private PullToRefreshListView pull_lv_business;

	/** 最原始的集合List */
	private static List<Shop> primary_list = new ArrayList<Shop>();
	/** ListView的集合List */
	private List<Shop> list = new ArrayList<Shop>();

	/**
	 * Built in onActivityCreated over list, so resetList, which ends with notifyDataSetChanged on
	 * it, cannot run before that.
	 */
	private ShopAdapter adapter;
	private String title;
	/**
	 * Sent unchanged as the context parameter of every shop request; instances made by the
	 * list-taking getInstance leave it at 0.
	 */
	private int context;

	private List<Banner> list_top_banner = new ArrayList<Banner>();
	private ViewPager vp_business_list_top_banner;
	private RadioGroup rg_business_head_banner_navigation;
	private DisplayImageOptions options;
	private LayoutInflater layoutInflater;
	/**
	 * Banner slots for the pager: null until setTopBanner runs, then one slot for a single banner,
	 * the banners framed by wrap copies of the last and first when there are two or more, or an
	 * empty two-slot array when there are none.
	 */
	private Banner[] new_array_img;
	private RelativeLayout layou_business_list_top_banner;

	/** 定位到第一页 */
	public final int GOTO_VP_FIRST = 1;
	/** 定位到最后一页 */
	public final int GOTO_VP_END = 2;
	/** 定位到下一页 */
	public final int GOTO_VP_NEXT = 3;
	/**
	 * Created on the main thread in onActivityCreated; the banner thread and the page listener
	 * post page jumps to it so the pager is changed only there.
	 */
	public Handler mHandler;
	private Thread bannerThread;

	private CityDBHelper cityDBHelper;
	private LinearLayout business_layout_set_city;
	private TextView business_city_name;
	private ImageView business_city_to_img;

	private LinearLayout business_layout_set_orderby;
	private TextView business_orderby_name;
	private ImageView business_orderby_to_img;

	private LinearLayout business_layout_serach;
	private ProgressDialog progressDialog;

	private List<SpinnerEntity> city_list = new ArrayList<SpinnerEntity>();
	private List<SpinnerEntity> orderBy_list = new ArrayList<SpinnerEntity>();

	private CityAdapter cityAdapter;
	/**
	 * Index into city_list, where 0 is the first entry keyed by the parent code; set by setCitys
	 * to the stored city's row and by taps in CityAdapter.
	 */
	private int citySelectIndex = 0;
	private ListPopWindow cityPopWindow;

	/**
	 * Row position in orderBy_list, matched directly against the cases of resetList: 0 sorts by
	 * distance, 1 by queue state.
	 */
	private int orederBySelectIndex = 0;
	private ListPopWindow orderbyPopWindow;

	/**
	 * Key in the "banner" preferences file for the serialized banner list; putListBannerToSp
	 * removes the same key by its literal value.
	 */
	private final String BANNER_KEY = "business_banner";

	/**
	 * Sets title and context on the new instance only; primary_list, being static, keeps whatever
	 * shops earlier instances loaded.
	 */
	public static BusinessListFragment getInstance(String title, int context) {
		BusinessListFragment bizFragment = new BusinessListFragment();
		bizFragment.title = title;
		bizFragment.context = context;
		return bizFragment;
	}

	/**
	 * Replaces the static primary_list seen by every instance, not just the new one, and leaves
	 * title and context unset.
	 */
	public static BusinessListFragment getInstance(List<Shop> list) {
		BusinessListFragment bizFragment = new BusinessListFragment();
		primary_list = list;
		return bizFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_business_list, container, false);
		pull_lv_business = (PullToRefreshListView) view
				.findViewById(R.id.lv_business);
		// Rows, the header and item clicks all go to this inner ListView, not to the
		// pull-to-refresh wrapper.
		lv_business = pull_lv_business.getRefreshableView();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pulling down reloads the shops of the chosen area.
		pull_lv_business.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pull_lv_business
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetListsAsyncTask(mContext).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up only re-sorts the shops already held, without a request.
						resetList();
					}

				});

		cityDBHelper = new CityDBHelper(mContext);

		// Banner images use one placeholder for loading, a missing URL and failure, are cached in
		// memory and on disk, and are decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_shop_banner_error)
				.showImageOnFail(R.drawable.img_shop_banner_error)
				.showImageOnLoading(R.drawable.img_shop_banner_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		layoutInflater = LayoutInflater.from(mContext);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GOTO_VP_FIRST:
					// Slot 1 holds the first real banner; the jump has no animation, so the switch
					// away from the trailing wrap copy is not seen.
					vp_business_list_top_banner.setCurrentItem(1, false);
					break;
				case GOTO_VP_END:
					// length - 2 is the last real banner. Example with three banners: the slots
					// are [b3, b1, b2, b3, b1], so landing on slot 0 sends the pager to slot 3,
					// which shows b3 again.
					vp_business_list_top_banner.setCurrentItem(new_array_img.length - 2, false);
					break;
				case GOTO_VP_NEXT:
					// Animated step to the next slot; reaching the trailing copy fires
					// onPageSelected, which schedules the jump back to slot 1.
					vp_business_list_top_banner.setCurrentItem(
							vp_business_list_top_banner.getCurrentItem() + 1);
					break;
				default:
					break;
				}
			}

		};

		// Inflated with no parent and handed to addHeaderView below, so the banner and filters
		// scroll with the shops.
		View headView = layoutInflater.inflate(
				R.layout.activity_business_list_head, null);
		vp_business_list_top_banner = (ViewPager) headView
				.findViewById(R.id.vp_business_list_top_banner);
		rg_business_head_banner_navigation = (RadioGroup) headView
				.findViewById(R.id.rg_business_head_banner_navigation);

		business_layout_set_city = (LinearLayout) headView
				.findViewById(R.id.business_layout_set_city);
		business_city_name = (TextView) headView
				.findViewById(R.id.business_city_name);
		business_city_to_img = (ImageView) headView
				.findViewById(R.id.business_city_to_img);

		business_layout_set_orderby = (LinearLayout) headView
				.findViewById(R.id.business_layout_set_orderby);
		business_orderby_name = (TextView) headView
				.findViewById(R.id.business_orderby_name);
		business_orderby_to_img = (ImageView) headView
				.findViewById(R.id.business_orderby_to_img);

		business_layout_serach = (LinearLayout) headView
				.findViewById(R.id.business_layout_serach);
		layou_business_list_top_banner = (RelativeLayout) headView
				.findViewById(R.id.layou_business_list_top_banner);

		// In this class the empty view is placed only by GetListsAsyncTask, as a list header after
		// an empty result.
		emptyView.setEmptyInfo(R.drawable.icon_empty_shop, "当前区域暂无可用商家");
		emptyView.success();

		business_layout_set_city.setOnClickListener(this);
		business_layout_set_orderby.setOnClickListener(this);
		business_layout_serach.setOnClickListener(this);

		// These three use the header views found above; setTopBanner reads cached banners, so the
		// pager can show before any request returns.
		setTopBanner();

		setCitys();

		setOrderBy();

		lv_business.addHeaderView(headView);

		// The adapter wraps the sorted list, not primary_list; resetList refills it in place, so
		// the adapter keeps the same reference.
		adapter = new ShopAdapter(mContext, list);
		lv_business.setAdapter(adapter);

		lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that AppUtil.isFastClick(300) reports are ignored.
				if (!AppUtil.isFastClick(300)) {
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.dock_right_enter, R.anim.dock_left_exit,
							R.anim.dock_left_enter, R.anim.dock_right_exit);
					// The adapter index is the list position minus 2, so two rows are counted
					// before the first shop, one of them the banner and filter header.
					fragmentTransaction.add(R.id.fm_null,
							BusinessServiceInfoFragment.getInstance(adapter
									.getItem(position - 2)));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});

		// 每2秒自动切换到下一张 banner
		bannerThread = new Thread() {
			public void run() {
				super.run();
				while (true) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					// Auto-advance needs at least four slots, which means two or more banners with
					// both wrap copies; with one banner the array has length 1. The thread loops
					// until onDestroyView interrupts it and posts through mHandler so the pager is
					// only touched on the main thread.
					if (new_array_img != null && new_array_img.length > 3) {
						mHandler.sendEmptyMessage(GOTO_VP_NEXT);
					}
				}
			};
		};
		// Started once per onActivityCreated and stopped by the interrupt in onDestroyView.
		bannerThread.start();

	}

	@Override
	public void onDestroyView() {
		// Interrupting ends the loop: a sleeping thread gets InterruptedException at once, and one
		// that is between sleeps keeps the flag set, so its next sleep throws.
		if (bannerThread != null) {
			bannerThread.interrupt();
		}
		if (mHandler != null) {
			// Drops page jumps already queued, including the 100 ms delayed ones, so none reach
			// the pager after its view is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void setVpNavigation() {
		// Cleared first because setTopBanner runs again after a banner request, and the dots would
		// otherwise pile up.
		rg_business_head_banner_navigation.removeAllViews();
		if (list_top_banner.size() >= 1) {
			for (int i = 0; i < list_top_banner.size(); i++) {
				// One 10 dp dot per real banner with 3 dp on each side; the wrap copies get no
				// dot.
				RadioButton rb = new RadioButton(mContext);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dip2px(
						mContext, 10), DensityUtil.dip2px(mContext, 10));
				params.setMargins(DensityUtil.dip2px(mContext, 3), 0,
						DensityUtil.dip2px(mContext, 3), 0);
				rb.setLayoutParams(params);
				rb.setBackgroundResource(R.drawable.main_quyou_vp_navigation);
				rb.setButtonDrawable(mContext.getResources().getDrawable(
						R.color.transparent));
				rb.setClickable(false);
				rb.setEnabled(false);
				rb.setTag(i);
				rb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						// Dot i maps to pager slot i + 1 because slot 0 holds the wrap copy of the
						// last banner.
						vp_business_list_top_banner.setCurrentItem(index + 1);
					}
				});
				rg_business_head_banner_navigation.addView(rb);
			}
		}
	}

	/**
	 * 重构数组
	 */
	private void refactoringArray() {
		// A single banner gets no wrap copies; its one-slot array is below the banner thread's
		// threshold, so it never auto-advances.
		if (list_top_banner.size() == 1) {
			new_array_img = new Banner[list_top_banner.size()];
			/* 第一项 ，图片数组最后一个*/
			new_array_img[0] = list_top_banner
					.get(list_top_banner.size() - 1);
		} else {
			// Two extra slots let a swipe past either end land on a copy before the jump. Example
			// with banners A and B: the array is [B, A, B, A].
			new_array_img = new Banner[list_top_banner.size() + 2];
			// 第一项 ，图片数组最后一个
			new_array_img[0] = list_top_banner
					.get(list_top_banner.size() - 1);
			// 最后一项，图片数组的第一个
			new_array_img[new_array_img.length - 1] = list_top_banner.get(0);
			// 第2~count+1图片 依次赋值
			for (int i = 0; i < list_top_banner.size(); i++) {
				new_array_img[i + 1] = list_top_banner.get(i);
			}
		}
	}
	
	private void setTopBanner() {
		// Reads the cached copy, so a network result reaches the pager only after
		// putListBannerToSp has stored it.
		list_top_banner = getBannerInfo();

		if (list_top_banner.size() > 0) {
			layou_business_list_top_banner.setVisibility(View.VISIBLE);

			refactoringArray();

			// A fresh adapter is set on every call, which resets the pager; the slot 1 start below
			// then shows the first real banner.
			MyPagerAdapter adapter = new MyPagerAdapter();
			vp_business_list_top_banner.setAdapter(adapter);
			// Pages up to one banner count away on each side are kept alive rather than destroyed.
			vp_business_list_top_banner.setOffscreenPageLimit(list_top_banner
					.size());
			vp_business_list_top_banner
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// The jump is posted with a 100 ms delay instead of being made inside
							// this callback; landing on either wrap copy sends the pager to the
							// matching real banner.
							if (position == new_array_img.length - 1) {
								mHandler.sendEmptyMessageDelayed(GOTO_VP_FIRST, 100);
							} else if (position == 0 ) {
							 	mHandler.sendEmptyMessageDelayed(GOTO_VP_END, 100);
							}
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			vp_business_list_top_banner.setCurrentItem(1, false);
			setVpNavigation();
		} else {
			// An empty two-slot array keeps new_array_img non-null for the thread and the handler,
			// and its length of 2 is below the thread's threshold, so nothing auto-advances while
			// the banner area is hidden.
			new_array_img = new Banner[2];
			layou_business_list_top_banner.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Banner> getBannerInfo() {
		List<Banner> list_banner = null;

		try {
			// The stored value is a base64 string of a Java-serialized List<Banner>, as written by
			// putListBannerToSp.
			String base64Product = mContext.getSharedPreferences("banner",
					Context.MODE_PRIVATE).getString(BANNER_KEY, "");
			byte[] productBytes = Base64.decode(base64Product.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(productBytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// 读取对象
			list_banner = (List<Banner>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure to read or deserialize is only logged, so callers always get a list, which
		// is empty in that case.
		if (list_banner == null) {
			list_banner = new ArrayList<Banner>();
		}

		return list_banner;
	}

	private void putListBannerToSp(List<Banner> list) {
		// A null or empty list clears the cache instead, which makes the next setTopBanner hide
		// the banner area.
		if (list != null && list.size() != 0) {
			try {
				// 创建字节输出流
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Java serialization needs each Banner to be Serializable; a
				// NotSerializableException is an IOException, is logged below, and leaves the
				// previous cache untouched.
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				// 写入对象
				oos.writeObject(list);
				SharedPreferences sp = mContext.getSharedPreferences("banner",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// 将字节流编码成base64的字符串
				String productBase64 = new String(Base64.encode(
						baos.toByteArray(), Base64.DEFAULT));
				edit.putString(BANNER_KEY, productBase64);
				// commit writes synchronously, so setTopBanner, called right after by
				// BannerAsyncTask, reads the new value.
				edit.commit();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences sp = mContext
					.getSharedPreferences("banner", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.remove("business_banner");
			edit.commit();
		}
	}

	/**
	 * 设置城市
	 */
	private void setCitys() {
		// Without a stored city code nothing below runs: city_list stays empty and cityAdapter and
		// cityPopWindow stay null, which onClick and GetListsAsyncTask check for.
		String cityCode = SPUtil.getUserinfo(mContext, "loaction_city_code", "");
		
		if (!TextUtils.isEmpty(cityCode)) {
			// The stored code is swapped for its parent, whose children become the selectable
			// areas; the parent code itself keys the first entry, labelled as all districts.
			cityCode = cityDBHelper.getParentCode(cityCode);
			Cursor cityCursor = cityDBHelper.getCityByParentCode(cityCode);

			city_list.clear();
			city_list.add(new SpinnerEntity(cityCode, "全部商区"));
			while (cityCursor.moveToNext()) {
				SpinnerEntity spinnerEntity = new SpinnerEntity();
				spinnerEntity.setValue(cityCursor.getString(cityCursor
						.getColumnIndex("name")));
				spinnerEntity.setKey(cityCursor.getString(cityCursor
						.getColumnIndex("code")));
				if (spinnerEntity.getKey().equals(
						SPUtil.getUserinfo(mContext, "loaction_city_code", "0"))) {
					// city_list.size() before the add is this row's index, one past its cursor
					// position because of the first entry. Example: a match on the second child
					// row gives index 2.
					citySelectIndex = city_list.size();
					business_city_name.setText(spinnerEntity.getValue());
				}
				city_list.add(spinnerEntity);
			}
			cityAdapter = new CityAdapter();

			int height;
			// Rows are 42 dp each, capped at seven rows (294 dp). Example: five entries give 210
			// dp, while twelve entries give 294 dp.
			if (city_list.size() > 7) {
				height = DensityUtil.dip2px(mContext, 294);
			} else {
				height = DensityUtil.dip2px(mContext, city_list.size() * 42);
			}
			cityPopWindow = new ListPopWindow(mContext, cityAdapter,
					ViewGroup.LayoutParams.MATCH_PARENT, height);
			// Dismissing restores the down arrow and the normal text colour that onClick switched
			// when showing the popup.
			cityPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					business_city_to_img
							.setImageResource(R.drawable.icon_to_bottom_2);
					business_city_name.setTextColor(mContext.getResources()
							.getColor(R.color.font));
				}
			});
		}
	}

	/**
	 * 设置排序规则
	 */
	private void setOrderBy() {
		orderBy_list.clear();
		// resetList never reads the keys "0" and "1"; it switches on the row position instead.
		orderBy_list.add(new SpinnerEntity("0", "离我最近"));
		orderBy_list.add(new SpinnerEntity("1", "等待最少"));

		OrderByAdapter orderByAdapter = new OrderByAdapter();
		// The height is fixed at 168 dp whatever the number of rows.
		orderbyPopWindow = new ListPopWindow(mContext, orderByAdapter,
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 168));
		orderbyPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				business_orderby_to_img
						.setImageResource(R.drawable.icon_to_bottom_2);
				business_orderby_name.setTextColor(mContext.getResources()
						.getColor(R.color.font));
			}
		});
	}

	@Override
	public void refacsh() {
		// Both tasks run asynchronously; the resetList between them redraws at once from the shops
		// already in the static primary_list, before either request returns.
		new BannerAsyncTask(mContext).execute();
		resetList();
		new GetListsAsyncTask(mContext).execute();
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("周边");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Every item already in the menu is removed before the parent class handles it.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_layout_set_city:
			// Without a stored city code there is no list of areas to pick from.
			if (cityPopWindow == null) {
				break;
			}
			cityPopWindow.showPopupWindow(business_layout_set_city);
			if (cityPopWindow.isShowing()) {
				business_city_to_img
						.setImageResource(R.drawable.icon_to_top_1);
				business_city_name.setTextColor(mContext.getResources()
						.getColor(R.color.subject));
			}
			break;
		case R.id.business_layout_set_orderby:
			// The dismiss listener set in setOrderBy resets the arrow and colour switched here.
			orderbyPopWindow.showPopupWindow(business_layout_set_city);
			if (orderbyPopWindow.isShowing()) {
				business_orderby_to_img
						.setImageResource(R.drawable.icon_to_top_1);
				business_orderby_name.setTextColor(mContext.getResources()
						.getColor(R.color.subject));
			}
			break;
		case R.id.business_layout_serach:
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
						R.anim.dock_left_exit, R.anim.dock_left_enter,
						R.anim.dock_right_exit);
				// The search screen receives the static primary_list in server order, not the
				// sorted list.
				fragmentTransaction.add(R.id.fm_null,
						BusinessSearchFragment.getInstance(primary_list));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	public void resetList() {
		// With primary_list null the shown list is left as it was; otherwise it is cleared and
		// rebuilt, and an index other than 0 or 1 leaves it empty.
		if (primary_list != null) {
			list.clear();

			List<Shop> list1 = new ArrayList<Shop>();
			List<Shop> list2 = new ArrayList<Shop>();
			List<Shop> list3 = new ArrayList<Shop>();
			List<Shop> list4 = new ArrayList<Shop>();

			Shop shop;
			
			switch (orederBySelectIndex) {
			case 0:
				// 离我最近
				for (int i = 0; i < primary_list.size(); i++) {
					shop = primary_list.get(i);
					// Shops with a positive distance are kept sorted in list1 by insertion; those
					// at zero or below go to list2 in arrival order. Example: distances 5, 0, 2,
					// 5, 9 come out as 2, 5, 5, 9, then 0.
					if (list1.size() == 0 && shop.getDistance() > 0) {
						list1.add(shop);
						continue;
					}
					if (shop.getDistance() <= 0) {
						list2.add(shop);
					} else {
						boolean isSize = true;
						for (int j = 0; j < list1.size(); j++) {
							// Strict less-than puts a shop after equal distances already present,
							// so ties keep their original order.
							if (shop.getDistance() < list1.get(j).getDistance()) {
								list1.add(j, shop);
								isSize = false;
								break;
							}
						}
						if (isSize) {
							list1.add(shop);
						}
					}
				}
				list.addAll(list1);
				list.addAll(list2);
				break;
			// Each shop is grouped by the queue state of its first service: state 1, then 2, then
			// 3, then other. Only a queue time in the past that is under 7,200,000 ms (2 hours)
			// old, or a time in the future, counts as current. Stale entries and future-timed
			// entries with other states go after all current groups, again in the order
			// 1,2,3,other. Shops with no services or a null first service are left out.
			case 1:
				// 等待最少
				List<Shop> list4_1 = new ArrayList<Shop>();
				List<Shop> list4_2 = new ArrayList<Shop>();
				List<Shop> list4_3 = new ArrayList<Shop>();
				List<Shop> list4_4 = new ArrayList<Shop>();

				for (int i = 0; i < primary_list.size(); i++) {
					shop = primary_list.get(i);
					if (shop.getServices().isEmpty() || shop.getServices().get(0) == null) {
						continue;
					}
					// Example with now as T: queue time T minus 1 hour and state 2 goes to list2;
					// T minus 3 hours and state 1 goes to list4_1; T plus 10 minutes and state 5
					// goes to list4_4.
					if (((ExchangeGoods) shop.getServices().get(0)).getQueueTime() < System
							.currentTimeMillis()) {
						if ((System.currentTimeMillis() - ((ExchangeGoods) shop
								.getServices().get(0)).getQueueTime()) < 7200000) {
							switch (((ExchangeGoods) shop.getServices().get(0))
									.getQueueState()) {
							case 1:
								list1.add(shop);
								break;
							case 2:
								list2.add(shop);
								break;
							case 3:
								list3.add(shop);
								break;
							default:
								list4.add(shop);
								break;
							}
						} else {
							switch (((ExchangeGoods) shop.getServices().get(0))
									.getQueueState()) {
							case 1:
								list4_1.add(shop);
								break;
							case 2:
								list4_2.add(shop);
								break;
							case 3:
								list4_3.add(shop);
								break;
							default:
								list4_4.add(shop);
								break;
							}
						}
					} else {
						switch (((ExchangeGoods) shop.getServices().get(0))
								.getQueueState()) {
						case 1:
							list1.add(shop);
							break;
						case 2:
							list2.add(shop);
							break;
						case 3:
							list3.add(shop);
							break;
						default:
							// Only the default of this inner switch can be reached, since states 1
							// to 3 were taken by the outer switch.
							switch (((ExchangeGoods) shop.getServices().get(0))
									.getQueueState()) {
							case 1:
								list4_1.add(shop);
								break;
							case 2:
								list4_2.add(shop);
								break;
							case 3:
								list4_3.add(shop);
								break;
							default:
								list4_4.add(shop);
								break;
							}
							break;
						}
					}
				}
				// The stale groups are appended to list4 behind the current shops with other
				// states, then all four groups go into list.
				list4.addAll(list4_1);
				list4.addAll(list4_2);
				list4.addAll(list4_3);
				list4.addAll(list4_4);
				list.addAll(list1);
				list.addAll(list2);
				list.addAll(list3);
				list.addAll(list4);
				break;
			default:
				break;
			}
			// Needs adapter from onActivityCreated; ShopAdapter holds list itself, so no new list
			// is passed.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pages are the slots of new_array_img, so getCount includes the two wrap copies when there
	 * are two or more banners.
	 */
	class MyPagerAdapter extends PagerAdapter {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		public MyPagerAdapter() {
		}

		@Override
		public int getCount() {
			return new_array_img.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.activity_main_top_banner,
					null);
			ImageView img_top_banner = (ImageView) view
					.findViewById(R.id.img_top_banner);
			final Banner banner = new_array_img[position];

			// A null slot or a banner without an image shows the built-in drawable instead of
			// loading one.
			if (banner == null || TextUtils.isEmpty(banner.getImage())) {
				img_top_banner.setImageResource(R.drawable.icon_main_top_img);
			} else {
				ImageLoader.getInstance().displayImage(
						new_array_img[position].getImage(), img_top_banner,
						options);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Banners without a URL do nothing on tap; otherwise the web page opens over
					// the list in fm_null, and back returns here.
					if (!TextUtils.isEmpty(banner.getUrl())) {
						FragmentTransaction childFragmentTransaction = getFragmentManager()
								.beginTransaction();
						childFragmentTransaction.setCustomAnimations(
								R.anim.dock_right_enter, R.anim.dock_left_exit,
								R.anim.dock_left_enter, R.anim.dock_right_exit);
						String url = banner.getUrlWithAccessToken(mContext);
						String title = banner.getTitle();
						childFragmentTransaction.add(R.id.fm_null,
								BaseWebViewFragment.getInstance(url, title));
						childFragmentTransaction.addToBackStack(null);
						childFragmentTransaction.commit();
					}
				}
			});

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Rows of the area popup over city_list; the highlighted row follows citySelectIndex.
	 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public SpinnerEntity getItem(int position) {
			return city_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are rebound fully: listener, colours, text and tag are set on every
			// call.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_config_guide_userinfo_update_address_item,
						null);
			}
			final SpinnerEntity entity = getItem(position);
			final TextView address_city_name = (TextView) convertView
					.findViewById(R.id.address_city_name);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking an area refetches shops for its key; the chosen order stays and is
					// reapplied by resetList when the result arrives.
					citySelectIndex = position;
					notifyDataSetChanged();
					cityPopWindow.dismiss();
					business_city_name.setText(entity.getValue());
					new GetListsAsyncTask(mContext).execute();
				}
			});

			if (citySelectIndex == position) {
				address_city_name.setTextColor(mContext.getResources().getColor(
						R.color.subject));
				convertView
						.setBackgroundResource(R.drawable.bg_list_select_1);
			} else {
				address_city_name.setTextColor(mContext.getResources().getColor(
						R.color.black));
				// Only unselected rows get the 20 px left padding.
				convertView.setPadding(20, 0, 0, 0);
				convertView.setBackgroundResource(R.color.white);
			}
			address_city_name.setText(entity.getValue());
			// The row's tag holds its entity key.
			convertView.setTag(entity.getKey());
			return convertView;
		}
	}

	/**
	 * Same row layout and highlighting as CityAdapter, but over orderBy_list and
	 * orederBySelectIndex.
	 */
	class OrderByAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderBy_list.size();
		}

		@Override
		public SpinnerEntity getItem(int position) {
			return orderBy_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_config_guide_userinfo_update_address_item,
						null);
			}
			final SpinnerEntity entity = getItem(position);
			final TextView address_city_name = (TextView) convertView
					.findViewById(R.id.address_city_name);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					orederBySelectIndex = position;
					notifyDataSetChanged();
					orderbyPopWindow.dismiss();
					business_orderby_name.setText(entity.getValue());
					// Changing the order only re-sorts locally; no request is made.
					resetList();
				}
			});

			if (orederBySelectIndex == position) {
				address_city_name.setTextColor(mContext.getResources().getColor(
						R.color.subject));
				convertView
						.setBackgroundResource(R.drawable.bg_list_select_1);
			} else {
				address_city_name.setTextColor(mContext.getResources().getColor(
						R.color.black));
				convertView.setPadding(20, 0, 0, 0);
				convertView.setBackgroundResource(R.color.white);
			}
			address_city_name.setText(entity.getValue());
			convertView.setTag(entity.getKey());
			return convertView;
		}
	}

	class BannerAsyncTask extends BaseAsyncTask {

		public BannerAsyncTask(Activity mContext) {
			super(mContext);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			Map<String, String> map = new HashMap<String, String>();
			// Uses the stored city code, or "0" when none is stored, not the area picked in the
			// popup.
			map.put("cityCode", SPUtil.getUserinfo(mContext, "loaction_city_code", "0"));
			requestGson.setParams(map);
			requestGson.setMethod("sp.query_banner");

			try {
				// Network and protocol failures are logged and return null, which onPostExecute
				// ignores.
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only a non-empty payload from isSuccess is parsed; a failed response leaves the
				// cached banners and pager as they were.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (!TextUtils.isEmpty(resultStr)) {
					Gson gson = new Gson();
					List<Banner> list_banner = gson.fromJson(resultStr,
							new TypeToken<List<Banner>>() {
							}.getType());
					// An empty array clears the cache, and the setTopBanner that follows hides the
					// banner area.
					putListBannerToSp(list_banner);
					setTopBanner();
				}
			}
		}
	}

	class GetListsAsyncTask extends BaseAsyncTask {

		public GetListsAsyncTask(Activity mContext) {
			super(mContext);
			// Each task makes a new dialog and stores it in the shared field, so the dismiss in
			// onPostExecute acts on the dialog of the latest task created.
			progressDialog = new ProgressDialog(mContext,
					R.style.ProgressAlertDialog);
			progressDialog.setMessage("正在获取周边列表");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing()) {
				// The dialog appears only while no shops are held; reloads over existing shops
				// show no dialog.
				if (primary_list == null || primary_list.size() == 0) {
					progressDialog.show();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			Map<String, Object> map = new HashMap<String, Object>();
			// cityAdapter exists only once setCitys has found a stored city code; without one the
			// stored code is sent, as the banner request does.
			String city_code = cityAdapter == null
					? SPUtil.getUserinfo(mContext, "loaction_city_code", "0")
					: cityAdapter.getItem(citySelectIndex).getKey();
			map.put("cityCode", city_code);
			// The int given to getInstance(title, context), sent as is.
			map.put("context", BusinessListFragment.this.context);
			requestGson.setParams(map);
			requestGson.setMethod("sp.query_around_shop");

			try {
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Both indicators are cleared before the result is checked, so a failed request still
			// ends the loading state.
			progressDialog.dismiss();
			pull_lv_business.onRefreshComplete();
			if (result != null) {
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if (resultStr != null) {
					Gson gson = new Gson();
					List<Shop> temp_list = gson.fromJson(resultStr,
							new TypeToken<List<Shop>>() {
							}.getType());
					
					// Distances are copied by shopId from the previous shops, overwriting what the
					// response gave for matches. Example: if the old list had shop 7 at 1200 and
					// the response has shop 7 again, the new entry gets 1200; new shops keep their
					// parsed value.
					for (int i = 0; i < temp_list.size(); i++) {
						for (int j = 0; j < primary_list.size(); j++) {
							if (primary_list.get(j).getShopId()
									.equals(temp_list.get(i).getShopId())) {
								temp_list.get(i).setDistance(
										primary_list.get(j).getDistance());
								break;
							}
						}
					}

					// A new list object replaces the static field, so a list passed earlier to
					// getInstance or to the search screen is not changed.
					primary_list = new ArrayList<Shop>(temp_list);
					// The empty view is added as a list header when no shops come back and removed
					// once shops exist; a reload takes it off first, so it is never added twice.
					lv_business.removeHeaderView(emptyView);
					if (primary_list == null || primary_list.size() == 0) {
						lv_business.addHeaderView(emptyView);
					}
					// Applies the current sort to the new shops and refreshes the adapter.
					resetList();
				}
			}
		}
	}

}
