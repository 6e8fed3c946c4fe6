/*
 * Read-only push message: an alert with a title and text, an action with a type number and a
 * parameter, and sound, vibration and light flags.
 */
package com.solsaren.honeycar.entity;

/**
 * 个推透传消息
 */
public class GeTuiEntity {

	private Alert alert;
	private Action action;
	private boolean sound;
	private boolean vibrate;
	private boolean lights;

	/**
	 * Static nested classes, so Alert and Action can be created without an outer instance.
	 */
	public static class Alert {
		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}
	}

	public static class Action {
		private int type;
		private String param;

		public int getType() {
			return type;
		}

		public String getParam() {
			return param;
		}
	}

	public Alert getAlert() {
		return alert;
	}

	public Action getAction() {
		return action;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public boolean isLights() {
		return lights;
	}
}
