/*
 * Checks that a post by another role, put straight into the stub server's store, shows on both the
 * square page and the following page of the feed pager once the new user follows that role. The
 * role and post are created under the store's lock, and the follow goes through the
 * /v1/friendships/create call before the tab is clicked, so both pages load after the data exists.
 * The pager fragment is found among the index activity's fragments, and each page's view is
 * searched for the post's unique text.
 */
package com.zenvolio.app3023.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.fragment.FeedPagerFragment;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FeedHomeTest extends AppTest {

    @Test
    public void feedHomeTabShowsAnotherUsersPostInTheSquareAndTheFollowingTimeline() throws Exception {
        SignUp user = SignUp.newUser();
        // System.nanoTime makes the text unique per run, so a match cannot come from another post
        // in the shared store.
        String text = "晨钟 " + System.nanoTime();
        Store store = Feeds.store();
        Role other;
        // Locking the store groups user, role and post creation into one step against any other
        // code that synchronizes on the same store.
        synchronized (store) {
            other = store.createRole(store.createUser("h" + System.nanoTime(), "pw123456"), 3023L,
                    "邻" + System.nanoTime() % 100000, 1, null);
            store.feeds.addPost(other.id, 1, "{\"text\":\"" + text + "\"}", text);
        }
        Feeds.api("/v1/friendships/create", "rid", "" + other.id);

        // the bottom tab 广场 (menu type 9): FeedPagerFragment, its square page (list type 3) first
        View tab = Feeds.text(user.index.findViewById(R.id.rgTab), "广场");
        // The view found by text is the tab's label, so the loop climbs to the first ancestor that
        // has a click listener and clicks that instead.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        Feeds.pass(300);
        FeedPagerFragment home = null;
        // If several FeedPagerFragment instances are attached, the last one wins; if none is, home
        // stays null and the wait below throws.
        for (Fragment f : user.index.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedPagerFragment) {
                home = (FeedPagerFragment) f;
            }
        }
        Feeds.waitText(home.getFeedFragment().getView(), text, 8000);

        // its 关注 page (list type 0): the posts of the roles the user follows
        ViewGroup titles = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabs)).getChildAt(0);
        // Child 1 of the title strip is the second title; the assertion after it confirms the
        // pager moved to page 1.
        titles.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The adapter's item at position 1 gives the following page, whose view is searched for
        // the same text.
        Fragment following = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        Feeds.waitText(following.getView(), text, 8000);
    }
}
