/*
 * Hosts DetectionFragment in a single container and controls the back key. Back first pops the
 * fragment back stack. When the stack is empty and Bluetooth is on, a dialog asks whether to turn
 * Bluetooth off before leaving.
 */
package com.solsaren.honeycar.view.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.obd.DetectionFragment;

public class DetectionActivity extends FragmentActivity {
    /**
     * Null when the device has no Bluetooth adapter; onBackPressed then finishes without asking.
     */
    private BluetoothAdapter mBluetoothAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_fragment_null);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The fragment is added only on a fresh start; after a restore the fragment manager brings
        // back the existing one, so adding again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fm_null, new DetectionFragment());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {

            // When the container holds no fragment, pressing back does nothing.
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.fm_null);
            if(mFragment != null)
            {

                if(getSupportFragmentManager().getBackStackEntryCount() <= 0){
                    if(mBluetoothAdapter != null){
                        if (mBluetoothAdapter.isEnabled()) {
                            // Cancel keeps the activity open, the neutral button turns Bluetooth
                            // off and then finishes, and the positive button finishes and leaves
                            // Bluetooth on.
                            new AlertDialog.Builder(this,R.style.CustomAlertDialogBackground)
                                    .setMessage("正在连接车蜜盒子，是否退出").setTitle("车蜜提醒您")
                                    .setNegativeButton("取消", null)
                                    .setNeutralButton("关闭蓝牙", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mBluetoothAdapter.disable();
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("直接退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            finish();
                        }
                    }else{
                        finish();
                    }



                }
                else {
                    getSupportFragmentManager().popBackStack();
                }


            }



    }
}
