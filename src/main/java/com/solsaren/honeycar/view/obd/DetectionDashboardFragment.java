/*
 * Shows a live OBD trip dashboard and a check-progress panel, driven entirely by broadcasts on the
 * "com.solsaren.honeycar.obd" action. onActivityCreated builds a receiver that switches on the int
 * "action" extra and hands each payload to an onReceive callback, which writes into the views
 * bound in onCreateView. The receiver is registered in onStart and unregistered in onStop, so
 * updates arrive only while the fragment is started. The check panel and the trip panel take turns
 * being visible: connection state 0 brings up the check panel, and check progress -1 brings back
 * the trip panel. The latest fault-code list is kept in mDTCs so that a click on the check text
 * can open DetectionResultActivity with it.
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
import com.solsaren.honeycar.service.OBDService;
import com.solsaren.honeycar.util.AniUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.StringUtil;
import com.solsaren.honeycar.util.TypefaceUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.DetectionResultActivity;
import com.solsaren.honeycar.widget.FilledMeasureView;

import java.io.Serializable;

public class DetectionDashboardFragment extends BaseFragment implements
		View.OnClickListener {

	// views
	private TextView mCheckTextView;
	private TextView mMileageTextView;
	private TextView mDurationTextView;
	private TextView mIdleTextView;
	private TextView mVoltageTextView;
	private TextView mTempTextView;
	private ImageView mRightImageView;
	private TextView mMPGTextView;
	private TextView mSpeedTextView;
	private TextView mScoreTextView;
	private TextView mGallonTextView;
	private FilledMeasureView mVoltageMeasureView;
	private FilledMeasureView mTempMeasureView;

	// state views
	private View mCheckLayout;
	private View mTripLayout;

	// data
	private String[] mDTCs = new String[0];
	private String mCheckString;

	// broadcast
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;

	@Override
	public void refacsh() {

	}

	@Override
	public void onSuccess(int requestId, String result) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.obd_dashboard, container, false);

		// set font type
		TypefaceUtil.setDigitalFonts(view);

		// bind TextViews
		mCheckTextView = (TextView) view.findViewById(R.id.process);
		mMileageTextView = (TextView) view.findViewById(R.id.mileage);
		mDurationTextView = (TextView) view.findViewById(R.id.duration);
		mIdleTextView = (TextView) view.findViewById(R.id.idle);
		mVoltageTextView = (TextView) view.findViewById(R.id.voltage);
		mTempTextView = (TextView) view.findViewById(R.id.temperature);
		mRightImageView = (ImageView) view.findViewById(R.id.light_right);
		mMPGTextView = (TextView) view.findViewById(R.id.mpg);
		mSpeedTextView = (TextView) view.findViewById(R.id.speed);
		mGallonTextView = (TextView) view.findViewById(R.id.gallon);
		mScoreTextView = (TextView) view.findViewById(R.id.score);
		mVoltageMeasureView = (FilledMeasureView) view
				.findViewById(R.id.battery);
		mTempMeasureView = (FilledMeasureView) view
				.findViewById(R.id.thermometer);

		mCheckLayout = view.findViewById(R.id.car3d);
		mTripLayout = view.findViewById(R.id.trip_layout);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init ui and data
		AniUtil.setFlashAni(mRightImageView);
		mCheckTextView.setOnClickListener(this);
		// The trip panel is the default; the check panel only appears after a connection-state
		// broadcast carrying state 0.
		mCheckLayout.setVisibility(View.GONE);
		mTripLayout.setVisibility(View.VISIBLE);

		// init broadcast receiver and listener
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The default of -1 matches no case, so an intent without an "action" extra is
				// ignored.
				int action = intent.getIntExtra("action", -1);

				switch (action) {

				case 1:

					int[] stateParam = intent
							.getIntArrayExtra("com.solsaren.honeycar.state.connect");
					// Needs at least two entries, the state and the error state; missing or
					// shorter arrays are dropped.
					if (stateParam != null && stateParam.length > 1) {
						onReceiveStateChage(stateParam[0], stateParam[1]);
					}

					break;

				case 2:

					Serializable rawTrip = intent
							.getSerializableExtra("com.solsaren.honeycar.obd.state");

					// instanceof is already false for null, so a missing or wrongly typed extra is
					// dropped either way.
					if (rawTrip != null && rawTrip instanceof TripRecord) {
						onReceiveOBDState((TripRecord) rawTrip);
					}

					break;

				case 4:

					// A missing extra yields 0, which onReceiveCheckProcess has no case for, so
					// nothing changes.
					int progress = intent.getIntExtra(
							"com.solsaren.honeycar.process.check", 0);

					onReceiveCheckProcess(progress);

					break;

				case 5:

					long[] tripParam = intent
							.getLongArrayExtra("com.solsaren.honeycar.process.trip");

					// Expects three entries in order: timestamp, current record, total records.
					if (tripParam != null && tripParam.length > 2) {
						onReceiveTripProcess(tripParam[0], tripParam[1],
								tripParam[2]);
					}

					break;

				case 6:

					String[] DTCs = intent
							.getStringArrayExtra("com.solsaren.honeycar.obd.dtc");

					if (DTCs != null) {
						onReceiveOBDDTC(DTCs);
					}

					break;

				default:
					break;
				}
			}
		};

		// The filter matches only the action string; every message type shares it and is told
		// apart by the "action" extra.
		intentFilter = new IntentFilter("com.solsaren.honeycar.obd");

		// CONNECT_STATE is read once, at creation; value 2 keeps the trip panel shown, the same as
		// the defaults set above.
		switch (OBDService.CONNECT_STATE) {
		case 2:
			mCheckLayout.setVisibility(View.GONE);
			mTripLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// register
		mContext.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();

		// unregister
		mContext.unregisterReceiver(receiver);
	}

	private void updateCheckView(String _CheckString) {
		// The text is also kept in mCheckString, not only shown.
		mCheckString = _CheckString;
		mCheckTextView.setText(mCheckString);
	}

	/**
	 * call back on receive obd dtcs.
	 * 
	 * @param dtcs
	 */
	public void onReceiveOBDDTC(String[] dtcs) {
		// The array is kept by reference, so onClick passes on exactly the last list received.
		mDTCs = dtcs;

		// An empty array selects the first message; otherwise the count is embedded between two
		// text pieces, e.g. three codes puts 3 in the middle.
		if (dtcs.length < 1) {
			updateCheckView("\u8f66\u8f86\u4f53\u68c0\u6b63\u5e38");
		} else {
			updateCheckView("\u53d1\u73b0" + dtcs.length + "\u5904\u5f02\u5e38");
		}

	}

	/**
	 * call back on receive obd state.
	 */
	public void onReceiveOBDState(TripRecord trip) {

		// set mileage/duration/idle
		mMileageTextView.setText(StringUtil.obdValueOf(trip.distance));
		// Splits a seconds count into HH:MM:SS. Example: 3725 gives 3725/3600 → 1 hour, 3725%3600
		// = 125 → 125/60 = 2 minutes, 3725%3600%60 = 5 seconds, shown as "01:02:05".
		mDurationTextView.setText(String.format("%02d:%02d:%02d",
				(int) (trip.duration / 3600.0f),
				(int) (trip.duration % 3600.0f) / 60, (int) (trip.duration)
						% 3600 % 60));
		// Same split for idle time; here the cast comes before the division, so the hours use
		// integer division.
		mIdleTextView.setText(String.format("%02d:%02d:%02d",
				(int) (trip.idleDuration) / 3600,
				(int) (trip.idleDuration % 3600.0f) / 60, (int) trip.idleDuration
						% 3600 % 60));
		// set voltage and engine temperature.
		mVoltageTextView.setText(StringUtil.obdValueOf(trip.vol, 1));
		mVoltageMeasureView.setFilledValue(trip.vol);
		mTempTextView.setText(StringUtil.obdValueOf((int) trip.ect));
		mTempMeasureView.setFilledValue(trip.ect);

		// set MPG and speed
		float gallonValue = trip.gallon;
		// Guards the division below; with no distance a placeholder is shown instead of a ratio.
		if (trip.distance <= 0) {
			mMPGTextView.setText("-.--");
		} else {

			// Fuel per hundred distance units. Example: gallon 16 over distance 200 gives 16 /
			// (200/100) = 8.
			float mpg = gallonValue / (trip.distance / 100);
			mMPGTextView.setText(StringUtil.obdValueOf(mpg));
		}
		// Skipped when duration is 0, so the previous speed text stays; distance per second times
		// 3600 gives a per-hour rate.
		if (trip.duration > 0) {
			mSpeedTextView.setText(StringUtil.obdValueOf(trip.distance
					/ trip.duration * 3600));
		}

		// set cost of oil
		mGallonTextView.setText(StringUtil.obdValueOf(gallonValue));
		// set score
		mScoreTextView.setText(StringUtil.obdValueOf(trip.score));
	}

	/**
	 * call back receive check process change.
	 * 
	 * @param process
	 */
	public void onReceiveCheckProcess(int process) {

		// -1 ends the check and returns to the trip panel; 1 through 7 are successive check steps,
		// each with its own status text; any other value is ignored.
		switch (process) {
		case -1:

			mCheckLayout.setVisibility(View.GONE);
			mTripLayout.setVisibility(View.VISIBLE);
			break;

		case 1:

			updateCheckView("\u68c0\u67e5\u786c\u4ef6\u7248\u672c...");
			break;

		case 2:

			updateCheckView("\u626b\u63cf\u901a\u8baf\u534f\u8bae...");
			break;

		case 3:

			updateCheckView("\u540c\u6b65\u786c\u4ef6\u65f6\u949f...");
			break;
		case 4:

			updateCheckView("\u68c0\u67e5RPM\u4fe1\u606f...");
			break;

		case 5:

			updateCheckView("\u626b\u63cf\u6545\u969c\u7801...");
			break;

		case 6:

			updateCheckView("\u626b\u63cf\u672a\u51b3\u6545\u969c\u7801...");
			break;
		case 7:

			updateCheckView("\u626b\u63cf\u884c\u9a76\u8bb0\u5f55...");
			break;

		default:
			break;
		}
	}

	/**
	 * call back on receive trip process change.
	 * 
	 * @param stamp
	 * @param current
	 * @param total
	 */
	public void onReceiveTripProcess(long stamp, long current, long total) {

		// Builds the timestamp formatted as "yy/MM/dd HH:mm" followed by the progress in brackets,
		// e.g. current 3 of total 10 appends "(3/10)".
		updateCheckView("\u884c\u9a76\u8bb0\u5f55:"
				+ FormatUtil.longToString(stamp, "yy/MM/dd HH:mm") + "("
				+ current + "/" + total + ")");

	}

	/**
	 * call back receive state change.
	 * 
	 * @param state
	 */
	public void onReceiveStateChage(int state, int errorState) {

		// Only state 0 is acted on: it shows the check panel with a status text. Any other state
		// leaves the views as they are.
		switch (state) {
		case 0:

			mCheckLayout.setVisibility(View.VISIBLE);
			mTripLayout.setVisibility(View.GONE);
			updateCheckView("\u672a\u8fde\u63a5\u8f66\u5185\u7f51\u7edc");

			break;

		default:
			break;
		}
	}

	/**
	 * responds to click view
	 */
	@Override
	public void onClick(View v) {

		// With no codes the click does nothing; otherwise the array goes to the result screen
		// under the key "dtcs".
		if (mDTCs == null || mDTCs.length < 1) {
			return;
		}

		Intent intent = new Intent(mContext, DetectionResultActivity.class);
		intent.putExtra("dtcs", mDTCs);
		mContext.startActivity(intent);
	}
}
