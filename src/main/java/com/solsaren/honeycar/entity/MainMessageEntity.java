package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 首页推荐的一组内容
 */
public class MainMessageEntity {

	private String title;
	private String image;
	private boolean visibility;
	private int goType;
	private Param param;
	private List<RowsInfo> dataList;

	public static class RowsInfo {
		private int type;
		private List<DateInfo> data;

		public int getType() {
			return type;
		}

		public List<DateInfo> getData() {
			return data;
		}
	}

	public static class DateInfo {
		private int goType;
		private Param param;
		private long expireTime;
		private String desc;
		private String image;

		public int getGoType() {
			return goType;
		}

		public Param getParam() {
			return param;
		}

		public long getExpireTime() {
			return expireTime;
		}

		public String getDesc() {
			return desc;
		}

		public String getImage() {
			return image;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public boolean isVisibility() {
		return visibility;
	}

	public int getGoType() {
		return goType;
	}

	public Param getParam() {
		return param;
	}

	public List<RowsInfo> getDataList() {
		return dataList;
	}
}
