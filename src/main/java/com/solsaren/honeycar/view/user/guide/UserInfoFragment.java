/*
 * Shows the signed-in user's profile (avatar, nickname, signature, birthday, gender, region) and
 * sends each edit to the server. Values are loaded from local storage in onActivityCreated, and
 * text watchers are attached only after that. Edits go into the shared map, either from the
 * dialogs here or from the child fragments, which receive the map and the target label. A label
 * change then fires afterTextChanged, which posts a snapshot of the map as "user.commit_user".
 * Avatar changes take a separate path: a picker or camera result comes back through
 * onActivityResult, is previewed, and is uploaded as "user.commit_avatar".
 */
package com.solsaren.honeycar.view.user.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solsaren.honeycar.R;
import com.solsaren.honeycar.asynctask.BaseAsyncTask;
import com.solsaren.honeycar.db.CityDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.FuelEvent;
import com.solsaren.honeycar.entity.User;
import com.solsaren.honeycar.entity.http.RequestGson;
import com.solsaren.honeycar.net.HttpConnection;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.BitmapUtil;
import com.solsaren.honeycar.util.DensityUtil;
import com.solsaren.honeycar.util.DialogUtil;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.util.ImageViewUtil;
import com.solsaren.honeycar.util.PictureUtil;
import com.solsaren.honeycar.util.SPUtil;
import com.solsaren.honeycar.view.BaseFragment;
import com.solsaren.honeycar.view.activity.AlbumTailorActivity;
import com.solsaren.honeycar.view.activity.CameraActivity;
import com.solsaren.honeycar.view.user.UserFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Request code for the gallery pick; its result is sent on to the crop screen rather than used
     * directly.
     */
    private final int IMAGE_OPEN = 1;//本地相册
    /**
     * Request code under which both the camera screen and the crop screen return the final image
     * path, so both avatar sources end in the same branch of onActivityResult.
     */
    private final int IMAGE_ZOOM = 2;

    /**
     * Passed as the "code" extra to the crop screen when the image came from the gallery.
     */
    public static final int IMAGE_OPEN_EMBLEM = 8;

    private ImageView config_userinfo_img;

    private RelativeLayout config_layout_user_img;//头像容器

    private LinearLayout config_layout_user_name, config_layout_user_signature;//昵称

    private RelativeLayout config_layout_user_birthday, config_layout_user_gender;//性别

    private RelativeLayout config_layout_user_address;//地址

    private TextView config_guide_user_name, config_guide_user_birthday;

    private TextView config_guide_uesr_info, config_guide_uesr_gender;

    private TextView config_guide_user_address;

    /**
     * Resolves the stored city code into a readable address for the region label.
     */
    private CityDBHelper cityDBHelper;

    /**
     * Built on first use and then reused, so later clicks only call show() again.
     */
    private AlertDialog img_alert, gender_alert;

    private DatePickerDialog datePickerDialog;

    /**
     * Profile as read from local storage when the activity is created; the edit handlers compare
     * against it.
     */
    private User user;

    /**
     * Pending profile changes keyed by server field names, such as "gender" and "birthday". The
     * same map object is handed to the nickname, signature and region fragments. Every text change
     * uploads all of it, and entries are removed only after a successful upload.
     */
    private Map<String, Object> map;

    public UserInfoFragment() {
        map = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views and wires click handlers here; data is bound in
        // onActivityCreated.
        View rootView = inflater.inflate(R.layout.activity_config_guide_userinfo, container, false);

        config_userinfo_img = (ImageView) rootView.findViewById(R.id.config_userinfo_img);

        config_guide_user_name = (TextView) rootView.findViewById(R.id.config_guide_user_name);
        config_guide_user_birthday = (TextView) rootView.findViewById(R.id.config_guide_user_birthday);
        config_guide_uesr_info = (TextView) rootView.findViewById(R.id.config_guide_uesr_info);
        config_guide_uesr_gender = (TextView) rootView.findViewById(R.id.config_guide_uesr_gender);
        config_guide_user_address = (TextView) rootView.findViewById(R.id.config_guide_user_address);

        config_layout_user_img = (RelativeLayout) rootView.findViewById(R.id.config_layout_user_img);
        config_layout_user_name = (LinearLayout) rootView.findViewById(R.id.config_layout_user_name);
        config_layout_user_signature = (LinearLayout) rootView.findViewById(R.id.config_layout_user_signature);
        config_layout_user_birthday = (RelativeLayout) rootView.findViewById(R.id.config_layout_user_birthday);
        config_layout_user_gender = (RelativeLayout) rootView.findViewById(R.id.config_layout_user_gender);
        config_layout_user_address = (RelativeLayout) rootView.findViewById(R.id.config_layout_user_address);

        config_layout_user_img.setOnClickListener(this);
        config_layout_user_name.setOnClickListener(this);
        config_layout_user_signature.setOnClickListener(this);
        config_layout_user_gender.setOnClickListener(this);
        config_layout_user_birthday.setOnClickListener(this);
        config_layout_user_address.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("账户管理");
        setBackIcon();

        // The rest of this method reads this object, so the stored user must be available by this
        // point.
        user = SPUtil.GetLocationUserInfo(mContext);

        // A null or empty avatar falls through to the same display call with an empty path, which
        // still fills the image view.
        if (user.getAvatar() != null && !"".equals(user.getAvatar())) {
            ImageViewUtil.displayUserImage(mContext, user.getAvatar(), config_userinfo_img, 10);
        } else
            ImageViewUtil.displayUserImage(mContext, "", config_userinfo_img, 10);

        // Null fields show as blank text rather than "null".
        config_guide_user_name.setText(null == user.getScreenName() ? "" : user.getScreenName());
        config_guide_uesr_info.setText(null == user.getSignature() ? "" : user.getSignature());

        // Birthdays are epoch milliseconds, and zero or negative means unset. For example,
        // 631152000000 would show as 1990-01-01 in a UTC+8 zone.
        if (user.getBirthday() > 0) {
            config_guide_user_birthday.setText(FormatUtil.longToString(user.getBirthday(), "yyyy-MM-dd"));

        } else {
            config_guide_user_birthday.setText("");
        }

        // Gender code 1 shows 男 (male), 2 shows 女 (female), and any other value, including 0,
        // leaves the label empty. The gender dialog writes back the same codes.
        switch (user.getGender()) {
            case 1:
                config_guide_uesr_gender.setText("男");
                break;
            case 2:
                config_guide_uesr_gender.setText("女");
                break;
            default:
                config_guide_uesr_gender.setText("");
                break;
        }

        cityDBHelper = new CityDBHelper(mContext);

        // The address is shown only when a city code exists, and the code is kept in the label's
        // tag so the region editor can read it.
        if (user.getCityCode() != null && !"".equals(user.getCityCode())) {
            String address = cityDBHelper.getAddress(user.getCityCode(), "");

            config_guide_user_address.setText(address);
            config_guide_user_address.setTag(user.getCityCode());
        }

        // Watchers are added after all labels are filled in, so the initial setText calls do not
        // trigger an upload; every later change to any of these labels sends the pending map.
        config_guide_user_name.addTextChangedListener(this);
        config_guide_user_birthday.addTextChangedListener(this);
        config_guide_uesr_info.addTextChangedListener(this);
        config_guide_uesr_gender.addTextChangedListener(this);
        config_guide_user_address.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // A transaction is started on every click but committed only in the branches that open a
        // child fragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        switch (v.getId()) {
            case R.id.config_layout_user_img://头像
                // Request code 101 must match the case in onRequestPermissionsResult, which opens
                // the same avatar dialog once the camera permission is granted.
                if (AppUtil.isPermissionExist((FragmentActivity) mContext, Manifest.permission.CAMERA,
                        101)) {
                    createDialog();
                } else {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.CAMERA},
                            101);
                }
                break;
            case R.id.config_layout_user_name://昵称
                // The child fragment gets the title, the label to update and the shared map; it is
                // added over this one in fm_null and put on the back stack so Back returns here.
                transaction.add(R.id.fm_null, GeneralUpdateFragment.getInstance("昵称",
                        config_guide_user_name, map));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_user_signature://个性签名
                transaction.add(R.id.fm_null, GeneralUpdateFragment.getInstance("个性签名",
                        config_guide_uesr_info, map));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.config_layout_user_gender://用户性别
                // The dialog is built once and keeps its own selection afterwards. The initial
                // checked item is gender minus one, so code 1 selects index 0, code 2 selects
                // index 1, and an unset 0 gives -1, which checks nothing.
                if (gender_alert == null) {
                    gender_alert = new AlertDialog.Builder(mContext,
                            R.style.CustomAlertDialogBackground).setSingleChoiceItems(
                            new String[]{"男","女"}, user.getGender() - 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The dialog index is 0 for male and 1 for female, so the
                                    // stored code is which + 1, giving 1 and 2. This is the same
                                    // coding read back in onActivityCreated. Put before the text
                                    // changes, as the change sends the map.
                                    map.put("gender", which + 1);
                                    // The label is set only if it differs, so choosing the current
                                    // value causes no text change and no upload.
                                    switch (which) {
                                        case 0:
                                            if (!TextUtils.equals(
                                                    config_guide_uesr_gender.getText(), "男"))
                                                config_guide_uesr_gender.setText("男");
                                            break;
                                        case 1:
                                            if (!TextUtils.equals(
                                                    config_guide_uesr_gender.getText(), "女"))
                                                config_guide_uesr_gender.setText("女");
                                            break;
                                        default:
                                            break;
                                    }

                                    dialog.dismiss();
                                }
                            }).setTitle("性别").show();
                }
                if (!gender_alert.isShowing()) {
                    gender_alert.show();
                }
                break;
            case R.id.config_layout_user_birthday://用户生日
                // The picker is created once, so its starting date is computed only on the first
                // click. The date comes from the label's tag if it holds a positive number,
                // otherwise from the stored birthday, otherwise from today.
                if (datePickerDialog == null) {
                    Date date = null;
                    if (config_guide_user_birthday.getTag() != null && Long.valueOf(config_guide_user_birthday.getTag().toString()) > 0) {
                        date = new Date(Long.valueOf(config_guide_user_birthday.getTag().toString()));
                    } else if (user.getBirthday() > 0) {
                        date = new Date(user.getBirthday());
                    } else {
                        date = new Date(System.currentTimeMillis());
                    }

                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.setTime(date);

                    // Calendar months are zero-based, and DatePickerDialog takes them that way, so
                    // March is passed as 2.
                    datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int year = datePickerDialog.getDatePicker().getYear();
                            int monthOfYear = datePickerDialog.getDatePicker().getMonth();
                            int day = datePickerDialog.getDatePicker().getDayOfMonth();
                            // Midnight local time of the chosen day, in milliseconds. For example,
                            // picking 1990-03-15 gives GregorianCalendar(1990, 2, 15).
                            long time = new GregorianCalendar(year, monthOfYear, day).getTimeInMillis();

                            // Compared in milliseconds against the loaded profile, but stored in
                            // the map as seconds (time / 1000) for the server.
                            if (user.getBirthday() != time) {
                                map.put("birthday", time / 1000);

                                config_guide_user_birthday.setTag(config_guide_user_birthday);
                                // Setting the text after the map entry triggers afterTextChanged,
                                // which uploads the new birthday.
                                config_guide_user_birthday.setText(FormatUtil.longToString(time, "yyyy-MM-dd"));
                            }
                        }
                    });
                    // Keeps future dates from being selected.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }

                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }

                break;
            case R.id.config_layout_user_address://区域设置

                // The region editor gets "0" as its first argument, the shared map and the address
                // label, whose tag holds the current city code.
                transaction.add(R.id.fm_null, AddressUpdateFragment.getInstance("0",
                        map, config_guide_user_address));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Only the first result is read, because only the camera permission was requested
                // under code 101.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createDialog();
                } else {
                    DialogUtil.showMsg(mContext, "调用摄像头时发生异常，请检查您的设备授权！");
                }
                break;
        }
    }

    private void createDialog() {
        if (img_alert == null) {
            // The option index decides the source: 0 opens the system gallery picker and 1 opens
            // the in-app camera screen.
            img_alert = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground
            ).setItems(new String[]{"本地相册", "拍照上传"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0://本地相册
                            Intent intent_location = new Intent(Intent.ACTION_PICK, null);
                            intent_location.setType("image/*");
                            // Started from the host activity, not the fragment, so these request
                            // codes come back through that activity.
                            mContext.startActivityForResult(intent_location, IMAGE_OPEN);

                            break;
                        case 1://拍照上传
                            Intent intent_capture = new Intent(mContext, CameraActivity.class);

                            // The camera screen gets IMAGE_ZOOM as its "code" and is started with
                            // the same request code, so its result skips the crop step.
                            intent_capture.putExtra("code", IMAGE_ZOOM);
                            mContext.startActivityForResult(intent_capture, IMAGE_ZOOM);
                            break;
                    }
                }
            }).setTitle("设置头像").show();
        }

        if (!img_alert.isShowing()) {
            img_alert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns no intent, and nothing is changed.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case IMAGE_OPEN://本地图片
                // A gallery image is first sent to the crop screen, which returns under IMAGE_ZOOM
                // and so reaches the branch below.
                Intent intent_car = new Intent(mContext, AlbumTailorActivity.class);
                intent_car.putExtra("uri", data.getData().toString());
                intent_car.putExtra("code", IMAGE_OPEN_EMBLEM);

                mContext.startActivityForResult(intent_car, IMAGE_ZOOM);
                break;
            case IMAGE_ZOOM:
                // Both the camera and crop screens return a file path in the "data" extra.
                String photoPath = data.getStringExtra("data");
                int imgWidth = config_userinfo_img.getWidth();
                int imgHeight = config_userinfo_img.getHeight();

                // The encoded image is the single parameter of the avatar upload started below.
                String content = PictureUtil.bitmapToString(photoPath);

                // The preview is scaled to about 62dp square and given 10dp rounded corners,
                // matching the corner value used when the stored avatar is loaded.
                Bitmap bitmap = BitmapUtil.getSmallBitmap(photoPath,
                        DensityUtil.dip2px(mContext, 62),
                        DensityUtil.dip2px(mContext, 62));
                config_userinfo_img.setImageBitmap(
                        ImageViewUtil.toRoundCorner(bitmap, DensityUtil.dip2px(mContext, 10)));

                new BaseAsyncTask(mContext) {
                    @Override
                    protected JSONObject doInBackground(String... params) {
                        // On a network or protocol error, the exception is printed and null is
                        // returned, so onPostExecute does nothing.
                        if (params != null) {
                            JSONObject json = null;

                            RequestGson requestGson = new RequestGson();

                            requestGson.setParams(params);
                            requestGson.setMethod("user.commit_avatar");
                            try {
                                json = HttpConnection.content2Http(requestGson);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return json;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if (null != result) {
                            String resultStr =
                                    HttpConnection.isSuccess(mContext, result);

                            // A non-empty result string is taken as the new avatar value. It is
                            // saved locally, and the user screen is flagged to reload.
                            if (null != resultStr && !"".equals(resultStr)) {
                                UserInfoDBHelper.setUserInfo(mContext, "avatar", resultStr);
                                UserFragment.need_update_user = true;
                                Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute(content);
                break;
        }
    }

    /**
     * 生成以当前时间命名的照片文件名
     *
     * @return 当前时间的格式化文件名:IMG_20120608_112233.jpg
     */
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the map so the request sends a fixed set of values, even if more edits arrive
        // while it is running.
        final Map<String, Object> sent = new HashMap<>(map);
        new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject json = null;

                RequestGson requestGson = new RequestGson();

                // Params is a one-element list holding the snapshot of pending fields.
                requestGson.setMethod("user.commit_user");

                List<Map<String, Object>> list = new ArrayList<>();
                list.add(sent);
                requestGson.setParams(list);
                try {
                    json = HttpConnection.content2Http(requestGson);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return json;
            }

            @Override
            protected void onPostExecute(final JSONObject result) {
                if (null != result) {
                    String resultStr =
                            HttpConnection.isSuccess(mContext, result);
                    // Any non-empty result string counts as success here.
                    if (!"".equals(resultStr)) {
                        // The sent changes are cleared only after the server reports success,
                        // so a failed upload keeps them in map and they go out again with the next
                        // change.
                        for (Map.Entry<String, Object> entry : sent.entrySet()) {
                            // An entry is removed only if its value has not changed since the
                            // snapshot. For example, if gender=1 was sent but the user picked 2
                            // meanwhile, gender=2 stays pending for the next upload.
                            Object current = map.get(entry.getKey());
                            if (current == null ? entry.getValue() == null
                                    : current.equals(entry.getValue())) {
                                map.remove(entry.getKey());
                            }
                        }
                        // Tells the user screen to reload its profile the next time it checks this
                        // flag.
                        UserFragment.need_update_user = true;
                        try {
                            JSONObject resultJson = new JSONObject(resultStr);

                            Gson gson = new Gson();

                            // The server may attach a "fuelEvent" object to the reply; the null
                            // check below handles replies without one.
                            final FuelEvent event =
                                    gson.fromJson(resultJson.optString("fuelEvent"),
                                            FuelEvent.class);

                            if (null != event) {
                                // The Handler is created on the main thread in onPostExecute, so
                                // the broadcast is sent there about one second later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Receivers registered for this action through the app's
                                        // local broadcast get the parsed event in the
                                        // "oilchange_event" extra.
                                        Intent intent = new Intent(
                                                "com.solsaren.oilchange");
                                        intent.putExtra("oilchange_event", event);
                                        AppUtil.sendLocalBroadcast(mContext, intent);
                                    }
                                }, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void refacsh() {
    }

    @Override
    public void onSuccess(int requestId, String result) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's menu items so this screen shows no options of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
