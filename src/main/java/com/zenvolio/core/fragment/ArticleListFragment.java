package com.zenvolio.core.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.handler.ArticleCommentNotifyHandler;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.view.LoadingFooter;

/**
 * One page of a module tab: a pull-to-refresh list of the module's articles with a loading
 * footer. The host passes position and module, and forwards location, message and content
 * events; the page at position 0 listens for comment notifications.
 */
public class ArticleListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ArticleCommentNotifyHandler.ArticleCommentNotifyListener {

    protected int position;
    protected ArticleModule module;
    protected LoadingFooter footer;
    protected PullToRefreshListView listView;
    protected ArticleCommentNotify notify;
    private boolean notifyRegistered;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setModule(ArticleModule module) {
        this.module = module;
    }

    public ArticleModule getModule() {
        return module;
    }

    /**
     * Back to the first row and load the list again.
     */
    public void scrollToTop() {
        if (listView != null) {
            listView.getRefreshableView().setSelection(0);
            listView.setRefreshing(true);
        }
    }

    /**
     * The host is loading (true) or done (false).
     */
    public void onStateChanged(boolean loading) {
    }

    /**
     * Listens for new comment notifications and keeps the latest unread one of the current role.
     */
    public void registerNotify() {
        if (!notifyRegistered) {
            ArticleCommentNotifyHandler.addListener(this);
            notifyRegistered = true;
        }
        long interestId = activity != null ? activity.getInterestId2() : BaseApplication.getCurrentInterestId();
        notify = ArticleCommentNotifyHandler.getCommentNotify2(BaseApplication.getRoleIdByInterestId(interestId));
    }

    @Override
    public void onCommentNotifyChanged(ArticleCommentNotify notify) {
        this.notify = notify;
    }

    /**
     * Puts the message into the page's empty view (id vEmpty) and shows it.
     */
    public void showEmpty(String message) {
        View root = getView() != null ? getView() : rootView;
        if (root == null) {
            return;
        }
        View emptyView = root.findViewById(ResourceIds.Id.vEmpty);
        if (emptyView == null) {
            return;
        }
        TextView textView = findTextView(emptyView);
        if (textView != null) {
            textView.setText(message);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void onContentLoaded(String key) {
    }

    public void onLocationChanged(double longitude, double latitude) {
    }

    public void onMessage(String message) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDestroy() {
        if (notifyRegistered) {
            ArticleCommentNotifyHandler.removeListener(this);
            notifyRegistered = false;
        }
        super.onDestroy();
    }
}
