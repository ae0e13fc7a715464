/*
 * Shows a paged list of the organizations the user follows within the current class. It shows a
 * serialized cache file first, then fetches from the server. onCreate shows the cached list, wires
 * the listeners and calls getData. getData fetches one page over HTTP, parses it into TeamData
 * items and posts them to the handler, which replaces the list and rewrites the cache on page 1 or
 * appends on later pages. The data field is shared by the adapter, the handler and
 * onActivityResult, and clickPosition carries the tapped index from the item click to the result
 * handling, where an unfollow removes the entry from both memory and the cache.
 */
package com.galnorix.schoolink.classs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.TeamData;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;
import com.galnorix.schoolink.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamListActivity extends BaseActivityTop {
	/**
	 * Request code for opening TeamIndexActivity; its result is handled in the first branch of
	 * onActivityResult.
	 */
	static final int dataRequestCode = 1;

	private List<TeamData> data = new ArrayList<TeamData>();

	protected ImageLoader imageLoader;
	private SharedPreferences spclass, spuser, sphelp;
	private ImageView addTeam;
	private Button back;
	private XListView listView;
	private MyAdapter adapter;
	private DisplayImageOptions options;
	private RelativeLayout lyNullData;
	/**
	 * pageID is 1-based and is raised before each load-more request; maxPadeID holds the server's
	 * PageCount from the last response.
	 */
	int  pageID = 1, pageSize = 10, maxPadeID;

	/**
	 * FilePath is a per-user directory under the app cache dir, and FileName is per class, so each
	 * user and class pair has its own cached list.
	 */
	private String FILE, FilePath, FileName;
	SerializableHelper serializablehelper;
	public final static int GOTOSEARCH  = 2;
	int clickPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_team_list_activity);

		spclass = getSharedPreferences("class", MODE_PRIVATE);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		sphelp = getSharedPreferences("help", MODE_PRIVATE);
		listView = (XListView) findViewById(R.id.listView);
		addTeam = (ImageView) findViewById(R.id.addTeam);
		lyNullData = (RelativeLayout) findViewById(R.id.ly_null_data);
		back = (Button) findViewById(R.id.back);
		// Example: UserID 42 and ClassID 7 give
		// getCacheDir()/Schoolink/cache/42/ClassList/7ClassTeam as the full cache path.
		FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0)
				+ "/ClassList/";
		FilePath = getCacheDir().getAbsolutePath() + FILE;
		FileName = spclass.getInt("ClassID", 0) + "ClassTeam";

		adapter = new MyAdapter(this);
		serializablehelper = new SerializableHelper();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_portrait_organization_number_1)
				.showImageForEmptyUri(R.drawable.head_portrait_organization_number_1)
				.showImageOnFail(R.drawable.head_portrait_organization_number_1).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		
		  // A Popem value of 0 hides the add button, and any other value shows it.
		  if (spclass.getInt("Popem", 0) == 0) { addTeam.setVisibility(View.GONE); }
		  else { addTeam.setVisibility(View.VISIBLE); }
		 

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					finish();
			}
		});
		
		addTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTeamListActivity.this, TeamSearchActivity.class);
				intent.putExtra("Type", 1);
				// The result comes back through the GOTOSEARCH branch of onActivityResult, which
				// reloads page 1.
				startActivityForResult(intent, GOTOSEARCH);
			}

		});

		// Pull-to-refresh is off, so onRefresh is never needed; the list only pages forward
		// through load-more.
		listView.setPullRefreshEnable(false);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The page number is raised before the request; onFailure lowers it again so the
				// same page is asked for next time.
				pageID++;
				getData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one to index into data, so position 1 maps
				// to data.get(0).
				int i=position - 1;
				// Kept so onActivityResult knows which entry to drop if the user unfollows on the
				// detail screen.
				clickPosition=i;
				Intent intent = new Intent(MyTeamListActivity.this, TeamIndexActivity.class);
				intent.putExtra("TeamID", data.get(i).getTeamID());
				intent.putExtra("TeamName", data.get(i).getTeamName());
				intent.putExtra("TeamHeadUrl", data.get(i).getTeamHeadUrl());
				intent.putExtra("TeamContent", data.get(i).getTeamContent());
				intent.putExtra("IsCare", data.get(i).getIsCare());
				intent.putExtra("teamType", data.get(i).getType());
				intent.putExtra("Type", 1);
				startActivityForResult(intent, dataRequestCode);
			}
		});
		try {
			File f = new File(FilePath + FileName);
			if (f.exists()) {
				// The adapter reads the data field directly, so the field must be replaced before
				// setAdapter for the cached entries to show at once.
				data = (List<TeamData>) serializablehelper.Read(FilePath + FileName);

				if (data != null) {
					System.out.println("dataSize==============" + data.size());
					listView.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			// the cached list is optional; fall back to loading from the server
		}
		// Page 1 is always fetched afterwards, and the handler replaces the cached list with the
		// server result.
		getData();
	}

	/**
	 * Removes the same index from the cache file. Only page 1 is ever written to the cache, so
	 * indexes at or beyond pageSize are not in it; with pageSize 10, position 12 leaves the file
	 * untouched.
	 */
	void readNotifyData(int  positions) {
		if(positions<pageSize){
		try {
			File f = new File(FilePath + FileName);
			if (f.exists()) {
				  List<TeamData> dataread = (ArrayList<TeamData>) serializablehelper.Read(FilePath + FileName);
				if(dataread!=null){
					dataread.remove(positions);
					serializablehelper.Write(dataread, FilePath, FileName);
					}
			}
		} catch (Exception e) {
			// cache update failures are ignored
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultdata) {
		super.onActivityResult(requestCode, resultCode, resultdata);
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == dataRequestCode) {
				// A missing extra reads as -1; only 0, meaning the team is no longer followed,
				// removes the entry.
				int isCare=resultdata.getIntExtra("IsCare", -1);
				if ( isCare == 0) {
					 // The cache and the in-memory list are trimmed at the same index, so the
					 // cache must be updated while clickPosition still points at the right entry.
					 readNotifyData(clickPosition);
					data.remove(clickPosition);
					if (data.size() > 0) {
						lyNullData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						lyNullData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				adapter.notifyDataSetChanged();
				}
			}else if (requestCode ==GOTOSEARCH ) {
				// Coming back from search reloads from page 1, which replaces the list and rewrites the
				// cache.
				pageID = 1;
				getData();
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch the list view and the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Load-more is stopped for every message, whether the page replaces or extends the
			// list.
			listView.stopLoadMore();
			if (msg.what == 1) {
				// Page 1 replaces the list and rewrites the cache, while later pages are only
				// appended in memory.
				if (pageID == 1) {
					data = (List<TeamData>) msg.obj;
					serializablehelper.Write(data, FilePath, FileName);
					listView.clearFocus();
					// setAdapter is called again rather than notifyDataSetChanged so the view
					// rebinds from the top with the newly assigned list.
					listView.setAdapter(adapter);

				} else {
					data.addAll((List<TeamData>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	void getData() {
		// Filled inside the success callback and handed to the handler as the message object.
		List<TeamData> list = new ArrayList<TeamData>();

		String url = "Org/GetFollowClassList.ashx?token=" + spuser.getString("Token", "") + "&classID="
				+ spclass.getInt("ClassID", 0) + "&pageID=" + pageID + "&pageSize=" + pageSize;

		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println( "我关注的组织列表:" +ServiceHelper.URL("Org/GetFollowClassList.ashx"));
		client.setTimeout(30 * 1000);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				System.out.println("我关注的组织列表:" +content);
				try {
					JSONObject js = new JSONObject(content);
					// Load-more is disabled once the current page reaches PageCount; with
					// PageCount 3, loading page 3 turns it off.
					maxPadeID = js.getInt("PageCount");
					JSONArray json = js.getJSONArray("List");
					if (pageID >= maxPadeID) {
						listView.setPullLoadEnable(false);
						listView.stopLoadMore();
					} else {
						listView.setPullLoadEnable(true);
					}

					// An empty List array shows the empty-data layout in place of the list.
					if (json.length() > 0) {
						lyNullData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for (int i = 0; i < json.length(); i++) {
							TeamData teamData = new TeamData();
							teamData.setTeamID(json.getJSONObject(i).getInt("OrgID"));
							teamData.setTeamHeadUrl(json.getJSONObject(i).getString("Photo"));
							teamData.setTeamName(json.getJSONObject(i).getString("Name"));
							teamData.setTeamContent(json.getJSONObject(i).getString("Intro"));
							teamData.setFollowNum(json.getJSONObject(i).getInt("FollowNum"));
							teamData.setKeyNum(json.getJSONObject(i).getInt("KeyNum"));
							teamData.setIsAuth(json.getJSONObject(i).getInt("IsAuth"));
							// Every item from this endpoint is marked as followed and given type
							// 1, and both values are passed on to TeamIndexActivity.
							teamData.setIsCare(1);
							teamData.setType(1);
							list.add(teamData);
						}
					} else {
						lyNullData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);

					}

					Message message = new Message();
					message.what = 1;
					message.obj = list;
					// The handler decides whether the page replaces or extends the list, based on
					// pageID.
					handler.sendMessageDelayed(message, 0);
				} catch (JSONException e) {
					// On malformed JSON only a toast is shown and no message is sent, so the list
					// keeps its current contents.
					TipsToast.showTips(MyTeamListActivity.this, R.drawable.icon_popup_sad, "数据异常");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				listView.stopLoadMore();
				// the page that failed is asked for again on the next load-more
				if (pageID > 1) {
					// Example: if page 3 fails, pageID drops back to 2, and the next load-more
					// requests page 3 again; page 1 is never lowered.
					pageID--;
				}
				TipsToast.showTips(MyTeamListActivity.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
			}
		});
	}

	/**
	 * Every method reads the activity's data field on each call, so it always sees whichever list
	 * is currently assigned.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates its views once and stores the holder in the tag; a recycled row
			// takes the holder from the tag.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_team_search_activity_item, null);
				holder.imageHead = (CircularImage) convertView.findViewById(R.id.image_touxiang);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);

				holder.imageRz = (ImageView) convertView.findViewById(R.id.image_rz);

				holder.ly_two = (LinearLayout) convertView.findViewById(R.id.ly_two);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The second row section is always hidden in this list.
			holder.ly_two.setVisibility(View.GONE);
			// A non-empty photo URL is loaded in its small form and falls back to a numbered
			// placeholder if it fails; an empty URL goes straight to the placeholder.
			if(data.get(position).getTeamHeadUrl().length()>0){
				final ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(
					ImageUrlHelper.imageUrlSmall(data.get(position).getTeamHeadUrl()),
					holder.imageHead, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// The load finishes asynchronously, so the list may have shrunk or
							// been replaced by then; the bounds check keeps the lookup inside the
							// current list.
							if(position<data.size()){
							ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getTeamID()),
									holder1.imageHead, options);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			}else{ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getTeamID()), holder.imageHead, options);}

			holder.txtName.setText(data.get(position).getTeamName());
			// IsAuth 0 hides the badge, and any other value shows it.
			if (data.get(position).getIsAuth() == 0) {
				holder.imageRz.setVisibility(View.GONE);

			} else {
				holder.imageRz.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		CircularImage imageHead;
		TextView txtName;
		LinearLayout ly_two;

		ImageView imageRz;
	}

	private String handImageUrl(int num) {
		String url = "drawable://";
		int numS;
		if (num <= 6) {
			numS = num;
		} else {
			numS = num % 6;
		}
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
		default:
			break;
		}
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Writes helpType 10 to the help preferences on every resume; commit writes it
		// synchronously.
		sphelp.edit().putInt("helpType", 10).commit();
	}

}
