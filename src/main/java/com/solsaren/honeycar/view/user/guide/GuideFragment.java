/*
 * Hosts four settings pages (login, user, car, authentication) in a ViewPager and keeps them in
 * step with a row of radio-button tabs. Tapping a tab moves the pager. Swiping a page checks the
 * matching tab and rebuilds the options menu. Any change of the checked tab calls refacsh on the
 * page it belongs to. The menu, its item selections and activity results are all handed to
 * whichever page is current, so each page acts as if it owned the screen.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.interfaces.Irefacesh;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe:个人引导信息
 * @ClassName:GuideFragment
 */
public class GuideFragment extends BaseGuideFragment implements Irefacesh,
		View.OnClickListener {

	private ViewPagerAdapter adapter;
	private ViewPager config_guide_vp;
	private RadioGroup config_guide_main_rdg;
	private RadioButton config_guide_menu_login;
	private RadioButton config_guide_menu_user;
	private RadioButton config_guide_menu_car;
	private RadioButton config_guide_menu_authentication;
	/**
	 * Index order here must match both the tab order in the radio group and the indexes used by
	 * the listeners and onClick below.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starting page index; it is also used as a child index of the radio group, so it must lie
	 * between 0 and 3.
	 */
	private int position;

	public GuideFragment() {
	}

	public GuideFragment(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_config_guide,
				container, false);
		config_guide_main_rdg = (RadioGroup) rootView
				.findViewById(R.id.config_guide_main_rdg);
		config_guide_vp = (ViewPager) rootView
				.findViewById(R.id.config_guide_vp);
		config_guide_menu_login = (RadioButton) rootView
				.findViewById(R.id.config_guide_menu_login);
		config_guide_menu_user = (RadioButton) rootView
				.findViewById(R.id.config_guide_menu_user);
		config_guide_menu_car = (RadioButton) rootView
				.findViewById(R.id.config_guide_menu_car);
		config_guide_menu_authentication = (RadioButton) rootView
				.findViewById(R.id.config_guide_menu_authentication);
		fragments.add(new LoginInfoFragment());
		fragments.add(new UserInfoFragment());
		fragments.add(new CarInfoFragment());
		fragments.add(new AuthenticationInfoFragment());
		adapter = new ViewPagerAdapter(this, fragments);
		config_guide_vp.setAdapter(adapter);
		// A limit equal to the page count keeps every page alive when it is off screen, so
		// delegating to the current page always reaches a created fragment.
		config_guide_vp.setOffscreenPageLimit(fragments.size());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RadioButton) config_guide_main_rdg.getChildAt(position))
				.setChecked(true);
		// The tab is checked before the change listener is installed, so the initial selection
		// does not call refacsh.
		config_guide_vp.setCurrentItem(position, false);
		config_guide_main_rdg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Fragment f = null;
						// Maps the checked tab back to its page. A tap checks the tab directly,
						// and a swipe checks it through onPageSelected, so both paths reach this
						// refresh.
						switch (checkedId) {
						case R.id.config_guide_menu_login:
							f = fragments.get(0);
							break;
						case R.id.config_guide_menu_user:
							f = fragments.get(1);
							break;
						case R.id.config_guide_menu_car:
							f = fragments.get(2);
							break;
						case R.id.config_guide_menu_authentication:
							f = fragments.get(3);
							break;
						default:
							break;
						}
						if (f != null && f instanceof Irefacesh) {
							((Irefacesh) f).refacsh();
						}
					}
				});
		config_guide_menu_login.setOnClickListener(this);
		config_guide_menu_user.setOnClickListener(this);
		config_guide_menu_car.setOnClickListener(this);
		config_guide_menu_authentication.setOnClickListener(this);
		config_guide_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) config_guide_main_rdg.getChildAt(position))
						.setChecked(true);
				// Rebuilding the menu makes onCreateOptionsMenu run again and delegate to the
				// newly shown page.
				mContext.invalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Refreshing is done per page through the tab listener, so this hook does nothing.
	 */
	@Override
	public void refacsh() {
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("设置");
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to the same indexes as the fragments list, so the pager shows the page for
		// the tapped tab.
		switch (v.getId()) {
		case R.id.config_guide_menu_login:
			config_guide_vp.setCurrentItem(0);
			break;
		case R.id.config_guide_menu_user:
			config_guide_vp.setCurrentItem(1);
			break;
		case R.id.config_guide_menu_car:
			config_guide_vp.setCurrentItem(2);
			break;
		case R.id.config_guide_menu_authentication:
			config_guide_vp.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the current page receives the result, so a result that arrives after the user has
		// switched pages goes to the newly shown page.
		fragments.get(config_guide_vp.getCurrentItem()).onActivityResult(
				requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		fragments.get(config_guide_vp.getCurrentItem()).onCreateOptionsMenu(
				menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The current page decides whether the item was handled, and its return value is passed
		// back unchanged.
		return fragments.get(config_guide_vp.getCurrentItem())
				.onOptionsItemSelected(item);
	}
}
