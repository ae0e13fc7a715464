/*
 * Lets the user choose one of four reminder modes and returns it to the caller. The current mode
 * arrives in the "Model" extra (default 3) and marks one of four check images. Tapping a row puts
 * its code in "id", sets RESULT_OK and finishes: app is 0, message 1, telephone 2 and notRemind 3,
 * the same codes read from Model. Back finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.galnorix.schoolink.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;

public class SelectModelActivity extends BaseActivityTop implements View.OnClickListener{
	RelativeLayout telephone,message,app,ry_notRemind;
	Button back;
	ImageView select_telephone,select_message,select_app,select_notRemind;
	TranslateAnimation LYTAnimationOpen,LYTAnimationClose;
	LinearLayout lyAddMore;
	int hight;
	Button btAddMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_model);
		select_telephone=(ImageView)findViewById(R.id.select_telephone);
		select_message=(ImageView)findViewById(R.id.select_message);
		select_app=(ImageView)findViewById(R.id.select_app);
		select_notRemind = (ImageView) findViewById(R.id.select_notRemind);
		back=(Button)findViewById(R.id.back);
		telephone=(RelativeLayout)findViewById(R.id.telephone);		
		telephone.setOnClickListener(this);
		message=(RelativeLayout)findViewById(R.id.message);		
		message.setOnClickListener(this);
		app=(RelativeLayout)findViewById(R.id.app);		
		app.setOnClickListener(this);
		ry_notRemind = (RelativeLayout) findViewById(R.id.ry_notRemind);
		ry_notRemind.setOnClickListener(this);
		// A Model value outside 0 to 3 leaves every mark as the layout defines it.
		if(getIntent().getIntExtra("Model", 3)==0){
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.VISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
		}else if(getIntent().getIntExtra("Model", 3)==1){
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.VISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
		}else if(getIntent().getIntExtra("Model", 3)==2){
			select_telephone.setVisibility(View.VISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
		}else if(getIntent().getIntExtra("Model", 3)==3){
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectModelActivity.this.finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// A fresh Intent is made on every click; an unmatched id reaches default and returns
		// nothing.
		Intent in=new Intent();
		switch(v.getId()){		
		case R.id.message:
			in.putExtra("id", 1);
			setResult(RESULT_OK, in);
			// The marks are updated before finish(), so the screen shows the new choice while it
			// closes.
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.VISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.telephone:
			in.putExtra("id", 2);
			setResult(RESULT_OK, in);
			select_telephone.setVisibility(View.VISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.app:
			in.putExtra("id", 0);
			setResult(RESULT_OK, in);
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.VISIBLE);
			select_notRemind.setVisibility(View.INVISIBLE);
			finish();
			break;
		// Code 3 is also the default this screen uses when no Model extra is given.
		case R.id.ry_notRemind:
			in.putExtra("id", 3);
			setResult(RESULT_OK, in);
			select_telephone.setVisibility(View.INVISIBLE);
			select_message.setVisibility(View.INVISIBLE);
			select_app.setVisibility(View.INVISIBLE);
			select_notRemind.setVisibility(View.VISIBLE);
			finish();
			break;
		default:
			break;
		}
		
	}
}
