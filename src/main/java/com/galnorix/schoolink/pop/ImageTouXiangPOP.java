/*
 * Shows a bottom sheet of picture actions built from the crame, photo and look_touxiang views.
 * Their visibility and labels are set from an integer type. All three action views send clicks to
 * the caller's shared listener, which must tell them apart by view id and dismiss the window
 * itself. The cancel view, or a touch released above the panel, closes the window here. Types 3 to
 * 5 retitle the sheet for a class icon.
 */
package com.galnorix.schoolink.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorix.schoolink.R;

public class ImageTouXiangPOP extends PopupWindow {
    private View mMenuView;
    private TextView crameTv;
    private TextView photoTv;
    private TextView goneTv, title;
    private TextView look_touxiang;
    private View linTouxiang, linPhoto, linCrame;

    public ImageTouXiangPOP(Activity context, View.OnClickListener itemsOnClick, int type) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_image_touxiang, null);
        crameTv = (TextView) mMenuView.findViewById(R.id.tv_crame);
        photoTv = (TextView) mMenuView.findViewById(R.id.tv_photo);
        goneTv = (TextView) mMenuView.findViewById(R.id.gone);
        look_touxiang = (TextView) mMenuView.findViewById(R.id.look_touxiang);
        title = (TextView) mMenuView.findViewById(R.id.title);
        linTouxiang = mMenuView.findViewById(R.id.lin_touxiang);
        linPhoto = mMenuView.findViewById(R.id.lin_photo);
        linCrame = mMenuView.findViewById(R.id.lin_crame);
        //1查看大头像 2不可查看 3仅查看班级图标 4班级图标可查看 5班级图标不可查看
        if (type == 1) {
            // Type 1 relabels look_touxiang for a large avatar and shows it with its row. The
            // crame and photo rows keep the visibility the layout gives them, which is also true
            // in types 2, 4 and 5.
            look_touxiang.setText("查看大头像");
            look_touxiang.setVisibility(View.VISIBLE);
            linTouxiang.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // Type 2 hides only the look_touxiang row and leaves the other rows as laid out.
            look_touxiang.setVisibility(View.GONE);
            linTouxiang.setVisibility(View.GONE);
        } else if (type == 3) {
            // Type 3 is the only type that hides the crame and photo rows, which leaves
            // look_touxiang as the single action.
            title.setText("班级图标操作");
            crameTv.setVisibility(View.GONE);
            photoTv.setVisibility(View.GONE);
            linPhoto.setVisibility(View.GONE);
            linCrame.setVisibility(View.GONE);
            look_touxiang.setVisibility(View.VISIBLE);
            linTouxiang.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            title.setText("班级图标操作");
            // Type 4 keeps every row as laid out and relabels look_touxiang for a large icon.
            look_touxiang.setText("查看大图标");
            look_touxiang.setVisibility(View.VISIBLE);
            linTouxiang.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            title.setText("班级图标操作");
            // Type 5 hides the look_touxiang row under the class-icon title. Any other type, such
            // as 0 or 6, skips every branch, so the layout's own title, label and visibility
            // stand.
            look_touxiang.setVisibility(View.GONE);
            linTouxiang.setVisibility(View.GONE);
        }
        //gone
        goneTv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The cancel view closes the window; the caller's listener is not told.
                dismiss();
            }
        });
        //选项按钮
        photoTv.setOnClickListener(itemsOnClick);
        // Hidden views keep this listener, but a GONE view cannot be tapped, so the caller only
        // receives clicks from rows that the type left visible.
        crameTv.setOnClickListener(itemsOnClick);
        look_touxiang.setOnClickListener(itemsOnClick);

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

                // A release above the top of ll_popup closes the sheet. For example, with the top
                // at 700, y = 100 dismisses it and y = 750 does not.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Claiming every event keeps the gesture here, so ACTION_UP reaches the check
                // above.
                return true;
            }
        });


    }

}
