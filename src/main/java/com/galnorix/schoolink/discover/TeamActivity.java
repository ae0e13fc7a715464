/*
 * Shows the organizations the user follows as a paged list, with the first page cached on disk for
 * each user. onCreate shows the cached list at once, then requestInterface fetches page 1; each
 * response is parsed into TeamData and passed to handler. For page 1, handler replaces data and
 * rewrites the cache; for later pages, it appends to data. The data list is shared by the adapter,
 * the click listeners, onActivityResult and onResume. pos and thisPosition record which row opened
 * a child screen, so its result can update that row.
 */
package com.galnorix.schoolink.discover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.notify.BannerWebActivity;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.TeamData;
import com.galnorix.schoolink.classs.TeamIndexActivity;
import com.galnorix.schoolink.classs.TeamSearchActivity;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.pop.MoreDIYThreePOP;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends BaseActivityTop {

	private MyAdapter adapter;
	private String token;
	private SharedPreferences spuser;
	/**
	 * Replaced whole by the cache read and by each page-1 response, and appended to by later
	 * pages; the adapter reads it through the outer instance, so it sees whichever list is
	 * current.
	 */
	private List<TeamData> data = new ArrayList<TeamData>();
	private ImageView addTeam;
	private XListView listView;
	private Button back;
	private static final int REQUESTCODE = 1;
	private TextView txt_title;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private SharedPreferences sphelp;
	private RelativeLayout ly_null_data;
	private ProgressBar progress;
	/**
	 * pageID starts at 1 and is raised by onLoadMore before each further request; maxPage comes
	 * from the server's PageCount.
	 */
	private int pageSize = 10;
	private int pageID = 1;
	private int maxPage = 1;
	private MoreDIYThreePOP pop;
	private static final int GOTOSEARCH = 2;
	private static final int GOTOMAIN = 3;

	private SerializableHelper serializablehelper;
	private String Cache_FileName;
	private String Cache_FilePath;
	private String Cache_FILE;

	/**
	 * pos is set by a row click and used for REQUESTCODE results; thisPosition is set by an avatar
	 * click and used for GOTOMAIN results.
	 */
	private int pos;
	private int thisPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_team_list_activity);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_portrait_organization_number_1)
				.showImageForEmptyUri(R.drawable.head_portrait_organization_number_1)
				.showImageOnFail(R.drawable.head_portrait_organization_number_1).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		adapter = new MyAdapter(this);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		spuser = this.getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);

		serializablehelper = new SerializableHelper();

		listView = (XListView) findViewById(R.id.listView);
		ly_null_data = (RelativeLayout) findViewById(R.id.ly_null_data);
		addTeam = (ImageView) findViewById(R.id.addTeam);
		back = (Button) findViewById(R.id.back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("组织号");
		progress = (ProgressBar) findViewById(R.id.pro_title);

		// Pull-to-load stays off until a response reports more pages than pageID.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.stopLoadMore();

		// The cache path is keyed by the stored UserID, or 0 if none is stored. For user 42 the
		// file is <cacheDir>/Schoolink/cache/42/ClassList/42MyTeamData.
		Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0) + "/ClassList/";
		Cache_FilePath = getCacheDir() + Cache_FILE;
		Cache_FileName = spuser.getInt("UserID", 0) + "MyTeamData";

		addTeam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop = new MoreDIYThreePOP(TeamActivity.this, click, "组织号操作", "创建组织号", 0, "查找组织号", 0, "关于组织号", 0);
				pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// the list has a header row
				position--;
				// Saved so onActivityResult can clear the new flag on this exact row after the
				// notify screen returns.
				pos = position;
				Intent intent = new Intent(TeamActivity.this, TeamNotifyActivity.class);
				intent.putExtra("Title", data.get(position).getTeamName());
				intent.putExtra("IsNew", data.get(position).getIsNew());
				intent.putExtra("TeamID", data.get(position).getTeamID());
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TeamActivity.this.finish();
			}
		});

		// The cached list is shown before the network answers. Any read or cast error is
		// swallowed, leaving data empty and the views as laid out.
		try {

			File f = new File(Cache_FilePath + Cache_FileName);
			if (f.exists()) {
				List<TeamData> cached = (List<TeamData>) serializablehelper.Read(Cache_FilePath + Cache_FileName);
				if (cached != null) {
					data = cached;

					System.out.println("dataSize==============" + data.size());

					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					ly_null_data.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					ly_null_data.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Because pageID is now above 1, handler appends this page instead of replacing
				// the list.
				pageID = pageID + 1;
				requestInterface();
			}
		});

		progress.setVisibility(View.VISIBLE);
		// The page-1 request replaces whatever came from the cache once it arrives.
		requestInterface();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A notify screen clears the row's red dot in memory
		// and in the cache. A search reloads from page 1. An organization screen that returns
		// IsCare 0 drops that row and toggles the empty placeholder.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE) {
				this.data.get(pos).setIsNew(0);
				adapter.notifyDataSetChanged();
				readNotifyData(pos);

			} else if (requestCode == GOTOSEARCH) {
				pageID = 1;
				requestInterface();
			} else if (requestCode == GOTOMAIN) {
				if (data.getIntExtra("IsCare", -1) == 0) {
					// This runs before the removal, while thisPosition still points at the same
					// entry in the cache. It only clears that entry's new flag; it does not remove
					// the entry from the file.
					readNotifyData(thisPosition);
					this.data.remove(thisPosition);
					if (this.data.size() > 0) {
						ly_null_data.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						ly_null_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	void requestInterface() {
		// The list is created fresh for each request and captured by the callback, so it holds
		// only this page's rows.
		final List<TeamData> list = new ArrayList<TeamData>();
		String url = "Org/GetFollowUserList.ashx?token=" + token + "&pageID=" + pageID + "&pageSize=" + pageSize;
		System.out.println(ServiceHelper.URL(url));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				progress.setVisibility(View.GONE);
				try {

					String value = new String(arg2);
					System.out.println("我关注的组织列表:" + value);
					JSONObject jsonObject = new JSONObject(value);
					// For example, PageCount 3 with pageID 3 turns load-more off, while pageID 1
					// turns it on.
					maxPage = jsonObject.getInt("PageCount");
					if (pageID >= maxPage) {
						listView.setPullLoadEnable(false);
						listView.stopLoadMore();
					} else
						listView.setPullLoadEnable(true);

					JSONArray json = jsonObject.getJSONArray("List");
					// An empty List swaps in the placeholder view for whatever page was requested.
					if (json.length() > 0) {
						ly_null_data.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for (int i = 0; i < json.length(); i++) {
							TeamData teamData = new TeamData();
							teamData.setTeamID(json.getJSONObject(i).getInt("OrgID"));
							teamData.setTeamHeadUrl(json.getJSONObject(i).getString("Photo"));
							teamData.setTeamName(json.getJSONObject(i).getString("Name"));
							teamData.setTeamContent(json.getJSONObject(i).getString("Intro"));
							teamData.setFollowNum(json.getJSONObject(i).getInt("FollowNum"));
							teamData.setKeyNum(json.getJSONObject(i).getInt("KeyNum"));
							teamData.setIsNew(json.getJSONObject(i).getInt("IsNew"));
							teamData.setTitle(json.getJSONObject(i).getString("Title"));
							teamData.setType(json.getJSONObject(i).getInt("Type"));
							// Every row from this request gets IsCare 1, which is passed on to
							// TeamIndexActivity. A returned IsCare of 0 removes the row.
							teamData.setIsCare(1);

							list.add(teamData);
						}
					} else {
						ly_null_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					// Message type 1 is the only one handler acts on; the page decision is made
					// there from the current pageID.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;

					handler.sendMessageDelayed(msg, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				progress.setVisibility(View.GONE);
				TipsToast.showTips(TeamActivity.this, R.drawable.icon_popup_sad, R.string.web_error);
			}
		});
	}

	/**
	 * Only page-1 lists are written to the cache, so the file holds at most pageSize entries;
	 * readNotifyData relies on this.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (pageID == 1) {
					data = (List<TeamData>) msg.obj;
					serializablehelper.Write(data, Cache_FilePath, Cache_FileName);
					listView.clearFocus();
					listView.setAdapter(adapter);
				} else {
					data.addAll((List<TeamData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
	};

	// picks a default avatar from the team id
	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		if (num <= 6)
			numS = num;
		else
			numS = num % 6;
		switch (numS) {
		case 0:
			url += R.drawable.head_portrait_organization_number_1;
			break;
		case 1:
			url += R.drawable.head_portrait_organization_number_2;
			break;
		case 2:
			url += R.drawable.head_portrait_organization_number_3;
			break;
		case 3:
			url += R.drawable.head_portrait_organization_number_4;
			break;
		case 4:
			url += R.drawable.head_portrait_organization_number_5;
			break;
		case 5:
			url += R.drawable.head_portrait_organization_number_6;
			break;
		case 6:
			url += R.drawable.head_portrait_organization_number_1;
			break;
		}
		return url;
	}

	/**
	 * Handles the three popup items. Only the search screen is started for a result, so only it
	 * leads to a reload. Any other view just dismisses the popup if one exists.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.pop_diy_one:
				intent = new Intent(TeamActivity.this, ApplyForTeamActivity.class);
				startActivity(intent);
				pop.dismiss();
				break;
			case R.id.pop_diy_two:
				intent = new Intent(TeamActivity.this, TeamSearchActivity.class);
				intent.putExtra("Type", 0);

				startActivityForResult(intent, GOTOSEARCH);

				pop.dismiss();

				break;
			case R.id.pop_diy_three:
				intent = new Intent(TeamActivity.this, BannerWebActivity.class);
				intent.putExtra("BannerUrl", ServiceHelper.URLh("TeamExplain.aspx"));
				startActivity(intent);
				pop.dismiss();
				break;
			default:
				if (pop != null)
					pop.dismiss();
				break;
			}
		}
	};

	/**
	 * Clears the new flag of one entry in the cached file and writes it back. Positions at or
	 * beyond pageSize are skipped, because the cache holds only the first page. For example,
	 * position 3 is updated and 12 is ignored. Errors such as an index past a shorter cached list
	 * are swallowed.
	 */
	void readNotifyData(int positions) {

		if (positions < pageSize) {
			try {

				File f = new File(Cache_FilePath + Cache_FileName);
				if (f.exists()) {
					List<TeamData> dataread = (List<TeamData>) serializablehelper.Read(Cache_FilePath + Cache_FileName);
					if (dataread != null) {
						dataread.get(positions).setIsNew(0);
						serializablehelper.Write(dataread, Cache_FilePath, Cache_FileName);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// helpType 11 is written on every resume.
		sphelp.edit().putInt("helpType", 11).commit();
		// IsBubble becomes 1 as soon as a new row is found. It is written as 0 for each non-new
		// row before that. With an empty list, nothing is written and the previous value stays.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getIsNew() == 1) {
				spuser.edit().putInt("IsBubble", 1).commit();
				break;
			} else {
				spuser.edit().putInt("IsBubble", 0).commit();
			}
		}
	}

	/**
	 * Binds rows straight from the outer data list, so notifyDataSetChanged or setAdapter is
	 * needed after data changes.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return TeamActivity.this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return TeamActivity.this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the ViewHolder stored in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_myteam_activity_item, null);
				holder.imageHead = (CircularImage) convertView.findViewById(R.id.image_touxiang);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.teamContent = (TextView) convertView.findViewById(R.id.team_content);
				holder.imageRz = (ImageView) convertView.findViewById(R.id.image_rz);
				holder.red_dot = (ImageView) convertView.findViewById(R.id.red_dot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("This is the Url : " + data.get(position).getTeamHeadUrl());
			// Rows with an empty head URL go straight to the ID-based default avatar. Otherwise
			// the small image variant is loaded, and on failure the loader falls back to the same
			// default.
			if (data.get(position).getTeamHeadUrl().length() > 0) {
				final ViewHolder holder1 = holder;
				imageLoader.displayImage(ImageUrlHelper.imageUrlSmall(data.get(position).getTeamHeadUrl()), holder.imageHead, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								// The row may have been removed, for example after an unfollow,
								// before the load failed. This check keeps the fallback from
								// indexing past the list.
								if (position < data.size()) {
									System.out.println("failed to load");
									imageLoader.displayImage(handImageUrl(data.get(position).getTeamID()), holder1.imageHead, options);
								}
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {

							}
						});

			} else {
				imageLoader.displayImage(handImageUrl(data.get(position).getTeamID()), holder.imageHead, options);
			}

			holder.txtName.setText(data.get(position).getTeamName());
			// The imageRz view is hidden on every row.
			holder.imageRz.setVisibility(View.GONE);
			if (data.get(position).getIsNew() == 1) {
				holder.red_dot.setVisibility(View.VISIBLE);
			} else {
				holder.red_dot.setVisibility(View.GONE);
			}

			holder.teamContent.setText(data.get(position).getTitle());

			// The avatar opens the organization screen for a GOTOMAIN result. thisPosition records
			// the row so an unfollow there can remove it here.
			holder.imageHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					thisPosition = position;
					sphelp.edit().putInt("teamType", 0).commit();

					Intent intent = new Intent(TeamActivity.this, TeamIndexActivity.class);

					intent.putExtra("TeamID", data.get(position).getTeamID());
					intent.putExtra("TeamName", data.get(position).getTeamName());
					intent.putExtra("TeamHeadUrl", data.get(position).getTeamHeadUrl());
					intent.putExtra("TeamContent", data.get(position).getTeamContent());
					intent.putExtra("IsCare", data.get(position).getIsCare());
					intent.putExtra("teamType", data.get(position).getType());
					intent.putExtra("Type", 0);

					startActivityForResult(intent, GOTOMAIN);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views, attached as the row view's tag.
	 */
	private class ViewHolder {
		CircularImage imageHead;
		TextView txtName;
		TextView teamContent;
		ImageView imageRz;
		ImageView red_dot;
	}
}
