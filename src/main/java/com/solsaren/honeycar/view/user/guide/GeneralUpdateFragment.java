/*
 * Edits one text value shown in another screen's TextView and reports the change through a map the
 * caller supplies. getInstance captures the source TextView, the label and the map, and
 * onCreateView reads that TextView, so the fragment must be built through getInstance. The source
 * view's id decides the rules. For a nickname, length is trimmed live, and on save each field is
 * checked. A value that passes is put into the map under its field's key and copied back into the
 * source view. The screen then pops itself.
 */
package com.solsaren.honeycar.view.user.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsaren.honeycar.R;
import com.solsaren.honeycar.view.BaseFragment;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 通用修改
 * 
 */
public class GeneralUpdateFragment extends BaseFragment {

	private EditText config_guide_general_edit;
	private TextView config_guide_general_text;
	private InputMethodManager inputMethodManager;
	private String title;
	private TextView request_txt;
	private CharSequence oldText;
	private Map<String, Object> new_object;

	/**
	 * 
	 * @param title
	 *            标题
	 * @param request_txt
	 *            原始文本框
	 * @param new_object
	 *            修改后的值
	 */
	public static GeneralUpdateFragment getInstance(String title,
			TextView request_txt, Map<String, Object> new_object) {
		GeneralUpdateFragment fragment = new GeneralUpdateFragment();
		// These three fields are plain instance fields, not arguments, so they live only on the
		// instance that getInstance builds.
		fragment.title = title;
		fragment.request_txt = request_txt;
		fragment.new_object = new_object;
		// The source text is kept here so that updateText can skip writing it back when the user
		// saved it unchanged.
		fragment.oldText = request_txt.getText();
		return fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_config_guide_general,
				container, false);
		config_guide_general_edit = (EditText) rootView
				.findViewById(R.id.config_guide_general_edit);
		config_guide_general_text = (TextView) rootView
				.findViewById(R.id.config_guide_general_text);

		// Prefill with the current value, then place the cursor after the last character so typing
		// appends.
		config_guide_general_edit.setText(request_txt.getText());
		CharSequence text = config_guide_general_edit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		// 如果是昵称，限制为16个GBK字节
		if(request_txt.getId() == R.id.config_guide_user_name){
			// Enforces the 16-byte GBK limit as the user types. Calling setText inside the watcher
			// fires it again, but the shorter text passes the check, so the recursion stops after
			// one round.
			config_guide_general_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					String user_name = config_guide_general_edit.getText().toString().trim();
					// Each GBK character takes one or two bytes. So 8 two-byte characters fit
					// exactly, and a 9th one pushes the total to 18 and triggers the cut.
					if(user_name.getBytes(Charset.forName("GBK")).length>16){
						int length = 0;
						int size = 0;
						// Counts how many leading characters fit in 16 bytes. For 15 ASCII letters
						// plus one two-byte character, the size reaches 15 and then 17, so the
						// loop breaks with length 15. Because the total is over 16 bytes, the
						// break always comes before the loop runs past the end of the string.
						for (int i = 0; i < 16; i++) {
							size += String.valueOf(user_name.charAt(i)).getBytes(Charset.forName("GBK")).length;
							if(size>16)
								break;
							length++;
						}
						String newStr = user_name.substring(0, length);
						config_guide_general_edit.setText(newStr);
						Spannable spanText = config_guide_general_edit.getText();
						Selection.setSelection(spanText, newStr.length());
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		
		config_guide_general_text.setText(title);
		// A clickable root consumes taps, so they do not fall through to views under this
		// fragment.
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("修改" + title);
		setBackIcon();
		inputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard at once for the prefilled field.
		inputMethodManager.showSoftInput(config_guide_general_edit,
				InputMethodManager.SHOW_FORCED);
		// The single "save" action is always shown on the toolbar. It is handled by the listener
		// below.
		toolbar.getMenu()
				.add("保存")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// The source view's id picks the map key and the check. An id not listed here does
				// nothing, and the screen stays open.
				switch (request_txt.getId()) {
				// 昵称修改
				case R.id.config_guide_user_name:
					String user_name = config_guide_general_edit.getText()
							.toString().trim();
					
					// Checked again at save time, since the live watcher measures the text after
					// trimming but only cuts when it overflows.
					if(user_name.getBytes(Charset.forName("GBK")).length>16){
						Toast.makeText(mContext, "昵称长度最大不能超过16字",
								Toast.LENGTH_SHORT).show();
					}else{
						new_object.put("screenName", user_name);
						updateText();
						mContext.onBackPressed();
					}
					
					break;
				// 简介
				case R.id.config_guide_uesr_info:
					// The profile text is saved without trimming or any check.
					new_object.put("signature", config_guide_general_edit
							.getText().toString());
					updateText();
					mContext.onBackPressed();
					break;
				// 车牌号
				case R.id.config_car_no:
					String carNo = config_guide_general_edit.getText()
							.toString();
					// Needs exactly 7 characters: one CJK character, then one letter or
					// underscore, then five letters, digits or underscores.
					if (carNo.matches("^[\u4e00-\u9fa5]{1}[A-Z_a-z]{1}[A-Z_a-z_0-9]{5}$")) {
						new_object.put("carNo", carNo);
						updateText();
						mContext.onBackPressed();
					} else
						Toast.makeText(mContext, "车牌号格式不正确 ,请重新输入",
								Toast.LENGTH_SHORT).show();
					break;
				// 车架号
				case R.id.config_car_vin:
					// The frame number must be exactly 17 characters long. Its content is not
					// checked.
					if (config_guide_general_edit.getText().toString().length() == 17) {
						new_object.put("vin", config_guide_general_edit
								.getText().toString());
						updateText();
						mContext.onBackPressed();
					} else
						Toast.makeText(mContext, "车架号格式不正确",
								Toast.LENGTH_SHORT).show();
					break;
				// 发动机
				case R.id.config_car_engineNo:
					// An engine number of up to 15 characters passes, and so does an empty one.
					if (config_guide_general_edit.getText().toString().length() > 15) {
						Toast.makeText(mContext, "发动机号格式不正确",
								Toast.LENGTH_SHORT).show();
					} else {
						new_object.put("engineNo", config_guide_general_edit
								.getText().toString());
						updateText();
						mContext.onBackPressed();
					}
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void refacsh() {
	}

	@Override
	public void onSuccess(int requestId, String result) {
	}

	@Override
	public void onDestroy() {
		inputMethodManager.hideSoftInputFromWindow(
				config_guide_general_edit.getWindowToken(), 0);
		super.onDestroy();
	}

	private void updateText() {
		// TextUtils.equals compares the characters, so an unchanged value leaves the source view
		// untouched.
		if (!TextUtils.equals(config_guide_general_edit.getText(), oldText)) {
			request_txt.setText(config_guide_general_edit.getText());
		}
	}
}
