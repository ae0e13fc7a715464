/*
 * Confirms and performs handing a class over to another member. onCreate shows both users' avatars
 * and a confirmation sentence with the target's name highlighted, using the "Name", "THeaderUrl"
 * and "UserID" intent extras. Save sends one GET with the user token, the stored class ID and the
 * target user ID. When the reply's Result is 0, it sets refresh flags and the tab index in the
 * "user" preferences, clears static draft and contact caches through del_clean, and starts
 * MainActivity. Any other Result or a parse error only shows a tip.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.Bimp;
import com.galnorix.schoolink.bean.NotifyClassContactData;
import com.galnorix.schoolink.bean.NotifyPhotoList;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FileUtils;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.main.MainActivity;
import com.galnorix.schoolink.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 转让班级
public class TransferActivity extends BaseActivityTop {
    CircularImage image_my, image_your;
    SharedPreferences spuser;
    SharedPreferences spclass;
    DisplayImageOptions options;
    protected ImageLoader imageLoader;
    TextView text_your;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transfer_activity);
        // This "user" preferences handle is used for the current user's avatar. It is fetched
        // again with MODE_PRIVATE when Save is tapped.
        spuser = getSharedPreferences("user", Context.MODE_APPEND);
        spclass = getSharedPreferences("class", Context.MODE_PRIVATE);
        Button save = (Button) findViewById(R.id.save);
        Button back = (Button) findViewById(R.id.back_classxx);
        TextView textnr = (TextView) findViewById(R.id.text_nr);
        text_your = (TextView) findViewById(R.id.text_your);
        image_my = (CircularImage) findViewById(R.id.image_my);
        image_your = (CircularImage) findViewById(R.id.image_your);
        String name = getIntent().getStringExtra("Name");
        text_your.setText(name);
        // The fixed Chinese prefix before the name is 48 characters long, including the trailing
        // space, which is why the span below starts at index 48.
        textnr.setText("转让班级之后，你将成为该班级的管理员，并失去创建人身份及身份管理权限，现在你确定要将班级转让给 " + name + " 吗？");
        SpannableStringBuilder builder = new SpannableStringBuilder(textnr.getText().toString());
        ForegroundColorSpan peaSpan = new ForegroundColorSpan(Color.rgb(94, 113, 153));
        // 四个参数分别为：字体颜色、要改变字体的起始位置、结束位置、标志
        builder.setSpan(peaSpan, 48, name.length() + 48, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textnr.setText(builder);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.header_bg_default) // 设置图片加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.header_bg_default) // 当下载地址为空或没有时显示的图片
                .showImageOnFail(R.drawable.header_bg_default) // 当下载图片过程中出错时显示图片
                .cacheInMemory(true) // 设置内存中做缓存
                .cacheOnDisk(true) // 设置磁盘SD卡缓存
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(100)).displayer(new FadeInBitmapDisplayer(100))
                .build();
        // The current user's avatar comes from the stored "THeaderUrl", defaulting to an empty
        // string. The target's avatar comes from the intent extra of the same name.
        imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(spuser.getString("THeaderUrl", "")), image_my, options);
        imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(getIntent().getStringExtra("THeaderUrl")), image_your, options);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd = ProgressDialog.show(TransferActivity.this, "提示", "正在加载数据..请稍后...");
                // Re-reads the "user" preferences so the token and the later flag writes use this
                // handle.
                spuser = getSharedPreferences("user", Context.MODE_PRIVATE);
                // The class ID defaults to 0 and the user ID to 0 when the preference or extra is
                // missing.
                String url = "Personal/ClassTransfer.ashx?token=" + spuser.getString("Token", null) + "&classID=" + spclass.getInt("ClassID", 0) + "&userID=" + getIntent().getIntExtra("UserID", 0);
                AsyncHttpClient client = new AsyncHttpClient();
                int webtime = Integer.valueOf(getString(R.string.short_time));
                client.setTimeout(webtime);
                client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        TipsToast.showTips(TransferActivity.this, R.drawable.icon_popup_sad,
                                getString(R.string.web_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        String content = new String(responseBody);
                        try {
                            JSONObject json = new JSONObject(content);
                            // Result 0 means success. Otherwise the server's "Message" is shown
                            // and the screen stays open.
                            if (json.getInt("Result") == 0) {
                                // These flags and the tab index below are written to preferences
                                // for other screens to read; each is committed separately.
                                spuser.edit().putBoolean("ClassUpDataLeft", true).commit();
                                spuser.edit().putBoolean("ClassUpDataRight", true).commit();
                                TipsToast.showTips(TransferActivity.this, R.drawable.icon_popup_happy, json.getString("Message"));
                                spuser.edit().putInt("tab", 2).commit();
                                // Clears the cached state before starting MainActivity, so the
                                // next screen starts without stale drafts or contacts.
                                del_clean();
                                startActivity(new Intent(TransferActivity.this,
                                        MainActivity.class));
                            } else {
                                TipsToast.showTips(TransferActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TipsToast.showTips(TransferActivity.this, R.drawable.icon_popup_sad, "数据异常");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatHelperWriteSp.FloatHelperWriteSp(this);
        MobclickAgent.onPageStart("TransferActivity"); //统计页面
        MobclickAgent.onResume(this);    //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TransferActivity"); //统计页面时长
        MobclickAgent.onPause(this);

    }

    /**
     * Deletes saved files through FileUtils.deleteDirs, empties the static Bimp lists and the
     * contact and photo lists, and zeroes their counters.
     */
    private void del_clean() {
        FileUtils.deleteDirs(); //删除之前另存的文件
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.nrr.clear();
        NotifyClassContactData.UserData.clear();
        NotifyClassContactData.ContectData.clear();
        NotifyPhotoList.photodata.clear();
        NotifyPhotoList.DataNum = 0;
        Bimp.max = 0;
    }
}
