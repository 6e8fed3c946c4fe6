/*
 * Describes one car as plain properties plus a set of string key constants. Most of those
 * constants repeat property names. Three time properties are stored in whole seconds but are set
 * and read in milliseconds, so their setters truncate and their getters scale back up. The most
 * recent trip is held as a TripRecord reference.
 */
package com.solsaren.honeycar.entity;

/**
 * 车对象，账号可以绑定多部车
 */
public class Car {

	/**
	 * CAR names the whole object rather than a single property, while most of the other constants
	 * spell out a property name as a string key.
	 */
	public static final String CAR = "car";
	public static final String CARNO = "carNo";
	public static final String BRANDID = "brandId";
	public static final String BRANDNAME = "brandName";
	public static final String SERISEID = "seriseId";
	public static final String SERISENAME = "seriseName";
	public static final String TRIMYEAR = "trimYear";
	public static final String TRIMID = "trimId";
	public static final String TRIMNAME = "trimName";
	public static final String VIN = "vin";
	public static final String ENGINENO = "engineNo";
	public static final String BUYDATE = "buyDate";
	public static final String DISPLACEMENT = "displacement";
	public static final String MPG = "mpg";
	public static final String MILEAGE = "mileage";
	public static final String MILEAGEUPDATETIME = "mileageUpdateTime";
	public static final String LASTCHECKTIME = "lastCheckTime";
	public static final String LASTCHECKRESULT = "lastCheckResult";
	public static final String LASTCHECKTRIP = "lastCheckTrip";

	/**
	 * 车牌号
	 */
	private String carNo;
	/**
	 * 品牌
	 */
	private String brandId;
	private String brandName;
	/**
	 * 车系
	 */
	private String seriseId;
	private String seriseName;
	/**
	 * 年款
	 */
	private String trimYear;
	/**
	 * 车型
	 */
	private String trimId;
	private String trimName;
	private String vin;
	/**
	 * 发动机号
	 */
	private String engineNo;
	/**
	 * 购车日期
	 */
	private long buyDate;
	/**
	 * 排量
	 */
	public static float mDisplacement = 2.0F;
	/**
	 * 油电
	 */
	private float mpg;
	/**
	 * 行驶里程
	 */
	private float mileage;
	/**
	 * 行驶里程更新时间
	 */
	private long mileageUpdateTime;
	/**
	 * 上次年审时间戳
	 */
	private long lastCheckTime;
	/**
	 * 上次年审的结果
	 */
	private String lastCheckResult;

	private TripRecord lastTripRecord;

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSeriseId() {
		return seriseId;
	}

	public void setSeriseId(String seriseId) {
		this.seriseId = seriseId;
	}

	public String getSeriseName() {
		return seriseName;
	}

	public void setSeriseName(String seriseName) {
		this.seriseName = seriseName;
	}

	public String getTrimYear() {
		return trimYear;
	}

	public void setTrimYear(String trimYear) {
		this.trimYear = trimYear;
	}

	public String getTrimId() {
		return trimId;
	}

	public void setTrimId(String trimId) {
		this.trimId = trimId;
	}

	public String getTrimName() {
		return trimName;
	}

	public void setTrimName(String trimName) {
		this.trimName = trimName;
	}

	/**
	 * Returns milliseconds by multiplying the stored second count by 1000, so a value set as
	 * 1234567 is held as 1234 and comes back as 1234000.
	 */
	public long getBuyDate() {
		return buyDate * 1000;
	}

	/**
	 * Integer division drops the sub-second part, so only whole seconds survive a set followed by
	 * a get.
	 */
	public void setBuyDate(long buyDate) {
		this.buyDate = buyDate / 1000;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public float getMpg() {
		return mpg;
	}

	public void setMpg(float mpg) {
		this.mpg = mpg;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	/**
	 * Stored in seconds like buyDate: the getter multiplies by 1000 and the setter divides,
	 * dropping any leftover milliseconds.
	 */
	public long getMileageUpdateTime() {
		return mileageUpdateTime * 1000;
	}

	public void setMileageUpdateTime(long mileageUpdateTime) {
		this.mileageUpdateTime = mileageUpdateTime / 1000;
	}

	/**
	 * Also stored in seconds, so setting 5999 ms keeps 5 and reads back as 5000 ms.
	 */
	public long getLastCheckTime() {
		return lastCheckTime * 1000;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime / 1000;
	}

	public String getLastCheckResult() {
		return lastCheckResult;
	}

	public void setLastCheckResult(String lastCheckResult) {
		this.lastCheckResult = lastCheckResult;
	}

	public TripRecord getLastTripRecord() {
		return lastTripRecord;
	}

	/**
	 * Keeps the reference it is given, so later changes to that TripRecord object show through
	 * this car.
	 */
	public void setLastTripRecord(TripRecord lastTripRecord) {
		this.lastTripRecord = lastTripRecord;
	}
}
