/*
 * Shows a bottom sheet with a caller-supplied title and two actions. Each action gets its label
 * and text color from its own pair of constructor arguments. Both clicks go to one caller
 * listener, which must tell them apart by view id and dismiss the window itself. The cancel
 * button, or a touch released above the panel, closes the window here.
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

public class MoreDIYTwoPOP extends PopupWindow {
    private View mMenuView;
    private TextView title;
    Button popOne,popTwo;
    Button gone;

    public MoreDIYTwoPOP(Activity context, View.OnClickListener itemsOnClick, String Title, String one,int onecolor,String two,int twocolor) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_more_two_diy, null);
        // This layout's ids end in s (pop_diy_ones, pop_diy_twos), unlike the one- and
        // three-action sheets. A click handler must check these exact ids to recognise this
        // sheet's buttons.
        popOne = (Button) mMenuView.findViewById(R.id.pop_diy_ones);
        popTwo = (Button) mMenuView.findViewById(R.id.pop_diy_twos);
        gone = (Button) mMenuView.findViewById(R.id.gone);
        title = (TextView) mMenuView.findViewById(R.id.title);
        title.setText(Title);
        popOne.setText(one);
        popTwo.setText(two);
        // Each color flag maps 0 to PeaGreen and any other value to light_red. For example,
        // onecolor 0 with twocolor 2 gives a green first action and a red second one.
        if (onecolor == 0) {
            popOne.setTextColor(context.getResources().getColor(R.color.PeaGreen));
        } else {
            popOne.setTextColor(context.getResources().getColor(R.color.light_red));
        }
        if (twocolor == 0) {
            popTwo.setTextColor(context.getResources().getColor(R.color.PeaGreen));
        } else {
            popTwo.setTextColor(context.getResources().getColor(R.color.light_red));
        }
        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // Both actions share itemsOnClick; nothing here closes the window after either click.
        popOne.setOnClickListener(itemsOnClick);
        popTwo.setOnClickListener(itemsOnClick);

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

                // The top edge of ll_popup marks the boundary for an outside tap. With the top at
                // 720, a release at y = 50 dismisses the popup and one at y = 800 does not.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true keeps the gesture on this listener, so its ACTION_UP is seen.
                return true;
            }
        });

    }



}
