/*
 * Looks up a car brand logo by name. Twenty string-array resources are searched. If the name is at
 * position j of the array for letter L, the asset brand/L(j+1).png is loaded, using decode options
 * built once and shared. A bundled drawable is returned when nothing matches.
 */
package com.solsaren.honeycar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsaren.honeycar.R;

import java.io.IOException;
import java.io.InputStream;

public class BrandUtils {
	/**
	 * Parallel to mBrandIndex: entry i's array lists the names filed under letter i, so both
	 * arrays must keep the same order and length.
	 */
	private static int[] mBrandResource = new int[] { R.array.A1,R.array.B1,R.array.C1,R.array.D1,R.array.F1,R.array.G1,R.array.H1,R.array.J1,R.array.K1,R.array.L1,R.array.M1,R.array.N1,R.array.O1,R.array.Q1,R.array.R1,R.array.S1,R.array.W1,R.array.X1,R.array.Y1,R.array.Z1  };
	private static String[] mBrandIndex = new String[] {"A","B","C","D","F","G","H","J","K","L","M","N","O","Q","R","S","W","X","Y","Z" };
	private static BitmapFactory.Options opt;

	public static Bitmap getBrandImg(Context mContext,String brandName) {

		if(opt==null){
		    creatOpt();
		}

		for (int i = 0; i < mBrandIndex.length; i++) {
			String[] array = mContext.getResources().getStringArray(mBrandResource[i]);
			if(array.length>0){
				for (int j = 0; j < array.length; j++) {
					if (array[j].equals(brandName)) {
						// For example, a match at index 2 of the C1 array loads brand/C3.png.
						String path = new StringBuffer("brand/" + mBrandIndex[i]).append(j+1).append(".png").toString();
						InputStream is;
						try {
							is = mContext.getAssets().open(path);
							return BitmapFactory.decodeStream(is, null, opt);
						} catch (IOException e) {
							e.printStackTrace();
							// A failed open ends the scan of this letter only; the outer loop
							// moves on to the next letter.
							break;
						}
					}
				} 
			}
		}
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.main_interestingoil_vp_navigation3);
		return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.main_interestingoil_vp_navigation3);
	}

	public static void creatOpt() {
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
	}
	
}
