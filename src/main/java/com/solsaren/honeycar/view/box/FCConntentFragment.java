/*
 * Drives the Bluetooth pairing step. The user picks a bonded device from a dialog, asks OBDService
 * to connect to its address, and moves on to BoxBoxFragment once a success state arrives. Two
 * receivers feed it. They are created in onActivityCreated and registered only between onStart and
 * onStop: one reacts to the adapter turning on, the other to connection states broadcast with the
 * com.solsaren.honeycar.obd action. The begin button's label doubles as the state flag, so
 * onReceiveStateChage must have set CONNTENT_OK before a tap switches fragments instead of
 * connecting.
 */
package com.solsaren.honeycar.view.box;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.Set;

public class FCConntentFragment extends BaseFragment implements View.OnClickListener {
	private TextView fc_conntent_select_bluetooth;
	private Button fc_conntent_begin;
	private ImageView fc_conntent_start_img;
	private static final String CONNTENT_OK = "配对完成";
	private TextView fc_conntent_start_text;
	private AlertDialog alert;
	private String mBluetoothDeviceAddress;
	private BluetoothAdapter mBluetoothAdapter;

	private BroadcastReceiver mBluetoothStatusChangeReceiver;
	/**
	 * Set only when the user asked to pick a device while Bluetooth was off. It makes the next
	 * STATE_ON broadcast open the device list once, so Bluetooth turned on from elsewhere does not
	 * pop the dialog.
	 */
	private boolean isFirstReceiver = false;
	/**
	 * Addresses of bonded devices, filled by selectDevice at the same indexes as the names shown
	 * in the dialog.
	 */
	private String[] BluetoothDeviceAddress;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_box_first_conntent_conntent, container,
				false);
		fc_conntent_select_bluetooth = (TextView) rootView
				.findViewById(R.id.fc_conntent_select_bluetooth);
		fc_conntent_begin = (Button) rootView
				.findViewById(R.id.fc_conntent_begin);
		fc_conntent_start_img = (ImageView) rootView
				.findViewById(R.id.fc_conntent_start_img);
		fc_conntent_start_text = (TextView) rootView
				.findViewById(R.id.fc_conntent_start_text);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fc_conntent_select_bluetooth.setOnClickListener(this);
		fc_conntent_begin.setOnClickListener(this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 监听蓝牙状态的广播
		mBluetoothStatusChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int blueState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				// Any other state is ignored, as is a missing extra that reads as -1.
				switch (blueState) {
				case BluetoothAdapter.STATE_ON:
					if (isFirstReceiver) {
						isFirstReceiver = false;
						selectDevice();
					}
					break;
				}
			}

		};
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra(
						"action", -1);
				switch (action) {
				case 1:
					int[] state = intent
							.getIntArrayExtra("com.solsaren.honeycar.state.connect");
					// The array carries the state, then the reason. A missing or one-element array
					// is dropped rather than read out of range.
					if (state != null && state.length > 1) {

						onReceiveStateChage(state[0], state[1]);

					}
					break;
				}
			}

		};
		intentFilter = new IntentFilter("com.solsaren.honeycar.obd");
	}

	@Override
	public void onStart() {
		// Registered here and unregistered in onStop, so each start/stop pair stays balanced. Both
		// receivers already exist by now because onActivityCreated runs before onStart.
		mContext.registerReceiver(mBluetoothStatusChangeReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// 注册监听协议状态的广播
		mContext.registerReceiver(receiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop() {
		mContext.unregisterReceiver(mBluetoothStatusChangeReceiver);
		mContext.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fc_conntent_select_bluetooth:
			if (mBluetoothAdapter != null) {
				if (this.mBluetoothAdapter.isEnabled()) {
					this.selectDevice();
				} else {
					// The device list opens later, from the STATE_ON broadcast, once the user has
					// allowed Bluetooth.
					isFirstReceiver = true;
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					mContext.startActivityForResult(enableIntent, 0);
				}
			}
			break;
		case R.id.fc_conntent_begin:
			if (TextUtils.isEmpty(mBluetoothDeviceAddress)) {
				Toast.makeText(mContext, "请选择蓝牙设备", Toast.LENGTH_LONG).show();
			} else {
				// The label becomes CONNTENT_OK only after a success state. From then on a tap
				// leaves this step by replacing the parent's fm_null container; before that, each
				// tap starts a new connect attempt.
				if (CONNTENT_OK.equals(fc_conntent_begin.getText())) {
					FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
					transaction.replace(R.id.fm_null, new BoxBoxFragment());
					transaction.commit();
				} else {
					// OBDService gets the chosen address with the connect action, and its progress
					// comes back through the receiver registered in onStart.
					Intent conntent = new Intent(mContext, OBDService.class);
					conntent.setAction("connect");
					conntent.putExtra("address",
							this.mBluetoothDeviceAddress);
					mContext.startService(conntent);
				}
			}
			break;
		}
	}

	/**
	 * 选择设备
	 */
	private void selectDevice() {
		// Copies the bonded set from the default adapter into two arrays in one pass, so index i
		// holds the same device's address and name. With three bonded devices, picking the second
		// item stores the address at index 1.
		Set<BluetoothDevice> BluetoothDevices = BluetoothAdapter
				.getDefaultAdapter().getBondedDevices();
		BluetoothDeviceAddress = new String[BluetoothDevices.size()];
		String[] BluetoothDeviceName = new String[BluetoothDevices.size()];
		int i = 0;
		for (BluetoothDevice bluetoothDevice : BluetoothDevices) {
			BluetoothDeviceAddress[i] = bluetoothDevice.getAddress();
			BluetoothDeviceName[i] = bluetoothDevice.getName();
			i++;
		}
		if (BluetoothDevices.size() > 0) {
			// The dialog is rebuilt unless it is already showing. Its item list and click handler
			// stay bound to the name and address arrays from the same build, so they stay in step.
			final String[] addresses = BluetoothDeviceAddress;
			if (alert == null || !alert.isShowing()) {
				alert = new AlertDialog.Builder(mContext,
						R.style.CustomAlertDialogBackground)
						.setTitle("选择设备")
						.setItems(BluetoothDeviceName,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										mBluetoothDeviceAddress = addresses[which];
									}
								}).create();
				alert.setCanceledOnTouchOutside(false);
			}
			alert.show();
		} else {
			// With no bonded devices there is nothing to list, so the system Bluetooth settings
			// are opened for the user to pair one.
			Toast.makeText(mContext, "未发现配对设备，请先配对", Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(
					android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 状态切换
	 * 
	 * @param state
	 * @param reason
	 */
	public void onReceiveStateChage(int state, int reason) {
		// State 1 greys the button but leaves its label unchanged. State 2 sets CONNTENT_OK, which
		// onClick checks. Every other value is a failure whose message is picked by reason. For
		// example, state 3 with reason 6 shows the failure icon, the retry label and the reason 6
		// text, while reason 2 falls to the default text.
		switch (state) {
		case 1:
			fc_conntent_start_text.setText("正在配对");
			fc_conntent_start_img
					.setImageResource(R.drawable.icon_bluetooth_yes_big);
			fc_conntent_begin
					.setBackgroundResource(R.drawable.frame_lightgrey2_lightgrey2_50dp);
			break;
		case 2:
			fc_conntent_start_text.setText("配对成功");
			fc_conntent_start_img
					.setImageResource(R.drawable.icon_bluetooth_ok_big);
			fc_conntent_begin.setText(CONNTENT_OK);
			fc_conntent_begin
					.setBackgroundResource(R.drawable.frame_subject_subject_50dp);
			break;
		default:
			fc_conntent_start_img
					.setImageResource(R.drawable.icon_bluetooth_no_big);
			fc_conntent_begin.setText("重新配对");
			fc_conntent_begin
					.setBackgroundResource(R.drawable.frame_subject_subject_50dp);
			switch (reason) {
			case 1:
				fc_conntent_start_text.setText("未发现蓝牙适配器");
				break;
			case 6:
				fc_conntent_start_text.setText("无法连接该蓝牙设备");
				break;
			case 5:
				fc_conntent_start_text.setText("请尝试重新配对");
				break;
			default:
				fc_conntent_start_text.setText("蓝牙连接断开");
				break;
			}
			break;
		}
	}

	/**
	 * Left empty: this fragment has nothing to do on these BaseFragment callbacks.
	 */
	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestID, String response) {

	}
}
