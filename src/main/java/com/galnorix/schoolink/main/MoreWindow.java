/*
 * A bottom popup with three send actions and a close item. init inflates the layout, wires up the
 * items, and sets the size, focus, animation and a translucent dark background. init must run
 * before showMoreWindow, because the content view is set there. A click maps the item to sendTypes
 * 1, 2 or 3, dismisses the popup and opens the class picker with that value. The close item, or a
 * release above the panel, only dismisses.
 */
package com.galnorix.schoolink.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.classs.SelectClassListActivity;

/**
 * 主界面“+”弹窗：发通知、发调查问卷、发长通知，先选择班级（SelectClassListActivity，sendTypes 1/2/3）。
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

	private Activity mContext;
	private View mMenuView;

	public MoreWindow(Activity context) {
		super(context);
		mContext = context;
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_more_window, null);
		mMenuView.findViewById(R.id.more_notify).setOnClickListener(this);
		mMenuView.findViewById(R.id.more_survey).setOnClickListener(this);
		mMenuView.findViewById(R.id.more_long_notify).setOnClickListener(this);
		mMenuView.findViewById(R.id.gone).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so that it receives key events while shown.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottoms);
		// An alpha of 0xb0 dims the content behind the full-width window.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在选择框上方时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that the child items do not handle reach this root listener. A release
				// above the panel's top dismisses the popup, and every touch that reaches the root
				// is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < mMenuView.findViewById(R.id.ll_popup).getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}

	/** 在 anchor 所在窗口底部显示，距底部 bottomMargin 像素 */
	public void showMoreWindow(View anchor, int bottomMargin) {
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
	}

	@Override
	public void onClick(View v) {
		// Stays 0 for the close item, which then only dismisses.
		int sendTypes = 0;
		switch (v.getId()) {
		case R.id.more_notify:
			sendTypes = 1;
			break;
		case R.id.more_survey:
			sendTypes = 2;
			break;
		case R.id.more_long_notify:
			sendTypes = 3;
			break;
		}
		// The popup is dismissed before the picker starts and is not left open behind it.
		dismiss();
		if (sendTypes > 0) {
			mContext.startActivity(new Intent(mContext, SelectClassListActivity.class).putExtra("sendTypes", sendTypes));
		}
	}
}
