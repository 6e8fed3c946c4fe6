package com.solsaren.honeycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.GoodsBoxDBHelper;
import com.solsaren.honeycar.entity.IBox;
import com.solsaren.honeycar.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists vouchers from the local goods-box store, filtered by the status given at construction.
 */
public class BusinessVoucherAdapter extends BaseAdapter {

	private List<IBox> mlist;
	private Context mContext;
	private LayoutInflater inflater;

	private int status;

	/**
	 * The list is loaded from the database right away, so the adapter has rows before any refresh.
	 */
	public BusinessVoucherAdapter(Context context, int status) {
		this.mContext = context;
		this.mlist = new ArrayList<IBox>();
		this.status = status;
		inflater = LayoutInflater.from(mContext);

		getList();
	}

	/**
	 * Replaces the whole list with a fresh query; status is passed as a string, e.g. 2 becomes
	 * "2".
	 */
	private void getList() {
		mlist = GoodsBoxDBHelper.getGoodsBox(mContext, status + "");
	}



	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for a position past the end.
		if (mlist.size() > position) {
			return mlist.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reloads from the database before notifying, so observers see the new rows; reversing the
	 * order would redraw stale data.
	 */
	@Override
	public void notifyDataSetChanged() {
		getList();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater
					.inflate(R.layout.goodsbox_list_item, null);
			holder = new ViewHolder();
			holder.rlayout = (RelativeLayout) convertView
					.findViewById(R.id.rlayout);

			holder.tv_ibox_name = (TextView) convertView
					.findViewById(R.id.tv_ibox_name);
			holder.tv_buy_time = (TextView) convertView
					.findViewById(R.id.tv_buy_time);
			holder.tv_surplus_time = (TextView) convertView
					.findViewById(R.id.tv_surplus_time);
			holder.tv_buy_value = (TextView) convertView
					.findViewById(R.id.tv_buy_value);
			holder.tv_shop = (TextView) convertView
					.findViewById(R.id.tv_shop);

			holder.tv_instructions = (TextView) convertView
					.findViewById(R.id.tv_instructions);
			holder.tv_label = (TextView) convertView
					.findViewById(R.id.tv_label);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list may have been reloaded since the count was taken, so the position must still be
		// below its size.
		final IBox ibox = mlist.get(position);



        // Status 3 forces the grey style whatever the type; any other status takes its colours
        // from the type.
        switch (ibox.getStatus()) {
            case 3:
                holder.rlayout.setBackgroundResource(R.drawable.voucher_grey);
                holder.tv_shop.setTextColor(mContext.getResources().getColor(R.color.font));
                holder.tv_instructions.setTextColor(mContext.getResources().getColor(R.color.font));
                holder.tv_label.setText("已过期");
                break;
            default:
                // Only statuses 1 and 2 set a label here; other values leave the recycled label
                // text as it was.
                if (ibox.getStatus()==1) {
                    holder.tv_label.setText("点击使用");
                }else if (ibox.getStatus()==2) {
                    holder.tv_label.setText("已使用");
                }
                // Types other than 1 to 3 keep the background and colours from the recycled row.
                switch (ibox.getType()) {
                    case 1:
                        holder.rlayout.setBackgroundResource(R.drawable.voucher_cyan);
                        holder.tv_shop.setTextColor(mContext.getResources().getColor(R.color.dbae5));
                        holder.tv_instructions.setTextColor(mContext.getResources().getColor(R.color.dbae5));
                        break;
                    case 2:
                        holder.rlayout.setBackgroundResource(R.drawable.voucher_orange);
                        holder.tv_shop.setTextColor(mContext.getResources().getColor(R.color.subject));
                        holder.tv_instructions.setTextColor(mContext.getResources().getColor(R.color.subject));
                        break;
                    case 3:
                        holder.rlayout.setBackgroundResource(R.drawable.voucher_green);
                        holder.tv_shop.setTextColor(mContext.getResources().getColor(R.color.aed03d));
                        holder.tv_instructions.setTextColor(mContext.getResources().getColor(R.color.aed03d));
                        break;
                    default:
                        break;
                }
                break;
        }

		final String buyTime = FormatUtil.longToString(ibox.getCreateTime(), "yyyy-MM-dd HH:mm");
		holder.tv_ibox_name.setText(ibox.getName());
		holder.tv_buy_time.setText(buyTime);

		// This pattern has two spaces between date and time, unlike the purchase time above.
		final String expireAtTime = FormatUtil.longToString(ibox.getExpireTime(), "yyyy-MM-dd  HH:mm");
		holder.tv_surplus_time.setText(expireAtTime);
		// Integer division by 100 drops the remainder, e.g. 1050 shows as "10".
		holder.tv_buy_value.setText(ibox.getParValue()/100 + "");
		holder.tv_shop.setText(ibox.getUsedShopName());
		holder.tv_instructions.setText(ibox.getInstruction());





		return convertView;
	}

	class ViewHolder{
		TextView tv_ibox_name,tv_buy_time,tv_surplus_time,tv_buy_value,tv_shop,tv_instructions, tv_label;
		RelativeLayout rlayout;
	}


}
