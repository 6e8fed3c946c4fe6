/*
 * Persists the signed-in user's profile and car details as key-value pairs in one
 * SharedPreferences file, "login_user", opened in multi-process mode through the application
 * context on each call. SetLocationUserInfo and SetLocationCarInfo merge fields into that file,
 * GetLocationUserInfo and GetLocationCarInfo rebuild fresh objects from it, and the
 * putUserinfo/getUserinfo overloads read or write single keys. The access token is read back only
 * through UserDataDBHelper. The keys sn, loaction_city_name, loaction_city_code and
 * loaction_new_city_code are copied into UserInfoDBHelper by the String putter and read back from
 * there by the String getter. Every write here ends with commit, so it finishes before the method
 * returns.
 */
package com.solsaren.honeycar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsaren.honeycar.db.UserDataDBHelper;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.entity.Car;
import com.solsaren.honeycar.entity.Honor;
import com.solsaren.honeycar.entity.User;

public class SPUtil {
    /**
     * 	功能简述： 设置本地用户信息
     * @param mContext
     * @param user
     */
    public static void SetLocationUserInfo(Context mContext, User user) {
        // A null user writes nothing. A field is written only when it is non-null or non-zero, so
        // a partial User merges into what is already stored. For example, a User holding only a
        // new screen name changes "screenname" and leaves mobile, avatar and the rest as they
        // were. Zero counts as absent for gender, accountId, birthday and level, so a zero never
        // overwrites an earlier value for those keys.
        if(user != null) {
            SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();

            if(user.getMobile() != null) {
                edit.putString("mobile", user.getMobile());
            }
            if(user.getAvatar() != null) {
                edit.putString("avatar", user.getAvatar());
            }
            if(user.getGender() != 0) {
                edit.putInt("gender", user.getGender());
            }
            if(user.getScreenName() != null) {
                edit.putString("screenname", user.getScreenName());
            }
            // The three honor flags are written together whenever a Honor object is present, so a
            // false flag does replace an earlier true one, unlike the numeric fields guarded by a
            // zero check.
            if (user.getHonor() != null) {
                edit.putBoolean("honor_drivinglicense", user.getHonor().isDrivinglicense());
                edit.putBoolean("honor_carlicense", user.getHonor().isCarlicense());
                edit.putBoolean("honor_bindsn", user.getHonor().isBindsn());
            }
            if(user.getAccountId() != 0) {
                edit.putInt("accountId", user.getAccountId());
            }
            if(user.getCityCode() != null) {
                edit.putString("citycode", user.getCityCode());
            }
            if(user.getCityName() != null) {
                edit.putString("cityname", user.getCityName());
            }
            if(user.getAdrress() != null) {
                edit.putString("address", user.getAdrress());
            }
            // A license is stored only when its image is non-null, and its state and message go
            // with it. SharedPreferences treats putString with a null value as a remove, so a null
            // message deletes the stored message key and the getter then returns "".
            if( user.getCarLicense() != null && user.getCarLicense().getImage() != null) {
                edit.putInt("carlicense_state", user.getCarLicense().getState());
                edit.putString("carlicense", user.getCarLicense().getImage());
                edit.putString("carlicense_state_message", user.getCarLicense().getMessage());
            }
            if(user.getDrivingLicense() != null && user.getDrivingLicense().getImage() != null) {
                edit.putInt("drivinglicense_state", user.getDrivingLicense().getState());
                edit.putString("drivinglicense", user.getDrivingLicense().getImage());
                edit.putString("drivinglicense_state_message", user.getDrivingLicense().getMessage());
            }
            if(user.getSn() != null) {
                edit.putString("sn", user.getSn());
            }
            if(user.getReferCode() != null) {
                edit.putString("refercode", user.getReferCode());
            }
            if(user.getShareCode() != null) {
                edit.putString("sharecode", user.getShareCode());
            }
            if(user.getSignature() != null) {
                edit.putString("signature", user.getSignature());
            }
            if(user.getBirthday() != 0) {
                edit.putLong("birthday", user.getBirthday());
            }
            // The token goes both to the user database and to the file, but GetLocationUserInfo,
            // CheakHasLoginUser and getUserinfo("accessToken") read it only from the database.
            if(user.getAccessToken() != null) {
                // 用户数据库中的logintoken
                UserDataDBHelper userDataDBHelper = new UserDataDBHelper(mContext);
                userDataDBHelper.updateToken(user.getAccessToken());
                edit.putString("accessToken", user.getAccessToken());
            }
            if (user.getLevel() != 0) {
                edit.putInt("level", user.getLevel());
            }
            // These two are written unconditionally, so whatever the User holds, even false or 0,
            // replaces the stored values.
            edit.putBoolean("isSetTradePass", user.isSetTradePass());
            edit.putFloat("displacement", user.getDisplacement());
            edit.commit();

        }
    }
    /**
     * 	功能简述： 获取本地用户信息
     * @param mContext
     */
    public static User GetLocationUserInfo(Context mContext) {
        // Always returns a new non-null User. Keys never stored come back as "" for strings, 0 for
        // numbers and false for flags, never null. Honor and both licenses are always created, so
        // missing data shows up as "" or 0 rather than as a null reference.
        User user = new User();
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);
        user.setMobile(sp.getString("mobile", ""));
        user.setAvatar(sp.getString("avatar", ""));
        user.setGender(sp.getInt("gender",0));
        user.setScreenName(sp.getString("screenname", ""));
        Honor honor = new Honor();
        honor.setDrivinglicense(sp.getBoolean("honor_drivinglicense", false));
        honor.setCarlicense(sp.getBoolean("honor_carlicense", false));
        honor.setBindsn(sp.getBoolean("honor_bindsn", false));
        user.setHonor(honor);
        user.setAccountId(sp.getInt("accountId",0));
        user.setCityCode(sp.getString("citycode", ""));
        user.setCityName(sp.getString("cityname", ""));
        user.setAdrress(sp.getString("address", ""));

        // License is an inner class of User, so each instance is created through the User it
        // belongs to.
        User.License carLicense = user.new License();
        carLicense.setState(sp.getInt("carlicense_state", 0));
        carLicense.setImage(sp.getString("carlicense", ""));
        carLicense.setMessage(sp.getString("carlicense_state_message", ""));
        user.setCarLicense(carLicense);

        User.License drivingLicense = user.new License();
        drivingLicense.setState(sp.getInt("drivinglicense_state", 0));
        drivingLicense.setImage(sp.getString("drivinglicense", ""));
        drivingLicense.setMessage(sp.getString("drivinglicense_state_message", ""));
        user.setDrivingLicense(drivingLicense);

        user.setSn(sp.getString("sn", ""));
        user.setReferCode(sp.getString("refercode", ""));
        user.setShareCode(sp.getString("sharecode", ""));
        user.setSignature(sp.getString("signature", ""));
        user.setBirthday(sp.getLong("birthday", 0));
        // 用户数据库中的logintoken
        user.setAccessToken(UserDataDBHelper.getLoginToken(mContext));
        user.setLevel(sp.getInt("level", 0));
        user.setSetTradePass(sp.getBoolean("isSetTradePass", false));
        return user;
    }
    /**
     * 功能简述：清楚本地用户信息
     * @param mContext
     */
    public static void ClearLocationUserInfo(Context mContext) {
        // Removes every key in the file, including the car keys from SetLocationCarInfo and any
        // key set through putUserinfo, since all of them share "login_user". The copies kept
        // through UserDataDBHelper and UserInfoDBHelper are not touched by this call.
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);
        sp.edit().clear().commit();
    }
    /**
     * 	功能简述： 设置本地车辆信息
     * @param mContext
     * @param car
     */
    public static void SetLocationCarInfo(Context mContext,Car car) {
        // The same merge rule as the user setter applies. Null strings are skipped, and buyDate
        // and mpg are written only when positive, so a car without them keeps the earlier values.
        if(car != null) {
            SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();

            if(car.getCarNo() != null) {
                edit.putString("carNo", car.getCarNo());
            }
            if(car.getBrandId() !=  null) {
                edit.putString("brandId", car.getBrandId());
            }
            if(car.getBrandName() != null) {
                edit.putString("brandName", car.getBrandName());
            }
            if(car.getSeriseId() != null) {
                edit.putString("seriseId", car.getSeriseId());
            }
            if(car.getSeriseName() != null) {
                edit.putString("seriseName", car.getSeriseName());
            }
            if(car.getTrimId() != null) {
                edit.putString("trimId", car.getTrimId());
            }
            if(car.getTrimName() != null) {
                edit.putString("trimName", car.getTrimName());
            }
            if(car.getTrimYear() != null) {
                edit.putString("trimYear", car.getTrimYear());
            }
            if(car.getBuyDate() > 0) {
                edit.putLong("buyDate", car.getBuyDate());
            }
            if(car.getVin() != null) {
                edit.putString("vin", car.getVin());
            }
            if(car.getEngineNo() != null) {
                edit.putString("engineNo", car.getEngineNo());
            }
            if(car.getMpg() > 0) {
                edit.putFloat("mpg", car.getMpg());
            }
            edit.commit();
        }
    }
    /**
     * 	功能简述： 获取本地车辆信息
     * @param mContext
     * @return
     */
    public static Car GetLocationCarInfo(Context mContext) {
        Car car = new Car();
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);
        car.setCarNo(sp.getString("carNo", ""));
        car.setBrandId(sp.getString("brandId", ""));
        car.setBrandName(sp.getString("brandName", ""));
        car.setSeriseId(sp.getString("seriseId", ""));
        car.setSeriseName(sp.getString("seriseName", ""));
        car.setTrimId(sp.getString("trimId", ""));
        car.setTrimName(sp.getString("trimName", ""));
        car.setTrimYear(sp.getString("trimYear", ""));
        // The default of -1 marks a purchase date that was never stored, because the setter writes
        // only positive dates.
        car.setBuyDate(sp.getLong("buyDate", -1));
        car.setVin(sp.getString("vin", ""));
        car.setEngineNo(sp.getString("engineNo", ""));
        car.setMpg(sp.getFloat("mpg", 0));
        return car;
    }
    /**
     * 功能简述：判断本地是否有登录用户
     * @param mContext
     * @return
     */
    public static boolean CheakHasLoginUser(Context mContext) {
        // 从本地数据库取出用户登录信息
        if(TextUtils.equals(UserDataDBHelper.getLoginToken(mContext), "")) {
            // Only a token exactly equal to "" counts as signed out. TextUtils.equals treats null
            // and "" as different, so a null token falls through to true.
            return false;
        }else {
            return true;
        }
    }

    // boolean值
    public static void putUserinfo(Context mContext, String key,
                                   boolean value) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        sp.edit().putBoolean(key, value).commit();
    }
    // float值
    public static void putUserinfo(Context mContext, String key,
                                   float value) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        sp.edit().putFloat(key, value).commit();
    }
    // int值
    public static void putUserinfo(Context mContext, String key,
                                   int value) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        // Java picks the overload from the argument's static type. putUserinfo(ctx, "level", 3)
        // stores an int, and reading it with getUserinfo(ctx, "level", 0L) throws
        // ClassCastException, so each key must be read with the overload of the type it was
        // written with.
        sp.edit().putInt(key, value).commit();
    }
    // long值
    public static void putUserinfo(Context mContext, String key,
                                   long value) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putLong(key, value).commit();
    }
    // String值
    public static void putUserinfo(Context mContext, String key,
                                   String value) {
        // These four keys are copied into UserInfoDBHelper before the file because the String
        // getter reads them from that database, not from the file. A null key throws
        // NullPointerException here.
        if (key.equals("sn") || key.equals("loaction_city_name") || key.equals("loaction_city_code") || key.equals("loaction_new_city_code")) {
            UserInfoDBHelper.setUserInfo(mContext, key, value);
        }
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取userinfo的boolean值
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getUserinfo(Context mContext, String key, boolean defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        return sp.getBoolean(key, defValue);
    }

    /**
     * 获取userinfo的float值
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */
    public static float getUserinfo(Context mContext, String key, float defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        return sp.getFloat(key, defValue);
    }


    /**
     * 获取userinfo的int值
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */
    public static int getUserinfo(Context mContext, String key, int defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        return sp.getInt(key, defValue);
    }

    /**
     * 获取userinfo的long值
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */
    public static long getUserinfo(Context mContext, String key, long defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        return sp.getLong(key, defValue);
    }

    /**
     * 获取userinfo的string值
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */
    public static String getUserinfo(Context mContext, String key, String defValue) {
        SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("login_user",
                Context.MODE_MULTI_PROCESS);

        // For "accessToken", defValue is ignored and the value always comes from UserDataDBHelper.
        // The four copied keys come from UserInfoDBHelper with defValue passed through, and any
        // other key is read from the file.
        if (key.equals("accessToken")) {
            return UserDataDBHelper.getLoginToken(mContext);
        } else if (key.equals("sn") || key.equals("loaction_city_name") || key.equals("loaction_city_code") || key.equals("loaction_new_city_code")) {
            return UserInfoDBHelper.getUserInfo(mContext, key, defValue);
        } else {
            return sp.getString(key, defValue);
        }
    }

}
