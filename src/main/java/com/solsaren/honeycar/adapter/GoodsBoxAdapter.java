/*
 * Base list adapter that reuses recycled rows of one layout and gives each row a holder caching
 * child views by id. Binding each row is left to the subclass's getItemView.
 */
package com.solsaren.honeycar.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsaren.honeycar.R;

import java.util.List;

/**
 * 百宝箱列表的适配器，行布局为goodsbox_list_item，子类填充各行
 */
public abstract class GoodsBoxAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected List<T> mlist;

	public GoodsBoxAdapter(Activity context, List<T> list) {
		this.mContext = context;
		this.mlist = list;
	}

	/**
	 * Keeps the caller's list object itself and redraws the list view.
	 */
	public void replaceAll(List<T> list) {
		this.mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list shows no rows.
		return mlist.size();
	}

	@Override
	public T getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goodsbox_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called for new and recycled rows alike, so subclasses must set every view each time; the
		// returned view is not used.
		getItemView(position, convertView, holder);
		return convertView;
	}

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	public class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View view = views.get(id);
			// The first lookup result is cached, but a null result is cached too, so a missing id
			// is searched again on every call.
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			// Unchecked cast: asking for the wrong view type fails with ClassCastException where
			// the caller assigns the result.
			return (V) view;
		}
	}
}
