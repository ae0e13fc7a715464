/*
 * Custom view that draws a spinning ring: a stroked circle of radius 40 around (x, y) whose
 * sweep-gradient shader rotates 5 degrees on every draw. onDraw calls invalidate each time, so the
 * view redraws continuously while it is shown. setLocation moves the centre to the middle of the
 * screen below the content top and rebuilds the shader, because the gradient's centre is fixed
 * when the gradient is created.
 */
package com.galnorix.schoolink.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public class MyProgressBar extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Shader mShader;

    private float mRotate;

    private Matrix mMatrix = new Matrix();

    private float x = 50;

    private float y = 50;

    private Activity activity;

    // 获取这个View所在的Activity后，我们就可以要到屏幕的宽y便于求得此View的中心点xy坐标了。
    public MyProgressBar(Context context) {
        super(context);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        activity = (Activity) context;
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initPaint();
    }

    private void initPaint() {
        // Both stops sit at 0.7, so the ring is white for the first 70 percent of the sweep and
        // grey for the rest, with a hard edge between them.
        mShader = new SweepGradient(x, y, new int[] {
                Color.WHITE, 0xff9c9c9c
        }, new float[] {
                0.7f, 0.7f
        });
        // x y是中心坐标，颜色数组为白色和0xff9c9c9c。
        // 最后一个参数是各颜色的位置。
        mPaint.setShader(mShader);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        mMatrix.setRotate(mRotate, x, y);
        mShader.setLocalMatrix(mMatrix);
        // 修改shader的颜色渐变中心，是使这个shader旋转起来的原因。
        mRotate += 5;
        // Wraps the angle so that the stored value stays between 0 and 355.
        if (mRotate >= 360) {
            mRotate = 0;
        }
        invalidate();
        canvas.drawCircle(x, y, 40, paint);
    }

    protected void setLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        x = dm.widthPixels / 2.0f;
        y = (dm.heightPixels-getContentPosition()) / 2.0f;
        initPaint();
        invalidate();
    }

    /**
     * 得到content部分View的顶部坐标
     * 
     * @return
     */
    private int getContentPosition() {
        Rect rect = new Rect();
        Window window = this.activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        int contentviewTop = contentView.getTop(); // 得到对应我们content部分的View顶部坐标
        return contentviewTop;
    }
}
