package com.solsaren.honeycar.entity;

import java.util.List;

/**
 * 物流信息
 */
public class LogisticsInfo {

	private List<ExpressNode> list;
	private Company company;
	private String expressNo;
	private String statusDesc;

	public static class Company {
		private String logo;
		private String shortName;

		public String getLogo() {
			return logo;
		}

		public String getShortName() {
			return shortName;
		}
	}

	public List<ExpressNode> getList() {
		return list;
	}

	public Company getCompany() {
		return company;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public String getStatusDesc() {
		return statusDesc;
	}
}
