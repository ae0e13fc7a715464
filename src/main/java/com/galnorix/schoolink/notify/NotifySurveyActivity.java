/*
 * Loads one class notice's survey from the server, lets the user answer it in a list, then checks
 * the answers and posts them. getData fetches the questions for the ArticleID extra, parses them
 * with GetJson into the static PublicSurveyList.list, and only then enables the commit button; if
 * the server reports that the user already took part, the screen closes instead. CommitAnswer
 * walks that same shared list in order, turns each answer into a question-plus-QuestionID
 * parameter, and stops at the first unanswered question through showUnanswered. A successful post
 * returns RESULT_OK to the caller with the list position it passed in.
 */
package com.galnorix.schoolink.notify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnorix.schoolink.R;
import com.galnorix.schoolink.base.AppManager;
import com.galnorix.schoolink.base.BaseActivityTop;
import com.galnorix.schoolink.bean.PublicSurveyList;
import com.galnorix.schoolink.bean.SeeSurvey;
import com.galnorix.schoolink.bean.SurveyOption;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifySurveyActivity extends BaseActivityTop {
	ListView survey_list;
	TextView commit;
	Button back;
	String token;
	SharedPreferences spuser;
	CommitSurveyAdapter adapter;
	/**
	 * Survey identifier from the ArticleID extra, 0 when absent; it is used by both the fetch and
	 * the submit request.
	 */
	int ArticleID;
	String Content;
	/**
	 * One shared progress dialog: each show replaces the reference, and the network callbacks and
	 * showUnanswered dismiss whichever dialog is current.
	 */
	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_survey);
		spuser = getSharedPreferences("user", MODE_PRIVATE);
		token = spuser.getString("Token", null);
		survey_list = (ListView) findViewById(R.id.survey_list);
		commit = (TextView) findViewById(R.id.tv_commit);
		back = (Button) findViewById(R.id.back);
		// This adapter is built from the intent's Title and Text but is never set on the list;
		// getData replaces it with one built from the server's title and text.
		adapter = new CommitSurveyAdapter(NotifySurveyActivity.this,
				getIntent().getStringExtra("Title"), getIntent().getStringExtra("Text"));
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the answers are checked; if a question is unanswered,
				// showUnanswered dismisses it and no request is sent.
				pd = ProgressDialog.show(NotifySurveyActivity.this, "提示",
						"正在提交 请稍后...");
				CommitAnswer();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}

	/**
	 * 获取问卷内容
	 */
	private void getData() {
		pd = ProgressDialog.show(NotifySurveyActivity.this, "提示", "正在获取中请稍后");
		// nothing can be submitted until this survey's questions have arrived
		commit.setClickable(false);
		String url = "Notify/ClassNotifyInquire.ashx?token=" + token
				+ "&articleID=" + ArticleID;
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout comes from the short_time string resource, parsed as an integer.
		int webtime = Integer.valueOf(getString(R.string.short_time));
		client.setTimeout(webtime);
		System.out.println(ServiceHelper.URL("Notify/ClassNotifyInquire.ashx?articleID=" + ArticleID));
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network failure only the dialog is closed; commit stays unclickable, so
				// nothing can be submitted.
				if (pd != null) {
					pd.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				Log.d("DIAOCHA", content);
				try {
					if (pd != null) {
						pd.dismiss();
					}
					JSONObject json = new JSONObject(content);
					String title = json.getString("Title");
					String Text = json.getString("Text");
					int passed = json.getInt("IsJoin");// 0未回答则可以回答
					// Zero or negative IsJoin means not yet answered: the questions are parsed
					// into the shared list that CommitAnswer reads, and commit is enabled.
					if (passed <= 0) {
						PublicSurveyList.list = GetJson(json
								.getJSONArray("Questions").toString());
						adapter = new CommitSurveyAdapter(
								NotifySurveyActivity.this, title, Text);
						survey_list.setAdapter(adapter);
						commit.setClickable(true);
					} else {
						TipsToast.showTips(NotifySurveyActivity.this,
								R.drawable.icon_popup_sad, "\u4f60\u5df2\u53c2\u4e0e\u8fc7\u6b64\u95ee\u5377\u8c03\u5dee");
						// Already answered: a tip is shown and the screen is closed through
						// AppManager.
						AppManager.getAppManager().finishActivity(
								NotifySurveyActivity.this);
					}
				} catch (JSONException e) {
					// A malformed reply leaves commit unclickable.
					e.printStackTrace();
					if (pd != null) {
						pd.dismiss();
					}
				}

			}
		});
	}

	/**
	 * Builds the submit parameters from PublicSurveyList.list in question order. Type 1 sends the
	 * checked option's ItemID, type 2 sends the checked ItemIDs joined by commas, and any other
	 * type sends the trimmed text answer. The loop breaks at the first unanswered question, so
	 * numLists ends as 0 or 1, and only 0 lets the post go out.
	 */
	private void CommitAnswer() {
		String url = "Notify/ClassNotifyInquireAnswer.ashx?";
		RequestParams params = new RequestParams();
		params.put("token", token);
		// ClassID defaults to 0 when the extra is missing.
		params.put("classID", getIntent().getIntExtra("ClassID", 0));
		params.put("articleID", ArticleID);
		// 检测每一道题的作答
		int numLists = 0;
		for (int i = 0; i < PublicSurveyList.list.size(); i++) {
			if (PublicSurveyList.list.get(i).getType() == 1) {// 单选
				// 检测每一道题有数量option的答案
				int answered = 0;
				for (int j = 0; j < PublicSurveyList.list.get(i).getList()
						.size(); j++) {
					// Checked 是否选中过
					if (PublicSurveyList.list.get(i).getList().get(j)
							.getChecked() == 1) {
						// answered only records that at least one option of this question is
						// checked.
						answered = 1;
						params.put("question"
								+ PublicSurveyList.list.get(i).getQuestionID(),
								PublicSurveyList.list.get(i).getList().get(j)
										.getItemID());
					}
				}
				if (answered == 0) {
					commit.setClickable(false);
					showUnanswered(i);
					numLists = numLists + 1;
					break;
				}

			} else if (PublicSurveyList.list.get(i).getType() == 2) {// 多选
				String itemIDs = "";
				for (int j = 0; j < PublicSurveyList.list.get(i).getList()
						.size(); j++) {
					if (PublicSurveyList.list.get(i).getList().get(j)
							.getChecked() == 1) {
						// Example: with options 3 and 7 checked this builds "3,7,", and the
						// substring below trims the trailing comma so "3,7" is sent.
						itemIDs = itemIDs
								+ PublicSurveyList.list.get(i).getList().get(j)
										.getItemID() + ",";
					}
				}
				if (itemIDs.length() > 0) {
					params.put(
							"question"
									+ PublicSurveyList.list.get(i)
											.getQuestionID(),
							itemIDs.substring(0, itemIDs.length() - 1));
				} else {
					numLists = numLists + 1;
					commit.setClickable(false);
					showUnanswered(i);
					break;
				}
			} else {
				// 单独处理EditText
				params.put("question"
						+ PublicSurveyList.list.get(i).getQuestionID(),
						PublicSurveyList.list.get(i).getAnswer().toString()
								.trim());
				// The parameter is already added before this check, but the break skips the post,
				// so an empty answer never reaches the server.
				if (PublicSurveyList.list.get(i).getAnswer().toString().trim()
						.length() == 0) {
					numLists = numLists + 1;
					commit.setClickable(false);
					showUnanswered(i);
					break;
				}
			}
		}
		// Zero means every question passed the checks above.
		if (numLists == 0) {
			Log.d("numLists", "params:::::" + ServiceHelper.URL(url));
			AsyncHttpClient client = new AsyncHttpClient();
			int webtime = Integer.valueOf(getString(R.string.short_time));
			client.setTimeout(webtime);
			client.post(ServiceHelper.URL(url), params,
					new AsyncHttpResponseHandler() {
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (pd != null) {
								pd.dismiss();
							}
							TipsToast.showTips(NotifySurveyActivity.this,
									R.drawable.icon_popup_sad, R.string.web_error);
						};

						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String content = new String(responseBody);
							if (pd != null) {
								pd.dismiss();
							}
							try {
								if (pd != null) {
									pd.dismiss();
								}
								JSONObject j = new JSONObject(content);
								int result = j.getInt("Result");
								// Result 0 is success: the caller receives RESULT_OK with UP_LIST
								// 0 and the position extra it supplied (-1 if none), then the
								// server's Message is shown and the screen closes.
								if (result == 0) {
									Intent intent = new Intent();
									intent.putExtra("UP_LIST", 0);
									intent.putExtra("position", getIntent()
											.getIntExtra("position", -1));
									setResult(RESULT_OK, intent);
									TipsToast.showTips(NotifySurveyActivity.this,
											R.drawable.icon_popup_happy,
											j.getString("Message"));
									finish();
								} else {
									// Any other Result keeps the screen open and shows the
									// server's Message.
									TipsToast.showTips(NotifySurveyActivity.this,
											R.drawable.icon_popup_sad,
											j.getString("Message"));
								}
							} catch (JSONException e) {
								if (pd != null) {
									pd.dismiss();
								}
								TipsToast.showTips(NotifySurveyActivity.this,
										R.drawable.icon_popup_sad, "数据异常");
								e.printStackTrace();
							}
						};
					});
		}
	}

	// 提示第几题未作答并定位到该题
	void showUnanswered(int i) {
		// This is reached only from CommitAnswer, after the commit click has already shown pd.
		pd.dismiss();
		// i is zero-based, so the message shows question i + 1.
		Toast.makeText(NotifySurveyActivity.this, "第" + (i + 1) + "题没做", Toast.LENGTH_SHORT)
				.show();
		survey_list.setSelection(i);
		// Commit was just disabled by the caller; enabling it again lets the user retry after
		// answering.
		commit.setClickable(true);
	}

	/**
	 * Parses the Questions array into SeeSurvey objects, each with its options. Type arrives as a
	 * string and is converted with Integer.valueOf. Every answer starts as an empty string, so a
	 * text question counts as unanswered until it is filled. A JSONException stops parsing and
	 * returns the questions parsed so far, possibly none.
	 */
	private List<SeeSurvey> GetJson(String data) {
		List<SeeSurvey> list = new ArrayList<SeeSurvey>();
		try {
			JSONArray array = new JSONArray(data);
			System.out.println(data);
			for (int i = 0; i < array.length(); i++) {
				SeeSurvey survey = new SeeSurvey();
				survey.setQuestionID(array.getJSONObject(i).getInt("QuestionID"));
				survey.setType(Integer.valueOf(array.getJSONObject(i).getString(
						"Type")));
				survey.setTitle(array.getJSONObject(i).getString("Name"));
				survey.setTFileUrl(array.getJSONObject(i).getString("TFileUrl"));
				survey.setAnswer("");
				JSONArray itemarr = array.getJSONObject(i)
						.getJSONArray("Items");
				List<SurveyOption> listoption = new ArrayList<SurveyOption>();
				// An empty Items array yields an empty option list, not null.
				if (itemarr.length() != 0) {
					for (int j = 0; j < itemarr.length(); j++) {
						SurveyOption option = new SurveyOption();
						option.setItemID(itemarr.getJSONObject(j).getInt(
								"ItemID"));
						option.setOptionText(itemarr.getJSONObject(j).getString(
								"Text"));
						listoption.add(option);
					}
				}
				survey.setList(listoption);
				list.add(survey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
