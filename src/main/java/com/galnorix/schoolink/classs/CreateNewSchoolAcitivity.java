/*
 * Collects a new school's name, street address, and province/city, then registers it with the
 * server and opens the next class screen with the returned school ID. A one-shot Baidu location
 * fix fills in the Province and City fields. The region picker dialog can also overwrite those
 * fields, and requestInterface reads them when it builds the request. The region row stays
 * unclickable until the location listener has handled its first result, so the picker opens with
 * the located region rather than the defaults.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.helper.wheel.widget.ChangeAddressDialog;
import com.galnorix.schoolink.helper.wheel.widget.ChangeAddressDialog.OnAddressCListener;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province and City start with fixed defaults, so a request can be built even if location never
 * reports.
 */
public class CreateNewSchoolAcitivity extends BaseActivityTop {

	private Button finish, back;
	private EditText edit_schoolName, edit_schoolAdress;
	RelativeLayout ry_schoolAdress;
	private TextView txtSchoolAdress;
	private LocationClient mLocationClient;
	SharedPreferences spuser;
	String token;
	private String Province = "北京";
	private String City = "海淀区";
   /**
    * Handles the single location result, sets Province/City and the shown region text, re-enables
    * the region row, and then stops the client.
    */
   public class MyLocationListener implements BDLocationListener {
		
		

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Only GPS and network fixes carry a usable address; any other result type falls back
			// to the defaults.
			if(location.getLocType()==BDLocation.TypeGpsLocation || location.getLocType()==BDLocation.TypeNetWorkLocation) {
				System.out.println("定位地址是"+location.getProvince()+location.getCity()+location.getDistrict());
				// 直辖市：省取城市名，市取区名
				if(location.getProvince().equals("北京市")||location.getProvince().equals("天津市")||location.getProvince().equals("上海市")||location.getProvince().equals("重庆市")) {
					// Keeps all but the last character of the city name, so a three-character name
					// becomes its first two; the district is stored whole as City.
					Province = location.getCity().substring(0, location.getCity().length()-1);
					City = location.getDistrict();
					txtSchoolAdress.setText(location.getCity()+"-"+location.getDistrict());
				}else {
					// Both names lose their final character, while the displayed text keeps the
					// full names.
					Province = location.getProvince().substring(0, location.getProvince().length()-1);
					City = location.getCity().substring(0, location.getCity().length()-1);
					txtSchoolAdress.setText(location.getProvince()+"-"+location.getCity());
				}
				ry_schoolAdress.setClickable(true);
			}else {
				Province = "北京";
				City = "海淀区";
				txtSchoolAdress.setText(Province+"-"+City);
				ry_schoolAdress.setClickable(true);
			}
			// Stopping here, together with a scan span of 0, means the listener runs at most once
			// per start.
			mLocationClient.stop();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create_school);
		spuser=getSharedPreferences("user",Context.MODE_PRIVATE);
		token=spuser.getString("Token", null);
		ry_schoolAdress = (RelativeLayout)findViewById(R.id.ry_schoolAddress);
		edit_schoolName = (EditText) findViewById(R.id.edit_schoolName);
		edit_schoolAdress = (EditText) findViewById(R.id.edit_schoolAdress);
		finish = (Button) findViewById(R.id.finish);
		back = (Button) findViewById(R.id.back);
		txtSchoolAdress = (TextView)findViewById(R.id.txt_schoolAdress);
		
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 使用高精度模式
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		int span = 0;
		option.setScanSpan(span);// 只定位一次
		option.setIsNeedAddress(true);// 设置定位结果包含地址信息
		mLocationClient.setLocOption(option);
		
	    // The name is prefilled only when the caller passes yesOrNo equal to 1; the cursor is then
	    // moved to the end of the text.
	    if(getIntent().getIntExtra("yesOrNo", 0)==1){
			edit_schoolName.setText(getIntent().getStringExtra("schoolName"));
			edit_schoolName.setSelection(edit_schoolName.length());
		}else{
			edit_schoolName.setText("");
		}
		
		finish.setOnClickListener(new OnClickListener() {

			@Override 
			public void onClick(View arg0) {
				// The name is checked before the address, so if both are empty only the name
				// message appears; trimming is used only for this check, and the untrimmed text is
				// sent.
				if(edit_schoolName.getText().toString().trim().length()>0){
					if(edit_schoolAdress.getText().toString().trim().length()>0){
						// pd must be assigned before requestInterface, because both response
						// callbacks dismiss it.
						pd=ProgressDialog.show(CreateNewSchoolAcitivity.this, "提示", "正在加载  请稍后...");
					    requestInterface();
					}else{
						TipsToast.showTips(CreateNewSchoolAcitivity.this,R.drawable.icon_popup_sad, "学校地址不能为空");
					}
				}else{
					TipsToast.showTips(CreateNewSchoolAcitivity.this,R.drawable.icon_popup_sad, "学校名称不能为空");
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ry_schoolAdress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
		    	  ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(CreateNewSchoolAcitivity.this);
		          
		            //设置省市地址
		            mChangeAddressDialog.setAddress(Province, City);
		            mChangeAddressDialog.show();
		            mChangeAddressDialog.setAddressListener(new OnAddressCListener() {

		                @Override
		                public void onClick(String province, String city) {
		                	// A manual choice replaces the located values, and later submissions
		                	// use it.
		                	Province = province;
		                	City = city;
		                	txtSchoolAdress.setText(province+"-"+city);
		                }
		            });
			}
		});
		// Disabled until MyLocationListener enables it, so the dialog cannot open before a
		// location result arrives.
		ry_schoolAdress.setClickable(false);
		mLocationClient.start();
	}

	/**
	 * Created by the finish button and dismissed by whichever response callback runs.
	 */
	ProgressDialog pd;

	void requestInterface() {
		// The typed values are URL-encoded. If no token is stored, the text "null" is sent as the
		// token.
		String url="Personal/SchoolAdd.ashx?token="+token+"&province="+Uri.encode(Province)+"&city="+Uri.encode(City)+"&name="+Uri.encode(edit_schoolName.getText().toString())+"&address="+Uri.encode(edit_schoolAdress.getText().toString());

		final AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 30000 ms, that is, 30 seconds.
		client.setTimeout(30000);
		
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				pd.dismiss();
				TipsToast.showTips(CreateNewSchoolAcitivity.this, R.drawable.icon_popup_sad, "网络异常");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				try {
					pd.dismiss();
					// Decodes the body with the platform default charset before it is parsed as
					// JSON.
					String Json = new String(arg2);
					System.out.println(Json);
					JSONObject json = new JSONObject(Json);
					// A Result of 0 means success, and Code then holds the new school's ID, which
					// is forwarded as SchoolID.
					if (json.getInt("Result") == 0) {
						TipsToast.showTips(CreateNewSchoolAcitivity.this, R.drawable.icon_popup_happy, "成功");
                        Intent intent;
                        // Only a stored CreateOrUpdate of exactly 0 leads to AddNewClassActivity;
                        // any other value, including the -1 returned when the key is absent, leads
                        // to UpClassJbxx, which receives the same extras.
                        if(spuser.getInt("CreateOrUpdate", -1)==0){
						    intent = new Intent(CreateNewSchoolAcitivity.this, AddNewClassActivity.class);
						    intent.putExtra("SchoolName",edit_schoolName.getText().toString());
						    intent.putExtra("SchoolID",json.getInt("Code"));
						    intent.putExtra("Type", 1);
                        }else{
                        	intent = new Intent(CreateNewSchoolAcitivity.this, UpClassJbxx.class);
                        	intent.putExtra("SchoolName",edit_schoolName.getText().toString());
                        	intent.putExtra("SchoolID",json.getInt("Code"));
                        	intent.putExtra("Type", 1);
                        }
						
						startActivity(intent);
						// Closing this screen means Back from the next screen skips the finished
						// form.
						finish();
					} else {
						TipsToast.showTips(CreateNewSchoolAcitivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					TipsToast.showTips(CreateNewSchoolAcitivity.this, R.drawable.icon_popup_sad, "数据异常");
				}
			}
		});
	}
	
	
}
