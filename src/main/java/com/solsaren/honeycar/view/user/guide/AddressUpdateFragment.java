/*
 * Lets the user pick a region from a hierarchy stored in the local city database, one fragment per
 * level. Each instance lists the rows whose parent is parent_code. Picking a row with children
 * pushes another instance for that code, passing on the same map and cityName, while a level-3 row
 * or a childless row is chosen. At the top level a header row also gets the device position from
 * the Baidu location client, asks the server for the matching region code and offers it as a
 * shortcut. A chosen code is either written into the shared map and TextView, after which the back
 * stack is unwound, or handed to CommitCityAsyncTask when those two were not supplied.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.CommitCityAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 选择地区
 */
public class AddressUpdateFragment extends BaseFragment {
    /**
     * Created again for each location attempt; onDestroy stops whichever instance is current if it
     * is still running.
     */
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener;
    /**
     * Written by the location listener just before GetAddressAsyncTask starts, and read by that
     * task as the lat and lng request parameters.
     */
    public double longitude;
    public double latitude;//纬度

    private LinearLayout address_layout_gps_location;
    private ListView config_guide_user_address_list;
    private TextView address_gps_location;
    private CityDBHelper cityDBHelper;
    private String parent_code;
    /**
     * Map owned by the caller; a selection stores the chosen code under "cityCode". It is null
     * when the one-argument factory is used.
     */
    private Map<String, Object> map;
    /**
     * Shows the current selection; its tag holds the selected code so that choosing the same code
     * again does not rewrite it.
     */
    private TextView cityName;


    /**
     * Without a target map and view, a selection is sent through CommitCityAsyncTask instead.
     * parent_code is assigned directly to the field.
     */
    public static AddressUpdateFragment getInstance(String parent_code) {
        AddressUpdateFragment fragment = new AddressUpdateFragment();
        fragment.parent_code = parent_code;

        return fragment;
    }

    /**
     * Also used by the item click handler to push the next level, so every nested fragment writes
     * into the same map and TextView.
     */
    public static AddressUpdateFragment getInstance(String parent_code, Map<String, Object> map, TextView cityName) {
        AddressUpdateFragment fragment = new AddressUpdateFragment();
        fragment.parent_code = parent_code;
        fragment.map = map;
        fragment.cityName = cityName;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_config_guide_userinfo_update_address, container, false);
        config_guide_user_address_list = (ListView) v.findViewById(R.id.config_guide_user_address_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("选择地区");
        setBackIcon();

        cityDBHelper = new CityDBHelper(mContext);
        //展示顶级父亲节点，需要定位
        if (parent_code.equals("0")) {
            final View headView = inflater.inflate(R.layout.activity_config_guide_userinfo_update_address_head, null);

            address_layout_gps_location = (LinearLayout) headView.findViewById(R.id.address_layout_gps_location);
            address_gps_location = (TextView) headView.findViewById(R.id.address_gps_location);

            address_gps_location.setText("定位中");
            mLocationClient = new LocationClient(mContext.getApplicationContext());
            myListener = new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // The scan span of 1000 ms keeps the client locating repeatedly, so it is
                        // stopped and unregistered on the first non-null fix. Each start therefore
                        // gives at most one server lookup.
                        mLocationClient.stop();
                        mLocationClient.unRegisterLocationListener(myListener);

                        new GetAddressAsyncTask().execute();
                    }
                }
            };
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
            option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(myListener);    //注册监听函数
            mLocationClient.start();

            address_layout_gps_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag stays empty until GetAddressAsyncTask stores a region code on this
                    // layout. An empty tag means a click retries location, and a filled tag means
                    // a click selects that code.
                    Object code = v.getTag();
                    if (code == null || "".equals(code)) {
                        // Ignores the click while a lookup is still running, so two clients never
                        // run at once.
                        if (mLocationClient.isStarted()) {
                            return;
                        }
                        address_gps_location.setText("定位中");
                        mLocationClient = new LocationClient(mContext.getApplicationContext());
                        myListener = new BDLocationListener() {

                            @Override
                            public void onReceiveLocation(BDLocation location) {

                                if (location != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    mLocationClient.stop();
                                    mLocationClient.unRegisterLocationListener(myListener);

                                    new GetAddressAsyncTask().execute();
                                }
                            }
                        };
                        LocationClientOption option = new LocationClientOption();
                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
                        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
                        option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
                        option.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
                        mLocationClient.setLocOption(option);
                        mLocationClient.registerLocationListener(myListener);    //注册监听函数
                        mLocationClient.start();
                    } else {
                        setAddressToActivity(code.toString(), true);
                    }


                }
            });
            config_guide_user_address_list.addHeaderView(headView);
        } else {
            // Lower levels get a plain header with no tag_code, so clicks on it are ignored by the
            // item listener.
            final View headView = inflater.inflate(R.layout.activity_config_guide_userinfo_update_address_bottom, null);
            config_guide_user_address_list.addHeaderView(headView);
        }

        final View bottomview = inflater.inflate(R.layout.activity_config_guide_userinfo_update_address_bottom, null);
        config_guide_user_address_list.addFooterView(bottomview);


        // The cursor yields the name, code and level columns that CityAdapter.bindView reads for
        // each row.
        config_guide_user_address_list.setAdapter(new CityAdapter(mContext, cityDBHelper.getCityByParentCode(parent_code)));
        config_guide_user_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer views carry no code tag, so clicks on them end here.
                if (view.getTag(R.id.tag_code) == null) {
                    return;
                }
                String thisCode = view.getTag(R.id.tag_code).toString();
                // bindView stores the level as an Integer, so it is converted through toString
                // before parsing.
                int level = Integer.parseInt(view.getTag(R.id.tag_level).toString());
                // Level 3 rows are always final choices and are never checked for children.
                if (level == 3) {
                    setAddressToActivity(thisCode, false);
                } else {
                    // A row without children is chosen directly instead of opening an empty list.
                    if (cityDBHelper.getChileCityCount(thisCode) > 0) {
                        // The next level is pushed only when the host is MainActivity; otherwise
                        // the click does nothing.
                        if (mContext instanceof MainActivity) {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter, R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                            fragmentTransaction.add(R.id.fm_null, getInstance(thisCode, map, cityName));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    } else {
                        setAddressToActivity(thisCode, false);
                    }

                }

            }
        });

    }

    /**
     * isHeader tells how many screens to close: the GPS shortcut is only on the top-level
     * fragment, while a list choice may have been reached through several pushed levels.
     */
    private void setAddressToActivity(String code, boolean isHeader) {
        if (cityName != null && map != null) {
            String address = cityDBHelper.getAddress(code, "-");
            // The map, text and tag are written only when there is no previous tag or the code
            // differs. Choosing the same code again still unwinds the screens.
            if (cityName.getTag() == null) {
                map.put("cityCode", code);
                cityName.setText(address);
                cityName.setTag(code);
            } else if (!TextUtils.equals(code, cityName.getTag().toString())) {
                map.put("cityCode", code);
                cityName.setText(address);
                cityName.setTag(code);
            }
            if (isHeader) {
                mContext.onBackPressed();
            } else {
                // Presses back once per segment of the joined address. For example, an address of
                // "A-B-C" gives three segments and three presses.
                String[] address_array = address.split("-");
                for (int i = 0; i < address_array.length; i++) {
                    mContext.onBackPressed();
                }
            }

        } else {
            // With no target map or view, the code is passed to CommitCityAsyncTask together with
            // this fragment.
            new CommitCityAsyncTask(this, code).execute();
        }
    }

    @Override
    public void refacsh() {

    }

    @Override
    public void onSuccess(int requestId, String result) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu before the base class adds its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    class CityAdapter extends CursorAdapter {

        public CityAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Every row uses the same item layout, and bindView fills it.
            View address_item_layout = inflater.inflate(R.layout.activity_config_guide_userinfo_update_address_item, null);
            return address_item_layout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView address_city_name = (TextView) view.findViewById(R.id.address_city_name);
            address_city_name.setText(cursor.getString(cursor.getColumnIndex("name")));
            // The code and level tags are what the item click listener reads to decide whether to
            // select the row or push the next level.
            view.setTag(R.id.tag_code, cursor.getString(cursor.getColumnIndex("code")));
            view.setTag(R.id.tag_level, cursor.getInt(cursor.getColumnIndex("level")));
        }
    }

    class GetAddressAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            RequestGson requestGson = new RequestGson();
            // Asks the server for the region code that matches the current coordinates.
            requestGson.setMethod("resource.query_dist_by_location");
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("lat", latitude);
            paramsMap.put("lng", longitude);
            requestGson.setParams(paramsMap);
            try {
                return HttpConnection.content2Http(requestGson);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A network or protocol failure gives null, which onPostExecute ignores.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // On a null result the text stays "定位中" and the header tag stays empty, so the next
            // click starts a new lookup.
            if (jsonObject != null) {
                // Treated as the region code; an empty result counts as a failed lookup.
                String city_code = HttpConnection.isSuccess(mContext, jsonObject);
                if (!TextUtils.isEmpty(city_code)) {
                    if (address_layout_gps_location != null && address_gps_location != null) {
                        // Tagging the layout turns the next header click into a selection of this
                        // code.
                        address_layout_gps_location.setTag(city_code);
                        address_gps_location.setText(cityDBHelper.getAddress(city_code, "-"));
                    }

                } else {
                    address_gps_location.setText("定位失败");

                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a lookup that is still running when the fragment goes away, so the listener is not
        // called afterwards.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
        }

    }
}
