/*
 * Lists the options of one question, entry po of PublicSurveyList.list. Each option shows a radio
 * button for type 1 or a check box for type 2, ticked when its getChecked value is 1. The adapter
 * only displays state: CommitSurveyAdapter changes the flags and calls notifyDataSetChanged here
 * to redraw.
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
import com.galnorix.schoolink.bean.PublicSurveyList;

import java.util.Map;

public class CommitSurveyOptionAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * The question index is fixed at construction; every lookup re-reads the shared list with it,
	 * so that index must stay valid for the adapter's lifetime.
	 */
	int po;
	 CommitSurveyOptionAdapter(Context context, int position){
		this.po=position;
		mInflater = LayoutInflater.from(context);
	}
	
	
	public int getCount() {
		return PublicSurveyList.list.get(po).getList().size();
	}

	
	public Object getItem(int position) {
		Map<String, Object> map = (Map) PublicSurveyList.list.get(po).getList().get(position);
		return map;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holders;
		if (convertView == null) {
			holders= new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.commit_survey_item_option, null);
				holders.radio_option = (RadioButton) convertView.findViewById(R.id.radio_option);
				holders.line=convertView.findViewById(R.id.line);
				holders.box_option=(CheckBox) convertView.findViewById(R.id.box_option);
				holders.txt_contest=(TextView) convertView.findViewById(R.id.txt_contest);
				convertView.setTag(holders);
			
		} else {
				holders = (ViewHolder) convertView.getTag();
			}
		// The divider is hidden only under the last option; for example, with 3 options, position
		// 2 matches because 2+1 == 3.
		if (position+1==PublicSurveyList.list.get(po).getList().size()) {
			holders.line.setVisibility(View.GONE);
		}else {
			holders.line.setVisibility(View.VISIBLE);
		}

		// Each branch sets both controls' visibility and the shown control's checked state, so a
		// recycled row never shows the other type's control or a stale tick. For any other type
		// neither control is touched.
		if (PublicSurveyList.list.get(po).getType()==1) {
			holders.radio_option.setVisibility(View.VISIBLE);
			holders.box_option.setVisibility(View.GONE);
			if (PublicSurveyList.list.get(po).getList().get(position).getChecked()==1) {
				holders.radio_option.setChecked(true);
			} else {
				holders.radio_option.setChecked(false);
			}
		} else if(PublicSurveyList.list.get(po).getType()==2){
			holders.box_option.setVisibility(View.VISIBLE);
			holders.radio_option.setVisibility(View.GONE);
			if (PublicSurveyList.list.get(po).getList().get(position).getChecked()==1) {
				holders.box_option.setChecked(true);
			} else {
				holders.box_option.setChecked(false);
			}
			
		}
		
			holders.txt_contest.setText(PublicSurveyList.list.get(po).getList().get(position).getOptionText());

		return convertView;
	}

	static class ViewHolder {
		RadioButton radio_option;
		CheckBox box_option;
		TextView txt_contest;
		View line;
		
	}

}
