/*
 * Shows the OBD box dashboard: the last trip check time and result, mileage, fuel consumption, car
 * number, brand logo and insurance status. setPageInfo draws all of these from values cached
 * through SPUtil. refacsh starts two background requests that write fresh values into that cache
 * and then call setPageInfo again. Tapping the box button lists bonded Bluetooth devices or asks
 * to turn Bluetooth on, and picking a device starts OBDService. Broadcasts under the
 * "com.solsaren.honeycar.obd" action are routed to onReceiveStateChage, which restyles the button;
 * both receivers are registered in onActivityCreated and removed in onDestroy.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.Insurance;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.util.AlertUtils;
import com.solsaren.honeycar.util.BrandUtils;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.NumberUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.DetectionActivity;
import com.solsaren.honeycar.widget.MProgress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class BoxBoxFragment extends BaseFragment implements android.view.View.OnClickListener{
	
	private Button layout_to_weekly,layout_to_consumption;
	
	private TextView box_box_select,box_last_check_time,box_last_check_result,box_mileage,
	box_mpg,box_car_no,to_car_insurance,car_insurance_value;
	/**
	 * 上次行程记录
	 */
	private TripRecord lastTripRecord = new TripRecord();
	
	private ImageView box_car_logo;

	private RelativeLayout box_mileage_layout,layout_car_insurance;

	private LinearLayout layout_car_no_insurance;
	/**
	 * 车保险进度条
	 */
	private MProgress car_insurance_progress;
	
	/*定义图片的状态*/
	private Drawable statusIcon = null;
	/**
	 * Drawable resource id for the box button's background, chosen in onReceiveStateChage together
	 * with statusIcon and applied to the button.
	 */
	private int background = 0;
	
	/**
	 * Gate for both broadcast receivers: they ignore every broadcast until this is set, either
	 * when the user asks to enable Bluetooth or when a device is picked.
	 */
	private boolean isOpenService = false;
	
	/**
	 * 藍牙適配器
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private AlertDialog alert;
	private String mBluetoothDeviceAddress;
	/**
	 * Addresses of the bonded devices, filled by selectDevice in the same order as the names shown
	 * in the dialog, so a dialog position maps straight to an address.
	 */
	private String[] BluetoothDeviceAddress;
	/**
	 * 标识是否是第一次接收到消息
	 */
	private boolean isFirstReceiver = false;
	/*
	 * 監聽藍牙的狀態變化，如有需要跳轉到藍牙配對頁面
	 */
	private BroadcastReceiver mBluetoothStatusChangeReceiver;
	
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.activity_box_box, container, false);
		
		layout_to_weekly=(Button)rootView.findViewById(R.id.layout_to_weekly);
		layout_to_consumption=(Button)rootView.findViewById(R.id.layout_to_consumption);

		box_box_select=(TextView)rootView.findViewById(R.id.box_box_select);
		box_last_check_time=(TextView)rootView.findViewById(R.id.box_last_check_time);
		box_last_check_result=(TextView)rootView.findViewById(R.id.box_last_check_result);
		box_mileage=(TextView)rootView.findViewById(R.id.box_mileage);
		box_mileage_layout=(RelativeLayout)rootView.findViewById(R.id.box_mileage_layout);
		box_mpg=(TextView)rootView.findViewById(R.id.box_mpg);
		box_car_no=(TextView)rootView.findViewById(R.id.box_car_no);
		box_car_logo=(ImageView)rootView.findViewById(R.id.box_car_logo);
		
		layout_car_no_insurance = (LinearLayout)rootView.findViewById(R.id.layout_car_no_insurance);
		to_car_insurance = (TextView)rootView.findViewById(R.id.to_car_insurance);
		layout_car_insurance = (RelativeLayout)rootView.findViewById(R.id.layout_car_insurance);
		car_insurance_progress = (MProgress)rootView.findViewById(R.id.car_insurance_progress);
		car_insurance_value = (TextView)rootView.findViewById(R.id.car_insurance_value);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Draws from the cached preferences right away, before any network result arrives.
		setTitle("盒子");
		setPageInfo();
		// Every clickable view shares this fragment as its listener; onClick tells them apart by
		// view id.
		layout_to_weekly.setOnClickListener(this);
		layout_to_consumption.setOnClickListener(this);
		box_box_select.setOnClickListener(this);
		box_mileage_layout.setOnClickListener(this);
		box_last_check_result.setOnClickListener(this);
		to_car_insurance.setOnClickListener(this);
		layout_car_insurance.setOnClickListener(this);
		
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		
		// 监听蓝牙开关状态，打开后选择设备
		mBluetoothStatusChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(isOpenService){
					String tag = "android.bluetooth.adapter.extra.STATE"; 
					// The key is the value of BluetoothAdapter.EXTRA_STATE; the default of -1
					// matches no case, so a broadcast without it is ignored.
					switch (intent.getIntExtra(tag, -1)) { 
					case BluetoothAdapter.STATE_ON: 
						if(isFirstReceiver){//只在第一次打开蓝牙时选择设备
							selectDevice();
							isFirstReceiver = false;
						}
						break;
					}
				}
			}
		};
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(isOpenService){
					// Only action 1 on the "com.solsaren.honeycar.obd" broadcast is handled; other
					// action values fall through with no effect.
					switch (intent.getIntExtra("action",-1)) {
						case 1:
							int []connect = intent.getIntArrayExtra("com.solsaren.honeycar.state.connect");
							// The array must carry at least two entries, status then error code; a
							// missing or shorter array is dropped silently.
							if(connect!=null&&connect.length>1){
								onReceiveStateChage(connect[0],connect[1]);
							}
							break;
			
					default:
						break;
					}
				}
			}
		};
		intentFilter = new IntentFilter("com.solsaren.honeycar.obd");
		// Both receivers are registered on the host context rather than the fragment, so they
		// outlive the view and must be unregistered in onDestroy.
		mContext.registerReceiver(mBluetoothStatusChangeReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		mContext.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void refacsh() {
		// The two requests run independently and each ends with setPageInfo, so the page can
		// redraw twice, in either order.
		new LastAsyncTask().execute();
		new PlanAsyncTask().execute();
	}

	class LastAsyncTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("obd.query_state");
			try {
				// Any protocol or I/O failure ends up returning null, which onPostExecute treats
				// as no result, leaving the cached values on screen.
				return HttpConnection.content2Http(requestGson);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(result!=null){
				// Only a non-empty string returned by isSuccess is parsed; otherwise nothing is
				// stored or redrawn.
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson = new Gson();
					Car boxEntity = gson.fromJson(resultStr,Car.class);
					if(boxEntity!=null){
						SPUtil.putUserinfo(mContext, "carNo", boxEntity.getCarNo());
						SPUtil.putUserinfo(mContext, "brandName", boxEntity.getBrandName());
						SPUtil.putUserinfo(mContext, "mileage", boxEntity.getMileage());
						SPUtil.putUserinfo(mContext, "mpg", boxEntity.getMpg());
						SPUtil.putUserinfo(mContext,"mileageUpdateTime", boxEntity.getMileageUpdateTime());
						if(boxEntity.getLastTripRecord()!=null){
							TripRecord record = boxEntity.getLastTripRecord();
							// The trip record is stored with Java object serialization and then
							// Base64 text under "lastCheckTrip"; setPageInfo reverses both steps,
							// so TripRecord must stay serializable and compatible with records
							// already saved.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							try{
								ObjectOutputStream oos = new ObjectOutputStream(baos);
								oos.writeObject(record);
								byte[] byteData = baos.toByteArray();
								String productBase64 = new String(
									Base64.encode(byteData,Base64.DEFAULT));
								SPUtil.putUserinfo(mContext, "lastCheckTrip",productBase64);
								baos.close();
								setPageInfo();
							}
							catch(IOException e){
								e.printStackTrace();
							}
						}
						// Runs whether or not a trip record came back, so the car number, brand,
						// mileage and mpg still refresh without one.
						setPageInfo();
					}
				}
			}
		}
		
	}
	
	class PlanAsyncTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			RequestGson requestGson = new RequestGson();
			requestGson.setMethod("Plan.has");
			try {
				// Unlike LastAsyncTask, this request goes to HttpConnection.PROJECTSHTTPURL rather
				// than the default address.
				return HttpConnection.content2Http(requestGson,HttpConnection.PROJECTSHTTPURL);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if(result!=null){
				String resultStr = HttpConnection.isSuccess(mContext, result);
				if(!TextUtils.isEmpty(resultStr)){
					Gson gson = new Gson();
					Insurance insurance = gson.fromJson(resultStr,Insurance.class);
					if(insurance!=null){
						// These three keys drive the insurance section of setPageInfo: the join
						// flag picks the layout, and money over amountMoney sets the progress bar.
						SPUtil.putUserinfo(mContext,"insurance_isjoin", insurance.isJoin());
						SPUtil.putUserinfo(mContext,"insurance_money", insurance.getMoney());
						SPUtil.putUserinfo(mContext,"insurance_amountMoney", insurance.getAmountMoney());
						setPageInfo();
					}
				}
			}
		}
		
	}
	
	@Override
	public void onSuccess(int requestId, String result) {	
	}

	@Override
	public void onDestroy() {
		// Pairs with the two registrations in onActivityCreated.
		mContext.unregisterReceiver(mBluetoothStatusChangeReceiver);
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {		
		// The transaction uses the parent fragment's manager so new pages go into the fm_null
		// container; it is built for every click, and branches that add no fragment never commit
		// it.
		FragmentTransaction transaction=getParentFragment().getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
			R.anim.dock_right_enter,
			R.anim.dock_left_exit, 
			R.anim.dock_left_enter,
			R.anim.dock_right_exit);
		switch (v.getId()) {
		case R.id.layout_to_weekly:
			transaction.add(R.id.fm_null, new WeeklyFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.layout_to_consumption:
			transaction.add(R.id.fm_null, new OilConsumptionFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.box_box_select:
			// A null adapter means the device has no Bluetooth, and the tap does nothing.
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isEnabled()) {
					selectDevice();
				} else{
					//开启Service
					isOpenService = true;
					isFirstReceiver = true;
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					mContext.startActivityForResult(enableIntent, 0);
				}
			}
			break;
			
		case R.id.box_mileage_layout:
			AlertDialog alertDialog = AlertUtils.getBindMileageAlert(mContext,box_mileage);
			if(alertDialog!=null)
				alertDialog.show();
			break;
			
		case R.id.box_last_check_result:
			// An end time of 0 means no trip record was stored. Connection state is read from the
			// button text that onReceiveStateChage writes. When connected, both branches start
			// DetectionActivity. When not connected, having no record gives a toast and having one
			// shows its result page.
			if(lastTripRecord.getEndTime()==0){
				if(box_box_select.getText().equals("已连接")){
					Intent intent = new Intent(mContext,DetectionActivity.class);
					startActivity(intent);
				}
				else{
					Toast.makeText(mContext,"请先选择要连接的车蜜盒子",Toast.LENGTH_SHORT).show();
				}
			}
			else{
				if(box_box_select.getText().equals("已连接")){
					/*
					 * 进行检测动作
					 */
					Intent intent = new Intent(mContext,DetectionActivity.class);
					startActivity(intent);
				}
				else{
					/**
					 * 上次行程明细跳转
					 */
					transaction.add(R.id.fm_null, DetectionResultFragment.getInstance(lastTripRecord));
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
			break;
			
		case R.id.to_car_insurance:
			/**
			 * 买车险
			 */
			transaction.add(R.id.fm_null,BaseWebViewFragment.getInstance("http://share.carbox.example/native/insurance/enjoyPlan.html",""));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.layout_car_insurance:
			/**
			 * 看车险
			 */
			transaction.add(R.id.fm_null,BaseWebViewFragment.getInstance("http://share.carbox.example/native/insurance/bonus.html",""));
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择蓝牙设备
	 */
	private void selectDevice(){
		//打开列表选择此时配对的设备
		Set<BluetoothDevice> BluetoothDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		// The arrays are sized from the same set that the loop walks, e.g. three bonded devices
		// give indexes 0 to 2 in both arrays.
		BluetoothDeviceAddress=new String[BluetoothDevices.size()];
		String[] BluetoothDeviceName = new String[BluetoothDevices.size()];
		int i=0; 
		//收集已配对蓝牙设备的地址和名称
		for(BluetoothDevice device:BluetoothDevices){
			BluetoothDeviceAddress[i] = device.getAddress();
			BluetoothDeviceName[i] = device.getName();
			i++;
		}
		if(BluetoothDevices.size()>0){
			// The dialog rows come from the names array, so the row index given to the click
			// listener also indexes BluetoothDeviceAddress.
			alert = new AlertDialog.Builder(mContext,R.style.CustomAlertDialogBackground).setTitle("选择设备").setItems(BluetoothDeviceName, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBluetoothDeviceAddress = BluetoothDeviceAddress[which];
					// 開啟Service
					isOpenService = true;
					Intent intent = new Intent(mContext,OBDService.class);
					intent.setAction("only_connect");
					intent.putExtra("address", mBluetoothDeviceAddress);
					mContext.startService(intent);
					// This loading dialog is closed by onReceiveStateChage on status 2 or any
					// failure status; status 1 leaves it showing.
					DialogUtil.showLoadingProgressDialog(mContext, true);
				}
			}).create();
			// Touching outside the list does not dismiss it.
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
		else{
			// With no bonded devices there is nothing to choose, so the system Bluetooth settings
			// screen is opened to pair one.
			Toast.makeText(mContext,"未发现配对设备，请先配对",Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 接收藍牙状态变化
	 */
	public void onReceiveStateChage(int status,int errorCode){
		// Status 1 is connecting and 2 is connected; both fall through to the shared styling at
		// the end. Any other value is a failure, applies its styling inside the branch and returns
		// early.
		switch (status) {
			case 1:// 连接中...
				box_box_select.setText("连接中");
				statusIcon= getResources().getDrawable(R.drawable.icon_bluetooth);
				// setCompoundDrawables uses the drawable's own bounds, so they must be set first:
				// 9x17 dp for the plain icon, 17x17 dp for the connected one.
				statusIcon.setBounds(0, 0,DensityUtil.dip2px(mContext,9),DensityUtil.dip2px(mContext,17));
				background =  R.drawable.frame_yellowish_yellowish_50dp;
				break;
			case 2:// 已连接
				box_box_select.setText("已连接");
				DialogUtil.hideLoadingProgressDialog();
				box_last_check_result.setText("再次检测");
				statusIcon =getResources().getDrawable(R.drawable.icon_bluetooth_connect);
				statusIcon.setBounds(0, 0,DensityUtil.dip2px(mContext,17),DensityUtil.dip2px(mContext,17));
				background = R.drawable.frame_blue_blue_50dp;
				break;
			default:
				// 无法连接
				DialogUtil.hideLoadingProgressDialog();
				statusIcon	=getResources().getDrawable(R.drawable.icon_bluetooth);
				statusIcon.setBounds(0, 0,DensityUtil.dip2px(mContext,9),DensityUtil.dip2px(mContext,17));
				background	=	R.drawable.frame_lightgrey2_lightgrey2_50dp;
				box_box_select.setText("未连接");
				// On failure, the result label comes from the "lastCheckResult" preference,
				// whereas setPageInfo uses the stored trip record's DTC field.
				String result = SPUtil.getUserinfo(mContext,"lastCheckResult",null);
				if(TextUtils.isEmpty(result)){
					box_last_check_result.setText("车况正常");
				}
				else{
					box_last_check_result.setText("车况异常");
				}
				// Error codes 1, 5 and 6 get their own messages; any other code is reported as a
				// lost Bluetooth connection.
				switch (errorCode) {
					case 1:
						Toast.makeText(mContext,"未发现蓝牙适配器",Toast.LENGTH_SHORT).show();
						box_box_select.setCompoundDrawables(statusIcon,null, null, null);// 设置到控件中   
						box_box_select.setBackgroundResource(background);// 设置到控件中 
						break;
					case 5:
						// 连接失败
						Toast.makeText(mContext,"请尝试重新检测",Toast.LENGTH_SHORT).show();
						box_box_select.setCompoundDrawables(statusIcon,null, null, null);// 设置到控件中   
						box_box_select.setBackgroundResource(background);// 设置到控件中 
						break;
					case 6:
						//连接失败
						Toast.makeText(mContext,"无法连接该蓝牙设备",Toast.LENGTH_SHORT).show();
						box_box_select.setCompoundDrawables(statusIcon,null, null, null);// 设置到控件中   
						box_box_select.setBackgroundResource(background);// 设置到控件中 
						break;
					default:
						// 蓝牙连接断开
						Toast.makeText(mContext,"蓝牙连接断开",Toast.LENGTH_SHORT).show();
						box_box_select.setCompoundDrawables(statusIcon,null, null, null);// 设置到控件中   
						box_box_select.setBackgroundResource(background);// 设置到控件中 
						break;
				}
				return;
		}
		box_box_select.setCompoundDrawables(statusIcon,null, null, null);// 设置到控件中   
		box_box_select.setBackgroundResource(background);// 设置到控件中 
	}
	
	public void setPageInfo(){
		// If nothing was stored or the bytes cannot be read back, the exception is caught and
		// lastTripRecord keeps its previous value, which starts out as an empty TripRecord.
		String base64Product = SPUtil.getUserinfo(mContext, "lastCheckTrip", "");
		byte[] productBytes = Base64.decode(base64Product.getBytes(),Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(productBytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
		    lastTripRecord = (TripRecord)ois.readObject();
		    ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Guards against a stored null object so the getters below never run on null.
		if(lastTripRecord==null){
			lastTripRecord = new TripRecord();
		}
		long time = lastTripRecord.getEndTime();
		if(time==0){
			box_last_check_time.setText("未检测车辆");
			box_last_check_result.setText("开始检测");
		}else{
			// A non-zero end time means a check happened; the DTC field then decides the result,
			// where empty means normal and anything else means abnormal.
			box_last_check_time.setText(FormatUtil.longToString(time,"yyyy-MM-dd HH:mm:ss"));	
			String result = lastTripRecord.getDtc();
			if(TextUtils.isEmpty(result)){
				box_last_check_result.setText("车况正常");
			}
			else{
				box_last_check_result.setText("车况异常");
			}
		}
		float milage = SPUtil.getUserinfo(mContext, "mileage",0f);
		// A value of 0, which is also the default when nothing has been fetched, shows "--"
		// instead of a number; mpg below follows the same rule.
		box_mileage.setText(milage==0? "--":NumberUtil.format(milage,1));
		float mpg = SPUtil.getUserinfo(mContext, "mpg",0f);
		box_mpg.setText(mpg==0? "--":NumberUtil.format(mpg,2));
		box_car_no.setText(SPUtil.getUserinfo(mContext, "carNo","未设置"));
		box_car_logo.setImageBitmap(	BrandUtils.getBrandImg(mContext, SPUtil.getUserinfo(mContext, "brandName","")));
		//保险
		if(SPUtil.getUserinfo(mContext, "insurance_isjoin",false)){
			layout_car_insurance.setVisibility(View.VISIBLE);
			layout_car_no_insurance.setVisibility(View.GONE);
			float money = SPUtil.getUserinfo(mContext, "insurance_money",0f);
			float amountMoney = SPUtil.getUserinfo(mContext, "insurance_amountMoney",0f);
			car_insurance_value.setText(NumberUtil.format(money,2));
			// Skipped when the total is 0 to avoid dividing by zero. Example: money 50 and
			// amountMoney 120 give 5000/120 = 41.67, and the int cast truncates it to 41.
			if(amountMoney!=0)
				car_insurance_progress.setProgress((int)((money*100)/amountMoney));
		}else{
			layout_car_insurance.setVisibility(View.GONE);
			layout_car_no_insurance.setVisibility(View.VISIBLE);
		}
	}
}
