/*
 * Shows a bottom sheet of actions for a class member. A notify action appears only when popem is
 * positive, and a more action is always wired. Both action buttons share the caller's listener,
 * which must tell them apart by view id and dismiss the window itself. The cancel button, or a
 * touch released above the panel, closes the window here. The phone number passed in is kept in a
 * field.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.R;

public class ClassIndexUserPOP extends PopupWindow {
    private View mMenuView;
    private TextView title;
    Button gone;
    String phonenum;
    Button btNotify,btMore ;
    /**
     * Holds the Activity given to the constructor.
     */
    Context context;
    private View linNotify,linChat,linMore;
    public ClassIndexUserPOP(Activity activity, View.OnClickListener itemsOnClick,int popem,int userpopem,String telphonenum) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_class_index_user, null);
        title = (TextView) mMenuView.findViewById(R.id.title);
        context = activity;
        phonenum=telphonenum;
        gone = (Button) mMenuView.findViewById(R.id.gone);
        btNotify = (Button) mMenuView.findViewById(R.id.bt_notify);
        btMore = (Button) mMenuView.findViewById(R.id.bt_more);
        linNotify= mMenuView.findViewById(R.id.lin_notify);
        linChat= mMenuView.findViewById(R.id.lin_chat);
        linMore= mMenuView.findViewById(R.id.lin_more);
        //有权限时显示通知按钮
        if(popem>0)
        {
            // Any popem of 1 or more shows both the notify button and its row. A popem of 0 or
            // below hides them with GONE, so they take no space in the sheet.
            btNotify.setVisibility(View.VISIBLE);
            linNotify.setVisibility(View.VISIBLE);
        }else {
            btNotify.setVisibility(View.GONE);
            linNotify.setVisibility(View.GONE);
        }


        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancel closes the window without calling the caller's listener.
                dismiss();
            }
        });
        // btMore and btNotify both route to itemsOnClick, so the caller's handler must switch on
        // R.id.bt_more versus R.id.bt_notify.
        btMore.setOnClickListener(itemsOnClick);
        btNotify.setOnClickListener(itemsOnClick);


        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottoms);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A release above the top edge of ll_popup dismisses the sheet; a release on or
                // below it does not. For example, with the panel's top at 600, y = 200 closes the
                // sheet and y = 650 keeps it.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event keeps the gesture on this listener so its ACTION_UP
                // arrives.
                return true;
            }
        });

    }



}
