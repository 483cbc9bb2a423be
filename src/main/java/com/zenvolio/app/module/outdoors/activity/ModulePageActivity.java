/*
 * Hosts one content list, chosen by the module type in the launching Intent, and drives the
 * title-bar actions around it. initModule builds the ArticleModule, createContentFragment picks
 * the fragment, and applyModuleAppBar sets the right-hand icons. The two icon click handlers then
 * either start a publish or map screen for a result, or toggle one of five drop-down popups. Each
 * popup has a menu view inflated once and wired to its buttons, and a PopupWindow rebuilt around
 * that view each time it is opened. Filter choices and returned results reach the list through
 * onMessage or a refresh method on contentFragment. filterTag from the Intent preselects filter
 * entries and is sent to the list when it attaches.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.fragment.WebViewFragment;
import com.zenvolio.app.module.base.bnb.detail.BnbListFragment;
import com.zenvolio.app.module.base.video.fragment.ChargeVideoListFragment2;
import com.zenvolio.app.module.outdoors.adapter.FilterAdapter2;
import com.zenvolio.app.module.outdoors.bean.OutdoorFilterItem;
import com.zenvolio.app.module.outdoors.fragment.ActivityListFragment;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app.module.outdoors.fragment.MateListFragment;
import com.zenvolio.app.module.outdoors.fragment.NoteListFragment;
import com.zenvolio.app.module.outdoors.util.FilterFactory;
import com.zenvolio.app.module.shopping.adapter.FilterGroupAdapter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.fragment.FeedListFragment;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.information.list.InformationListFragment;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;

import java.util.ArrayList;
import java.util.List;

public class ModulePageActivity extends TitleBarActivity implements BaseFragment.FragmentCallback{

    /**
     * Built once in initModule from the Intent extras; its module type decides the fragment, the
     * app-bar icons and what each icon click does.
     */
    private ArticleModule articleModule;
    /**
     * The single list fragment in R.id.content_layout, or null when the module type has no
     * matching fragment; every filter popup sends its result here.
     */
    private BaseFragment contentFragment;

    /**
     * Category popup state; the same adapter shows either categoryFilterItems or areaFilterItems,
     * depending on the module type when the menu view is first built.
     */
    private PopupWindow categoryPopup;
    private List<OutdoorFilterItem> categoryFilterItems;
    private FilterGroupAdapter categoryAdapter;
    private View categoryMenuView;

    /**
     * Type popup state, opened from the second right icon for module type 11.
     */
    private PopupWindow typePopup;
    private List<OutdoorFilterItem> typeFilterItems;
    private FilterGroupAdapter typeAdapter;
    private View typeMenuView;

    /**
     * Sort popup state, opened from the second right icon for module type 10; areaFilterItems
     * below belongs to the category popup.
     */
    private PopupWindow sortPopup;
    private ArrayList<OutdoorFilterItem> sortFilterItems;
    private FilterGroupAdapter sortAdapter;
    private View sortMenuView;
    private List<OutdoorFilterItem> areaFilterItems;

    /**
     * Price popup for module type 15; it has two text fields instead of an adapter.
     */
    private PopupWindow pricePopup;
    private View priceMenuView;

    /**
     * Optional text from the FILTER_TAG extra; null or empty means no preselection and no initial
     * filter message.
     */
    private String filterTag;

    /**
     * Generic filter popup for module type 14; its items are not preselected from filterTag.
     */
    private FilterGroupAdapter filterAdapter;
    private List<OutdoorFilterItem> filterItems;
    private View filterMenuView;
    private PopupWindow filterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outdoor_module_page);

        initModule();

    }

    /**
     * The fragment is removed with commitAllowingStateLoss because by onDestroy the activity state
     * may already be saved, and a plain commit would throw IllegalStateException at that point.
     */
    @Override
    protected void onDestroy() {
        if (contentFragment !=null) {
            getSupportFragmentManager().beginTransaction().remove(contentFragment).commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Reads the module extras, with 0 as the default for both ints and null for absent strings.
     * When a module_key is given, the fragment instead receives arguments type 3 and that key, and
     * the app bar is left as the layout defines it.
     */
    private void initModule() {
        int moduleId = getIntent().getIntExtra("module_id", 0);
        int moduleType = getIntent().getIntExtra("module_type", 0);
        String moduleName = getIntent().getStringExtra("module_name");
        String intentKey = getIntent().getStringExtra("module_key");
        articleModule =new ArticleModule();
        filterTag = getIntent().getStringExtra("FILTER_TAG");
        // A module_type of -1 is stored as 100. No branch in createContentFragment handles 100, so
        // such a module shows no content fragment.
        if (moduleType == -1) {
            articleModule.setModuleType(100);
        } else {
            articleModule.setModuleType(moduleType);
        }
        articleModule.setModuleName(moduleName);
        articleModule.setModuleId(moduleId);
        setTitle2(moduleName);
        contentFragment = createContentFragment(articleModule);
        // createContentFragment returns null for type 0 and for any type it does not list, so
        // nothing is replaced into the container in that case.
        if (contentFragment !=null) {
            if (!TextUtils.isEmpty(intentKey)) {
                Bundle args = new Bundle();
                args.putInt("type", 3);
                args.putString("key", intentKey);
                contentFragment.setArguments(args);
            } else {
                applyModuleAppBar(articleModule);
            }
            replaceFragment(contentFragment, R.id.content_layout, "content");
        }
    }

    /**
     * Icons are chosen from the kind that BarcodeLauncher.resolveKind returns for the module type,
     * except for types 14 and 15, which are compared directly. The click handlers always dispatch
     * on the raw module type. Title padding is reset to 0 first and widened only where two right
     * icons are shown.
     */
    public void applyModuleAppBar(ArticleModule module) {
        setTitlePadding(0);
        if (module != null) {
            if(BarcodeLauncher.resolveKind(module.getModuleType())==2){
                setRightTextSize(getResources().getDimensionPixelSize(R.dimen.new_text_size_small));
                // The city label is read from a preference key made of "location" plus the current
                // user role id, and falls back to a built-in default city name when nothing is
                // stored.
                String cityName= PrefsUtil.getString3("location"+ AppApplication.getUserRole(interestId).getId(),"深圳市");
                showRightTextWithIcons(cityName,R.drawable.appbar_interest_locate_selector,0);
                setRightTextColorRes(getResources().getColor(R.color.white));
                setRightIcon2Visible(false);
            }else if(BarcodeLauncher.resolveKind(module.getModuleType())==9){
                setRightIconResource(R.drawable.appbar_filter_selector);
                setRightIcon2Visible(false);
            } else if(BarcodeLauncher.resolveKind(module.getModuleType())==10){
                setRightIconResource(R.drawable.appbar_publish_selector);
                setRightIcon2Visible(true);
                setRightIcon2Resource(R.drawable.appbar_filter_selector);
                setTitlePadding(getResources().
                        getDimensionPixelOffset(R.dimen.login_margin_horizontal));
            }else if(BarcodeLauncher.resolveKind(module.getModuleType())==11){
                setRightIconResource(R.drawable.appbar_publish_selector);
                setRightIcon2Resource(R.drawable.appbar_filter_selector);
            }else if(BarcodeLauncher.resolveKind(module.getModuleType())==13){
                // Permission 2 decides the layout for this kind. With it there are two icons,
                // publish and then filter; without it there is a single filter icon, which matches
                // the click handling for type 13.
                if(BarcodeLauncher.hasPermission(AppApplication.getUserRole(interestId), 2)) {
                    setRightIconResource(R.drawable.appbar_publish_selector);
                    setRightIcon2Visible(true);
                    setTitlePadding(getResources().
                            getDimensionPixelOffset(R.dimen.login_margin_horizontal));
                    setRightIcon2Resource(R.drawable.appbar_filter_selector);
                } else{
                    setRightIconResource(R.drawable.appbar_filter_selector);
                    setRightIcon2Visible(false);
                }
            }else if(module.getModuleType()==14){
                setRightIconResource(R.drawable.appbar_filter_selector);
                setRightIcon2Visible(false);
            }else if(module.getModuleType()==15){
                setRightIconResource(R.drawable.appbar_filter_selector);
                setRightIcon2Visible(false);
            }else {
                setRightTextVisible(false);
                setRightIconVisible(false);
                setRightIcon2Visible(false);
            }
        }
    }

    /**
     * Called as the content fragment attaches. Without a filterTag, or for a fragment that is not
     * an ArticleListFragment, it restores state with null. Otherwise the tag goes straight to
     * onMessage, so the first load is already filtered.
     */
    @Override
    public void onChildAttached(BaseFragment childFragment) {
        if (TextUtils.isEmpty(filterTag)) {
            childFragment.onRestoreState(null);
        } else {
            if (childFragment instanceof ArticleListFragment) {
                ((ArticleListFragment)childFragment).onMessage(filterTag);
            } else {
                childFragment.onRestoreState(null);
            }
        }
    }

    /**
     * The second icon opens a filter menu only for types 10, 11 and 13; other types, and a missing
     * module or type 0, do nothing.
     */
    @Override
    public void onRightIcon2Click() {
        if (articleModule == null || articleModule.getModuleType() == 0) return;

        if (articleModule.getModuleType() == 10) {//相约

            toggleSortMenu(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        } else if (articleModule.getModuleType() == 11) {
            toggleTypeMenu(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        } else if(articleModule.getModuleType()==13){
            //筛选

            toggleCategoryMenu(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,articleModule.getModuleType());
        }
    }

    /**
     * The first icon either opens a screen for a result or toggles a filter popup. Every publish
     * branch is entered only when PendingStore.canProceed returns false. Request codes 103 to 106
     * are handled in onActivityResult.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        if (articleModule == null || articleModule.getModuleType() == 0) return;

        if (articleModule.getModuleType() == 2) {//地图
            Intent intent = new Intent(this, MapShowActivity.class);
            intent.putExtra("type", 3);
            startActivityForResult(intent, 103);

        }else if (articleModule.getModuleType() == 9) {
            toggleCategoryMenu(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,articleModule.getModuleType());

        } else if (articleModule.getModuleType() == 10) {//相约

            // Publishing a meet-up also needs role permission 3; without it a message is shown and
            // nothing is started.
            if (!PendingStore.canProceed(this)) {
                if (BarcodeLauncher.hasPermission(AppApplication.getUserRole(interestId), 3)) {
                    Intent intent = new Intent(this, TogetherPublishActivity.class);
                    startActivityForResult(intent, 104);

                } else {
                    BarcodeLauncher.showMessage(this, "没有发布相约的权限，请联系管理员。");
                }
            }

        } else if (articleModule.getModuleType() == 11) {//游记

            if (!PendingStore.canProceed(this)){
                Intent intent =new Intent(this, NoteInfoWriteActivity.class);
                startActivityForResult(intent, 105);
            }
        } else if(articleModule.getModuleType()==13){
            if(BarcodeLauncher.hasPermission(AppApplication.getUserRole(interestId), 2)){
                if (!PendingStore.canProceed(this)){
                    Intent intent =new Intent(this, PublishSimpleActActivity.class);
                    startActivityForResult(intent, 106);
                }
            }else {
                toggleCategoryMenu(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,articleModule.getModuleType());
            }
        }else if(articleModule.getModuleType() ==14){
            toggleFilterMenu(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }else if(articleModule.getModuleType() ==15){
            // The price menu is the only popup given WRAP_CONTENT height; the others fill the
            // screen below the anchor.
            togglePriceMenu(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The chosen image paths are forwarded to FeedPublishActivity, with the module
                // name as subject. Its result comes back as 102.
                case 100:
                    Intent intent = new Intent(ModulePageActivity.this, FeedPublishActivity.class);
                    String[] arr = data.getStringArrayExtra("extra_multiple_images_path");
                    intent.putExtra("paths", arr);
                    intent.putExtra("subject", articleModule.getModuleName());
                    intent.putExtra("from", "from_photo_choose");
                    startActivityForResult(intent, 102);
                    break;
                case 101:
                    String localPath = data.getStringExtra("extra_video_path");
                    // A 640 by 480 MINI_KIND thumbnail is taken from the video and saved under a
                    // name built from the current time. The bitmap is recycled only after saving,
                    // because saveImage still needs it.
                    int localTime = data.getIntExtra("extra_video_time", 0);
                    //抽取帧数 生成预览图
                    Bitmap bm = VideoThumbnails.createScaledThumbnail(
                            localPath, 640,
                            480,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    String saveUrl = BitmapUtils
                            .saveImage("" + TimeUtils.now(), bm);
                    if (bm != null)
                        bm.recycle();
                    Intent publishIntent = new Intent(this, FeedPublishActivity.class);
                    publishIntent.putExtra("url", localPath);
                    publishIntent.putExtra("subject", articleModule.getModuleName());
                    publishIntent.putExtra("imageUrl", saveUrl);
                    publishIntent.putExtra("时长", localTime);
                    publishIntent.putExtra("from", "from_video_choose");
                    startActivityForResult(publishIntent, 102);
                    break;
                // A map result with an empty location returns early; a non-empty one only breaks,
                // so neither changes the list.
                case 103:
                    if (TextUtils.isEmpty(data.getStringExtra("location")))
                        return;
                    break;
                case 1001:
                    contentFragment.onRestoreState(new Bundle());
                    break;
                // Each of these cases reloads the list unfiltered with onMessage(null), but only
                // when the current fragment is of the type that produced the result.
                case 4098:
                    if (contentFragment instanceof NoteListFragment) {
                        ((ArticleListFragment) contentFragment).onMessage(null);
                    }
                    break;

                case 1092:
                    if (contentFragment instanceof MateListFragment) {
                        ((ArticleListFragment) contentFragment).onMessage(null);
                    }
                    break;
                // A returned event detail may carry isPraise, isJoin or both. Each key found is
                // applied to the list, and the cache is saved only when at least one was applied.
                // For example, an Intent with just isJoin=5 updates the join number and then
                // saves.
                case 512:
                    if (data != null && contentFragment instanceof EventListFragment) {
                        boolean isDataChange = false;
                        if (data.getExtras() != null && data.getExtras().containsKey("isPraise")) {
                            isDataChange = true;
                            boolean isPraise = data.getBooleanExtra("isPraise", false);
                            ((EventListFragment) contentFragment).setPraised(isPraise);
                        }
                        if (data.getExtras() != null && data.getExtras().containsKey("isJoin")) {
                            isDataChange = true;
                            int joinNumber = data.getIntExtra("isJoin", 0);
                            ((EventListFragment) contentFragment).updateJoinNumber(joinNumber);
                        }
                        if (isDataChange) {
                            ((EventListFragment) contentFragment).saveActivitiesToCache();
                        }
                    }
                    break;
                // After a travel note is written, the user's own notes screen opens at its second
                // page instead of the list being refreshed.
                case 105:
                    MyNotesActivity.launchAtSecondPage(this, AppApplication.getUserRole(interestId).getId(),
                            false);
                    break;
                // After publishing, the filter selections in that request's menu are cleared and
                // the list is reloaded unfiltered, so the new item is not hidden by an old filter.
                case 106:
                    if (categoryAdapter != null) {
                        categoryAdapter.clearSelections(true);
                    }
                    if (contentFragment instanceof ArticleListFragment) {
                        ((ArticleListFragment) contentFragment).onMessage(null);
                    }
                    break;
                case 104:
                    if (sortAdapter != null) {
                        sortAdapter.clearSelections(true);
                    }
                    if (contentFragment instanceof ArticleListFragment) {
                        ((ArticleListFragment) contentFragment).onMessage(null);
                    }
                    break;


                // The posted update runs 100 ms later on the main thread. data is declared final
                // so that this Runnable can read it. A returned feed_string is parsed with Gson
                // and inserted locally; otherwise the whole feed list is refreshed.
                case 102:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contentFragment != null && contentFragment instanceof FeedListFragment)
                                if (null != data && null != data.getExtras() && data.getExtras().containsKey("feed_string")) {
                                    String feed_string = data.getStringExtra("feed_string");
                                    MyFeed myFeed = GsonUtil.gson.fromJson(feed_string, MyFeed.class);
                                    ((FeedListFragment) contentFragment).insertLocalFeed(myFeed);
                                } else {
                                    ((FeedListFragment) contentFragment).refreshFeeds();
                                }
                        }
                    }, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the module type to a new fragment and hands it the module. All listed fragment classes
     * are held as ArticleListFragment, which the popups rely on when they cast contentFragment.
     * Type 0 and any unlisted type return null.
     */
    private BaseFragment createContentFragment(ArticleModule module) {
        ArticleListFragment fragment = null;
        if (module.getModuleType() != 0) {
            if (module.getModuleType() == 8) {
                fragment = new WebViewFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 9) {
                fragment = new EventListFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 10) {
                fragment = new MateListFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 11) {
                fragment = new NoteListFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 13) {
                fragment = new ActivityListFragment();
                fragment.setModule(module);
            }  else if (module.getModuleType() == 14) {
                fragment = new InformationListFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 15) {
                fragment = new BnbListFragment();
                fragment.setModule(module);
            } else if (module.getModuleType() == 16) {
                fragment = new ChargeVideoListFragment2();
                fragment.setModule(module);
            }
        }
        return fragment;
    }

    /**
     * Uses a plain commit, so it must run before the activity state is saved; it is called from
     * onCreate.
     */
    private void replaceFragment(Fragment fragment, int containerId, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag).commit();
    }

    /**
     * Anchors the popup under the first right icon. With width MATCH_PARENT (-1) and a 100 px
     * icon, the x offset is (int)(-(-1 - 70)) = 71. The y offset of minus 1 dp makes the popup
     * overlap the icon's bottom edge by one dp.
     */
    private void showCategoryPopupAt(int width) {
        View v = findViewById(R.id.rightIcon);
        int dp = ScreenUtils.dp(1.0F);
        categoryPopup.setAnimationStyle(R.style.PopupAnimation);
        categoryPopup.showAsDropDown(v,
                (int) (-(width - v.getWidth() * 0.7)),
                -dp);
    }

    /**
     * Creates a focusable popup and gives it a background drawable, which older Android releases
     * need before outside touches and the back key can dismiss a PopupWindow. Touches that reach
     * the menu's root view, rather than being taken by its list or buttons, clear unconfirmed
     * choices with clearSelections(false), dismiss the popup and null the field, so the next
     * toggle binds a new one.
     */
    private void bindCategoryPopup(View popupMenuView, int width, int height) {
        categoryPopup = new PopupWindow(popupMenuView,
                width, height, true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        popupMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (categoryPopup != null && categoryPopup.isShowing()) {
                    if (categoryAdapter != null) {
                        categoryAdapter.clearSelections(false);
                    }
                    categoryPopup.dismiss();
                    categoryPopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Dismisses the popup when it already wraps the menu view. Otherwise it builds the view on
     * first use and binds a new PopupWindow. The show call after the if runs in both branches.
     * Because the view and adapter are built once, the moduleType given on the first call fixes
     * which item list the menu holds.
     */
    private void toggleCategoryMenu(int width, int height, int moduleType) {
        if (categoryPopup != null && categoryMenuView == categoryPopup.getContentView()) {
            categoryPopup.dismiss();
        } else {
            if (categoryMenuView == null) {
                categoryMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, null, false);
                ListView listView = (ListView) categoryMenuView.findViewById(R.id.filter_list);
                TextView clear = (TextView) categoryMenuView.findViewById(R.id.clear);
                TextView ok = (TextView) categoryMenuView.findViewById(R.id.ok);
                // Clear dismisses the popup, resets the selections, reloads the list with no
                // filter and then disables the clear button. The adapter receives this button in
                // its constructor.
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryPopup.dismiss();
                        if(categoryAdapter!=null){
                            categoryAdapter.clearSelections(true);
                            ((ArticleListFragment)contentFragment).onMessage(null);
                        }
                        v.setEnabled(false);
                    }
                });
                // OK sends the adapter's joined filter string to the content fragment, which is
                // cast to ArticleListFragment here.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryPopup.dismiss();
                        if(categoryAdapter!=null){
                            String ids = categoryAdapter.joinFilters();
                            ((ArticleListFragment)contentFragment).onMessage(ids);
                        }
                    }
                });
                categoryAdapter = new FilterGroupAdapter(this, clear);
                // Type 9 shows category items and type 13 shows area items. For any other type the
                // adapter is left without items.
                if(moduleType==9){
                    if (categoryFilterItems == null) {
                        loadCategoryFilter();
                    }
                    categoryAdapter.setFilterItems(categoryFilterItems);
                }else if(moduleType==13){
                    if(areaFilterItems==null){
                        loadAreaFilter();
                    }
                    categoryAdapter.setFilterItems(areaFilterItems);
                }
                listView.setAdapter(categoryAdapter);
            }
            bindCategoryPopup(categoryMenuView, width, height);
        }
        showCategoryPopupAt(width);
    }

    /**
     * Both loaders build their list from FilterFactory and then preselect from filterTag, so a tag
     * from the Intent shows as already ticked when the menu first opens.
     */
    private void loadCategoryFilter() {
        categoryFilterItems = FilterFactory.typeFilters11(this);
        preselectFilterItem(categoryFilterItems);
    }

    private void loadAreaFilter() {
        areaFilterItems = FilterFactory.typeFilters13(this);
        preselectFilterItem(areaFilterItems);
    }

    /**
     * Same toggle, build and show sequence as the category menu, but for the type popup.
     */
    private void toggleTypeMenu(int width, int height) {
        if (typePopup != null && typeMenuView == typePopup.getContentView()) {
            typePopup.dismiss();
        } else {
            if (typeMenuView == null) {
                typeMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, null, false);
                ListView listView = (ListView) typeMenuView.findViewById(R.id.filter_list);
                TextView clear = (TextView) typeMenuView.findViewById(R.id.clear);
                TextView ok = (TextView) typeMenuView.findViewById(R.id.ok);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typePopup.dismiss();
                        if(typeAdapter!=null){
                            typeAdapter.clearSelections(true);
                            ((ArticleListFragment)contentFragment).onMessage(null);
                        }
                        v.setEnabled(false);
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typePopup.dismiss();
                        if(typeAdapter!=null){
                            String ids = typeAdapter.joinFilters();
                            ((ArticleListFragment)contentFragment).onMessage(ids);
                        }
                    }
                });
                typeAdapter = new FilterGroupAdapter(this, clear);
                // typeFilterItems is loaded, through loadTypeFilterItems, only while categoryFilterItems
                // is still null.
                if (categoryFilterItems == null) {
                    loadTypeFilterItems();
                }
                typeAdapter.setFilterItems(typeFilterItems);
                listView.setAdapter(typeAdapter);
            }
            bindTypePopup(typeMenuView, width, height);
        }
        showTypePopupAt(width);
    }

    /**
     * Same anchoring and offset arithmetic as showCategoryPopupAt, applied to typePopup.
     */
    private void showTypePopupAt(int width) {
        View v = findViewById(R.id.rightIcon);
        int dp = ScreenUtils.dp(1.0F);
        typePopup.setAnimationStyle(R.style.PopupAnimation);
        typePopup.showAsDropDown(v,
                (int) (-(width - v.getWidth() * 0.7)),
                -dp);
    }

    /**
     * Same binding and outside-touch handling as bindCategoryPopup, applied to the type popup
     * fields.
     */
    private void bindTypePopup(View popupMenuView, int width, int height) {
        typePopup = new PopupWindow(popupMenuView,
                width, height, true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        popupMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (typePopup != null && typePopup.isShowing()) {
                    if (typeAdapter != null) {
                        typeAdapter.clearSelections(false);
                    }
                    typePopup.dismiss();
                    typePopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Same toggle, build and show sequence as the category menu, using the sort items loaded once
     * by loadSortFilter.
     */
    private void toggleSortMenu(int width, int height) {
        if (sortPopup != null && sortMenuView == sortPopup.getContentView()) {
            sortPopup.dismiss();
        } else {
            if (sortMenuView == null) {
                sortMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, null, false);
                ListView listView = (ListView) sortMenuView.findViewById(R.id.filter_list);
                TextView clear = (TextView) sortMenuView.findViewById(R.id.clear);
                TextView ok = (TextView) sortMenuView.findViewById(R.id.ok);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortPopup.dismiss();
                        if(sortAdapter!=null){
                            sortAdapter.clearSelections(true);
                            ((ArticleListFragment)contentFragment).onMessage(null);
                        }
                        v.setEnabled(false);
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortPopup.dismiss();
                        if(sortAdapter!=null){
                            String ids = sortAdapter.joinFilters();
                            ((ArticleListFragment)contentFragment).onMessage(ids);
                        }
                    }
                });
                sortAdapter = new FilterGroupAdapter(this, clear);
                if (sortFilterItems == null) {
                    loadSortFilter();
                }
                sortAdapter.setFilterItems(sortFilterItems);
                listView.setAdapter(sortAdapter);
            }
            bindSortPopup(sortMenuView, width, height);
        }
        showSortPopupAt(width);
    }
    private void showSortPopupAt(int width) {
        View v = findViewById(R.id.rightIcon);
        int dp = ScreenUtils.dp(1.0F);
        sortPopup.setAnimationStyle(R.style.PopupAnimation);
        sortPopup.showAsDropDown(v,
                (int) (-(width - v.getWidth() * 0.7)),
                -dp);
    }

    /**
     * Same binding and outside-touch handling as bindCategoryPopup, applied to the sort popup
     * fields.
     */
    private void bindSortPopup(View popupMenuView, int width, int height) {
        sortPopup = new PopupWindow(popupMenuView,
                width, height, true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        popupMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sortPopup != null && sortPopup.isShowing()) {
                    if (sortAdapter != null) {
                        sortAdapter.clearSelections(false);
                    }
                    sortPopup.dismiss();
                    sortPopup = null;
                }
                return false;
            }
        });
    }

    private void loadSortFilter() {

        sortFilterItems = FilterFactory.typeFilters10(this);
        preselectFilterItem(sortFilterItems);
    }

    /**
     * Unlike the other loaders, this one takes every filter group from FilterFactory.allFilters.
     */
    private void loadTypeFilterItems() {
        typeFilterItems = FilterFactory.allFilters(this);
        preselectFilterItem(typeFilterItems);
    }

    // Marks the first entry of the first group whose text contains the filter tag
    private void preselectFilterItem(List<OutdoorFilterItem> filterItems) {
        // Only the first group is searched, and the search stops at the first entry whose tagText
        // contains the tag, so at most one entry becomes selected. The list must hold at least one
        // group whenever filterTag is set.
        if (!TextUtils.isEmpty(filterTag)) {
            OutdoorFilterItem item = filterItems.get(0);
            for (FilterAdapter2.FilterItem fi : item.getItems()) {
                if (fi.tagText.contains(filterTag)) {
                    fi.selected = true;
                    return;
                }
            }
        }
    }

    /**
     * Builds the price menu once with min and max fields and a confirm button, then follows the
     * same bind and show sequence as the other popups.
     */
    private void togglePriceMenu(int width, int height) {
        if (pricePopup != null && priceMenuView == pricePopup.getContentView()) {
            pricePopup.dismiss();
        } else {
            if (priceMenuView == null) {
                priceMenuView = layoutInflater.inflate(R.layout.layout_menu_bnb_list_filter, null, false);
                final EditText minPriceInput = (EditText) priceMenuView.findViewById(R.id.etMinPrice);
                final EditText maxPriceInput = (EditText) priceMenuView.findViewById(R.id.etMaxPrice);
                View confirm = priceMenuView.findViewById(R.id.btnConfirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field counts as 0, and a max of 0 means no upper limit, so it
                        // is never compared. For example, min 100 with max 50 shows an error and
                        // keeps the popup open, while min 100 with max 0 sends "100,0".
                        int minPrice = TextUtils.isEmpty(minPriceInput.getText())?0:Integer.parseInt(minPriceInput.getText().toString());
                        int maxPrice = TextUtils.isEmpty(maxPriceInput.getText())?0:Integer.parseInt(maxPriceInput.getText().toString());
                        if(maxPrice<minPrice && maxPrice !=0){
                            BarcodeLauncher.showMessage(ModulePageActivity.this,"最大价格必须大于最小价格");
                        }else{
                            // The popup is nulled as well as dismissed, so the next toggle takes
                            // the else branch and binds a new window.
                            pricePopup.dismiss();
                            pricePopup=null;
                            ((ArticleListFragment)contentFragment).onMessage(minPrice+","+maxPrice);
                        }
                    }
                });
            }
            bindPricePopup(priceMenuView, width, height);
        }
        showPricePopupAt(width);
    }

    /**
     * Like the other binders, except that an outside touch only dismisses and nulls the popup,
     * because there is no adapter selection to reset.
     */
    private void bindPricePopup(View popupMenuView, int width, int height) {
        pricePopup = new PopupWindow(popupMenuView,
                width, height, true);
        pricePopup.setBackgroundDrawable(new BitmapDrawable());
        popupMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pricePopup != null && pricePopup.isShowing()) {
                    pricePopup.dismiss();
                    pricePopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Same anchoring as the other popups. With WRAP_CONTENT (-2) as width and a 100 px icon, the x
     * offset is (int)(-(-2 - 70)) = 72.
     */
    private void showPricePopupAt(int width) {
        View v = findViewById(R.id.rightIcon);
        int dp = ScreenUtils.dp(1.0F);
        pricePopup.setAnimationStyle(R.style.PopupAnimation);
        pricePopup.showAsDropDown(v,
                (int) (-(width - v.getWidth() * 0.7)),
                -dp);
    }

    /**
     * Same toggle, build and show sequence as the category menu, for module type 14. Its items
     * come from FilterFactory.typeFilters14 and, unlike the other lists, are not preselected from
     * filterTag.
     */
    private void toggleFilterMenu(int width, int height) {
        if (filterPopup != null && filterMenuView == filterPopup.getContentView()) {
            filterPopup.dismiss();
        } else {
            if (filterMenuView == null) {
                filterMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter, null, false);
                ListView listView = (ListView) filterMenuView.findViewById(R.id.filter_list);
                TextView clear = (TextView) filterMenuView.findViewById(R.id.clear);
                TextView ok = (TextView) filterMenuView.findViewById(R.id.ok);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterPopup.dismiss();
                        if(filterAdapter!=null){
                            filterAdapter.clearSelections(true);
                            ((ArticleListFragment)contentFragment).onMessage(null);
                        }
                        v.setEnabled(false);
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterPopup.dismiss();

                        if(filterAdapter!=null){
                            String ids = filterAdapter.joinFilters();
                            ((ArticleListFragment)contentFragment).onMessage(ids);
                        }
                    }
                });
                filterAdapter = new FilterGroupAdapter(this, clear);
                if (filterItems == null) {
                    filterItems = FilterFactory.typeFilters14(this);
                }
                filterAdapter.setFilterItems(filterItems);
                listView.setAdapter(filterAdapter);
            }
            bindFilterPopup(filterMenuView, width, height);
        }
        showFilterPopupAt(width);
    }

    /**
     * Same binding and outside-touch handling as bindCategoryPopup, applied to the filter popup
     * fields.
     */
    private void bindFilterPopup(View popupMenuView, int width, int height) {
        filterPopup = new PopupWindow(
                popupMenuView, width, height, true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        popupMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterPopup != null
                        && filterPopup.isShowing()) {
                    if (filterAdapter != null) {
                        filterAdapter.clearSelections(false);
                    }
                    filterPopup.dismiss();
                    filterPopup = null;
                }
                return false;
            }
        });
    }

    /**
     * Same anchoring and offset arithmetic as showCategoryPopupAt, applied to filterPopup.
     */
    private void showFilterPopupAt(int width) {
        View v = findViewById(R.id.rightIcon);
        int dp = ScreenUtils.dp(1.0F);
        filterPopup.setAnimationStyle(R.style.PopupAnimation);
        filterPopup.showAsDropDown(v,
                (int) (-(width - v.getWidth() * 0.7)),
                -dp);
    }
}
