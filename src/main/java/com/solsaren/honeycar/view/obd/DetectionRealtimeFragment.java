/*
 * Shows live fuel economy, speed and RPM from OBD broadcasts on three custom GridView charts, each
 * with a text readout. A receiver created in onActivityCreated and registered between onStart and
 * onStop handles two action codes. Action 2 delivers a TripRecord, whose mpg, vss and rpm are
 * cached before the view is redrawn. Action 1 clears the charts when the state is 0. The charts
 * are also cleared on every onStart, so stale data is not shown after returning.
 */
package com.solsaren.honeycar.view.obd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.util.AniUtil;
import com.solsaren.honeycar.util.StringUtil;
import com.solsaren.honeycar.util.TypefaceUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.widget.GridView;

import java.io.Serializable;

public class DetectionRealtimeFragment extends BaseFragment  {

	// 燃油经济性, 车速, 转速
	private GridView mMPGGridView, mSpeedGridView, mRPMGridView;
	
	// 瞬时燃油经济性, 车速, 实时转速
	private TextView mMPGTextView, mSpeedTextView, mRPMTextView;
	
	// 左右两侧转向等
	private ImageView mRightImageView, mLeftImageView ;

	// 当前燃油经济性, 车速, 转速
	private float mMPG;
	/**
	 * Set from each TripRecord in onReceiveOBDState before updateView reads them; speed and RPM
	 * are truncated to int.
	 */
	private int mSpeed, mRPM;

	private IntentFilter intentFilter;
	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.obd_realtime, container, false);
		TypefaceUtil.setDigitalFonts(view);
		
		mRightImageView = (ImageView) view.findViewById(R.id.light_right);
		mLeftImageView = (ImageView) view.findViewById(R.id.light_left);
		
		mMPGGridView = (GridView) view.findViewById(R.id.mpg);
		mSpeedGridView = (GridView) view.findViewById(R.id.speed);
		mRPMGridView = (GridView) view.findViewById(R.id.rpm);
		
		mMPGTextView = (TextView) view.findViewById(R.id.mpg_text);
		mSpeedTextView = (TextView) view.findViewById(R.id.vss_text);
		mRPMTextView = (TextView) view.findViewById(R.id.rpm_text);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置左右两侧闪烁的动画
		AniUtil.setFlashAni(mLeftImageView);
		AniUtil.setFlashAni(mRightImageView);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("action", -1)) {
				case 1:
					int[] connectState = intent.getIntArrayExtra("com.solsaren.honeycar.state.connect");
					// Both elements of [state, reason] are required; shorter arrays are dropped.
					if(connectState != null && connectState.length > 1)onReceiveStateChage(connectState[0], connectState[1]);
					break;
				case 2:
					Serializable tripRecordSer = intent.getSerializableExtra("com.solsaren.honeycar.obd.state");
					// Payloads that are not a TripRecord are ignored.
					if(tripRecordSer != null && tripRecordSer instanceof TripRecord){
						TripRecord tripRecord = (TripRecord)tripRecordSer;
						onReceiveOBDState(tripRecord);
					}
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
		// Clearing before registering means the charts start empty and fill only from broadcasts
		// received after this point.
		mMPGGridView.clear();
		mSpeedGridView.clear();
		mRPMGridView.clear();
		mContext.registerReceiver(receiver, intentFilter);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mContext.unregisterReceiver(receiver);
	}
	
	private void updateView(TripRecord tripRecord) {
		if(tripRecord.distance > 0){
			// The first argument is gallons per 100 distance units; for example, gallon 8 over
			// distance 200 gives 8 / 2 = 4. The distance check avoids dividing by zero.
			mMPGGridView.updateData(tripRecord.gallon / (tripRecord.distance / 100), tripRecord.mpg);
		} else {
			// A zero first value still passes the current mpg, so the chart keeps drawing.
			mMPGGridView.updateData(0f, tripRecord.mpg);     //in order to draw gridview background color
		}
		if(tripRecord.duration > 0){
			// Distance per duration scaled by 3600 gives the average speed; the duration check
			// avoids dividing by zero.
			mSpeedGridView.updateData((tripRecord.distance / tripRecord.duration) * 3600, tripRecord.vss);
		} else {
			mSpeedGridView.updateData(0f, tripRecord.vss);
		}
		// The RPM chart receives -1f as its first value instead of a computed average.
		mRPMGridView.updateData(-1f, tripRecord.rpm);
		
		// Redraw is forced so the data just passed to updateData becomes visible.
		mMPGGridView.invalidate();
		mSpeedGridView.invalidate();
		mRPMGridView.invalidate();

		// Text readouts show the instantaneous values cached in onReceiveOBDState, not the
		// averages.
		mMPGTextView.setText(StringUtil.obdValueOf(mMPG));
		mSpeedTextView.setText(StringUtil.obdValueOf(mSpeed));
		mRPMTextView.setText(StringUtil.obdValueOf(mRPM));
	}

	public void onReceiveOBDState(TripRecord tripRecord){
		mMPG = tripRecord.mpg;
		mSpeed = (int) tripRecord.vss;
		mRPM = (int) tripRecord.rpm;
		updateView(tripRecord);
	}

	public void onReceiveStateChage(int state, int action){
		// Only state 0 clears the charts; other states leave the current data shown.
		switch(state){
		case 0: // 连接断开
			mMPGGridView.clear();
			mSpeedGridView.clear();
			mRPMGridView.clear();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestCode, String result) {
	}
	

}
