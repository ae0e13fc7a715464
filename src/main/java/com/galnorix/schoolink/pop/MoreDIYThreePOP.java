/*
 * Shows a bottom sheet with a caller-supplied title and three actions. Each action gets its label
 * and text color from its own pair of constructor arguments. All three clicks go to one caller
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

public class MoreDIYThreePOP extends PopupWindow {
    private View mMenuView;
    private TextView title;
    Button popOne,popTwo,popThree;
    Button gone;

    /**
     * The labels are shown exactly as passed in, and each color flag is read on its own.
     */
    public MoreDIYThreePOP(Activity context, View.OnClickListener itemsOnClick, String Title, String one,int onecolor,String two,int twocolor,String three,int threecolor) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_more_three_diy, null);
        popOne = (Button) mMenuView.findViewById(R.id.pop_diy_one);
        popTwo = (Button) mMenuView.findViewById(R.id.pop_diy_two);
        popThree = (Button) mMenuView.findViewById(R.id.pop_diy_three);
        gone = (Button) mMenuView.findViewById(R.id.gone);
        title = (TextView) mMenuView.findViewById(R.id.title);
        title.setText(Title);
        popOne.setText(one);
        popTwo.setText(two);
        popThree.setText(three);
        // Each flag maps 0 to PeaGreen and any other value to light_red. For example, onecolor 0,
        // twocolor 1 and threecolor 0 give green, red and green.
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
        if (threecolor == 0) {
            popThree.setTextColor(context.getResources().getColor(R.color.PeaGreen));
        } else {
            popThree.setTextColor(context.getResources().getColor(R.color.light_red));
        }
        //gone 按钮监听
        gone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // All three actions share itemsOnClick, so the caller must compare the view id against
        // pop_diy_one, pop_diy_two and pop_diy_three.
        popOne.setOnClickListener(itemsOnClick);
        popTwo.setOnClickListener(itemsOnClick);
        popThree.setOnClickListener(itemsOnClick);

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

                // A release above the top of ll_popup dismisses the sheet. With the top at 650, y
                // = 300 closes it and y = 700 leaves it open.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming the whole gesture is what lets ACTION_UP arrive after ACTION_DOWN.
                return true;
            }
        });

    }



}
