/*
 * Routes the user on start: without a login it shows RetrieveFragment, with a login whose acc_type
 * is "1" it shows LoginInfoUpdateFragment with argument 1, and with any other acc_type it opens
 * the main screen in a new task.
 */
package com.solsaren.honeycar.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.view.BaseActivity;
import com.solsaren.honeycar.view.retrieve.RetrieveFragment;
import com.solsaren.honeycar.view.user.guide.LoginInfoUpdateFragment;

public class RetrieveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (AppUtil.CheakHasLoginUser(this)) {
            //已经登陆，判断是否完善个人信息
            String acc_type = UserInfoDBHelper.getUserInfo(this, "acc_type", "");
            // A missing acc_type falls back to empty, which counts as complete information and
            // leads to the main screen.
            if ("1".equals(acc_type)) {
                //未完善个人信息
                transaction.replace(R.id.fm_null, LoginInfoUpdateFragment.getInstance(1));
                transaction.commit();
            } else {
                //已经完善个人信息
                Intent intentToMain = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, this activity included, so
                // back does not return here.
                intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentToMain);
            }
        } else {
            //未登录
            transaction.replace(R.id.fm_null, new RetrieveFragment());
            transaction.commit();
        }
    }

    @Override
    protected void onSuccess(int requestId, String result) {

    }
}
