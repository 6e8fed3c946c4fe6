/*
 * Serializable bundle of engine readings kept as public fields. Each field starts at -10000, so an
 * unassigned reading can be told apart from a real zero.
 */
package com.solsaren.honeycar.entity;

import java.io.Serializable;

public class OBDExtra implements Serializable{

	private static final long serialVersionUID = -3487921777914054443L;

	public float mCalcLoad = -10000;
	public float mTimingADV = -10000;
	public float mRtFuelPress = -10000;
	public float mRtThrottle = -10000;
	public float mRtMAF = -10000;
	public int mRtMAP = -10000;
	public int mRtIAT = -10000;
	public int mRtBaropress = -10000;
	public int mAAT = -10000;
	public float mLongTrim = -10000;
	public float mPedalPos = -10000;
	public float mFli = -10000;
}
