/*
 * Shows a bottom sheet with a caller-supplied title and a single action. The action's label and
 * text color come from the constructor arguments. The action's click goes to the caller's
 * listener, which must dismiss the window itself. The cancel button, or a touch released above the
 * panel, closes the window here.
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

public class MoreDIYPOP extends PopupWindow {
    private View mMenuView;
    private TextView title;
    Button popOne;
    Button gone;

    /**
     * Title and one are shown exactly as given. Color only chooses the action's text color.
     */
    public MoreDIYPOP(Activity context, View.OnClickListener itemsOnClick, String Title, String one, int Color) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_more_diy, null);
        popOne = (Button) mMenuView.findViewById(R.id.pop_diy_one);
        gone = (Button) mMenuView.findViewById(R.id.gone);
        title = (TextView) mMenuView.findViewById(R.id.title);
        title.setText(Title);
        popOne.setText(one);
        // A Color of 0 gives the PeaGreen resource; any other value, such as 1 or -1, gives
        // light_red.
        if (Color == 0) {
            popOne.setTextColor(context.getResources().getColor(R.color.PeaGreen));
        } else {
            popOne.setTextColor(context.getResources().getColor(R.color.light_red));
        }
        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // Only popOne reaches the caller, so the listener needs no id check to know which action
        // fired.
        popOne.setOnClickListener(itemsOnClick);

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

                // A touch released above the top edge of ll_popup counts as outside the panel.
                // With the top at 900, y = 400 closes the sheet and y = 950 keeps it.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN, so ACTION_UP is delivered to
                // this listener.
                return true;
            }
        });

    }

}
