/*
 * Builds its whole layout in code: a horizontal bar with a weighted text field and two buttons,
 * and below it the extend menu, hidden until "+" is tapped. registerExtendMenuItem passes extra
 * actions straight to the extend menu. Sent text goes to the single listener set with
 * setChatInputMenuListener.
 */
package com.solsaren.honeycar.widget.imchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Chat input bar: text field, "+" (shows/hides the extend menu) and send; under it the extend
 * menu. Send hands the text to ChatInputMenuListener and clears the field.
 */
public class ImSDKChatInputMenu extends LinearLayout {

	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	private final EditText editText;
	private final ImSDKChatExtendMenu extendMenu;
	private ChatInputMenuListener listener;

	public ImSDKChatInputMenu(Context context) {
		this(context, null);
	}

	public ImSDKChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		editText = new EditText(context);
		// A width of 0 with weight 1 lets the field take all the width left after the two buttons.
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button more = new Button(context);
		more.setText("+");
		bar.addView(more);
		Button send = new Button(context);
		send.setText("发送");
		bar.addView(send);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		extendMenu = new ImSDKChatExtendMenu(context);
		extendMenu.setVisibility(GONE);
		addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gone rather than invisible lets the layout shrink back instead of keeping empty
				// space under the bar.
				extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The text is passed on exactly as typed, with no check for an empty field.
					listener.onSendMessage(editText.getText().toString());
				}
				// The field is cleared even when no listener is set.
				editText.setText("");
			}
		});
	}

	/**
	 * 注册的扩展按钮在注册时即加入，这里只收起扩展菜单
	 */
	public void init() {
		hideExtendMenuContainer();
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			ImSDKChatExtendMenu.ImSDKChatExtendMenuItemClickListener listener) {
		extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public void hideExtendMenuContainer() {
		extendMenu.setVisibility(GONE);
	}
}
