/*
 * Holds five completion flags, all false by default, and derives a count of how many of them are
 * set.
 */
package com.solsaren.honeycar.entity;

public class Honor {

	private boolean register; // 注册成功
	private boolean setting; // 设置资料
	private boolean drivinglicense; // 驾驶证认证
	private boolean carlicense; // 行驶证认证
	private boolean bindsn; // 绑定设备

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public boolean isSetting() {
		return setting;
	}

	public void setSetting(boolean setting) {
		this.setting = setting;
	}

	public boolean isDrivinglicense() {
		return drivinglicense;
	}

	public void setDrivinglicense(boolean drivinglicense) {
		this.drivinglicense = drivinglicense;
	}

	public boolean isCarlicense() {
		return carlicense;
	}

	public void setCarlicense(boolean carlicense) {
		this.carlicense = carlicense;
	}

	public boolean isBindsn() {
		return bindsn;
	}

	public void setBindsn(boolean bindsn) {
		this.bindsn = bindsn;
	}

	/**
	 * Counts each true flag once, so the result ranges from 0 to 5; for example, register and
	 * bindsn true with the rest false gives 2. The count is recomputed on every call, not stored.
	 */
	public int getCount() {
		int count = 0;
		if (register) {
			count++;
		}
		if (setting) {
			count++;
		}
		if (drivinglicense) {
			count++;
		}
		if (carlicense) {
			count++;
		}
		if (bindsn) {
			count++;
		}

		return count;
	}
}
