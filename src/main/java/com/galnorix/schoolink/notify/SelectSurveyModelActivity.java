/*
 * Lets the user choose a survey question type and returns it to the caller: single choice is 0,
 * multiple choice 1 and text 2. The current type arrives in the "Type" extra (default 0) and shows
 * one mark. Tapping a row returns the code in "surveyType" with RESULT_OK and finishes, while back
 * finishes without a result. These codes start at 0 and differ from the 1, 2 and 3 type values
 * that SeeSurveyAdapter switches on.
 */
package com.galnorix.schoolink.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnorix.schoolink.R;

public class SelectSurveyModelActivity extends Activity implements View.OnClickListener {
	RelativeLayout type_more,type_onlyOne,type_text;
	Button back;
	ImageView onlyOne,more,text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_survey_model);
		onlyOne = (ImageView) findViewById(R.id.select_onlyOne);
		more = (ImageView) findViewById(R.id.select_more);
		text = (ImageView) findViewById(R.id.select_text);
		back = (Button) findViewById(R.id.back);
		type_onlyOne = (RelativeLayout) findViewById(R.id.type_onlyOne);
		type_onlyOne.setOnClickListener(this);
		type_more = (RelativeLayout) findViewById(R.id.type_more);
		type_more.setOnClickListener(this);
		type_text = (RelativeLayout) findViewById(R.id.type_text);
		type_text.setOnClickListener(this);
		// A Type value outside 0 to 2 leaves the marks as the layout defines them.
		if(getIntent().getIntExtra("Type", 0) == 0){
			onlyOne.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		}else if(getIntent().getIntExtra("Type", 0) == 1){
			onlyOne.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
		}else if(getIntent().getIntExtra("Type", 0) == 2){
			onlyOne.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSurveyModelActivity.this.finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The intent reaches the caller only in the cases that call setResult before finish.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.type_onlyOne:
			intent.putExtra("surveyType", 0);
			onlyOne.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.type_more:
			intent.putExtra("surveyType", 1);
			onlyOne.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.type_text:
			intent.putExtra("surveyType", 2);
			onlyOne.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			setResult(RESULT_OK,intent);
			finish();
			break;
		default:
			break;
		}
	}
}
