/*
 * Lets the user create a class by entering a class name and an identity name, and picking a
 * school. The school comes from the launch intent, from ChooseSchoolAdressActivity's result, or
 * from a keyword search popup. On submit, the fields are validated and sent in a single GET
 * request. On success, the returned class detail is copied into the "class" preferences and
 * ClassIndexActivity is opened. The search popup (EditWindow) assigns the shared views et, lvs,
 * txt_up and txt_null, and setData uses them to fill listdata for MyAdapter, so the popup has to
 * be built before any search runs.
 */
package com.galnorix.schoolink.classs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.helper.ClearEditText;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：创建班级界面
 */
public class AddNewClassActivity extends BaseActivityTop {

    /**
     * Passed to startActivityForResult when opening the school chooser, and matched again in
     * onActivityResult to accept its reply.
     */
    public static final int REQUEST_CODE = 1;
    SharedPreferences spuser;
    SharedPreferences spclass;
    Button back;
    EditText edxx;
    EditText edname;
    Button yes;
    TextView txt_school;

    RelativeLayout ry_school;
    RelativeLayout l_top;
    private InputMethodManager imm;
    EditWindow edpop;
    LinearLayout ll_class_message;
    TextView txt_up, txt_null;
    ListView lvs;
    ClearEditText et;
    List<SchoolNameBean> listdata;
    MyAdapter adapter;
    String key;

    /**
     * Lower-cased copy of the popup's search text, written each time a non-empty search is
     * submitted.
     */
    String searchnr = "";
    SharedPreferences sphelp;
    String token;
    /**
     * Sent as the SchoolID query parameter on create. It is filled from the launch intent or the
     * chooser result, and otherwise stays at the int default 0.
     */
    int schoolID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_class);
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        ll_class_message = (LinearLayout) findViewById(R.id.ll_class_message);
        back = (Button) findViewById(R.id.back_me);
        yes = (Button) findViewById(R.id.yes);
        edname = (EditText) findViewById(R.id.ed_cna);
        edxx = (EditText) findViewById(R.id.ed_cxx);
        txt_school = (TextView) findViewById(R.id.txt_school);
        ry_school = (RelativeLayout) findViewById(R.id.ry_school);
        l_top = (RelativeLayout) findViewById(R.id.ly_top);
        spuser = getSharedPreferences("user", MODE_PRIVATE);
        spclass = getSharedPreferences("class", MODE_PRIVATE);
        // Resets the CreateOrUpdate flag to 0 each time this screen is created. commit() writes
        // synchronously before the rest of setup runs.
        spuser.edit().putInt("CreateOrUpdate",0).commit();
        sphelp = getSharedPreferences("help", MODE_PRIVATE);
        // Can be null when no token is stored. The school search URL in setData uses this value as
        // it is.
        token = spuser.getString("Token", null);
        // Prefills the identity field with the stored nickname, so the identity check below passes
        // unless the user clears it.
        edxx.setText(spuser.getString("Nick", null));
        listdata = new ArrayList<SchoolNameBean>();
        // The adapter reads listdata directly, so refilling that list and setting the adapter
        // again is enough to redraw the results.
        adapter = new MyAdapter(AddNewClassActivity.this);

        // Listeners are wired first. setSchoolName then fills the school row from the launch
        // intent.
        start();
        setSchoolName();
    }

    private void start() {

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ry_school.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picked school comes back through onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(AddNewClassActivity.this, ChooseSchoolAdressActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled and greyed before validation so a second tap cannot send
                // a duplicate request. Every rejection and every response path below sets it back
                // to clickable with the Dark colour.
                yes.setClickable(false);
                yes.setTextColor(getResources().getColor(R.color.OffWhite));

                // The name is trimmed here, so "   " is rejected as empty. The 12-character limit
                // further down counts the untrimmed text.
                if (edname.getText().toString().toString().trim().length() <= 0) {
                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, "班级名称不能为空");
                    yes.setClickable(true);
                    yes.setTextColor(getResources().getColor(R.color.Dark));
                } else if ("".equals(edxx.getText().toString())) {
                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, "班级身份不能为空");
                    yes.setClickable(true);
                    yes.setTextColor(getResources().getColor(R.color.Dark));
                } else if (edxx.getText().toString().length() > 12) {//班级身份不能超过12个字符
                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, "班级身份不能超过12个字符");
                    yes.setClickable(true);
                    yes.setTextColor(getResources().getColor(R.color.Dark));
                } else if (edname.getText().toString().length() > 12) { //班级名称不能超过12个字符
                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, "班级名称不能超过12个字符");
                    yes.setClickable(true);
                    yes.setTextColor(getResources().getColor(R.color.Dark));
                } else if (txt_school.getText().length() <= 0) { // 必须选择学校
                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, "您还没有选择学校");
                    yes.setClickable(true);
                    yes.setTextColor(getResources().getColor(R.color.Dark));
                } else {

                    SharedPreferences spuser = getSharedPreferences("user",
                            Context.MODE_PRIVATE);
                    // The token is re-read here with "0" as the default, unlike the null default
                    // used for the token field.
                    String Token = spuser.getString("Token", "0");
                    // Only the name and the card name are Uri.encode'd. Spaces and Chinese
                    // characters in them become percent escapes, while the token and schoolID are
                    // appended unchanged.
                    String url = "Personal/ClassCreateV4.ashx?token=" + Token + "&name=" + Uri.encode(edname.getText().toString()) + "&cardname="
                            + Uri.encode(edxx.getText().toString()) + "&SchoolID=" + schoolID ;

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The timeout comes from the short_time string resource. Integer.valueOf
                    // throws NumberFormatException if that string is not an integer.
                    int webtime = Integer.valueOf(getString(R.string.short_time));
                    client.setTimeout(webtime);
                    System.out.println(ServiceHelper.URL(url));
                    client.get(ServiceHelper.URL(url),
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int arg0, Header[] arg1,
                                                      byte[] arg2, Throwable arg3) {
                                    // On a network or HTTP failure, a generic error tip is shown
                                    // and the button is re-enabled for another try.
                                    TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
                                    yes.setClickable(true);
                                    yes.setTextColor(getResources().getColor(R.color.Dark));
                                }

                                @Override
                                public void onSuccess(int arg0, Header[] arg1,
                                                      byte[] arg2) {
                                    // The response bytes are decoded with the platform default
                                    // charset.
                                    String content = new String(arg2);
                                    Log.d("NewClass", "班级返回数据" + content);
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        // A Result of 0 means the class was created. Any other
                                        // value shows the server's Message text and unlocks the
                                        // button.
                                        int Result = json.getInt("Result");
                                        if (Result == 0) {
                                            // ClassDetail is fetched with getString and parsed
                                            // again. This works whether the server sends a nested
                                            // object, since org.json returns its JSON text, or a
                                            // JSON-encoded string.
                                            JSONObject jsons = new JSONObject(json.getString("ClassDetail"));
                                            // Each field is committed on its own. If a later key
                                            // is missing, the JSONException lands in the catch
                                            // below, and the fields already written stay saved.
                                            spclass.edit().putInt("ClassID", jsons.getInt("ClassID")).commit();
                                            spclass.edit().putInt("Popem", jsons.getInt("Popem")).commit();
                                            spclass.edit().putInt("UserCount", jsons.getInt("UserCount")).commit();
                                            spclass.edit().putInt("CreateUserID", jsons.getInt("CreateUserID")).commit();
                                            spclass.edit().putString("Name", jsons.getString("Name")).commit();
                                            spclass.edit().putString("TLogoUrl", jsons.getString("TLogoUrl")).commit();
                                            spclass.edit().putString("OwnerName", jsons.getString("OwnerName")).commit();
                                            spclass.edit().putString("CardName", jsons.getString("CardName")).commit();
                                            spclass.edit().putString("CreateTime", jsons.getString("CreateTime")).commit();
                                            spclass.edit().putString("SchoolName", jsons.getString("SchoolName")).commit();
                                            spclass.edit().putInt("SchoolID", jsons.getInt("SchoolID")).commit();
                                            // Counts classes created from this device's
                                            // preferences, starting from 0 when the key is absent.
                                            spuser.edit().putInt("CreateClass", spuser.getInt("CreateClass", 0) + 1).commit();
                                            // finish() after starting the class index removes this
                                            // form from the back stack, so Back does not return to
                                            // it.
                                            startActivity(new Intent(AddNewClassActivity.this, ClassIndexActivity.class));
                                            finish();
                                        } else {
                                            TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, json.getString("Message"));
                                            yes.setClickable(true);
                                            yes.setTextColor(getResources().getColor(R.color.Dark));
                                        }
                                    } catch (JSONException e) {
                                        yes.setClickable(true);
                                        yes.setTextColor(getResources().getColor(R.color.Dark));
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelling the chooser keeps the previously shown school
        // and schoolID.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE:
                    txt_school.setText(data.getStringExtra("SchoolName"));
                    // schoolID falls back to 0 when the chooser omits the SchoolID extra.
                    schoolID = data.getIntExtra("SchoolID" , 0);
                    System.out.println(data.getStringExtra("SchoolName"));
                    break;
            }
        }
    }

    /**
     * Searches schools by the popup's keyword and fills listdata. It needs EditWindow to have
     * assigned et, txt_up, txt_null and lvs first. The keyword is appended without URL encoding.
     */
    public void setData() {
        // Shows the loading label and hides the empty label while the request is in flight.
        txt_up.setVisibility(View.VISIBLE);
        txt_null.setVisibility(View.GONE);
        String url = "Personal/Schoolist.ashx?token=" + token + "&Keyword=" + et.getText().toString();
        Log.d("FILENAME", ServiceHelper.URL(url));
        AsyncHttpClient client = new AsyncHttpClient();
        int webtime = Integer.valueOf(getString(R.string.short_time));
        client.setTimeout(webtime);
        client.get(ServiceHelper.URL(url),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {
                        // A failed search swaps the loading label for the empty label and shows
                        // the network error tip.
                        txt_up.setVisibility(View.GONE);
                        txt_null.setVisibility(View.VISIBLE);
                        TipsToast.showTips(AddNewClassActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          byte[] arg2) {
                        String content = new String(arg2);
                        System.out.println(content);

                        // Old results are cleared before parsing, so a malformed reply leaves an
                        // empty list rather than stale entries.
                        listdata.clear();
                        try {
                            JSONObject json = new JSONObject(content);

                            JSONArray json1 = json.getJSONArray("List");
                            for (int i = 0; i < json1.length(); i++) {
                                SchoolNameBean map = new SchoolNameBean();
                                map.setName(json1.getJSONObject(i).getString("Name"));
                                // The school ID is kept as a String in the bean, unlike the int
                                // schoolID used for the create request.
                                map.setSchoolID(json1.getJSONObject(i).getString("SchoolID"));
                                listdata.add(map);
                            }
                            // A zero-length List shows the empty label. The loading label is
                            // hidden whenever parsing reaches this point.
                            if (json1.length() < 1) {
                                txt_null.setVisibility(View.VISIBLE);
                            }
                            txt_up.setVisibility(View.GONE);
                            // Setting the adapter again makes the ListView rebuild its rows from
                            // the refilled listdata.
                            lvs.setAdapter(adapter);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * 根据启动参数填充学校名称
     */
    void setSchoolName() {
        // Type 1 means the caller supplies both the school name and its ID. Any other value, or no
        // extra, clears the text while schoolID keeps its current value.
        if (getIntent().getIntExtra("Type", 0) == 1) {
            txt_school.setText(getIntent().getStringExtra("SchoolName"));
            schoolID = getIntent().getIntExtra("SchoolID", 0);
        } else {
            txt_school.setText("");
        }
    }

    /**
     * Shows one school name per row from listdata, reusing recycled rows through a ViewHolder kept
     * in each view's tag.
     */
    public class MyAdapter extends BaseAdapter {

        private MyAdapter(Context context) {

            mInflater = LayoutInflater.from(context);

        }

        private LayoutInflater mInflater = null;

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is offered. Recycled rows skip
            // findViewById by reading the cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_school_item, null);
                viewHolder.txt_school_name = (TextView) convertView.findViewById(R.id.txt_school_name);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row text is read straight from the bean's Name field for this position.
            viewHolder.txt_school_name.setText(listdata.get(position).Name);

            return convertView;
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            Map<String, Object> map;
            map = (Map) listdata.get(position);
            return map;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }
    }

    /**
     * Caches the name TextView of a row so recycled rows avoid repeated lookups.
     */
    static class ViewHolder {
        TextView txt_school_name;

    }

    /**
     * One search result: a school's display name and its ID as returned by the search reply.
     */
    public class SchoolNameBean {
        String Name;
        String SchoolID;

        public String getSchoolID() {
            return SchoolID;
        }

        public void setSchoolID(String schoolID) {
            SchoolID = schoolID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }

    /**
     * Popup holding the search box and result list. Its constructor assigns the activity's et,
     * lvs, txt_null and txt_up fields, which setData and the item click handler rely on.
     */
    public class EditWindow extends PopupWindow {

        RelativeLayout l_list;
        private View mMenuView;
        Button quxiao;


        @SuppressWarnings("deprecation")
        public EditWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.black_name_pop, null, true);
            et = (ClearEditText) mMenuView.findViewById(R.id.et_search);
            quxiao = (Button) mMenuView.findViewById(R.id.quxiao);
            lvs = (ListView) mMenuView.findViewById(R.id.listView1);
            l_list = (RelativeLayout) mMenuView.findViewById(R.id.l_list);
            txt_null = (TextView) mMenuView.findViewById(R.id.txt_null);
            txt_up = (TextView) mMenuView.findViewById(R.id.txt_up);
            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            // The height is copied from ll_class_message at construction time. If that layout has
            // not been measured yet, the height is 0.
            this.setHeight(ll_class_message.getHeight());
            // The popup must be focusable for the search box inside it to receive keyboard input.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.AnimBottoms);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(null);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Cancel hides the keyboard, shows the top bar again and closes the popup.
            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0); //关闭键盘
                    l_top.setVisibility(View.VISIBLE);
                    dismiss();
                }
            });
            // If a school is already shown, it becomes the starting search text, with the cursor
            // placed at its end.
            if (txt_school.getText().toString().length() > 0) {
                et.setText(txt_school.getText().toString());
                et.setSelection(txt_school.getText().toString().length());
            }
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            // imm is assigned here, and the cancel, search, scroll and touch handlers all use it
            // to hide the keyboard.
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED); // 弹出键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); // 切换键盘

            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is consumed. An empty box hides the result
                    // area without sending a request.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (et.getText().length() == 0) {

                            l_list.setVisibility(View.GONE);

                        } else {
                            l_list.setVisibility(View.VISIBLE);
                            searchnr = et.getText().toString().toLowerCase();
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            setData();
                        }

                        return true;
                    }
                    return false;
                }
            });

            // The popup closes only on ACTION_UP with y above or below the search row's bounds.
            // Returning true consumes every touch on the popup's root view.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    int height = mMenuView.findViewById(R.id.rl_et_search_pop)
                            .getTop();
                    int down = mMenuView.findViewById(R.id.rl_et_search_pop).getBottom();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // 点击搜索框以外区域时关闭弹窗
                        if (y < height || y > down) {
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            l_top.setVisibility(View.VISIBLE);
                            dismiss();
                        }

                    }
                    return true;
                }
            });


            lvs.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change in scroll state hides the keyboard, so the list is not covered
                    // while browsing.
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });


            lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {

                    // Only the name is copied to the school row. schoolID is left as it was, so
                    // the create request sends the ID from the intent or the chooser.
                    txt_school.setText(listdata.get(arg2).Name);
                    // Closes the popup through the activity's edpop field rather than this
                    // window's own dismiss.
                    edpop.dismiss();
                }
            });

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the floating-ball preferences each time the screen returns to the foreground.
        FloatHelperWriteSp.FloatHelperWriteSp(this);// 设置悬浮球全局相关参数
        // Page and session statistics are started here and closed in onPause.
        MobclickAgent.onPageStart("AddNewClassActivity");
        MobclickAgent.onResume(this);      //友盟统计
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so setSchoolName reads the fresh
        // extras; without it, the old school would be shown again.
        setIntent(intent);
        setSchoolName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPageEnd("AddNewClassActivity");
        // Ends the session statistics started by MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

}
