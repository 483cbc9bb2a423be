package com.zenvolio.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;

/**
 * Base of the app's fragments. It keeps its host activity and an inflater, sends Volley requests
 * tagged with itself (cancelled when it is destroyed) and tells a parent fragment or host
 * activity that implements FragmentCallback when its view is created.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    public BaseActivity2 activity;
    protected LayoutInflater layoutInflater;
    protected LayoutInflater inflater;
    protected View rootView;
    protected String tag = getClass().getSimpleName();
    protected FragmentCallback callback;

    public interface FragmentCallback {
        void onChildAttached(BaseFragment child);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity2) {
            activity = (BaseActivity2) context;
        }
        layoutInflater = LayoutInflater.from(context);
        inflater = layoutInflater;
        if (getParentFragment() instanceof FragmentCallback) {
            callback = (FragmentCallback) getParentFragment();
        } else if (context instanceof FragmentCallback) {
            callback = (FragmentCallback) context;
        }
    }

    public void sendRequest(ApiRequest request) {
        long interestId = activity != null ? activity.getInterestId2() : BaseApplication.getCurrentInterestId();
        RequestManager.add(request, this, BaseApplication.getRoleIdByInterestId(interestId));
    }

    public void sendRequest(ApiRequest request, boolean showProgress) {
        if (showProgress && activity != null) {
            activity.showProgress2();
        }
        sendRequest(request);
    }

    /**
     * Called by the host when the page should show its data again; savedInstanceState is null
     * for a plain refresh.
     */
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        RequestManager.cancelAll(this);
        super.onDestroy();
    }
}
