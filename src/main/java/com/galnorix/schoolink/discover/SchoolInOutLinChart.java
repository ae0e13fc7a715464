/*
 * Builds a line chart view that compares one child's daily school times with the school average.
 * execute pairs the two lists by index into three parallel arrays: day labels, child minutes and
 * school minutes. It hands these arrays to ChartView. In onDraw, ChartView scales the vertical
 * axis to the recorded values, plots the school line and then draws the child line over it. The
 * arrays are fixed at construction, so new data needs a new chart.
 */
package com.galnorix.schoolink.discover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.galnorix.schoolink.bean.MyStudenTime;
import com.galnorix.schoolink.bean.SchoolStudenTime;

import java.util.ArrayList;

/**
 * 进出学校折线图：孩子每天的时间与全校平均时间对比。kind 为 0 画到校时间，2 画离校时间；
 * 时间为当天零点起的分钟数，0 表示当天没有记录，不画点。
 */
public class SchoolInOutLinChart {

	/**
	 * Any kind other than 0 selects the leave time, so 2 is not the only value that does. The
	 * result is a full-width view 200 dp high; with density 2 that is 400 px.
	 */
	public View execute(Context context, String title, int kind, ArrayList<MyStudenTime> mine,
			ArrayList<SchoolStudenTime> school) {
		// The two lists may differ in length. A day missing from one list keeps the value 0 in
		// that array and is not plotted for that line.
		int n = Math.max(mine.size(), school.size());
		String[] days = new String[n];
		int[] child = new int[n];
		int[] all = new int[n];
		for (int i = 0; i < n; i++) {
			if (i < mine.size()) {
				days[i] = mine.get(i).getDayWeek();
				child[i] = kind == 0 ? mine.get(i).getInSchoolTimeInt() : mine.get(i).getOutSchoolTimeInt();
			}
			if (i < school.size()) {
				// When both lists have a day at this index, the child's label wins. The school
				// label fills only the slots beyond the end of the child's list.
				days[i] = days[i] == null ? school.get(i).getDayWeek() : days[i];
				all[i] = kind == 0 ? school.get(i).getInSchoolTimeInt() : school.get(i).getOutSchoolTimeInt();
			}
		}
		ChartView view = new ChartView(context, title, days, child, all);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (200 * context.getResources().getDisplayMetrics().density)));
		return view;
	}

	static class ChartView extends View {
		static final int CHILD = Color.rgb(61, 186, 111), SCHOOL = Color.rgb(36, 113, 200);
		final String title;
		final String[] days;
		final int[] child, all;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, String title, String[] days, int[] child, int[] all) {
			super(context);
			this.title = title;
			this.days = days;
			this.child = child;
			this.all = all;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float d = getResources().getDisplayMetrics().density;
			// Insets for the plot area: 40 dp on the left for the time labels, 28 dp on top for
			// the title and legend, and 24 dp at the bottom for the day labels.
			float left = 40 * d, top = 28 * d, right = getWidth() - 12 * d, bottom = getHeight() - 24 * d;
			paint.setTextSize(12 * d);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(title, 8 * d, 16 * d, paint);
			paint.setColor(CHILD);
			canvas.drawText("孩子", getWidth() - 110 * d, 16 * d, paint);
			paint.setColor(SCHOOL);
			canvas.drawText("全校平均", getWidth() - 70 * d, 16 * d, paint);
			// 纵轴范围取所有有记录时间的最小和最大值，上下各留半小时
			int min = Integer.MAX_VALUE, max = 0;
			// Both lines share one axis, so the range covers positive values from either array.
			for (int[] line : new int[][] { child, all }) {
				for (int v : line) {
					if (v > 0) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
			}
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			// When neither array has a positive value, only the two axes are drawn.
			if (max == 0) {
				return;
			}
			// The 30-minute padding also keeps max - min at least 60, so the division in drawLine
			// has a non-zero divisor. For values 450 and 480 the axis runs from 420 (07:00) to 510
			// (08:30).
			min -= 30;
			max += 30;
			paint.setColor(Color.DKGRAY);
			canvas.drawText(clock(max), 2 * d, top + 4 * d, paint);
			canvas.drawText(clock(min), 2 * d, bottom, paint);
			// With a single day, step is 0 and that day's point sits on the left axis.
			float step = days.length > 1 ? (right - left) / (days.length - 1) : 0;
			for (int i = 0; i < days.length; i++) {
				if (days[i] != null) {
					// The label starts 14 dp left of its point so that it sits roughly centred
					// under it.
					canvas.drawText(days[i], left + i * step - 14 * d, bottom + 16 * d, paint);
				}
			}
			drawLine(canvas, all, SCHOOL, left, top, bottom, step, min, max);
			drawLine(canvas, child, CHILD, left, top, bottom, step, min, max);
		}

		/**
		 * Maps each positive value linearly between bottom and top, draws a dot there and joins it
		 * to the previously plotted dot. Days with zero are skipped, so the line bridges across
		 * them. On the axis 420..510, the value 450 lands one third of the way up from the bottom.
		 */
		private void drawLine(Canvas canvas, int[] values, int color, float left, float top, float bottom, float step,
				int min, int max) {
			paint.setColor(color);
			paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
			float lastX = -1, lastY = -1;
			for (int i = 0; i < values.length; i++) {
				if (values[i] <= 0) {
					continue;
				}
				float x = left + i * step;
				float y = bottom - (bottom - top) * (values[i] - min) / (max - min);
				canvas.drawCircle(x, y, 4 * getResources().getDisplayMetrics().density, paint);
				// lastX stays -1 until the first point is plotted. Real x values start at left,
				// which is positive.
				if (lastX >= 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
			// Resets the stroke to hairline so that the next onDraw draws its axes with width 0.
			paint.setStrokeWidth(0);
		}

		/**
		 * Formats minutes since midnight as HH:MM; for example, 510 becomes "08:30".
		 */
		static String clock(int minutes) {
			return String.format("%02d:%02d", minutes / 60, minutes % 60);
		}
	}
}
