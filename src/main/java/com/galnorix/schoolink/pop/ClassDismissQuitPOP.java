/*
 * Builds a bottom confirmation popup whose question text is picked from an integer type. It has a
 * cancel button that closes the window and a confirm view whose click goes straight to the
 * caller's listener. Everything is wired in the constructor, so the caller only has to show the
 * window. The confirm click never calls dismiss here, so the caller's listener must close the
 * window itself.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.R;

public class ClassDismissQuitPOP extends PopupWindow {
    private View mMenuView;
    private TextView title;
    private TextView popYes;
    Button gone;

    /**
     * The layout inflater is fetched from the Activity. The inflated view gets a null parent, so
     * it lives only inside this window.
     */
    public ClassDismissQuitPOP(Activity context, View.OnClickListener itemsOnClick, int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_class_dismiss_quit, null);
        popYes = (TextView) mMenuView.findViewById(R.id.pop_yes);
        gone = (Button) mMenuView.findViewById(R.id.gone);
        title = (TextView) mMenuView.findViewById(R.id.title);
        // Types 3, 2 and 6 each select their own question. Every other value, such as 0, 1 or 5,
        // falls through to the leave-class prompt.
        if(type==3){
            title.setText("确定已接到孩子了吗？");
        }else if(type==2){
            title.setText("确认解散班级？");
        }else if(type==6){
            title.setText("确认取消关注组织？");
        }
        else {
            title.setText("确认退出班级？");
        }
        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            // Cancel only closes the window; the caller's listener is not told.
            public void onClick(View v) {
                dismiss();
            }
        });
        //确认按钮
        popYes.setOnClickListener(itemsOnClick);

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

                // The panel's top edge from getTop is compared with the touch position from getY,
                // both in pixels. If the panel's top is at 800, a release at y = 300 dismisses the
                // popup, while a release at 900 leaves it open.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN onward, which lets the later
                // ACTION_UP reach the check above.
                return true;
            }
        });

    }

}
