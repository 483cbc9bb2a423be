/*
 * Notes screen with three pages: published and under-review notes from ServerNoteFragment with
 * type 1 and 2, and local drafts from NoteDraftFragment. The launch helpers pass the role id, the
 * other-people flag and an optional start page. For someone else's notes, only the first page
 * shows and the tab panel is hidden. The publish icon opens NoteInfoWriteActivity for a result.
 * After 700 ms, RESULT_OK moves to the review page and refreshes it, and 101 moves to drafts and
 * reloads them. The fragments array is shared between the adapter and these result handlers.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.module.outdoors.fragment.NoteDraftFragment;
import com.zenvolio.app.module.outdoors.fragment.ServerNoteFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

public class MyNotesActivity extends TitleBarActivity {
    /**
     * Indexed by page position. getItem fills it lazily, and instantiateItem overwrites it with
     * the fragment the manager actually holds.
     */
    private BaseFragment[] fragments = new BaseFragment[3];
    private ViewPager pager;
    private int pageIndex;
    private long roleId;
    private boolean isOtherPeople;

    private void setupViewPager() {
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setPageMargin(ScreenUtils.dpToPx(3.33f));
        // A limit of 2 keeps all three pages instantiated, so fragments[1] and fragments[2] are
        // set by the time onActivityResult casts them.
        pager.setOffscreenPageLimit(2);
        NotesPagerAdapter adapter = new NotesPagerAdapter
                (getSupportFragmentManager());
        pager.setAdapter(adapter);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip)
                findViewById(R.id.tabs);
        pagerSlidingTabStrip.setIndicatorColorResource(R.color.blue);
        pagerSlidingTabStrip.setTextColor(getResources().getColor(R.color
                .blue));
        pagerSlidingTabStrip.setViewPager(pager);
        // Set after the adapter is attached; pageIndex is 0 when the extra is absent.
        pager.setCurrentItem(pageIndex);
        // Someone else's notes get no tab panel and no publish icon.
        if (isOtherPeople){
            findViewById(R.id.tabPanel).setVisibility(View.GONE);
        }else {
            setRightIconResource(R.drawable.appbar_publish_selector);
        }
    }

    /**
     * A negative pageIndex leaves the extra out, so onCreate falls back to 0: launch opens page 0
     * and launchAtSecondPage opens page 1.
     */
    private static void startAtPage(Activity activity, int pageIndex, long
            roleId, boolean isOtherPeople) {
        Intent intent = new Intent(activity, MyNotesActivity.class);
        intent.putExtra("role_id", roleId);
        intent.putExtra("otherPeople", isOtherPeople);

        if (pageIndex >= 0) {
            intent.putExtra("pageIndex", pageIndex);
        }

        activity.startActivity(intent);
    }

    public static void launch(Activity activity, long roleId, boolean
            isOtherPeople) {
        startAtPage(activity, -1, roleId, isOtherPeople);
    }

    public static void launchAtSecondPage(Activity activity, long roleId,
                                          boolean isOtherPeople) {
        startAtPage(activity, 1, roleId, isOtherPeople);
    }

    @Override
    public void onRightIconClick() {
        Intent intent = new Intent(this, NoteInfoWriteActivity.class);
        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The 700 ms post runs after the result returns; isFinishing guards against
                    // touching the pager of a closing screen.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pager.setCurrentItem(1);
                                ((ServerNoteFragment) fragments[1])
                                        .updateLoadMode();
                            }
                        }
                    }, 700);
                } else if (resultCode == 101) {

                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pager.setCurrentItem(2);
                                ((NoteDraftFragment) fragments[2])
                                        .loadDrafts();
                            }
                        }
                    }, 700);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOtherPeople = getIntent().getBooleanExtra("otherPeople", false);
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        roleId = getIntent().getLongExtra("role_id", 0);

        setContentView(R.layout.activity_my_note);

        setTitle2(getString(R.string.company_note_name));
        setupViewPager();
    }

    public class NotesPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = {"已上线", "审核", "草稿箱"};

        public NotesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Created once per position: 0 is type 1, 1 is type 2, and any other position is the
            // draft list.
            if (fragments[position] == null) {
                if (position == 0) {
                    ServerNoteFragment serverNoteFragment = new
                            ServerNoteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putLong("role_id", roleId);
                    serverNoteFragment.setArguments(bundle);
                    fragments[position] = serverNoteFragment;
                } else if (position == 1) {
                    ServerNoteFragment serverNoteFragment = new
                            ServerNoteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putLong("role_id", roleId);
                    serverNoteFragment.setArguments(bundle);
                    fragments[position] = serverNoteFragment;
                } else {
                    fragments[position] = new NoteDraftFragment();
                }
            }

            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds without calling
            // getItem, so the array is refreshed here.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (BaseFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            // Someone else's notes expose only page 0; otherwise one page per title.
            return isOtherPeople ?1:titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
