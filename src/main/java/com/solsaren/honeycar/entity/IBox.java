package com.solsaren.honeycar.entity;

/**
 * 百宝箱中的券
 */
public class IBox {

	private int id;
	private String name;
	private int status;
	private int type;
	private String instruction;
	private int dataId;
	private String introduction;
	private String serialNo;
	private String notice;
	private int usedShopId;
	private int parValue;
	private String usedShopName;
	private String url;
	private long expireTime;
	private long createTime;
	private String goodsId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getUsedShopId() {
		return usedShopId;
	}

	public void setUsedShopId(int usedShopId) {
		this.usedShopId = usedShopId;
	}

	public int getParValue() {
		return parValue;
	}

	public void setParValue(int parValue) {
		this.parValue = parValue;
	}

	public String getUsedShopName() {
		return usedShopName;
	}

	public void setUsedShopName(String usedShopName) {
		this.usedShopName = usedShopName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getGoodsId() {
		return goodsId;
	}
}
