/*
 * Shows the current role's saved favorites for one interest as a paged pull-to-refresh list, and
 * renders each item by its numeric type: text, image, voice, video, location, article or card. On
 * create it first fills the list from the local cache, then fetches the newest page from the
 * server. Later pages are fetched by passing the collect time of the last shown item as a cursor.
 * The collects list is shared by the adapter, the click handlers, paging and deletion, and each
 * change to it is followed by notifyDataSetChanged. When started with from set to 2, a tap returns
 * the item to the caller instead of opening it, voice items are left out, and long-press deletion
 * is not set up.
 */
package com.zenvolio.core.collect.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.collect.bean.CollectBean;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.database.bean.LocalCollect;
import com.zenvolio.core.database.handler.CollectHandler;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.transfer.DownloadHelper;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.collect.Collect;
import com.zenvolio.core.network.restful.api.request.collect.CollectDelParam;
import com.zenvolio.core.network.restful.api.request.collect.CollectGetParam;
import com.zenvolio.core.network.restful.api.request.collect.CollectGetResponse;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.VoiceImageView;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.emojilibrary.view.EmojiconTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull and last-item listener, so onRefresh restarts from the newest page and
 * onLastItemVisible loads the next older one.
 */
public class FavoriteActivity extends TitleBarActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    /**
     * Holds the most recently started background task, either the cache read or the cache write;
     * onDestroy cancels only this one.
     */
    private AsyncTask loadTask;
    /**
     * Backing data for the adapter, changed in the cache-read onPostExecute, the page response
     * handler and a successful delete.
     */
    private List<CollectBean> collects = new ArrayList<>();
    /**
     * Footer row whose state (Loading, Idle or TheEnd) decides in onLastItemVisible whether
     * another page may be requested.
     */
    private LoadingFooter footer;
    // 2 为从聊天界面进入，点击收藏后发送到当前聊天
    private int from = 1;
    /**
     * True until a server page has been applied; while true, an incoming page replaces the list
     * and overwrites the cache instead of being appended.
     */
    private boolean firstPage = true;
    /**
     * Optional content filter taken from the type extra; 0 means no filter is sent with the
     * request.
     */
    private int contentType = 0;
    /**
     * Created on the first successful delete and then reused; resultCount counts deletions and
     * goes back to the caller as the count extra.
     */
    private Intent resultIntent;
    private int resultCount;
    /**
     * Only one player is kept at a time; playVoice releases the old one before creating another.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Icon of the last tapped voice row, assigned in the click handler before playVoice runs, so
     * play and stop animate that row.
     */
    private VoiceImageView voiceView;

    /**
     * Renders each CollectBean as a row with avatar, name and time, plus a content view built
     * fresh for its type on every bind.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return collects.size();
        }

        public CollectBean getBean(int position) {
            return collects.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getBean(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Returns the raw type code, which getView switches on; a code with no case gets a row
        // with an empty content area.
        @Override
        public int getItemViewType(int position) {
            return collects.get(position).getType();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CollectBean collect = collects.get(i);
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled, with their looked-up children kept in the
            // ViewHolder tag.
            if (view == null) {
                view = layoutInflater.inflate(ResourceIds.LayoutRes.list_item_me_collect, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) view.findViewById(ResourceIds.Id.collect_avatar);
                viewHolder.nameView = (TextView) view.findViewById(ResourceIds.Id.collect_name);
                viewHolder.contentLayout = (LinearLayout) view.findViewById(ResourceIds.Id.collect_content);
                viewHolder.timeView = (TextView) view.findViewById(ResourceIds.Id.collect_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A recycled row still holds the content view of the item it showed before, so it is
            // cleared before the new content is added.
            viewHolder.contentLayout.removeAllViews();

            // The avatar is requested at the smallest avatar size for both sides and cropped to a
            // circle, with a placeholder until it loads.
            Glide.with(FavoriteActivity.this).load(CommonUtils.getResizedImageUrl(collect.getCreatorHeadImg(),
                    getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_smallest),
                    getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_smallest)))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(FavoriteActivity.this)})
                    .into(viewHolder.avatar);
            viewHolder.nameView.setText(collect.getCreatorName());
            viewHolder.timeView.setText(TimeUtils.formatTime(collect.getCollectTime()));
            switch (getItemViewType(i)) {
                // Text: at most two lines, cut with an ellipsis at the end, with links coloured by
                // SpanUtil.
                case 1:
                    TextView textView = new EmojiconTextView(FavoriteActivity.this
                            .getApplicationContext());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                            ResourceIds.Dimens.new_text_size_small));
                    textView.setTextColor(getResources().getColor(ResourceIds.ColorRes2.new_black));
                    textView.setText(SpanUtil.linkify(collect.getText(),
                            ResourceIds.ColorRes2.blue_link_color));
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewHolder.contentLayout.addView(textView, params);
                    break;
                // Image: a fixed 103 by 58 dp box stretched to fit; without an image URL the box
                // stays blank.
                case 2:
                    ImageView imageView = new ImageView(FavoriteActivity.this
                            .getApplicationContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(103.0F),
                            ScreenUtils.dpToPx(58.0F));
                    viewHolder.contentLayout.addView(imageView, params);
                    if (!TextUtils.isEmpty(collect.getImageUrl())) {
                        Glide.with(FavoriteActivity.this)
                                .load(CommonUtils.getThumbnailUrl(collect.getImageUrl(), 103.0F, 58.0F))
                                .placeholder(ResourceIds.DrawableRes2.placeholder_picture)
                                .crossFade().into(imageView);
                    }
                    break;
                // Voice: shows the length as seconds after a 00: prefix, padded to two digits, so
                // 7 reads 00:07 and 42 reads 00:42.
                case 3:
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // This local voiceView shadows the field of the same name; the field is only
                    // assigned in the click handler.
                    View voiceView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_collect_voice, null);
                    TextView tvVoice = (TextView) voiceView.findViewById(ResourceIds.Id.tvVoiceLength);
                    int length = collect.getVoiceLength();
                    if (length >= 10) {
                        tvVoice.setText("00:" + length);
                    } else {
                        tvVoice.setText("00:0" + length);
                    }
                    viewHolder.contentLayout.addView(voiceView, params);
                    break;
                // Video: cover thumbnail in the same 103 by 58 dp size as images, with no
                // placeholder.
                case 4:
                    params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(103.0F), ScreenUtils.dpToPx(58.0F));
                    View videoView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_collect_video, null);
                    ImageView iv = (ImageView) videoView.findViewById(ResourceIds.Id.video_iv);
                    Glide.with(FavoriteActivity.this)
                            .load(CommonUtils.getThumbnailUrl(collect.getVideoImageUrl(), 103.0F, 58.0F))
                            .crossFade().into(iv);
                    viewHolder.contentLayout.addView(videoView, params);
                    break;
                // Location: reuses the article layout with a fixed location icon and the address,
                // or empty text when the location is null.
                case 5:
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    View articleView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_collect_article, null);
                    iv = (ImageView) articleView.findViewById(ResourceIds.Id.collect_article_iv);
                    Glide.with(FavoriteActivity.this)
                            .load(Integer.valueOf(ResourceIds.DrawableRes2.collect_location)).crossFade().into(iv);
                    textView = (TextView) articleView.findViewById(ResourceIds.Id.collect_article_tv);
                    textView.setText(collect.getLocation() != null ? collect.getLocation().address : "");
                    viewHolder.contentLayout.addView(articleView, params);
                    break;
                // Article: a 51 by 51 thumbnail only when one is set, with the article title as
                // text.
                case 8:
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    articleView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_collect_article, null);
                    iv = (ImageView) articleView.findViewById(ResourceIds.Id.collect_article_iv);
                    if (!TextUtils.isEmpty(collect.getArticle_thumbnail())) {
                        Glide.with(FavoriteActivity.this)
                                .load(CommonUtils.getThumbnailUrl(collect.getArticle_thumbnail(), 51.0F, 51.0F))
                                .placeholder(ResourceIds.DrawableRes2.placeholder_picture)
                                .crossFade().into(iv);
                    }
                    textView = (TextView) articleView.findViewById(ResourceIds.Id.collect_article_tv);
                    textView.setText(collect.getArticle_title());
                    viewHolder.contentLayout.addView(articleView, params);
                    break;
                // Card: icon and title come from the CommonCard; if the card is null the article
                // layout is added with its default contents.
                case 12:
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    articleView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_collect_article, null);
                    iv = (ImageView) articleView.findViewById(ResourceIds.Id.collect_article_iv);
                    CommonCard card = collect.getCommonCard();
                    if (card != null) {
                        Glide.with(FavoriteActivity.this)
                                .load(CommonUtils.getThumbnailUrl(card.getCardImage(), 51.0F, 51.0F))
                                .placeholder(ResourceIds.DrawableRes2.placeholder_picture).crossFade().into(iv);
                        textView = (TextView) articleView.findViewById(ResourceIds.Id.collect_article_tv);
                        textView.setText(card.getCardTitle());
                    }
                    viewHolder.contentLayout.addView(articleView, params);
                    break;
            }
            return view;
        }
    };

    /**
     * Downloads the voice clip into the voice folder under a timestamp name and then plays it from
     * disk.
     */
    private void downloadVoice(final CollectBean collect) {
        addDownloadTask(DownloadHelper.download(collect.getVoiceUrl(),
                FileSaveDir.VOICE + TimeUtils.timestamp(),
                new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException httpException, String s) {
                        // A failed download only shows a network error toast; nothing is retried.
                        CommonUtils.showToast(getApplicationContext(), "网络异常，请检查网络");
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
                        // Only a 200 or 206 status counts as success; any other status ends
                        // silently without playing.
                        if (responseInfo.statusCode == 200 || responseInfo.statusCode == 206) {
                            String localUrl = responseInfo.result.getPath();
                            // Mapping the server URL to the local path lets later plays of the
                            // same clip skip the download.
                            CommonHandler.setupServerUrlLocalPathRelationship2(collect.getVoiceUrl(), localUrl);
                            // Switching the bean to the local path makes the playVoice call below
                            // take its local branch instead of downloading again.
                            collect.setVoiceUrl(localUrl);
                            playVoice(collect);
                        }
                    }
                }));
    }

    /**
     * Handles taps: in picker mode the item goes back to the caller, otherwise it is opened in the
     * way its type needs.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int listPosition, long id) {
            // Converts the list row to a data index by removing header rows, e.g. with one header,
            // row 3 is index 2; the loading footer falls past the end and is ignored.
            final int position = listPosition - listView.getRefreshableView().getHeaderViewsCount();
            if (position >= collects.size()) {
                return;
            }
            final CollectBean collect = collects.get(position);
            // Picker mode asks for confirmation, then finishes with RESULT_OK and the item as JSON
            // in the collect_bean extra.
            if (from == 2) {
                final TextDialog dialog = new TextDialog().create(FavoriteActivity.this);
                dialog.setTitle("确定发送该收藏内容到当前聊天？");
                dialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("collect_bean", GsonUtil.toJson(collect));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                return;
            }
            switch (collect.getType()) {
                // Text opens the detail screen with the bean passed as JSON.
                case 1:
                    Intent intent = new Intent(FavoriteActivity.this, FavoriteDetailActivity.class);
                    intent.putExtra("collect_bean", GsonUtil.gson.toJson(collect));
                    startActivity(intent);
                    break;
                // Image opens the viewer with the thumbnail as preview and the full URL as the
                // source.
                case 2:
                    CommonUtils.showImages(FavoriteActivity.this,
                            new String[]{CommonUtils.getThumbnailUrl(collect.getImageUrl(), 103.0F, 58.0F)},
                            new String[]{collect.getImageUrl()}, 0, false);
                    break;
                // If any clip is playing, the tap only stops it and this row's icon, even when the
                // clip belongs to another row; otherwise this row's clip starts.
                case 3:
                    // The field is pointed at the tapped row's icon so playVoice and the
                    // completion listener animate this row.
                    voiceView = (VoiceImageView) view.findViewById(ResourceIds.Id.voice_ivImg);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        voiceView.stop();
                    } else {
                        playVoice(collect);
                    }
                    break;
                case 4:
                    CommonUtils.playVideo(FavoriteActivity.this, collect.getVideoUrl(),
                            collect.getVideoImageUrl(), collect.getVideoLength(), false);
                    break;
                // Location opens the map in type 1 with coordinates and address; nothing happens
                // when the location is null.
                case 5:
                    if (collect.getLocation() != null) {
                        intent = new Intent(FavoriteActivity.this, MapShowActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lat", collect.getLocation().latitude);
                        intent.putExtra("lng", collect.getLocation().longitude);
                        intent.putExtra("address", collect.getLocation().address);
                        startActivity(intent);
                    }
                    break;
                case 8:
                    break;
                // Card taps are handed to ActionDispatcher with the card itself, which may be
                // null.
                case 12:
                    ActionDispatcher.dispatch(FavoriteActivity.this, collect.getCommonCard());
                    break;
            }
        }
    };

    /**
     * Wires the list with footer, refresh and last-item listeners and the adapter. It must run
     * after setContentView and before any load, because loading uses listView, footer and the
     * adapter.
     */
    private void initViews() {
        listView = (PullToRefreshListView) findViewById(ResourceIds.Id.collect_list);
        listView.setOnItemClickListener(itemClickListener);
        footer = new LoadingFooter(this);
        listView.getRefreshableView()
                .addFooterView(footer.getView());
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setAdapter(adapter);
        // Long-press delete is only set up outside picker mode.
        if (from != 2) {
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                               final int position, long id) {
                    // Returning false for the footer row lets the press fall through without a
                    // dialog.
                    if (position - listView.getRefreshableView().getHeaderViewsCount() >= collects.size()) {
                        return false;
                    }
                    final Dialog dialog = new Dialog(FavoriteActivity.this, ResourceIds.Styles.MyDialog);

                    TextView textView = new TextView(getApplicationContext());
                    textView.setTextColor(getResources().getColor(ResourceIds.ColorRes2.black));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("删除");
                    textView.setBackgroundResource(ResourceIds.DrawableRes2.dialog_bg);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The data index is computed again when Delete is pressed, from the
                            // list position captured at the long press.
                            CollectBean collectBean = collects.get(position -
                                    listView.getRefreshableView().getHeaderViewsCount());
                            deleteCollect(collectBean);
                        }
                    });
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f);
                    dialog.setContentView(textView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(50.0F)));
                    // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide
                    // display.
                    dialog.getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(
                            FavoriteActivity.this).widthPixels * 0.8),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
        }
    }

    /**
     * Reads the cached favorites for the current role in this interest off the main thread and
     * builds beans the same way loadCollects does. Afterwards it appends them and asks the server
     * for the newest page. Because firstPage is still true, that first server page clears these
     * cached rows and replaces them.
     */
    private void loadLocalCollects() {
        CommonUtils.executeAsync(loadTask = new AsyncTask<Object, Object, ArrayList<CollectBean>>() {

            @Override
            protected ArrayList<CollectBean> doInBackground(Object[] objects) {
                List<LocalCollect> localCollects = CollectHandler.getCollects(
                        BaseApplication.getCurrentUserRole(interestId).getId());
                ArrayList<Collect> collects = new ArrayList<>();
                ArrayList<CollectBean> collectBeans = new ArrayList<>();
                // A null or empty cache yields no beans; the server fetch still runs afterwards.
                if (localCollects != null && localCollects.size() > 0) {
                    for (LocalCollect c : localCollects) {
                        Collect collect = GsonUtil.gson.fromJson(c.getCollect(), Collect.class);
                        collects.add(collect);
                    }
                }
                for (Collect collect : collects) {
                    // Voice favorites are dropped in picker mode.
                    if (from == 2 && collect.getType() == 3) {
                        continue;
                    }
                    CollectBean collectBean = new CollectBean();
                    collectBean.setId(collect.getCollectId());
                    collectBean.setCollectTime(collect.getCollectTime());
                    collectBean.setCreatorHeadImg(collect.getCreatorHeadImg());
                    collectBean.setCreatorName(collect.getCreatorName());
                    collectBean.setType(collect.getType());
                    try {
                        // The content field is a JSON string whose keys depend on the type; a
                        // missing key reads as an empty string or 0.
                        JSONObject j = new JSONObject(collect.getContent());
                        switch (collect.getType()) {
                            case 1:
                                collectBean.setText(j.optString("text"));
                                break;
                            case 2:
                                collectBean.setImageUrl(j.optString("imageUrl"));
                                break;
                            case 3:
                                collectBean.setVoiceUrl(j.optString("voiceUrl"));
                                collectBean.setVoiceLength(j.optInt("voiceLength"));
                                break;
                            case 4:
                                collectBean.setVideoImageUrl(j.optString("videoImageUrl"));
                                collectBean.setVideoLength(j.optInt("videoLength"));
                                collectBean.setVideoUrl(j.optString("videoUrl"));
                                break;
                            case 5:
                                // Gson returns null for an empty location string, and the adapter
                                // and click handler check for that null.
                                collectBean.setLocation(GsonUtil.gson
                                        .fromJson(j.optString("location"), Location.class));
                                break;
                            case 8:
                                // Articles come either flat or nested under articleString; if
                                // articleString holds a non-object value, getJSONObject throws and
                                // the bean keeps no article fields. Unlike the server path, the
                                // description is not read here.
                                if (j.isNull("articleString")) {
                                    collectBean.setArticle_id(j.optString("article_id"));
                                    collectBean.setArticle_thumbnail(j.optString("article_thumbnail"));
                                    collectBean.setArticle_title(j.optString("article_title"));
                                    collectBean.setIname(j.optString("interest_name"));
                                } else {
                                    JSONObject json = j.getJSONObject("articleString");
                                    collectBean.setArticle_id(json.optString("article_id"));
                                    collectBean.setArticle_thumbnail(json.optString("article_thumbnail"));
                                    collectBean.setArticle_title(json.optString("article_title"));
                                    collectBean.setIname(json.optString("interest_name"));
                                }
                                break;
                            case 12:
                                collectBean.setCommonCard(GsonUtil.gson
                                        .fromJson(j.optString("cardString"), CommonCard.class));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the seven handled type codes reach the list; any other code is dropped.
                    if (collectBean.getType() == 1 ||
                            collectBean.getType() == 2 ||
                            collectBean.getType() == 3 ||
                            collectBean.getType() == 4 ||
                            collectBean.getType() == 5 ||
                            collectBean.getType() == 8 ||
                            collectBean.getType() == 12) {
                        collectBeans.add(collectBean);
                    }
                }
                return collectBeans;
            }

            @Override
            protected void onPostExecute(ArrayList<CollectBean> collectBeans) {
                super.onPostExecute(collectBeans);
                collects.addAll(collectBeans);
                adapter.notifyDataSetChanged();
                // Long.MAX_VALUE as the before-time cursor asks for the newest page with no upper
                // bound.
                loadCollects(Long.MAX_VALUE);
            }
        }, new Object[0]);
    }

    /**
     * Adds the empty placeholder to the list's parent once; later calls find the existing empty
     * view and do nothing.
     */
    private void showEmptyView() {
        if (listView.getRefreshableView().getEmptyView() == null) {
            View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
                    ResourceIds.DrawableRes2.empty_ic_collect, "收藏还是有必要的┗(•̀へ •́ ╮ )");
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Deletes on the server first; only a successful response removes the bean from the list and
     * from the local cache and raises the result count. On error the base listener handles it and
     * the list is left as it was.
     */
    private void deleteCollect(final CollectBean bean) {
        CollectDelParam param = new CollectDelParam(BaseApplication.getAccessToken());
        param.setApiCollectId(bean.getId());
        sendRequest(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    collects.remove(bean);
                    adapter.notifyDataSetChanged();
                    CollectHandler.delete(bean.getId());
                    updateResultCount();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Each delete raises the count and sets the result again, so after two deletes the caller gets
     * count 2 with RESULT_OK.
     */
    private void updateResultCount() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        resultCount++;
        resultIntent.putExtra("count", resultCount);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onLastItemVisible() {
        // Skips the request while one is in flight or after the end has been reached, so reaching
        // the bottom repeatedly does not send duplicate requests, and while no item is shown (the
        // first page not yet in), as there is no last item to page on from.
        if (footer.getState() == LoadingFooter.State.Loading ||
                footer.getState() == LoadingFooter.State.TheEnd || collects.isEmpty())
            return;
        footer.setState(LoadingFooter.State.Loading);
        // The oldest shown item's collect time is the cursor, so the next page holds items saved
        // before it.
        loadCollects(collects.get(collects.size() - 1).getCollectTime());
    }

    /**
     * Requests one page of favorites older than timestamp for this interest, filtered by
     * contentType when that is non-zero, and merges it into the list. Whatever the outcome, the
     * refresh spinner is stopped and the empty view is attached.
     */
    public void loadCollects(long timestamp) {
        CollectGetParam param = new CollectGetParam();
        param.setApiBeforeThisTime(timestamp);
        param.setIid(interestId);
        if (contentType != 0) {
            param.setContentType(contentType);
        }
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener(this) {
            public void handleResponse(CollectGetResponse response) {
                super.onResponse(response);
                showEmptyView();
                listView.onRefreshComplete();
                // A failed response puts the footer back to Idle so paging can be tried again.
                if (!response.isSuccess()) {
                    footer.setState(LoadingFooter.State.Idle);
                    return;
                }
                final List<Collect> responseCollects = response.getCollects();
                if (responseCollects != null) {
                    // A page under 10 items is taken as the last one: 7 items set TheEnd, while
                    // exactly 10 keep it Idle and the next request decides.
                    if (responseCollects.size() < 10) {
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        footer.setState(LoadingFooter.State.Idle);
                    }
                    // The first page replaces everything, including rows from the cache or from
                    // before a pull-to-refresh.
                    if (firstPage) {
                        collects.clear();
                    }
                    // Parsing matches loadLocalCollects, except that article descriptions are also
                    // read.
                    for (Collect collect : responseCollects) {
                        if (from == 2 && collect.getType() == 3) {
                            continue;
                        }
                        CollectBean collectBean = new CollectBean();
                        collectBean.setId(collect.getCollectId());
                        collectBean.setCollectTime(collect.getCollectTime());
                        collectBean.setCreatorHeadImg(collect.getCreatorHeadImg());
                        collectBean.setCreatorName(collect.getCreatorName());
                        collectBean.setType(collect.getType());
                        try {
                            JSONObject j = new JSONObject(collect.getContent());
                            switch (collect.getType()) {
                                case 1:
                                    collectBean.setText(j.optString("text"));
                                    break;
                                case 2:
                                    collectBean.setImageUrl(j.optString("imageUrl"));
                                    break;
                                case 3:
                                    collectBean.setVoiceUrl(j.optString("voiceUrl"));
                                    collectBean.setVoiceLength(j.optInt("voiceLength"));
                                    break;
                                case 4:
                                    collectBean.setVideoImageUrl(j.optString("videoImageUrl"));
                                    collectBean.setVideoLength(j.optInt("videoLength"));
                                    collectBean.setVideoUrl(j.optString("videoUrl"));
                                    break;
                                case 5:
                                    collectBean.setLocation(GsonUtil.gson
                                            .fromJson(j.optString("location"), Location.class));
                                    break;
                                case 8:
                                    if (j.isNull("articleString")) {
                                        collectBean.setArticle_id(j.optString("article_id"));
                                        collectBean.setArticle_thumbnail(j.optString("article_thumbnail"));
                                        collectBean.setArticle_title(j.optString("article_title"));
                                        collectBean.setArticle_desc(j.optString("article_desc"));
                                        collectBean.setIname(j.optString("interest_name"));
                                    } else {
                                        JSONObject json = j.getJSONObject("articleString");
                                        collectBean.setArticle_id(json.optString("article_id"));
                                        collectBean.setArticle_thumbnail(json.optString("article_thumbnail"));
                                        collectBean.setArticle_title(json.optString("article_title"));
                                        collectBean.setArticle_desc(json.optString("article_desc"));
                                        collectBean.setIname(json.optString("interest_name"));
                                    }
                                    break;
                                case 12:
                                    collectBean.setCommonCard(GsonUtil.gson
                                            .fromJson(j.optString("cardString"), CommonCard.class));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (collectBean.getType() == 1 ||
                                collectBean.getType() == 2 ||
                                collectBean.getType() == 3 ||
                                collectBean.getType() == 4 ||
                                collectBean.getType() == 5 ||
                                collectBean.getType() == 8 ||
                                collectBean.getType() == 12) {
                            FavoriteActivity.this.collects.add(collectBean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // After the first page is applied, the cache for this role is wiped and
                    // rewritten with that page's raw items. They are taken before filtering, so
                    // voice items are cached even in picker mode. firstPage turns false so later
                    // pages append.
                    if (firstPage) {
                        firstPage = false;
                        CommonUtils.executeAsync(loadTask = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                List<LocalCollect> localCollects = new ArrayList<>();
                                for (Collect collect : responseCollects) {
                                    LocalCollect localCollect = new LocalCollect();
                                    localCollect.setId(collect.getCollectId());
                                    localCollect.setRid(BaseApplication.getCurrentUserRole(interestId).getId());
                                    localCollect.setCollect(GsonUtil.gson.toJson(collect));
                                    localCollects.add(localCollect);
                                }
                                // Deleting before saving leaves the cache holding only the latest
                                // first page.
                                CollectHandler.deleteAll(BaseApplication.getCurrentUserRole(interestId).getId());
                                CollectHandler.saveAll(localCollects);
                                return null;
                            }
                        }, new Object[0]);
                    }
                } else {
                    // A null list is treated as the end of the data.
                    footer.setState(LoadingFooter.State.TheEnd, 500);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((CollectGetResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
                listView.onRefreshComplete();
                // Errors put the footer back to Idle so the user can trigger another attempt.
                footer.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // Pull-to-refresh sets firstPage so the newest page replaces the list rather than adding
        // to it.
        firstPage = true;
        loadCollects(Long.MAX_VALUE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_my_collect);
        setTitle2("收藏");
        // from defaults to 1 and the type filter to 0 when the extras are absent.
        from = getIntent().getIntExtra("from", 1);
        contentType = getIntent().getIntExtra("type", 0);
        // initViews comes first because the loading chain started next uses the list, footer and
        // adapter.
        initViews();
        loadLocalCollects();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the task held last, which may be the cache read or the cache write.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Plays a clip from a local file. A URL starting with http is looked up in the server-to-local
     * map; if there is no entry or the file is gone, the clip is downloaded and this method runs
     * again from the download callback. Any earlier player is released first, and preparation runs
     * synchronously on the calling thread.
     */
    private void playVoice(CollectBean collect) {
        String voiceUrl;
        if (collect.getVoiceUrl().startsWith("http")) {
            voiceUrl = CommonHandler.getLocalPathByServerUrl2(collect.getVoiceUrl());
            if (voiceUrl == null || !new File(voiceUrl).exists()) {
                downloadVoice(collect);
                return;
            }
        } else {
            voiceUrl = collect.getVoiceUrl();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(new File(voiceUrl).getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // voiceView must already have been set by a tap on a voice row before this runs.
            voiceView.play();
            // The completion listener returns the icon to its idle state when playback ends.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    voiceView.stop();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Child views looked up once per inflated row and reused while that row is recycled.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        LinearLayout contentLayout;
        TextView timeView;
    }

}
