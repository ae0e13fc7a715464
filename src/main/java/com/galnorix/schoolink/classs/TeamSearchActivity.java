/*
 * Searches groups by keyword and shows the results in a paged list that highlights the keyword in
 * each name. The search button and the keyboard's search action both reset paging to page one and
 * call GetData; pulling up to load more bumps the page and calls it again. GetData builds the
 * request from the "Type" intent extra, parses the JSON reply into TeamData items and posts them
 * to handler, which either replaces the list or appends to it. Tapping a row opens
 * TeamIndexActivity for that group, and the follow status it returns is written back into the same
 * row's data.
 */
package com.galnorix.schoolink.classs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.TeamData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.FloatHelperWriteSp;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组搜索
 *
 */
public class TeamSearchActivity extends BaseActivityTop {
    protected ImageLoader imageLoader;
    Button back;
    ImageButton bt_search;
    TextView txt_null;
    TextView txt_search;
    ImageView image_null;
    ImageView image_search;
    private InputMethodManager imm;
    SharedPreferences spuser;
    /**
     * Trimmed text of the last search. It goes into each request and is what getView highlights in
     * every row's name, including rows loaded before the text changed.
     */
    String Keyword;
    MyAdapter adapter;
    XListView lv;
    Handler mHandler;
    EditText edit_search;
    /**
     * Backing list for MyAdapter. Page one replaces the whole list in handler, and later pages are
     * appended to it.
     */
    List<TeamData> data;
    String token;
    ProgressDialog pd;
    /**
     * Page to request, starting at 1. Each new search resets it to 1, onLoadMore increments it,
     * and onFailure takes it back down.
     */
    int Pageid = 1;
    int PageSize = 10;
    /**
     * Total page count from the last reply's "PageCount". It is compared with Pageid to switch
     * pull-to-load on or off.
     */
    int MaxPageId = 0;
    private SharedPreferences spclass;
    DisplayImageOptions options;
    static final int BACKBUTTON_TYPE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_team_search_activity);
        spclass = getSharedPreferences("class", Context.MODE_PRIVATE);
        edit_search = (EditText) findViewById(R.id.edit_search);
        bt_search = (ImageButton) findViewById(R.id.bt_search);
        back = (Button) findViewById(R.id.back);
        txt_null = (TextView) findViewById(R.id.txt_null);
        txt_search = (TextView) findViewById(R.id.txt_search);
        image_null = (ImageView) findViewById(R.id.image_null);
        image_search = (ImageView) findViewById(R.id.image_search);
        lv = (XListView) findViewById(R.id.lv_notify);
        spuser = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        token = spuser.getString("Token", null);
        data = new ArrayList<TeamData>();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Every loading, empty and failed case shows the same placeholder head image. Images are
        // cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_portrait_organization_number_search) // 设置图片加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.head_portrait_organization_number_search) // 当下载地址为空或没有时显示的图片
                .showImageOnFail(R.drawable.head_portrait_organization_number_search) // 当下载图片过程中出错时显示图片
                .cacheInMemory(true) // 设置内存中做缓存
                .cacheOnDisk(true) // 设置磁盘SD卡缓存
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
        // setting listview
        lv.setPullLoadEnable(true);
        // Pull-down refresh is off, so the empty onRefresh below is never reached. Only pull-up
        // loading triggers requests.
        lv.setPullRefreshEnable(false);
        // 适配器
        adapter = new MyAdapter(this);
        mHandler = new Handler();
        // 上拉下拉监处理
        lv.setXListViewListener(new XListView.IXListViewListener() {

            // 下拉刷新
            @Override
            public void onRefresh() {
            }

            // 上拉加载
            @Override
            public void onLoadMore() {
                // The page number is bumped before the request; a failed load takes it back.
                Pageid++;
                GetData();

            }
        });
        bt_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is reset before the text is checked, so even an empty input resets
                // paging. The next reply then takes the replace branch in handler.
                Pageid = 1;
                // Blank or whitespace-only input never reaches the server; it shows a tip instead.
                if (edit_search.getText().toString().trim().length() > 0) {
                    imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                    Keyword = edit_search.getText().toString().trim();
                    GetData();
                } else {
                    TipsToast.showTips(TeamSearchActivity.this, R.drawable.icon_popup_sad, "搜索内容不能为空");
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's positions run one ahead of the data index, so tapping position 1
                // opens data[0].
                int i = position - 1;
                Intent intent = new Intent(TeamSearchActivity.this,
                        TeamIndexActivity.class);
                System.out.println("TeamID=" + data.get(i).getTeamID() + ";TeamName="
                        + data.get(i).getTeamName());

                intent.putExtra("TeamID", data.get(i).getTeamID());
                intent.putExtra("TeamName", data.get(i).getTeamName());
                intent.putExtra("TeamHeadUrl", data.get(i).getTeamHeadUrl());
                intent.putExtra("TeamContent", data.get(i).getTeamContent());
                intent.putExtra("IsCare", data.get(i).getIsCare());
                intent.putExtra("teamType", data.get(i).getType());
                // Passes on the same "Type" this screen got, so the next screen knows whether the
                // search was class-scoped.
                intent.putExtra("Type", getIntent().getIntExtra("Type", 0));
                // Remembered so onActivityResult can update the tapped row's follow status when
                // request code 1 returns.
                Position = i;
                startActivityForResult(intent, 1);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is handled. Any other action returns false so
                // the framework processes it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    result = true;
                    Pageid = 1;
                    if (edit_search.getText().toString().trim().length() > 0) {
                        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                        Keyword = edit_search.getText().toString().trim();
                        GetData();
                    } else {
                        TipsToast.showTips(TeamSearchActivity.this, R.drawable.icon_popup_sad, "搜索内容不能为空");
                    }
                }
                return result;
            }
        });
    }

    /**
     * Index into data of the row last opened. It is set in onItemClick and read in
     * onActivityResult.
     */
    int Position;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first Back press ends the screen with RESULT_OK, like the back button. Held-key
        // repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Created on the UI thread, so handleMessage runs there and can touch the list view. Only what
     * == 1 carries a result list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the pull-to-load footer for any message, whether or not it carries data.
            lv.stopLoadMore();
            if (msg.what == 1) {
                // Page one installs a fresh adapter on the new list, which also scrolls back to
                // the top. Later pages append to the list and only notify the existing adapter.
                if (Pageid == 1) {
                    data = (ArrayList<TeamData>) msg.obj;
                    lv.clearFocus();
                    lv.setAdapter(adapter);

                } else {
                    data.addAll((ArrayList<TeamData>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
            }

        }

    };

    /**
     * Shows a blocking progress dialog and starts one asynchronous GET; both callbacks dismiss it.
     * The keyword is URI-encoded, and Pageid and PageSize select the slice.
     */
    private void GetData() {
        pd = ProgressDialog.show(TeamSearchActivity.this, "提示", "加载中，请稍后……");
        String url;
        final List<TeamData> list = new ArrayList<TeamData>();
        // Type 0 searches without a class. Any other value adds the stored "ClassID" (0 if none is
        // stored) to scope the search.
        if (getIntent().getIntExtra("Type", 0) == 0) {
            url = "Org/GetSearchList.ashx?token=" + token + "&Keyword=" + Uri.encode(Keyword) + "&pageID="
                    + Pageid + "&pageSize=" + PageSize;
        } else {
            url = "Org/GetSearchList.ashx?token=" + token + "&classID="
                    + spclass.getInt("ClassID", 0) + "&Keyword=" + Uri.encode(Keyword)
                    + "&pageID=" + Pageid + "&pageSize=" + PageSize;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout comes from the short_time string resource, parsed as an integer.
        int webtime = Integer.valueOf(getString(R.string.short_time));
        client.setTimeout(webtime);
        client.get(ServiceHelper.URL(url),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        pd.dismiss();
                        lv.stopLoadMore();
                        // Undoes the increment from onLoadMore so a retry asks for the same page
                        // again. Page 1 is never lowered.
                        if (Pageid > 1) {
                            Pageid--;
                        }
                        TipsToast.showTips(TeamSearchActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String content = new String(responseBody);
                        Log.e("content", content);
                        try {
                            JSONObject jsonob = new JSONObject(content);
                            // A reply without "PageCount" or "List" throws JSONException and skips
                            // the rest of the parsing.
                            MaxPageId = jsonob.getInt("PageCount");
                            // Load-more stays on only while more pages remain. Example: PageCount
                            // 3 and Pageid 3 turns it off; Pageid 2 keeps it on.
                            if (Pageid >= MaxPageId) {
                                lv.setPullLoadEnable(false);
                                lv.stopLoadMore();
                            } else {
                                lv.setPullLoadEnable(true);
                            }
                            JSONArray json = jsonob.getJSONArray("List");
                            for (int i = 0; i < json.length(); i++) {
                                TeamData team = new TeamData();
                                team.setTeamID(json.getJSONObject(i).getInt("OrgID"));
                                team.setTeamName(json.getJSONObject(i).getString("Name"));
                                team.setTeamHeadUrl(json.getJSONObject(i).getString("Photo"));
                                team.setTeamContent(json.getJSONObject(i).getString("Intro"));
                                team.setIsCare(0);
                                // Type 0 tags each item as type 2, and any class-scoped search
                                // tags it as type 1. This is passed on as "teamType" when a row is
                                // opened.
                                if (getIntent().getIntExtra("Type", 0) == 0) {
                                    team.setType(2);
                                } else {
                                    team.setType(1);
                                }
                                list.add(team);
                            }
                            // After any parsed reply, the initial search prompt is hidden. The
                            // empty-result image shows when this page has no items, even when
                            // earlier pages are still listed.
                            image_search.setVisibility(View.GONE);
                            txt_search.setVisibility(View.GONE);
                            if (json.length() > 0) {
                                txt_null.setVisibility(View.GONE);
                                image_null.setVisibility(View.GONE);
                            } else {
                                txt_null.setVisibility(View.VISIBLE);
                                image_null.setVisibility(View.VISIBLE);

                            }
                            // Hands the list to handler instead of touching data directly, so page
                            // logic stays in one place.
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = list;
                            handler.sendMessageDelayed(message, 0);
                            pd.dismiss();

                        } catch (JSONException e1) {
                            pd.dismiss();

                            e1.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Every call reads the outer data field directly, so reassigning data in handler is seen at
     * once by getCount and getView.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through a ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.layout_team_search_activity_item, null);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name2);
                holder.image_touxiang = (CircularImage) convertView.findViewById(R.id.image_touxiang2);
                holder.lin_list = convertView.findViewById(R.id.lin_list);
                holder.ly_one = (LinearLayout) convertView.findViewById(R.id.ly_one);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The ly_one section is hidden on every row, including reused ones.
            holder.ly_one.setVisibility(View.GONE);
            ForegroundColorSpan PeaGreen = new ForegroundColorSpan(getResources()
                    .getColor(R.color.PeaGreen));

            SpannableStringBuilder name_builder = new SpannableStringBuilder(data.get(position)
                    .getTeamName());

            // Only the first match is coloured. Example: name "Math Club" with keyword "Club"
            // gives start 5, so the span covers 5 to 9. With no match, the plain name is set.
            int keywordStart = data.get(position).getTeamName().indexOf(Keyword);
            if (keywordStart != -1) {
                name_builder.setSpan(PeaGreen, keywordStart, keywordStart
                                + Keyword.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.txt_name.setText(name_builder);
            } else {
                holder.txt_name.setText(data.get(position).getTeamName());
            }
            // The stored head URL goes through ImageUrlHelper.imageUrlSmall before loading, using
            // the placeholder options set in onCreate.
            imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position)
                            .getTeamHeadUrl()), holder.image_touxiang,
                    options);

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);
        // Only request code 1 from a row tap is handled. It marks the group followed when "IsCare"
        // is 1, and not followed for any other value, including a missing extra (-1).
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (datas.getIntExtra("IsCare", -1) == 1) {
                        data.get(Position).setIsCare(1);
                    } else {
                        data.get(Position).setIsCare(0);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes it calls FloatHelperWriteSp and starts Umeng page and
        // session tracking, which onPause ends.
        FloatHelperWriteSp.FloatHelperWriteSp(this);
        MobclickAgent.onPageStart("TeamSearchActivity"); //统计页面
        MobclickAgent.onResume(this);    //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TeamSearchActivity"); //统计页面时长
        MobclickAgent.onPause(this);

    }

    /**
     * Holds the row's views so getView skips findViewById on reused rows. lin_list is looked up
     * but never used in getView.
     */
    static class ViewHolder {
        TextView txt_name;
        CircularImage image_touxiang;
        View lin_list;
        LinearLayout ly_one;
    }
}
