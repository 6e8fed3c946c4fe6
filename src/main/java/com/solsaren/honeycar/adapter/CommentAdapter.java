/*
 * Binds a list of Comment entries to review rows, showing the phone text from getPhoneGone, the
 * time to the minute, a star rating, the comment text and a coloured payment-type badge. getView
 * reuses rows through ViewHolder and reads each entry with getItem.
 */
package com.solsaren.honeycar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Comment;
import com.solsaren.honeycar.util.FormatUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> list;
	private LayoutInflater layoutInflater;
	private Activity mContext;

	/**
	 * mContext must be an Activity because badge colours are read from its resources. The list is
	 * held by reference, not copied.
	 */
	public CommentAdapter(Activity mContext, List<Comment> list) {
		super();
		this.list = list;
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * This only swaps the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(List<Comment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_business_info_item, null);
			viewHolder.comment_phone = (TextView) convertView.findViewById(R.id.comment_phone);
			viewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.comment_score = (RatingBar) convertView.findViewById(R.id.comment_score);
			viewHolder.comment_payment_type = (TextView) convertView.findViewById(R.id.comment_payment_type);
			viewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = getItem(position);
		viewHolder.comment_phone.setText(comment.getPhoneGone());
		// The time arrives as a long and is printed with minute precision through the yyyy-MM-dd
		// HH:mm pattern.
		viewHolder.comment_time.setText(FormatUtil.longToString(comment.getTime(), "yyyy-MM-dd HH:mm"));
		viewHolder.comment_score.setRating(comment.getScore());
		viewHolder.comment_content.setText(comment.getContent());
		// Payment type 1 gets the green maintenance-card badge. Type 0 and every unknown value
		// share the subject-coloured badge, so every code sets the text, colour and background,
		// and a recycled row never keeps the previous badge.
		switch (comment.getPaymentType()) {
		case 0:
			viewHolder.comment_payment_type.setText("车蜜基金");
			viewHolder.comment_payment_type.setTextColor(mContext.getResources().getColor(R.color.subject));
			viewHolder.comment_payment_type.setBackgroundResource(R.drawable.frame_subject_5dp);
			break;
		case 1:
			viewHolder.comment_payment_type.setText("汽车保养卡");
			viewHolder.comment_payment_type.setTextColor(mContext.getResources().getColor(R.color.green_2));
			viewHolder.comment_payment_type.setBackgroundResource(R.drawable.frame_green2_5dp);
			break;
		default:
			viewHolder.comment_payment_type.setText("车蜜基金");
			viewHolder.comment_payment_type.setTextColor(mContext.getResources().getColor(R.color.subject));
			viewHolder.comment_payment_type.setBackgroundResource(R.drawable.frame_subject_5dp);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public TextView comment_phone, comment_time, comment_content, comment_payment_type;
		public RatingBar comment_score;
	}

}
