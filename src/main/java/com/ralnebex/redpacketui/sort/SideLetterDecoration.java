/*
 * An item decoration over a member list. For each row that starts a new sortLetters group,
 * getItemOffsets reserves a bar-high gap above the row, and onDraw paints a light bar with the
 * letters in that gap. Both steps use startsLetter, so the space reserved and the bar drawn always
 * agree. Each letter gets a single bar only when the list is ordered by sortLetters.
 */
package com.ralnebex.redpacketui.sort;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.adapter.MemberAdapter;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Draws a letter bar above the first member of each letter.
 */
public class SideLetterDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read on every layout and draw, so it must match the adapter's current rows; when the list
     * object is replaced, setmDatas must be given the new one.
     */
    private List<RPUserBean> mDatas;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barHeight;

    public SideLetterDecoration(MemberAdapter adapter) {
        mDatas = adapter.getMembers();
        barPaint.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
        textPaint.setColor(Color.GRAY);
    }

    public void setmDatas(List<RPUserBean> datas) {
        mDatas = datas;
    }

    private boolean startsLetter(int position) {
        // Rows whose userId is "-1" never get a bar, and neither do positions outside the list
        // such as NO_POSITION (-1).
        if (mDatas == null || position < 0 || position >= mDatas.size() || "-1".equals(mDatas.get(position).userId)) {
            return false;
        }
        String letters = mDatas.get(position).sortLetters;
        // A row starts a group when it is first or its letters differ from the row above. For
        // example, sortLetters A, A, B gives bars at positions 0 and 2; a row with null letters
        // gets none.
        return letters != null && (position == 0 || !letters.equals(mDatas.get(position - 1).sortLetters));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                               android.support.v7.widget.RecyclerView.State state) {
        // Sizes are worked out on first use, because the constructor has no display metrics. For
        // example, a density of 2 gives a 48 px bar and 28 px text.
        if (barHeight == 0) {
            float density = view.getResources().getDisplayMetrics().density;
            barHeight = (int) (24 * density);
            textPaint.setTextSize(14 * density);
        }
        outRect.set(0, startsLetter(parent.getChildAdapterPosition(view)) ? barHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                       android.support.v7.widget.RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsLetter(position)) {
                int bottom = child.getTop();
                // The bar fills the gap getItemOffsets left, from barHeight above the child's top
                // down to that top, inside the list's horizontal padding.
                c.drawRect(parent.getPaddingLeft(), bottom - barHeight, parent.getWidth() - parent.getPaddingRight(), bottom, barPaint);
                // Text starts half a bar in from the left padding, and its baseline sits a quarter
                // bar above the child's top, for example 12 px for a 48 px bar.
                c.drawText(mDatas.get(position).sortLetters, parent.getPaddingLeft() + barHeight / 2f,
                        bottom - barHeight / 4f, textPaint);
            }
        }
    }
}
