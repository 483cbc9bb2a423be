/*
 * Presents a two-pane goods category browser: top-level categories on the left and, on the right,
 * the selected category's subcategories, each with up to three goods thumbnails. Startup fires a
 * network request for the top-level list (type id 0). It also reads, on a background task, the
 * same list and the first category's content from HomeSortPageCache. Each successful network
 * answer is saved to that cache; the top-level answer fills the left pane and chains a request for
 * its first category. Tapping a category shows its cached content, then requests fresh content,
 * and shownNetworkTypeId with isSelectedType keeps late or stale answers from replacing what is on
 * screen.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HomeSortPageCache;
import com.zenvolio.app.module.shopping.bean.Goods;
import com.zenvolio.app.module.shopping.bean.SearchGoodsTypeBean;
import com.zenvolio.app.network.restful.api.request.homepage.SearchGoodsTypeParam;
import com.zenvolio.app.network.restful.api.request.homepage.SearchGoodsTypeResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class SortGoodsActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    //分类
    private GoodsTypeAdapter typeAdapter;
    /**
     * Right pane adapter, filled from the cache or from the network, whichever passes the checks
     * in loadGoods, loadCachedTypes and requestGoodsType.
     */
    private GoodsAdapter goodsAdapter;
    /**
     * Content of the first cached category. It is written on the worker thread in loadCachedTypes
     * and read on the UI thread in its onTypesLoaded, and stays null when the cache holds no
     * top-level categories.
     */
    private List<SearchGoodsTypeBean> firstTypeGoods;
    /**
     * Width left for the right pane's images: screen width in pixels less ScreenUtils.dpToPx(100).
     * Each thumbnail is requested at a third of it, so if that call gives 300 on a 1080-pixel-wide
     * screen, contentWidth is 780 and each image URL asks for 260 by 260.
     */
    private int contentWidth;
    // Category whose network content is on the right pane, or -1 while none has arrived
    private long shownNetworkTypeId = -1;

    /**
     * Hooks the back and search views to onClick, attaches both adapters, starts the network
     * request for the top-level categories and marks row 0 as selected.
     */
    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.sort_list);

        typeAdapter = new GoodsTypeAdapter();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.start_search).setOnClickListener(this);
        findViewById(R.id.tv_search_edit).setOnClickListener(this);
        listView.setAdapter(typeAdapter);
        listView.setOnItemClickListener(this);


        ListView contentListView = (ListView) findViewById(R.id.sort_content);
        goodsAdapter = new GoodsAdapter();
        contentListView.setAdapter(goodsAdapter);

        // Type id 0 asks for the top-level list; its success handler then requests the first
        // category's content.
        requestGoodsType(0);

        if (typeAdapter != null) {
            // Row 0 is selected before any categories exist, so when the list arrives the first
            // category is highlighted and isSelectedType accepts the content requested for it.
            typeAdapter.setSelectedIndex(0);
        }

        contentWidth = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(100.0f);

    }


    @Override
    public void onClick(View v) {
        // Back closes the screen, both the search field and the search button open
        // SearchGoodsActivity, and any other id goes to the base class.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_search_edit:
            case R.id.start_search:
                Intent intent = new Intent(this, SearchGoodsActivity.class);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentVisible(false);
        setContentView(R.layout.activity_sort_goods);
        initViews();
        // Runs after initViews so both adapters exist when the cached lists come back;
        // onTypesLoaded skips a null adapter, which would drop the cached data.
        loadCachedTypes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row's bean rather than the id argument, since getItemId is 0 for every row.
        SearchGoodsTypeBean searchGoodsTypeBean = (SearchGoodsTypeBean) parent.getItemAtPosition(position);
        if (typeAdapter != null && searchGoodsTypeBean != null) {
            // The selection must change before either load starts, because both the cached and the
            // network result are shown only while the selected row holds this type id.
            typeAdapter.setSelectedIndex(position);
            // Clears the mark of network content so the cache for the new category may fill the
            // pane. Example: with category 5's network content shown and a tap on 7, the value
            // becomes -1 and the cache for 7 is shown; the network answer then sets it to 7, and a
            // cache read for 7 finishing after that is ignored.
            shownNetworkTypeId = -1;
            loadGoods(searchGoodsTypeBean.getType_id());

            requestGoodsType(searchGoodsTypeBean.getType_id());

        }

    }

    // Shows the cached subcategories of the given category
    private void loadGoods(final long typeId) {
        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, List<SearchGoodsTypeBean>>() {

            protected List<SearchGoodsTypeBean> queryGoods(Object... params) {

                // Reads on a worker thread the list stored under this type id and the current
                // role's interest id, the same key requestGoodsType saves under.
                List<SearchGoodsTypeBean> beans = HomeSortPageCache.loadSortPage(AppApplication.getUserRole(interestId).getInterestId(), typeId);

                return beans;
            }

            protected void onGoodsLoaded(List<SearchGoodsTypeBean> goodsTypeBeans) {

                // Cached content is dropped if network content for this id is already shown or if
                // another category has been selected since, so a slow cache read does not
                // overwrite a newer view.
                if (goodsAdapter != null && shownNetworkTypeId != typeId && isSelectedType(typeId)) {
                    goodsAdapter.setGoodsTypes(goodsTypeBeans);
                }
                super.onPostExecute(goodsTypeBeans);
            }

            @Override
            protected List<SearchGoodsTypeBean> doInBackground(Object[] params) {
                // Runs on AsyncTask's worker thread; onPostExecute then hands the result to
                // onGoodsLoaded on the UI thread.
                List<SearchGoodsTypeBean> result = queryGoods(params);
                return result;
            }

            @Override
            protected void onPostExecute(List<SearchGoodsTypeBean> searchGoodsTypeBeans) {
                onGoodsLoaded(searchGoodsTypeBeans);
            }

        }, new Object[0]);
    }

    // Shows the cached top-level categories and the first category's content
    private void loadCachedTypes() {

        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, List<SearchGoodsTypeBean>>() {

            protected List<SearchGoodsTypeBean> queryTypes(Object... params) {

                // Key 0 holds the top-level category list, as saved by requestGoodsType(0).
                List<SearchGoodsTypeBean> beans = HomeSortPageCache.loadSortPage(AppApplication.getUserRole(interestId).getInterestId(), 0L);

                // Only when a first category exists is its content read too, in the same
                // background pass, so the right pane can be filled together with the left.
                if (beans != null && beans.size() > 0) {
                    SearchGoodsTypeBean searchGoodsTypeBean = beans.get(0);
                    firstTypeGoods = HomeSortPageCache.loadSortPage(AppApplication.getUserRole(interestId).getInterestId(), searchGoodsTypeBean.getType_id());

                }

                return beans;
            }

            protected void onTypesLoaded(List<SearchGoodsTypeBean> typeBeans) {

                // Categories or content that the network already gave are not replaced by the cache
                if (typeAdapter != null && typeAdapter.getCount() == 0) {
                    typeAdapter.setTypes(typeBeans);
                }
                // -1 means no network content has reached the pane yet, so the first category's
                // cached content may fill it; a null firstTypeGoods gives an empty pane.
                if (goodsAdapter != null && shownNetworkTypeId == -1) {
                    goodsAdapter.setGoodsTypes(firstTypeGoods);
                }

                super.onPostExecute(typeBeans);

            }

            @Override
            protected List<SearchGoodsTypeBean> doInBackground(Object[] params) {
                List<SearchGoodsTypeBean> result = queryTypes(params);
                return result;
            }

            @Override
            protected void onPostExecute(List<SearchGoodsTypeBean> searchGoodsTypeBeans) {
                onTypesLoaded(searchGoodsTypeBeans);
            }

        }, new Object[0]);

    }

    /**
     * True only when the selected row exists in the current list and carries typeId. Example: with
     * selectedIndex 0 and no categories loaded, getCount is 0 and the answer is false, so content
     * for any id is not shown.
     */
    private boolean isSelectedType(long typeId) {
        return typeAdapter != null && typeAdapter.selectedIndex < typeAdapter.getCount()
                && ((SearchGoodsTypeBean) typeAdapter.getItem(typeAdapter.selectedIndex)).getType_id() == typeId;
    }

    // typeId 0 requests the top-level categories, any other id the content of that category
    private void requestGoodsType(final long typeId) {
        SearchGoodsTypeParam requestParam = new SearchGoodsTypeParam();

        // Interest id and role id of the current role are sent as strings alongside the type id.
        UserRole role = AppApplication.getUserRole(interestId);

        requestParam.setIid(role.getInterestId() + "");
        requestParam.setRid(role.getId() + "");
        requestParam.setTypeId(typeId + "");

        sendRequest(new ApiRequest(requestParam, new MyResponseListener<SearchGoodsTypeResponse>(this) {

            @Override
            public void onResponse(SearchGoodsTypeResponse response) {
                super.onResponse(response);

                // Only successful answers change the cache or the panes; a failed answer leaves
                // what is shown in place.
                if (response.isSuccess()) {
                    // Each successful answer is stored under its type id and the interest id, the
                    // key that loadGoods and loadCachedTypes read.
                    HomeSortPageCache.saveSortPage(response.getGoods_type(), typeId, AppApplication.getUserRole(interestId).getInterestId());

                    if (typeId == 0) {
                        if (typeAdapter != null) {
                            // The network list replaces the left pane even when cached categories
                            // are shown; selectedIndex is kept, so the row at that position stays
                            // highlighted.
                            typeAdapter.setTypes(response.getGoods_type());

                            if (response.getGoods_type() != null && response.getGoods_type().size() > 0) {
                                SearchGoodsTypeBean searchGoodsTypeBean = response.getGoods_type().get(0);

                                // Chains the request for the first category; its answer is shown
                                // only if the selected row still holds that category.
                                requestGoodsType(searchGoodsTypeBean.getType_id());
                            }
                        }
                    } else {
                        if (goodsAdapter != null && isSelectedType(typeId)) {
                            // Set before the data so that a cache read for the same id that
                            // finishes later sees the mark and leaves this content alone.
                            shownNetworkTypeId = typeId;
                            goodsAdapter.setGoodsTypes(response.getGoods_type());
                        }
                    }
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        })
        );
    }

    /**
     * Left pane adapter. isSelectedType reads selectedIndex directly, and getItem assumes a list
     * has been set, so callers must stay below getCount.
     */
    class GoodsTypeAdapter extends BaseAdapter {

        private List<SearchGoodsTypeBean> types;
        /**
         * Not reset or bounded when setTypes changes the list; isSelectedType checks it against
         * getCount, and in getView an index past the end simply matches no row.
         */
        private int selectedIndex = 0;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        public void setTypes(List<SearchGoodsTypeBean> types) {
            this.types = types;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return types != null ? types.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_goods_sort, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.goods_name);
            View flag = convertView.findViewById(R.id.flag);

            // Both branches set the selected state and the flag, since a recycled row may still
            // show the previous selection.
            if (position == selectedIndex) {
                textView.setSelected(true);
                flag.setVisibility(View.VISIBLE);
            } else {
                textView.setSelected(false);
                flag.setVisibility(View.GONE);
            }
            textView.setText(types.get(position).getName());

            return convertView;
        }
    }

    /**
     * Right pane adapter: one row per subcategory, with its title, up to three goods images with
     * markers, and a link to the full goods list.
     */
    class GoodsAdapter extends BaseAdapter {


        private List<SearchGoodsTypeBean> goodsTypes;

        public void setGoodsTypes(List<SearchGoodsTypeBean> goodsTypes) {
            this.goodsTypes = goodsTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goodsTypes != null ? goodsTypes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return goodsTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsViewHolder goodsViewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_sortcontent, parent, false);

                // The holder tags the new view with itself, which is what the else branch reads
                // back for recycled rows.
                goodsViewHolder = new GoodsViewHolder(convertView);
            } else {
                goodsViewHolder = (GoodsViewHolder) convertView.getTag();
            }

            TextView titleTextView = goodsViewHolder.titleView;
            ImageView imgView1 = goodsViewHolder.image1;
            ImageView imgView2 = goodsViewHolder.image2;
            ImageView imgView3 = goodsViewHolder.image3;

            ImageView seckillImgView1 = goodsViewHolder.seckillImage1;
            ImageView seckillImgView2 = goodsViewHolder.seckillImage2;
            ImageView seckillImgView3 = goodsViewHolder.seckillImage3;

            final SearchGoodsTypeBean searchGoodsTypeBean = goodsTypes.get(position);
            titleTextView.setText(searchGoodsTypeBean.getName());
            // Recycled rows are reset first. Images become INVISIBLE, keeping their slots in the
            // row, and markers become GONE, so only what this bean provides is shown below.
            imgView1.setVisibility(View.INVISIBLE);
            imgView2.setVisibility(View.INVISIBLE);
            imgView3.setVisibility(View.INVISIBLE);

            seckillImgView1.setVisibility(View.GONE);
            seckillImgView2.setVisibility(View.GONE);
            seckillImgView3.setVisibility(View.GONE);

            // Images are filled in order: the second only with at least two goods and the third
            // only with three or more. Goods past the third are not shown.
            if (searchGoodsTypeBean.getGoods() != null && searchGoodsTypeBean.getGoods().size() > 0) {


                imgView1.setVisibility(View.VISIBLE);
                Goods goods1 = searchGoodsTypeBean.getGoods().get(0);

                // Goods of type 2 get the marker over their slot.
                if(goods1.getType() == 2){
                    seckillImgView1.setVisibility(View.VISIBLE);
                }

                // Asks for a square image a third of contentWidth on each side, so three fit
                // across the pane.
                String url1 = CommonUtils.getResizedImageUrl(goods1.getImage(), contentWidth / 3, contentWidth / 3);

                // The default_img color shows while Glide loads the image.
                Glide.with((Activity) SortGoodsActivity.this).load(url1).placeholder(R.color.default_img).into(imgView1);
                if (searchGoodsTypeBean.getGoods().size() > 1) {
                    Goods goods = searchGoodsTypeBean.getGoods().get(1);
                    if(goods.getType() == 2){
                        seckillImgView2.setVisibility(View.VISIBLE);
                    }
                    String url2 = CommonUtils.getResizedImageUrl(goods.getImage(), contentWidth / 3, contentWidth / 3);
                    imgView2.setVisibility(View.VISIBLE);
                    Glide.with((Activity) SortGoodsActivity.this).load(url2).placeholder(R.color.default_img).into(imgView2);
                    if (searchGoodsTypeBean.getGoods().size() > 2) {

                        Goods goods2 = searchGoodsTypeBean.getGoods().get(2);

                        if(goods2.getType() == 2){
                            seckillImgView3.setVisibility(View.VISIBLE);
                        }

                        String url3 = CommonUtils.getResizedImageUrl(goods2.getImage(), contentWidth / 3, contentWidth / 3);
                        imgView3.setVisibility(View.VISIBLE);
                        Glide.with((Activity) SortGoodsActivity.this).load(url3).placeholder(R.color.default_img).into(imgView3);
                    }
                }
            }

            // Listeners are set on every bind so a recycled row opens the subcategory it now
            // shows; GoodsListActivity receives that subcategory's type id under extra_type_id.
            convertView.findViewById(R.id.start_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();

                    intent.putExtra("extra_type_id", searchGoodsTypeBean.getType_id());

                    intent.setClass(SortGoodsActivity.this, GoodsListActivity.class);

                    SortGoodsActivity.this.startActivity(intent);
                }
            });

            // Opens the detail of the first goods; this image is made visible only when the list
            // has at least one item.
            imgView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Goods goods = searchGoodsTypeBean.getGoods().get(0);
                    Intent intent = GoodsDetailActivity.createIntent(SortGoodsActivity.this, goods.getId(), goods.getName());
                    startActivity(intent);

                }
            });

            // Index 1 belongs to the second image, which is made visible only when there are at
            // least two goods.
            imgView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Goods goods = searchGoodsTypeBean.getGoods().get(1);
                    Intent intent = GoodsDetailActivity.createIntent(SortGoodsActivity.this, goods.getId(), goods.getName());
                    startActivity(intent);
                }
            });


            // Index 2 belongs to the third image, which is visible only with three or more goods.
            imgView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Goods goods = searchGoodsTypeBean.getGoods().get(2);
                    Intent intent = GoodsDetailActivity.createIntent(SortGoodsActivity.this, goods.getId(), goods.getName());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Looks up the row's title, three images and three markers once per inflated view, and
         * stores itself as that view's tag.
         */
        class GoodsViewHolder {

            private TextView titleView;

            private ImageView image1;
            private ImageView image2;
            private ImageView image3;

            private ImageView seckillImage1;
            private ImageView seckillImage2;
            private ImageView seckillImage3;

            public GoodsViewHolder(View convertView) {

                convertView.setTag(this);

                titleView = (TextView) convertView.findViewById(R.id.title);

                image1 = (ImageView) convertView.findViewById(R.id.img1);
                image2 = (ImageView) convertView.findViewById(R.id.img2);
                image3 = (ImageView) convertView.findViewById(R.id.img3);

                seckillImage1 = (ImageView) convertView.findViewById(R.id.seckill_img1);
                seckillImage2 = (ImageView) convertView.findViewById(R.id.seckill_img2);
                seckillImage3 = (ImageView) convertView.findViewById(R.id.seckill_img3);

            }

        }


    }


}
