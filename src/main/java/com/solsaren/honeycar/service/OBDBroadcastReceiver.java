/*
 * Carries OBD data from a sender to one listener through Android broadcasts that all share a
 * single action string. Each static get...Intent factory builds an Intent with an integer action
 * code under KEY_ACTION and a payload under the matching key. onReceive reads that code back,
 * unpacks the payload and calls the matching listener method. Sender and receiver must agree on
 * each code/key pair, so a new message type needs a constant, a factory, a switch case and a
 * listener method together. The filter matches only OBD_BROADCAST, so every message type is told
 * apart by its code alone.
 */
package com.solsaren.honeycar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solsaren.honeycar.entity.OBDExtra;
import com.solsaren.honeycar.entity.TripRecord;

import java.io.Serializable;

public class OBDBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "OBDBroadcast";
	
	/**
	 * Single Intent action used by every message type; the shared filter and every factory use it.
	 */
	public static final String OBD_BROADCAST = "com.solsaren.honeycar.obd";
	
	/**
	 * Action codes travel as an int extra; onReceive reads a missing code as 0, which matches no
	 * case, so such a broadcast is ignored.
	 */
	public static final int ACTION_STATE_CHANGE = 1;
	public static final int ACTION_OBD_STATE = 2;
	public static final int ACTION_OBD_EXTRA = 3;
	public static final int ACTION_CHECK_PROCESS = 4;
	public static final int ACTION_TRIP_PROCESS = 5;
	public static final int ACTION_OBD_DTC = 6;
	public static final int ACTION_OBD_PROTOCOL = 7;
	public static final int ACTION_OBD_VERSION = 8;
	public static final int ACTION_UPLOAD_TRIP = 9;

	/**
	 * Key of the int extra that holds one of the ACTION_ codes; each KEY_ constant below holds the
	 * payload for its matching code.
	 */
	public static final String KEY_ACTION = "action";
	public static final String KEY_STATE_CHANGE = "com.solsaren.honeycar.state.connect";	
	public static final String KEY_OBD_STATE = "com.solsaren.honeycar.obd.state";
	public static final String KEY_OBD_EXTRA = "com.solsaren.honeycar.obd.extra";
	public static final String KEY_CHECK_PROCESS = "com.solsaren.honeycar.process.check";
	public static final String KEY_TRIP_PROCESS = "com.solsaren.honeycar.process.trip";
	public static final String KEY_OBD_DTC = "com.solsaren.honeycar.obd.dtc";
	public static final String KEY_OBD_PROTOCOL = "com.solsaren.honeycar.obd.protocol";
	public static final String KEY_OBD_VERSION = "com.solsaren.honeycar.obd.version";

	/**
	 * One static filter shared by all instances; it matches on the action string only, with no
	 * category or data.
	 */
	public static IntentFilter mIntentFilter = new IntentFilter(OBD_BROADCAST);
	public IntentFilter getBroadcastFilter() {
		return mIntentFilter;
	}
	
	/**
	 * Set once in the constructor and called for every recognised action code.
	 */
	private OBDBroadcastListener mOBDBroadcastListener = null;
	public OBDBroadcastReceiver(OBDBroadcastListener listener) {
		mOBDBroadcastListener = listener;

	}
	
	/**
	 * Each callback runs inside onReceive, on the thread that delivers the broadcast, once per
	 * recognised message.
	 */
	public interface OBDBroadcastListener {
		
		/**
		 * Receives the two ints packed by getStateChangeIntent, in the same order.
		 */
		public void onReceiveStateChage(int actionState, int flagState);

		public void onReceiveOBDState(TripRecord tripRecord);
		
		public void onReceiveOBDExtra(OBDExtra obdExtra);
		
		public void onReceiveCheckProcess(int process);
		
		public void onReceiveOBDDTC(String[] dtc);
		
		public void onReceiveOBDProtocol(String protocol);

		public void onReceiveOBDVersion(String obdVersion);

		/**
		 * The three values arrive from one long array in this order: time, length, fuel.
		 */
		public void onReceiveTripProcess(long timeProcess, long lengthProcess, long fuelProcess);
		
		public void onUploadTrip();
		
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing action extra reads as 0, which no case handles.
		int action = intent.getIntExtra(KEY_ACTION, 0);
		Log.i(TAG, "Receive broadcast action:"+ action + ", packet:" + intent.getPackage());
		switch (action) {
			case OBDBroadcastReceiver.ACTION_STATE_CHANGE: {
				int[] state = intent.getIntArrayExtra(OBDBroadcastReceiver.KEY_STATE_CHANGE);
				// Needs at least two entries; an absent or shorter array drops the message without
				// logging.
				if(state != null && state.length > 1) {
					mOBDBroadcastListener.onReceiveStateChage(state[0], state[1]);
				}
				break;
			}
			case ACTION_OBD_STATE: {
				Serializable serialState = intent.getSerializableExtra(KEY_OBD_STATE);
				// The instanceof test also rejects null, so a payload of any other type is logged
				// and dropped instead of being cast.
				if (serialState != null && serialState instanceof TripRecord) {
					TripRecord tripRecord = (TripRecord) serialState;
					mOBDBroadcastListener.onReceiveOBDState(tripRecord);
				} else {
					Log.i(TAG, "UnSerialize failed: ACTION_OBD_STATE");
				}
				break;
			}
			case ACTION_OBD_EXTRA: {
				Serializable serialExtra = intent.getSerializableExtra(KEY_OBD_EXTRA);
				if (serialExtra != null && serialExtra instanceof OBDExtra) {
					OBDExtra obdExtra = (OBDExtra) serialExtra;
					mOBDBroadcastListener.onReceiveOBDExtra(obdExtra);
				} else {
					Log.i(TAG, "UnSerialize failed: ACTION_OBD_EXTRA");
				}
				break;
			}
			case ACTION_CHECK_PROCESS: {
				// A missing value is delivered as 0 rather than skipped.
				int process = intent.getIntExtra(OBDBroadcastReceiver.KEY_CHECK_PROCESS, 0);
				mOBDBroadcastListener.onReceiveCheckProcess(process);
				break;
			}
			case ACTION_TRIP_PROCESS: {
				long[] process = intent.getLongArrayExtra(OBDBroadcastReceiver.KEY_TRIP_PROCESS);
				// Needs three entries, as packed by getTripProcessIntent; otherwise nothing is
				// delivered.
				if(process != null && process.length > 2) {
					mOBDBroadcastListener.onReceiveTripProcess(process[0], process[1], process[2]);
				}
				break;
			}
			case ACTION_OBD_DTC: {
				// No null check here: a missing extra reaches the listener as null.
				String[] dtc = intent.getStringArrayExtra(OBDBroadcastReceiver.KEY_OBD_DTC);
				mOBDBroadcastListener.onReceiveOBDDTC(dtc);
				break;
			}
			case ACTION_OBD_PROTOCOL: {
				// A missing protocol string reaches the listener as null.
				String protocol = intent.getStringExtra(OBDBroadcastReceiver.KEY_OBD_PROTOCOL);
				mOBDBroadcastListener.onReceiveOBDProtocol(protocol);
				break;
			}
			case ACTION_OBD_VERSION: {
				String obdVersion = intent.getStringExtra(OBDBroadcastReceiver.KEY_OBD_VERSION);
				mOBDBroadcastListener.onReceiveOBDVersion(obdVersion);
				break;
			}
			case ACTION_UPLOAD_TRIP: {
				// Carries no payload; the action code alone triggers the callback.
				mOBDBroadcastListener.onUploadTrip();
				break;
			}
		}
	}

	/**
	 * Packs both ints into one int array so onReceive reads them under a single key; element 0 is
	 * actionState and element 1 is flagState.
	 */
	public static Intent getStateChangeIntent(int actionState, int flagState) {
		int[] tmp = {actionState, flagState};
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_STATE_CHANGE);
		intent.putExtra(OBDBroadcastReceiver.KEY_STATE_CHANGE, tmp);
		return intent;
	}
	
	/**
	 * onReceive reads this back with getSerializableExtra and delivers it only if it is a
	 * TripRecord.
	 */
	public static Intent getOBDStateIntent(TripRecord tripRecord) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_OBD_STATE);
		intent.putExtra(OBDBroadcastReceiver.KEY_OBD_STATE, tripRecord);
		return intent;
	}
	
	public static Intent getOBDExtraIntent(OBDExtra obdExtra) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_OBD_EXTRA);
		intent.putExtra(OBDBroadcastReceiver.KEY_OBD_EXTRA, obdExtra);
		return intent;
	}
	
	public static Intent getCheckProcessIntent(int process) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_CHECK_PROCESS);
		intent.putExtra(OBDBroadcastReceiver.KEY_CHECK_PROCESS, process);
		return intent;
	}
	
	public static Intent getOBDProtocolIntent(String protocol) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_OBD_PROTOCOL);
		intent.putExtra(OBDBroadcastReceiver.KEY_OBD_PROTOCOL, protocol);
		return intent;
	}
	
	/**
	 * Array order must match the indices read in onReceive: 0 time, 1 length, 2 fuel.
	 */
	public static Intent getTripProcessIntent(long timeProcess, long lengthProcess, long fuelProcess) {
		long[] tmp = {timeProcess, lengthProcess, fuelProcess};
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_TRIP_PROCESS);
		intent.putExtra(OBDBroadcastReceiver.KEY_TRIP_PROCESS, tmp);
		return intent;
	}
	
	public static Intent getOBDDTCIntent(String[] dtc) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_OBD_DTC);
		intent.putExtra(OBDBroadcastReceiver.KEY_OBD_DTC, dtc);
		return intent;
	}
	
	public static Intent getOBDVersionIntent(String obdVersion) {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_OBD_VERSION);
		intent.putExtra(OBDBroadcastReceiver.KEY_OBD_VERSION, obdVersion);
		return intent;
	}
	
	/**
	 * Only the action code is set; there is no payload.
	 */
	public static Intent getUploadTripIntent() {
		Intent intent = new Intent(OBDBroadcastReceiver.OBD_BROADCAST);
		intent.putExtra(OBDBroadcastReceiver.KEY_ACTION, OBDBroadcastReceiver.ACTION_UPLOAD_TRIP);
		return intent;
	}
}
