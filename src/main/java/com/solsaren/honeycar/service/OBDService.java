/*
 * Runs as a sticky Android background service that connects over Bluetooth RFCOMM to an OBD
 * adapter, exchanges text AT commands with it, and broadcasts connection state, readings and fault
 * codes as intents. Start intents, the Bluetooth-on receiver or a ten-minute timer pass a device
 * address to OBDRunnable.connect, which replaces the worker thread; its run opens the socket and
 * runs doConnect, and every query goes through getCommandValue, which writes a command and reads
 * until the '>' prompt. Trips read from the adapter are stored in the local trip database, and
 * TripUploadRunnable then posts them to the server and marks them uploaded. Fields such as
 * connectType, show_progress, mIsAppOpen and mLastConnectStamp are written by receivers, the timer
 * and intents, and read by the worker thread.
 */
package com.solsaren.honeycar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.solsaren.honeycar.db.TripDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.OBDExtra;
import com.solsaren.honeycar.entity.TripRecord;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.NetworkUtil;
import com.solsaren.honeycar.util.SPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class OBDService extends Service {

	private final static String TAG = "OBDService";

	/**
	 * Mirrors the last state passed to setConnectState; it stays -1 until the first change, and
	 * reset puts it back to CONNECT_STATE_DISCONNECTED.
	 */
	public static int CONNECT_STATE = -1;

	public final static int CONNECT_STATE_DISCONNECTED = 0;
	public final static int CONNECT_STATE_CONNECTING = 1;
	public final static int CONNECT_STATE_CONNECTED = 2;
	
	public final static String ACTION_CONNECT = "connect";
	public final static String ACTION_CONNECT_ONLY = "only_connect";
	
	public final static String INTENT_KEY_ADDRESS = "address";
	
	/**
	 * 连接成功状态下的几个状态事件
	 */
	public final static int CHECK_COMPLETED = -1;
	/**
	 * Sent through broadcastCheckProcess as doConnect moves through each query, so a listener can
	 * show progress; CHECK_COMPLETED follows the last step.
	 */
	public final static int CHECK_VERSION = 1;
	public final static int CHECK_DP = 2;
	public final static int CHECK_RT = 3;
	public final static int CHECK_RPM = 4;
	public final static int CHECK_DTCS = 5;
	public final static int CHECK_PENDING_DTCS = 6;
	public final static int CHECK_TRIP = 7;
	
	/**
	 * Passed as the reason in setConnectState; run maps each kind of exception to one of these
	 * codes.
	 */
	public final static int DISCONNECT_INTERRUPTED = 0; //用户中断或者APP关闭
	public final static int DISCONNECT_NO_ADAPTER = 1; //适配器不存在故此断开
	public final static int DISCONNECT_ADAPTER_DISABLE = 2; //适配器功能关闭故此断开
	public final static int DISCONNECT_THREAD_ERROR = 3; //开启线程时发生错误
	public final static int DISCONNECT_CANNOT_RECONNECT = 4; //OBD线程未关闭无法重连
	public final static int DISCONNECT_NOT_FOUND = 5; //适配器设置不存在;
	public final static int DISCONNECT_CONNECT_FAILED = 6; //连接失败（通过socket）
	public final static int DISCONNECT_PROTOCOL_EXCEPTION = 7; //协议错误;
	
	/**
	 * Starts as the address saved in preferences and is replaced by the address of each start
	 * intent with an action.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothAdapter mBluetoothAdapter;
	protected InputStream mInStream = null;
	protected OutputStream mOutStream = null;
	
	/**
	 * Static, so the instance created by the most recent onCreate is the one referenced.
	 */
	private static AutoConnectTimer mAutoConnectTimer;
	private OBDRunnable mOBDRunnable;
	private TripUploadRunnable mTripUploadRunnable;

	private BroadcastReceiver mBluetoothStatusChangeReceiver;
	private BroadcastReceiver mNetworkStatusChangeReceiver;
	
	/**
	 * Milliseconds of the last trip sync, persisted under "last_connect_stamp"; the timer skips
	 * auto-connect while it is less than 12 hours old.
	 */
	private long mLastConnectStamp = 0;
	/**
	 * True only when the timer switched Bluetooth on itself, so reset can switch it off again
	 * after the session.
	 */
	private boolean mIsAutoOpen = false;
	/**
	 * Set by start intents and by the timer, and cleared when Bluetooth turns off; run disables
	 * the adapter on an I/O failure only when this is true and the connect type is automatic.
	 */
	private boolean mIsAppOpen = false;
	
	/**
	 * OBDRunnable declares its own isTerminated, which hides this one inside it; in this file only
	 * TripUploadRunnable.stop writes this field.
	 */
	public volatile boolean isTerminated = false;
	
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The default adapter is null on a device without Bluetooth; then no helper, receiver or
		// timer is created, and onDestroy skips them too.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		sp = getApplicationContext().getSharedPreferences("login_user",
				MODE_PRIVATE);
		// Restoring the stamp keeps the 12-hour auto-connect rule across service restarts.
		mLastConnectStamp = SPUtil.getUserinfo(getApplicationContext(),
				"last_connect_stamp", 0L);
		mBluetoothDeviceAddress = sp.getString("bluetoothaddress", "");
		
		if (mBluetoothAdapter != null) {
			mAutoConnectTimer = new AutoConnectTimer();
			mOBDRunnable = new OBDRunnable();
			mTripUploadRunnable = new TripUploadRunnable();

			mBluetoothStatusChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "BluetoothStatusChangeReceiver state change!");
					String stateExtra = BluetoothAdapter.EXTRA_STATE;
					// A missing extra yields -1 and falls through to the default branch.
					int state = intent.getIntExtra(stateExtra, -1);
					switch (state) {
					case BluetoothAdapter.STATE_ON:
						Log.d(TAG, "BluetoothStatusChangeReceiver STATE_ON");
						// Connects on Bluetooth-on only for automatic mode, which is how the
						// timer's call to enable() turns into a connection.
						if(connectType==CONNECTTYPE_AUTO)
						mOBDRunnable.connect(sp.getString("bluetoothaddress", ""));
						break;
					case BluetoothAdapter.STATE_OFF:
						mIsAppOpen = false;
						break;
					default:
					}
				}
			};

			mNetworkStatusChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(TAG, "NetworkStatusChangeReceiver state change!");
					// Each connectivity change with a usable network tries an upload; start does
					// nothing while an upload thread is still alive.
					if(NetworkUtil.isNetworkAvailable(context)){
						Log.d(TAG, "network is available");
						mTripUploadRunnable.start();
					}
				}
			};
			// The first timer task runs at once, then every ten minutes.
			mAutoConnectTimer.start();
			registerReceiver(mBluetoothStatusChangeReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED));
			registerReceiver(mNetworkStatusChangeReceiver, new IntentFilter(
					 ConnectivityManager.CONNECTIVITY_ACTION));
		
		}
	}
	
	/**
	 * When true, the next pass of the doConnect loop runs the full check sequence and then clears
	 * it.
	 */
	public boolean show_progress = true;
	
	/**
	 * AUTO comes from the timer or an intent without an action, ALL from ACTION_CONNECT, ONLY from
	 * ACTION_CONNECT_ONLY; any other action leaves -1.
	 */
	private int connectType = -1;
	private int CONNECTTYPE_AUTO = 1;
	private int CONNECTTYPE_ONLY = 2;
	private int CONNECTTYPE_ALL = 3;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent; then nothing is started here.
		if(intent!=null){				
			mIsAppOpen = true;
			this.connectType = -1;
			String action = intent.getAction();

			Log.d(TAG, "onStartCommand: " + action);
			if(action==null){
				// No connect call on this path; the connection comes from the timer or from the
				// Bluetooth-on receiver.
				this.connectType = CONNECTTYPE_AUTO;
			}else{
				if(action.equals(OBDService.ACTION_CONNECT)){
					this.connectType = CONNECTTYPE_ALL;
					show_progress = true;
				}else if (action.equals(OBDService.ACTION_CONNECT_ONLY)){
					this.connectType = CONNECTTYPE_ONLY;
				}
				// Any non-null action, including an unknown one that leaves connectType at -1,
				// reads the address and connects when it is non-empty.
				mBluetoothDeviceAddress = intent.getStringExtra(OBDService.INTENT_KEY_ADDRESS);					
				if (!TextUtils.isEmpty(mBluetoothDeviceAddress))
					mOBDRunnable.connect(mBluetoothDeviceAddress);
			}
		}
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "BluetoothService onDestroy");
		super.onDestroy();

		// Receivers exist only when an adapter existed in onCreate, so the null checks follow that
		// case.
		if (mBluetoothStatusChangeReceiver != null)
			unregisterReceiver(mBluetoothStatusChangeReceiver);
		if (mNetworkStatusChangeReceiver != null)
			unregisterReceiver(mNetworkStatusChangeReceiver);
		if (mBluetoothAdapter != null) {
			// Cancels the pending task and then the Timer thread; disconnect and stop both join
			// their threads, so onDestroy blocks until the worker and uploader have exited.
			mAutoConnectTimer.cancel();
			mAutoConnectTimer.stop();
			mOBDRunnable.disconnect();
			mTripUploadRunnable.stop();
		}
	}

	/**
	 * Each broadcast helper builds its intent through OBDBroadcastReceiver and sends it through
	 * AppUtil.
	 */
	private void broadcastStatusChange(int stat, int reason) {
		Intent intent = OBDBroadcastReceiver.getStateChangeIntent(stat, reason);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastOBDExtra(OBDExtra oBDExtra) {
		Intent intent = OBDBroadcastReceiver.getOBDExtraIntent(oBDExtra);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastCheckProcess(int process) {
		Intent intent = OBDBroadcastReceiver.getCheckProcessIntent(process);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastOBDState(TripRecord oBDRT) {
		Intent intent = OBDBroadcastReceiver.getOBDStateIntent(oBDRT);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastTripProcess(long stamp, long num, long total) {
		Intent intent = OBDBroadcastReceiver.getTripProcessIntent(stamp, num, total);
		AppUtil.sendBroadcast(this, intent);
	}
	
	private void broadcastOBDDTC(String[] DTC, String[] PendingDTC) {
		// Confirmed codes come first, then pending ones, with null treated as empty; for 2
		// confirmed and 1 pending the array has 3 entries and the pending code sits at index 2,
		// and both null gives an empty array.
		int dtc_len = (DTC == null ? 0 : DTC.length);
		int pen_len = (PendingDTC == null ? 0 : PendingDTC.length);
		String[] mOBDDTC = new String[dtc_len + pen_len];
		if (DTC != null)
			System.arraycopy(DTC, 0, mOBDDTC, 0, dtc_len);
		if (PendingDTC != null)
			System.arraycopy(PendingDTC, 0, mOBDDTC, dtc_len, pen_len);

		Intent intent = OBDBroadcastReceiver.getOBDDTCIntent(mOBDDTC);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastOBDProtocol(String protocol) {
		Intent intent = OBDBroadcastReceiver.getOBDProtocolIntent(protocol);
		AppUtil.sendBroadcast(this, intent);
	}

	private void broadcastOBDVersion(String version) {
		Intent intent = OBDBroadcastReceiver.getOBDVersionIntent(version);
		AppUtil.sendBroadcast(this, intent);
	}

	/**
	 * Owns the worker thread: connect replaces the thread, run performs one whole session, and
	 * reset in run's finally block clears the socket and session fields.
	 */
	class OBDRunnable implements Runnable {

		protected final static String BLUETOOTH_UUID = "00001101-0000-1000-8000-00805F9B34FB";
		/**
		 * The read buffer holds one byte more than this, but each read is capped so the total
		 * stays within this length.
		 */
		protected final static int READ_BUFF_LENGTH = 255;
		protected final static int READ_RETRY_SLEEP = 50;

		public volatile boolean isTerminated = false;
		/**
		 * Kept so a repeat connect to the same address can rebroadcast the current state and
		 * reason.
		 */
		private int mConnectStateReason = DISCONNECT_INTERRUPTED;

		protected UUID mUUID = UUID.fromString(BLUETOOTH_UUID);
		protected BluetoothDevice mBluetoothDevice = null;
		protected BluetoothSocket mBluetoothSocket = null;
		protected InputStream mInStream = null;
		protected OutputStream mOutStream = null;
		protected String mBluetoothDeviceAddress;
		/**
		 * Seconds between the phone clock and the adapter clock, added to adapter trip stamps to
		 * convert them to phone time.
		 */
		protected long mOffsetRT;
		protected Thread mOBDThread;

		public OBDRunnable() {
			// This first thread is never started, so isRunning is false until connect starts a new
			// one.
			mOBDThread = new Thread(this);
		}

		/**
		 * 连接状态变更
		 * 
		 * @param state
		 *            状态
		 * @param reason
		 *            原因
		 * */
		private void setConnectState(int state, int reason) {
			// Updates the shared static state and the reason, then notifies listeners.
			CONNECT_STATE = state;
			mConnectStateReason = reason;
			broadcastStatusChange(state, reason);
		}

		private void setConnectState(int state) {
			setConnectState(state, DISCONNECT_INTERRUPTED);
		}

		public boolean isRunning() {
			return mOBDThread.isAlive();
		}

		/**
		 * Blocks the caller until run has finished, including reset; returns false only if the
		 * calling thread is interrupted while joining, and returns true at once when no thread is
		 * alive.
		 */
		public synchronized boolean disconnect() {
			boolean result = true;
			try {
				if (mOBDThread.isAlive()) {
					// getCommandValue and the doConnect loop check this flag, and the interrupt
					// breaks any sleep in progress.
					isTerminated = true;
					mOBDThread.interrupt();
					mOBDThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		public synchronized void connect(String bluetoothDeviceAddress) {
			Log.d(TAG, "Connect to device:" + bluetoothDeviceAddress);
			// A disabled adapter or a null address ends here with a disconnected broadcast and no
			// thread change.
			if (!mBluetoothAdapter.isEnabled()) {
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_ADAPTER_DISABLE);
				return;
			}
			if (bluetoothDeviceAddress == null) {
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_NOT_FOUND);
				return;
			}
			// For the same address on a live thread only the current state is rebroadcast, and
			// show_progress is set so the next loop pass redoes the full check.
			if (mOBDThread.isAlive()
					&& bluetoothDeviceAddress.equals(mBluetoothDeviceAddress)) {
				broadcastStatusChange(CONNECT_STATE, mConnectStateReason);
				Log.d(TAG, bluetoothDeviceAddress + " already connected");
				show_progress = true;
			} else {
				// Any running session is stopped and joined before the new address is stored, so
				// two workers never run at once.
				if (disconnect()) {
					mBluetoothDeviceAddress = bluetoothDeviceAddress;
				} else {
					setConnectState(CONNECT_STATE_DISCONNECTED,
							DISCONNECT_CANNOT_RECONNECT);
					return;
				}
				// mOBDRunnable refers to this same instance, so the new thread runs this class's
				// run.
				mOBDThread = new Thread(mOBDRunnable);
				try {
					mOBDThread.start();
				} catch (IllegalThreadStateException e) {
					e.printStackTrace();
					mBluetoothDeviceAddress = null;
					setConnectState(CONNECT_STATE_DISCONNECTED,
							DISCONNECT_THREAD_ERROR);
				}
			}
		}

		@SuppressLint("NewApi")
		public void run() {

			try {
				Log.d(TAG, "Thread start!");
				// getRemoteDevice throws IllegalArgumentException for a malformed address, which
				// is reported below as DISCONNECT_NOT_FOUND.
				mBluetoothDevice = mBluetoothAdapter
						.getRemoteDevice(mBluetoothDeviceAddress);
				if (mBluetoothDevice == null) {
					return;
				}
				// Discovery is cancelled because an ongoing scan slows down an RFCOMM connect.
				mBluetoothAdapter.cancelDiscovery();

				try {
					// The insecure variant exists from API level 10, so older devices get the
					// secure socket.
					if (Integer.parseInt(Build.VERSION.SDK) < 10) {
						mBluetoothSocket = mBluetoothDevice
								.createRfcommSocketToServiceRecord(mUUID);
				    } else {
						mBluetoothSocket = mBluetoothDevice
								.createInsecureRfcommSocketToServiceRecord(mUUID);
					}
					if (mBluetoothSocket != null)
						mBluetoothSocket.connect();

				} catch (IOException e) {
					e.printStackTrace();
					// On a failed connect, falls back through reflection to the hidden
					// createRfcommSocket on channel 1; reflection failures are caught below and
					// reported as DISCONNECT_INTERRUPTED.
					Method m = mBluetoothDevice.getClass().getMethod(
               	            "createRfcommSocket",new Class[]{int.class});
					mBluetoothSocket = (BluetoothSocket) m.invoke(mBluetoothDevice,1);
					mBluetoothSocket.connect();

				}

				// doConnect returns only when the session ends: after the sync in automatic mode,
				// or when the polling loop exits.
				if (mBluetoothSocket != null) {
					mInStream = mBluetoothSocket.getInputStream();
					mOutStream = mBluetoothSocket.getOutputStream();
					doConnect();
				}
				// A session that ends without an exception is reported as disconnected with reason
				// DISCONNECT_CONNECT_FAILED.
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_CONNECT_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O failure during an app-started automatic connect also switches Bluetooth
				// off.
				if (mIsAppOpen && connectType == CONNECTTYPE_AUTO)
					mBluetoothAdapter.disable();
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_CONNECT_FAILED);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setConnectState(CONNECT_STATE_DISCONNECTED, DISCONNECT_NOT_FOUND);
			} catch (InterruptedException e) {
				e.printStackTrace();
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_INTERRUPTED);
			} catch (ProtocolException e) {
				e.printStackTrace();
				Log.i(TAG, "ProtocolException:" + e.getMessage());
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_PROTOCOL_EXCEPTION);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_INTERRUPTED);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_INTERRUPTED);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				setConnectState(CONNECT_STATE_DISCONNECTED,
						DISCONNECT_INTERRUPTED);
			} finally {
				// Runs on every exit path, so the next connect starts with closed streams, no
				// socket and no address.
				reset();
				Log.d(TAG, "Thread exit!");
			}
		}

		/**
		 * Automatic mode syncs the clock and trips and then returns, ending the session; otherwise
		 * it checks the version, saves the address, reports connected, and polls live data until
		 * terminated.
		 */
		private void doConnect() throws ProtocolException, IOException,
				InterruptedException {

			
			setConnectState(CONNECT_STATE_CONNECTING);
			if (connectType==CONNECTTYPE_AUTO) {
				getOffsetRT(false);			
				getTrips(false);
				// Stored so the timer waits 12 hours before the next automatic sync.
				mLastConnectStamp = System.currentTimeMillis();
				SPUtil.putUserinfo(getApplicationContext(),
						"last_connect_stamp", mLastConnectStamp);
			} else {
				// Throws ProtocolException for an unsupported version, which ends the session
				// before the address is saved.
				getVersion();
				//连接成功后保存设备地址;
				sp.edit().putString("bluetoothaddress", mBluetoothDeviceAddress)
				.commit();
				setConnectState(CONNECT_STATE_CONNECTED);
				// ONLY mode waits here, polling every 200 ms, until connectType changes (for
				// example through a new ACTION_CONNECT intent) or the adapter is disabled; an
				// interrupt from disconnect ends the sleep with InterruptedException.
				while (connectType==CONNECTTYPE_ONLY) {
					if (!mBluetoothAdapter.isEnabled()) {
						break;
					}
					Thread.sleep(200);
				}
				
				// Each pass runs the full check when show_progress is set, then reads the trip
				// state and extra data.
				while (!isTerminated) {

					setConnectState(CONNECT_STATE_CONNECTED);
					if (show_progress) {
						getOffsetRT(false);			
						getTrips(false);
						mLastConnectStamp = System.currentTimeMillis();
						SPUtil.putUserinfo(getApplicationContext(),
								"last_connect_stamp", mLastConnectStamp);
						getVersion();
						getRPM();
						getProtocol();
						String[] mDTC = getDTC();
						String[] mPendingDTC = getPendingDTC();
						broadcastOBDDTC(mDTC, mPendingDTC);
						broadcastCheckProcess(CHECK_COMPLETED);
						show_progress = false;
					}
					// Spaces passes about one second apart: if the queries take 300 ms the thread
					// sleeps 700 ms, and a pass of a second or more does not sleep.
					long start_stamp = System.currentTimeMillis();
					getTripState();
					getExtra();
					long delta_stamp = System.currentTimeMillis() - start_stamp;
					if (delta_stamp < 1000) {
						Thread.sleep(1000 - delta_stamp);
					}
				}
			}
			
		}

		/**
		 * Clears the connection and session fields; Bluetooth is switched off only when the timer
		 * had switched it on.
		 */
		protected void reset() {
			if (mInStream != null) {
				try {
					mInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					mOutStream = null;
				}
			}
			if (mOutStream != null) {
				try {
					mOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					mInStream = null;
				}
			}
			if (mBluetoothSocket != null) {
				try {
					mBluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					mBluetoothSocket = null;
				}
			}

			// Cleared so the next thread, which shares this object, does not stop at once.
			isTerminated = false;
			mBluetoothDeviceAddress = null;
			mOffsetRT = 0L;
			CONNECT_STATE = CONNECT_STATE_DISCONNECTED;
			if (mIsAutoOpen) {
				mBluetoothAdapter.disable();
			}
			mIsAutoOpen = false;
			Log.d(TAG, "Reset all settings");
		}

		/**
		 * Appends a carriage return, sends the command, and reads chunks into buff until a '>'
		 * prompt appears, the stream ends, or termination is requested; the text before the prompt
		 * is returned.
		 */
		private String getCommandValue(String cmd) throws IOException,
				InterruptedException, PIDException {
			cmd += "\r";
			byte[] buff = new byte[READ_BUFF_LENGTH + 1];
			int length = 0;
			int offset = 0;
			String response = null;
			boolean isCompleted = false;
			mOutStream.write(cmd.getBytes());
			mOutStream.flush();
			Log.i(TAG, "AT Send=>" + cmd.trim());
			// Each read fills buff from offset; without a prompt the offset advances, and at 255
			// it wraps to 0, dropping what was read so far.
			for (int i = 0; !isCompleted; i++) {
				Log.d(TAG, "retry:" + i);
				if ((length = mInStream.read(buff, offset,
						READ_BUFF_LENGTH - offset)) == -1)
					break;
				Log.d(TAG, "retry:" + i + ",length:" + length + ",offset:"
						+ offset);
				Log.d(TAG, "buffer:" + new String(buff, 0, length));
				// '>' 为设备的应答结束提示符
				for (int j = offset; j < offset + length; j++) {
					if ((char) (buff[j]) == '>') {
						isCompleted = true;
						// For reads of 10 and 7 bytes with '>' at index 16, offset becomes 15 and
						// the response is bytes 0 to 14.
						offset = j - 1;
						break;
					}
				}
				if (!isCompleted) {
					offset += length;
					if (offset >= READ_BUFF_LENGTH) {
						offset = 0;
						Log.w(TAG, "Buffer overbrim!!");
					}
				} else {
					break;
				}
				// Waits 50 ms between reads, then throws InterruptedException if a disconnect has
				// been requested.
				Thread.sleep(READ_RETRY_SLEEP);
				if (isTerminated)
					throw new InterruptedException("Interrupted by user!");
			}
			// Offset is -1 when '>' is the very first byte, which gives an empty response.
			if (offset < 0)
				offset = 0;
			response = new String(buff, 0, offset);
			// Removes newlines, carriage returns and tabs from the reply.
			Pattern pat = Pattern.compile("\n|\r|\t");
			response = pat.matcher(response).replaceAll("").trim();
			Log.i(TAG, "AT Recv=>" + response);
			// An empty reply or one containing "NO DATA" raises PIDException; each caller either
			// turns it into ProtocolException or treats it as absent data.
			if (response.length() < 1 || response.contains("NO DATA")) {
				throw new PIDException("No data response:" + response);
			}
			return response;
		}

		private String getVersion() throws ProtocolException, IOException,
				InterruptedException {
			broadcastCheckProcess(CHECK_VERSION);
			String version = null;
			try {
				version = getCommandValue("AT+VERSION");
				// A reply without "200" is treated as an unsupported adapter and ends the session.
				if (!version.contains("200"))
					throw new ProtocolException("Unsupport version:"
							+ version);
				broadcastOBDVersion(version);
			} catch (PIDException e) {
				e.printStackTrace();
				throw new ProtocolException("Can not get version");
			}
			return version;
		}

		private String getProtocol() throws ProtocolException, IOException,
				InterruptedException {
			String dp = null;
			broadcastCheckProcess(CHECK_DP);
			try {
				dp = getCommandValue("AT+DP");
				broadcastOBDProtocol(dp);
			} catch (PIDException e) {
				throw new ProtocolException("Get protocol failed");
			}
			return dp;
		}

		/**
		 * Reads the adapter clock in seconds; for a phone time of 10,000,500 ms and an adapter
		 * reply of 4000, the offset is 10,000 - 4,000 = 6,000. A false toNow also broadcasts
		 * CHECK_RT progress.
		 */
		protected long getOffsetRT(boolean toNow) throws ProtocolException,
				IOException, InterruptedException {
			if (!toNow)
				broadcastCheckProcess(CHECK_RT);
			try {
				String rt = getCommandValue("AT+RT");
				long localRT = System.currentTimeMillis();
				// A non-numeric reply throws NumberFormatException, a subclass of
				// IllegalArgumentException, which run reports as DISCONNECT_NOT_FOUND.
				long hardwareRT = Long.valueOf(rt);
				Log.d(TAG, "hardwareRT:" + hardwareRT + ",localRT:" + localRT);
				mOffsetRT = localRT / 1000 - hardwareRT;
				return mOffsetRT;
			} catch (PIDException e) {
				throw new ProtocolException("Get RT failed");
			}
		}

		private int getRPM() throws ProtocolException, IOException,
				InterruptedException {
			int rpm = 0;
			try {
				String sRPM = getCommandValue("AT+RPM");
				// As in getOffsetRT, a non-numeric reply propagates as NumberFormatException.
				rpm = Integer.valueOf(sRPM);
			} catch (PIDException e) {
				throw new ProtocolException("Get RPM failed");
			}
			return rpm;
		}

		private float getVSS() throws ProtocolException, IOException,
				InterruptedException {
			float vss = 0F;
			try {
				String sVSS = getCommandValue("AT+VSS");
				vss = Float.valueOf(sVSS);
			} catch (PIDException e) {
				throw new ProtocolException("Get VSS failed");
			} catch (NumberFormatException e) {
				throw new ProtocolException("VSS format error:"
						+ e.getMessage());
			}
			return vss;
		}

		/**
		 * Reads RPM and speed first, then AT+STAT, whose reply needs at least 20 space-separated
		 * fields: field 0 parsed as boolean, 1 to 13 as floats, 14 to 19 as integers.
		 */
		private void getTripState() throws ProtocolException, IOException,
				InterruptedException {
			int rpm = getRPM();
			float vss = getVSS();
			try {
				String triStateStr = getCommandValue("AT+STAT");
				String[] detail = triStateStr.split(" ");
				if (detail.length <= 19) {
					throw new ProtocolException("Trip state format error:"
							+ triStateStr);
				}
				// The live record is stamped with phone time in seconds, not with the adapter
				// clock.
				long stamp = System.currentTimeMillis() / 1000;
				TripRecord mOBDState = new TripRecord(stamp,
						Boolean.valueOf(detail[0]), Float.valueOf(detail[1]),
						Float.valueOf(detail[2]), Float.valueOf(detail[3]),
						Float.valueOf(detail[4]), Float.valueOf(detail[5]),
						Float.valueOf(detail[6]), Float.valueOf(detail[7]),
						Float.valueOf(detail[8]), Float.valueOf(detail[9]),
						Float.valueOf(detail[10]), Float.valueOf(detail[11]),
						Float.valueOf(detail[12]), Float.valueOf(detail[13]),
						Integer.valueOf(detail[14]),
						Integer.valueOf(detail[15]),
						Integer.valueOf(detail[16]),
						Integer.valueOf(detail[17]),
						Integer.valueOf(detail[18]),
						Integer.valueOf(detail[19]), rpm, vss);
				broadcastOBDState(mOBDState);
			} catch (PIDException e) {
				throw new ProtocolException("Get trip state failed:"
						+ e.getMessage());
			}

		}

		/**
		 * Splits the comma-separated code list; returns null when the adapter reports no data.
		 */
		private String[] getDTC() throws ProtocolException, IOException,
				InterruptedException {
			broadcastCheckProcess(CHECK_DTCS);
			String[] result = null;
			try {
				String dtcStr = getCommandValue("AT+DTC");
				result = dtcStr.split(",");
			} catch (PIDException e) {
				// 无故障码数据时返回null
			}
			return result;
		}

		private String[] getPendingDTC() throws ProtocolException, IOException,
				InterruptedException {
			broadcastCheckProcess(CHECK_PENDING_DTCS);
			String[] result = null;
			try {
				String dtcStr = getCommandValue("AT+PENDINGDTC");
				result = dtcStr.split(",");
			} catch (PIDException e) {
				// 无故障码数据时返回null
			}
			return result;
		}

		/**
		 * The AT+EXTRA reply needs at least 12 space-separated fields; a parse failure becomes
		 * ProtocolException and ends the session.
		 */
		private void getExtra() throws ProtocolException, IOException,
				InterruptedException {
			try {
				String extraDataStr = getCommandValue("AT+EXTRA");

				String[] detail = extraDataStr.split(" ");
				if (detail.length <= 11) {
					throw new ProtocolException("Extra format error:"
							+ extraDataStr);
				}
				try {
					OBDExtra mOBDExtra = new OBDExtra();
					mOBDExtra.mCalcLoad = Float.valueOf(detail[0]);
					mOBDExtra.mTimingADV = Float.valueOf(detail[1]);
					mOBDExtra.mRtFuelPress = Float.valueOf(detail[2]);
					mOBDExtra.mRtThrottle = Float.valueOf(detail[3]);
					mOBDExtra.mRtMAF = Float.valueOf(detail[4]);
					mOBDExtra.mRtMAP = Integer.valueOf(detail[5]);
					mOBDExtra.mRtIAT = Integer.valueOf(detail[6]);
					mOBDExtra.mRtBaropress = Integer.valueOf(detail[7]);
					mOBDExtra.mAAT = Integer.valueOf(detail[8]);
					mOBDExtra.mLongTrim = Float.valueOf(detail[9]);
					mOBDExtra.mPedalPos = Float.valueOf(detail[10]);
					mOBDExtra.mFli = Float.valueOf(detail[11]);
					Log.d(TAG, "Send OBDExtra");
					broadcastOBDExtra(mOBDExtra);
				} catch (NumberFormatException e) {
					throw new ProtocolException("Extra format error:"
							+ e.getMessage());
				}
			} catch (PIDException e1) {
				throw new ProtocolException("Get extra failed");
			}
		}

		/**
		 * A missing reply counts as zero remaining trips, so getTrips returns without reading any.
		 */
		private int getTripRemain() throws IOException, InterruptedException {
			int remain = 0;
			try {
				remain = Integer.valueOf(getCommandValue("AT+REMAIN"));
			} catch (PIDException e) {
				// 无数据时视为没有剩余行程
			}
			return remain;
		}

		/**
		 * Pulls stored trips one at a time, saves each locally, and acknowledges it with AT+NEXT
		 * so the adapter moves on; returns the number saved and starts an upload when at least one
		 * was saved.
		 */
		protected int getTrips(boolean toNow) throws ProtocolException,
				IOException, InterruptedException {
			if (!toNow)
				broadcastCheckProcess(CHECK_TRIP);
			int remain = getTripRemain();
			int count = 0;
			if (remain <= 0)
				return count;
			String tripStr = null;
			while (true) {
				try {
					tripStr = getCommandValue("AT+TRIP");
					if (tripStr.length() <= 0)
						break;
					String[] detail = tripStr.split(" ");
					// A record needs at least 19 fields; field 18 carries "dtc=..." and an
					// optional field 19 carries "ig=...".
					if (detail.length <= 18)
						break;
					String dtc = "";
					String idleGallon = "0";
					String[] tmp = detail[18].split("=");
					if (tmp.length > 1) {
						if (tmp[0].equalsIgnoreCase("dtc")) {
							// "dtc=OK" yields an empty code string, and "dtc=ABC" yields "ABC".
							dtc = tmp[1].equalsIgnoreCase("OK") ? "" : tmp[1];
						}
					}
					if (detail.length > 19) {
						tmp = detail[19].split("=");
						if (tmp.length > 1) {
							if (tmp[0].equalsIgnoreCase("ig")) {
								idleGallon = tmp[1];
							}
						}
					}

					// Field 0 is the adapter start time; with an offset of 6,000, an adapter stamp
					// of 1,200 becomes 7,200 seconds in phone time.
					TripRecord mOBDRecord = new TripRecord(
							Long.valueOf(detail[0]), Long.valueOf(detail[0])
									+ mOffsetRT, Float.valueOf(detail[1]),
							Float.valueOf(detail[2]),
							Boolean.valueOf(detail[3]),
							Float.valueOf(detail[4]),
							Float.valueOf(detail[5]),
							Float.valueOf(detail[6]),
							Float.valueOf(detail[7]),
							Float.valueOf(detail[8]),
							Float.valueOf(detail[9]),
							Float.valueOf(detail[10]),
							Float.valueOf(detail[11]),
							Integer.valueOf(detail[12]),
							Integer.valueOf(detail[13]),
							Integer.valueOf(detail[14]),
							Integer.valueOf(detail[15]),
							Integer.valueOf(detail[16]),
							Integer.valueOf(detail[17]), dtc,
							Float.valueOf(idleGallon));

					// A failed insert stops the loop before the acknowledgement, so that record
					// stays on the adapter for the next sync.
					if (TripDBHelper.keepTripRecord(getApplicationContext(),
							mOBDRecord) == -1L)
						break;
					if (!toNow)
						broadcastTripProcess(mOBDRecord.getStartTimestamp(),
								count + 1, remain);
					// The start stamp is appended without a separator, as in "AT+NEXT1200".
					tripStr = getCommandValue("AT+NEXT" + detail[0]);
					if (tripStr.contains("OK"))
						;
					count++;
				} catch (NumberFormatException e1) {
					Log.d(TAG, "Trips format error:" + tripStr);
					break;
				} catch (PIDException e1) {
					Log.d(TAG, "No more trips data.");
					break;
				}
			}

			if (count > 0)
				mTripUploadRunnable.start();
			return count;
		}

	}

	/**
	 * Wraps a java.util.Timer whose task decides every ten minutes whether an automatic sync is
	 * due.
	 */
	class AutoConnectTimer {
		private Timer mTimer;
		private ConnectTimerTask mConnectTimerTask;

		public AutoConnectTimer() {
			mTimer = new Timer();
			Log.d(TAG, "Timer create!");
		}

		class ConnectTimerTask extends TimerTask {

			@Override
			public void run() {
				String bluetoothAddress = sp.getString("bluetoothaddress", "");
				Log.d(TAG, "bluetoothAddress:" + bluetoothAddress);
				// Requires a logged-in account, a non-empty sn and a stored device address.
				if (sp.getInt("accountId", 0) == 0
						|| TextUtils.isEmpty(sp.getString("sn", ""))
						|| TextUtils.isEmpty(bluetoothAddress))
					return;
				Calendar cal = Calendar.getInstance();
				Date now = new Date();
				cal.setTime(now);
				// No automatic connection before 06:00 local time.
				if (cal.get(Calendar.HOUR_OF_DAY) < 6) { //判断再早上6点后开始上传;
					Log.d(TAG, "User maybe sleeping");
					return;
				}

				// 12 * 60 * 60 * 1000 is 43,200,000 ms; a sync 5 hours ago is skipped.
				if ((System.currentTimeMillis() - mLastConnectStamp) < 12 * 60 * 60 * 1000) {
					Log.d(TAG, "Last connect is "
							+ (System.currentTimeMillis() - mLastConnectStamp));
					return;
				}

				if (mOBDRunnable.isRunning())
					return;

				// With Bluetooth already on it connects directly; otherwise it switches Bluetooth
				// on and the STATE_ON receiver connects, because connectType is now automatic.
				if (mBluetoothAdapter.isEnabled()) {
					connectType = CONNECTTYPE_AUTO;
					mIsAutoOpen = false;
					mOBDRunnable.connect(bluetoothAddress);
				} else {
					connectType = CONNECTTYPE_AUTO;
					mIsAutoOpen = true;
					mIsAppOpen = true;
					mBluetoothAdapter.enable();
				}
			}

		}

		/**
		 * Cancels any earlier task, then schedules a new one with no delay and a 600,000 ms
		 * period.
		 */
		public void start() {
			cancel();
			mConnectTimerTask = new ConnectTimerTask();
			mTimer.schedule(mConnectTimerTask, 0, 10 * 60 * 1000);
		}

		public void cancel() {
			if (mConnectTimerTask != null) {
				mConnectTimerTask.cancel();
				mConnectTimerTask = null;
			}
		}

		/**
		 * A cancelled Timer cannot schedule again, so start after stop throws
		 * IllegalStateException.
		 */
		public void stop() {
			mTimer.cancel();
		}

	}

	/**
	 * Reads up to 300 stored trips, posts them as obd.commit_trip, and on success marks each one
	 * uploaded and deletes the uploaded rows.
	 */
	class TripUploadRunnable implements Runnable {

		private final int MAX_COUNT = 300;
		private Thread mThread;

		public TripUploadRunnable() {
			mThread = new Thread(this);
		}

		public synchronized void start() {
			// Concurrent triggers merge: a new thread is created only after the previous one has
			// ended.
			if (!mThread.isAlive()) {
				mThread = new Thread(this);
				mThread.start();
			}
		}

		public synchronized void stop() {
			try {
				if (mThread.isAlive()) {
					isTerminated = true;
					mThread.interrupt();
					mThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			JSONObject resquest_json = null;
			String resquest = null;
			Log.d(TAG, "TripUploadRunnable start running!!");
			// Uploads only for a logged-in user with a non-empty sn.
			if (!SPUtil.CheakHasLoginUser(getApplicationContext()))
				return;
			if (TextUtils.isEmpty(UserInfoDBHelper.getUserInfo(
					getApplicationContext(), "sn", "")))
				return;
			List<TripRecord> tripDatas = TripDBHelper.getTripRecord(
					getApplicationContext(), MAX_COUNT);
			Map data_map_trip = new HashMap();
			data_map_trip.put("trips", tripDatas);
			Log.d(TAG, "TripRecord size:" + tripDatas.size());
			if(tripDatas.size()>0){
				RequestGson request_gson = new RequestGson();
				request_gson.setMethod("obd.commit_trip");
				request_gson.setParams(data_map_trip);
				try {
					resquest_json = HttpConnection.content2Http(request_gson);
					// A null response returns without touching the stored trips, so they are sent
					// again next time.
					if (resquest_json != null)
						resquest = HttpConnection.isSuccess(
								getApplicationContext(), resquest_json, true,
								false);
					else
						return;
					// Any non-empty result from isSuccess counts as success; on a failed request
					// the trips stay stored.
					if (!TextUtils.isEmpty(resquest)) {
						for (TripRecord record : tripDatas) {
							TripDBHelper.updateTripUploaded(
									getApplicationContext(), record.id);
						}
						TripDBHelper.deleteTripUploaded(getApplicationContext());
					}
	
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Raised when an adapter reply is missing or unusable, which ends the session; this file only
	 * uses the message constructor, so getCheckCode returns 0 here.
	 */
	class ProtocolException extends Exception {

		private static final long serialVersionUID = 2919720977213616737L;
		private int code;

		public ProtocolException(String msg) {
			super(msg);
		}

		public ProtocolException(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public int getCheckCode() {
			return code;
		}

	}

	/**
	 * Raised by getCommandValue for an empty or "NO DATA" reply; each caller decides whether that
	 * is fatal.
	 */
	class PIDException extends Exception {

		private static final long serialVersionUID = -1292247986174714717L;

		public PIDException(String reason) {
			super(reason);
		}

	}

}
