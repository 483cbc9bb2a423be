/*
 * Builds the whole chat panel at once as two parallel lists: pages, and the tabs in the strip.
 * Index i of one list always belongs to index i of the other. The pager and the tab strip follow
 * each other both ways through these indices. Packages come from EmojiManager.getPackages when the
 * view is created. If EmojiManager.init has not filled that list yet, only the emoji page is
 * shown. Taps go to the host activity only when it implements the matching listener interface, and
 * are dropped otherwise.
 */
package com.zenvolio.emojilibrary.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.adapter.EmojiconGridAdapter;
import com.zenvolio.emojilibrary.adapter.EmoticonAdapter;
import com.zenvolio.emojilibrary.bean.EmoticonBean;
import com.zenvolio.emojilibrary.data.EmojiData;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.model.EmoticonTabs.Tab;
import com.zenvolio.emojilibrary.ui.EmojiHost;
import com.zenvolio.emojilibrary.util.EmojiManager;
import com.zenvolio.emojilibrary.view.EmojiGridView;
import com.zenvolio.emojilibrary.view.ToolBarEmoticonView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat panel: one page of emoji, then one page per installed sticker package, with a tab
 * strip below. Emoji taps reach the activity as EmojiconGridFragment.OnEmojiconClickedListener
 * and EmojiconsFragment.OnEmojiconBackspaceClickedListener, sticker taps as
 * OnEmoticonClickListener.
 */
public class EmoticonTabs extends EmojiHost {
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public interface OnEmoticonClickListener {
        void onEmoticonClicked(EmoticonBean.Emoticon emoticon);
    }

    public static EmoticonTabs newInstance(boolean useSystemDefault) {
        EmoticonTabs fragment = new EmoticonTabs();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void input(EditText editText, Emojicon emojicon) {
        EmojiconsFragment.input(editText, emojicon);
    }

    public static void backspace(EditText editText) {
        EmojiconsFragment.backspace(editText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_emotion, container, false);
        final ViewPager pager = (ViewPager) view.findViewById(R2.id.emoticonPager);
        final ToolBarEmoticonView toolBar = (ToolBarEmoticonView) view.findViewById(R2.id.emotionTypeLL);

        // The two lists are filled in step, so tabs.indexOf(tab) is also the index of the tab's
        // page.
        final List<View> pages = new ArrayList<View>();
        final List<Tab> tabs = new ArrayList<Tab>();
        pages.add(createEmojiPage(inflater, pager));
        // The emoji tab shows a bundled drawable with no path. Each package tab below uses 0 and
        // an icon file inside its own package directory, which matches Tab's two forms.
        tabs.add(new Tab(R2.drawable.emoji_1f603, null));
        for (EmoticonBean bean : EmojiManager.getPackages()) {
            // For example, pkgid 12 gives <files>/emoticon/12. The same directory is handed to the
            // page, so its adapter and grid read that package's files.
            String dir = EmojiManager.getPackageDir(getActivity(), bean.getPkgid());
            pages.add(createEmoticonPage(inflater, pager, dir, bean));
            tabs.add(new Tab(0, dir + File.separator + bean.getIcon()));
        }

        // Every page view is made up front and kept in the list. instantiateItem only attaches the
        // ready view, and destroyItem only detaches it, so a page scrolled back into range is the
        // same view, not a new one.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view itself, so the identity check matches a page
                // to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        toolBar.setData(tabs);
        toolBar.setEvent(new ToolBarEmoticonView.OnTabSelectListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Tab does not override equals, so indexOf finds the very Tab instance built
                // above.
                pager.setCurrentItem(tabs.indexOf(tab));
            }
        });
        // A swipe moves the highlighted tab, which completes the two-way link with the tab
        // listener above.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                toolBar.setCurrentItem(position);
            }
        });
        return view;
    }

    /**
     * Builds the emoji page over the library's emoji data, with the delete key turned on for the
     * grid.
     */
    private View createEmojiPage(LayoutInflater inflater, ViewGroup parent) {
        EmojiGridView gridView = (EmojiGridView) inflater.inflate(R2.layout.fragment_emojiconpage, parent, false);
        gridView.setAdapter(new EmojiconGridAdapter(getActivity(), EmojiData.emojis, false, true));
        gridView.setShowDel(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at position 20 sends a backspace to the activity instead of an emoji.
                // Every other position sends the Emojicon the adapter holds there.
                if (position == 20) {
                    if (getActivity() instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
                        ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
                    }
                } else if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
                    ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
                            .onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        return gridView;
    }

    /**
     * Builds the grid of one sticker package. The adapter receives this fragment, and the grid and
     * adapter receive the package directory that the file names are resolved against.
     */
    private View createEmoticonPage(LayoutInflater inflater, ViewGroup parent, String dir, EmoticonBean bean) {
        EmojiGridView gridView = (EmojiGridView) inflater.inflate(R2.layout.fragment_grid, parent, false);
        EmoticonAdapter adapter = new EmoticonAdapter(getActivity(), this);
        adapter.setDirectory(dir);
        adapter.setEmoticons(bean.getEmoticons());
        gridView.setAdapter(adapter);
        gridView.setPath(dir);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item handed on is the adapter's EmoticonBean.Emoticon at the tapped
                // position.
                if (getActivity() instanceof OnEmoticonClickListener) {
                    ((OnEmoticonClickListener) getActivity())
                            .onEmoticonClicked((EmoticonBean.Emoticon) parent.getItemAtPosition(position));
                }
            }
        });
        return gridView;
    }
}
