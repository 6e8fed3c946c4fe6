/*
 * Shows a list of coupons with single-choice checkboxes and writes the choice back onto the coupon
 * objects. getInstance keeps the caller's list and starts the selection at the first coupon
 * flagged default. Row taps move or clear selected_index, and the adapter redraws every row's
 * checkbox from that index. The use button then marks only the chosen coupon as default and calls
 * onBackPressed on mContext, so the caller reads the result from the list it passed in.
 */
package com.solsaren.honeycar.view.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Coupon;
import com.solsaren.honeycar.util.FormatUtil;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectFragment extends BaseFragment {

    private ListView address_select_listview;
    private MyAdapter adapter;
    private List<Coupon> mlist = new ArrayList<Coupon>();
    private Button btn_use_coupon;
    /**
     * Position of the chosen coupon in mlist, or -1 when none is chosen; it is the only selection
     * state, and each checkbox is derived from it when its row is bound.
     */
    private int selected_index = -1;

    /**
     * The list reference itself is stored, which is what lets the use button's changes reach the
     * caller. Only the first coupon with isDefault set is preselected: with flags [false, true,
     * true] selected_index becomes 1, and with none set it stays -1.
     */
    public static CouponSelectFragment getInstance(List<Coupon> list) {
        CouponSelectFragment couponSelectFragment = new CouponSelectFragment();
        couponSelectFragment.mlist = list;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isDefault()) {
                couponSelectFragment.selected_index = i;
                break;
            }
        }
        return couponSelectFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_coupon_select, container, false);

        address_select_listview = (ListView) rootView.findViewById(R.id.address_coupon_listview);
        btn_use_coupon = (Button) rootView.findViewById(R.id.btn_use_coupon);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("使用优惠券");
        setBackIcon();

        adapter = new MyAdapter();
        address_select_listview.setAdapter(adapter);
        address_select_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a different row moves the selection there, and tapping the chosen row
                // again clears it, so at most one coupon is chosen at a time.
                if (selected_index != position) {
                    selected_index = position;
                } else {
                    selected_index = -1;
                }
                // A redraw is needed because checkbox state lives only in selected_index, not in
                // the recycled row views.
                adapter.notifyDataSetChanged();

            }
        });


        btn_use_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is reset first, so a coupon that was default on entry loses it if
                // another coupon or none was chosen; with selected_index at -1 the list ends with
                // no default coupon.
                for (int i = 0; i < mlist.size(); i++) {
                    mlist.get(i).setIsDefault(false);
                }
                if (selected_index != -1)
                    mlist.get(selected_index).setIsDefault(true);
                mContext.onBackPressed();
            }
        });


    }

    @Override
    public void refacsh() {

    }

    @Override
    public void onSuccess(int requestID, String json) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before the base call, so the base handler starts from an empty menu on
        // this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(mContext);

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // On a fresh view the child views are looked up once and stored as the tag; on a
            // reused view they come back from the tag.
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_discount_voucher, null);
                vh = new ViewHolder();
                vh.coupon_select_checkbox = (CheckBox) convertView.findViewById(R.id.coupon_select_checkbox);
                vh.layout_hemline = (LinearLayout) convertView.findViewById(R.id.layout_hemline);
                vh.iv_lable = (ImageView) convertView.findViewById(R.id.iv_lable);
                vh.tv_employ = (TextView) convertView.findViewById(R.id.tv_employ);
                vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
                vh.tv_valid_time = (TextView) convertView.findViewById(R.id.tv_valid_time);
                vh.tv_voucher_name = (TextView) convertView.findViewById(R.id.tv_voucher_name);
                vh.tv_vouncher_explain = (TextView) convertView.findViewById(R.id.tv_vouncher_explain);
                vh.tv_discount_money = (TextView) convertView.findViewById(R.id.tv_discount_money);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Coupon dv = mlist.get(position);

            // Every styling property is set on each bind, so a recycled row keeps no state from
            // the coupon it showed before.
            vh.layout_hemline.setBackgroundColor(mContext.getResources().getColor(R.color.subject));
            vh.iv_lable.setVisibility(View.GONE);
            vh.tv_employ.setVisibility(View.GONE);
            vh.coupon_select_checkbox.setVisibility(View.VISIBLE);
            vh.tv_voucher_name.setBackgroundResource(R.drawable.frame_subject_subject_50dp);
            vh.tv_discount_money.setTextColor(mContext.getResources().getColor(R.color.subject));

            // A positive minimum marks a threshold coupon: with minimum 100 the explanation is
            // built as "满" + 100 + "可用". A minimum of zero or less gets the no-threshold label and
            // text instead.
            if (dv.getMinimum() > 0) {
                vh.tv_voucher_name.setText("满减券");
                vh.tv_vouncher_explain.setText("满" + dv.getMinimum() + "可用");
            } else {
                vh.tv_voucher_name.setText("直降券");
                vh.tv_vouncher_explain.setText("无金额门槛");
            }
            vh.tv_goods_name.setText(dv.getName());
            vh.tv_discount_money.setText("" + dv.getPrice());
            // The validity range is the effective and expiry timestamps, each formatted as
            // yyyy/MM/dd and joined with "--".
            vh.tv_valid_time.setText(FormatUtil.longToString(dv.getEffective_time(), "yyyy/MM/dd") + "--" + FormatUtil.longToString(dv.getExpires_at(), "yyyy/MM/dd"));
            // Only the row at selected_index is checked, which gives single choice in the list.
            vh.coupon_select_checkbox.setChecked(position == selected_index);
            return convertView;
        }

        class ViewHolder {
            CheckBox coupon_select_checkbox;
            LinearLayout layout_hemline;
            ImageView iv_lable;
            TextView tv_employ;

            TextView tv_discount_money;
            TextView tv_voucher_name;
            TextView tv_vouncher_explain;
            TextView tv_goods_name;

            TextView tv_valid_time;
        }
    }
}
