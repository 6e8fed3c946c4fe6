/*
 * Binds one row per PayTypeInfo, choosing icon, label and limit text by payType, and greys rows
 * whose availability flag is false. The adapter only draws: it has no click handling and does not
 * skip unusable rows. setPayTypeList keeps the given list itself and redraws everything.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 支付方式列表. payType 0 change, 1 bank card, 2 add a card, 3 Alipay. Unusable rows (change
 * short, card over its limit) are greyed.
 */
public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeHolder> {

    private final Context context;
    private ArrayList<PayTypeInfo> payTypes = new ArrayList<>();

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setPayTypeList(ArrayList<PayTypeInfo> list) {
        payTypes = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return payTypes.size();
    }

    @Override
    public PayTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayTypeHolder(LayoutInflater.from(context).inflate(R.layout.rp_choose_pay_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PayTypeHolder holder, int position) {
        PayTypeInfo info = payTypes.get(position);
        // These defaults are reset on every bind, because a recycled holder may still show an
        // earlier row's limit or grey colour.
        boolean enabled = true;
        String limit = "";
        switch (info.payType) {
            case 0:
                holder.icon.setImageResource(info.changeAvailable ? R.drawable.rp_change_icon : R.drawable.rp_change_icon_grey);
                // Example: a balance of 12.50 gives the small_change text followed by (￥12.50).
                holder.type.setText(String.format("%s(￥%s)", context.getString(R.string.small_change), info.changeBalance));
                enabled = info.changeAvailable;
                break;
            // This case and case 3 are always drawn enabled and never have a limit line.
            case 2:
                holder.icon.setImageResource(R.drawable.rp_add_card_icon);
                holder.type.setText(R.string.add_bankcard);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.rp_alipay_icon);
                holder.type.setText(R.string.ali_pay);
                break;
            // Every payType not matched above, 1 included, is drawn as a bank card whose
            // availability comes from jdAvailable.
            default:
                holder.icon.setImageResource(info.jdAvailable ? R.drawable.rp_jd_icon : R.drawable.rp_jd_grey_icon);
                // Example: bank name X and suffix 1234 give X(1234); the limit line joins the
                // single_limit text and singleLimit.
                holder.type.setText(String.format("%s(%s)", info.bankName, info.cardSuffix));
                limit = String.format("%s ￥%s", context.getString(R.string.single_limit), info.singleLimit);
                enabled = info.jdAvailable;
                break;
        }
        holder.limit.setText(limit);
        // An empty limit hides the line entirely, so rows without one take no space.
        holder.limit.setVisibility(limit.isEmpty() ? View.GONE : View.VISIBLE);
        // Only the label changes colour; the grey icon variant was already chosen in the case
        // above.
        holder.type.setTextColor(context.getResources().getColor(enabled ? R.color.text_black : R.color.text_light_grey));
    }

    static class PayTypeHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView type;
        final TextView limit;

        PayTypeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_pay_icon);
            type = (TextView) itemView.findViewById(R.id.tv_pay_type);
            limit = (TextView) itemView.findViewById(R.id.tv_pay_type_limit);
        }
    }
}
