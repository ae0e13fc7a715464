/*
 * Opens ShowHelp with its own enter and exit animations and finishes at once, never setting a
 * layout of its own.
 */
package com.galnorix.schoolink.helpfloat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnorix.schoolink.R;

public class NewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(NewActivity.this, ShowHelp.class);
		startActivity(i);
		overridePendingTransition(R.anim.activity_help_in_anim, R.anim.activity_in_close_anim);
		finish();
		}

}
