/*
 * Runs a shake-to-collect reward sequence inside a full-width dialog with a transparent
 * background. A worker thread posts a message every five seconds so the main-thread Handler
 * replays a hint animation, while the central image pulses. The first shake reported by
 * SensorManagerHelper vibrates the device and chains three view animations: a drop toward the can,
 * an enlargement that adds an amount label and a button, and, once the button's request returns a
 * parsed result, a shrink-and-fade toward a view in the host activity followed by a local
 * broadcast and dismissal. The flag shaking_anim_thread_run is shared by the hint thread, the
 * shake listener and onDestroyView. Setting it false both ends the hint loop and blocks every
 * later shake, because nothing sets it true again.
 */
package com.solsaren.honeycar.view.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.SendOil;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SensorManagerHelper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class ReceiveOilDialogFragment extends DialogFragment {
    private Activity mContext;
    private Vibrator vibrator;
    private Thread shaking_anim_thread;
    /**
     * Created in onCreate on the main thread, so messages sent from the worker thread run their
     * animation on the UI thread.
     */
    private Handler mHandler;
    private final int SHAKING_ANIM = 0;
    private ImageView img_receiveoil_shaking;
    private ImageView img_receiveoil_anoil;
    private ImageView img_receiveoil_oilcan;
    private ImageView img_receiveoil_oilgun;
    private ImageView img_receiveoil_shaking_info;
    private SensorManagerHelper sensorHelper;
    /**
     * Amount shown as the "+amount" label and in the success toast; set by the factory and read
     * back from the arguments in onCreate.
     */
    private float oilCount;
    /**
     * True while the hint loop should keep running and no shake has been handled yet.
     */
    private boolean shaking_anim_thread_run = true;
    private SensorManagerHelper.OnShakeListener shakeListener;

    /**
     * Stores the amount both in the field and in the arguments bundle; the bundle survives
     * fragment recreation, when the field would be lost.
     */
    public static ReceiveOilDialogFragment getInstance(float oilCount) {
        ReceiveOilDialogFragment dialogFragment = new ReceiveOilDialogFragment();
        dialogFragment.oilCount = oilCount;
        Bundle args = new Bundle();
        args.putFloat("oilCount", oilCount);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments override the field, so a recreated fragment still shows the original
            // amount.
            oilCount = getArguments().getFloat("oilCount");
        }
        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHAKING_ANIM:
                        Animation shake_annim = AnimationUtils.loadAnimation(mContext, R.anim.receiver_shaking);
                        img_receiveoil_shaking.startAnimation(shake_annim);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_dialog_receiveoil, container, false);
        // A clickable root consumes touches that land on empty parts of the layout.
        rootView.setClickable(true);
        img_receiveoil_shaking = (ImageView) rootView.findViewById(R.id.img_receiveoil_shaking);
        img_receiveoil_anoil = (ImageView) rootView.findViewById(R.id.img_receiveoil_anoil);
        img_receiveoil_oilcan = (ImageView) rootView.findViewById(R.id.img_receiveoil_oilcan);
        img_receiveoil_oilgun = (ImageView) rootView.findViewById(R.id.img_receiveoil_oilgun);
        img_receiveoil_shaking_info = (ImageView) rootView.findViewById(R.id.img_receiveoil_shaking_info);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's images visible.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onActivityCreated(savedInstanceState);
        // mContext is first assigned here, so the handler, thread and shake listener all rely on
        // this method having run.
        mContext = getActivity();

        // Replays the shaking hint every five seconds until the device is shaken
        shaking_anim_thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The flag is checked once per pass, so after it turns false the loop can still
                // take up to five more seconds to exit.
                while (shaking_anim_thread_run) {
                    mHandler.sendEmptyMessage(SHAKING_ANIM);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        shaking_anim_thread.start();

        // Pivot values are absolute pixels (1, 1), near the top-left, so the height stretches from
        // 1.0 to 1.2 downward and back each second; REVERSE with a huge repeat count keeps it
        // going.
        ScaleAnimation anoil_anim = new ScaleAnimation(1, 1, 1, (float) 1.2, (float) 1.0, (float) 1.0);
        anoil_anim.setRepeatCount(Integer.MAX_VALUE);
        anoil_anim.setDuration(1000);
        anoil_anim.setRepeatMode(Animation.REVERSE);
        img_receiveoil_anoil.startAnimation(anoil_anim);

        sensorHelper = new SensorManagerHelper(mContext);
        shakeListener = new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                // Only the first shake passes; clearing the flag here also stops the hint loop.
                if (shaking_anim_thread_run) {
                    shaking_anim_thread_run = false;
                    vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    beginDrops();
                }
            }
        };
        sensorHelper.setOnShakeListener(shakeListener);
    }

    private void beginDrops() {
        // The X delta is always 0 because getLeft is subtracted from itself. The Y end is the
        // can's top minus the image's top plus 16dp: with can top 800, image top 300 and a density
        // of 2, the image moves down 500 + 32 = 532 px.
        TranslateAnimation drops_anim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, img_receiveoil_anoil.getLeft() - img_receiveoil_anoil.getLeft(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, img_receiveoil_oilcan.getTop() - img_receiveoil_anoil.getTop() + DensityUtil.dip2px(mContext, 16));
        drops_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the drop finishes, every image except the dropped one is hidden before the
                // enlargement starts.
                img_receiveoil_shaking.setVisibility(View.INVISIBLE);
                img_receiveoil_oilcan.setVisibility(View.INVISIBLE);
                img_receiveoil_oilgun.setVisibility(View.INVISIBLE);
                img_receiveoil_shaking_info.setVisibility(View.INVISIBLE);
                beginAmplification();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        drops_anim.setDuration(2000);
        // fillAfter keeps the image drawn at its end offset, since a view animation does not
        // change layout position.
        drops_anim.setFillAfter(true);
        img_receiveoil_anoil.startAnimation(drops_anim);
    }

    private void beginAmplification() {
        // The start point is the can's top relative to the image; the X part is always 0.
        int beginPointX = img_receiveoil_anoil.getLeft() - img_receiveoil_anoil.getLeft();
        int beginPointY = img_receiveoil_oilcan.getTop() - img_receiveoil_anoil.getTop();
        // The image moves left by one width and up to half its top minus its height. With top 300,
        // height 100 and width 100, endX is -100 and endY is -150 + 100 = -50.
        int endPointX = -img_receiveoil_anoil.getWidth();
        int endPointY = 0 - img_receiveoil_anoil.getTop() / 2 + img_receiveoil_anoil.getHeight();
        TranslateAnimation amplification_anim = new TranslateAnimation(Animation.ABSOLUTE, beginPointX, Animation.ABSOLUTE, endPointX, Animation.ABSOLUTE, beginPointY, Animation.ABSOLUTE, endPointY);
        AnimationSet animationSet = new AnimationSet(true);
        // The size doubles around pixel (1, 1), so the image grows right and down while it
        // translates.
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) 1.0, (float) 2.0, (float) 1.0, (float) 2.0, (float) 1.0, (float) 1.0);
        animationSet.addAnimation(amplification_anim);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(2000);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label is placed at the image's layout left and at 2.5 image heights down.
                // Its text size is the image height converted from px to dip.
                final TextView textView = new TextView(mContext);
                textView.setText("+" + oilCount);
                textView.setX(img_receiveoil_anoil.getLeft());
                textView.setY((float) (img_receiveoil_anoil.getHeight() * 2.5));
                textView.setBackgroundResource(R.color.transparent);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(DensityUtil.px2dip(mContext, img_receiveoil_anoil.getHeight()));
                ImageView button = new ImageView(mContext);
                button.setImageResource(R.drawable.receiveoil_receive);
                // The button is centred both ways in the RelativeLayout it is added to.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                button.setLayoutParams(params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The label and button are hidden at once so the request cannot be started
                        // twice from the same button.
                        textView.setVisibility(View.INVISIBLE);
                        view.setVisibility(View.INVISIBLE);
                        new AsyncTask<String, Integer, JSONObject>() {
                            @Override
                            protected JSONObject doInBackground(String... strings) {
                                RequestGson requestGson = new RequestGson();
                                // The server method name is the only field set on the request.
                                requestGson.setMethod("fuel.take_send_by_day");
                                try {
                                    return HttpConnection.content2Http(requestGson);
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // When a network exception is caught, an empty JSONObject comes
                                // back, so onPostExecute still takes its non-null branch.
                                return new JSONObject();
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);

                                if (result != null) {
                                    String data = HttpConnection.isSuccess(mContext, result);
                                    Gson gson = new Gson();
                                    // Gson returns null for a null or empty string, so a missing
                                    // data payload leads to the busy branch.
                                    SendOil sendOil = gson.fromJson(data, SendOil.class);
                                    if (sendOil == null) {
                                        // The dialog is dismissed 300 ms later, and a short toast
                                        // is shown right away.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ReceiveOilDialogFragment.this.dismiss();
                                            }
                                        }, 300);
                                        Toast.makeText(mContext, "\u670d\u52a1\u5668\u7e41\u5fd9", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(mContext, "\u9886\u53d6\u6210\u529f+" + oilCount, Toast.LENGTH_LONG).show();
                                    // Only a parsed result continues to the closing animation.
                                    beginOver();
                                }
                            }
                        }.execute();
                    }
                });
                // The parent of the central image must be a RelativeLayout, because the cast and
                // the centring rules depend on it.
                RelativeLayout layout = (RelativeLayout) img_receiveoil_anoil.getParent();
                layout.addView(textView);
                layout.addView(button);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img_receiveoil_anoil.startAnimation(animationSet);
    }

    private void beginOver() {
        // The start point equals the end of the enlargement, so the image continues from where
        // fillAfter left it.
        int beginPointX = -img_receiveoil_anoil.getWidth();
        int beginPointY = 0 - img_receiveoil_anoil.getTop() / 2 + img_receiveoil_anoil.getHeight();
        // The target is looked up in the host activity, so that activity must contain this view;
        // otherwise findViewById returns null and the next call throws.
        View oilView = mContext.findViewById(R.id.rdo_main_menu_main);
        int[] location = new int[2];
        oilView.getLocationInWindow(location);
        // With a target at window x 540, target width 120, image left 200 and a density of 2, endX
        // is 540 - 200 + 60 - 12 = 388.
        int endPointX = location[0] - img_receiveoil_anoil.getLeft() + oilView.getWidth() / 2 - DensityUtil.dip2px(mContext, 6);
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // This places the image's bottom 2dp below the target's top, measured from the image's
        // layout position.
        int endPointY = location[1] - img_receiveoil_anoil.getTop() - img_receiveoil_anoil.getHeight() + DensityUtil.dip2px(mContext, 2);
        TranslateAnimation amplification_anim = new TranslateAnimation(Animation.ABSOLUTE, beginPointX, Animation.ABSOLUTE, endPointX, Animation.ABSOLUTE, beginPointY, Animation.ABSOLUTE, endPointY);
        AnimationSet animationSet = new AnimationSet(true);
        // Scaling from 2 back to 1 undoes the enlargement while the accelerating alpha fades the
        // image out toward the target.
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) 2.0, (float) 1.0, (float) 2.0, (float) 1.0, (float) 1.0, (float) 1.0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        animationSet.addAnimation(amplification_anim);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(2000);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is delayed 300 ms, and a local broadcast with this action is sent so
                // that receivers in the app can refresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReceiveOilDialogFragment.this.dismiss();
                    }
                }, 300);

                Intent intent = new Intent();
                intent.setAction("com.solsaren.needupdate");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img_receiveoil_anoil.startAnimation(animationSet);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is the full display width in pixels, while the window's current height is
        // kept.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        // This re-attaches the listener that onStop removed, so shakes count again when the dialog
        // returns to the foreground.
        if (sensorHelper != null) {
            sensorHelper.setOnShakeListener(shakeListener);
        }
    }

    @Override
    public void onStop() {
        // Detaching the listener means shakes are ignored while the dialog is stopped.
        sensorHelper.setOnShakeListener(null);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag ends the hint loop after its current sleep and also blocks any late
        // shake callback; the sensor helper is stopped as well.
        shaking_anim_thread_run = false;
        sensorHelper.stop();
        super.onDestroyView();
    }
}
