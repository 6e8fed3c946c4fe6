/*
 * Wraps the MAN analytics service. init registers the Application and turns off automatic page
 * tracking, Register, Login and Logout tell the service which account is active, and
 * onResume/onPause report page visits by hand. Each method fetches the service from
 * MANServiceProvider anew rather than keeping it in a field, and the account id is read from
 * UserInfoDBHelper at call time.
 */
package com.solsaren.honeycar.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.solsaren.honeycar.db.UserInfoDBHelper;

public class StatisticsUtil {

    /**
     * 功能简述：统计分析初始化
     * @param application
     */
    public static void init(Application application) {
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(application, application.getApplicationContext());
        //关闭页面自动统计，页面统计需在Activity的onResume()和onPause()中手动调用
        manService.getMANAnalytics().turnOffAutoPageTrack();
    }
    /**
     * 功能简述：用户注册SDK的接口
     * @param mContext
     */
    public static void Register(Context mContext) {
        MANService manService = MANServiceProvider.getService();
        // The stored accountId, with a default of 0, is turned into a string by concatenation
        // before it is sent.
        String accountId = "" + UserInfoDBHelper.getUserInfo(mContext, "accountId",0);
        manService.getMANAnalytics().userRegister(accountId);
    }
    /**
     * 功能简述：更新用户数据
     * @param mContext
     */
    public static void Login(Context mContext) {
        MANService manService = MANServiceProvider.getService();
        String accountId = "" + UserInfoDBHelper.getUserInfo(mContext, "accountId",0);
        // The same id string is passed as both arguments.
        manService.getMANAnalytics().updateUserAccount(accountId, accountId);
    }
    /**
     * 功能简述：退出登录时调用
     */
    public static void Logout(){
        MANService manService = MANServiceProvider.getService();
        // Sends empty strings in the places where Login sends the account id.
        manService.getMANAnalytics().updateUserAccount("", "");
    }
    /**
     * 功能简述：页面进入时调用
     * @param mContext
     */
    public static void onResume(Context mContext){
        MANService manService = MANServiceProvider.getService();
        // The context is cast to Activity, so passing any other Context throws ClassCastException,
        // and the same holds for onPause.
        manService.getMANPageHitHelper().pageAppear((Activity) mContext);
    }
    /**
     * 功能简述：页面推出时调用
     * @param mContext
     */
    public static void onPause(Context mContext){
        MANService manService = MANServiceProvider.getService();
        manService.getMANPageHitHelper().pageDisAppear((Activity) mContext);
    }
}
