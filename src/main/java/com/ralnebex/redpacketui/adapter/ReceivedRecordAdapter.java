/*
 * Shows a red-packet "received" record list in a RecyclerView, where one list holds the header,
 * item and footer rows, told apart by each record's itemType (0, 1 or 2). Records are added or
 * removed through the append, prepend and remove methods, each of which tells the RecyclerView
 * which positions changed. The RecyclerView then asks for a view type, creates the holder that
 * type needs, and binds that holder from the record at the same position. The header text is built
 * once from the user name, and the avatar URL is kept for the header row.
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

public class ReceivedRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecordAdapter {
    /**
     * Holds every row in display order, header and footer included, so list positions and adapter
     * positions are the same thing.
     */
    private ArrayList<RedPacketInfo> records = new ArrayList<>();
    private Context context;
    private String avatarUrl;
    private String headerText;

    public ReceivedRecordAdapter(Context context, String username, String avatarUrl) {
        this.context = context;
        this.avatarUrl = avatarUrl;
        // Formatted once here, so a later change of user name would need a new adapter.
        this.headerText = String.format(this.context.getResources().getString(R.string.name_str_format_received), username);
    }

    /**
     * 移除指定位置数据
     *
     * @param position 指定位置
     */
    public void removeItem(int position) {
        // ArrayList.remove(int) throws IndexOutOfBoundsException for a position outside the list.
        // The notify comes after the removal so that the RecyclerView sees the rows below already
        // shifted up by one.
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
        // The new record sits at the last index. For example, with 3 records already present it
        // lands at index 3, which is size 4 minus 1.
        notifyItemInserted(records.size() - 1);
    }

    /**
     * 追加多项
     *
     * @param list 要追加的数据
     */
    public void appendItems(ArrayList<RedPacketInfo> list) {
        records.addAll(list);
        // A full refresh rebinds every visible row, not just the newly added range.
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
        // Records should carry itemType 0, 1 or 2, because those are the only types for which
        // onCreateViewHolder builds a holder.
        return records.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // 0: 头部, 1: 条目, 2: 尾项
        if (viewType == 0) {
            // The casts hold because onCreateViewHolder built the matching holder class for this
            // same view type.
            bindHeaderViewHolder((ReceivedHeaderHolder) holder, position);
        } else if (viewType == 1) {
            bindItemViewHolder((ReceivedItemHolder) holder, position);
        } else if (viewType == 2) {
            bindFooterViewHolder((ReceivedFooterHolder) holder, position);
        }
    }

    /**
     * 绑定头部ViewHolder数据
     */
    private void bindHeaderViewHolder(ReceivedHeaderHolder holder, int position) {
        // The header record carries the totals, which are the total money, the received count and
        // the best count.
        RedPacketInfo data = records.get(position);
        holder.username.setText(headerText);
        holder.totalAmount.setText(String.format("￥%s", data.totalMoney));
        holder.receivedCount.setText(String.valueOf(data.totalCount));
        holder.bestCount.setText(String.valueOf(data.bestCount));
        // With no avatar URL the method returns before calling Glide, so the avatar view keeps
        // whatever image it already shows.
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        // The placeholder shows while the image loads and the error drawable replaces it if the
        // load fails. Both use the same default avatar.
        Glide.with(context)
                .load(avatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(holder.avatar);
    }

    /**
     * 绑定条目ViewHolder数据
     */
    private void bindItemViewHolder(ReceivedItemHolder holder, int position) {
        RedPacketInfo data = records.get(position);
        holder.time.setText(TimeFormatUtils.formatTime(data.date));
        holder.amount.setText(String.format("%s元", data.moneyAmount));
        holder.recipientName.setText(data.toNickName);
        // equals is called on groupMoneyType, so that field must not be null.
        if (data.groupMoneyType.equals("rand")) {//拼手气红包则显示拼手气icon
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        } else if (data.groupMoneyType.equals("member")) {//专属红包则显示专属icon
            holder.randomIcon.setVisibility(View.VISIBLE);
            holder.randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
        } else {
            // Holders are recycled, so the icon has to be hidden explicitly. Otherwise an icon
            // made visible for an earlier record would stay on screen.
            holder.randomIcon.setVisibility(View.GONE);
        }
        holder.message.setText(data.moneyMessage);
        //头像为空时，则把头像置为none
        if(TextUtils.isEmpty(data.fromAvatarUrl)){
            // This writes into the record itself, so every later bind of the same record sees
            // "none" as well. Glide still gets a request, and the error drawable covers the failed
            // load.
            data.fromAvatarUrl = "none";
        }
        Glide.with(context)
                .load(data.fromAvatarUrl)
                .error(R.drawable.rp_avatar)
                .placeholder(R.drawable.rp_avatar)
                .transform(new AvatarTransformation(context))
                .into(holder.avatar);
    }


    /**
     * 绑定尾项ViewHolder数据，尾项无数据需要绑定
     */
    private void bindFooterViewHolder(ReceivedFooterHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // attachToRoot is false because the RecyclerView attaches the row itself. The parent
            // is still passed so the layout params from the XML apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_received_record_list_header, parent, false);
            holder = new ReceivedHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_received_record_list_item, parent, false);
            holder = new ReceivedItemHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_record_list_footer, parent, false);
            // The footer layout is shared with the sent-record list.
            holder = new ReceivedFooterHolder(view);
        }
        // For any view type other than 0, 1 or 2 this returns null.
        return holder;
    }

    public static class ReceivedFooterHolder extends RecyclerView.ViewHolder {
        public TextView loadingMessage;

        public ReceivedFooterHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per holder, so binding a row does no view search.
            bindViews(itemView);
        }

        private void bindViews(View footerView) {
            loadingMessage = (TextView) footerView.findViewById(R.id.tv_loading_msg);
        }
    }

    public static class ReceivedHeaderHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public TextView receivedCount;
        public TextView totalAmount;
        public ImageView avatar;
        public TextView bestCount;

        public ReceivedHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View headerView) {
            username = (TextView) headerView.findViewById(R.id.tv_username);
            receivedCount = (TextView) headerView.findViewById(R.id.tv_received_count);
            totalAmount = (TextView) headerView.findViewById(R.id.tv_received_money_amount);
            // The header and item layouts use different avatar view IDs.
            avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
            bestCount = (TextView) headerView.findViewById(R.id.tv_best_count);
        }
    }

    public static class ReceivedItemHolder extends RecyclerView.ViewHolder {
        public TextView recipientName;
        public TextView amount;
        public TextView time;
        public TextView message;
        public ImageView avatar;
        public ImageView randomIcon;

        public ReceivedItemHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            // Although the field is named recipientName, the item binder fills it with the
            // record's toNickName.
            recipientName = (TextView) itemView.findViewById(R.id.tv_money_to_user);
            amount = (TextView) itemView.findViewById(R.id.tv_item_money_amount);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            message = (TextView) itemView.findViewById(R.id.tv_item_money_msg);
            avatar = (ImageView) itemView.findViewById(R.id.iv_record_avatar_icon);
            // The same view shows either the random icon or the exclusive icon, chosen by
            // groupMoneyType.
            randomIcon = (ImageView) itemView.findViewById(R.id.iv_random_icon);
        }
    }
}
