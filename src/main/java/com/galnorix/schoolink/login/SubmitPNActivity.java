/*
 * Collects a phone number for registration, checks its shape locally, posts it to the server and,
 * when Result is 0, saves it and opens the verification-code screen. The agreement checkbox gates
 * the next button: unchecking makes it unclickable and greys its background. The next handler
 * disables the button while it works, and each handled path turns it back on, taking clickability
 * from the checkbox once the server has replied. A parsed reply also rewrites Token and ClientID
 * in the "user" preferences, and jpushData then reads ClientID back to set a push alias.
 */
package com.galnorix.schoolink.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.GetVersion;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册手机号码，获得验证码
 *
 */
public class SubmitPNActivity extends Activity {

    private Intent intent;
    private Button login;
    /**
     * Log tag used by jpushData.
     */
    String TAG = "SubmitPNActivity";
    private TextView contract;
    private CheckBox cb;
    private Button next;
    private EditText et_pn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_submit_pn);
        //添加到Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        //初始化控件
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        login = (Button) findViewById(R.id.login);
        et_pn = (EditText) findViewById(R.id.et_pn);
        next = (Button) findViewById(R.id.next);
        contract = (TextView) findViewById(R.id.contract);
        cb = (CheckBox) findViewById(R.id.cb);
        // Checked by default so next starts clickable; the listener below only reacts to later
        // changes.
        cb.setChecked(true);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Keeps next in step with the checkbox: clickability and background change
                // together.
                if (isChecked) {
                    next.setClickable(true);
                    next.setBackgroundResource(R.drawable.find_password_next);
                } else {
                    next.setClickable(false);
                    next.setBackgroundResource(R.drawable.button_next_step_not_to_click);
                }

            }
        });
        InputMethodManager inputManager = (InputMethodManager) et_pn.getContext().getSystemService(INPUT_METHOD_SERVICE);

        // Flags 0 asks the input method to show the keyboard for the number field with no extra
        // options.
        inputManager.showSoftInput(et_pn, 0);

        //已有账号跳转登录页面
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(SubmitPNActivity.this, LoginActivity.class);

                startActivity(intent);
            }
        });
        //查看注册协议
        contract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the agreement page in the shared web view, passing the full URL built by
                // ServiceHelper under the "BannerUrl" extra.
                startActivity(new Intent(SubmitPNActivity.this, BannerWebActivity.class).
                        putExtra("BannerUrl", ServiceHelper.URLh("Agreement.aspx")));
            }
        });
        // Handles one registration attempt: validate locally, then post, then react to the
        // server's Result.
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do not send duplicate requests; the OffWhite
                // text marks the busy state.
                next.setClickable(false);
                next.setTextColor(getResources().getColor(R.color.OffWhite));
                //下一步按钮点击事件，获取手机号码，验证手机号是否注册
                //非空判断

                String mobile = et_pn.getText().toString();
                // Empty input: the button is restored to clickable and White before returning, or
                // it would stay disabled.
                if ("".equals(mobile)) {
                    TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_sad, "手机号码不能为空");
                    next.setClickable(true);
                    next.setTextColor(getResources().getColor(R.color.White));
                    return;
                }
                String number = mobile;

                //判断是否为手机号码
                Boolean isPhone = (number.length() == 11 && "1".equals(number.substring(0, 1)));
                // Only an 11-character value starting with "1" passes. For example "13800000000"
                // passes, while "2380000000" (10 chars) and "23800000000" fail. The other
                // characters are not checked.
                if (!isPhone) {
                    TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_sad, "手机号格式不正确");
                    next.setClickable(true);
                    next.setTextColor(getResources().getColor(R.color.White));
                    return;
                }
                // Token falls back to "0" when none is stored yet, so a first attempt sends "0".
                final SharedPreferences spuser = getSharedPreferences("user", MODE_APPEND);
                String Token = spuser.getString("Token", "0");
                String url = "Client/registermobile.ashx?";

                /**
                 * 设置参数
                 */
                RequestParams params = new RequestParams();
                params.add("token", Token);
                params.add("mobile", mobile);
                params.add("Device", GetVersion.getDevice());

                /*
                 * 初始化异步处理类
                 */
                AsyncHttpClient client = new AsyncHttpClient();
                String time = getString(R.string.short_time);
                // The timeout comes from a string resource parsed as an int; a non-numeric value
                // would throw NumberFormatException on this tap.
                int webtime = Integer.valueOf(time);
                client.setTimeout(webtime);
                client.post(ServiceHelper.URL(url), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Clickability follows the checkbox, so a box unchecked while the request
                        // ran keeps the button off.
                        TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_sad, R.string.e);
                        next.setClickable(cb.isChecked());
                        next.setTextColor(getResources().getColor(R.color.White));

                    }

                    /**
                     * 执行在主线程
                     */
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String content = new String(responseBody);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(content);
                            // Keys are read and written in order, and any missing key jumps to the
                            // JSONException handler. If only Code is absent, the new Token has
                            // already been committed but ClientID has not.
                            int Result = json.getInt("Result");
                            String Message = json.getString("Message");
                            String Token = json.getString("Token");
                            spuser.edit().putString("Token", Token).commit();
                            int clientID = json.getInt("Code");
                            spuser.edit().putInt("ClientID", clientID).commit();   //写入ClientID；
                            // Runs on every parsed reply, success or not, after ClientID has been
                            // committed synchronously, so jpushData reads the new value from the
                            // same "user" file.
                            jpushData();
                            if (Result == 0) {
                                // Mobile is stored only on success. SubmitVerifyActivity reads it
                                // to show the number and to build its requests.
                                spuser.edit().putString("Mobile", mobile).commit();
                                //验证码
                                next.setClickable(cb.isChecked());
                                next.setTextColor(getResources().getColor(R.color.White));

                                startActivity(new Intent(SubmitPNActivity.this, SubmitVerifyActivity.class));

                                TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_happy, Message);
                            } else {
                                next.setClickable(cb.isChecked());
                                next.setTextColor(getResources().getColor(R.color.White));
                                TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_sad, Message);
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON restores the button and shows a
                            // data-error toast.
                            next.setClickable(cb.isChecked());
                            next.setTextColor(getResources().getColor(R.color.White));
                            TipsToast.showTips(SubmitPNActivity.this, R.drawable.icon_popup_sad, "数据异常");
                            e.printStackTrace();
                        }


                    }

                });
            }
        });
        //用户点击已有账号登录事件
        login = (Button) findViewById(R.id.login);
        // A view holds one click listener, so this replaces the one set earlier on the same
        // button: tapping it now finishes this screen instead of starting LoginActivity.
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SubmitPNActivity.this.finish();
            }
        });
    }

    /**
     * Builds the push alias from the stored ClientID, which defaults to 0 when absent. For
     * example, ClientID 57 gives the alias "client57".
     */
    protected void jpushData() {
        SharedPreferences spuser = getSharedPreferences("user", MODE_PRIVATE);
        int code = spuser.getInt("ClientID", 0);
        String clientID = code + "";
        Log.d(TAG, "clientID++++++" + clientID);
        if (clientID == null) {
            Log.e(TAG, "初始化错误，suuid为空");
        } else {
            Log.i(TAG, "Setting alias");
            JPushInterface.setAlias(getApplicationContext(), "client" + clientID, new TagAliasCallback() {

                @Override
                public void gotResult(int statusCode, String alias, Set<String> tags) {
                    // The callback only logs: 0 is logged as success, 6003 and 6004 with their own
                    // messages, and any other code as unknown. Nothing is retried or shown to the
                    // user.
                    switch (statusCode) {
                        case 0:
                            Log.i(TAG, "Set alias success!");
                            break;
                        case 6003:
                            Log.e(TAG, "Invalid alias!");
                            break;
                        case 6004:
                            Log.e(TAG, "Alias is too long!");
                            break;
                        default:
                            Log.e(TAG, "Unknown error!");
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatHelperWriteSp.FloatHelperWriteSp(this);
        // The page name must match the one in onPageEnd so the analytics start and end pair up.
        MobclickAgent.onPageStart("SubmitPNAtivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubmitPNAtivity");
        MobclickAgent.onPause(this);
    }

}
