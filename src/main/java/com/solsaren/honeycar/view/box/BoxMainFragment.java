/*
 * Hosts the box screen and chooses its content from stored user data: an empty stored "sn" shows
 * BoxInfoFragment, and any other value shows BoxBoxFragment, inside this fragment's own
 * R.id.fm_null container. onActivityCreated makes the first choice and records the sn and account
 * id. refacsh later reads the stored values again and swaps the child when the binding state no
 * longer matches what is shown, or when an unbound user's account id differs from the recorded
 * one.
 */
package com.solsaren.honeycar.view.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.UserInfoDBHelper;
import com.solsaren.honeycar.view.BaseFragment;

/**
 * 盒子主页
 */

public class BoxMainFragment extends BaseFragment{

	private String sn = "";//绑定sn
	/**
	 * Snapshot of the stored account id; refacsh compares against it and updates it when it swaps
	 * in a fresh intro page.
	 */
	private int accountid = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_fragment_null, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//获取到绑定盒子的sn码
		sn = UserInfoDBHelper.getUserInfo(mContext, "sn", "");
		accountid = UserInfoDBHelper.getUserInfo(mContext,"accountId",0);
		// A child restored with this fragment already fills the container.
		if (getChildFragmentManager().findFragmentById(R.id.fm_null) != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		if(TextUtils.isEmpty(sn)){//如果未绑定盒子
			fragmentTransaction.add(R.id.fm_null, new BoxInfoFragment());
			fragmentTransaction.commit();
		}else{//绑定盒子
			fragmentTransaction.add(R.id.fm_null, new BoxBoxFragment());
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onSuccess(int requestId, String result) {
		
	}

	@Override
	public void refacsh() {
		
		// The child currently in the container; it can be null, and the instanceof checks below
		// then treat it as neither kind.
		final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fm_null);
		String bind_sn = UserInfoDBHelper.getUserInfo(mContext, "sn", "");
		if(!TextUtils.isEmpty(bind_sn)){//绑定
			// The bound view is rebuilt only when something else is showing, so repeated refreshes
			// while bound keep the existing instance.
			if (!(fragment instanceof BoxBoxFragment)) {
			    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    fragmentTransaction.replace(R.id.fm_null, new BoxBoxFragment());
			    fragmentTransaction.commit();
			}
			// Forwards the refresh to the fragment found before the swap, because the replace
			// above is committed asynchronously.
			if (fragment instanceof BaseFragment) {
			    ((BaseFragment) fragment).refacsh();
			}
		} else {
			// Unbound while the bound view shows, as after unbinding: go back to the intro page.
			if (fragment instanceof BoxBoxFragment) {
			    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    fragmentTransaction.replace(R.id.fm_null, new BoxInfoFragment());
			    fragmentTransaction.commit();
			} else if (accountid != UserInfoDBHelper.getUserInfo(mContext,"accountId", 0	)){
				accountid = UserInfoDBHelper.getUserInfo(mContext,"accountId", 0	);
			    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    fragmentTransaction.replace(R.id.fm_null, new BoxInfoFragment());
			    fragmentTransaction.commit();
			}
		}	
		
	}
}
