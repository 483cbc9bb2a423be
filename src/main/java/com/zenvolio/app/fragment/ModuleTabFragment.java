/*
 * Builds a tabbed page with one child list fragment per ArticleModule, where each module's type
 * picks the fragment class. setModules must run before onCreateView, because the children are
 * created there from the stored list and share one arguments bundle. onActivityCreated then
 * connects a ViewPager adapter and the tab strip to that child list. Page changes keep
 * currentIndex in step and reconfigure the host activity's title bar, while the public setters and
 * onActivityResult forward work to the child at currentIndex.
 */
package com.zenvolio.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.OutdoorsSearchActivity;
import com.zenvolio.app.module.outdoors.fragment.ActivityListFragment;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app.module.outdoors.fragment.MateListFragment;
import com.zenvolio.app.module.outdoors.fragment.NoteListFragment;
import com.zenvolio.app.module.base.bnb.detail.BnbListFragment;
import com.zenvolio.app.module.base.video.fragment.ChargeVideoListFragment2;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.information.list.InformationListFragment;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章频道页面
 */
public class ModuleTabFragment extends BaseFragment implements BaseFragment.FragmentCallback {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<ArticleModule> modules = new ArrayList<>();
    private List<ArticleListFragment> fragments;
    private View tabLayout;
    /**
     * Index of the selected page in both modules and fragments; the page listeners update it and
     * every forwarding method reads it.
     */
    private int currentIndex;

    /**
     * Page to open once the pager is laid out; stays -1 unless a module's id matches the "id"
     * argument.
     */
    private int initialIndex;
    private Handler handler = new Handler();
    /**
     * Read from the "type" argument; 2 and 3 drop the content padding and enable initial selection
     * by module id, and 3 also suppresses the refresh calls on page selection and child attach.
     */
    private int type;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_modules, container, false);
        // Reset on every view creation so an id matched by a previous view cannot leak into this
        // one.
        initialIndex = -1;
        if (getArguments() != null)
            type = getArguments().getInt("type");
        int moduleId = -1;
        if (getArguments() != null && (type == 2 || type == 3)) {
            rootView.findViewById(R.id.fragment_conetnt).setPadding(0, 0, 0, 0);
            moduleId = getArguments().getInt("id");

        } else {
            // On KitKat and later, the root view is pushed down by the status bar height so the
            // tabs are not drawn under it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = BarcodeLauncher.getStatusBarHeight(getActivity());
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusBarHeight,
                        rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);


        // One bundle instance is given to every child, so all of them see the same "type" value.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        this.fragments = new ArrayList<>();

        // Iterates the list set through setModules; if it is empty, no children are made and the
        // pager shows nothing.
        for (ArticleModule module : modules) {
            // indexOf returns the first equal element, so two equal modules would both get the
            // first one's position.
            int position = modules.indexOf(module);
            if (moduleId == module.getModuleId())
                initialIndex = position;
            ArticleListFragment fragment = null;
            // Each branch creates the fragment class for one module type and gives it its position
            // and module, so the child knows which tab it is.
            if (module.getModuleType() == 8) {
                fragment = new WebViewFragment();
                fragment.setPosition(position);
                fragment.setModule(module);

            } else if (module.getModuleType() == 9) {
                fragment = new EventListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 10) {
                fragment = new MateListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 11) {
                fragment = new NoteListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 13) {
                fragment = new ActivityListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 14) {
                fragment = new InformationListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 15) {
                fragment = new BnbListFragment();
                fragment.setPosition(position);
                fragment.setModule(module);
            } else if (module.getModuleType() == 16){
                fragment = new ChargeVideoListFragment2();
                fragment.setPosition(position);
                fragment.setModule(module);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }


        tabLayout = rootView.findViewById(R.id.tab_layout);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabStrip.setIndicatorColorResource(R.color.blue);
        tabStrip.setTextColor(getResources().getColor(R.color.blue));


        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreateView so that getChildFragmentManager is used once the
        // fragment is attached to its activity.
        final ModulePagerAdapter adapter = new ModulePagerAdapter(getChildFragmentManager());

        viewPager.setPageMargin(ScreenUtils.dip2px(3.33f));
        viewPager.setPageMarginDrawable(R.color.item_interest_bg_normal);
        // The limit equals the page count, so the pager keeps every page alive and the entries in
        // fragments stay instantiated while switching tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (modules.size() > currentIndex) {
                    updateActionBar();
                }
            }
        });
        // Starts at the first page so the updateActionBar call below configures the title bar for
        // page 0 before any selection event.
        currentIndex = 0;

        tabStrip.setViewPager(viewPager);
        // Listener on the tab strip; it duplicates the pager listener's index update and adds page
        // unloading and refreshing.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // unload the web page that is being left
                if (fragments != null && fragments.size() > currentIndex) {
                    // currentIndex still holds the page being left at this point, so the unload
                    // must happen before it is overwritten below.
                    Fragment fragment = fragments.get(currentIndex);
                    if (fragment instanceof WebViewFragment) {
                        ((WebViewFragment) fragment).unloadPage();
                    }
                }

                // Example: moving from tab 0 (a web page) to tab 2 unloads tab 0, sets
                // currentIndex to 2, updates the title bar for module 2, then refreshes child 2
                // unless type is 3.
                currentIndex = position;
                if (modules.size() > currentIndex) {
                    updateActionBar();
                }
                if (fragments != null && fragments.size() > currentIndex && type != 3) {
                    fragments.get(currentIndex).onRestoreState(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With zero or one module the tab row is hidden, since a single tab gives nothing to
        // switch to.
        if (viewPager.getAdapter().getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        // currentIndex is 0 here, so this only needs at least one module to exist.
        if (modules.size() > currentIndex && currentIndex == 0) {
            updateActionBar();
        }

        // Posted so the jump happens after the pager has laid out; ViewPager clamps an
        // initialIndex of -1 to the first page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialIndex);
            }
        });
    }


    /**
     * Pages come from the prebuilt fragments list, titles come from the module names, and the page
     * count comes from modules.
     */
    class ModulePagerAdapter extends FragmentPagerAdapter {

        public ModulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment that the FragmentManager already holds,
            // for example after recreation, instead of calling getItem. Writing that instance back
            // into the list keeps every forwarding method talking to the fragment that is actually
            // attached.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ArticleListFragment && position < fragments.size()) {
                fragments.set(position, (ArticleListFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Counts modules, not fragments; the two sizes match only while the modules list is
            // left unchanged after onCreateView.
            return modules.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return modules.get(position).getModuleName();
        }

    }

    /**
     * Sets the host title bar's right-hand icons for the module at currentIndex; callers first
     * check that modules.size() is greater than currentIndex, because the lookup below has no
     * bounds check of its own.
     */
    public void updateActionBar() {
        ArticleModule module = modules.get(currentIndex);

        if (getActivity() instanceof TitleBarActivity) {
            // OutdoorsSearchActivity is tested before the general TitleBarActivity branch. It only
            // switches the search type to the module type and does not touch the right-hand icons.
            if (getActivity() instanceof OutdoorsSearchActivity) {
                ((OutdoorsSearchActivity) getActivity()).setSearchType(module.getModuleType());
            } else {
                ((TitleBarActivity) getActivity()).setTitlePadding(0);
                // Types 9, 10, 11 and 13 are compared after BarcodeLauncher.resolveModuleType,
                // while 15 is compared as the raw module type; any other type hides the right text
                // and both right icons.
                if (module != null) {
                    if (BarcodeLauncher.resolveModuleType(module.getModuleType()) == 9) {
                        ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_filter_selector);
                        ((TitleBarActivity) getActivity()).setRightIcon2Visible(false);
                    } else if (BarcodeLauncher.resolveModuleType(module.getModuleType()) == 10) {
                        ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_publish_selector);
                        ((TitleBarActivity) getActivity()).setRightIcon2Visible(true);
                        ((TitleBarActivity) getActivity()).setRightIcon2Resource(R.drawable.appbar_filter_selector);
                        ((TitleBarActivity) getActivity()).setTitlePadding(getResources().getDimensionPixelOffset(R.dimen.login_margin_horizontal));
                    } else if (BarcodeLauncher.resolveModuleType(module.getModuleType()) == 11) {
                        ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_publish_selector);
                        ((TitleBarActivity) getActivity()).setRightIcon2Resource(R.drawable.appbar_filter_selector);
                    } else if (BarcodeLauncher.resolveModuleType(module.getModuleType()) == 13) {
                        // The publish and filter icons, with extra title padding, appear only when
                        // this role check passes; otherwise only the filter icon is shown.
                        if (BarcodeLauncher.hasFeature(AppApplication.getUserRole(activity.getInterestId2()), 2)) {
                            ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_publish_selector);
                            ((TitleBarActivity) getActivity()).setRightIcon2Visible(true);
                            ((TitleBarActivity) getActivity()).setTitlePadding(getResources().getDimensionPixelOffset(R.dimen.login_margin_horizontal));
                            ((TitleBarActivity) getActivity()).setRightIcon2Resource(R.drawable.appbar_filter_selector);
                        } else {
                            ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_filter_selector);
                            ((TitleBarActivity) getActivity()).setRightIcon2Visible(false);
                        }
                    } else if (module.getModuleType() == 15) {
                        ((TitleBarActivity) getActivity()).setRightIconResource(R.drawable.appbar_filter_selector);
                        ((TitleBarActivity) getActivity()).setRightIcon2Visible(false);
                    } else {
                        ((TitleBarActivity) getActivity()).setRightTextVisible(false);
                        ((TitleBarActivity) getActivity()).setRightIconVisible(false);
                        ((TitleBarActivity) getActivity()).setRightIcon2Visible(false);
                    }
                }

            }
        }
    }

    /**
     * Passes the coordinates to the visible child only; this does nothing before onCreateView,
     * when fragments is still null.
     */
    public void setLocation(double longitude, double latitude) {
        if (fragments != null && currentIndex < fragments.size()) {
            fragments.get(currentIndex).onLocationChanged(longitude, latitude);
        }
    }

    public void selectPage(int position) {
        if (viewPager != null) {
            // ViewPager does not report a selection when the item is already current, so tapping
            // the current tab refreshes that child directly here.
            if (position == currentIndex) {
                if (fragments != null && fragments.size() > currentIndex) {
                    fragments.get(currentIndex).onRestoreState(null);
                }
            }
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onChildAttached(final BaseFragment child) {
        // Only the child at currentIndex is refreshed, after a 500 ms delay on the main-thread
        // handler, and never when type is 3.
        if (fragments != null && fragments.size() > currentIndex && child.equals(fragments.get(currentIndex)) && type != 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.onRestoreState(null);
                }
            }, 500);
        }
    }

    /**
     * Forwards the string to the current child's onMessage.
     */
    public void setKeyword(String s) {
        if (fragments != null && currentIndex < fragments.size()) {
            fragments.get(currentIndex).onMessage(s);
        }
    }

    public void setModules(List<ArticleModule> modules) {
        // Keeps the caller's list reference without copying it; it has to be set before
        // onCreateView, or no child fragments are built.
        this.modules = modules;
    }

    public void setLoading(boolean isLoading) {
        if (fragments != null && currentIndex < fragments.size()) {
            // Forwards the loading flag to the current child only.
            fragments.get(currentIndex).onStateChanged(isLoading);
        }
    }

    public ArticleModule getCurrentModule() {
        // Returns null when no children exist yet or the index is past the end; otherwise returns
        // the module held by the visible child.
        return (fragments == null || fragments.size() <= currentIndex) ? null : fragments.get(currentIndex).getModule();
    }

    public void setSortKey(String sortKey) {
        if (fragments != null && currentIndex < fragments.size()) {
            // The sort key reaches only the current child, through onContentLoaded.
            fragments.get(currentIndex).onContentLoaded(sortKey);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void reloadCurrent() {
        if (fragments != null && currentIndex < fragments.size()) {
            // Despite its name, this only scrolls the current child back to the top.
            fragments.get(currentIndex).scrollToTop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code is handled only with RESULT_OK and only by the current child; codes
        // 512, 4098 and 1092 also require a specific child class, while 1001 refreshes any child.
        switch (requestCode) {
            case 512:
                if (resultCode == Activity.RESULT_OK) {
                    ArticleListFragment f = fragments.get(currentIndex);
                    if (f instanceof EventListFragment) {
                        if (data != null) {
                            boolean isPraise = false;
                            int joinType = 0;
                            boolean refresh = false;
                            // The containsKey checks keep a missing extra from applying the false
                            // or 0 defaults. Example: extras holding only isJoin=1 call
                            // updateJoinNumber(1) and then saveActivitiesToCache, and leave the
                            // praise state untouched.
                            if (data.getExtras() != null && data.getExtras().containsKey("isPraise")) {
                                isPraise = data.getBooleanExtra("isPraise", false);
                                ((EventListFragment) f).setPraised(isPraise);
                                refresh = true;
                            }
                            if (data.getExtras() != null && data.getExtras().containsKey("isJoin")) {
                                joinType = data.getIntExtra("isJoin", 0);
                                ((EventListFragment) f).updateJoinNumber(joinType);
                                refresh = true;
                            }
                            if (refresh) {
                                ((EventListFragment) f).saveActivitiesToCache();
                            }
                        }
                    } else if (f instanceof ActivityListFragment) {
                        // For this child class, onMessage(null) is used as a plain refresh signal,
                        // without a keyword.
                        f.onMessage(null);
                    }
                }
                break;
            case 4098:
                if (resultCode == Activity.RESULT_OK) {
                    ArticleListFragment f = fragments.get(currentIndex);
                    if (f instanceof NoteListFragment) {
                        f.onMessage(null);
                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes an empty Bundle rather than the null used by the page-selection
                    // refresh paths.
                    fragments.get(currentIndex).onRestoreState(new Bundle());
                }
                break;
            case 1092:
                if (resultCode == Activity.RESULT_OK) {
                    ArticleListFragment f = fragments.get(currentIndex);
                    if (f instanceof MateListFragment) {
                        f.onMessage(null);
                    }
                }
                break;
        }
    }
}
