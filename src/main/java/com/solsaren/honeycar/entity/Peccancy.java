/*
 * Holds one traffic-violation record: plate, frame and engine identifiers, location, violation
 * code and name, fees, deducted points and processing flags. Every fee is stored multiplied by 100
 * and returned divided by 100, so callers set and read whole amounts while the object holds
 * hundredths. Four string key constants and three int state codes from 0 to 2 are defined
 * alongside.
 */
package com.solsaren.honeycar.entity;

public class Peccancy {

	public final static String ENGINENO = "engineNo";
	public final static String FRAMENO = "frameNo";
	public final static String CARNO = "carNo";
	public final static String CITYCODE = "cityCode";

	/**
	 * State codes 0, 1 and 2; nothing in this class checks orderState or status against them.
	 */
	public static final int STATE_NO = 0;
	public static final int STATE_ING = 1;
	public static final int STATE_FINISH = 2;
	/**
	 * 违章的id
	 */
	private String id;
	/**
	 * 车牌
	 */
	private String chePaiHaoMa;
	/**
	 * 品牌id
	 */
	private String pinZhenHao;
	/**
	 * 是否可以通行
	 */
	private boolean nopass;
	/**
	 * 违法摄像头编码
	 */
	private String weiFaSheJiang;
	/**
	 * 违法地址
	 */
	private String weiFaDiZhi;
	/**
	 * 违法信息代码
	 */
	private String weiFaXinWeiDaiMa;
	/**
	 * 违法信息名字
	 */
	private String weiFaXinWeiMingCheng;
	/**
	 * 罚款金额
	 */
	private float faKuanJinHe;
	/**
	 * 车架号
	 */
	private String cheJiaHao;
	/**
	 * 所在省
	 */
	private String province;
	/**
	 * 滞纳金
	 */
	private float overdueFine;
	/**
	 * 代办费
	 */
	private float agencyFee;
	/**
	 * 代办费
	 */
	private float daiBanFei;
	/**
	 * 备注信息
	 */
	private String note;
	/**
	 * 所在城市
	 */
	private String cityName;
	/**
	 * 打折
	 */
	private String discount;
	/**
	 * 扣分量
	 */
	private int deductPoint;
	/**
	 * 是否需要加急
	 */
	private boolean fast;
	/**
	 * 加急费
	 */
	private float fastFei;
	private int orderState;

	/**
	 * 正在处理的状态:0 = 开始， 1 = 交钱了
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChePaiHaoMa() {
		return chePaiHaoMa;
	}

	public void setChePaiHaoMa(String chePaiHaoMa) {
		this.chePaiHaoMa = chePaiHaoMa;
	}

	public String getPinZhenHao() {
		return pinZhenHao;
	}

	public void setPinZhenHao(String pinZhenHao) {
		this.pinZhenHao = pinZhenHao;
	}

	public String getWeiFaSheJiang() {
		return weiFaSheJiang;
	}

	public void setWeiFaSheJiang(String weiFaSheJiang) {
		this.weiFaSheJiang = weiFaSheJiang;
	}

	public String getWeiFaDiZhi() {
		return weiFaDiZhi;
	}

	public void setWeiFaDiZhi(String weiFaDiZhi) {
		this.weiFaDiZhi = weiFaDiZhi;
	}

	public String getWeiFaXinWeiDaiMa() {
		return weiFaXinWeiDaiMa;
	}

	public void setWeiFaXinWeiDaiMa(String weiFaXinWeiDaiMa) {
		this.weiFaXinWeiDaiMa = weiFaXinWeiDaiMa;
	}

	public String getWeiFaXinWeiMingCheng() {
		return weiFaXinWeiMingCheng;
	}

	public void setWeiFaXinWeiMingCheng(String weiFaXinWeiMingCheng) {
		this.weiFaXinWeiMingCheng = weiFaXinWeiMingCheng;
	}

	/**
	 * The setter multiplies the fine by 100 and this getter divides it back, so 200 is held as
	 * 20000 and returned as 200. Fractions such as 0.1 are subject to float rounding.
	 */
	public float getFaKuanJinHe() {
		return faKuanJinHe / 100;
	}

	public void setFaKuanJinHe(float faKuanJinHe) {
		this.faKuanJinHe = faKuanJinHe * 100;
	}

	public String getCheJiaHao() {
		return cheJiaHao;
	}

	public void setCheJiaHao(String cheJiaHao) {
		this.cheJiaHao = cheJiaHao;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * The late fee uses the same storage as the fine: the setter multiplies by 100 and the getter
	 * divides.
	 */
	public float getOverdueFine() {
		return overdueFine / 100;
	}

	public void setOverdueFine(float overdueFine) {
		this.overdueFine = overdueFine * 100;
	}

	/**
	 * agencyFee and daiBanFei are separate fields with the same ×100 handling, and setting one
	 * leaves the other unchanged.
	 */
	public float getAgencyFee() {
		return agencyFee / 100;
	}

	public void setAgencyFee(float agencyFee) {
		this.agencyFee = agencyFee * 100;
	}

	public float getDaiBanFei() {
		return daiBanFei / 100;
	}

	public void setDaiBanFei(float daiBanFei) {
		this.daiBanFei = daiBanFei * 100;
	}

	public boolean isNopass() {
		return nopass;
	}

	public void setNopass(boolean nopass) {
		this.nopass = nopass;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * Points are a plain int and are not scaled.
	 */
	public int getDeductPoint() {
		return deductPoint;
	}

	public void setDeductPoint(int deductPoint) {
		this.deductPoint = deductPoint;
	}

	public boolean isFast() {
		return fast;
	}

	public void setFast(boolean fast) {
		this.fast = fast;
	}

	/**
	 * The express fee uses the same ×100 storage and is held whether fast is true or false,
	 * because nothing here links the two.
	 */
	public float getFastFei() {
		return fastFei / 100;
	}

	public void setFastFei(float fastFei) {
		this.fastFei = fastFei * 100;
	}

	/**
	 * orderState is an unchecked int, separate from status.
	 */
	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
