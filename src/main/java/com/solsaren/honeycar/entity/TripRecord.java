/*
 * Holds the data of one driving trip and derives its fuel figures and a driving score out of 100.
 * String constants name the stored columns. Timestamps and durations are kept in seconds, while
 * their getters and long setters work in milliseconds. One constructor copies stored values as
 * given. Another scales fuel by a coefficient taken from the static Car.mDisplacement, then
 * computes fuel rates and six partial scores from duration, idleDuration, distance and the event
 * counts. A third only scales the gallon value.
 */
package com.solsaren.honeycar.entity;

import java.io.Serializable;

public class TripRecord implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized records
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 2135388273128693106L;
	// Constants for DB Columns
	public static final String ID = "id";
	public static final String TRIPSTAMP = "tripStamp";
	public static final String ACCOUNTID = "accountId";
	public static final String STARTTIMESTAMP = "startTimestamp";
	public static final String DURATION = "duration";
	public static final String DISTANCE = "distance";
	public static final String GALLON = "gallon";
	public static final String AVGVOLTAGE = "avgVoltage";
	public static final String PEAKECT = "PEAKECT";
	public static final String PEAKVSS = "peakVss";
	public static final String IDLEDURATION = "idleDuration";
	public static final String IDLEGALLON = "idleGallon";
	public static final String MILDACCEL = "mildAccel";
	public static final String MIDACCEL = "midAccel";
	public static final String FASTACCEL = "fastAccel";
	public static final String MILDDECEL = "mildDecel";
	public static final String MIDDECEL = "midDecel";
	public static final String FASTDECEL = "fastDecel";
	public static final String DTC = "dtc";

	public static final String ISUPLOAD = "isupload";

	// time/mile/weight: specific contribution of each driver behavior
	// record to final score
	private static final int TIME_MAX = 40;
	/**
	 * TIME_MIN and TIME_MAX bound, in minutes, the band that earns the full time score. DIST_MIN
	 * and DIST_MAX do the same for whole distance units; see the scoring constructor.
	 */
	private static final int TIME_MIN = 10;
	private static final int DIST_MAX = 50;
	private static final int DIST_MIN = 5;
	private static final float VE = 80.0f;
	private static final float VD = 2.0f;
	/**
	 * Below this peak-to-average speed ratio the speed score is the full 20; each further 0.1 of
	 * ratio costs one point.
	 */
	private static final float VSS_GAP = 1.5f;
	/**
	 * An idle share below this keeps the full 20 idle points; each whole percentage point above it
	 * costs one point.
	 */
	private static final float IDLE_BASE = 0.1f; // 10 percent is the ideal number

	public String url; // 分享出去的路线图片信息
	/**
	 * Held internally in seconds; getDuration reports it times 1000.
	 */
	public float duration;
	public float distance;
	public float avgVss;
	public boolean isMapBased;
	public float gallon;
	/**
	 * Set only by the scoring constructor: 100 * scaled gph / vss while moving, or the scaled gph
	 * when only the engine runs.
	 */
	public float mpg;
	public float gph;
	public float avgVoltage;
	public float peakEct;
	public float optRPM;
	public float optGPH;
	public float optVss;
	public float optMPG;
	public float peakVss;
	/**
	 * Fuel scale factor chosen by the second and third constructors: 1.0 when not map-based,
	 * otherwise 0.8 times Car.mDisplacement, or 1.6 when that is zero or negative. It stays 0
	 * after the other constructors unless set.
	 */
	private float coefficient;
	public float idleDuration;
	public float idleGallon;
	public int timeScore; // time: 10
	public int distanceScore; // distance: 10
	public int vssScore; // peak vss/ave vss: 20
	public int accelScore; // fast accels: 20
	public int decelScore; // fast decels: 20
	public int idleScore; // idle time/total time: 20
	/**
	 * Sum of the six partial scores, at most 10 + 10 + 4 * 20 = 100; only the scoring constructor
	 * fills it.
	 */
	public int score;
	public int mildAccel;
	public int midAccel;
	public int fastAccel;
	public int mildDecel;
	public int midDecel;
	public int fastDecel;
	public String dtc;

	public int id;
	public float vol; // 电压
	public float ect; // 发动机温度
	public float rpm;
	public float vss; // 速度
	public float speed; // 时速
	public float cost; // 费用
	public long tripStamp; // 时间戳
	public long startTimestamp;
	public long startTime; // 秒 时间戳
	public long endTime; // 秒 时间戳

	/**
	 * Stored seconds are returned as milliseconds, so a sub-second part dropped in setStartTime
	 * does not come back.
	 */
	public long getStartTime() {
		return startTime * 1000;
	}

	/**
	 * Takes milliseconds and keeps whole seconds by integer division, e.g. 1500 becomes 1 and
	 * reads back as 1000.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime / 1000;
	}

	/**
	 * Same seconds-to-milliseconds scaling as getStartTime, paired with setEndTime below.
	 */
	public long getEndTime() {
		return endTime * 1000;
	}

	public float getAvgVss() {
		return avgVss;
	}

	public void setAvgVss(float avgVss) {
		this.avgVss = avgVss;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime / 1000;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Like the start and end times, tripStamp is kept in seconds and exposed in milliseconds;
	 * startTimestamp follows the same rule.
	 */
	public long getTripStamp() {
		return tripStamp * 1000;
	}

	public void setTripStamp(long tripStamp) {
		this.tripStamp = tripStamp / 1000;
	}

	public long getStartTimestamp() {
		return startTimestamp * 1000;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp / 1000;
	}

	/**
	 * Returns the stored seconds times 1000. The float overload of setDuration further down stores
	 * its argument as given, without dividing.
	 */
	public float getDuration() {
		return duration * 1000;
	}

	/**
	 * Integer division drops the sub-second part before the result is widened to float, e.g. 2999
	 * ms is stored as 2.0.
	 */
	public void setDuration(long duration) {
		this.duration = duration / 1000;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getGallon() {
		return gallon;
	}

	public void setGallon(float gallon) {
		this.gallon = gallon;
	}

	public float getAvgVoltage() {
		return avgVoltage;
	}

	public void setAvgVoltage(float avgVoltage) {
		this.avgVoltage = avgVoltage;
	}

	public float getPeakEct() {
		return peakEct;
	}

	public void setPeakEct(float peakEct) {
		this.peakEct = peakEct;
	}

	public float getPeakVss() {
		return peakVss;
	}

	public void setPeakVss(float peakVss) {
		this.peakVss = peakVss;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Same millisecond-to-second truncation as setDuration(long); getIdleDuration multiplies back
	 * by 1000.
	 */
	public void setIdleDuration(long idleDuration) {
		this.idleDuration = idleDuration / 1000;
	}

	public float getIdleDuration() {
		return idleDuration * 1000;
	}

	public float getIdleGallon() {
		return idleGallon;
	}

	public void setIdleGallon(float idleGallon) {
		this.idleGallon = idleGallon;
	}

	public int getMildAccel() {
		return mildAccel;
	}

	public void setMildAccel(int mildAccel) {
		this.mildAccel = mildAccel;
	}

	public int getMidAccel() {
		return midAccel;
	}

	public void setMidAccel(int midAccel) {
		this.midAccel = midAccel;
	}

	public int getFastAccel() {
		return fastAccel;
	}

	public void setFastAccel(int fastAccel) {
		this.fastAccel = fastAccel;
	}

	public int getMildDecel() {
		return mildDecel;
	}

	public void setMildDecel(int mildDecel) {
		this.mildDecel = mildDecel;
	}

	public int getMidDecel() {
		return midDecel;
	}

	public void setMidDecel(int midDecel) {
		this.midDecel = midDecel;
	}

	public int getFastDecel() {
		return fastDecel;
	}

	public void setFastDecel(int fastDecel) {
		this.fastDecel = fastDecel;
	}

	public String getDtc() {
		return dtc;
	}

	public void setDtc(String dtc) {
		this.dtc = dtc;
	}

	public float getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(float coefficient) {
		this.coefficient = coefficient;
	}

	public boolean isMapBased() {
		return isMapBased;
	}

	public void setMapBased(boolean isMapBased) {
		this.isMapBased = isMapBased;
	}

	public float getOptRPM() {
		return optRPM;
	}

	public void setOptRPM(float optRPM) {
		this.optRPM = optRPM;
	}

	public float getOptGPH() {
		return optGPH;
	}

	public void setOptGPH(float optGPH) {
		this.optGPH = optGPH;
	}

	public float getVol() {
		return vol;
	}

	public void setVol(float vol) {
		this.vol = vol;
	}

	public float getEct() {
		return ect;
	}

	public void setEct(float ect) {
		this.ect = ect;
	}

	public float getGph() {
		return gph;
	}

	public void setGph(float gph) {
		this.gph = gph;
	}

	public float getOptMPG() {
		return optMPG;
	}

	public void setOptMPG(float optMPG) {
		this.optMPG = optMPG;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTimeScore() {
		return timeScore;
	}

	public void setTimeScore(int timeScore) {
		this.timeScore = timeScore;
	}

	public int getDistanceScore() {
		return distanceScore;
	}

	public void setDistanceScore(int distanceScore) {
		this.distanceScore = distanceScore;
	}

	public int getVssScore() {
		return vssScore;
	}

	public void setVssScore(int vssScore) {
		this.vssScore = vssScore;
	}

	public int getAccelScore() {
		return accelScore;
	}

	public void setAccelScore(int accelScore) {
		this.accelScore = accelScore;
	}

	public int getDecelScore() {
		return decelScore;
	}

	public void setDecelScore(int decelScore) {
		this.decelScore = decelScore;
	}

	public int getIdleScore() {
		return idleScore;
	}

	public void setIdleScore(int idleScore) {
		this.idleScore = idleScore;
	}

	public float getMpg() {
		return mpg;
	}

	public void setMpg(float mpg) {
		this.mpg = mpg;
	}

	public float getVss() {
		return vss;
	}

	public void setVss(float vss) {
		this.vss = vss;
	}

	public float getRpm() {
		return rpm;
	}

	public void setRpm(float rpm) {
		this.rpm = rpm;
	}

	/**
	 * Stores the value without dividing by 1000. A float argument reaches this overload, while int
	 * and long arguments resolve to setDuration(long).
	 */
	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * Stores the value unconverted, like setDuration(float); int and long arguments resolve to the
	 * dividing overload instead.
	 */
	public void setIdleDuration(float idleDuration) {
		this.idleDuration = idleDuration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Leaves every field at its default, so the coefficient and all scores are 0 until set.
	 */
	public TripRecord() {
		super();
	}

	/**
	 * Builds a record from stored values without any conversion.
	 */
	public TripRecord(int id, long tripStamp, long startTimestamp, long duration, float distance, float gallon, float avgVoltage, float peakEct,
			int peakVss, int idleDuration, float idleGallon, int mildAccel, int midAccel, int fastAccel, int mildDecel, int midDecel,
			int fastDecel, String dtc) {
		// Values go straight into the fields, so stamps and durations are treated as seconds and
		// the millisecond getters return them times 1000. The coefficient stays 0 and no scores
		// are computed.
		this.id = id;
		this.tripStamp = tripStamp;
		this.startTimestamp = startTimestamp;
		this.duration = duration;
		this.distance = distance;
		this.gallon = gallon;
		this.avgVoltage = avgVoltage;
		this.peakEct = peakEct;
		this.peakVss = peakVss;
		this.idleDuration = idleDuration;
		this.idleGallon = idleGallon;
		this.mildAccel = mildAccel;
		this.midAccel = midAccel;
		this.fastAccel = fastAccel;
		this.mildDecel = mildDecel;
		this.midDecel = midDecel;
		this.fastDecel = fastDecel;
		this.dtc = dtc;
	}

	/**
	 * Builds a record, scales the fuel values by the displacement
	 * coefficient and computes the driving scores.
	 */
	public TripRecord(long tripstamp, boolean isMapBased, float duration, float distance, float gallon, float gph, float vol, float ect, float avgVoltage,
			float peakECT, float optRPM, float optVss, float optGPH, float peakVSS, float idleDuration, int mildAccel, int midAccel, int fastAccel,
			int mildDecel, int midDecel, int fastDecel, float rpm, float vss) {
		// Every field read by the coefficient, fuel and score steps below is assigned first.
		super();
		this.tripStamp = tripstamp;
		this.duration = duration;
		this.distance = distance;
		this.isMapBased = isMapBased;
		this.avgVoltage = avgVoltage;
		this.peakEct = peakECT;
		this.optRPM = optRPM;
		this.optGPH = optGPH;
		this.optVss = optVss;
		this.peakVss = peakVSS;
		this.idleDuration = idleDuration;
		this.mildAccel = mildAccel;
		this.midAccel = midAccel;
		this.fastAccel = fastAccel;
		this.mildDecel = mildDecel;
		this.midDecel = midDecel;
		this.fastDecel = fastDecel;
		this.vol = vol;
		this.ect = ect;
		this.gph = gph;
		this.rpm = rpm;
		this.vss = vss;
		// 计算相对于改装情况下的 系数
		if (isMapBased) {
			// A displacement of 2.0 gives 0.8 * 2.0 = 1.6, the same factor used when the
			// displacement is unknown.
			if (Car.mDisplacement <= 0)
				coefficient = 1.6f; // default when the displacement is unknown
			else
				coefficient = 0.8f * Car.mDisplacement;
		} else {
			coefficient = 1.0f;
		}
		// Only gallon is scaled here; idleGallon is not assigned in this constructor and stays 0.
		this.gallon = coefficient * gallon;
		// With speed, mpg is fuel per 100 distance units from the scaled gph, e.g. scaled gph 6 at
		// vss 60 gives 10; with engine running but no speed it holds the scaled gph; with neither
		// both are 0.
		if (vss > 0) {
			this.gph = coefficient * gph;
			// 汽车 一百公里油耗
			this.mpg = 100 * this.gph / vss;
		} else if (rpm > 0) {
			this.mpg = coefficient * gph;

			this.gph = coefficient * gph;
		} else
			this.gph = this.mpg = 0f;
		// Same pattern as mpg, keyed on peakVss and then optRPM: coefficient 1.0, optGPH 8 and
		// peakVss 80 give 8 * 100 / 80 = 10.
		if (this.peakVss > 0)
			this.optMPG = coefficient * optGPH * 100f / this.peakVss;
		else if (optRPM > 0)
			this.optMPG = coefficient * optGPH;
		else
			this.optMPG = 0;

		// begin of calcuation

		// time (10 points scale)
		int minute = (int) (this.duration / 60);
		// minute is truncated, so 599 s counts as 9. Below TIME_MIN, 10 - (10 - minute) equals
		// minute, so 4 minutes scores 4. From 10 to 39 minutes the score is 10. From 40 on, each
		// minute costs a point, so 45 scores 5 and 50 or more scores 0.
		if (minute < TIME_MIN) {
			this.timeScore = 10 - (TIME_MIN - minute);
			if (this.timeScore < 0)
				this.timeScore = 0;
		} else if (minute < TIME_MAX) {
			this.timeScore = 10;
		} else {
			this.timeScore = 10 - (minute - TIME_MAX);
			if (this.timeScore < 0)
				this.timeScore = 0;
		}

		// distance (10 points scale)
		int km = (int) distance;
		// Distance is truncated to whole units. Below 5, each missing unit costs 2 points: 2
		// scores 10 - 3 * 2 = 4, and 0 scores 0. Values from 5 to 49 score 10. From 50 on, each
		// extra unit costs one point, so 53 scores 7 and 60 or more scores 0.
		if (km < DIST_MIN) {
			this.distanceScore = 10 - (DIST_MIN - km) * 2;
			if (this.distanceScore < 0)
				this.distanceScore = 0;

		} else if (km < DIST_MAX) {
			this.distanceScore = 10;
		} else {
			this.distanceScore = 10 - (km - DIST_MAX);
			if (this.distanceScore < 0)
				this.distanceScore = 0;
		}

		// vsspeak/ave vss (20 points scale)
		if (peakVSS > 0 && (duration - idleDuration) > 0) {
			// Average speed is distance per moving hour: distance 10 over 600 moving seconds gives
			// 60. With peak 120 the ratio is 2.0, so the score is 20 - (int)((2.0 - 1.5) * 10) =
			// 15. A ratio of 3.5 or more scores 0, and no peak or no moving time scores 0.
			double avgVSS = distance * 3600.0 / (duration - idleDuration);
			double gap = (peakVSS * 1.0) / avgVSS;
			if (gap < VSS_GAP)
				this.vssScore = 20;
			else {
				this.vssScore = 20 - (int) ((gap - VSS_GAP) * 10);
				if (this.vssScore < 0)
					this.vssScore = 0;
			}
		} else
			this.vssScore = 0;

		// mild/Mid/fastAccel (20 points scale)
		if ((this.duration - this.idleDuration) > 0) {
			// Rates are events per moving minute; the local named mild holds the fastAccel rate
			// and mid the midAccel rate, and mildAccel does not enter the score. Fast events cost
			// 3 points per minute of rate and mid events 1, each truncated separately. For
			// example, 600 moving seconds with 5 fast and 20 mid give rates 0.5 and 2.0, so the
			// score is 20 - 2 - (int)1.5 = 17.
			double mild = (this.fastAccel * 1.0) * 60 / (this.duration - this.idleDuration);
			double mid = (this.midAccel * 1.0) * 60 / (this.duration - this.idleDuration);
			int mildMid = (int) mid;
			int three = (int) (3 * mild);
			this.accelScore = 20 - mildMid - three;
			if (this.accelScore < 0)
				this.accelScore = 0;
		} else
			this.accelScore = 0;

		// mild/Mid/fastDecel (20 points scale)
		if ((this.duration - this.idleDuration) > 0) {
			// Same formula as the acceleration score, applied to fastDecel and midDecel; mildDecel
			// likewise does not count.
			double mild = (this.fastDecel * 1.0) * 60 / (this.duration - this.idleDuration);
			double mid = (this.midDecel * 1.0) * 60 / (this.duration - this.idleDuration);
			int mildMid = (int) mid;
			int three = (int) (3 * mild);
			this.decelScore = 20 - mildMid - three;
			if (this.decelScore < 0)
				this.decelScore = 0;
		} else
			this.decelScore = 0;

		// idle time/total time (20 points scale)
		if (this.duration > 0) {
			// IDLE_BASE is a float slightly above 0.1, so an idle share of exactly 0.25 gives
			// (0.25 - IDLE_BASE) * 100 just under 15, truncated to 14, for a score of 6. A zero
			// duration skips the division and keeps the full 20.
			double per = this.idleDuration / this.duration;
			if (per < IDLE_BASE)
				this.idleScore = 20;
			else {
				this.idleScore = 20 - (int) ((per - IDLE_BASE) * 100);
				if (this.idleScore < 0)
					this.idleScore = 0;
			}
		} else
			this.idleScore = 20;

		// Each part is clamped at 0, so the total ranges from 0 to 100.
		this.score = this.timeScore + this.distanceScore + this.vssScore + this.accelScore + this.decelScore + this.idleScore;
	}

	/**
	 * Builds a record and scales the fuel used by the displacement
	 * coefficient.
	 */
	public TripRecord(long tripstamp, long startTimeStamp, float duration, float distance, boolean isMapBased, float gallon, float avgVoltage, float peakECT,
			float optRPM, float optVss, float optGPH, float peakVSS, float idleDuration, int mildAccel, int midAccel, int fastAccel, int mildDecel,
			int midDecel, int fastDecel, String dtc, float idleGallon) {
		// Scores, mpg, optMPG and the optRPM and optGPH fields are not computed here and stay 0;
		// only gallon is scaled by the coefficient below.
		this.tripStamp = tripstamp;
		this.startTimestamp = startTimeStamp;
		this.duration = duration;
		this.distance = distance;
		this.gallon = gallon;
		this.avgVoltage = avgVoltage;
		this.peakEct = peakECT;
		this.peakVss = peakVSS;
		this.optVss = optVss;
		this.idleDuration = idleDuration;
		// accels
		this.mildAccel = mildAccel;
		this.midAccel = midAccel;
		this.fastAccel = fastAccel;
		// decels
		this.mildDecel = mildDecel;
		this.midDecel = midDecel;
		this.fastDecel = fastDecel;
		// dtc
		this.dtc = dtc;
		this.idleGallon = idleGallon;

		// 计算相对于改装情况下的 系数
		if (isMapBased) {
			if (Car.mDisplacement <= 0)
				coefficient = 1.6f; // default when the displacement is unknown
			else
				coefficient = 0.8f * Car.mDisplacement;
		} else {
			coefficient = 1.0f;
		}
		// With isMapBased true and an unknown displacement, 2.5 gallons are stored as about 4.0.
		this.gallon = coefficient * gallon;
	}

}
