/*
 * List adapter that shows survey options read-only. Each option is a radio button when type is 1
 * and a checkbox for any other type, ticked when the option's checked value is 1. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.galnorix.schoolink.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.bean.SurveyOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SurveyOptionAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	List<SurveyOption> list = new ArrayList<SurveyOption>();
	/**
	 * A value of 1 selects radio-button rows, and any other value selects checkbox rows.
	 */
	int type;

	SurveyOptionAdapter(Context context, List<SurveyOption> list, int type) {
		this.type = type;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		Map<String, Object> map = (Map<String, Object>) list.get(position);
		return map;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holders = null;
		// Inflation and findViewById run only for new rows. Recycled rows get their cached
		// children back from the tag.
		if (convertView == null) {
			holders = new ViewHolder();
			convertView = mInflater.inflate( R.layout.seesurvey_item_option,null);
			holders.radio_option = (RadioButton) convertView.findViewById(R.id.radio_option);
			holders.line = convertView.findViewById(R.id.line);
			holders.box_option = (CheckBox) convertView.findViewById(R.id.box_option);
			holders.txt_contest = (TextView) convertView.findViewById(R.id.txt_contest);
			convertView.setTag(holders);
		} else {
			holders = (ViewHolder) convertView.getTag();
		}
		// The divider is hidden on the last row only. It is set visible again otherwise, because a
		// recycled row may have been the last one before.
		if(position+1 == list.size()){
			holders.line.setVisibility(View.GONE);
		}else{
			holders.line.setVisibility(View.VISIBLE);
		}
		if(type == 1){
			holders.radio_option.setVisibility(View.VISIBLE);
			holders.box_option.setVisibility(View.GONE);
			// setChecked runs in both branches so a recycled row never keeps the previous option's
			// tick.
			if(list.get(position).getChecked() == 1){
				holders.radio_option.setChecked(true);
			}else{
				holders.radio_option.setChecked(false);
			}
			// Not clickable, so the list only displays answers and tapping a row cannot change
			// them.
			holders.radio_option.setClickable(false);
		}else{
			holders.box_option.setVisibility(View.VISIBLE);
			holders.radio_option.setVisibility(View.GONE);
			if(list.get(position).getChecked() == 1){
				holders.box_option.setChecked(true);
			}else{
				holders.box_option.setChecked(false);
			}
			holders.box_option.setClickable(false);
		}
		holders.txt_contest.setText(list.get(position).getOptionText());
		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not look them up again on reuse.
	 */
	static class ViewHolder {
		RadioButton radio_option;
		CheckBox box_option;
		TextView txt_contest;
		View line;
	}
}
