package com.solsaren.honeycar.entity.taobao;

import java.util.List;

/**
 * 淘宝客商品搜索结果
 */
public class TaoBaoModel {

	private Items items;

	public static class Items {
		private List<AitaobaoItem> aitaobao_item;

		public List<AitaobaoItem> getAitaobao_item() {
			return aitaobao_item;
		}
	}

	public Items getItems() {
		return items;
	}
}
