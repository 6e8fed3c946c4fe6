/*
 * Lists the tracking steps of a shipment, each row showing the step's zone and remark plus its
 * time. getView picks one of three row layouts by position, so the first, middle and last steps
 * can look different. Each row is built fresh on every call.
 */
package com.solsaren.honeycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.ExpressNode;
import com.solsaren.honeycar.util.FormatUtil;

import java.util.List;

public class LogisticsTrackAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ExpressNode> mlist;

	public LogisticsTrackAdapter(Context context, List<ExpressNode> list) {
		this.mContext = context;
		mlist = list;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the backing list without notifying the list view; notifyDataSetChanged is needed for a
	 * redraw.
	 */
	public void setList(List<ExpressNode> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Each call inflates anew and ignores the recycled view, which may come from another of
		// the three layouts. In a two-step list, position 0 takes the first layout and position 1
		// the last; a one-step list uses only the first.
		if (position == 0) {
			convertView = inflater.inflate(R.layout.logistics_list_item_1, null);
		}else if(position > 0 && position < mlist.size()-1){
			convertView = inflater.inflate(R.layout.logistics_list_item_2, null);
		}else if(position == mlist.size()-1){
			convertView = inflater.inflate(R.layout.logistics_list_item_3, null);
		}
		vh = new ViewHolder();
		vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		convertView.setTag(vh);
		
		// The timestamp is formatted with two spaces between date and time.
		String time = FormatUtil.longToString(mlist.get(position).getTime(), "yyyy-MM-dd  HH:mm:ss");
	
		// The state line is the zone wrapped in 【】 followed directly by the remark.
		vh.tv_state.setText("【" + mlist.get(position).getZone() + "】"+ mlist.get(position).getRemark());
		vh.tv_date.setText(time);
		return convertView;
	}

	class ViewHolder {
		TextView tv_state;
		TextView tv_date;
	}

}
