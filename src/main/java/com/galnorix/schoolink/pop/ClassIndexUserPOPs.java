/*
 * Shows a bottom sheet of actions on one class member. Which rows appear is chosen by comparing
 * popem with userpopem. Call and text actions are handled here: each closes the popup and hands
 * the stored phone number to the system dialer or messaging app. Chat, notify, admin toggle,
 * set-identity and delete clicks go to the caller's shared listener, which must tell them apart by
 * view id and dismiss the window itself. The cancel button, or a touch released above the panel,
 * closes the window.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.R;

public class ClassIndexUserPOPs extends PopupWindow {
    private View mMenuView;
    private TextView title;
    Button gone;
    String phonenum;
    Button btNotify, btCall, btChat, btSms, btGuanli, btSetShenfen, btDel;
    /**
     * Holds the Activity, so the call and text handlers can start activities in its task without
     * extra intent flags.
     */
    Context context;
    private View linNotify, linCall, linSms, linGuanli, linChat, linSetShenfen, linDel;

    /**
     * Each visibility rule below reads only popem and userpopem; telphonenum is used only by the
     * call and text handlers.
     */
    public ClassIndexUserPOPs(Activity activity, View.OnClickListener itemsOnClick, int popem, int userpopem, String telphonenum) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_class_index_user_s, null);
        title = (TextView) mMenuView.findViewById(R.id.title);
        context = activity;
        phonenum = telphonenum;
        gone = (Button) mMenuView.findViewById(R.id.gone);
        btNotify = (Button) mMenuView.findViewById(R.id.bt_notify);
        btCall = (Button) mMenuView.findViewById(R.id.bt_call);
        btChat = (Button) mMenuView.findViewById(R.id.bt_chat);
        btSms = (Button) mMenuView.findViewById(R.id.bt_sms);
        btGuanli = (Button) mMenuView.findViewById(R.id.bt_guanli);
        btSetShenfen = (Button) mMenuView.findViewById(R.id.bt_set_shenfen);
        btDel = (Button) mMenuView.findViewById(R.id.bt_del);
        linNotify = mMenuView.findViewById(R.id.lin_notify);
        linCall = mMenuView.findViewById(R.id.lin_call);
        linSms = mMenuView.findViewById(R.id.lin_sms);
        linGuanli = mMenuView.findViewById(R.id.lin_guanli);
        linChat = mMenuView.findViewById(R.id.lin_chat);
        linSetShenfen = mMenuView.findViewById(R.id.lin_set_shenfen);
        linDel = mMenuView.findViewById(R.id.lin_del);
        //根据权限显示各操作按钮
        if (popem > 0) {
            // Notify needs popem of at least 1; otherwise the button and its row are hidden with
            // GONE.
            btNotify.setVisibility(View.VISIBLE);
            linNotify.setVisibility(View.VISIBLE);
        } else {
            btNotify.setVisibility(View.GONE);
            linNotify.setVisibility(View.GONE);
        }
        if (popem > 1) {
            // A popem of 2 or more reveals the admin toggle and delete rows. The toggle's label
            // depends on userpopem: 0 gets the set-as-admin text, and any other value gets the
            // revoke text.
            btGuanli.setVisibility(View.VISIBLE);
            linGuanli.setVisibility(View.VISIBLE);
            btDel.setVisibility(View.VISIBLE);
            linDel.setVisibility(View.VISIBLE);
            if (userpopem == 0) {
                btGuanli.setText("设为管理员");
            } else {
                btGuanli.setText("取消管理员");
            }
        } else {
            btGuanli.setVisibility(View.GONE);
            linGuanli.setVisibility(View.GONE);
            btDel.setVisibility(View.GONE);
            linDel.setVisibility(View.GONE);
        }
        if (popem > userpopem) {
            // Set-identity shows only when popem is strictly greater than userpopem. For example,
            // popem 2 with userpopem 0 shows notify, admin (set text), delete and set-identity.
            // Popem 1 with userpopem 0 shows notify and set-identity only. Popem 1 with userpopem
            // 1 shows notify alone.
            btSetShenfen.setVisibility(View.VISIBLE);
            linSetShenfen.setVisibility(View.VISIBLE);
        } else {
            btSetShenfen.setVisibility(View.GONE);
            linSetShenfen.setVisibility(View.GONE);
        }
        btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before startActivity, so the popup is already closed when the
                // dialer opens. ACTION_DIAL only fills in the number and leaves placing the call
                // to the user.
                dismiss();
                Uri uri = Uri.parse("tel:" + phonenum);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(intent);
            }
        });
        btSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The sms: scheme with ACTION_VIEW opens a messaging app addressed to phonenum
                // without sending anything.
                Uri smsUri = Uri.parse("sms:" + phonenum);
                Intent intents = new Intent(Intent.ACTION_VIEW, smsUri);
                context.startActivity(intents);
            }
        });
        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // These five buttons share itemsOnClick, so the caller must switch on their view ids;
        // hidden ones cannot be tapped, so they never reach it.
        btChat.setOnClickListener(itemsOnClick);
        btNotify.setOnClickListener(itemsOnClick);
        btGuanli.setOnClickListener(itemsOnClick);
        btSetShenfen.setOnClickListener(itemsOnClick);
        btDel.setOnClickListener(itemsOnClick);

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

                // A release above the top of ll_popup counts as a tap outside the panel. With the
                // top at 500, a release at y = 120 dismisses the popup, while one at y = 700 does
                // not.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true keeps ACTION_DOWN claimed, so the matching ACTION_UP is delivered
                // here.
                return true;
            }
        });

    }


}
