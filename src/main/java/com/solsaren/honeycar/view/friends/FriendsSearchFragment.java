/*
 * A search screen for finding friends: text typed into the SearchView is mirrored into a row that
 * appears under the field. Submitting from the keyboard, tapping the search icon, or tapping the
 * SearchView's search button opens FriendsSearchResultFragment with the keyword. The result
 * fragment is added to fm_null with slide animations and placed on the back stack.
 */
package com.solsaren.honeycar.view.friends;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseFragment;

/**
 * @ClassName: FriendsSearchFragment
 * @Description: 查找好友Fragment
 */
@SuppressWarnings({"unused", "deprecation"})
public class FriendsSearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 搜索后显示布局
     */
    private LinearLayout search_layout;
    // Holds the last non-empty query; onClick reads the keyword from here rather than from the
    // SearchView.
    private TextView search_value;
    private ImageView search_search;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_friends_search,
                container, false);
        search_search = (ImageView) rootView.findViewById(R.id.search_search);
        search_value = (TextView) rootView.findViewById(R.id.search_value);
        search_layout = (LinearLayout) rootView
                .findViewById(R.id.search_layout);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Icon taps go to onClick, which validates the mirrored text before searching.
        search_search.setOnClickListener(this);
        setBackIcon();

        // 输入框
        searchView.clearFocus();
        // Opens the search field expanded instead of as a collapsed icon.
        searchView.setIconified(false);
        /** 设置字体颜色 **/
        SearchView.SearchAutoComplete mEdit = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        // Typed text is recoloured by finding the SearchView's inner text field through its own
        // id.
        mEdit.setTextColor(mContext.getResources().getColor(R.color.subject));
        // The hint is coloured grey with an HTML font tag parsed by Html.fromHtml.
        searchView.setQueryHint(Html.fromHtml("<font color = #808080>手机号/邀请码/昵称</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // Uses this fragment's own manager, so the result fragment goes into fm_null
                // inside the same container.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                        R.anim.dock_left_exit, R.anim.dock_left_enter,
                        R.anim.dock_right_exit);
                fragmentTransaction.add(R.id.fm_null,
                        FriendsSearchResultFragment.getInstance(keyword));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                // Returning true marks the submit as handled, so the SearchView runs no default
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text hides the row; any other text shows it and copies the text in.
                if (TextUtils.isEmpty(newText)) {
                    search_layout.setVisibility(View.GONE);
                } else {
                    search_layout.setVisibility(View.VISIBLE);
                    search_value.setText(newText);
                }
                // Returning false leaves any default text-change handling to the SearchView.
                return false;
            }
        });
        // Taps on the SearchView's search button also go to onClick.
        searchView.setOnSearchClickListener(this);
    }

    @Override
    public void refacsh() {
    }

    @Override
    public void onSuccess(int WebServiceID, String JSons) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        String content = search_value.getText().toString();
        // An empty keyword shows a toast and opens nothing; otherwise the same transaction as a
        // keyboard submit is run.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mContext, "请输入搜索信息", Toast.LENGTH_SHORT).show();
        } else {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.dock_right_enter,
                    R.anim.dock_left_exit, R.anim.dock_left_enter,
                    R.anim.dock_right_exit);
            fragmentTransaction.add(R.id.fm_null,
                    FriendsSearchResultFragment.getInstance(content));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
