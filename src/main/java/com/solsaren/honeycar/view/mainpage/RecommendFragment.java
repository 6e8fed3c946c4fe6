/*
 * Builds the home recommendation tab: a pull-to-refresh expandable list whose header holds a
 * looping banner pager and a sideways-scrolling news ticker, under a toolbar that fades from clear
 * to white as the list scrolls. onCreateView only looks up the toolbar and list views.
 * onActivityCreated creates the main-thread Handler, the header, two timer threads and all
 * listeners, and onDestroyView stops them again. MyAsyncTask sends three calls in one batched
 * request and routes each reply by its id to the banner cache, the grouped list data or the
 * ticker. Banners pass through SharedPreferences: they are serialized, Base64-encoded and stored,
 * then read back by setTopBanner to rebuild the pager.
 */
package com.solsaren.honeycar.view.mainpage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Banner;
import com.solsaren.honeycar.entity.MainMessageEntity;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.entity.http.ResultGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.view.BaseListViewFragment;
import com.solsaren.honeycar.view.BaseWebViewFragment;
import com.solsaren.honeycar.view.activity.ScanCodeActivity;
import com.solsaren.honeycar.view.user.guide.AddressUpdateFragment;
import com.solsaren.honeycar.widget.ChildViewPager;
import com.solsaren.honeycar.widget.MyExpandableListView;
import com.solsaren.honeycar.widget.PullToRefreshMyExpandableListView;
import com.solsaren.honeycar.widget.RushBuyCountDownTimerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own group and child click listener; only the group listener is registered, and it
 * consumes clicks so groups stay expanded.
 */
public class RecommendFragment extends BaseListViewFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Pull-to-refresh wrapper; its refreshable inner view, also cached in myExpandableListView, is
     * the list that holds the header and the adapter.
     */
    private PullToRefreshMyExpandableListView expandableListView;
    private MyExpandableListView myExpandableListView;
    private MyExpandableListAdapter adapter;
    private RadioGroup radioGroup_vp_navigation;
    private LinearLayout import_message_layout;
    private LinearLayout layout_import_message;
    private HorizontalScrollView import_message_scrollview;
    /**
     * Real banners as read back from the cache, without the wrap-around copies; setNavigation
     * makes one indicator dot per entry.
     */
    private List<Banner> list_top_banner;
    private Toolbar toolbar;
    private TextView toolbar_city, toolbar_scancode;
    private ImageView toolbar_city_img, toolbar_scancode_img;
    private LinearLayout toolbar_city_layout, toolbar_scancode_layout;
    private DisplayImageOptions options;
    /**
     * Both threads loop until interrupted. Interrupting them in onDestroyView ends their sleep
     * with an InterruptedException and returns from run.
     */
    private Thread bannerThread, scrollThread;
    private BroadcastReceiver updateBroadCastReceiver;

    /**
     * Created in onActivityCreated on the main thread, so the timer threads' messages and the
     * pager's delayed jumps all run on the UI thread, where views may be changed.
     */
    public Handler mHandler;
    /**
     * Message codes for mHandler: jump to the first real banner, jump to the last real banner, or
     * animate to the next page.
     */
    public final int GOTO_VP_FIRST = 1;
    public final int GOTO_VP_END = 2;
    public final int GOTO_VP_NEXT = 3;
    /**
     * Message code for one ticker step of 3 pixels.
     */
    private final int GOTO_IMPORT_MESSAGE = 4;

    /**
     * Pager contents with a copy of the last banner in front and a copy of the first banner at the
     * end, so swiping past either end lands on a copy and the handler then jumps to the matching
     * real page. Its length also gates auto-advance: only above 3, that is two or more real
     * banners.
     */
    private Banner[] new_array_img;
    private ChildViewPager main_recommend_banner;
    /**
     * Groups shown by the adapter; replaced as a whole when the recommendation reply arrives,
     * after which the adapter is told to redraw.
     */
    private List<MainMessageEntity> list = new ArrayList<>();
    /**
     * Time in milliseconds of the last non-empty recommendation reply; the start value 0 makes the
     * first refacsh call always request.
     */
    private long last_request_time = 0;
    /**
     * City code in effect when that reply was taken; refacsh requests again when the saved code
     * differs from it.
     */
    private String last_request_city = "0";

    /**
     * Only inflates the layout and finds the toolbar and list views; all wiring waits for
     * onActivityCreated, which uses these references.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main_recommend, container, false);
        expandableListView = (PullToRefreshMyExpandableListView) rootView.findViewById(R.id.main_recommend_list);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar_city = (TextView) rootView.findViewById(R.id.toolbar_city);
        toolbar_city_img = (ImageView) rootView.findViewById(R.id.toolbar_city_img);
        toolbar_scancode = (TextView) rootView.findViewById(R.id.toolbar_scancode);
        toolbar_scancode_img = (ImageView) rootView.findViewById(R.id.toolbar_scancode_img);
        toolbar_city_layout = (LinearLayout) rootView.findViewById(R.id.toolbar_city_layout);
        toolbar_scancode_layout = (LinearLayout) rootView.findViewById(R.id.toolbar_scancode_layout);
        return rootView;
    }

    /**
     * Sets things up in a fixed order: the Handler first, since the banner listeners and both
     * threads send to it; the header views next, since setTopBanner and the ticker need them; then
     * the list, scroll and click listeners, the city label and the update receiver.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GOTO_VP_FIRST:
                        // No-animation jump from the trailing copy of the first banner to the real
                        // first banner at index 1.
                        main_recommend_banner.setCurrentItem(1, false);
                        break;

                    case GOTO_VP_END:
                        // No-animation jump from the leading copy at index 0 to the real last
                        // banner. With three banners the array is [C, A, B, C, A], so index 0
                        // jumps to index 3.
                        main_recommend_banner.setCurrentItem(new_array_img.length - 2, false);
                        break;

                    case GOTO_VP_NEXT:
                        // Animated step to the next page; reaching the trailing copy then triggers
                        // GOTO_VP_FIRST through onPageSelected.
                        main_recommend_banner.setCurrentItem(main_recommend_banner.getCurrentItem() + 1);
                        break;

                    case GOTO_IMPORT_MESSAGE:
                        // Rewinds once the right edge of the screen reaches the end of the ticker
                        // content. The first and last ticker items carry a margin one screen wide,
                        // so the text enters from the right and has fully left on the left side
                        // before the rewind.
                        if ((import_message_scrollview.getScrollX() + AppUtil
                                .getWindowWidth(mContext)) >= import_message_layout.getWidth()) {
                            import_message_scrollview.scrollTo(0, 0);
                        }
                        // At one message every 70 ms this moves about 43 pixels per second,
                        // roughly 1000 / 70 × 3.
                        import_message_scrollview.scrollTo(import_message_scrollview
                                .getScrollX() + 3, 0);
                        break;
                }
            }
        };

        // Shared by the banner pager, the group icons and the grid icons; failed loads and empty
        // URIs show the error drawable.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_shop_error)
                .showImageForEmptyUri(R.drawable.img_shop_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Header placed above the list, holding the banner pager, its dots and the ticker. It is
        // inflated without a parent because addHeaderView attaches it later.
        final View top_view = mContext.getLayoutInflater().inflate(R.layout.activity_main_recommend_banner, null);
        main_recommend_banner = (ChildViewPager) top_view.findViewById(R.id.main_recommend_banner);
        expandableListView.setEmptyView(emptyView);
        main_recommend_banner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current index points into new_array_img, copies included; a copy is the same
                // Banner object as its real twin, so it opens the same page. Banners of type 0 do
                // nothing on tap.
                int position = main_recommend_banner.getCurrentItem();
                if (new_array_img[position].getType() != 0) {
                    FragmentTransaction childFragmentTransaction = getFragmentManager().beginTransaction();
                    childFragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                            R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                    // The web page is pushed onto the back stack, so Back returns to this screen.
                    String url = new_array_img[position].getUrlWithAccessToken(mContext);
                    String title = new_array_img[position].getTitle();
                    childFragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(url, title));
                    childFragmentTransaction.addToBackStack(null);
                    childFragmentTransaction.commit();
                }
            }
        });
        radioGroup_vp_navigation = (RadioGroup) top_view.findViewById(R.id.radioGroup_vp_navigation);
        import_message_layout = (LinearLayout) top_view.findViewById(R.id.import_message_layout);
        layout_import_message = (LinearLayout) top_view.findViewById(R.id.layout_import_message);
        import_message_scrollview = (HorizontalScrollView) top_view.findViewById(R.id.import_message_scrollview);
        // The banner is as wide as the window and half as tall, e.g. 1080 by 540 pixels.
        main_recommend_banner.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.getWindowWidth(mContext), AppUtil.getWindowWidth(mContext) / 2));
        // Shows whatever banners an earlier run cached, before any network reply arrives.
        setTopBanner();

        /* 构建轮播线程 */
        bannerThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Every 3 seconds asks the handler to advance one page, but only when there are at
                // least two real banners, that is an array length above 3.
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during sleep is the only way out of this loop.
                        return;
                    }
                    if (new_array_img != null && new_array_img.length > 3) {
                        mHandler.sendEmptyMessage(GOTO_VP_NEXT);
                    }
                }
            }
        };
        bannerThread.start();

        /* 构建滚动线程 */
        scrollThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    try {
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Sends a ticker step every 70 ms, whether or not the ticker row is visible.
                    mHandler.sendEmptyMessage(GOTO_IMPORT_MESSAGE);
                }
            }
        };
        scrollThread.start();

        adapter = new MyExpandableListAdapter(mContext);
        // Added before setAdapter, which older ListView versions require for header views.
        expandableListView.getRefreshableView().addHeaderView(top_view);
        expandableListView.getRefreshableView().setAdapter(adapter);
        // Only pull-down refresh is enabled, though both callbacks start the same request.
        expandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // onGroupClick returns true, consuming group taps so the groups that notifyDataSetChanged
        // expands cannot be collapsed.
        expandableListView.getRefreshableView().setOnGroupClickListener(this);
        expandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyExpandableListView> refreshView) {
                new MyAsyncTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyExpandableListView> refreshView) {
                new MyAsyncTask().execute();
            }
        });
        myExpandableListView = expandableListView.getRefreshableView();
        myExpandableListView.setOnScrollChangeListener(new MyExpandableListView.OnScrollChangeListener() {

            // Both values start at -1 and are measured once on the first scroll event, then
            // reused.
            int imageHeight = -1;
            int statusBarHeight = -1;

            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                if (statusBarHeight == -1) {
                    Rect frame = new Rect();
                    mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // The top of the visible display frame is taken as the status bar height.
                    statusBarHeight = frame.top;
                }

                int[] location = new int[2];
                main_recommend_banner.getLocationInWindow(location);
                // Distance the banner has moved from just below the status bar; its window
                // position goes negative as it scrolls up, and abs keeps the distance positive.
                int nowHeight = Math.abs(location[1] - statusBarHeight);
                if (imageHeight == -1) {
                    imageHeight = main_recommend_banner.getHeight();
                    imageHeight -= toolbar.getHeight();
                }
                // Fraction of the fade range covered, capped at 1. The range is the banner height
                // minus the toolbar height, e.g. 540 − 150 = 390 pixels; after 195 pixels rate is
                // 0.5.
                float rate = nowHeight > imageHeight ? 1.0f : (float) nowHeight / (float) imageHeight;
                // Past halfway the icons and text switch to the colored set, shown on the mostly
                // white toolbar; at exactly 0.5 they stay white.
                if (rate > 0.5) {
                    toolbar_city_img.setImageResource(R.drawable.icon_actionbar_location_s);
                    toolbar_city.setTextColor(mContext.getResources().getColor(R.color.subject));
                    toolbar_scancode_img.setImageResource(R.drawable.ic_launcher_s);
                    toolbar_scancode.setTextColor(mContext.getResources().getColor(R.color.subject));
                } else {
                    toolbar_city_img.setImageResource(R.drawable.icon_actionbar_location_w);
                    toolbar_city.setTextColor(mContext.getResources().getColor(R.color.white));
                    toolbar_scancode_img.setImageResource(R.drawable.ic_launcher_w);
                    toolbar_scancode.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                // The 0.9 cap keeps the toolbar slightly translucent: its alpha never goes above
                // 229 of 255.
                if (rate > 0.9f) {
                    rate = 0.9f;
                }
                // Alpha grows with rate, e.g. rate 0.5 gives (int) 127.5 = 127.
                toolbar.setBackgroundColor(Color.argb((int) (rate * 255), 255, 255, 255));
            }
        });

        expandableListView.setOnScrollChangeListener(new PullToRefreshMyExpandableListView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
                // This listener belongs to the pull-to-refresh wrapper, apart from the inner
                // list's fade listener above. A negative top hides the toolbar; any other value
                // shows it and sets the inner list to a scroll of 1 pixel.
                if (top < 0) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    myExpandableListView.scrollTo(0, 1);
                }
            }
        });

        // Opens the city picker over the fm_null container, with the same slide animations as the
        // other pages pushed from here.
        toolbar_city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                        R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                fragmentTransaction.add(R.id.fm_null, AddressUpdateFragment.getInstance("0"));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        toolbar_scancode_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the scanner when the helper reports the camera permission present;
                // otherwise asks for it with request code 101, which onRequestPermissionsResult
                // checks before starting the scanner.
                if (AppUtil.isPermissionExist((FragmentActivity) mContext, Manifest.permission.CAMERA, 101)) {
                    Intent intent = new Intent(mContext, ScanCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivityForResult(intent, 11);
                } else {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 101);
                }
            }
        });

        // Uses the saved city name; when only the default text comes back, looks up the name for
        // the saved city code in the city database. The receiver below repeats the same lookup.
        String city_name = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_name", "定位失败");
        if ("定位失败".equals(city_name)) {
            CityDBHelper cityDBHelper = new CityDBHelper(mContext);
            city_name = cityDBHelper.getCityNameByCode(UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "0"));
        }
        toolbar_city.setText(city_name);


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solsaren.needupdate");
        // On the update action, reloads data through refacsh, which skips the request unless an
        // hour has passed or the city changed, and refreshes the city label.
        updateBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals("com.solsaren.needupdate", intent.getAction())) {
                    refacsh();
                    String city_name = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_name", "定位失败");
                    if ("定位失败".equals(city_name)) {
                        CityDBHelper cityDBHelper = new CityDBHelper(mContext);
                        city_name = cityDBHelper.getCityNameByCode(UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "0"));
                    }
                    toolbar_city.setText(city_name);
                }
            }
        };
        AppUtil.registerLocalBroadcast(mContext, updateBroadCastReceiver, filter);

    }

    /**
     * Undoes what onActivityCreated started, before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (bannerThread != null) {
            // Interrupting wakes each thread from its sleep and makes it return.
            bannerThread.interrupt();
        }
        if (scrollThread != null) {
            scrollThread.interrupt();
        }
        if (mHandler != null) {
            // Drops queued ticker steps and delayed pager jumps so none reach views that are being
            // torn down.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (updateBroadCastReceiver != null) {
            // The field is cleared so a second call skips unregistering.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateBroadCastReceiver);
            updateBroadCastReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code used by the scan button. A granted result starts the scanner with
        // request code 11, as the direct path does, and a denial shows a message dialog.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, ScanCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivityForResult(intent, 11);
            } else {
                DialogUtil.showMsg(mContext, "调用摄像头时发生异常，请检查您的设备授权！");
            }
        }
    }

    /**
     * Starts a new batch request only when the last good recommendation reply is at least an hour
     * old (60 × 60 × 1000 = 3,600,000 ms) or the saved city code no longer matches the one used
     * then.
     */
    @Override
    public void refacsh() {
        // With no city code saved this lookup returns -1, while the stored value was read with
        // default 0, so the two differ and every call requests again.
        if (last_request_time + 60 * 60 * 1000 <= System.currentTimeMillis() || !last_request_city.equals(UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "-1"))) {
            new MyAsyncTask().execute();
        }
    }

    @Override
    public void onSuccess(int requestId, String resultStr) {

    }

    /**
     * Gson target for the banner reply; its constants also serve as the SharedPreferences keys for
     * the cached lists.
     */
    class MainBanner {
        public static final String TOP = "top";
        public static final String BANNER = "banner";

        private List<Banner> top;
        private List<Banner> banner;

        public List<Banner> getBanner() {
            return banner;
        }

        public void setBanner(List<Banner> banner) {
            this.banner = banner;
        }

        public List<Banner> getTop() {
            return top;
        }

        public void setTop(List<Banner> top) {
            this.top = top;
        }
    }

    /**
     * One round trip: the background step sends the three calls together, and onPostExecute, on
     * the UI thread, fills the banners, the list and the ticker from the replies.
     */
    class MyAsyncTask extends AsyncTask<String, Integer, JSONArray> {
        /**
         * Ids of the three calls, set in doInBackground and matched in onPostExecute of this same
         * task instance.
         */
        int id1 = -1, id2 = -2, id3 = -3;

        @Override
        protected void onPreExecute() {
            // Shows the loading state; onPostExecute clears it whether or not the request
            // succeeded.
            emptyView.loading();
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // Builds three calls: banners for the saved city, content recommendations with no
            // parameters, and major news for the saved city. A missing city code is sent as 0.
            List<RequestGson> list = new ArrayList<>();

            RequestGson requestGson1 = new RequestGson();
            Map<String, String> map = new HashMap<>();
            map.put("cityCode", UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "0"));
            requestGson1.setParams(map);
            requestGson1.setMethod("fuel.query_banner_and_top_by_city");
            id1 = requestGson1.getId();
            list.add(requestGson1);

            RequestGson requestGson2 = new RequestGson();
            id2 = requestGson2.getId();
            requestGson2.setMethod("publish.get_content_recommendation");
            list.add(requestGson2);

            RequestGson requestGson3 = new RequestGson();
            id3 = requestGson3.getId();
            Map<String, String> map3 = new HashMap<>();
            map3.put("cityCode", UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "0"));
            requestGson3.setParams(map3);
            requestGson3.setMethod("publish.query_major_news");
            list.add(requestGson3);
            try {
                // Returns the array of replies; on a protocol or I/O failure it falls through to
                // return null.
                return HttpConnection.content2Http(list);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // The loading and refresh indicators are ended first, so they stop even when the reply
            // is null.
            emptyView.success();
            expandableListView.onRefreshComplete();
            super.onPostExecute(jsonArray);
            if (jsonArray != null) {
                // Replies are matched by id, not by position, so their order in the array does not
                // matter. An entry that is not an object is skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        Gson gson = new Gson();
                        // isSuccess yields the payload text; every branch below treats an empty
                        // result as failure.
                        String resultStr = HttpConnection.isSuccess(mContext, jsonObject);
                        if (jsonObject.optInt(ResultGson.ID) == id1) {
                            if (!TextUtils.isEmpty(resultStr)) {
                                MainBanner mainBanner = gson.fromJson(resultStr, MainBanner.class);
                                // The reply's banner list is stored under the TOP key, the key
                                // setTopBanner reads; putListBannerToSp then rebuilds the pager
                                // from it.
                                putListBannerToSp(mainBanner.getBanner(), MainBanner.TOP);
                            }
                        } else if (jsonObject.optInt(ResultGson.ID) == id2) {
                            if (!TextUtils.isEmpty(resultStr)) {
                                // Replaces the whole group list; the request time and city are
                                // stamped only on this success, and refacsh throttles on them.
                                list = gson.fromJson(resultStr,
                                        new TypeToken<List<MainMessageEntity>>() {
                                        }.getType());
                                last_request_time = System.currentTimeMillis();
                                last_request_city = UserInfoDBHelper.getUserInfo(mContext, "loaction_city_code", "0");
                                // The adapter's override expands every group before redrawing.
                                adapter.notifyDataSetChanged();
                            }
                        } else if (jsonObject.optInt(ResultGson.ID) == id3) {
                            // An empty or failed news reply hides the ticker row.
                            if (TextUtils.isEmpty(resultStr)) {
                                layout_import_message.setVisibility(View.GONE);
                            } else {
                                try {
                                    JSONArray message_array = new JSONArray(resultStr);
                                    // Old ticker items are removed first so a refresh does not
                                    // append duplicates.
                                    import_message_layout.removeAllViews();
                                    for (int j = 0; j < message_array.length(); j++) {
                                        final JSONObject entity = message_array.getJSONObject(j);
                                        TextView textView = new TextView(mContext);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Items are spaced 40 dp apart; the first gets a
                                        // one-screen left margin and the last a one-screen right
                                        // margin, so a single item gets both. The handler's rewind
                                        // test relies on these margins to run the text fully
                                        // across.
                                        layoutParams.leftMargin = DensityUtil.dip2px(mContext, 40);
                                        if (j == 0) {
                                            layoutParams.leftMargin = AppUtil.getWindowWidth(mContext);
                                        }
                                        if (j == message_array.length() - 1) {
                                            layoutParams.rightMargin = AppUtil.getWindowWidth(mContext);
                                        }
                                        textView.setLayoutParams(layoutParams);
                                        // Each item shows start and end marker icons given bounds
                                        // from their own minimum size, which setCompoundDrawables
                                        // needs because it does not size drawables itself.
                                        Drawable left_draw = getResources().getDrawable(R.drawable.icon_banner_message_begin);
                                        left_draw.setBounds(0, 0, left_draw.getMinimumWidth(), left_draw.getMinimumHeight());
                                        Drawable right_draw = getResources().getDrawable(R.drawable.icon_banner_message_end);
                                        right_draw.setBounds(0, 0, right_draw.getMinimumWidth(), right_draw.getMinimumHeight());
                                        textView.setCompoundDrawables(left_draw, null, right_draw, null);
                                        textView.setText(entity.getString("showMsg"));
                                        textView.setTextSize(16);
                                        textView.setTextColor(getResources().getColor(R.color.subject));
                                        textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                FragmentTransaction childFragmentTransaction = getFragmentManager().beginTransaction();
                                                childFragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                                                        R.anim.dock_left_exit, R.anim.dock_left_enter, R.anim.dock_right_exit);
                                                // Opens the item's url with an empty title;
                                                // optString keeps a missing url from throwing.
                                                childFragmentTransaction.add(R.id.fm_null, BaseWebViewFragment.getInstance(entity.optString("url"), ""));
                                                childFragmentTransaction.addToBackStack(null);
                                                childFragmentTransaction.commit();
                                            }
                                        });
                                        import_message_layout.addView(textView);
                                    }
                                    // The row stays visible only when at least one item was added.
                                    if (message_array.length() > 0) {
                                        layout_import_message.setVisibility(View.VISIBLE);
                                    } else {
                                        layout_import_message.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    layout_import_message.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a banner list under the given key in the banner preferences file, then reloads the
     * pager from that stored copy.
     */
    private void putListBannerToSp(List<Banner> list, String key) {
        // A null or empty list is replaced by one placeholder banner with only a title, so the
        // pager still gets one page.
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            Banner nullBanner = new Banner();
            nullBanner.setTitle("暂无活动，敬请期待");
            list.add(nullBanner);
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Java serialization of the list; a Banner that is not serializable makes writeObject
            // throw, and the stored value is then left unchanged.
            oos.writeObject(list);
            SharedPreferences sp = mContext.getSharedPreferences("banner", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Base64 turns the bytes into text so they fit in a string preference; getBannerInfo
            // decodes with the same flag.
            String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            edit.putString(key, productBase64);
            edit.commit();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when storing failed, rebuilding the pager from whatever is stored.
        setTopBanner();
    }

    /**
     * Rebuilds one 7 dp dot per real banner; the dots cannot be tapped and are checked only by the
     * pager's onPageSelected.
     */
    private void setNavigation() {
        radioGroup_vp_navigation.removeAllViews();
        for (int i = 0; i < list_top_banner.size(); i++) {
            RadioButton rb = new RadioButton(mContext);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dip2px(mContext, 7), DensityUtil.dip2px(mContext, 7));
            params.setMargins(DensityUtil.dip2px(mContext, 3), 0, DensityUtil.dip2px(mContext, 3), 0);
            rb.setLayoutParams(params);
            rb.setBackgroundResource(R.drawable.main_banner_navigation);
            rb.setButtonDrawable(mContext.getResources().getDrawable(R.color.transparent));
            rb.setClickable(false);
            rb.setEnabled(false);
            radioGroup_vp_navigation.addView(rb);
        }
    }

    /**
     * Reads the cached TOP list and, when it has entries, builds the wrapped array, a new pager
     * adapter and the page listener, then shows the first real banner.
     */
    private void setTopBanner() {
        list_top_banner = getBannerInfo(MainBanner.TOP);

        if (list_top_banner != null && list_top_banner.size() > 0) {
            refactoringArray();
            MyPagerAdapter adapter = new MyPagerAdapter();
            main_recommend_banner.setAdapter(adapter);
            // Keeps up to one page per real banner on each side alive, so moving between pages
            // does not rebuild them.
            main_recommend_banner.setOffscreenPageLimit(list_top_banner.size());
            main_recommend_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Landing on a copy posts a jump to its real twin with a 100 ms delay. Real
                    // pages check the dot at position − 1, since index 1 is the first real banner.
                    if (position == new_array_img.length - 1) {
                        mHandler.sendEmptyMessageDelayed(GOTO_VP_FIRST, 100);
                    } else if (position == 0) {
                        mHandler.sendEmptyMessageDelayed(GOTO_VP_END, 100);
                    } else {
                        RadioButton rb = (RadioButton) radioGroup_vp_navigation.getChildAt(position - 1);
                        if (rb != null) {
                            rb.setChecked(true);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // Index 1 is the first real banner when there are two or more.
            main_recommend_banner.setCurrentItem(1, false);
        } else {
            // With nothing cached the array gets two empty slots; a length of 2 keeps the
            // auto-advance thread idle, and no adapter is set.
            new_array_img = new Banner[2];
        }

    }

    /**
     * 重新构建一个图片数组
     */
    private void refactoringArray() {
        // A single banner gets no copies, so the array holds just that banner and auto-advance
        // stays off.
        if (list_top_banner.size() == 1) {
            new_array_img = new Banner[list_top_banner.size()];
            new_array_img[0] = list_top_banner.get(list_top_banner.size() - 1);
        } else {
            // Two or more banners: n + 2 slots, the last banner copied to index 0, the first
            // banner to the final index, the real ones at 1..n. For A, B, C this gives [C, A, B,
            // C, A].
            new_array_img = new Banner[list_top_banner.size() + 2];
            new_array_img[0] = list_top_banner.get(list_top_banner.size() - 1);
            new_array_img[new_array_img.length - 1] = list_top_banner.get(0);
            for (int i = 0; i < list_top_banner.size(); i++) {
                new_array_img[i + 1] = list_top_banner.get(i);
            }
        }
        setNavigation();
    }

    /**
     * Pages come straight from new_array_img, copies included; each page view is also the key
     * object that instantiateItem returns.
     */
    class MyPagerAdapter extends PagerAdapter {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            return new_array_img.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.activity_main_top_banner, null);
            ImageView img_top_banner = (ImageView) view.findViewById(R.id.img_top_banner);
            Banner banner = new_array_img[position];
            // Null slots and banners without a thumbnail show the default image.
            if (banner == null || TextUtils.isEmpty(banner.getThumbnail())) {
                img_top_banner.setImageResource(R.drawable.icon_main_top_img);
            } else {
                // Types 1 to 3 load the thumbnail through the image loader with the shared
                // options; any other type shows the default image.
                switch (banner.getType()) {
                    case 1:
                        ImageLoader.getInstance().displayImage(new_array_img[position].getThumbnail(), img_top_banner, options);
                        break;

                    case 2:
                        ImageLoader.getInstance().displayImage(new_array_img[position].getThumbnail(), img_top_banner, options);
                        break;

                    case 3:
                        ImageLoader.getInstance().displayImage(new_array_img[position].getThumbnail(), img_top_banner, options);
                        break;

                    default:
                        img_top_banner.setImageResource(R.drawable.icon_main_top_img);
                        break;
                }

            }
            // The page is added to the container here and removed in destroyItem, because
            // isViewFromObject compares the view with the returned object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Returning true consumes the tap, so groups never toggle.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Reads back a list stored by putListBannerToSp. Any failure, including nothing stored yet, is
     * caught and gives null, which setTopBanner treats as no banners.
     */
    private List<Banner> getBannerInfo(String key) {
        List<Banner> list_banner = null;
        try {
            SharedPreferences sp = mContext.getSharedPreferences("banner", Context.MODE_PRIVATE);
            String base64Product = sp.getString(key, "");
            byte productBytes[] = Base64.decode(base64Product.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    productBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast is unchecked; the stored object is expected to be a List of Banner as
            // written by putListBannerToSp.
            list_banner = (List<Banner>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_banner;
    }

    /**
     * Draws each MainMessageEntity as a group header and each of its rows as one child; child
     * contents are rebuilt from scratch on every getChildView call.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private int w_width;
        /**
         * Row heights for types 0 to 5, scaled from a 1080-pixel design width; a row type outside
         * 0..5 would index past these arrays.
         */
        private int[] mods;
        private int[] p_left;
        private int[] p_top;
        private int[] p_bottom;
        private int p_footed;
        private int item_margins;
        private DisplayImageOptions adpaterOption;
        /**
         * Countdown placement, text size and background per row type; only types 0, 1 and 3 are
         * filled in, the rest stay 0.
         */
        private int[] time_left;
        private int[] time_top;
        private int[] time_textSize;
        private int[] time_bg_resource;
        private int time_num_color = 0;
        private int time_other_color = 0;
        private int time_padding_left = 0;
        private int time_padding_top = 0;
        private int time_padding_right = 0;
        private int time_padding_bottom = 0;

        private int time_margins_left = 0;
        private int time_margins_top = 0;

        /**
         * Computes all sizes once, from the window width and the display density.
         */
        public MyExpandableListAdapter(Context context) {
            w_width = AppUtil.getWindowWidth(context);
            mods = new int[6];
            time_left = new int[6];
            time_top = new int[6];
            time_textSize = new int[6];
            time_bg_resource = new int[6];
            // Integer scaling, e.g. a 720-pixel window gives 720 × 280 / 1080 = 186 pixels for
            // type 0.
            mods[0] = w_width * 280 / 1080;
            mods[1] = w_width * 441 / 1080;
            mods[2] = w_width * 218 / 1080;
            mods[3] = w_width * 366 / 1080;
            mods[4] = w_width * 200 / 1080;
            mods[5] = w_width * 200 / 1080;

            p_left = new int[6];
            p_left[0] = DensityUtil.dip2px(context, 13);
            p_left[1] = DensityUtil.dip2px(context, 13);
            p_left[2] = DensityUtil.dip2px(context, 13);
            p_left[3] = DensityUtil.dip2px(context, 13);
            p_left[4] = DensityUtil.dip2px(context, 13);
            p_left[5] = DensityUtil.dip2px(context, 13);

            p_top = new int[6];
            p_top[0] = DensityUtil.dip2px(context, 5);
            p_top[1] = DensityUtil.dip2px(context, 5);
            p_top[2] = DensityUtil.dip2px(context, 5);
            p_top[3] = DensityUtil.dip2px(context, 5);
            p_top[4] = DensityUtil.dip2px(context, 15);
            p_top[5] = DensityUtil.dip2px(context, 15);

            p_bottom = new int[6];
            p_bottom[0] = DensityUtil.dip2px(context, 5);
            p_bottom[1] = DensityUtil.dip2px(context, 5);
            p_bottom[2] = DensityUtil.dip2px(context, 5);
            p_bottom[3] = DensityUtil.dip2px(context, 5);
            p_bottom[4] = DensityUtil.dip2px(context, 5);
            p_bottom[5] = DensityUtil.dip2px(context, 5);
            // Bottom padding used instead of p_bottom for the last child of the last group.
            p_footed = DensityUtil.dip2px(context, 52);
            item_margins = DensityUtil.dip2px(context, 3);

            adpaterOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            time_num_color = mContext.getResources().getColor(R.color.white);
            time_other_color = mContext.getResources().getColor(R.color.subject);
            time_padding_left = DensityUtil.dip2px(mContext, 2);
            time_padding_top = DensityUtil.dip2px(mContext, 2);
            time_padding_right = DensityUtil.dip2px(mContext, 2);
            time_padding_bottom = DensityUtil.dip2px(mContext, 2);
            time_left[0] = DensityUtil.dip2px(mContext, 30);
            time_left[1] = DensityUtil.dip2px(mContext, 56);
            time_left[3] = DensityUtil.dip2px(mContext, 55);

            time_top[0] = DensityUtil.dip2px(mContext, 46);
            time_top[1] = DensityUtil.dip2px(mContext, 29);
            time_top[3] = DensityUtil.dip2px(mContext, 35);

            time_textSize[0] = 13;
            time_textSize[1] = 13;
            time_textSize[3] = 8;

            time_bg_resource[0] = R.drawable.frame_subject_subject_5dp;
            time_bg_resource[1] = R.drawable.frame_subject_subject_5dp;
            time_bg_resource[3] = R.drawable.frame_subject_subject_2dp;
        }

        /**
         * Expands every group before the redraw so all rows show; uses the no-animation
         * expandGroup from API 14 and the plain form before that.
         */
        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    expandableListView.getRefreshableView().expandGroup(i, false);
                } else {
                    expandableListView.getRefreshableView().expandGroup(i);
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public MainMessageEntity.RowsInfo getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getDataList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).getDataList().size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MainMessageEntity.RowsInfo rowsInfo = getChild(groupPosition, childPosition);
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = mods[rowsInfo.getType()];
            time_margins_left = time_left[rowsInfo.getType()];
            time_margins_top = time_top[rowsInfo.getType()];
            // New rows start as a plain LinearLayout, horizontal by default, so the cells sit side
            // by side.
            if (convertView == null) {
                convertView = new LinearLayout(mContext);
            }
            ((LinearLayout) convertView).removeAllViews();
            // The last child of the last group gets the larger footer padding at the bottom.
            if ((getGroupCount() - 1) == groupPosition && (getChildrenCount(groupPosition) - 1) == childPosition) {
                convertView.setPadding(p_left[rowsInfo.getType()], p_top[rowsInfo.getType()], p_left[rowsInfo.getType()], p_footed);
            } else {
                convertView.setPadding(p_left[rowsInfo.getType()], p_top[rowsInfo.getType()], p_left[rowsInfo.getType()], p_bottom[rowsInfo.getType()]);
            }
            switch (rowsInfo.getType()) {
                // Type 5 is a swipeable grid: one pager page per four items, with bar indicators
                // only when there is more than one page.
                case 5:
                    LinearLayout mod6 = (LinearLayout) inflater.inflate(R.layout.activity_main_main_mod6, null);
                    ViewPager mod6_viewpager = (ViewPager) mod6.findViewById(R.id.mod6_viewpager);
                    Mod6PagerAdapter mod6PagerAdapter = new Mod6PagerAdapter(rowsInfo.getData(), mods[5], item_margins);
                    mod6_viewpager.setAdapter(mod6PagerAdapter);
                    final RadioGroup mod6_radiogroup = (RadioGroup) mod6.findViewById(R.id.mod6_radiogroup);
                    if (mod6PagerAdapter.getCount() > 1) {
                        for (int i = 0; i < mod6PagerAdapter.getCount(); i++) {
                            RadioButton radioButton = new RadioButton(mContext);
                            radioButton.setButtonDrawable(R.color.transparent);
                            radioButton.setBackgroundResource(R.drawable.selector_radiobutton_subject_lightgrey2);
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                    DensityUtil.dip2px(mContext, 40), DensityUtil.dip2px(mContext, 2));
                            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 2);
                            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 2);
                            radioButton.setLayoutParams(layoutParams);
                            mod6_radiogroup.addView(radioButton);
                            // The first bar starts checked to match page 0.
                            if (i == 0) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                    mod6_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // While scrolling, checks the bar for the page at the left edge, so
                            // the indicator follows the swipe.
                            RadioButton rb = (RadioButton) mod6_radiogroup.getChildAt(position);
                            if (rb != null) {
                                rb.setChecked(true);
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    ((LinearLayout) convertView).addView(mod6);
                    break;
                default:
                    // Every other type lays its items out as equal-weight cells of the type's
                    // height, separated by item_margins except after the last one.
                    for (int i = 0; i < rowsInfo.getData().size(); i++) {
                        final MainMessageEntity.DateInfo dateInfo = rowsInfo.getData().get(i);
                        final LinearLayout layout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        if (i != rowsInfo.getData().size() - 1) {
                            params.setMargins(0, 0, item_margins, 0);
                        } else {
                            params.setMargins(0, 0, 0, 0);
                        }
                        params.weight = 1;
                        layout.setLayoutParams(params);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // goType -1 marks an item without a target page; others go through
                                // AppUtil.gotoPage with the item's param.
                                if (dateInfo.getGoType() != -1) {
                                    AppUtil.gotoPage((FragmentActivity) mContext, dateInfo.getGoType(), dateInfo.getParam());
                                }
                            }
                        });

                        // A positive expire time adds a countdown at the type's offset. If the
                        // time is still ahead, the timer starts with the remaining milliseconds,
                        // e.g. an expiry 90,000 ms from now starts at 90,000; a past time shows
                        // the view without starting it.
                        if (dateInfo.getExpireTime() > 0) {
                            RushBuyCountDownTimerView rushBuyCountDownTimerView = new RushBuyCountDownTimerView(mContext);
                            rushBuyCountDownTimerView.setItemTextColor(time_num_color, time_other_color);
                            rushBuyCountDownTimerView.setItemBackgroundResource(time_bg_resource[rowsInfo.getType()]);
                            rushBuyCountDownTimerView.setItemBackgroundPadding(time_padding_left, time_padding_top, time_padding_right, time_padding_bottom);
                            rushBuyCountDownTimerView.setItemTextSize(time_textSize[rowsInfo.getType()]);
                            LinearLayout.LayoutParams timeview_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            timeview_params.setMargins(time_margins_left, time_margins_top, 0, 0);
                            rushBuyCountDownTimerView.setLayoutParams(timeview_params);
                            if (dateInfo.getExpireTime() > System.currentTimeMillis()) {
                                rushBuyCountDownTimerView.setTime(dateInfo.getExpireTime() - System.currentTimeMillis());
                                rushBuyCountDownTimerView.start();
                            }
                            layout.addView(rushBuyCountDownTimerView);
                        }
                        ((LinearLayout) convertView).addView(layout);
                        switch (rowsInfo.getType()) {
                            case 4:
                                // Type 4 cells stack a 50 dp icon above a centered caption.
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setGravity(Gravity.CENTER);
                                TextView textView = new TextView(mContext);
                                textView.setText(dateInfo.getDesc());
                                textView.setTextSize(13);
                                textView.setGravity(Gravity.CENTER);
                                ImageView imageView = new ImageView(mContext);
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));
                                ImageLoader.getInstance().displayImage(dateInfo.getImage(), imageView, options);
                                layout.addView(imageView);
                                layout.addView(textView);
                                break;

                            default:
                                // Other types load the image without a target view and set it as
                                // the cell's background once it arrives.
                                ImageLoader.getInstance().loadImage(dateInfo.getImage(), adpaterOption, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        layout.setBackgroundDrawable(new BitmapDrawable(
                                                mContext.getResources(), loadedImage));
                                    }

                                });
                                break;
                        }
                    }
                    break;
            }

            return convertView;
        }

        @Override
        public MainMessageEntity getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Holder reuse: the header's views are found once and kept in the view's tag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HondleViewGroup hondleViewGroup;
            if (convertView == null) {
                hondleViewGroup = new HondleViewGroup();
                convertView = inflater.inflate(R.layout.activity_main_main_group_item, null);
                hondleViewGroup.title = (TextView) convertView.findViewById(R.id.main_recommend_group_title);
                hondleViewGroup.image = (ImageView) convertView.findViewById(R.id.main_recommend_group_image);
                hondleViewGroup.more = (LinearLayout) convertView.findViewById(R.id.main_recommend_group_more);
                convertView.setTag(hondleViewGroup);
            } else {
                hondleViewGroup = (HondleViewGroup) convertView.getTag();
            }

            final MainMessageEntity mainMessageEntity = getGroup(groupPosition);
            // A true isVisibility hides the header and shrinks it to 1 pixel; otherwise it is set
            // back to wrap its content, which matters because the view may be reused from a hidden
            // group.
            if (mainMessageEntity.isVisibility()) {
                convertView.setVisibility(View.GONE);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
            } else {
                convertView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                convertView.setVisibility(View.VISIBLE);
                hondleViewGroup.title.setText(mainMessageEntity.getTitle());
                ImageLoader.getInstance().displayImage(mainMessageEntity.getImage(), hondleViewGroup.image, options);
                // The more link shows only when the group has a target page.
                if (mainMessageEntity.getGoType() == -1) {
                    hondleViewGroup.more.setVisibility(View.GONE);
                } else {
                    hondleViewGroup.more.setVisibility(View.VISIBLE);
                    hondleViewGroup.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.gotoPage((FragmentActivity) mContext, mainMessageEntity.getGoType(), mainMessageEntity.getParam());
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Ids are the positions themselves.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        class HondleViewGroup {
            public TextView title;
            public ImageView image;
            public LinearLayout more;
        }
    }

    /**
     * Splits a row's items into pages of four for row type 5; each page is a horizontal row of
     * four equal-weight cells of the given height.
     */
    class Mod6PagerAdapter extends PagerAdapter {
        private List<MainMessageEntity.DateInfo> list;
        private int height = 0;
        private int item_margins = 0;

        public Mod6PagerAdapter(List<MainMessageEntity.DateInfo> list, int height, int item_margins) {
            this.list = list;
            this.height = height;
            this.item_margins = item_margins;
        }

        @Override
        public int getCount() {
            // Rounds up: 8 items give 2 pages, 9 items give 3.
            if (list.size() % 4 == 0) {
                return list.size() / 4;
            } else {
                return list.size() / 4 + 1;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            // Always creates four cells; slots past the end of the list stay empty, so a short
            // last page keeps the same cell widths, e.g. page 2 of 9 items fills only index 8.
            for (int i = 0; i < 4; i++) {
                final LinearLayout layout = new LinearLayout(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                if (i != getCount() - 1) {
                    params.setMargins(0, 0, item_margins, 0);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
                params.weight = 1;
                layout.setLayoutParams(params);
                // The item index is position × 4 + i.
                if (position * 4 + i < list.size()) {
                    final MainMessageEntity.DateInfo dateInfo = list.get(position * 4 + i);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dateInfo.getGoType() != -1) {
                                AppUtil.gotoPage((FragmentActivity) mContext, dateInfo.getGoType(), dateInfo.getParam());
                            }
                        }
                    });
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    TextView textView = new TextView(mContext);
                    textView.setText(dateInfo.getDesc());
                    textView.setTextSize(13);
                    textView.setGravity(Gravity.CENTER);
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)));
                    ImageLoader.getInstance().displayImage(dateInfo.getImage(), imageView, options);
                    layout.addView(imageView);
                    layout.addView(textView);
                }
                linearLayout.addView(layout);
            }
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
