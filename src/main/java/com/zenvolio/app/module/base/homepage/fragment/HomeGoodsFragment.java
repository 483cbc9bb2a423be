/*
 * Fragment that shows a home page of typed sections in a two-column staggered RecyclerView. Below
 * the sections it shows either a paged goods list chosen by sort tabs or a paged outdoor-flow
 * list. When the view is created, a background task first fills the adapter from the local caches,
 * and then the home page is requested from the server; that response is cached, replaces the
 * sections and starts the first list load according to the type of the last section. Scrolling to
 * the footer posts a delayed handler message that fetches the next page; the one pageNumber
 * counter drives both lists. Share and praise actions build a card or send a request, and a busy
 * flag allows only one request of each kind at a time.
 */
package com.zenvolio.app.module.base.homepage.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.GoodsPrefs;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HomeGoodsListCache;
import com.zenvolio.app.database.handler.HomePageCache;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.bean.GoodsRecommendBean;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.module.outdoors.bean.OutDoorFlowDetails;
import com.zenvolio.app.module.shopping.bean.GoodsDetails;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.business.PraiseParam;
import com.zenvolio.app.network.restful.api.request.business.PraiseResponse;
import com.zenvolio.app.network.restful.api.request.business.RecommendParam;
import com.zenvolio.app.network.restful.api.request.business.RecommendResponse;
import com.zenvolio.app.network.restful.api.request.homepage.HomeGoodsParam;
import com.zenvolio.app.network.restful.api.request.homepage.HomeGoodsResponse;
import com.zenvolio.app.network.restful.api.request.homepage.HomePageParam;
import com.zenvolio.app.network.restful.api.request.homepage.HomePageResponse;
import com.zenvolio.app.network.restful.api.request.homepage.OutDoorFlowResponse;
import com.zenvolio.app.view.dialog.InputDialog;
import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.share.CardShareDialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺首页
 */
public class HomeGoodsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set while a goods praise request is in flight; praiseGoods returns at once until the
     * response or error listener clears it. itemPraising plays the same role for praiseHomeItem.
     */
    private boolean    goodsPraising;
    private boolean    itemPraising;
    /**
     * Kept so that onDestroy can cancel the cache-loading task started by loadHomeGoodsAsync.
     */
    private AsyncTask  dataTask;
    private HomeAdapter          adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * The sort tab bar holding the four tab views; it starts hidden and the scroll listener shows
     * or hides it.
     */
    private View               itemRootView;
    private View onlineTimeView;
    private View               browseCountView;
    private View               saleCountView;
    private View               otherCountView;
    private TextView onlineTimeText;
    private TextView           browseCountText;
    private TextView saleCountText;
    private TextView           otherCountText;
    /**
     * Sort key of the latest loadSortedGoods call; a response whose key differs from it is
     * ignored, so a slow reply for an earlier tab cannot replace the list of the current one.
     */
    private String             currentSortKey;
    /**
     * Maps a sort key string such as "3" to its List<GoodsDetails>. loadHomeGoodsAsync fills it
     * from disk without overwriting existing keys, and each accepted sorted-goods response stores
     * its list here.
     */
    private Map<String, Object> goodsCache = new HashMap<>();
    /**
     * Next page to request, shared by the sorted-goods and outdoor-flow loads; tab clicks reset it
     * to 1 through setPageNumber, and a response advances it only when it holds at least 20
     * entries.
     */
    private int                pageNumber = 1;
    /**
     * List for the current sort key that the adapter shows; the same object may also sit in
     * goodsCache.
     */
    private List<GoodsDetails> goodsList  = new ArrayList<>();

    /**
     * Outdoor-flow entries from all pages loaded so far; page 1 clears it in place before
     * appending.
     */
    private List<OutDoorFlowDetails> outDoorFlowList = new ArrayList<>();
    private LinearLayout errorPage;
    /**
     * Raw id of the goods last passed to buildShareCard; the dialog's left button uses it to store
     * the typed words and to send the recommendation.
     */
    private long           goodsId;
    /**
     * Share card built by buildShareCard and read by the share and recommend paths.
     */
    private CommonCard     goodsCard;
    private InputDialog    inputDialog;
    /**
     * Set once the server home page has been shown, so cached sections that arrive later from
     * loadHomeGoodsAsync do not replace it.
     */
    private boolean        homeLoaded;
    /**
     * Guards scroll-triggered paging; the scroll listener sets it before posting a message, and
     * each response or error of a paged load clears it.
     */
    private boolean        loading;
    /**
     * Read from the arguments in onViewCreated; it selects the cached home content and, when
     * non-zero, is sent with the home page request.
     */
    private int            type;

    /**
     * The type goes into the arguments bundle under "type" rather than a field, so a fragment the
     * system recreates from its arguments still gets it in onViewCreated.
     */
    public static HomeGoodsFragment newInstance(int type) {
        HomeGoodsFragment fragment = new HomeGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run before hideCountViews, resetSelectedCounts, bindCountClickListeners, bindTypeTabs
     * or selectTab, all of which dereference these views.
     */
    private void initViews(View rootView) {
        onlineTimeView   = rootView.findViewById(R.id.onlineTime);
        browseCountView  = rootView.findViewById(R.id.browseCount);
        saleCountView    = rootView.findViewById(R.id.saleCount);
        otherCountView   = rootView.findViewById(R.id.otherCount);
        onlineTimeText   = (TextView) rootView.findViewById(R.id.onlineTimeTxt);
        browseCountText  = (TextView) rootView.findViewById(R.id.browseCountTxt);
        saleCountText    = (TextView) rootView.findViewById(R.id.saleCountTxt);
        otherCountText   = (TextView) rootView.findViewById(R.id.otherCountTxt);
    }

    /**
     * The click JSON holds "p" as a string containing JSON, so it is parsed twice, goodsRecommend
     * is set on the inner object, and the inner object is written back as a string. For example
     * {"aid":26,"p":"{\"goodsId\":\"x\"}"} gains goodsRecommend inside the p string. On a JSON
     * error the card keeps its old click data.
     */
    private void updateCardRecommend(String content) {
        try {
            if (goodsCard != null) {
                String json = goodsCard.getCardClick();
                JSONObject jsonObject = new JSONObject(json);
                String p = jsonObject.optString("p");
                JSONObject pJol = new JSONObject(p);
                pJol.put("goodsRecommend", content);
                jsonObject.put("p", pJol.toString());
                goodsCard.setCardClick(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list is ignored, so an empty cache or server result does not clear sections
     * already shown.
     */
    private void setHomeContent(List<HomeTypeContent> homeTypeContentList) {
        if (adapter != null && homeTypeContentList != null && homeTypeContentList.size() > 0) {
            adapter.setHomeTypes(homeTypeContentList);
        }
    }

    /**
     * The field goodsId is set to the raw id before anything can fail. Inside the try, a local
     * goodsId shadows it and holds the id encoded together with the current role id. The card gets
     * type 0, the name as title, the image, and the real price after a yen sign as its
     * description.
     */
    private void buildShareCard(GoodsDetails item) {
        goodsId = item.getId();
        try {
            long irid = AppApplication.getCurrentRole(activity.getInterestId2()).getId();
            String goodsId = GoodsIdCodec.encode(item.getId(), irid);
            goodsCard = new CommonCard();
            goodsCard.setCardType(0);
            goodsCard.setCardTitle(item.getName());
            goodsCard.setCardImage(item.getImage());
            goodsCard.setCardDescr("¥ " + item.getRealPrice());
            JSONObject p = new JSONObject();
            p.put("goodsId", goodsId);                 // 商品id
            p.put("goodsPrice", item.getPrice());
            p.put("goodsRealPrice", item.getRealPrice());
            p.put("goodsLikeNumber", item.getCheer_count());      // 商品牛逼数
            // The praise list is added to p only when it is non-empty; otherwise the key is
            // absent.
            if (item.getPraises() != null && item.getPraises().size() > 0) {
                p.put("goodsLikeUserList", new JSONArray(GsonUtil.toJson(item.getPraises())));  // 商品点赞列表
            }
            // Stores p as a string under "p" next to aid 26; updateCardRecommend relies on this
            // nested-string form.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("aid", 26);
                jsonObject.put("p", p.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            goodsCard.setCardClick(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bindTypeTabs calls this first, so tabs past the section's content count stay hidden.
     */
    private void hideCountViews() {
        onlineTimeView.setVisibility(View.GONE);
        browseCountView.setVisibility(View.GONE);
        saleCountView.setVisibility(View.GONE);
        otherCountView.setVisibility(View.GONE);
    }

    /**
     * Clears every tab before one is selected, so only one tab shows as selected.
     */
    private void resetSelectedCounts() {
        onlineTimeView.setSelected(false);
        browseCountView.setSelected(false);
        saleCountView.setSelected(false);
        otherCountView.setSelected(false);
    }

    /**
     * The four listeners differ only in tab index. Each one selects its tab, marks the adapter
     * loading and resets the page to 1; only if the tab carries a tag from bindTypeTabs does it
     * scroll to the adapter's last item position and request page 1 with the loading indicator.
     * setPageNumber(1) has to come before loadSortedGoods because the request reads pageNumber.
     */
    private void bindCountClickListeners() {
        onlineTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                adapter.setLoading(true);
                setPageNumber(1);
                if (view.getTag() != null) {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(adapter.getLastItemPosition());
                    }
                    loadSortedGoods(view.getTag().toString(), true);
                }
            }
        });
        browseCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                adapter.setLoading(true);
                setPageNumber(1);
                if (view.getTag() != null) {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(adapter.getLastItemPosition());
                    }
                    loadSortedGoods(view.getTag().toString(), true);
                }
            }
        });
        saleCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                adapter.setLoading(true);
                setPageNumber(1);
                if (view.getTag() != null) {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(adapter.getLastItemPosition());
                    }
                    loadSortedGoods(view.getTag().toString(), true);
                }
            }
        });
        otherCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
                adapter.setLoading(true);
                setPageNumber(1);
                if (view.getTag() != null) {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(adapter.getLastItemPosition());
                    }
                    loadSortedGoods(view.getTag().toString(), true);
                }
            }
        });
    }

    /**
     * In the background it reads the cached sections for the current interest and type. If the
     * last section has type 9, each of its content entries names a sort column whose cached goods
     * list is read and stored under the column as a string. onPostExecute then merges these
     * results on the main thread.
     */
    private void loadHomeGoodsAsync() {
        CommonUtils.executeAsyncTask(dataTask = new AsyncTask<Object, Void, List<HomeTypeContent>>() {
            private Map<String, Object> cachedGoods = new HashMap<>();
            private String firstSortKey;
            private List<GoodsDetails> cachedList;

            @Override
            protected List<HomeTypeContent> doInBackground(Object[] params) {
                List<HomeTypeContent> homeTypeContentList = HomePageCache.loadHomeContent(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId(), type);
                // Only the last section is examined; a type 9 section in any other position is not
                // used to preload goods.
                if (homeTypeContentList != null && homeTypeContentList.size() > 0 && homeTypeContentList.get(homeTypeContentList.size() - 1).getType() == 9) {
                    List<HomeItemContent> content = homeTypeContentList.get(homeTypeContentList.size() - 1).getContent();
                    if (content != null && content.size() > 0) {
                        for (int i = 0; i < content.size(); i++) {
                            int sortColumn = content.get(i).getSortColumn();
                            List<GoodsDetails> list = HomeGoodsListCache.loadGoodsList(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId(), String.valueOf(sortColumn));
                            // A key is stored even when its cached list is null.
                            cachedGoods.put(String.valueOf(sortColumn), list);
                            // Only the first entry can give the initial list. For example, with
                            // sort columns 3 and 5, firstSortKey becomes "3"; if no list is cached
                            // for 3, no initial list is set even when one exists for 5.
                            if (i == 0 && list != null) {
                                firstSortKey = String.valueOf(sortColumn);
                                cachedList = list;
                            }
                        }
                    }
                }
                return homeTypeContentList;
            }

            @Override
            protected void onPostExecute(List<HomeTypeContent> result) {
                // When the server page is already shown, the cached sections are skipped and the
                // error page is left as it is.
                if (!homeLoaded) {
                    errorPage.setVisibility(View.GONE);
                    setHomeContent(result);
                }

                // The cached list becomes the current list only if the network has not already
                // stored a list for that key, so fresher data is kept.
                if (cachedList != null && !goodsCache.containsKey(firstSortKey)) {
                    goodsList = cachedList;
                }
                // The same rule applies to each key: an entry already in goodsCache is not
                // overwritten by the disk copy.
                for (Map.Entry<String, Object> entry : cachedGoods.entrySet()) {
                    if (!goodsCache.containsKey(entry.getKey())) {
                        goodsCache.put(entry.getKey(), entry.getValue());
                    }
                }
                // The adapter receives the list only when it is non-empty.
                if (goodsList != null && goodsList.size() > 0) {
                    adapter.setGoodsList(goodsList);
                }
                super.onPostExecute(result);
            }
        }, new Object[0]);
    }

    /**
     * The staggered layout reports one last visible position per span (two here), and the largest
     * is taken; for example [14, 15] gives 15. It returns -1 with no layout manager and 0 when no
     * positions come back.
     */
    private int findLastVisiblePosition() {
        int lastVisibleItemPosition = 0;
        if (layoutManager != null) {
            int[] ids = layoutManager.findLastVisibleItemPositions(null);
            if (ids != null) {
                for (int id : ids) {
                    lastVisibleItemPosition = Math.max(lastVisibleItemPosition, id);
                }
            }
        } else {
            lastVisibleItemPosition = -1;
        }
        return lastVisibleItemPosition;
    }

    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    // msg.what carries the adapter's last item type
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the type of the adapter's last item. Type 24 fetches the next
            // outdoor-flow page; any other type fetches the next goods page with the adapter's
            // sort key.
            switch (msg.what) {
                default:
                    if (adapter != null && !TextUtils.isEmpty(adapter.getSortKey())) {
                        // No loading indicator is shown, and the page is the one already advanced
                        // by the previous full response.
                        loadSortedGoods(adapter.getSortKey(), false);
                    } else {
                        // With no sort key to page by, the footer is marked as having no more
                        // items and loading is released so that later scrolls can trigger again.
                        adapter.setNoMore(true);
                        adapter.setShowFooter(true);
                        loading = false;
                    }
                    break;
                case 24:
                    if (adapter != null) {
                        loadOutDoorFlow(false);
                    } else {
                        adapter.setNoMore(true);
                        adapter.setShowFooter(true);
                        loading = false;
                    }
                    break;
            }
        }
    };

    // 赞一个
    public void praiseHomeItem(final HomeItemContent item, final int position, String keyPoint) {
        // Only one item praise runs at a time. The request carries the access token, interest id,
        // role id and the key point. On success the item is updated locally instead of being
        // reloaded, and the flag is cleared after success, failure or error.
        if (itemPraising) {
            return;
        } else {
            itemPraising = true;
        }
        ComnPraiseParam param = new ComnPraiseParam(AppApplication.getAccessToken());
        param.setApiIid(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId());
        param.setApiRid(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
        param.setApiKeyPoint(keyPoint);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The count rises by one and the current role is inserted first in the praise
                    // list, which is created when it is null.
                    item.setPraiseNum(item.getPraiseNum() + 1);
                    item.setIsPraise(true);
                    List<GoodsRecommendBean> praises = item.getPraises();
                    if (praises == null) {
                        praises = new ArrayList<>();
                    }
                    GoodsRecommendBean recommendBean = new GoodsRecommendBean();
                    recommendBean.setRid(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
                    recommendBean.setImg_path(AppApplication.getCurrentRole(activity.getInterestId2()).getImgPath());
                    praises.add(0, recommendBean);
                    // Needed when a new list was created above, since the item would not hold it
                    // otherwise.
                    item.setPraises(praises);
                    adapter.notifyItemChanged(position);
                }
                itemPraising = false;
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                itemPraising = false;
            }
        });

        sendRequest(apiRequest, false);
    }

    /**
     * Shows at most four tabs, one for each of the first four content entries, in order. Each
     * shown tab gets the entry's title and its sortColumn as the tag. For example, two entries
     * show the first two tabs, and hideCountViews leaves the other two hidden. Each early return
     * stops at the first missing entry.
     */
    public void bindTypeTabs(HomeTypeContent homeTypeContent) {
        hideCountViews();
        if (homeTypeContent.getContent() == null || homeTypeContent.getContent().size() <= 0) {return;}
        onlineTimeView.setVisibility(View.VISIBLE);
        // The tag is the boxed sort column; the click handlers and selectTab read it with
        // toString, giving for example "3".
        onlineTimeView.setTag(homeTypeContent.getContent().get(0).getSortColumn());
        onlineTimeText.setText(homeTypeContent.getContent().get(0).getTitle());
        if (homeTypeContent.getContent().size() <= 1) {return;}
        browseCountView.setVisibility(View.VISIBLE);
        browseCountView.setTag(homeTypeContent.getContent().get(1).getSortColumn());
        browseCountText.setText(homeTypeContent.getContent().get(1).getTitle());
        if (homeTypeContent.getContent().size() <=2) {return;}
        saleCountView.setVisibility(View.VISIBLE);
        saleCountView.setTag(homeTypeContent.getContent().get(2).getSortColumn());
        saleCountText.setText(homeTypeContent.getContent().get(2).getTitle());
        if (homeTypeContent.getContent().size() <=3) {return;}
        otherCountView.setVisibility(View.VISIBLE);
        otherCountView.setTag(homeTypeContent.getContent().get(3).getSortColumn());
        otherCountText.setText(homeTypeContent.getContent().get(3).getTitle());
    }

    /**
     * The card is built first. Users for whom hasPermissionForUser is true get an input dialog,
     * created once and reused, with this fragment handling both buttons in onClick. Other users
     * get the share dialog directly, with an empty recommendation.
     */
    public void onShare(GoodsDetails item) {
        buildShareCard(item);
        if (ShoppingCartUtils.hasPermissionForUser(activity.getInterestId2())) {
            if (inputDialog == null) {
                inputDialog = new InputDialog(activity);
                inputDialog.setLeftListener(this);
                inputDialog.setRightListener(this);
            }
            if (goodsCard != null) {
                // Saved words for this goods are filled in only when the reused dialog is empty,
                // so text left from an earlier share stays in place.
                if (TextUtils.isEmpty(inputDialog.getText())) {
                    String key = GoodsPrefs.getRecommendWordsKey(item.getId());
                    String savedWords = PrefsUtil.getString(key, "");
                    inputDialog.setText(savedWords);
                }
                inputDialog.setImage(goodsCard.getCardImage());
                inputDialog.show();
            } else {
                CommonUtils.showToast(activity, "数据解析失败");
            }
        } else {
            if (goodsCard != null) {
                updateCardRecommend("");
                CardShareDialogFactory.create().show(activity, goodsCard);
            }
        }
    }

    // 赞一个
    public void praiseGoods(final GoodsDetails item, final int position) {
        // Same one-at-a-time pattern as praiseHomeItem. The request uses the goods id as key and
        // type "1". On success cheer_count rises by one, and buildShareCard later reads that value
        // as the like number.
        if (goodsPraising) {
            return;
        } else {
            goodsPraising = true;
        }
        PraiseParam param = new PraiseParam();
        param.setIid(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId());
        param.setRid(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
        param.setKey(String.valueOf(item.getId()));
        param.setType("1");
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<PraiseResponse>(getActivity()) {
            @Override
            public void onResponse(PraiseResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    item.setCheer_count(item.getCheer_count() + 1);
                    item.setIsPraise(true);
                    List<GoodsRecommendBean> praises = item.getPraises();
                    if (praises == null) {
                        praises = new ArrayList<>();
                    }
                    GoodsRecommendBean goodsRecommendBean = new GoodsRecommendBean();
                    goodsRecommendBean.setRid(AppApplication.getCurrentRole(activity.getInterestId2()).getId());
                    goodsRecommendBean.setImg_path(AppApplication.getCurrentRole(activity.getInterestId2()).getImgPath());
                    praises.add(0, goodsRecommendBean);
                    item.setPraises(praises);
                    adapter.notifyItemChanged(position);
                }
                goodsPraising = false;
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                goodsPraising = false;
            }
        });

        sendRequest(apiRequest, false);
    }

    /**
     * Sends the typed words for the goods. The progress that onClick shows is hidden on both
     * success and error. Only on success is the dialog dismissed, the words written into the card
     * and the share dialog opened; on failure the dialog stays open with its text.
     */
    public void sendRecommend(final String content, long id) {
        RecommendParam param = new RecommendParam();
        param.setIid(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId()));
        param.setRid(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
        param.setContent(content);
        param.setGoodsId(id);

        ApiRequest request = new ApiRequest(param, new MyResponseListener<RecommendResponse>(activity) {
            @Override
            public void onResponse(RecommendResponse response) {
                super.onResponse(response);
                inputDialog.hideProgress();
                if (response.isSuccess()) {
                    inputDialog.dismiss();
                    if (goodsCard != null) {
                        updateCardRecommend(content);
                        CardShareDialogFactory.create().show(activity, goodsCard);
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                inputDialog.hideProgress();
            }
        });

        sendRequest(request);
    }

    /**
     * Shows the cached list for the key at once, which may be null when nothing is cached, and
     * then requests page pageNumber of 20 items with that sort column and sort type "1". The
     * response is applied only if its key is still currentSortKey. On page 1 the list starts fresh
     * and that page is saved to disk; later pages are appended.
     */
    public void loadSortedGoods(final String sortKey, boolean showLoading) {
        currentSortKey = sortKey;
        List<GoodsDetails> fromCache = (List<GoodsDetails>) goodsCache.get(sortKey);
        adapter.setGoodsList(fromCache);
        HomeGoodsParam param = new HomeGoodsParam();
        param.setRid(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
        param.setIid(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId()));
        param.setPageSize(String.valueOf(20));
        param.setPageNumber(String.valueOf(pageNumber));
        param.setSortColum(sortKey);
        param.setSortType("1");
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<HomeGoodsResponse>(getActivity()) {
            @Override
            public void onResponse(HomeGoodsResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    adapter.setNoMore(false);
                    if (adapter != null && response.getGoods_info() != null && TextUtils.equals(currentSortKey, sortKey)) {
                        if (pageNumber == 1) {
                            // A new list instead of clear(), so the list object cached under
                            // another sort key keeps its entries.
                            goodsList = new ArrayList<>();
                            // Only page 1 is written to disk, so what loadHomeGoodsAsync reads
                            // back for a key is that first page.
                            HomeGoodsListCache.saveGoodsList(response.getGoods_info(), AppApplication.getCurrentRole(activity.getInterestId2()).getId(),
                                                             AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId(),
                                                             sortKey);
                        }
                        // For example, page 1 with 20 items shows the footer and moves pageNumber
                        // to 2; page 2 with 7 items hides the footer, which stops scroll paging,
                        // and pageNumber stays 2.
                        if (response.getGoods_info().size() >= 20) {
                            adapter.setShowFooter(true);
                            pageNumber += 1;
                        } else {
                            adapter.setShowFooter(false);
                        }
                        goodsList.addAll(response.getGoods_info());
                        adapter.setGoodsList(goodsList);
                        // The cache stores this same list object, not a copy. Later appends on
                        // goodsList show through the key that was given it here.
                        goodsCache.put(sortKey, goodsList);
                    }
                } else {
                    // A response that is not a success marks the list as having no more items but
                    // leaves the footer as it was.
                    adapter.setNoMore(true);
                }
                // Cleared on every success path, including a response ignored because its key no
                // longer matches.
                loading = false;
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                adapter.setNoMore(true);
                adapter.setShowFooter(true);
                loading = false;
            }
        });
        sendRequest(apiRequest, showLoading);
    }

    /**
     * Follows the same paging rules as loadSortedGoods, with pageSize 20 and pageNum taken from
     * the shared pageNumber. No cache shares outDoorFlowList, so page 1 can clear it in place.
     */
    public void loadOutDoorFlow(boolean showLoading) {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.OUTDOOR_FLOW_LIST);
        param.putParam("iid", activity.getInterestId2());
        param.setResponseClazz(OutDoorFlowResponse.class);
        param.putParam("rid", AppApplication.getCurrentRole(activity.getInterestId2()).getId());
        param.putParam("pageSize", 20);
        param.putParam("pageNum", pageNumber);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<OutDoorFlowResponse>(getActivity()) {
            @Override
            public void onResponse(OutDoorFlowResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    adapter.setNoMore(false);
                    if (adapter != null && response.getData() != null) {
                        if (pageNumber == 1) {
                            outDoorFlowList.clear();
                        }
                        if (response.getData().size() >= 20) {
                            adapter.setShowFooter(true);
                            pageNumber += 1;
                        } else {
                            adapter.setShowFooter(false);
                        }
                        outDoorFlowList.addAll(response.getData());
                        adapter.setOutDoorFlows(outDoorFlowList);
                    }
                } else {
                    adapter.setNoMore(true);
                }
                loading = false;
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                adapter.setNoMore(true);
                adapter.setShowFooter(true);
                loading = false;
            }
        });
        sendRequest(apiRequest, showLoading);
    }

    public void loadHomePage() {
        // Nothing happens without a current user; in that case neither the request nor the error
        // page appears.
        if (AppApplication.getCurrentUser() != null) {
            HomePageParam param = new HomePageParam();
            param.setIid(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId()));
            param.setRoleId(String.valueOf(AppApplication.getCurrentRole(activity.getInterestId2()).getId()));
            // With type 0 the request type stays unset.
            if (type != 0) {
                param.setType(String.valueOf(type));
            }
            if (activity.getInterestId2() == 1000L) {
                param.setDistrictName("深圳市");
            }
            ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<HomePageResponse>(getActivity()) {
                @Override
                public void onResponse(HomePageResponse response) {
                    super.onResponse(response);
                    if (response.isSuccess()) {
                        List<HomeTypeContent> typeContents = response.getPage_show();
                        if (typeContents != null && typeContents.size() > 0) {
                            // Sections with a type above 22, other than the outdoor-flow type 24,
                            // are removed before caching and display. The cache therefore never
                            // holds them either.
                            List<HomeTypeContent> invisibleList = new ArrayList<HomeTypeContent>(1);
                            for (HomeTypeContent homeTypeContent : typeContents) {
                                if (homeTypeContent.getType() > 22 && homeTypeContent.getType() != 24) {
                                    invisibleList.add(homeTypeContent);
                                }
                            }
                            typeContents.removeAll(invisibleList);
                        }
                        HomePageCache.saveHomeContent(typeContents, AppApplication.getCurrentRole(activity.getInterestId2()).getId(), AppApplication.getCurrentRole(activity.getInterestId2()).getInterestId(), type);
                        // Set before the sections are applied, so a cache task that finishes later
                        // leaves them alone.
                        homeLoaded = true;
                        setHomeContent(typeContents);
                        if (typeContents != null && typeContents.size() > 0 && typeContents.get(typeContents.size() - 1).getType() == 9) {
                            // 取第一个类型当作默认类型
                            if (typeContents.get(typeContents.size() - 1).getContent() != null && typeContents.get(typeContents.size() - 1).getContent().size() > 0) {
                                // The first entry's sort column is the same key that
                                // loadHomeGoodsAsync chose as firstSortKey, so the cached list and
                                // the network page meet under one key.
                                int sortColumn = typeContents.get(typeContents.size() - 1).getContent().get(0).getSortColumn();
                                loadSortedGoods(String.valueOf(sortColumn), false);
                            }
                        }
                        else if (typeContents != null && typeContents.size() > 0 && typeContents.get(typeContents.size() - 1).getType() == 24) {
                            // A trailing outdoor-flow section starts that list only when its
                            // content is non-empty.
                            if (typeContents.get(typeContents.size() - 1).getContent() != null && typeContents.get(typeContents.size() - 1).getContent().size() > 0) {
                                loadOutDoorFlow(false);
                            }
                        }
                        errorPage.setVisibility(View.GONE);
                    }
                    else {
                        // The error page appears only when the adapter has no items, so content
                        // already shown from the cache stays visible after a failed request.
                        if (adapter == null || adapter.getItemCount() <= 0) {
                            errorPage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, new MyResponseErrorListener(getActivity()) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    if (adapter == null || adapter.getItemCount() <= 0) {
                        errorPage.setVisibility(View.VISIBLE);
                    }
                }
            });
            sendRequest(apiRequest);
        }
    }

    /**
     * Accepts indexes 0 to 3 and takes that tab's tag, set by bindTypeTabs, as the sort key; a tab
     * left untagged gives an empty one. Any other index clears no selection and gives the adapter
     * an empty sort key.
     */
    public void selectTab(int tabIndex) {
        // The sort key defaults to an empty string when the index is outside 0 to 3 or the tab has
        // no tag.
        String selectSort = "";
        if (tabIndex == 0) {
            resetSelectedCounts();
            onlineTimeView.setSelected(true);
            selectSort = onlineTimeView.getTag() == null ? "" : onlineTimeView.getTag().toString();
        } else if (tabIndex == 1) {
            resetSelectedCounts();
            browseCountView.setSelected(true);
            selectSort = browseCountView.getTag() == null ? "" : browseCountView.getTag().toString();
        } else if (tabIndex == 2) {
            resetSelectedCounts();
            saleCountView.setSelected(true);
            selectSort = saleCountView.getTag() == null ? "" : saleCountView.getTag().toString();
        } else if (tabIndex == 3) {
            resetSelectedCounts();
            otherCountView.setSelected(true);
            selectSort = otherCountView.getTag() == null ? "" : otherCountView.getTag().toString();
        }

        // The adapter keeps the sort key, and the handler pages with it when the footer is
        // reached.
        if (adapter != null) {
            adapter.setSortKey(selectSort);
            adapter.setSelectedIndex(tabIndex);
        }
    }

    /**
     * Tab clicks call this with 1 before requesting, so a new tab starts from the first page.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Handles the two buttons of the input dialog that onShare wires to this fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                String text = inputDialog.getText();
                // The trim check also rejects text made only of spaces, which gets the error
                // toast.
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    inputDialog.showProgress();
                    try {
                        // The words are saved before the request is sent, so they are kept even if
                        // sending fails, and onShare offers them the next time this goods is
                        // shared.
                        PrefsUtil.putString(GoodsPrefs.getRecommendWordsKey(goodsId), text);
                        sendRecommend(text, goodsId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showErrorToast(activity, "输入的内容不能为空");
                }
                break;
            case R.id.rightBtn:
                // Shares without words: the dialog is dismissed and goodsRecommend is set to an
                // empty string.
                if (goodsCard != null) {
                    inputDialog.dismiss();
                    updateCardRecommend("");
                    CardShareDialogFactory.create().show(activity, goodsCard);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the inflater and rootView inherited from BaseFragment. Outside IndexActivity the
        // top and bottom margins are zeroed. Inside IndexActivity on KitKat and later, the top
        // padding grows by the status bar height.
        rootView = layoutInflater.inflate(R.layout.fragment_index, container, false);
        if (!(activity instanceof IndexActivity)) {
            // The cast relies on inflate giving the root layout params generated by the container,
            // which must be FrameLayout.LayoutParams here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CommonUtils.getStatusBarHeight(getActivity());
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusBarHeight, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the cached result is
        // not applied to views after destroy.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        // When the application-wide refreshOnResume flag is set, every row is rebound.
        if (AppApplication.refreshOnResume) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tab bar must be found before initViews and bindCountClickListeners use its child
        // views.
        itemRootView  = rootView.findViewById(R.id.item_rootView);
        itemRootView.setVisibility(View.GONE);

        // 初始化各个排序view
        initViews(itemRootView);
        // 排序逻辑
        bindCountClickListeners();
        RecyclerView shopListView = (RecyclerView) rootView.findViewById(R.id.shop_list);
        // With no item animator, rows refreshed by notifyItemChanged after a praise do not
        // animate.
        shopListView.setItemAnimator(null);
        // Two columns, laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        SpacingItemDecoration spaceDecoration = new SpacingItemDecoration(this.getResources().getDimensionPixelOffset(R.dimen.item_home_recycle_verticalSpacing));
        shopListView.setLayoutManager(layoutManager);
        shopListView.addItemDecoration(spaceDecoration);
        adapter = new HomeAdapter(activity, this);
        shopListView.setAdapter(adapter);

        shopListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // position becomes the smallest of the first visible positions per span and the
                // last visible position, that is the topmost visible row. For example, first
                // positions [5, 6], last 12 and getLastItemPosition 5 give position 5, so with a
                // last item type of 9 the tab bar is shown.
                int[] ids = layoutManager.findFirstVisibleItemPositions(null);
                int lastVisibleItemPosition = findLastVisiblePosition();
                int position = lastVisibleItemPosition;
                for (int id : ids) {
                    position = Math.min(position, id);
                }
                if (position >= adapter.getLastItemPosition() && adapter.getLastItemType() == 9) {
                    itemRootView.setVisibility(View.VISIBLE);
                } else {
                    itemRootView.setVisibility(View.GONE);
                }

                int lastItemType = adapter.getLastItemType();

                // Paging starts only on a downward scroll when the last visible row is the final
                // adapter item, the footer is shown, the last item type is not negative and no
                // load is running.
                if (dy > 0) {
                    if (lastVisibleItemPosition == adapter.getItemCount() - 1
                            && adapter.isShowFooter()
                            && lastItemType >= 0
                            && !loading) {
                        loading = true;
                        adapter.setNoMore(false);
                        // The last item type goes in as msg.what, and the handler uses it to
                        // choose the goods or outdoor-flow loader after 200 ms.
                        handler.sendEmptyMessageDelayed(lastItemType, 200);
                    }
                }

            }
        });

        TextView empty_text = (TextView) rootView.findViewById(R.id.shopping_umred);
        empty_text.setVisibility(View.GONE);
        View startShopping = rootView.findViewById(R.id.start_shopping);
        startShopping.setVisibility(View.GONE);

        // type has to be read before the two loads below, since both use it.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }

        // Both loads start here, but their callbacks run later on the main thread, after errorPage
        // below has been found.
        loadHomeGoodsAsync();
        loadHomePage();
        errorPage = (LinearLayout) rootView.findViewById(R.id.error_page);
        // The retry action hides the error page and requests the home page again.
        errorPage.addView(EmptyViewFactory.createEmptyView(layoutInflater, R.drawable.reload, "加载失败，请重新加载", new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  errorPage.setVisibility(View.GONE);
                                  loadHomePage();
                              }
                          }
                , "重新加载"));
    }

    /**
     * Position 0 gets no offsets at all. The last item gets bottom room: the plain spacing inside
     * IndexActivity, otherwise an eighth of the screen height (1920 px gives 240). Items after the
     * index returned by getLastItemPosition get half spacing on top and a quarter on each side. With
     * spacing 20 that is 10 on top and 5 per side, so two neighbouring columns are 10 apart.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Vertical spacing in pixels, taken from a dimension resource by onViewCreated.
         */
        private int spacing;
        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            // The position of the child in the adapter, used for every rule below.
            int position = parent.getChildPosition(view);

            if (position == 0) {
                return;
            }
            if (adapter.getItemCount() - 1 == position) {
                if (activity instanceof IndexActivity) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = (int)(ScreenUtils.getScreenHeight() * 0.125);
                }
            } else {
                outRect.bottom = 0;
            }

            // When the last item type is -1, every item other than position 0 takes the branch
            // below.
            if (adapter.getLastItemType() != -1 && adapter.getLastItemPosition() < position) {
                outRect.top = spacing / 2;
                outRect.left = spacing / 4;
                outRect.right = spacing / 4;
            } else {
                // Position 1 after a type 1 view at position 0 gets no top gap, and so does any
                // type 21 item; every other item gets the full spacing on top.
                if ((position == 1 && parent.getAdapter().getItemViewType(0) == 1) || adapter.getItemViewType(position) == 21) {
                    outRect.top = 0;
                } else {
                    outRect.top = spacing;
                }
            }
        }
    }
}
