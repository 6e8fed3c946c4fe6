/*
 * Shows a group packet's detail as one list. Row 0 is the packet header, drawn by
 * SinglePacketDetailFragment.showPacketHeader, and each later row is one receiver's record with
 * nickname, time, amount and avatar. newInstance copies the "head" and "list" entries of the
 * detail map into the arguments, initView reads them back into the head and records fields, and
 * the inner adapter draws from those fields. The other newInstance parameters are not used.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群红包详情: the packet ("head") above the list of who took how much ("list").
 */
public class GroupPacketDetailFragment extends BaseFragment2 {

    /**
     * The packet itself, bound into the header row.
     */
    private RedPacketInfo head;
    /**
     * One RedPacketInfo per receiver, in list order; never null after initView.
     */
    private ArrayList<RedPacketInfo> records;

    /**
     * The map is the detail answer with "head" (RedPacketInfo) and "list" (ArrayList of
     * RedPacketInfo); the packet's direction and the other side's nickname and avatar are not shown
     * here.
     */
    @SuppressWarnings("unchecked")
    public static GroupPacketDetailFragment newInstance(HashMap<String, Object> moneyDetail, String msgDirect,
                                                        String toNickName, String toAvatarUrl) {
        // moneyDetail must not be null, its "head" value must be a RedPacketInfo and its "list"
        // value an ArrayList, or the casts below throw.
        GroupPacketDetailFragment fragment = new GroupPacketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("head", (RedPacketInfo) moneyDetail.get("head"));
        args.putParcelableArrayList("list", (ArrayList<RedPacketInfo>) moneyDetail.get("list"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_packet_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        head = getArguments().getParcelable("head");
        records = getArguments().getParcelableArrayList("list");
        // A missing list becomes empty, so the adapter still shows the header alone.
        if (records == null) {
            records = new ArrayList<>();
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.money_detail_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new DetailAdapter());
    }

    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row for the header: with 3 records the list has 4 rows.
            return records.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header at position 0 and type 1 is every record row;
            // onCreateViewHolder picks the layout by it.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.rp_details_list_header : R.layout.rp_details_list_item;
            // The holder keeps no view references; onBindViewHolder looks the child views up on
            // each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (position == 0) {
                SinglePacketDetailFragment.showPacketHeader(view, head);
                return;
            }
            // Rows are shifted by one for the header, so position 1 shows records.get(0).
            RedPacketInfo info = records.get(position - 1);
            ((TextView) view.findViewById(R.id.tv_money_to_user)).setText(info.toNickName);
            ((TextView) view.findViewById(R.id.tv_time)).setText(TimeFormatUtils.formatTime(info.date));
            ((TextView) view.findViewById(R.id.tv_item_money_amount)).setText(String.format("%s元", info.moneyAmount));
            // Glide is called only with a non-empty URL; it shows rp_avatar while loading and on
            // failure, and crops the image through AvatarTransformation.
            if (!TextUtils.isEmpty(info.toAvatarUrl)) {
                Glide.with(context)
                        .load(info.toAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into((ImageView) view.findViewById(R.id.iv_item_avatar_icon));
            }
        }
    }
}
