/*
 * Runs a search screen for the current interest: a text box with a per-type search history list, a
 * header of hot-word tags fetched from the server, and a ModuleTabFragment that receives the
 * chosen keyword, location or filter. onCreate builds the module list, takes the first module's
 * type as the search type, then binds views and requests hot words. History is read on a
 * background task and written through HistoryHomePageCache, keyed by user role id, interest id and
 * search type. The title-bar icons open a map picker, a publish screen, or one of two filter
 * popups, depending on the current module's type.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.database.handler.HistoryHomePageCache;
import com.zenvolio.app.fragment.ModuleTabFragment;
import com.zenvolio.app.module.outdoors.bean.OutdoorFilterItem;
import com.zenvolio.app.module.outdoors.util.FilterFactory;
import com.zenvolio.app.module.shopping.adapter.FilterGroupAdapter;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchWordsHotResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.HistoryHomePage;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.view.tag.Tag;
import com.zenvolio.core.view.tag.TagListView;
import com.zenvolio.core.view.tag.TagView;

import java.util.ArrayList;
import java.util.List;

public class OutdoorsSearchActivity extends TitleBarActivity
        implements AdapterView.OnItemClickListener, TagListView.OnTagClickListener {
    /**
     * Single adapter instance; requestHotWords detaches and reattaches this same object when it
     * inserts the header.
     */
    private HistoryAdapter historyAdapter;
    private ListView historyList;
    private View historyHeaderView;
    private EditText searchEdit;
    private ImageView clearImage;
    private TextView searchButton;
    private View footerView;
    /**
     * Module type used as the key for stored history and for the hot-word request; onCreate sets
     * it from the first module, and setSearchType changes it.
     */
    private int searchType;
    private ArrayList<ArticleModule> modules;
    private List<OutdoorFilterItem> categoryItems;
    private ArrayList<OutdoorFilterItem> filterItems;
    /**
     * Holds only the most recently started history load, which onDestroy cancels.
     */
    private AsyncTask historyTask;
    private ModuleTabFragment modulesFragment;
    private View categoryMenuView;
    private PopupWindow categoryMenu;
    private FilterGroupAdapter categoryMenuAdapter;
    private PopupWindow filterMenu;
    private View filterMenuView;
    private FilterGroupAdapter filterMenuAdapter;
    private TagListView tagListView;
    /**
     * These three types match the fixed modules that buildModules creates for interest 1000, and
     * they select the right-icon actions.
     */
    private final int moduleTypeEvent = 9;
    private final int moduleTypeMeet = 10;
    private final int moduleTypeNote = 11;

    /**
     * Reused list: setHotTags clears and refills it on each response.
     */
    private final List<Tag> hotTags = new ArrayList<>();

    /**
     * Builds the category popup content once and keeps it in categoryMenuView; later calls only
     * wrap that view in a new PopupWindow. If the current popup already holds this view, it is
     * dismissed first.
     */
    private void showCategoryMenu(int width, int height) {
        if (categoryMenu != null && categoryMenuView == categoryMenu.getContentView()) {
            categoryMenu.dismiss();
        } else {
            if (categoryMenuView == null) {
                ViewGroup container = null;
                categoryMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, container, false);
                ListView filterList = (ListView) categoryMenuView.findViewById(R.id.filter_list);
                final TextView clearButton = (TextView) categoryMenuView.findViewById(R.id.clear);
                TextView okButton = (TextView) categoryMenuView.findViewById(R.id.ok);
                clearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryMenu.dismiss();
                        if (categoryMenuAdapter != null) {
                            categoryMenuAdapter.clearSelections(true);
                            // Clearing also resets the fragment's keyword, so results stop being
                            // filtered straight away, not only when OK is pressed.
                            modulesFragment.setKeyword(null);
                        }
                        clearButton.setEnabled(false);
                    }
                });
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryMenu.dismiss();
                        if (categoryMenuAdapter != null) {
                            modulesFragment.setKeyword(categoryMenuAdapter.joinFilters());
                        }
                    }
                });
                // The adapter gets the clear button, presumably to toggle its enabled state as
                // selections change; category items are loaded lazily once and shared with later
                // adapters.
                categoryMenuAdapter = new FilterGroupAdapter(this, clearButton);
                if (categoryItems == null) {
                    loadCategoryItems();
                }
                categoryMenuAdapter.setFilterItems(categoryItems);
                filterList.setAdapter(categoryMenuAdapter);
            }

            showCategoryPopup(categoryMenuView, width, height);
        }

        // The drop-down is shown again even after an existing menu was dismissed
        showCategoryDropDown(width);
    }

    /**
     * Creates a new focusable PopupWindow on each call; the non-null background drawable lets
     * outside touches dismiss it. Touching the content view drops unconfirmed selections and nulls
     * the field, and returning false lets the touch continue to the list.
     */
    private void showCategoryPopup(View view, int width, int height) {
        categoryMenu = new PopupWindow(view, width, height, true);
        categoryMenu.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (categoryMenu != null && categoryMenu.isShowing()) {
                    if (categoryMenuAdapter != null) {
                        categoryMenuAdapter.clearSelections(false);
                    }
                    categoryMenu.dismiss();
                    categoryMenu = null;
                }
                return false;
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the record from storage by its three ids and from the
     * adapter; removeItem hides the footer once the list is empty.
     */
    private void confirmDeleteHistory(final HistoryHomePage page) {
        final TextDialog dialog = new TextDialog().create(this);

        dialog.setTitle("是否删除该记录?");

        dialog.addButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("删除", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HistoryHomePageCache.removeHistory(page.getId(), page.getRid(), page.getIid());
                if (historyAdapter != null) {
                    historyAdapter.removeItem(page);
                }
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * Each tag's id is its index in hotWords, and every tag starts checked; an empty list clears
     * the tag view.
     */
    private void setHotTags(List<String> hotWords) {
        hotTags.clear();
        for (int i = 0; i < hotWords.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(true);
            tag.setTitle(hotWords.get(i));
            tag.setBackgroundResId(R.drawable.skin_tag_bg);
            tag.setTextSize(13.3f);
            hotTags.add(tag);
        }
        tagListView.setTags(hotTags);
    }

    /**
     * Must run after buildModules, because the search hint is built from modules, and before
     * requestHotWords, which uses historyList, historyHeaderView and tagListView.
     */
    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.search_history);

        // The header holding the hot tags is inflated here but only added to the list once a
        // response has words.
        historyHeaderView = layoutInflater.inflate(R.layout.header_shop_hot, null, false);
        tagListView = (TagListView) historyHeaderView.findViewById(R.id.tagview);
        tagListView.setOnTagClickListener(this);

        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);

        historyList.setOnItemClickListener(this);

        searchEdit = (EditText) findViewById(R.id.tv_search_edit);
        searchButton = (TextView) findViewById(R.id.tv_search_action);
        searchButton.setOnClickListener(this);
        clearImage = (ImageView) findViewById(R.id.usernameClearImg);
        clearImage.setOnClickListener(this);

        // Up to four module names go into the hint: the check runs before each append, so with
        // five modules, names 0 to 3 are appended and the loop breaks when size reaches 4.
        if (modules!=null&&modules.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int size = 0;
            for (ArticleModule m : modules) {
                if (size > 3) {
                    break;
                }
                sb.append(m.getModuleName()).append("/");
                size++;
            }
            // Drops the trailing slash, so "A/B/C/D/" becomes "A/B/C/D".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            searchEdit.setHint(String.format("搜索热门%s等...", sb.toString()));
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Non-empty text shows the clear icon and a fully white button; empty text hides
                // the icon, brings back the history list that a search hid, and dims the button to
                // about half alpha (0x7f out of 0xff).
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearImage.setVisibility(View.VISIBLE);
                    searchButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    clearImage.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    searchButton.setTextColor(Color.parseColor("#7fffffff"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadHistory();
    }

    /**
     * Anchors the popup under the right icon. With width -1 (match parent) and an icon 100 px
     * wide, the x offset is (int) -(-1 - 70) = 71 px. The y offset of minus one dp overlaps the
     * title bar slightly. The title switches while the popup is open and is restored to the
     * interest name on dismiss.
     */
    private void showCategoryDropDown(int width) {
        View widthView = findViewById(R.id.rightIcon);
        categoryMenu.setAnimationStyle(R.style.PopupAnimation);
        categoryMenu.showAsDropDown(widthView, (int) (-(width - widthView.getWidth() * 0.7)), -ScreenUtils.dpToPx(1.0f));

        setTitleText("筛选");
        categoryMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleText(AppApplication.getUserRole(interestId).getInterestName());
            }
        });
    }

    /**
     * Same pattern as showCategoryPopup, but for filterMenu and filterMenuAdapter.
     */
    private void showFilterPopup(View view, int width, int height) {
        filterMenu = new PopupWindow(view, width, height, true);
        filterMenu.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterMenu != null && filterMenu.isShowing()) {
                    if (filterMenuAdapter != null) {
                        filterMenuAdapter.clearSelections(false);
                    }
                    filterMenu.dismiss();
                    filterMenu = null;
                }
                return false;
            }
        });
    }

    /**
     * Mirror of showCategoryMenu for the meet module, using type filters instead of all filters;
     * both popups inflate the same layout into separate views.
     */
    private void showFilterMenu(int width, int height) {
        if (filterMenu != null && filterMenuView == filterMenu.getContentView()) {
            filterMenu.dismiss();
        } else {
            if (filterMenuView == null) {
                ViewGroup container = null;
                filterMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, container, false);
                ListView filterList = (ListView) filterMenuView.findViewById(R.id.filter_list);
                final TextView clearButton = (TextView) filterMenuView.findViewById(R.id.clear);
                TextView okButton = (TextView) filterMenuView.findViewById(R.id.ok);
                clearButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterMenu.dismiss();
                        if (filterMenuAdapter != null) {
                            filterMenuAdapter.clearSelections(true);
                            // As with the category menu, clearing resets the fragment keyword
                            // immediately.
                            modulesFragment.setKeyword(null);
                        }
                        clearButton.setEnabled(false);
                    }
                });
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterMenu.dismiss();
                        if (filterMenuAdapter != null) {
                            modulesFragment.setKeyword(filterMenuAdapter.joinFilters());
                        }
                    }
                });
                filterMenuAdapter = new FilterGroupAdapter(this, clearButton);
                if (filterItems == null) {
                    loadFilterItems();
                }
                filterMenuAdapter.setFilterItems(filterItems);
                filterList.setAdapter(filterMenuAdapter);
            }

            showFilterPopup(filterMenuView, width, height);
        }

        // The drop-down is shown again even after an existing menu was dismissed
        showFilterDropDown(width);
    }

    /**
     * The parameter shadows the field, so this.modules is always rebuilt as a fresh list; a null
     * or empty input outside interest 1000 leaves it empty.
     */
    private void buildModules(List<ArticleModule> modules) {
        this.modules = new ArrayList<>();
        // Interest 1000 uses a fixed set of modules
        if (AppApplication.getUserRole(getInterestId2()).getInterestId() == 1000l) {
            ArticleModule module = new ArticleModule();
            module.setModuleId(0);
            module.setModuleName(getString(R.string.company_event_name));
            module.setModuleType(moduleTypeEvent);
            this.modules.add(module);
            module = new ArticleModule();
            module.setModuleId(0);
            module.setModuleName(getString(R.string.company_meet_name));
            module.setModuleType(moduleTypeMeet);
            this.modules.add(module);
            module = new ArticleModule();
            module.setModuleId(0);
            module.setModuleName(getString(R.string.company_note_name));
            module.setModuleType(moduleTypeNote);
            this.modules.add(module);
        } else {
            if (modules != null && modules.size() > 0) {
                for (ArticleModule m : modules) {
                    // Only the module types ModuleTabFragment has a page for (8-11 and 13-16)
                    // are kept.
                    if (m.getModuleType() >= 8 && m.getModuleType() <= 16 && m.getModuleType() != 12) {
                        this.modules.add(m);
                    }
                }
            }
        }
    }

    /**
     * Filter options for the meet module's popup, loaded lazily on first use.
     */
    private void loadFilterItems() {
        filterItems = FilterFactory.typeFilters10(this);
    }

    /**
     * Same placement and title handling as showCategoryDropDown, applied to filterMenu.
     */
    private void showFilterDropDown(int width) {
        View widthView = findViewById(R.id.rightIcon);
        filterMenu.setAnimationStyle(R.style.PopupAnimation);
        filterMenu.showAsDropDown(widthView, (int) (-(width - widthView.getWidth() * 0.7)), -ScreenUtils.dpToPx(1.0f));

        setTitleText("筛选");
        filterMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleText(AppApplication.getUserRole(interestId).getInterestName());
            }
        });
    }


    /**
     * Clears every stored search of the current type for this user role and interest; the adapter
     * is emptied with null, which getCount treats as zero rows.
     */
    private void confirmClearHistory() {
        final TextDialog dialog = new TextDialog().create(this);

        dialog.setTitle("是否清除所有历史记录?");

        dialog.addButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("删除", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HistoryHomePageCache.removeHistoryOfType(AppApplication.getUserRole(interestId).getId(), interestId, searchType);
                if (historyAdapter != null) {
                    historyAdapter.setItems(null);
                    hideHistoryFooter();
                }
            }
        }, getResources().getColor(R.color.red));
    }

    /**
     * The footer is inflated once and reused; checking the footer count keeps it from being added
     * twice on repeated history loads.
     */
    private void showHistoryFooter() {
        if (footerView == null) {
            footerView = layoutInflater.inflate(R.layout.footer_seacher_home, null, false);
            footerView.findViewById(R.id.foot_txt).setOnClickListener(this);
        }
        if (historyList.getFooterViewsCount() == 0) {
            historyList.addFooterView(footerView);
        }
    }

    /**
     * Safe to call before the footer exists or when it is not attached.
     */
    private void hideHistoryFooter() {
        if (footerView != null) {
            historyList.removeFooterView(footerView);
        }
    }

    /**
     * Fetches hot words for the current interest and search type. The header is added only when
     * words arrive, and tags are set on any successful response, with an empty list clearing old
     * tags.
     */
    private void requestHotWords() {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.URL_SEARCH_WORDS_HOT);
        param.setResponseClazz(SearchWordsHotResponse.class);
        param.putParam("iid", AppApplication.getUserRole(interestId).getInterestId());
        param.putParam("searchType", searchType);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<SearchWordsHotResponse>(this) {
            @Override
            public void onResponse(SearchWordsHotResponse wentResponse) {
                super.onResponse(wentResponse);
                if (wentResponse.isSuccess()) {
                    List<String> wordsHot = wentResponse.getRet();
                    if (wordsHot != null && wordsHot.size() > 0) {
                        // The adapter is detached before the header is added, because older
                        // ListView versions reject addHeaderView once an adapter is set; removing
                        // the header first keeps a second response from adding it twice.
                        historyList.setAdapter(null);
                        historyList.removeHeaderView(historyHeaderView);
                        historyList.addHeaderView(historyHeaderView);
                        historyList.setAdapter(historyAdapter);
                    }
                    setHotTags(wordsHot != null ? wordsHot : new ArrayList<String>());
                }
            }
        }, new MyResponseErrorListener(this)), false);
    }

    /**
     * Category options for the event module's popup, loaded lazily on first use.
     */
    private void loadCategoryItems() {
        categoryItems = FilterFactory.allFilters(this);
    }

    /**
     * Reads history off the main thread for the current user role, interest and search type, then
     * updates the footer and adapter on the main thread. Each call starts a new task and replaces
     * historyTask.
     */
    public void loadHistory() {
        historyTask = new AsyncTask<Object, Object, List<HistoryHomePage>>() {
            @Override
            protected List<HistoryHomePage> doInBackground(Object... objects) {
                List<HistoryHomePage> historyList = HistoryHomePageCache.loadHistory(AppApplication.getUserRole(interestId).getId(),
                        interestId, searchType);
                return historyList;
            }

            @Override
            protected void onPostExecute(List<HistoryHomePage> history) {
                super.onPostExecute(history);
                // A non-empty result shows the footer, an empty one hides it; a null result hides
                // it and empties the adapter as well.
                if (history != null) {
                    if (history != null && history.size() > 0) {
                        showHistoryFooter();
                    } else {
                        hideHistoryFooter();
                    }
                    if (historyAdapter != null) {
                        historyAdapter.setItems(history);
                    }
                } else {
                    hideHistoryFooter();
                    if (historyAdapter != null) {
                        historyAdapter.setItems(history);
                    }
                }
            }
        };
        CommonUtils.executeTask(historyTask, new Object[0]);
    }

    /**
     * Views must already be bound. Clearing the text fires the watcher, which shows the history
     * list again before history and hot words reload for the new type.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
        searchEdit.getText().clear();
        loadHistory();
        requestHotWords();
    }

    /**
     * Fills the box, puts the cursor at the end, and goes through onClick with the real search
     * button, so taps on tags and history run the same save-and-search path.
     */
    public void performSearch(String keyword) {
        // Guards calls that arrive before initView has bound the views.
        if (searchEdit != null) {
            searchEdit.setText(keyword);
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setSelection(keyword.length());
            }
            onClick(findViewById(R.id.tv_search_action));
        }
    }

    /**
     * Only the meet module reacts to the second icon; -1 for both sizes makes the popup match the
     * parent.
     */
    @Override
    public void onRightIcon2Click() {
        ArticleModule module = modulesFragment.getCurrentModule();
        if (module != null &&
                module.getModuleType() != 0) {
            if (module.getModuleType() == moduleTypeMeet) {
                showFilterMenu(-1, -1);
            }
        }
    }

    /**
     * Module type 2 opens the map picker (request 1), event opens the category filter, meet opens
     * the publish screen (request 2), and note does nothing.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        ArticleModule module = modulesFragment.getCurrentModule();
        if (module != null &&
                module.getModuleType() != 0) {
            if (module.getModuleType() == 2) {
                Intent intent = new Intent(this, MapShowActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, 1);
            } else if (module.getModuleType() == moduleTypeEvent) {
                showCategoryMenu(-1, -1);
            } else if (module.getModuleType() == moduleTypeMeet) {
                Intent intent = new Intent(this, TogetherPublishActivity.class);
                startActivityForResult(intent, 2);
            } else if (module.getModuleType() == moduleTypeNote) {

            }
        }
    }

    /**
     * Only RESULT_OK results are handled; request codes 1 and 2 match those sent from
     * onRightIconClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String location = data.getStringExtra("location");
                    if (!TextUtils.isEmpty(location)) {
                        double lat = data.getDoubleExtra("lat", 0);
                        double lon = data.getDoubleExtra("lng", 0);
                        // A location is taken only when both coordinates are positive and the name
                        // differs from the stored one. The keys are suffixed with the user role
                        // id, so for id 42 the values go to "location42", "lat42" and "lng42".
                        if (lat > 0 && lon > 0 && !location.equals(PrefsUtil.getString("location" + AppApplication.getUserRole(interestId).getId(), ""))) {
                            setRightTextOnly(location);

                            PrefsUtil.putString("location" + AppApplication.getUserRole(interestId).getId(),
                                    location);
                            PrefsUtil.putFloat("lat" + AppApplication.getUserRole(interestId).getId(),
                                    (float) lat);
                            PrefsUtil.putFloat("lng" + AppApplication.getUserRole(interestId).getId(),
                                    (float) lon);

                            modulesFragment.setLocation(lat, lon);
                        }
                    }
                    break;
                // After a publish returns, filter selections and the fragment keyword are reset so
                // the list is unfiltered.
                case 2:
                    if(filterMenuAdapter!=null){
                        filterMenuAdapter.clearSelections(true);
                    }
                    modulesFragment.setKeyword(null);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.usernameClearImg:
                searchEdit.getText().clear();
                CommonUtils.hideKeyboard(this);
                break;
            case R.id.back_btn:
                CommonUtils.hideKeyboard(this);
                finish();
                break;
            // An empty keyword does nothing. Otherwise the keyword is saved and history reloaded,
            // and the history list is hidden until the text is cleared again.
            case R.id.tv_search_action:
                String keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    HistoryHomePageCache.saveHistory(keyword,
                            AppApplication.getUserRole(interestId).getId(), interestId, searchType);
                    loadHistory();
                    CommonUtils.hideKeyboard(this);
                    historyList.setVisibility(View.GONE);

                    if (modulesFragment != null) {
                        modulesFragment.setSortKey(keyword);
                    }
                }
                break;
            case R.id.foot_txt:
                confirmClearHistory();
                break;
            // Ids not handled here, such as title-bar buttons, go to the base class.
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Order matters: the layout must be set before the fragment transaction targets
     * R.id.content_fragment, and modules must be built before they are handed to the fragment,
     * used for searchType, and read by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.app_name));
        setContentVisible(false);
        setContentView(R.layout.activity_outdoors_search);

        modulesFragment = new ModuleTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", 3);
        // The fragment gets type 3 and the launching intent's "id" extra, or -1 when it is absent.
        args.putInt("id", getIntent().getIntExtra("id", -1));
        modulesFragment.setArguments(args);
        buildModules(AppApplication.getUserRole(interestId).getInterest().getModules());
        modulesFragment.setModules(modules);
        if (modules != null && modules.size() > 0) {
            // With no modules, searchType stays at its default of 0.
            searchType = modules.get(0).getModuleType();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, modulesFragment, "new ModulesFragment()").commit();

        initView();

        requestHotWords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a pending onPostExecute from touching views after
        // destroy.
        if (historyTask != null) {
            historyTask.cancel(true);
        }
    }

    /**
     * getItemAtPosition accounts for the header offset, and header and footer rows return null
     * data, so the null check ignores taps on them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryHomePage history = (HistoryHomePage) parent.getItemAtPosition(position);
        if (history != null) {
            performSearch(history.getHistoryContent());
        }
    }

    /**
     * Tags with empty titles are ignored, so a blank search is never started from the header.
     */
    @Override
    public void onTagClick(TagView tagView, Tag tag) {
        if (tag != null && !TextUtils.isEmpty(tag.getTitle())) {
            performSearch(tag.getTitle());
        }
    }

    /**
     * Inner adapter that reads the activity's inflater and calls back into it to hide the footer
     * and confirm deletes.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<HistoryHomePage> historyItems;

        /**
         * Removes by equals from the list given to setItems and hides the footer when the last
         * item goes; with no list set, it only refreshes.
         */
        public void removeItem(HistoryHomePage historyHomePage) {
            if (historyItems != null) {
                historyItems.remove(historyHomePage);
                if (historyItems.size() == 0) {
                    hideHistoryFooter();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Null is allowed and shows zero rows.
         */
        public void setItems(List<HistoryHomePage> items) {
            this.historyItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return historyItems == null ? 0 : historyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return historyItems.get(position);
        }

        /**
         * All rows report id 0; clicks resolve items through getItemAtPosition, not ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView but attaches a new delete listener on each bind, so a recycled row
         * deletes the item it now shows, not the one it held before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_history_search, parent, false);
            }
            final HistoryHomePage item = historyItems.get(position);
            ((TextView) convertView.findViewById(R.id.search_content)).setText(item.getHistoryContent());
            ImageView delImage = (ImageView) convertView.findViewById(R.id.del_history);
            delImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDeleteHistory(item);
                }
            });
            return convertView;
        }
    }

}
