/*
 * Lets the user pick a car brand, series and trim, then commits the chosen trim to the server. The
 * stored car fills three text views: texts show names, and tags carry the series and trim ids.
 * Text watchers clear the trim whenever the choices above it change. Brand and series pickers are
 * other fragments pushed onto the grandparent fragment's manager. Trims come from a
 * "resource.query_car_trim" request and are shown in a dialog with two wheels, one for years and
 * one for names. The "next" button sends "user.commit_car" with the trim id; on success it
 * broadcasts step 1, saves the returned displacement and may broadcast an oil-change event.
 */
package com.solsaren.honeycar.view.box;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.user.UserFragment;
import com.solsaren.honeycar.view.user.guide.CarSeriesUpdateFragment;
import com.solsaren.honeycar.view.user.guide.CarTypeUpdateFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FCSetCarFragment extends BaseFragment implements View.OnClickListener {

    private TextView config_car_brandName, config_car_seriesName, config_car_trimName;
    private RelativeLayout config_car_layout_brandName, config_car_layout_seriesName, config_car_layout_trimName;
    private Button first_conntent_to_next, first_conntent_to_back;

    /**
     * trim_alert is built on the first trim query that returns a non-empty result, and later
     * queries reuse it.
     */
    private AlertDialog trim_alert, seriesname_alert;
    /**
     * Request body for "user.commit_car". The trim dialog's confirm button and the "next" click
     * (from the trim tag) write into it (key "trimId"), and it is cleared after a successful commit.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    private Car car;

    /**
     * These are the year wheel and the trim-name wheel inside trim_alert. They exist only once the
     * dialog has been built, so UpdateTrimName must not run before that.
     */
    private WheelView config_trim_wheel_year, config_trim_wheel_name;
    // year -> (trim id -> trim name)
    private Map<String, Map<String, String>> trimName_map;
    /**
     * Text size in pixels for the wheel adapters, converted to dip when applied. It is replaced
     * with a third of the year column width when the dialog is built.
     */
    private int text_size = 10;
    /**
     * Year keys of trimName_map, sorted as strings, so index i matches item i of the year wheel;
     * for example {"2015","2014"} becomes ["2014","2015"].
     */
    private Object[] trimName_map_keys;
    /**
     * Trim ids of the selected year in map order, not sorted, so their indexes do not line up with
     * trimName_map_name_vale; the confirm button therefore finds the id by name.
     */
    private Object[] trimName_map_name_keys;
    /**
     * Trim names of the selected year in sorted order, one for each item of the name wheel.
     */
    private String[] trimName_map_name_vale;

    @Override
    public void onSuccess(int requestId, String result) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The series tag falls back to "" and the trim tag may stay null; the "next" and trim
        // clicks treat both values as "nothing chosen".
        car = SPUtil.GetLocationCarInfo(mContext);
        config_car_brandName.setText(car.getBrandName() == null ? "" : car.getBrandName());
        config_car_seriesName.setText(car.getSeriseName() == null ? "" : car.getSeriseName());
        config_car_seriesName.setTag(car.getSeriseId() == null ? "" : car.getSeriseId());
        config_car_trimName.setText(car.getTrimName() == null ? "" : car.getTrimName());
        config_car_trimName.setTag(car.getTrimId());

        // The watchers are attached only after the texts above are filled, so loading the stored
        // car does not clear anything.
        config_car_brandName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A brand that differs from the stored one clears the series (text and tag), which
                // through the series watcher clears the trim too, so a stale selection cannot be committed.
                if (!TextUtils.equals(car.getBrandName(), config_car_brandName.getText())
                        || !TextUtils.equals(car.getSeriseName(), config_car_seriesName.getText())) {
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
                // The trim's text, tag and request are cleared together, so the "next" check
                // sees no trim.
                if (!TextUtils.equals(car.getSeriseName(), config_car_seriesName.getText())
                        || !TextUtils.equals(car.getTrimName(), config_car_trimName.getText())) {
                    config_car_trimName.setText("");
                    config_car_trimName.setTag("");
                    map.remove("trimId");
                }

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.activity_box_first_conntent_set_car, container, false);

        config_car_brandName = (TextView) contentView.findViewById(R.id.config_car_brandName);
        config_car_seriesName = (TextView) contentView.findViewById(R.id.config_car_seriesName);
        config_car_trimName = (TextView) contentView.findViewById(R.id.config_car_trimName);

        config_car_layout_brandName = (RelativeLayout) contentView.findViewById(R.id.config_car_layout_brandName);
        config_car_layout_seriesName = (RelativeLayout) contentView.findViewById(R.id.config_car_layout_seriesName);
        config_car_layout_trimName = (RelativeLayout) contentView.findViewById(R.id.config_car_layout_trimName);

        first_conntent_to_next = (Button) contentView.findViewById(R.id.first_conntent_to_next);
        first_conntent_to_back = (Button) contentView.findViewById(R.id.first_conntent_to_back);

        config_car_layout_brandName.setOnClickListener(this);

        config_car_layout_seriesName.setOnClickListener(this);

        config_car_layout_trimName.setOnClickListener(this);

        first_conntent_to_next.setOnClickListener(this);

        first_conntent_to_back.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void refacsh() {
    }

    @Override
    public void onClick(View v) {
        // Each click starts a transaction on the grandparent's fragment manager, so the pickers
        // are layered above the whole nested screen; only the brand and series cases commit it.
        FragmentTransaction transaction = this.getParentFragment().getParentFragment().getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                R.anim.dock_right_enter, R.anim.dock_left_exit,
                R.anim.dock_left_enter, R.anim.dock_right_exit);
        switch (v.getId()) {
            case R.id.first_conntent_to_next:
                // A null or empty trim tag means no trim is chosen, either from an empty stored
                // car or because the series watcher cleared it.
                if (config_car_trimName.getTag() == null || "".equals(config_car_trimName.getTag())) {
                    Toast.makeText(mContext, "请选择车款", Toast.LENGTH_SHORT).show();
                } else {
                    // The id goes into the shared request map just before sending. The map is
                    // cleared only on success, so after a failed commit it still holds the id.
                    map.put("trimId", config_car_trimName.getTag().toString());
                    new AsyncTask<String, Integer, JSONObject>() {

                        @Override
                        protected JSONObject doInBackground(String... params) {
                            RequestGson requestGson = new RequestGson();
                            requestGson.setMethod("user.commit_car");
                            // The commit wraps the single map in a list, whereas the trim query
                            // sends a bare map.
                            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                            list.add(map);
                            requestGson.setParams(list);
                            JSONObject result = null;
                            try {
                                // Network errors are printed and give a null result, which
                                // onPostExecute ignores without any message.
                                result = HttpConnection.content2Http(requestGson);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            if (result != null) {
                                // An empty string from isSuccess counts as failure; any other
                                // string is parsed below as the reply's JSON object.
                                String result_str = HttpConnection.isSuccess(mContext, result);
                                if (!"".equals(result_str)) {
                                    map.clear();
                                    // Step 1 is broadcast before the reply is parsed, so the flow
                                    // moves on even if the JSON that follows fails to parse.
                                    Intent intent = new Intent("first_conntent_to_next");
                                    intent.putExtra("first_conntent_next_to", 1);
                                    AppUtil.sendLocalBroadcast(mContext, intent);
                                    try {
                                        JSONObject json = new JSONObject(result_str);
                                        // A missing displacement reads as "0", giving 0.0. The
                                        // value is kept both in preferences and in the static
                                        // Car.mDisplacement.
                                        float displacement = Float.parseFloat(json.optString("displacement", "0"));
                                        SPUtil.putUserinfo(mContext, "displacement", displacement);
                                        Car.mDisplacement = displacement;

                                        Gson gson = new Gson();
                                        String fuelEvent_json = json.optString("fuelEvent");
                                        // fuelEvent is optional: optString gives "" when it is
                                        // missing, Gson turns that into null, and no event is
                                        // sent.
                                        final FuelEvent event = gson.fromJson(fuelEvent_json, FuelEvent.class);
                                        if (event != null) {
                                            // The Handler is created in onPostExecute on the main
                                            // thread, so the oil-change broadcast runs there 1000
                                            // ms after the step broadcast.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent("com.solsaren.oilchange");
                                                    intent.putExtra("oilchange_event", event);
                                                    AppUtil.sendLocalBroadcast(mContext, intent);
                                                }
                                            }, 1000);

                                        }

                                        // This static flag is set only after a successful commit
                                        // whose reply parsed.
                                        UserFragment.need_update_user = true;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.execute();
                }
                break;
            case R.id.config_car_layout_brandName:
                // The brand picker receives the brand TextView itself, so a change to its text
                // fires the brand watcher above. The back stack entry lets back close the picker.
                transaction.add(R.id.fm_null, CarTypeUpdateFragment.getInstance(config_car_brandName));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_car_layout_seriesName:
                // The series picker uses the brand name shown on screen, not the stored one, so a
                // freshly chosen brand is the one used.
                final String cbrandName = config_car_brandName.getText().toString();
                if (cbrandName == null || "".equals(cbrandName)) {
                    Toast.makeText(mContext, "请先选择品牌", Toast.LENGTH_SHORT).show();
                } else {
                    transaction.add(R.id.fm_null, CarSeriesUpdateFragment.getInstance(config_car_seriesName, cbrandName));
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.config_car_layout_trimName:
                // The series id comes from the tag, which the brand watcher resets to "" when the
                // brand changes, so the trim query cannot use the old series after that.
                final Object seriseId = config_car_seriesName.getTag();
                if (seriseId == null || "".equals(seriseId)) {
                    Toast.makeText(mContext, "请先选择车型", Toast.LENGTH_SHORT).show();
                } else {
                    new BaseAsyncTask(mContext) {

                        @Override
                        protected JSONObject doInBackground(String... params) {
                            RequestGson requestGson = new RequestGson();
                            requestGson.setMethod("resource.query_car_trim");
                            Map<String, String> map = new HashMap<String, String>();
                            // This local map is separate from the commit request field; seriseId +
                            // "" turns the tag object into text.
                            map.put("seriseId", seriseId + "");
                            requestGson.setParams(map);
                            JSONObject result = null;
                            try {
                                result = HttpConnection.content2Http(requestGson);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            if (result != null) {
                                String result_str = HttpConnection.isSuccess(mContext, result);
                                Gson gson = new Gson();
                                // The reply is expected to have the shape year -> (trim id -> trim
                                // name); if parsing gives null, the method returns without any
                                // message.
                                trimName_map = gson.
                                        fromJson(result_str, new TypeToken<Map<String, Map<String, String>>>() {
                                        }.getType());
                                if (trimName_map == null) {
                                    return;
                                }
                                trimName_map_keys=trimName_map.keySet().toArray();
                                // Years are sorted as strings, which puts four-digit years in
                                // ascending order.
                                Arrays.sort(trimName_map_keys);
                                String[] keys_str_array=new String[trimName_map_keys.length];
                                for(int i=0;i<trimName_map_keys.length;i++){  
                                    keys_str_array[i]=trimName_map_keys[i].toString();
                                }  
                                if (trimName_map.size() > 0) {
                                    // The dialog and its wheels are built once; each query puts its
                                    // years and the first year's trims on them (below).
                                    if (trim_alert == null) {
                                        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                                                .inflate(R.layout.activity_config_guide_carinfo_trim_alert, null);

                                        // Worked sizes: a 1080-pixel-wide window gives alert_width
                                        // 1080/10*8 = 864, year_width 864/5 = 172 and text_size
                                        // 172/3 = 57 pixels, all with integer division.
                                        int window_width = mContext.getWindowManager().getDefaultDisplay().getWidth();
                                        int alert_width = window_width / 10 * 8;
                                        int year_width = alert_width / 5;
                                        text_size = year_width / 3;
                                        config_trim_wheel_year = (WheelView) layout
                                                .findViewById(R.id.config_trim_wheel_year);
                                        config_trim_wheel_name = (WheelView) layout
                                                .findViewById(R.id.config_trim_wheel_name);

                                        // Turning the year wheel rebuilds the name wheel for the
                                        // year it lands on.
                                        config_trim_wheel_year.addChangingListener(new OnWheelChangedListener() {
                                            @Override
                                            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                                UpdateTrimName(newValue);

                                            }
                                        });

                                        trim_alert = new AlertDialog.Builder(
                                                mContext, R.style.CustomAlertDialogBackground).setTitle("选择车款").setNegativeButton(
                                                "取消", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setNeutralButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Both wheel indexes point into the arrays as they
                                                // stood after the last UpdateTrimName call, so the
                                                // chosen name belongs to the year shown.
                                                String select_year_keys = trimName_map_keys[config_trim_wheel_year
                                                        .getCurrentItem()].toString();
                                                String select_name_value = trimName_map_name_vale[config_trim_wheel_name
                                                        .getCurrentItem()].toString();
                                                // look up the trim id belonging to the selected name
                                                String select_name_key = "";
                                                // If two trims of a year share a name, the first id
                                                // met in the map's iteration order wins.
                                                for (String name_key : trimName_map.get(select_year_keys).keySet()) {
                                                    if (trimName_map.get(select_year_keys).get(name_key).equals
                                                            (select_name_value)) {
                                                        select_name_key = name_key;
                                                        break;
                                                    }
                                                }
                                                // The series watcher listens only to the series
                                                // text, so setting the trim here clears nothing; the
                                                // text, tag and request key are updated together.
                                                map.put("trimId", select_name_key);
                                                config_car_trimName.setText(select_name_value);
                                                config_car_trimName.setTag(select_name_key);
                                            }
                                        }).setView(layout).create();
                                    }
                                    // The year adapter is replaced on every query, so a reopened
                                    // dialog shows the years of the series now selected.
                                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, keys_str_array);
                                    adapter.setTextSize(DensityUtil.px2dip(mContext, text_size));
                                    adapter.setTextColor(mContext.getResources().getColor(R.color.black));
                                    config_trim_wheel_year.setViewAdapter(adapter);

                                    // Fills the name wheel with the first year's trims, which
                                    // matches the year wheel being reset to item 0 below.
                                    UpdateTrimName(0);
                                    // The year wheel is reset to its first item only when the
                                    // dialog is opened here.
                                    if (!trim_alert.isShowing()) {
                                        trim_alert.show();
                                        config_trim_wheel_year.setCurrentItem(0);
                                    }

                                } else {
                                    // An empty map means the selected series has no trims.
                                    Toast.makeText(mContext, "该车型无对应车款", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                }
                break;
            case R.id.first_conntent_to_back:
                // Back pops the parent fragment's own stack, not the grandparent's stack used for
                // the pickers.
                this.getParentFragment().getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the name wheel for the year at index newValue of trimName_map_keys, which must
     * already be set and in range. For example, with {"12":"A","11":"B"} the names become
     * ["A","B"], the ids keep map order, and the wheel resets to "A".
     */
    public void UpdateTrimName(int newValue) {
        trimName_map_name_keys = trimName_map.get(trimName_map_keys[newValue].toString()).keySet().toArray();
        trimName_map_name_vale = new String[trimName_map_name_keys.length];
        for (int i = 0; i < trimName_map_name_keys.length; i++) {
            trimName_map_name_vale[i] = trimName_map.get(trimName_map_keys[newValue]
                    .toString()).get(trimName_map_name_keys[i]).toString();
        }
        Arrays.sort(trimName_map_name_vale);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, trimName_map_name_vale);
        adapter.setTextSize(DensityUtil.px2dip(mContext, text_size));
        adapter.setTextColor(mContext.getResources().getColor(R.color.black));
        config_trim_wheel_name.setViewAdapter(adapter);
        config_trim_wheel_name.setCurrentItem(0);
    }

}
