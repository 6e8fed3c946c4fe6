/*
 * Holds a user's profile, licences and vehicle data as a plain bean, next to string key constants
 * for user and login fields. Birthday is kept in seconds and exposed in milliseconds. fuelEvent
 * can be turned into JSON text with Gson. Honor and Fuel objects are created together with each
 * User, while the two License objects and fuelEvent start out null.
 */
package com.solsaren.honeycar.entity;

import com.google.gson.Gson;

/**
 * 获取用户信息解析对象
 */
public class User {

	public static final String LOCATION_CODE = "loaction_city_code";
	public static final String LOCATION_NAME = "loaction_city_name";
	public static final String LOCATION_NEW_CODE = "loaction_new_city_code";

	/*** user信息 开始 */
	public static final String LOGIN_USER = "login_user";
	public static final String QQ_TOKEN = "qq_access_token";

	public static final String IS_FIRST = "is_first";
	public static final String USER = "user";
	public static final String HONOR_DRIVINGLICENSE = "honor_drivinglicense";
	public static final String HONOR_CARLICENSE = "honor_carlicense";
	public static final String HONOR_BINDSN = "honor_bindsn";

	public static final String LOGIN_SN = "sn";

	public static final String LOGIN_ACCESSTOKEN = "accessToken";

	public static final String LOGIN_MOBILE = "mobile";

	public static final String LOGIN_ISSETTRADEPASS = "isSetTradePass";

	public static final String LOGIN_ACCOUNTID = "accountId";
	public static final String LOGIN_LEVEL = "level";
	public static final String LOGIN_LAST_CONNECT_STAMP = "last_connect_stamp";

	public static final String LOGIN_USER_IMG = "avatar";

	public static final String LOGIN_USER_GENDER = "gender";

	public static final int LOGIN_SELECT_MAN = 1;// 男
	public static final int LOGIN_SELECT_WOMAN = 2;// 女

	public static final String LOGIN_SCREENNAME = "screenname";

	public static final String LOGIN_SIGNATURE = "signature";

	public static final String LOGIN_SHARECODE = "sharecode";
	public static final String LOGIN_REFERCODE = "refercode";

	public static final String LOGIN_CITYCODE = "citycode";
	public static final String LOGIN_CITYNAME = "cityname";
	public static final String LOGIN_ADDRESS = "address";
	public static final String LOGIN_BIRTHDAY = "birthday";

	public static final String LOGIN_DRIVINGLICENSE = "drivinglicense";
	public static final String LOGIN_CARLICENSE = "carlicense";

	public static final String LOGIN_DRIVINGLICENSE_STATE_MESSAGE = "drivinglicense_state_message";

	public static final String LOGIN_DRIVINGLICENSE_STATE = "drivinglicense_state";
	public static final String LOGIN_CARLICENSE_STATE = "carlicense_state";

	public static final String LOGIN_CARLICENSE_STATE_MESSAGE = "carlicense_state_message";

	/*** user信息 结束 */

	public static final String USERSUMMARY = "summary";

	public static final String COMMITCONTACTS = "CommitContacts";

	public static final String ORDEROFOTHER = "orderOfOther";

	public static final String ORDEROFGASCARD = "orderOfGascard";

	public static final String ORDEROFBACK = "orderOfBack";

	public static final String LAST_MENU = "last_menu";
	public static final String REVIEW = "review";

	public static final String LOGIN_BLUETOOTHADDRESS = "bluetoothaddress";

	public static final String APPUSERID = "appUserId";
	public static final String AUTHPARTNER = "authPartner";
	public static final String AUTHSIGN = "authSign";
	public static final String AUTHTIMESTAMP = "authTimestamp";

	/**
	 * 车主工具类型
	 */
	public static final String ACC_TYPE = "acc_type";

	/**
	 * 油卡的Tag
	 */
	public static final String OIL_CARD = "oil_card";

	/**
	 * 车宝的Tag
	 */
	public static final String IBOX = "ibox";

	/**
	 * A String constant, so matching it against another string needs equals rather than ==.
	 */
	public static final String ACC_TYPE_NEED = "1";

	/**
	 * A non-static inner class, so code outside User must create one through an enclosing
	 * instance, as in user.new License().
	 */
	public class License {
		private String image;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		private int state; // 验证状态
		private String message; // 验证不通过的错误信息

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	/** 是否已设置交易密码 **/
	private boolean isSetTradePass;
	private int accountId;
	private String screenName; // 昵称
	private String cityName;
	private String cityCode;
	private String adrress;
	private String signature; // 签名
	private String mobile;
	private String avatar; // 头像
	private long birthday;
	private int level; // 等级
	private int gender; // 性别
	/**
	 * Created with the user, so getHonor returns non-null until setHonor replaces it, possibly
	 * with null.
	 */
	private Honor honor = new Honor();

	/**
	 * Eagerly created like honor, so getFuel is non-null unless setFuel is given null.
	 */
	private Fuel fuel = new Fuel();

	private int type;

	private String sn;
	private String shareCode;
	private String referCode;
	private float displacement;

	private int friendCount;

	/**
	 * Starts null; getFuelEventString then returns the four-character text null.
	 */
	private FuelEvent fuelEvent;

	/**
	 * birthday is held in seconds and returned in milliseconds. setBirthday truncates, so 1234567
	 * ms is stored as 1234 s and read back as 1234000.
	 */
	public long getBirthday() {
		return birthday * 1000;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday / 1000;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Honor getHonor() {
		return honor;
	}

	public void setHonor(Honor honor) {
		this.honor = honor;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public Fuel getFuel() {
		return fuel;
	}

	public void setFuel(Fuel fuel) {
		this.fuel = fuel;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAdrress() {
		return adrress;
	}

	public void setAdrress(String adrress) {
		this.adrress = adrress;
	}

	/**
	 * Both licences start null, unlike honor and fuel, so their state, message or image can only
	 * be read after a null check.
	 */
	private License drivingLicense;

	private License carLicense;

	public License getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(License drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public License getCarLicense() {
		return carLicense;
	}

	public void setCarLicense(License carLicense) {
		this.carLicense = carLicense;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public String getReferCode() {
		return referCode;
	}

	public void setReferCode(String referCode) {
		this.referCode = referCode;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public FuelEvent getFuelEvent() {
		return fuelEvent;
	}

	public void setFuelEvent(FuelEvent fuelEvent) {
		this.fuelEvent = fuelEvent;
	}

	/**
	 * Builds a new Gson on each call and serializes fuelEvent with default settings. Null fields
	 * inside it are omitted, and a null fuelEvent yields the text null.
	 */
	public String getFuelEventString() {
		Gson gson = new Gson();
		return gson.toJson(fuelEvent);
	}

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Backs both setSetTradePass and setIsSetTradePass, which write the same field.
	 */
	public boolean isSetTradePass() {
		return isSetTradePass;
	}

	public void setSetTradePass(boolean isSetTradePass) {
		this.isSetTradePass = isSetTradePass;
	}

	public float getDisplacement() {
		return displacement;
	}

	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}

	/**
	 * Second setter for the same flag; whichever of the two is called last decides the value.
	 */
	public void setIsSetTradePass(boolean isSetTradePass) {
		this.isSetTradePass = isSetTradePass;
	}

	private String accType;

	public String getAccType() {
		return accType;
	}

	public void setAccType(String acc_type) {
		this.accType = acc_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
