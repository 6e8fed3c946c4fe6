/*
 * Shows BankInfo rows and reports remove taps to a listener; the adapter never removes a card on
 * its own. The owner loads cards with setCardList and later calls removeItem with the position the
 * listener reported.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 银行卡列表: bank name, card number end and a remove button per card.
 */
public class BankCardListAdapter extends RecyclerView.Adapter<BankCardListAdapter.CardHolder> {

    private final Context context;
    private ArrayList<BankInfo> cards = new ArrayList<>();
    private OnRemoveCardListener listener;

    public BankCardListAdapter(Context context) {
        this.context = context;
    }

    public void setOnRemoveCardListener(OnRemoveCardListener listener) {
        this.listener = listener;
    }

    public void setCardList(ArrayList<BankInfo> cardList) {
        // The caller's list is kept, not copied, so removeItem also shortens that list.
        cards = cardList;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        cards.remove(position);
        // Only the removed row is notified; rows after it are not rebound, so any position
        // captured at bind time would go stale.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.rp_card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final BankInfo info = cards.get(position);
        holder.bankName.setText(info.bankName);
        // Only the stored suffix is shown behind a fixed mask, e.g. suffix 1234 shows **** ****
        // **** 1234.
        holder.cardNo.setText("**** **** **** " + info.cardSuffix);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than taken from bind, so it stays
                    // right after earlier rows are removed.
                    listener.onRemoveCard(info, holder.getAdapterPosition());
                }
            }
        });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView bankName;
        final TextView cardNo;
        final View remove;

        CardHolder(View itemView) {
            super(itemView);
            bankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            cardNo = (TextView) itemView.findViewById(R.id.tv_bankcard_no);
            remove = itemView.findViewById(R.id.btn_delete_card);
        }
    }

    public interface OnRemoveCardListener {
        void onRemoveCard(BankInfo bankInfo, int position);
    }
}
