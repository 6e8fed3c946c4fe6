/*
 * Holds a fuel summary made of float amounts plus a nested Highest record. Every amount getter
 * returns the stored value divided by 100, and every setter stores its argument unchanged, so a
 * setter argument of 250 reads back as 2.5. Highest also converts its time between milliseconds
 * and whole seconds.
 */
package com.solsaren.honeycar.entity;

/**
 * 加油统计实体类
 */
public class Fuel {

	/**
	 * 汇总对象
	 */
	public static final String FUEL = "summary";

	/**
	 * 基金
	 */
	private float fund;
	/**
	 * 活动奖励油
	 */
	private float activity;
	/**
	 * 游戏收益
	 */
	private float gameGain;
	/**
	 * 最高价加油
	 */
	private Highest highest;
	/**
	 * 游戏支出乘以100
	 */
	private float gameLoss;
	/**
	 * 转入
	 */
	private float input;
	/**
	 * send, back and game carry no notes of their own, but their getters follow the same
	 * divide-by-100 rule.
	 */
	private float send;
	private float back;
	private float game;
	/**
	 * 充值
	 */
	private float Recharge;
	/**
	 * 兑换
	 */
	private float exchange;
	/**
	 * 成本
	 */
	private float cost;

	public float getFund() {
		return fund / 100;
	}

	public void setFund(float fund) {
		this.fund = fund;
	}

	public float getActivity() {
		return activity / 100;
	}

	public void setActivity(float activity) {
		this.activity = activity;
	}

	public float getGameGain() {
		return gameGain / 100;
	}

	public void setGameGain(float gameGain) {
		this.gameGain = gameGain;
	}

	public Highest getHighest() {
		return highest;
	}

	public void setHighest(Highest highest) {
		this.highest = highest;
	}

	public float getGameLoss() {
		return gameLoss / 100;
	}

	public void setGameLoss(float gameLoss) {
		this.gameLoss = gameLoss;
	}

	public float getInput() {
		return input / 100;
	}

	public void setInput(float input) {
		this.input = input;
	}

	public float getSend() {
		return send / 100;
	}

	public void setSend(float send) {
		this.send = send;
	}

	public float getBack() {
		return back / 100;
	}

	public void setBack(float back) {
		this.back = back;
	}

	public float getGame() {
		return game / 100;
	}

	public void setGame(float game) {
		this.game = game;
	}

	public float getRecharge() {
		return Recharge / 100;
	}

	/**
	 * The field name is capitalised as Recharge, so no this qualifier is needed to tell it apart
	 * from the lowercase parameter.
	 */
	public void setRecharge(float recharge) {
		Recharge = recharge;
	}

	public float getExchange() {
		return exchange / 100;
	}

	public void setExchange(float exchange) {
		this.exchange = exchange;
	}

	public float getCost() {
		return cost / 100;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	/**
	 * A non-static inner class, so every Highest instance needs an enclosing Fuel instance to be
	 * created.
	 */
	class Highest {
		/**
		 * 加油量
		 */
		private float fuel;
		/**
		 * 加油时间
		 */
		private int time;
		/**
		 * 行为
		 */
		private String action;

		/**
		 * Same hundredths rule as the outer class: a stored 1500 reads back as 15.0.
		 */
		public float getFuel() {
			return fuel / 100;
		}

		public void setFuel(float fuel) {
			this.fuel = fuel;
		}

		/**
		 * The time is held as int seconds and read back in milliseconds as a long; the setter
		 * truncates to whole seconds.
		 */
		public long getTime() {
			// The 1000L literal makes the multiplication run in long arithmetic, so a large second
			// count does not overflow int.
			return time * 1000L;
		}

		public void setTime(int time) {
			this.time = time / 1000;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

	}
}
