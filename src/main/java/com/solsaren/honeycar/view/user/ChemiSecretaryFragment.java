/*
 * Lists the messages stored through MessageDBHelper and lets the user select and delete them.
 * getMessage rebuilds list_delete from a database cursor. MyAdapter draws that same list, and the
 * check boxes and the delete handler edit it, so every part reads this one shared list. The
 * options item toggles the adapter's deitting flag, which shows the per-row check boxes and,
 * through invalidateOptionsMenu, the delete bar. Deleting removes the checked ids in the database
 * and reloads the list after a one-second progress dialog.
 */
package com.solsaren.honeycar.view.user;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.db.MessageDBHelper;
import com.solsaren.honeycar.entity.MessageItem;
import com.solsaren.honeycar.interfaces.Irefacesh;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ChemiSecretaryFragment extends BaseFragment implements Irefacesh, View.OnClickListener {

	private ListView lv_config_mymsg_secretary;
	private MyAdapter adapter;

	private TextView delete_message;
	private RelativeLayout layout_delete_bar;
	private CheckBox delete_all_radio;

	/**
	 * Holds every loaded message, not only the selected ones. Each MessageItem carries its own
	 * checked flag, which selection reads and writes.
	 */
	private List<MessageItem> list_delete = new ArrayList<MessageItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.activity_config_chemi_message, container, false);

		lv_config_mymsg_secretary = (ListView) rootView.findViewById(R.id.listivew);
		delete_message = (TextView) rootView.findViewById(R.id.delete_message);
		layout_delete_bar = (RelativeLayout) rootView.findViewById(R.id.layout_delete_bar);
		// Hidden until edit mode is turned on in onCreateOptionsMenu.
		layout_delete_bar.setVisibility(View.GONE);
		delete_all_radio = (CheckBox) rootView.findViewById(R.id.delete_all_radio);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must exist before getMessage and before any delete.
		messageDBHelper = new MessageDBHelper(mContext);

		delete_message.setOnClickListener(this);
		// Loads the list before the adapter exists. That is fine because the adapter reads
		// list_delete only when asked for rows.
		getMessage();

		// Copies the select-all box's new state to every item, then redraws so the row boxes
		// match.
		delete_all_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < list_delete.size(); i++) {
					list_delete.get(i).setChecked(delete_all_radio.isChecked());
				}
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new MyAdapter();
		lv_config_mymsg_secretary.setAdapter(adapter);
		// Runs after the list was loaded, so rows keep the read state they had before this call
		// and show it until the next reload.
		messageDBHelper.setIsReadMessage();
	}

	@Override
	public void refacsh() {

	}

	@Override
	public void setTitle() {
		actionBar.setTitle("车蜜小秘书");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Before onActivityCreated the adapter is null, so only "编辑" is offered. Afterwards the
		// title and the delete bar follow deitting: the bar is shown with "取消" and hidden with
		// "编辑".
		if (adapter != null) {
			if (adapter.deitting) {
				menu.add("取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				layout_delete_bar.setVisibility(View.VISIBLE);
			} else {
				layout_delete_bar.setVisibility(View.GONE);
				menu.add("编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} else {
			menu.add("编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess = true;
		// Any item other than home toggles edit mode once the adapter exists; the only item this
		// fragment adds is the edit/cancel one. Checks are cleared on each toggle, and
		// invalidateOptionsMenu re-runs onCreateOptionsMenu to swap the title and the bar.
		if (item.getItemId() == android.R.id.home || adapter == null) {
			isSuccess = super.onOptionsItemSelected(item);
		} else {
			adapter.deitting = !adapter.deitting;
			adapter.notifyDataSetChanged();
			for (int i = 0; i < list_delete.size(); i++) {
				list_delete.get(i).setChecked(false);
			}
			mContext.invalidateOptionsMenu();
		}
		return isSuccess;
	}

	@Override
	public void onClick(View v) {
		// 删除操作
		String ids = "";
		// Builds a comma-separated id list. For example, checked ids 3 and 7 give "3,7,", and the
		// next step trims it to "3,7".
		for (int i = 0; i < list_delete.size(); i++) {
			if (list_delete.get(i).isChecked())
				ids += list_delete.get(i).getId() + ",";
		}
		// Removes the trailing comma. With nothing checked the string stays empty and the block
		// below is skipped.
		if (ids.length() > 1) {
			ids = ids.substring(0, ids.length() - 1);
		}
		if (!TextUtils.isEmpty(ids)) {
			// The delete runs right away on this thread. The dialog that follows is a fixed
			// one-second pause, not a wait for the delete.
			messageDBHelper.deleteMessage(ids);
			final ProgressDialog dialog = new ProgressDialog(mContext, R.style.ProgressAlertDialog);
			dialog.setMessage("正在删除...");
			dialog.show();
			// Created on the main thread, so the runnable reloads list_delete and redraws on the
			// UI thread after 1000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
					// 数组更新
					getMessage();
					adapter.notifyDataSetChanged();
				}
			}, 1000);
		}
	}

	// 适配器
	class MyAdapter extends BaseAdapter {

		/**
		 * Edit-mode flag read by getView and onCreateOptionsMenu, and toggled from
		 * onOptionsItemSelected.
		 */
		public boolean deitting = false;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		public MyAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return list_delete.size();
		}

		@Override
		public Object getItem(int position) {
			return list_delete.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; database ids are read from the MessageItem
			// instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views keep the last row's contents, so every field below is set again on
			// each call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.activity_config_mymsg_secretary_item, null);

			TextView mymsg_secretary_item_date = (TextView) convertView
					.findViewById(R.id.mymsg_secretary_item_date);
			// The same stored time is formatted twice: once as a date and once as a time of day.
			mymsg_secretary_item_date.setText(FormatUtil.longToString(list_delete.get(position).getTime(),
					"yyyy年MM月dd日"));

			TextView mymsg_secretary_item_time = (TextView) convertView
					.findViewById(R.id.mymsg_secretary_item_time);
			mymsg_secretary_item_time.setText(FormatUtil.longToString(list_delete.get(position).getTime(),
					"HH:mm:ss"));

			TextView mymsg_secretary_item_message = (TextView) convertView
					.findViewById(R.id.mymsg_secretary_item_message);
			mymsg_secretary_item_message.setText(list_delete.get(position).getMessage());
			ImageView layout_config_mymsg_state = (ImageView) convertView
					.findViewById(R.id.layout_config_mymsg_state);

			// A read value of 0 shows the unread icon; any other value shows the read icon.
			if (list_delete.get(position).getStart() == 0) {
				layout_config_mymsg_state.setImageResource(R.drawable.message_no_read);
			} else {
				layout_config_mymsg_state.setImageResource(R.drawable.message_is_read);
			}
			CheckBox item_delete_radio = (CheckBox) convertView.findViewById(R.id.item_delete_radio);
			// The box is set from the model before the listener is attached, so a recycled view
			// never shows another row's state.
			item_delete_radio.setChecked(list_delete.get(position).isChecked());
			if (deitting) {
				item_delete_radio.setVisibility(View.VISIBLE);
			} else {
				item_delete_radio.setVisibility(View.GONE);
			}
			// Each bind attaches a new listener that captures this position. A tap flips the model
			// flag and clears the select-all box; no redraw is needed because the box already
			// shows the tap.
			item_delete_radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete_all_radio.setChecked(false);
					list_delete.get(position).setChecked(!list_delete.get(position).isChecked());
				}
			});
			return convertView;
		}

	}

	private Cursor cursor;
	private MessageDBHelper messageDBHelper;

	/**
	 * Clears list_delete and refills it in cursor order from the _id, time, message and read
	 * columns. The cursor is kept in a field.
	 */
	private void getMessage() {
		cursor = messageDBHelper.getAllMessage();
		list_delete.clear();
		while (cursor.moveToNext()) {
			MessageItem item = new MessageItem();
			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			String tiem_str = cursor.getString(cursor.getColumnIndex("time"));
			// Time is stored as text. A null or non-numeric value makes parseLong throw
			// NumberFormatException and stops the load.
			item.setTime(Long.parseLong(tiem_str));
			item.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			item.setStart(cursor.getInt(cursor.getColumnIndex("read")));
			list_delete.add(item);
		}
	}
}
