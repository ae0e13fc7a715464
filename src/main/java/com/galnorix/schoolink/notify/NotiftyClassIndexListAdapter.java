/*
 * Renders a class's notification list from a list of NotifyIndexDataS items, one recycled row per
 * item, and picks for each item a survey layout, a text-and-media layout or a folded "unread"
 * cover. Click handlers on parts of a row start the survey, forwarding, comment, read-report and
 * detail screens with the request-code constants, so the host Activity gets the results. Several
 * handlers first commit the item's sender, text and first media element under FORWARDING_* keys in
 * the "class" preferences. The fields pois, ArticleIDs and copyString carry the row picked by the
 * "more" button, a survey tap or a long press over to the shared popup listener and to del, so a
 * popup action acts on whichever row last set them. Marking an item read changes it in memory,
 * refreshes the list and tries to rewrite the per-user cache file; notifyRead and del ask the
 * server first and change the list only from the response.
 */
package com.galnorix.schoolink.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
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
import com.galnorix.schoolink.bean.ElementsData;
import com.galnorix.schoolink.bean.NotifyIndexData;
import com.galnorix.schoolink.bean.NotifyIndexDataS;
import com.galnorix.schoolink.helper.CircularImage;
import com.galnorix.schoolink.helper.ImageUrlHelper;
import com.galnorix.schoolink.helper.NoScrollGridView;
import com.galnorix.schoolink.helper.SerializableHelper;
import com.galnorix.schoolink.helper.TipsToast;
import com.galnorix.schoolink.helper.ViewExpandAnimation;
import com.galnorix.schoolink.helper.ViewExpandAnimationS;
import com.galnorix.schoolink.pop.MoreDIYPOP;
import com.galnorix.schoolink.pop.NotifyMorePOP;
import com.galnorix.schoolink.service.ServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知中心列表适配器
 */
public class NotiftyClassIndexListAdapter extends BaseAdapter {
    /**
     * Held as an Activity, not a plain Context, because the handlers call startActivityForResult
     * and look up R.id.main to anchor the popups.
     */
    Activity context;
    /**
     * Backing list shared with the caller and changed in place: handlers flip read flags on its
     * items and del removes entries, so positions captured by listeners are indexes into this same
     * list.
     */
    ArrayList<NotifyIndexDataS> data;

    private LayoutInflater mInflater = null;
    /**
     * Sent as the "ClassID" extra to every screen started here, and also names the cache file
     * ("<ClassID>Class").
     */
    int ClassID;
    /**
     * Replaced on every bind of a row that has media elements; it only points at the most recently
     * built grid adapter, each grid keeps its own.
     */
    NotifyClassNotifyListRichMediaAdapter richMediaAdapter;

    /**
     * Request codes handed to startActivityForResult; the host Activity tells the returning
     * screens apart by these values in onActivityResult.
     */
    final int NOTIFY_SURVEY = 2;// 调查问卷填写
    final int DEL_NOTIFY = 3;// 删除通知
    final int DEL_SURVEY = 4;// 删除调查问卷
    final int SEE_UNREAD = 5;// 查看未读
    final int SEE_COMMENT = 6;// 评论
    /**
     * spclass receives the FORWARDING_* values written before the forward and detail screens open;
     * spuser supplies the Token and UserID read in the constructor.
     */
    SharedPreferences spclass;
    SharedPreferences spuser;
    /**
     * Read once at construction and reused in every server URL; a token changed later in
     * preferences is not seen by this adapter.
     */
    String token;
    // 文本复制变量
    private ClipboardManager mClipboard = null;
    /**
     * Filled by the long-press handler with the pressed text and read when the copy entry of the
     * popup is tapped.
     */
    String copyString;
    /**
     * Row index remembered by the "more" button and by the survey-fill path; the popup actions and
     * del read it, so they act on the last row that set it.
     */
    int pois;
    // 长按弹出框
    MoreDIYPOP onePop;
    // 更多弹出框
    NotifyMorePOP morepop;
    /**
     * Same singleton that getView fetches again with ImageLoader.getInstance().
     */
    protected ImageLoader imageLoader;
    /**
     * options uses notify_image_none for loading, empty URI and failure; optionss, used for sender
     * avatars, sets only a loading placeholder because failures are handled by the listener in
     * getView.
     */
    DisplayImageOptions options;
    DisplayImageOptions optionss;

    private String Cache_FILE;// 缓存文件路径
    private String Cache_FilePath;// 缓存文件全路径
    private String Cache_FileName;// 缓存文件名称
    /**
     * Used by readNotifyData to read the cached list and write it back.
     */
    SerializableHelper serializablehelper;
    /**
     * Article id captured by the "more" button; del builds its delete URL from it, paired with
     * pois for the removal.
     */
    int ArticleIDs;

    public NotiftyClassIndexListAdapter(Activity context,
                                        ArrayList<NotifyIndexDataS> data, int ClassID) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        this.ClassID = ClassID;
        // Both preference files are private to the app; "class" is written by the forwarding
        // paths, "user" is only read here.
        spclass = context.getSharedPreferences(
                "class", Context.MODE_PRIVATE);
        spuser = context.getSharedPreferences(
                "user", Context.MODE_PRIVATE);
        // Null when no token is stored; the string is appended to URLs as it is.
        token = spuser.getString("Token", null);
        // displayImage on this singleton needs the loader to be configured before any row is
        // bound.
        imageLoader = ImageLoader.getInstance();
        // EXACTLY_STRETCHED scales the decoded bitmap to fit the target view, and RGB_565 uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.notify_image_none)
                        // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.notify_image_none)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.notify_image_none)
                        // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                        // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // 设置图片的解码类型
                .resetViewBeforeLoading(true)
                        // 设置图片在下载前是否重置，复位
                .build();
        // Avatar options: only a loading image, so an empty or failed avatar URL falls through to
        // the listener in getView, which swaps in a coloured default avatar.
        optionss = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.header_bg_default)
                        // 设置图片在下载期间显示的图片
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                        // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // 设置图片的解码类型
                .resetViewBeforeLoading(true)
                        // 设置图片在下载前是否重置，复位
                .build();

        // The cache path is per user: the app's cache folder +
        // /Schoolink/cache/<UserID>/ClassList/<ClassID>Class. A missing UserID gives folder 0.
        Cache_FILE = "/Schoolink/cache/" + spuser.getInt("UserID", 0) + "/ClassList/";
        // Example: with UserID 42 and ClassID 7 the cache file is
        // <cacheDir>/Schoolink/cache/42/ClassList/7Class.
        Cache_FilePath = context.getCacheDir() + Cache_FILE;
        Cache_FileName = ClassID + "Class";
    }


    @Override
    public int getCount() {
        // Rows map one to one onto data, positions 0 to size minus one.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        Map<String, Object> map = (Map) data.get(position);
        return map;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after del removes an item every later row's id shifts
        // down by one.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: a new row inflates the layout once and stores its child views in the
        // tag; a recycled row reuses them. Because rows are recycled, each branch below sets the
        // visibility of the parts it relies on, otherwise a row would keep what the previous item
        // left.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the layout-params of the item root; the list
            // applies its own.
            convertView = mInflater
                    .inflate(R.layout.layout_class_index_list_items, null);
            holder.ly_text = (LinearLayout) convertView.findViewById(R.id.ly_text);
            holder.ly_item = (LinearLayout) convertView.findViewById(R.id.ly_item);
            holder.ly_survey = (LinearLayout) convertView
                    .findViewById(R.id.ly_survey);

            holder.ly_down = (RelativeLayout) convertView.findViewById(R.id.ly_down);
            holder.ly_pl = (RelativeLayout) convertView.findViewById(R.id.ly_pl);
            holder.ly_zf = (RelativeLayout) convertView.findViewById(R.id.ly_zf);

            holder.ly_down_read = (LinearLayout) convertView
                    .findViewById(R.id.ly_down_read);
            holder.ly_picture = (LinearLayout) convertView
                    .findViewById(R.id.ly_picture);
            holder.gridView = (NoScrollGridView) convertView
                    .findViewById(R.id.gv_picture);
            holder.ly_down_unread = (LinearLayout) convertView
                    .findViewById(R.id.ly_down_unread);
            holder.ly_title = (RelativeLayout) convertView
                    .findViewById(R.id.ly_title);
            holder.ly_touxiang = (RelativeLayout) convertView.findViewById(R.id.ly_touxiang);
            holder.ly_yd = (RelativeLayout) convertView.findViewById(R.id.ly_yd);

            holder.ly_noread = (RelativeLayout) convertView
                    .findViewById(R.id.ly_noread);

            holder.txt_teacher_name = (TextView) convertView
                    .findViewById(R.id.txt_teacher_name);
            holder.txt_time = (TextView) convertView
                    .findViewById(R.id.txt_time);
            holder.txt_text = (TextView) convertView
                    .findViewById(R.id.txt_text);
            holder.txt_unread = (TextView) convertView
                    .findViewById(R.id.txt_unread);
            holder.txt_title = (TextView) convertView
                    .findViewById(R.id.txt_title);
            holder.txt_turn = (TextView) convertView
                    .findViewById(R.id.txt_turn);
            holder.txt_zf = (TextView) convertView
                    .findViewById(R.id.txt_zf);
            holder.txt_yd = (TextView) convertView
                    .findViewById(R.id.txt_yd);

            holder.txt_pl = (TextView) convertView
                    .findViewById(R.id.txt_pl);

            holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
            holder.bt_noread = (Button) convertView.findViewById(R.id.bt_noread);

            holder.image_touxiang = (CircularImage) convertView.findViewById(R.id.image_touxiang);
            holder.image_survey = (ImageView) convertView.findViewById(R.id.image_survey);
            holder.image_pl = (ImageView) convertView.findViewById(R.id.image_pl);
            holder.image_rz = (ImageView) convertView.findViewById(R.id.image_rz);
            holder.image_zf = (ImageView) convertView.findViewById(R.id.image_zf);
            holder.lin_down = convertView.findViewById(R.id.lin_down);
            // The tag carries the holder so the else branch can skip every findViewById on reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_teacher_name.setText(data.get(position).getSender());
        // A non-empty header path is turned into a small-image URL by ImageUrlHelper; an empty one
        // goes straight to the generated default avatar. The header string must not be null.
        if (data.get(position).getTSenderHeader().length() > 0) {
            final ViewHolder holder1 = holder;
            ImageLoader.getInstance().displayImage(ImageUrlHelper
                    .imageUrlSmall(data.get(position).getTSenderHeader()), holder.image_touxiang, optionss, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                // On failure the default avatar is shown instead. The size check guards against
                // the list having shrunk, for example through del, between the request and this
                // callback.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // 头像加载失败时使用默认头像
                    if (position < data.size()) {
                        // Default colour is picked by the sender name's length; see handImageUrl
                        // for the mapping.
                        ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getSender().length()), holder1.image_touxiang,
                                optionss);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            ImageLoader.getInstance().displayImage(handImageUrl(data.get(position).getSender().length()), holder.image_touxiang,
                    optionss);
        }

        holder.txt_time.setText(data.get(position).getTime());

        // Type 6 is laid out as a survey: text, media, action bar and unread cover are hidden, and
        // the survey thumb shows the "done" image once IsRead is above 0. Items with a TeamID get
        // the organisation background and badge, and the "more" button becomes INVISIBLE so it
        // still takes up its space.
        if (data.get(position).getType() == 6) {
            holder.ly_text.setVisibility(View.GONE);
            holder.ly_picture.setVisibility(View.GONE);
            holder.ly_survey.setVisibility(View.VISIBLE);
            holder.ly_down.setVisibility(View.GONE);
            holder.ly_noread.setVisibility(View.GONE);
            holder.ly_down_read.setVisibility(View.VISIBLE);
            if (data.get(position).getIsRead() > 0) {
                holder.image_survey.setBackgroundResource(R.drawable.notify_vote_thumb_done);
            } else {
                holder.image_survey
                        .setBackgroundResource(R.drawable.notify_vote_thumb);
            }
            if (data.get(position).getTeamID() > 0) {
                holder.ly_item.setBackgroundResource(R.drawable.background_organization_number_list);
                holder.image_rz.setVisibility(View.VISIBLE);
                holder.bt_more.setVisibility(View.INVISIBLE);
            } else {
                holder.ly_item.setBackgroundResource(R.drawable.background_notice);
                holder.image_rz.setVisibility(View.GONE);
                holder.bt_more.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ly_down.setVisibility(View.VISIBLE);
            holder.ly_survey.setVisibility(View.GONE);

            final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    context.getResources().getColor(
                            R.color.blue));

            // The text block shows when any of text, forward comment or title is non-empty. The
            // two branches differ only in the forward comment line, which is shown with a "转发评论："
            // prefix when present. A title is hidden for type 0 items even when it has content.
            if (data.get(position).getText().length() > 0
                    || data.get(position).getTurnText().length() > 0 ||
                    data.get(position).getTitle().length() > 0) {

                if (data.get(position).getTurnText().length() > 0) {
                    holder.ly_text.setVisibility(View.VISIBLE);
                    holder.txt_turn.setVisibility(View.VISIBLE);
                    holder.txt_turn.setText("转发评论：" + data.get(position).getTurnText());
                    if (data.get(position).getText().length() > 0) {
                        holder.txt_text.setVisibility(View.VISIBLE);
                        holder.txt_text.setText(data.get(position).getText());
                    } else {
                        holder.txt_text.setVisibility(View.GONE);
                    }
                    if (data.get(position).getTitle().length() > 0) {
                        if (data.get(position).getType() == 0) {
                            holder.txt_title.setVisibility(View.GONE);
                        } else {
                            holder.txt_title.setVisibility(View.VISIBLE);
                            holder.txt_title.setText(data.get(position).getTitle());
                        }
                    } else {
                        holder.txt_title.setVisibility(View.GONE);
                    }
                } else {
                    holder.ly_text.setVisibility(View.VISIBLE);
                    holder.txt_turn.setVisibility(View.GONE);
                    if (data.get(position).getText().length() > 0) {
                        holder.txt_text.setVisibility(View.VISIBLE);
                        holder.txt_text.setText(data.get(position).getText());
                    } else {
                        holder.txt_text.setVisibility(View.GONE);
                    }
                    if (data.get(position).getTitle().length() > 0) {
                        if (data.get(position).getType() == 0) {
                            holder.txt_title.setVisibility(View.GONE);
                        } else {
                            holder.txt_title.setVisibility(View.VISIBLE);
                            holder.txt_title.setText(data.get(position).getTitle());
                        }
                    } else {
                        holder.txt_title.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.ly_text.setVisibility(View.GONE);
            }

            // Items with media get a new grid adapter on every bind; the grid is marked not
            // clickable, not pressed and disabled, so it does not react to touches itself.
            if (data.get(position).getElements().size() > 0) {
                richMediaAdapter = new NotifyClassNotifyListRichMediaAdapter(
                        context, data.get(position).getElements());
                holder.ly_picture.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setAdapter(richMediaAdapter);
                holder.gridView.setClickable(false);
                holder.gridView.setPressed(false);
                holder.gridView.setEnabled(false);

            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.ly_picture.setVisibility(View.GONE);
            }

            // IsRead above 0 shows the full card; 0 hides it and shows only the unread cover,
            // which the bt_noread animation opens later. Read team items again hide the "more"
            // button and show the organisation badge.
            if (data.get(position).getIsRead() > 0) {
                holder.ly_item.setVisibility(View.VISIBLE);
                holder.ly_noread.setVisibility(View.GONE);
                holder.ly_down_read.setVisibility(View.VISIBLE);
                holder.bt_more.setBackgroundResource(R.drawable.icon_more_green);
                holder.lin_down.setBackgroundColor(context.getResources().getColor(R.color.viewcolor));
                if (data.get(position).getTeamID() > 0) {
                    holder.bt_more.setVisibility(View.INVISIBLE);
                    holder.ly_item.setBackgroundResource(R.drawable.background_organization_number_list);
                    holder.image_rz.setVisibility(View.VISIBLE);
                } else {
                    holder.bt_more.setVisibility(View.VISIBLE);
                    holder.image_rz.setVisibility(View.GONE);
                    holder.ly_item.setBackgroundResource(R.drawable.background_notice);
                }
            } else {
                holder.ly_item.setVisibility(View.GONE);
                holder.ly_noread.setVisibility(View.VISIBLE);
            }
            // The read-stat text comes from the item as it is and is always drawn in PeaGreen.
            holder.txt_yd.setText(data.get(position).getReadStat());
            holder.txt_yd.setTextColor(context.getResources()
                    .getColor(R.color.PeaGreen));
            Log.e("阅读报告", "走了" + data.get(position).getIsComment() + "ba" + data.get(position).getBadgeCommentCount());
            // IsComment 1 means comments are allowed. With no badge ("" or "0") the label is
            // "评论<count>"; otherwise the badge is appended, e.g. CommentCount 3 and badge "2" give
            // "评论3+2". Read items get the green icon, unread ones the white icon and white text.
            // IsComment 2 shows the "no comment" icon with a blank label of spaces.
            if (data.get(position).getIsComment() == 1) {
                // The badge count is a String compared by content, so it must not be null.
                if (data.get(position).getBadgeCommentCount().equals("") || data.get(position).getBadgeCommentCount().equals("0")) {
                    holder.ly_pl.setVisibility(View.VISIBLE);
                    holder.txt_pl.setText("评论" + data.get(position).getCommentCount());
                    if (data.get(position).getIsRead() > 0) {
                        holder.image_pl.setImageDrawable(context
                                .getResources()
                                .getDrawable(R.drawable.icon_comment_green));
                        holder.txt_pl.setTextColor(context.getResources().getColor(R.color.viewcolor));
                    } else {
                        holder.image_pl.setImageDrawable(context
                                .getResources()
                                .getDrawable(R.drawable.icon_comment_white));
                        holder.txt_pl.setTextColor(context.getResources().getColor(R.color.White));
                    }
                } else {
                    holder.ly_pl.setVisibility(View.VISIBLE);
                    holder.txt_pl.setText("评论" + data.get(position).getCommentCount() + "+" + data.get(position).getBadgeCommentCount());
                    if (data.get(position).getIsRead() > 0) {
                        holder.image_pl.setImageDrawable(context
                                .getResources()
                                .getDrawable(R.drawable.icon_comment_green));
                        holder.txt_pl.setTextColor(context.getResources().getColor(R.color.PeaGreen));
                    } else {
                        holder.image_pl.setImageDrawable(context
                                .getResources()
                                .getDrawable(R.drawable.icon_comment_white));
                        holder.txt_pl.setTextColor(context.getResources().getColor(R.color.White));
                    }
                }
            } else if (data.get(position).getIsComment() == 2) {
                holder.image_pl.setImageDrawable(context
                        .getResources().getDrawable(
                                R.drawable.icon_no_comment));
                holder.ly_pl.setVisibility(View.VISIBLE);
                holder.txt_pl.setText("     ");
                holder.txt_pl.setTextColor(context.getResources().getColor(R.color.viewcolor));
            }
            // Only the icon shows whether forwarding is allowed; the label is the same either way,
            // and the forward click handler checks CanTurn again.
            if (data.get(position).getCanTurn() > 0) {
                holder.image_zf.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_forward));
                holder.txt_zf.setText("转发 ");
            } else {
                holder.image_zf.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_forward));
                holder.txt_zf.setText("转发 ");
            }
        }

        // Listeners are set on every bind, replacing those of the item the recycled row showed
        // before, so position always refers to the item shown now. For surveys: IsRead 2 means
        // already answered and only shows a tip; IsRead 1 opens the result screen with DEL_SURVEY;
        // 0 opens the fill-in screen with NOTIFY_SURVEY and records pois.
        holder.image_survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.get(position).getIsRead() == 2) {
                    TipsToast.showTips(context, R.drawable.icon_popup_sad, "已经参加过此调查问卷");
                } else if (data.get(position).getIsRead() > 0) {
                    Intent intent = new Intent(context,
                            SeeSurveyActivity.class);
                    intent.putExtra("ArticleIDs", data.get(position)
                            .getArticleID());
                    intent.putExtra("CanReport", 1);
                    intent.putExtra("Text", data.get(position)
                            .getText());
                    intent.putExtra("canDelete", data.get(position).getCanDelete());
                    intent.putExtra("ClassID", ClassID);
                    intent.putExtra("position", position);
                    context.startActivityForResult(intent, DEL_SURVEY);
                } else {
                    pois = position;
                    Intent in = new Intent(context,
                            NotifySurveyActivity.class);
                    in.putExtra("Text",
                            data.get(position).getText());
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("position", position);
                    context.startActivityForResult(in,
                            NOTIFY_SURVEY);
                }
            }
        });

        // 转发
        holder.ly_zf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only items with CanTurn above 0 can be forwarded. The four FORWARDING_* keys are
                // each committed before the screen starts, taking type and thumbnail from the
                // first media element, or -1 and "" when there is none.
                if (data.get(position).getCanTurn() > 0) {
                    Intent intent = new Intent(context,
                            ForwardingClassList.class);
                    intent.putExtra("ClassID", ClassID);
                    intent.putExtra("ArticleID", data.get(position).getArticleID());


                    if (data.get(position).getElements().size() > 0) {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getType()).commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getTThumbUrl())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    } else {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE", -1)
                                .commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        "")
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    }

                    context.startActivity(intent);
                }
            }
        });

        // 评论
        holder.ly_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsComment 2 disables comments, so the tap is ignored; any other value opens the
                // comment screen with SEE_COMMENT.
                if (data.get(position).getIsComment() != 2) {
                    Intent in = new Intent(context,
                            CommentActivity.class);
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("position", position);
                    context.startActivityForResult(in, SEE_COMMENT);
                }
            }
        });

        // 更多
        holder.bt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row and its article id for the shared popup listener and for del.
                // The popup gets CanTurn and CanDelete plus the fixed values 1 and 0, and is
                // anchored at the bottom of the host's R.id.main view, which must exist in the
                // Activity's layout.
                pois = position;
                ArticleIDs = data.get(position).getArticleID();
                morepop = new NotifyMorePOP(context, onclick,
                        data.get(position).getCanTurn(),
                        data.get(position).getCanDelete(),
                        1, 0);
                // 显示窗口
                morepop.showAtLocation((View) context.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // 阅读报告
        holder.ly_yd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, UnReadActivity.class);
                in.putExtra("ArticleID", data.get(position)
                        .getArticleID());
                // Team items always send IsSender 0; other items pass their own IsSender.
                if (data.get(position).getTeamID() > 0) {
                    in.putExtra("IsSender", 0);
                } else {
                    in.putExtra("IsSender", data.get(position).getIsSender());
                }

                in.putExtra("ClassID", ClassID);
                in.putExtra("position", position);
                context.startActivityForResult(in, SEE_UNREAD);
            }
        });

        // 查看通知
        holder.ly_down_unread.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Three paths. Team items open the detail screen with DEL_NOTIFY, are marked read
                // (1) in memory, refreshed and updated in the cache. Type 0 items only report the
                // read to the server through notifyRead and open no screen. Other items first
                // commit the FORWARDING_* values, then follow the same steps as team items.
                if (data.get(position).getTeamID() > 0) {
                    // 跳转
                    Intent in = new Intent(context,
                            NotifyShow.class);
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("IsComment", data.get(position).getIsComment());
                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                    in.putExtra("CanReport", 1);
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("TeamID", data.get(position).getTeamID());
                    in.putExtra("position", position);
                    context.startActivityForResult(in, DEL_NOTIFY);
                    // Marked read right after the start request, so the card is already shown open
                    // when the user comes back, whatever the detail screen returns.
                    data.get(position).setIsRead(1);
                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();

                    // 去掉小红点
                    readNotifyData(position);
                } else if (data.get(position).getType() == 0) {
                    notifyRead(position);
                } else {
                    // 跳转
                    Intent in = new Intent(context,
                            NotifyShow.class);
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("IsComment", data.get(position).getIsComment());
                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                    in.putExtra("CanReport", 1);
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("position", position);
                    in.putExtra("TeamID", data.get(position).getTeamID());
                    if (data.get(position).getElements().size() > 0) {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getType()).commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getTThumbUrl())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    } else {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE", -1)
                                .commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        "")
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    }

                    context.startActivityForResult(in, DEL_NOTIFY);
                    data.get(position).setIsRead(1);
                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();

                    // 去掉小红点
                    readNotifyData(position);
                }
            }
        });

        // 内容正文
        holder.txt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the unread-cover tap, except that type 0 items do nothing
                // here and the cache file is not updated.
                if (data.get(position).getTeamID() > 0) {
                    // 跳转
                    Intent in = new Intent(context,
                            NotifyShow.class);
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("IsComment", data.get(position).getIsComment());
                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                    in.putExtra("CanReport", 1);
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("TeamID", data.get(position).getTeamID());
                    in.putExtra("position", position);
                    context.startActivityForResult(in, DEL_NOTIFY);
                    data.get(position).setIsRead(1);
                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                } else if (data.get(position).getType() != 0) {
                    // 跳转
                    Intent in = new Intent(context,
                            NotifyShow.class);
                    in.putExtra("ArticleID", data.get(position).getArticleID());
                    in.putExtra("IsComment", data.get(position).getIsComment());
                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                    in.putExtra("CanReport", 1);
                    in.putExtra("ClassID", ClassID);
                    in.putExtra("TeamID", data.get(position).getTeamID());
                    in.putExtra("position", position);
                    if (data.get(position).getElements().size() > 0) {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getType()).commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        ((ElementsData) data.get(position).getElements()
                                                .get(0)).getTThumbUrl())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    } else {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE", -1)
                                .commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        "")
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(position).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(position).getText())
                                .commit();
                    }
                    context.startActivityForResult(in, DEL_NOTIFY);
                    data.get(position).setIsRead(1);
                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                }
            }
        });

        // 長按内容正文
        holder.txt_text.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The pressed text is kept for the copy action. The popup's single entry goes to
                // the shared listener, which copies copyString to the clipboard.
                copyString = ((TextView) v).getText().toString();
                onePop = new MoreDIYPOP(context, onclick,
                        "文本内容操作", "复制", 0);

                // 显示窗口
                onePop.showAtLocation((View) context.findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The false return leaves the long press unconsumed.
                return false;
            }
        });
        // 动画
        final ViewHolder holder1 = holder;
        holder.bt_noread.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode passed to animateRead follows the unread-cover tap: 0 for team items, 1 for
                // type 0 items (server read call only), 2 for the rest (forward data plus detail
                // screen).
                if (data.get(position).getTeamID() > 0) {
                    animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 0);
                } else if (data.get(position).getType() == 0) {
                    animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 1);
                } else {
                    animateRead(holder1.bt_noread, holder1.ly_item, holder1.ly_noread, position, 2);
                }
            }
        });
        return convertView;
    }

    /**
     * Runs three animations in sequence and acts only after the last one ends. The button bounces:
     * moving 100 px up for 150 ms with two reverse repeats gives up, back, up, about 450 ms in
     * all. The cover then grows, scales and fades out; the card then shrinks back in and fades in;
     * finally the mode chosen by the caller runs.
     */
    void animateRead(View bt_noread, final View ly_item, final View ly_noread, final int position, final int type) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(150);
        translateAnimation.setRepeatCount(2);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        bt_noread.startAnimation(translateAnimation);
        // Setting the listener right after startAnimation still works, because the animation only
        // begins on the next frame.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //展开
                ViewExpandAnimation viewExpandAnimation = new ViewExpandAnimation(ly_item);
                // Scale runs from 1x to 2x around a point at 50% width and 80% height of the view,
                // while alpha goes from 1 to 0.
                Animation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                        .8f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                AnimationSet animaset = new AnimationSet(true);
                animaset.addAnimation(viewExpandAnimation);
                animaset.addAnimation(scaleAnimation);
                animaset.addAnimation(alphaAnimation);

                // The set's duration of 400 ms overrides the durations of the three child
                // animations.
                animaset.setDuration(400);
                ly_noread.startAnimation(animaset);

                // Waits for the expand animation to end, then swaps the cover for the card and
                // plays the reverse set on the card for 500 ms: scale from 2x to 1x and alpha from
                // 0 to 1.
                viewExpandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ly_noread.setVisibility(View.GONE);
                        ly_item.setVisibility(View.VISIBLE);
                        ViewExpandAnimationS viewExpandAnimation = new ViewExpandAnimationS(ly_item);
                        Animation scaleAnimation = new ScaleAnimation(2, 1.0f, 2.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                                .8f);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        AnimationSet animaset = new AnimationSet(true);
                        animaset.addAnimation(viewExpandAnimation);
                        animaset.addAnimation(scaleAnimation);
                        animaset.addAnimation(alphaAnimation);
                        animaset.setDuration(500);
                        ly_item.startAnimation(animaset);

                        animaset.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Mode values 0, 1 and 2 repeat the three unread-cover paths; any
                                // other value only plays the animation.
                                if (type == 0) {
                                    // 跳转
                                    Intent in = new Intent(context,
                                            NotifyShow.class);
                                    in.putExtra("ArticleID", data.get(position).getArticleID());
                                    in.putExtra("IsComment", data.get(position).getIsComment());
                                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                                    in.putExtra("CanReport", 1);
                                    in.putExtra("ClassID", ClassID);
                                    in.putExtra("TeamID", data.get(position).getTeamID());
                                    in.putExtra("position", position);
                                    context.startActivityForResult(in, DEL_NOTIFY);
                                    data.get(position).setIsRead(1);
                                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();

                                    // 去掉小红点
                                    readNotifyData(position);
                                } else if (type == 1) {
                                    notifyRead(position);
                                } else if (type == 2) {
                                    // 跳转
                                    Intent in = new Intent(context,
                                            NotifyShow.class);
                                    in.putExtra("ArticleID", data.get(position).getArticleID());
                                    in.putExtra("IsComment", data.get(position).getIsComment());
                                    in.putExtra("CanDelete", data.get(position).getCanDelete());
                                    in.putExtra("CanTurn", data.get(position).getCanTurn());
                                    in.putExtra("CanReport", 1);
                                    in.putExtra("ClassID", ClassID);
                                    in.putExtra("TeamID", data.get(position).getTeamID());
                                    in.putExtra("position", position);
                                    if (data.get(position).getElements().size() > 0) {
                                        spclass.edit()
                                                .putInt("FORWARDING_TYPE",
                                                        ((ElementsData) data.get(position).getElements()
                                                                .get(0)).getType()).commit();
                                        spclass.edit()
                                                .putString(
                                                        "FORWARDING_FILEURL",
                                                        ((ElementsData) data.get(position).getElements()
                                                                .get(0)).getTThumbUrl())
                                                .commit();
                                        spclass.edit()
                                                .putString("FORWARDING_NAME",
                                                        data.get(position).getSender())
                                                .commit();
                                        spclass.edit()
                                                .putString("FORWARDING_CONTENT",
                                                        data.get(position).getText())
                                                .commit();
                                    } else {
                                        spclass.edit()
                                                .putInt("FORWARDING_TYPE", -1)
                                                .commit();
                                        spclass.edit()
                                                .putString(
                                                        "FORWARDING_FILEURL",
                                                        "")
                                                .commit();
                                        spclass.edit()
                                                .putString("FORWARDING_NAME",
                                                        data.get(position).getSender())
                                                .commit();
                                        spclass.edit()
                                                .putString("FORWARDING_CONTENT",
                                                        data.get(position).getText())
                                                .commit();
                                    }

                                    context.startActivityForResult(in, DEL_NOTIFY);
                                    data.get(position).setIsRead(1);
                                    NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                                    // 去掉小红点
                                    readNotifyData(position);
                                }
                            }
                        });

                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    private String handImageUrl(int num) {
        String url = "drawable://";

        // num is a String length, so it is never negative and numS always lands in 0 to 6, which
        // every case covers.
        int numS = num <= 6 ? num : num % 6;
        switch (numS) {
            case 0:
                url += R.drawable.head_portrait_parent_blue_60;
                break;
            case 1:
                url += R.drawable.head_portrait_parent_blue_60;
                break;
            case 2:
                url += R.drawable.head_portrait_parent_green_60;
                break;
            case 3:
                url += R.drawable.head_portrait_parent_orange_60;
                break;
            case 4:
                url += R.drawable.head_portrait_parent_red_60;
                break;
            case 5:
                url += R.drawable.head_portrait_parent_violet_60;
                break;
            case 6:
                url += R.drawable.head_portrait_parent_yellow_60;
                break;
        }
        return url;
    }

    /**
     * Caches the child views of one inflated row so a recycled row skips findViewById; getView
     * stores it in the row's tag.
     */
    public static class ViewHolder {
        TextView txt_yd;
        TextView txt_zf;
        TextView txt_teacher_name;
        TextView txt_time;
        TextView txt_text;
        TextView txt_unread;
        TextView txt_title;
        TextView txt_turn;
        TextView txt_pl;
        LinearLayout ly_survey;
        LinearLayout ly_text;
        LinearLayout ly_item;
        RelativeLayout ly_touxiang;
        RelativeLayout ly_title;
        RelativeLayout ly_yd;
        RelativeLayout ly_zf;
        RelativeLayout ly_pl;
        RelativeLayout ly_down;
        RelativeLayout ly_noread;
        RelativeLayout ly_image;
        NoScrollGridView gridView;
        LinearLayout ly_picture;
        LinearLayout ly_down_read;
        LinearLayout ly_down_unread;
        Button bt_more;
        Button bt_noread;
        CircularImage image_touxiang;
        ImageView image_survey;
        ImageView image_pl;
        ImageView image_rz;
        ImageView image_zf;
        View lin_down;

    }

    /**
     * 弹出框点击事件
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            if (morepop != null) {
                morepop.dismiss();
            }

            if (onePop != null) {
                onePop.dismiss();
            }
            switch (v.getId()) {
                case R.id.pop_zf:
                    Intent intent = new Intent(context,
                            ForwardingClassList.class);
                    intent.putExtra("ClassID", ClassID);
                    // Same FORWARDING_* handoff as the forward button, but for the row recorded in
                    // pois, and without checking CanTurn here.
                    intent.putExtra("ArticleID", data.get(pois).getArticleID());

                    if (data.get(pois).getElements().size() > 0) {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE",
                                        ((ElementsData) data.get(pois).getElements()
                                                .get(0)).getType()).commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        ((ElementsData) data.get(pois).getElements()
                                                .get(0)).getTThumbUrl())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(pois).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(pois).getText())
                                .commit();
                    } else {
                        spclass.edit()
                                .putInt("FORWARDING_TYPE", -1)
                                .commit();
                        spclass.edit()
                                .putString(
                                        "FORWARDING_FILEURL",
                                        "")
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_NAME",
                                        data.get(pois).getSender())
                                .commit();
                        spclass.edit()
                                .putString("FORWARDING_CONTENT",
                                        data.get(pois).getText())
                                .commit();
                    }

                    context.startActivity(intent);
                    break;
                case R.id.pop_yd:
                    // Survey items (type 6) open a web read report whose URL is
                    // ServiceHelper.URLh() + "ReportArticle.aspx?token=<token>&articleid=<id>".
                    // Other items open the read-status screen with startActivity, so no result or
                    // position comes back here, unlike the row's own read-report tap.
                    if (data.get(pois).getType() == 6) {
                        // 阅读报告
                        Intent in = new Intent(context,
                                BannerWebActivity.class);
                        in.putExtra("BannerUrl", new StringBuilder(
                                String.valueOf(ServiceHelper.URLh()))
                                .append("ReportArticle.aspx?")
                                .append("token=")
                                .append(token)
                                .append("&articleid=")
                                .append(data.get(pois).getArticleID()).toString());
                        in.putExtra("BannerTitle", "阅读报告");
                        context.startActivity(in);
                    } else {
                        Intent in = new Intent(context,
                                UnReadActivity.class);
                        in.putExtra("ArticleID", data.get(pois).getArticleID());
                        if (data.get(pois).getTeamID() > 0) {
                            in.putExtra("IsSender", 0);
                        } else {
                            in.putExtra("IsSender", data.get(pois).getIsSender());
                        }

                        in.putExtra("ClassID", ClassID);
                        context.startActivity(in);
                    }
                    break;

                case R.id.pop_del:
                    // del works on the ArticleIDs and pois stored by the "more" button.
                    del();
                    break;

                case R.id.pop_diy_one:
                    // The clipboard service is fetched on the first copy and kept for later ones.
                    if (mClipboard == null)
                        mClipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                    // 新建一个剪贴数据对象
                    ClipData clip = ClipData.newPlainText("simple text",
                            copyString);
                    // 把数据集设置（复制）到剪贴版
                    mClipboard.setPrimaryClip(clip);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新缓存中的已读状态
     */
    void readNotifyData(int positions) {
        // Only the first 20 positions are touched. The cached list is indexed with the adapter
        // position, so this relies on the cached file holding the same items in the same order.
        // The cached flag is set to 2. Any exception, such as an index past the end of the cached
        // list, is swallowed, so a failed cache update leaves the screen unchanged.
        if (positions < 20) {
            try {
                File f = new File(Cache_FilePath + Cache_FileName);
                if (f.exists()) {
                    List<NotifyIndexData> dataread = (ArrayList<NotifyIndexData>) serializablehelper
                            .Read(Cache_FilePath + Cache_FileName);
                    if (dataread != null) {
                        dataread.get(positions).setIsRead(2);
                        serializablehelper.Write(dataread, Cache_FilePath,
                                Cache_FileName);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports the read with a GET to Notify/ClassNotifyReadV4.ashx for the item's article. The
     * handler is created on the UI thread, so its callbacks run there and can refresh the list
     * directly.
     */
    void notifyRead(final int position) {
        String url = "Notify/ClassNotifyReadV4.ashx?token=" + token
                + "&articleID=" + data.get(position).getArticleID();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(ServiceHelper.URL(url),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String content = new String(arg2);
                        System.out.println(content);
                        Log.d("FILENAME",
                                "--noticeinfo---" + content);
                        JSONObject js;
                        try {
                            js = new JSONObject(content);
                            int Result = js.getInt("Result");
                            // Both Result 0 and any other result mark the item read (2), refresh
                            // the list and update the cache; a non-zero result also shows the
                            // server's Message. Unparseable JSON or a network failure leaves the
                            // item unread.
                            if (Result == 0) {
                                data.get(position).setIsRead(2);
                                NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                                // 调用更新列表方法
                                readNotifyData(position);
                            } else {
                                // 调用更新列表方法
                                data.get(position).setIsRead(2);
                                NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                                readNotifyData(position);
                                TipsToast.showTips(context,
                                        R.drawable.icon_popup_sad,
                                        js.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        TipsToast.showTips(context,
                                R.drawable.icon_popup_sad, context.getString(R.string.web_error));
                    }
                });
    }

    /**
     * 删除
     */
    private void del() {

        // Deletes the article recorded by the last "more" tap; the list changes only after the
        // server answers.
        String url = "Notify/ClassNotifyDelete.ashx?token=" + token
                + "&articleID=" + ArticleIDs;
        AsyncHttpClient client = new AsyncHttpClient();
        // short_time is a string resource that must parse as an integer; it becomes the client
        // timeout in milliseconds.
        int webtime = Integer.valueOf(context.getString(R.string.short_time));
        client.setTimeout(webtime);
        client.get(ServiceHelper.URL(url),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        TipsToast.showTips(context,
                                R.drawable.icon_popup_sad, context.getString(R.string.web_error));
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        JSONObject json;
                        int result;
                        String content = new String(arg2);
                        try {
                            json = new JSONObject(content);
                            result = json.getInt("Result");
                            // On Result 0 the item at pois is removed and the list refreshed. pois
                            // is an int, so remove drops by index, and every later row moves up
                            // one position. Any other result only shows the server's Message, and
                            // unparseable JSON shows a fixed "数据异常" tip.
                            if (result == 0) {

                                data.remove(pois);
                                NotiftyClassIndexListAdapter.this.notifyDataSetChanged();
                                TipsToast.showTips(context,
                                        R.drawable.icon_popup_happy,
                                        json.getString("Message")
                                );

                            }else {
                                TipsToast.showTips(context,
                                        R.drawable.icon_popup_sad,
                                        json.getString("Message")
                                );
                            }
                        } catch (JSONException e) {
                            TipsToast.showTips(context,
                                    R.drawable.icon_popup_sad, "数据异常");
                            e.printStackTrace();
                        }

                    }
                });
    }
}
