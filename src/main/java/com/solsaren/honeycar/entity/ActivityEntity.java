/*
 * Data holder for an activity entry: a type number and a Detail with times, texts, counts, a
 * rating and a page URL. Detail can also return that URL with the stored access token added as a
 * query parameter.
 */
package com.solsaren.honeycar.entity;

import android.app.Activity;

import com.solsaren.honeycar.util.SPUtil;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 抢油活动
 */
public class ActivityEntity {

	private int type;
	private Detail detail;

	/**
	 * Non-static inner class, so each Detail belongs to an ActivityEntity instance and cannot be
	 * created without one.
	 */
	public class Detail {
		private String activityId;
		private long beginTime;
		private long endTime;
		private String title;
		private int level;
		private String thumbnail;
		private String summary;
		private int remaining;
		private int winners;
		private int participants;
		private String url;
		private float stars;
		private int total;

		public String getActivityId() {
			return activityId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}

		public long getBeginTime() {
			return beginTime;
		}

		public void setBeginTime(long beginTime) {
			this.beginTime = beginTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public int getRemaining() {
			return remaining;
		}

		public void setRemaining(int remaining) {
			this.remaining = remaining;
		}

		public int getWinners() {
			return winners;
		}

		public void setWinners(int winners) {
			this.winners = winners;
		}

		public int getParticipants() {
			return participants;
		}

		public void setParticipants(int participants) {
			this.participants = participants;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public float getStars() {
			return stars;
		}

		public void setStars(float stars) {
			this.stars = stars;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		/**
		 * 在url后附加登录的accessToken参数
		 */
		public String getUrlWithAccessToken(Activity mContext) {
			// The token is read from stored user info on every call, so the result follows the
			// latest stored token.
			String sccesstoken = SPUtil.getUserinfo(mContext, "accessToken", "");
			try {
				// Uses ? when the URL has no query and & otherwise: a path /p becomes
				// /p?accessToken=t, while /p?a=1 becomes /p?a=1&accessToken=t.
				return url + (new URI(url).getRawQuery() == null ? "?" : "&") + "accessToken=" + sccesstoken;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// A URL that URI cannot parse comes back without the token.
			return url;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}
}
