package com.solsaren.honeycar.entity.taobao;

/**
 * 淘宝客商品
 */
public class AitaobaoItem {

	private String open_iid;
	private String pic_url;
	private String title;
	private String price;
	private String promotion_price;
	private String shop_type;

	public String getOpen_iid() {
		return open_iid;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getPromotion_price() {
		return promotion_price;
	}

	public String getShop_type() {
		return shop_type;
	}
}
