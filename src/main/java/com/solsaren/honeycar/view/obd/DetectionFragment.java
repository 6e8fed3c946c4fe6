/*
 * Hosts three detection pages in a ViewPager and manages the Bluetooth link to OBDService from an
 * action-bar icon. Tapping the icon checks that a serial number is bound and that Bluetooth exists
 * and is on, then lists bonded devices in a dialog. The chosen device, or the address saved in
 * user info, is sent to OBDService as a "connect" start command. Connection-state broadcasts
 * update the icon and progress spinner, and an adapter-state receiver reconnects once Bluetooth
 * turns on. Both receivers are registered in onStart and unregistered in onStop, so they act only
 * while the fragment is started.
 */
package com.solsaren.honeycar.view.obd;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.adapter.ViewPagerAdapter;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DetectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mStateView;
	private ListView mBlueToothListView;
	private AlertDialog mBluetoothDialog;
	/**
	 * Snapshot of bonded devices, rebuilt on each icon tap in the same order as the dialog rows,
	 * so onItemClick can index it by position.
	 */
	private List<BluetoothDevice> mBondedDevicesList;
	
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothStatusChangeReceiver mBluetoothStatusReceiver;
	/**
	 * Address last passed to connectBluetoothDevice, also used to pre-check the matching row in
	 * the device dialog.
	 */
	private String mClickedDeviceAddress = "";
	private ViewPager vp_detection;
	
	private IntentFilter intentFilter;
	private BroadcastReceiver receiver;
	private ViewPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_detection, container,
				false);
		vp_detection = (ViewPager) view.findViewById(R.id.vp_detection);
		mBondedDevicesList = new ArrayList<BluetoothDevice>();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothStatusReceiver = new BluetoothStatusChangeReceiver();
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new DetectionDashboardFragment());
		list.add(new DetectionRealtimeFragment());
		list.add(new DetectionExtraFragment());
		adapter = new ViewPagerAdapter(getChildFragmentManager(), list);
		vp_detection.setAdapter(adapter);
		// A limit equal to the page count (3) keeps every page created instead of destroying pages
		// more than one swipe away.
		vp_detection.setOffscreenPageLimit(list.size());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the state icon never appears in the
		// action bar.
		setHasOptionsMenu(true);
		mContext.getActionBar().setDisplayHomeAsUpEnabled(true);
		// The icon and list are inflated without a parent because they are attached later, as an
		// action view and as dialog content.
		mStateView = (ImageView) mContext.getLayoutInflater().inflate(
				R.layout.obd_state, null);
		mBlueToothListView = (ListView) mContext.getLayoutInflater().inflate(
				R.layout.obd_bluetoothlist, null);
		mBluetoothDialog = new AlertDialog.Builder(mContext,
				R.style.CustomAlertDialogBackground).setTitle("请选择蓝牙适配器")
				.setView(mBlueToothListView).setNegativeButton("取消", null)
				.create();
		mStateView.setOnClickListener(this);
		mStateView.setImageResource(R.drawable.obd_state_1);
		mBlueToothListView.setOnItemClickListener(this);
		// Restores the last chosen device so onStart can reconnect without the user picking again.
		mClickedDeviceAddress = SPUtil.getUserinfo(mContext,
				"bluetoothaddress", "");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only action code 1 is handled; other codes, and -1 when the extra is absent, are
				// ignored.
				switch (intent.getIntExtra("action", -1)) {
				case 1:
					// 连接状态改变：[状态, 原因]
					int[] connectState = intent
							.getIntArrayExtra("com.solsaren.honeycar.state.connect");
					// Both state and reason are needed, so a missing or shorter array is dropped.
					if (connectState != null && connectState.length > 1)
						onReceiveStateChage(connectState[0], connectState[1]);
					break;
				default:
					break;
				}
			}
		};
		intentFilter = new IntentFilter("com.solsaren.honeycar.obd");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start of the fragment re-sends the connect command for the current address, so
		// returning to this screen reconnects.
		connectBluetoothDevice(mClickedDeviceAddress); // 连接被点击的蓝牙设备
		mContext.registerReceiver(mBluetoothStatusReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED)); // 注册蓝牙状态监听器
		mContext.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Must stay paired with the registrations in onStart, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		mContext.unregisterReceiver(mBluetoothStatusReceiver);
		mContext.unregisterReceiver(receiver);
	}

	/**
	 * 点击蓝牙图标，更改连接状态
	 */
	@Override
	public void onClick(View v) {
		// Checks run in order: serial number, adapter present, adapter enabled; the dialog is
		// built only when all pass.
		if (TextUtils.isEmpty(UserInfoDBHelper.getUserInfo(mContext, "sn", ""))) {
			DialogUtil.showMsg(mContext, "您尚未绑定产品序列号");
			return;
		}
		// 未找到蓝牙适配器
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, "未发现蓝牙适配器，请检查是否有蓝牙接口！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 蓝牙未打开，请求打开蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Returns without the dialog; once Bluetooth is enabled, BluetoothStatusChangeReceiver
			// sees STATE_ON and reconnects to mClickedDeviceAddress.
			startActivityForResult(intent, 1);
			return;
		}

		// 通过遍历已经配对的蓝牙设备，初始化蓝牙列表项
		Set<BluetoothDevice> devices = mBluetoothAdapter
				.getBondedDevices();
		// Stays -1 when the stored address matches no bonded device, leaving no row checked.
		int selectedIndex = -1;
		mBondedDevicesList.clear();
		for (BluetoothDevice device : devices) {
			mBondedDevicesList.add(device);
		}
		if (mBondedDevicesList.size() > 0) {
			String[] temp = new String[mBondedDevicesList.size()];
			for (int i = 0; i < mBondedDevicesList.size(); i++) {
				// Example: devices A (address X) and B (address Y) with stored address Y give rows
				// [A, B] and selectedIndex 1.
				temp[i] = mBondedDevicesList.get(i).getName();
				String address = mBondedDevicesList.get(i).getAddress();
				if (address.equals(mClickedDeviceAddress)) {
					selectedIndex = i;
				}
			}

			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
					mContext, R.layout.obd_bluetoothlist_item, temp);
			mBlueToothListView.setAdapter(listAdapter);
			// Single-choice mode lets setItemChecked mark the device currently in use.
			mBlueToothListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (selectedIndex > -1) {
				mBlueToothListView.setItemChecked(selectedIndex, true);
			}
			mBluetoothDialog.show();
		} else {
			Toast.makeText(mContext, "没有发现已经配对的蓝牙适配器！",
					Toast.LENGTH_SHORT).show();
			// 打开系统蓝牙设置界面
			Intent intent = new Intent(
					Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * 点击蓝牙列表
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps directly onto mBondedDevicesList because onClick filled the list and the
		// adapter in the same order.
		BluetoothDevice device = mBondedDevicesList.get(position);
		String address = device.getAddress();
		connectBluetoothDevice(address);
		mBluetoothDialog.cancel();
	}

	/**
	 * 重写onCreateOptionsMenu设置ActionBar蓝牙连接图标
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// An untitled item whose action view is mStateView, so a tap reaches onClick through the
		// listener set in onActivityCreated.
		MenuItem item = menu.add("");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setActionView(mStateView);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param deviceAddress
	 *            欲连接的蓝牙设备地址
	 */
	private void connectBluetoothDevice(String deviceAddress) {
		// Nothing is returned here; the spinner turned on below stays visible until
		// onReceiveStateChage receives state 2 or a disconnect.
		Intent intent = new Intent(mContext, OBDService.class);
		intent.setAction("connect");
		intent.putExtra("address", deviceAddress);
		mContext.startService(intent);
		// Stored so later reconnects, from onStart and Bluetooth turning on, and the dialog's
		// checked row all use this address.
		mClickedDeviceAddress = deviceAddress;
		mContext.setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * 接收车联网数据状态改变事件
	 * 
	 * @param state
	 *            连接状态
	 * @param action
	 *            断开原因
	 */
	public void onReceiveStateChage(int state, int action) {
		// Any state other than 1 or 2 counts as a disconnect: spinner off, first icon, and a toast
		// chosen by the reason code, with specific text for 7, 1, 6 and 5 and generic text
		// otherwise.
		switch (state) {
		case 1: // 连接中
			mContext.setProgressBarIndeterminateVisibility(true);
			mStateView.setImageResource(R.drawable.obd_state_2);
			break;
		case 2: // 已连接
			mStateView.setImageResource(R.drawable.obd_state_3);
			mContext.setProgressBarIndeterminateVisibility(false);
			break;
		default:
			mContext.setProgressBarIndeterminateVisibility(false);
			mStateView.setImageResource(R.drawable.obd_state_1);
			switch (action) {
			case 7:
				Toast.makeText(mContext, "蓝牙连接断开：读取ECU信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "蓝牙连接断开：未发现蓝牙适配器",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, "蓝牙连接断开：无法连接该蓝牙设备",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "蓝牙连接断开：请尝试重新配对",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, "蓝牙连接断开", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			break;
		}
	}

	/**
	 * 侦听蓝牙状态改变广播时间，连接选中的蓝牙设备
	 */
	class BluetoothStatusChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1 and falls to the ignored default.
			int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					-1);
			switch (newState) {
			case BluetoothAdapter.STATE_ON:
				// Only null is rejected here, so whatever address was last stored is sent again.
				if (mClickedDeviceAddress != null) {
					connectBluetoothDevice(mClickedDeviceAddress); // 连接被点击的蓝牙设备
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Left empty; this fragment does no refresh or request handling.
	 */
	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestCode, String result) {
	}
}
