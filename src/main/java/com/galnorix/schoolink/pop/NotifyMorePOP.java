/*
 * Builds a bottom action sheet with up to four actions and a cancel button, inflated from
 * pop_notify_more and shown full-width over a translucent backdrop. Each of the four int flags
 * hides its button and the matching divider view when it is zero or negative. One click listener
 * from the caller handles all four actions, so it must tell them apart by view id. Cancel, and a
 * tap released above the sheet, only dismiss it.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.R;

/**
 * 自定义POP界面
 * 
 * 
 */
public class NotifyMorePOP extends PopupWindow {
	private View mMenuView;
	Button popZf;
	Button popDel;
	Button popSx;
	Button popYd;
	Button gone;
	View linZf;
	View linDel;
	View linSx;
	View linYd;
	private TextView title;

	@SuppressWarnings("deprecation")
	public NotifyMorePOP(Activity context, OnClickListener itemsOnClick,
			int CanTurn, int CanDelete, int CanReport, int Refresh) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_notify_more, null);
		popSx = (Button) mMenuView.findViewById(R.id.pop_sx);
		popZf = (Button) mMenuView.findViewById(R.id.pop_zf);
		popDel = (Button) mMenuView.findViewById(R.id.pop_del);
		popYd = (Button) mMenuView.findViewById(R.id.pop_yd);
		gone = (Button) mMenuView.findViewById(R.id.gone);
		linSx=mMenuView.findViewById(R.id.lin_sx);
		linZf=mMenuView.findViewById(R.id.lin_zf);
		linDel=mMenuView.findViewById(R.id.lin_del);
		linYd=mMenuView.findViewById(R.id.lin_yd);
		title=(TextView)mMenuView.findViewById(R.id.title);
		

		// A flag of 1 or more keeps the action. For example, CanTurn 0 hides pop_zf and lin_zf,
		// while CanTurn 2 shows them. Hidden buttons still receive itemsOnClick below, but a GONE
		// view cannot be tapped.
		if (CanTurn <= 0) {
			popZf.setVisibility(View.GONE);
			linZf.setVisibility(View.GONE);
		}
		if (CanDelete <= 0) {
			popDel.setVisibility(View.GONE);
			linDel.setVisibility(View.GONE);	
		}
		if (CanReport <= 0) {
			popYd.setVisibility(View.GONE);
			linYd.setVisibility(View.GONE);
		}
		if (Refresh <= 0) {
			popSx.setVisibility(View.GONE);
			linSx.setVisibility(View.GONE);
		}
		//取消按钮
		gone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet and does not reach itemsOnClick.
				dismiss();
			}
		});
		// 设置按钮监听
		popSx.setOnClickListener(itemsOnClick);
		// The popup is not dismissed for these four buttons here, so closing it after an action is
		// up to itemsOnClick.
		popZf.setOnClickListener(itemsOnClick);
		popDel.setOnClickListener(itemsOnClick);
		popYd.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottoms);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Only the top edge of ll_popup is checked, in mMenuView coordinates. A release
				// above it dismisses the sheet; a release at or below it, including in the gaps
				// between buttons, keeps the sheet open.
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
