/*
 * Shows a red-packet "sent" record list in a RecyclerView, where one list holds the header, item
 * and footer rows, told apart by each record's itemType (0, 1 or 2). Callers change the list
 * through the append, prepend and remove methods, which send matching change notifications.
 * onCreateViewHolder builds the holder for a type, and onBindViewHolder fills it from the record
 * at that position. The header shows send totals and the user's avatar, and each item shows
 * amount, type, message and a claimed-count status.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.TimeFormatUtils;

import java.util.ArrayList;

public class SendRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecordAdapter {
    /**
     * Holds all rows, including the header and footer records, so list indexes match adapter
     * positions.
     */
    private ArrayList<RedPacketInfo> records = new ArrayList<>();
    private Context context;
    private String avatarUrl;
    private String sendText;

    public SendRecordAdapter(Context context, String username, String avatarUrl) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        // Built once from the name_str_format_send resource with the user name put in.
        this.sendText = String.format(this.context.getResources().getString(R.string.name_str_format_send), username);
    }

    /**
     * 移除指定位置数据
     *
     * @param position 指定位置
     */
    public void removeItem(int position) {
        // A bad position makes ArrayList.remove throw. Notifying after the removal lets the rows
        // below shift up by one.
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 追加单项
     *
     * @param data 要追加的数据
     */
    public void appendItem(RedPacketInfo data) {
        records.add(data);
        // The new record sits at the last index. For example, with 5 records already present the
        // notify is for position 5.
        notifyItemInserted(records.size() - 1);
    }

    /**
     * 追加多项
     *
     * @param list 要追加的数据
     */
    public void appendItems(ArrayList<RedPacketInfo> list) {
        records.addAll(list);
        // A full refresh rebinds every row instead of notifying the inserted range.
        notifyDataSetChanged();
    }

    /**
     * 在第一位插入单项，并通知第一位插入
     */
    public void prependItem(RedPacketInfo data) {
        // The record goes to the start of the list and position 0 is notified.
        records.add(0, data);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Records should carry itemType 0, 1 or 2, because those are the only types
        // onCreateViewHolder handles.
        return records.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // 0: 表头, 1: 条目, 2: 尾项
        if (viewType == 0) {
            // The casts hold because onCreateViewHolder created the holder class for this same
            // view type.
            bindHeaderViewHolder((SendHeaderHolder) holder, position);
        } else if (viewType == 1) {
            bindItemViewHolder((SendItemHolder) holder, position);
        } else if (viewType == 2) {
            bindFooterViewHolder((SendFooterHolder) holder, position);
        }
    }

    /**
     * 绑定表头item数据
     *
     * @param holder   表头ViewHolder
     * @param position item 位置
     */
    private void bindHeaderViewHolder(SendHeaderHolder holder, int position) {
        // The header record carries the send totals, which are the total money and the total
        // count.
        RedPacketInfo data = records.get(position);

        holder.username.setText(sendText);

        holder.sendAmount.setText(String.format("￥%s", data.totalMoney));
        holder.sendCount.setText(String.valueOf(data.totalCount));
        // With no avatar URL the method returns before calling Glide, so the avatar view keeps its
        // current image.
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        Glide.with(context)
                .load(avatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(holder.avatar);

    }

    /**
     * 绑定条目内容item数据
     *
     * @param holder   条目ViewHolder
     * @param position item 位置
     */
    private void bindItemViewHolder(SendItemHolder holder, int position) {
        RedPacketInfo data = records.get(position);
        holder.time.setText(TimeFormatUtils.formatTime(data.date));
        holder.amount.setText(String.format("%s元", data.moneyAmount));
        // The raw groupMoneyType value is shown as text here, where the received list turns it
        // into an icon.
        holder.moneyType.setText(data.groupMoneyType);
        // Although the view is named dealerName, it shows the record's moneyMessage.
        holder.dealerName.setText(data.moneyMessage);
        String status;
        // When every packet has been claimed the "all" format string is used, otherwise the
        // partial one. Both get takenCount and totalCount: for example, 5 of 5 picks
        // money_record_status_all, while 3 of 5 picks money_record_status.
        if (data.takenCount == data.totalCount) {
            status = context.getString(R.string.money_record_status_all);
        } else {
            status = context.getString(R.string.money_record_status);
        }
        holder.status.setText(String.format(status, data.takenCount, data.totalCount));
    }

    /**
     * 绑定尾项数据，尾项无数据需要绑定
     *
     * @param holder   尾项ViewHolder
     * @param position item 位置
     */
    private void bindFooterViewHolder(SendFooterHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // attachToRoot is false because the RecyclerView adds the row itself. The parent still
            // supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_header, parent, false);
            holder = new SendHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_send_record_list_item, parent, false);
            holder = new SendItemHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            // The footer layout is shared with the received-record list.
            holder = new SendFooterHolder(view);
        }
        // For any view type other than 0, 1 or 2 this returns null.
        return holder;
    }

    public static class SendFooterHolder extends RecyclerView.ViewHolder {
        public TextView loadingMessage;

        public SendFooterHolder(View itemView) {
            super(itemView);
            // Each child view is looked up once per holder, so later binds do no view searches.
            bindViews(itemView);
        }

        private void bindViews(View footerView) {
            loadingMessage = (TextView) footerView.findViewById(R.id.tv_loading_msg);
        }
    }

    public static class SendHeaderHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public TextView sendCount;
        public TextView sendAmount;
        public ImageView avatar;

        public SendHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View headerView) {
            username = (TextView) headerView.findViewById(R.id.tv_username);
            sendCount = (TextView) headerView.findViewById(R.id.tv_send_money_count);
            sendAmount = (TextView) headerView.findViewById(R.id.tv_send_money_amount);
            avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        }
    }

    public static class SendItemHolder extends RecyclerView.ViewHolder {
        public TextView moneyType;
        public TextView amount;
        public TextView time;
        public TextView status;
        public TextView dealerName;

        public SendItemHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            moneyType = (TextView) itemView.findViewById(R.id.tv_money_type);
            amount = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            status = (TextView) itemView.findViewById(R.id.tv_item_status);
            dealerName = (TextView) itemView.findViewById(R.id.tv_dealer_name);
        }
    }
}
