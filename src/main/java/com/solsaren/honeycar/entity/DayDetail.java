/*
 * One day's record: an id, a date, fund, gain and loss amounts, and a list of timed entries, each
 * with a fuel amount, description and action. All fields are settable and start as zero or null.
 */
package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 车蜜基金的一天
 */
public class DayDetail {

	private int id;
	private long date;
	private float fund;
	private float gain;
	private float loss;
	/**
	 * Stays null until set, so readers must handle null as well as an empty list.
	 */
	private List<Detail> detailList;

	/**
	 * Non-static inner class, so a Detail can only be created through a DayDetail instance.
	 */
	public class Detail {
		private long time;
		private float fuel;
		private String desc;
		private String action;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public float getFuel() {
			return fuel;
		}

		public void setFuel(float fuel) {
			this.fuel = fuel;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public float getFund() {
		return fund;
	}

	public void setFund(float fund) {
		this.fund = fund;
	}

	public float getGain() {
		return gain;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public float getLoss() {
		return loss;
	}

	public void setLoss(float loss) {
		this.loss = loss;
	}

	public List<Detail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<Detail> detailList) {
		this.detailList = detailList;
	}
}
