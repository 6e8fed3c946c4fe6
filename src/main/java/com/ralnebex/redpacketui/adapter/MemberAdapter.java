/*
 * Shows group members, using a header row for the entry whose userId is "-1" and ordinary rows for
 * everyone else, and reports taps along with the user. setMembers copies the given list, and
 * getMembers returns that internal copy. getLetterPosition lets a letter index find the first
 * member under a letter. The view type of each position decides both the layout and whether an
 * avatar is loaded.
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
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表: the "任何人" entry (userId "-1") as a header row, then the members sorted by letter.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

    private final Context context;
    private ArrayList<RPUserBean> members = new ArrayList<>();
    private OnMemberSelectedListener listener;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setOnMemberSelectedListener(OnMemberSelectedListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<RPUserBean> data) {
        // Because this is a copy, later changes to the caller's list reach the adapter only
        // through another setMembers.
        members = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public ArrayList<RPUserBean> getMembers() {
        // Returns the adapter's own list; changing it changes what is shown, though no redraw is
        // triggered.
        return members;
    }

    /**
     * Position of the first member under the letter, -1 when there is none.
     */
    public int getLetterPosition(char letter) {
        // A linear scan in list order, so the first match wins; e.g. sortLetters A, B, B and
        // letter B give 1. The match is exact, so case matters.
        for (int i = 0; i < members.size(); i++) {
            String sortLetters = members.get(i).sortLetters;
            // Empty or null sortLetters are skipped rather than failing on charAt.
            if (!TextUtils.isEmpty(sortLetters) && sortLetters.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The test is on the id text, not the position, so a "-1" user anywhere gets the header
        // layout.
        return "-1".equals(members.get(position).userId) ? 0 : 1;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.rp_group_member_header, parent, false);
            // The two layouts use different view ids, so the holder is given the views found here
            // and binding treats both types alike.
            return new MemberHolder(view, (ImageView) view.findViewById(R.id.head_item_image),
                    (TextView) view.findViewById(R.id.head_item_name));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rp_group_member_item, parent, false);
        return new MemberHolder(view, (ImageView) view.findViewById(R.id.item_image),
                (TextView) view.findViewById(R.id.item_name));
    }

    @Override
    public void onBindViewHolder(final MemberHolder holder, int position) {
        final RPUserBean user = members.get(position);
        holder.name.setText(user.userNickname);
        // Header rows keep the image from their layout; only member rows get an avatar.
        if (getItemViewType(position) == 1 && !TextUtils.isEmpty(user.userAvatar)) {
            Glide.with(context)
                    .load(user.userAvatar)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(holder.avatar);
        } else if (getItemViewType(position) == 1) {
            // Clearing cancels a load left over from the row's earlier use, so that load cannot
            // later replace the default image.
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.rp_avatar);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberSelected(user, holder.getAdapterPosition());
                }
            }
        });
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        MemberHolder(View itemView, ImageView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }
    }

    public interface OnMemberSelectedListener {
        void onMemberSelected(RPUserBean user, int position);
    }
}
