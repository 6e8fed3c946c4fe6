/*
 * Shows the chosen violations as two-line text rows with one total line below them. The list is
 * handed over through getInstance and is only read in onActivityCreated, which runs after
 * onCreateView has found both views.
 */
package com.solsaren.honeycar.view.peccancy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.entity.Peccancy;
import com.solsaren.honeycar.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章代办：列出选中的违章，合计罚款、滞纳金与代办费（同PeccancyFragment的合计）
 */
public class PeccancyCommitFragment extends BaseFragment {

	private List<Peccancy> list;
	private ListView peccancy_commit_list;
	private TextView peccancy_commit_total;

	public static PeccancyCommitFragment getInstance(List<Peccancy> list) {
		PeccancyCommitFragment fragment = new PeccancyCommitFragment();
		// The list is kept in a field, not in the arguments Bundle, so a fragment that the system
		// rebuilds starts with null here.
		fragment.list = list;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_peccancy_commit, container, false);
		peccancy_commit_list = (ListView) rootView.findViewById(R.id.peccancy_commit_list);
		peccancy_commit_total = (TextView) rootView.findViewById(R.id.peccancy_commit_total);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("违章代办");
		setBackIcon();
		List<String> rows = new ArrayList<String>();
		float total = 0;
		// A null list counts as empty, which gives no rows and the text 共0条，合计0.0元.
		if (list == null) {
			list = new ArrayList<Peccancy>();
		}
		for (Peccancy peccancy : list) {
			rows.add(peccancy.getWeiFaSheJiang() + " " + peccancy.getWeiFaDiZhi() + "\n"
					+ peccancy.getWeiFaXinWeiMingCheng() + "  罚款" + peccancy.getFaKuanJinHe());
			// Each row shows only the fine, but the total also adds the overdue fine and the
			// agency fee. For example, 200 + 50 + 30 adds 280.0 to the float sum.
			total += peccancy.getFaKuanJinHe() + peccancy.getOverdueFine() + peccancy.getDaiBanFei();
		}
		peccancy_commit_list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
		peccancy_commit_total.setText("共" + list.size() + "条，合计" + total + "元");
	}

	@Override
	public void refacsh() {

	}
}
