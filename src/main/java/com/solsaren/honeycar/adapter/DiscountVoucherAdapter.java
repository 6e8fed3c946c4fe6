/*
 * Renders a list of coupons that all share one status, with each row's styling set by that status
 * and its content filled from one Coupon. The host passes a status code and a list. getView reuses
 * rows through a ViewHolder kept in the view's tag. It then applies status colours and labels,
 * followed by the threshold text, name, amount and validity dates. The use button hands the
 * coupon's action to AppUtil.gotoPage.
 */
package com.solsaren.honeycar.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Coupon;
import com.solsaren.honeycar.util.AppUtil;
import com.solsaren.honeycar.util.FormatUtil;

import java.util.List;

public class DiscountVoucherAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<Coupon> mlist;
	private int status;// 1-可用 2-已使用 3-已过期
	/**
	 * The list is kept by reference, so later changes to the caller's list show after the list
	 * view redraws; the status applies to every row of this adapter.
	 */
	public DiscountVoucherAdapter(Context context, int status, List<Coupon> list) {
		this.mContext = context;
		this.status = status;
		inflater = LayoutInflater.from(mContext);
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids follow position rather than any particular
		// coupon.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A row is inflated only when the list view has none to recycle; otherwise the cached
		// child views come back from the tag without new lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_discount_voucher, null);
			vh = new ViewHolder();
			vh.layout_hemline = (LinearLayout) convertView.findViewById(R.id.layout_hemline);
			vh.iv_lable = (ImageView) convertView.findViewById(R.id.iv_lable);
			vh.tv_employ = (TextView) convertView.findViewById(R.id.tv_employ);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.tv_valid_time = (TextView) convertView.findViewById(R.id.tv_valid_time);
			vh.tv_voucher_name = (TextView) convertView.findViewById(R.id.tv_voucher_name);
			vh.tv_vouncher_explain = (TextView) convertView.findViewById(R.id.tv_vouncher_explain);
			vh.tv_discount_money = (TextView) convertView.findViewById(R.id.tv_discount_money);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Coupon dv = mlist.get(position);
		
		// All three cases set the hemline colour, label visibility, use-button visibility, name
		// background and amount colour, so a recycled row is fully restyled; statuses 2 and 3
		// differ only in the label image.
		switch (status) {
		case 1:
			vh.layout_hemline.setBackgroundColor(mContext.getResources().getColor(R.color.subject));
			vh.iv_lable.setVisibility(View.GONE);
			// goType 为 "-1" 时不显示立即使用
			if (!TextUtils.equals(dv.getAction().getGoType(), "-1")) {
				vh.tv_employ.setVisibility(View.VISIBLE);
			} else {
				vh.tv_employ.setVisibility(View.GONE);
			}
			vh.tv_voucher_name.setBackgroundResource(R.drawable.frame_subject_subject_50dp);
			vh.tv_discount_money.setTextColor(mContext.getResources().getColor(R.color.subject));
			break;
		case 2:
			vh.layout_hemline.setBackgroundColor(mContext.getResources().getColor(R.color.hemline_gray));
			vh.iv_lable.setVisibility(View.VISIBLE);
			vh.tv_employ.setVisibility(View.GONE);
			vh.iv_lable.setBackgroundResource(R.drawable.icon_discount_vouncher_has_used);
			vh.tv_voucher_name.setBackgroundResource(R.drawable.frame_gray_gray_50dp);
			vh.tv_discount_money.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			break;
		case 3:
			vh.layout_hemline.setBackgroundColor(mContext.getResources().getColor(R.color.hemline_gray));
			vh.iv_lable.setVisibility(View.VISIBLE);
			vh.tv_employ.setVisibility(View.GONE);
			vh.iv_lable.setBackgroundResource(R.drawable.icon_discount_vouncher_has_overdue);
			vh.tv_voucher_name.setBackgroundResource(R.drawable.frame_gray_gray_50dp);
			vh.tv_discount_money.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			break;
		}
		
		// A coupon with a minimum of 0 or less is labelled 直降券 with 无金额门槛; above 0 the minimum
		// value is printed inside the 满…可用 text.
		if (dv.getMinimum() > 0) {// 满减
			vh.tv_voucher_name.setText("满减券");
			vh.tv_vouncher_explain.setText("满" + dv.getMinimum() + "可用");
		} else {// 代金券
			vh.tv_voucher_name.setText("直降券");
			vh.tv_vouncher_explain.setText("无金额门槛");
		}
		
		vh.tv_goods_name.setText(dv.getName());
		// Concatenating with an empty string turns the price into text, so setText receives a
		// CharSequence.
		vh.tv_discount_money.setText(dv.getPrice() + "");
		// Validity is shown as start--end, with both timestamps formatted as yyyy/MM/dd.
		vh.tv_valid_time.setText(FormatUtil.longToString(dv.getEffective_time(), "yyyy/MM/dd")
				+ "--" + FormatUtil.longToString(dv.getExpires_at(), "yyyy/MM/dd"));
		// A new listener is set on every bind, so a recycled row's button acts on the current
		// coupon, captured here as the final dv.
		vh.tv_employ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter's context must be a FragmentActivity and goType must parse as an
				// integer, or the click throws; the button is visible only in status 1 rows whose
				// goType is not "-1".
				AppUtil.gotoPage((FragmentActivity) mContext, Integer.parseInt(dv.getAction().getGoType()), dv.getAction().getParam());
				
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		LinearLayout layout_hemline;// 底部横线布局
		ImageView iv_lable;
		TextView tv_employ;// 立即使用
		TextView tv_goods_name;// 抵用商品
		TextView tv_valid_time;// 有效时间
		TextView tv_voucher_name;
		TextView tv_vouncher_explain;
		TextView tv_discount_money;
	}

}
