/*
 * Shows the stored car's six fields and lets the user edit each one. Most rows open an edit
 * fragment on the back stack. The trim row instead queries the server and shows a picker dialog
 * with two wheels. Separate watchers keep brand, series and trim consistent by clearing the fields
 * that depend on a changed one. Every text change on any of the six views copies the shared
 * pending-changes map and posts it as user.commit_car. When a success reply is parsed, the sent
 * entries that are still unchanged are removed, the returned displacement is stored, and a fuel
 * event may be broadcast one second later.
 */
package com.solsaren.honeycar.view.user.guide;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CarDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.user.UserFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guide screen that shows the stored car and lets each field be edited; every text change on any
 * field posts the shared map to the server, and a successful reply removes the sent entries from that map.
 */
public class CarInfoFragment extends BaseGuideFragment implements View.OnClickListener, TextWatcher {

    private TextView                    config_car_no;
    private RelativeLayout              config_car_layout_no;

    private TextView                    config_car_brandName;
    private RelativeLayout              config_car_layout_brandName;

    private TextView                    config_car_seriesName;
    private RelativeLayout              config_car_layout_seriesName;

    private TextView                    config_car_trimName;
    private RelativeLayout              config_car_layout_trimName;

    private TextView                    config_car_engineNo;
    private RelativeLayout              config_car_layout_engineNo;

    private TextView                    config_car_vin;
    private RelativeLayout              config_car_layout_vin;

    private RelativeLayout              config_car_layout_buyDate;

    private WheelView                   config_trim_wheel_year;
    private WheelView                   config_trim_wheel_name;

    /**
     * Loaded once in onActivityCreated; its values are the baseline that the brand and series
     * watchers compare the current texts against.
     */
    private Car                         car;

    private DatePickerDialog            datePickerDialog;
    /**
     * Pending changes shared with the edit fragments opened from onClick; it is sent whole by
     * afterTextChanged and its sent entries are removed only after a non-empty success reply, so edits from a failed
     * send are kept for the next one.
     */
    private Map<String, Object>         map            = new HashMap<String, Object>();

    /**
     * Trim data from the latest query: each outer key is a label on the year wheel, and each inner
     * map goes from the trim id sent as trimId to the name shown on the name wheel.
     */
    private Map<String, Map<String, String>> trimName_map;
    /**
     * Outer keys of trimName_map after sorting, indexed by year-wheel position.
     */
    private Object[]                    trimName_map_keys;
    /**
     * Trim names for the selected year after sorting, indexed by name-wheel position. Because of
     * the sort, these indices do not line up with trimName_map_name_keys.
     */
    private String[]                    trimName_map_name_vale;
    /**
     * Inner keys for the selected year, in map iteration order; they are not reordered alongside
     * trimName_map_name_vale.
     */
    private Object[]                    trimName_map_name_keys;
    /**
     * Wheel text size in pixels. It stays 10 until the first dialog build recomputes it from the
     * window width.
     */
    private int                         text_size      = 10;
    /**
     * Cached trim dialog, reused on later taps. The series watcher dismisses it and sets it to
     * null, so the next trim tap rebuilds it from fresh query data.
     */
    private AlertDialog                 trim_alert;

    /** 创建视图 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_config_guide_carinfo, container, false);

        config_car_no = (TextView) rootView.findViewById(R.id.config_car_no);
        config_car_brandName = (TextView) rootView.findViewById(R.id.config_car_brandName);
        config_car_seriesName = (TextView) rootView.findViewById(R.id.config_car_seriesName);
        config_car_trimName = (TextView) rootView.findViewById(R.id.config_car_trimName);
        config_car_engineNo = (TextView) rootView.findViewById(R.id.config_car_engineNo);
        config_car_vin = (TextView) rootView.findViewById(R.id.config_car_vin);

        config_car_layout_no = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_no);
        config_car_layout_brandName = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_brandName);
        config_car_layout_seriesName = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_seriesName);
        config_car_layout_trimName = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_trimName);
        config_car_layout_engineNo = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_engineNo);
        config_car_layout_vin = (RelativeLayout) rootView.findViewById(R.id.config_car_layout_vin);

        // All six rows share onClick, which switches on the row id.
        config_car_layout_no.setOnClickListener(this);
        config_car_layout_brandName.setOnClickListener(this);
        config_car_layout_seriesName.setOnClickListener(this);
        config_car_layout_trimName.setOnClickListener(this);
        config_car_layout_engineNo.setOnClickListener(this);
        config_car_layout_vin.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的爱车");
        setBackIcon();

        // Read from the local database; the code below dereferences it without a null check.
        car = CarDBHelper.getCarInfo(mContext);

        // Null fields are shown as empty text so that the watchers compare against "" rather than
        // "null".
        config_car_no.setText(car.getCarNo() == null ? "" : car.getCarNo().toString());
        config_car_brandName.setText(car.getBrandName() == null ? "" : car.getBrandName());
        config_car_seriesName.setText(car.getSeriseName() == null ? "" : car.getSeriseName());
        // The tag carries the series id; the trim row requires it to be non-empty before querying
        // trims.
        config_car_seriesName.setTag(car.getSeriseId() == null ? "" : car.getSeriseId());
        config_car_trimName.setText(car.getTrimName() == null ? "" : car.getTrimName());
        config_car_engineNo.setText(car.getEngineNo() == null ? "" : car.getEngineNo());
        config_car_vin.setText(car.getVin() == null ? "" : car.getVin().toString());

        // Watchers are added only after the initial setText calls, so filling the views does not
        // trigger a commit. TextView calls watchers in the order they were added. A brand change
        // therefore clears the series and, through it, the trim before the shared watcher runs,
        // and each cleared field fires its own commit.
        config_car_brandName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new brand invalidates the series (its text and the id in its tag); clearing it
                // here sets off the series watcher, which then clears the trim too.
                if (!TextUtils.equals(car.getBrandName(), config_car_brandName.getText())) {
                    config_car_seriesName.setTag("");
                    config_car_seriesName.setText("");
                } else if (!TextUtils.equals(car.getSeriseName(), config_car_seriesName.getText())) {
                    config_car_seriesName.setTag("");
                    config_car_seriesName.setText("");
                }

            }
        });

        config_car_seriesName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A series different from the stored one invalidates the trim. The cached dialog
                // holds wheels built for the previous series, so it is discarded.
                if (!TextUtils.equals(car.getSeriseName(), config_car_seriesName.getText())) {
                    config_car_trimName.setText("");
                    if (trim_alert != null) {
                        if (trim_alert.isShowing()) {
                            trim_alert.dismiss();
                        }
                        trim_alert = null;
                    }
                } else if (!TextUtils.equals(car.getTrimName(), config_car_trimName.getText())) {
                    config_car_trimName.setText("");
                    if (trim_alert != null) {
                        if (trim_alert.isShowing()) {
                            trim_alert.dismiss();
                        }
                        trim_alert = null;
                    }
                }
            }
        });

        config_car_no.addTextChangedListener(this);
        config_car_brandName.addTextChangedListener(this);
        config_car_seriesName.addTextChangedListener(this);
        config_car_trimName.addTextChangedListener(this);
        config_car_engineNo.addTextChangedListener(this);
        config_car_vin.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        // A transaction is created on every tap but committed only in the branches that push an
        // edit fragment. The trim branch shows a dialog instead, and the guarded branches break
        // early without committing.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);

        switch (v.getId()) {
            case R.id.config_car_layout_no:
                // 车牌号
                transaction.add(R.id.fm_null, GeneralUpdateFragment.getInstance("车牌号", config_car_no, map));
                // Added on the back stack so that pressing Back pops the editor and returns to
                // this screen.
                transaction.addToBackStack(null);

                transaction.commit();
                break;
            case R.id.config_car_layout_brandName:
                // 汽车品牌
                transaction.add(R.id.fm_null, CarTypeUpdateFragment.getInstance(config_car_brandName));
                transaction.addToBackStack(null);

                transaction.commit();
                break;
            case R.id.config_car_layout_seriesName:
                // Read from the view, so a brand picked in this session is used even before it
                // reaches the stored car.
                final String cbrandName = config_car_brandName.getText().toString();

                if (cbrandName == null || "".equals(cbrandName)) {
                    Toast.makeText(mContext, "请先选择品牌", Toast.LENGTH_SHORT).show();
                    break;
                }

                transaction.add(R.id.fm_null, CarSeriesUpdateFragment.getInstance(config_car_seriesName, cbrandName));
                transaction.addToBackStack(null);

                transaction.commit();
                break;
            case R.id.config_car_layout_trimName:

                // Set from the stored series id and reset to "" by the brand watcher; an empty tag
                // means no series is known yet.
                final Object seriseId = config_car_seriesName.getTag();
                if (seriseId == null || "".equals(seriseId)) {
                    Toast.makeText(mContext, "请先选择车型", Toast.LENGTH_SHORT).show();
                    break;
                }

                new BaseAsyncTask(mContext) {
                    @Override
                    protected JSONObject doInBackground(String... params) {
                        RequestGson requestGson = new RequestGson();

                        requestGson.setMethod("resource.query_car_trim");

                        // A local request-parameter map that shadows the field map; the pending
                        // changes are not sent by this query.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("seriseId", seriseId + "");

                        requestGson.setParams(map);

                        try {
                            // On ClientProtocolException or IOException the stack trace is printed
                            // and null is returned, so onPostExecute does nothing.
                            JSONObject json = HttpConnection.content2Http(requestGson);
                            return json;
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if (result != null) {
                            String resultStr = HttpConnection.isSuccess(mContext, result);
                            Gson gson = new Gson();
                            // The success payload is parsed as a two-level map; a null result (for
                            // example, from an empty payload) is handled by the return below.
                            trimName_map = gson.fromJson(resultStr, new TypeToken<Map<String, Map<String, String>>>() {
                            }.getType());

                            if (trimName_map == null) {
                                return;
                            }

                            trimName_map_keys = trimName_map.keySet().toArray();

                            // Sorted so that the year wheel lists labels in ascending string
                            // order, e.g. "2012" before "2015".
                            Arrays.sort(trimName_map_keys);

                            // The adapter is given this array object before the loop fills it with
                            // the sorted keys as strings.
                            final String[] keys_str_array = new String[trimName_map_keys.length];
                            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, keys_str_array);
                            for (int i = 0; i < trimName_map_keys.length; i++) {
                                keys_str_array[i] = trimName_map_keys[i].toString();
                            }

                            if (trimName_map.size() > 0) {

                                // Built only on the first successful query after the series last
                                // changed; afterwards the existing dialog is shown again.
                                if (trim_alert == null) {
                                    LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                                            R.layout.activity_config_guide_carinfo_trim_alert, null);

                                    int window_width = mContext.getWindowManager().getDefaultDisplay().getWidth();

                                    // Integer arithmetic: a 1080 px wide window gives 108*8 = 864
                                    // for the dialog, 864/5 = 172 for the year column and 172/3 =
                                    // 57 px for the text, which is then converted to dip for the
                                    // adapter.
                                    int alert_width = window_width / 10 * 8; // alert的宽度
                                    int year_width = alert_width / 5;
                                    text_size = year_width / 3;

                                    config_trim_wheel_year = (WheelView) layout.findViewById(R.id.config_trim_wheel_year);
                                    config_trim_wheel_name = (WheelView) layout.findViewById(R.id.config_trim_wheel_name);

                                    adapter.setTextSize(DensityUtil.px2dip(mContext, text_size));
                                    adapter.setTextColor(mContext.getResources().getColor(R.color.black));
                                    config_trim_wheel_year.setViewAdapter(adapter);

                                    // Fills the name wheel for the first year before the dialog is
                                    // shown; UpdateTrimName expects config_trim_wheel_name and the
                                    // trim arrays to be set.
                                    UpdateTrimName(0);

                                    config_trim_wheel_year.addChangingListener(new OnWheelChangedListener() {
                                        @Override
                                        public void onChanged(WheelView wheel, int oldValue, int newValue) {

                                            // Rebuilds the name wheel whenever the year wheel
                                            // moves, so the names always belong to the selected
                                            // year.
                                            UpdateTrimName(newValue);
                                        }
                                    });

                                    trim_alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground).setTitle("选择车款")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The year wheel indexes the sorted outer keys and
                                                    // the name wheel indexes the sorted names.
                                                    String select_year_keys = trimName_map_keys[config_trim_wheel_year.getCurrentItem()].toString();
                                                    String select_name_value = trimName_map_name_vale[config_trim_wheel_name.getCurrentItem()].toString();
                                                    String select_name_key = "";
                                                    // The id is found by scanning the year's inner map
                                                    // for the first entry whose name matches. If two
                                                    // trims share a name, whichever is found first wins;
                                                    // if none matches, the id stays "".
                                                    for (String s : trimName_map.get(select_year_keys).keySet()) {
                                                        if (trimName_map.get(select_year_keys).get(s).equals(select_name_value)) {
                                                            select_name_key = s;
                                                            break;
                                                        }
                                                    }
                                                    // trimId must be in the shared map before setText
                                                    // below, because that setText fires
                                                    // afterTextChanged, which copies the map and sends
                                                    // it.
                                                    map.put("trimId", select_name_key);
                                                    config_car_trimName.setText(select_name_value);
                                                    config_car_trimName.setTag(select_name_key);
                                                }
                                            }).setView(layout).show();
                                }

                                // When the cached dialog is reused, both wheels are reset to the
                                // first year and its names.
                                if (!trim_alert.isShowing()) {
                                    trim_alert.show();

                                    UpdateTrimName(0);
                                    config_trim_wheel_year.setCurrentItem(0);
                                }
                            } else {
                                // An empty map means the series has no trims; no dialog is built
                                // or shown.
                                Toast.makeText(mContext, "该车型无对应车款", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();
                break;
            case R.id.config_car_layout_engineNo:
                transaction.add(R.id.fm_null, GeneralUpdateFragment.getInstance("发动机号", config_car_engineNo, map));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_car_layout_vin:
                transaction.add(R.id.fm_null, GeneralUpdateFragment.getInstance("车架号", config_car_vin, map));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the name wheel for the year at the given position. Out-of-range positions are clamped
     * to the last year: with 3 years, position 5 becomes 2. This expects trimName_map_keys to be
     * non-empty, which onPostExecute checks before building the dialog.
     */
    public void UpdateTrimName(int newValue) {
        if (trimName_map_keys.length <= newValue) {
            System.out.println("length<=newValue");
            newValue = trimName_map_keys.length - 1;
        }

        // Values are sorted on their own, so the confirm handler maps a chosen name back to its id
        // by value rather than by index.
        trimName_map_name_keys = trimName_map.get(trimName_map_keys[newValue].toString()).keySet().toArray();
        trimName_map_name_vale = new String[trimName_map_name_keys.length];
        for (int i = 0; i < trimName_map_name_keys.length; i++) {
            trimName_map_name_vale[i] = trimName_map.get(trimName_map_keys[newValue].toString()).get(trimName_map_name_keys[i]).toString();
        }
        Arrays.sort(trimName_map_name_vale);
        ArrayWheelAdapter<String> adapter_name = new ArrayWheelAdapter<String>(mContext, trimName_map_name_vale);
        adapter_name.setTextSize(DensityUtil.px2dip(mContext, text_size));
        adapter_name.setTextColor(mContext.getResources().getColor(R.color.black));
        config_trim_wheel_name.setViewAdapter(adapter_name);
        // Every year change starts the name wheel at its first, alphabetically smallest entry.
        config_trim_wheel_name.setCurrentItem(0);
    }

    @Override
    public void onSuccess(int requestId, String result) {

    }

    @Override
    public void refacsh() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for any change on any of the six views, including programmatic clears, and sends the
     * whole pending map each time.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // A snapshot, so that edits made while the request is in flight are neither sent part-way
        // nor removed as if they had been sent.
        final Map<String, Object> sent = new HashMap<String, Object>(map);
        new AsyncTask<String, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                RequestGson requestGson = new RequestGson();

                requestGson.setMethod("user.commit_car");

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // The server receives the changes as a list containing a single map.
                list.add(sent);

                requestGson.setParams(list);

                try {
                    JSONObject jo = HttpConnection.content2Http(requestGson);

                    return jo;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A network failure leaves the map untouched, so the same changes are sent again
                // with the next edit.
                if (result == null) {
                    return;
                }

                String resultStr = HttpConnection.isSuccess(mContext, result);

                // An empty result from isSuccess is treated as failure and returns before any
                // entry is removed.
                if ("".equals(resultStr)) {
                    return;
                }
                // Removes only keys whose current value still equals the sent one. For example, if
                // "7" was sent as trimId and the user picked "9" before the reply, "9" differs
                // from "7" and is kept for the next send. A sent null is removed only if the key
                // is still present with null.
                for (Map.Entry<String, Object> entry : sent.entrySet()) {
                    Object current = map.get(entry.getKey());
                    if (entry.getValue() == null ? current == null && map.containsKey(entry.getKey()) : entry.getValue().equals(current)) {
                        map.remove(entry.getKey());
                    }
                }

                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(resultStr);

                    Gson gson = new Gson();

                    // 更新排量
                    float displacement = Float.parseFloat(resultJson.optString("displacement", "0"));
                    // The value is written to the user preferences and to the static
                    // Car.mDisplacement field, so both reflect the latest reply.
                    SPUtil.putUserinfo(mContext, "displacement", displacement);
                    Car.mDisplacement = displacement;

                    // 保养推送
                    final FuelEvent event = gson.fromJson(resultJson.optString("fuelEvent"), FuelEvent.class);
                    if (event != null) {
                        // onPostExecute runs on the main thread, so this Handler posts back to it
                        // after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent("com.solsaren.oilchange");
                                intent.putExtra("oilchange_event", event);
                                AppUtil.sendLocalBroadcast(mContext, intent);
                            }
                        }, 1000);
                    }

                    // Raised only after a success reply has been parsed without a JSONException.
                    UserFragment.need_update_user = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added elsewhere so that this screen shows none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
