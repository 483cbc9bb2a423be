/*
 * Shows one bnb's detail screen as a single list whose content depends on the selected tab: 1 for
 * info, 2 for rooms, 3 for packages. On view creation it sets the default dates, builds the views,
 * opens tab 1 and requests the bnb detail, which fills the adapter and the title. Switching tabs
 * sets the adapter mode and, for rooms or packages, reloads page 1; scrolling to the list end
 * fetches the next page. The adapter mode, the page counters and the loading flag are shared
 * between the scroll listener, the request callbacks, tab switches and date results from other
 * screens.
 */
package com.zenvolio.app.module.base.bnb.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.bnb.adapter.BnbDetailAdapter;
import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app.module.base.bnb.holder.BnbPopTypeHolder;
import com.zenvolio.app.network.restful.api.request.bnb.BnbDetailResponse;
import com.zenvolio.app.network.restful.api.request.bnb.BnbPackageResponse;
import com.zenvolio.app.network.restful.api.request.bnb.BnbRoomResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ListDividerDecoration;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.ListDialog;

public class BnbDetailFragment extends BaseFragment implements View.OnClickListener, BnbPopTypeHolder.OnTypeSelectedListener {
    private RecyclerView recyclerView;
    private BnbDetailAdapter bnbAdapter;
    /**
     * Read from the fragment arguments in onViewCreated; it defaults to 0 when the "id" extra is
     * absent.
     */
    private long bnbId;
    /**
     * Check-in and check-out are epoch milliseconds; onViewCreated starts them at now and now plus
     * one day, and request 102 results replace them.
     */
    private long checkIn;
    private long checkOut;
    /**
     * Date sent as checkIn for package requests only, kept apart from the room check-in date and
     * updated by request 103 results.
     */
    private long packageDate;
    private View popRootView;
    private LinearLayoutManager layoutManager;
    private View infoLl, houseTypeLl, matingLl;
    private View buttomTool;
    /**
     * True while a scroll-triggered page request is pending, so the scroll listener does not start
     * the same page again; callbacks and switchTab clear it.
     */
    private boolean loading;
    private BnbDetailBean bnb;

    /**
     * Last requested page for rooms and for packages, 1-based; they grow on scroll, go back to 1
     * on a tab switch or date change, and drop by one when a later page fails.
     */
    private int roomPage = 1;
    private int packagePage = 1;

    /**
     * Requests one page of 10 rooms for the current check-in and check-out range and writes it
     * into the adapter, replacing the list for page 1 and appending for later pages.
     */
    private void loadRooms(final int page) {
        ApiParam param = new ApiParam();
        param.putParam("bnbId", bnbId);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.putParam("pageSize", 10);
        param.putParam("pageNumber", page);
        param.putParam("checkIn", checkIn);
        param.putParam("checkOut", checkOut);
        param.setUrl(MallApiUrls.HEAD_SERVER_URL + "/v1/room/getList");
        param.setResponseClazz(BnbRoomResponse.class);

        // The boolean given to the listener and to sendRequest is true only for the first page.
        sendRequest(new ApiRequest(param, new MyResponseListener<BnbRoomResponse>(activity, page == 1) {

            @Override
            public void onResponse(BnbRoomResponse response) {
                super.onResponse(response);
                activity.hideProgress();
                loading = false;
                // The mode check drops a response that arrives after the user has left the rooms
                // tab, so it cannot overwrite the package or info list.
                if (response.isSuccess() && bnbAdapter != null && bnbAdapter.getMode() == 2) {
                    if (page > 1) {
                        // A full page means more may follow: 10 rows sets hasMore, 7 rows clears
                        // it and stops further scroll loading.
                        bnbAdapter.appendRooms(response.getRooms(), response.getRooms().size() >= 10);
                    } else {
                        bnbAdapter.setRooms(response.getRooms(), response.getRooms().size() >= 10);
                    }
                }

            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loading = false;
                // Rolls the counter back only if no newer request or reset has moved it: if page 3
                // fails, roomPage becomes 2 and the next scroll asks for page 3 again; if
                // switchTab has already reset it to 1, it is left alone.
                if (page > 1 && roomPage == page) {
                    roomPage = page - 1;
                }
                activity.hideProgress();
            }
        }), page == 1);
    }

    /**
     * Same paging flow as loadRooms, but it uses packageDate as the only date, targets the package
     * list and only applies results while the adapter is in mode 3.
     */
    private void loadPackages(final int page) {
        ApiParam param = new ApiParam();
        param.putParam("bnbId", bnbId);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.putParam("pageSize", 10);
        param.putParam("pageNumber", page);
        param.putParam("checkIn", packageDate);
        param.setUrl(MallApiUrls.HEAD_SERVER_URL + "/v1/package/getList");
        param.setResponseClazz(BnbPackageResponse.class);
        sendRequest(new ApiRequest(param, new MyResponseListener<BnbPackageResponse>(activity, page == 1) {

            @Override
            public void onResponse(BnbPackageResponse response) {
                super.onResponse(response);
                activity.hideProgress();
                loading = false;
                if (response.isSuccess() && bnbAdapter != null && bnbAdapter.getMode() == 3) {
                    if (page > 1) {
                        bnbAdapter.appendPacks(response.getPacks(), response.getPacks().size() >= 10);
                    } else {
                        bnbAdapter.setPacks(response.getPacks(), response.getPacks().size() >= 10);
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loading = false;
                // Same rollback as for rooms: a failed later page is retried on the next scroll
                // unless the counter has moved on.
                if (page > 1 && packagePage == page) {
                    packagePage = page - 1;
                }
                activity.hideProgress();
            }
        }), page == 1);
    }

    /**
     * Fetches the bnb itself; on success it stores the bean used by the chat and call buttons,
     * shows its name as the title when the host is a TitleBarActivity, and passes it to the
     * adapter.
     */
    private void loadBnbDetail() {
        ApiParam param = new ApiParam();
        param.putParam("bnbId", bnbId);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("rid", AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setUrl(MallApiUrls.HEAD_SERVER_URL + "/v1/bnb/get");
        param.setResponseClazz(BnbDetailResponse.class);
        sendRequest(new ApiRequest(param, new MyResponseListener<BnbDetailResponse>(activity, false) {

            @Override
            public void onResponse(BnbDetailResponse response) {
                super.onResponse(response);
                activity.hideProgress();
                if (response.isSuccess() && bnbAdapter != null) {
                    bnb = response.getBnb();
                    if (activity instanceof TitleBarActivity) {
                        ((TitleBarActivity) activity).setTitle2(bnb.getName());
                    }
                    bnbAdapter.setDetail(bnb);
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                activity.hideProgress();
            }
        }));
    }

    /**
     * Binds the list, the tab buttons and the bottom toolbar, then opens tab 1; switchTab needs
     * bnbAdapter and the three tab views, so it has to stay last.
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bnb_list);
        rootView.findViewById(R.id.bookBnb).setOnClickListener(this);
        rootView.findViewById(R.id.chatTo).setOnClickListener(this);
        rootView.findViewById(R.id.callPhone).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(activity, R.drawable.divider, ScreenUtils.dpToPx(0.33F), false, true));
        bnbAdapter = new BnbDetailAdapter(this, 1, this);
        // popRootView is assigned further down, which still happens before any scroll event can
        // reach this listener.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // The pop view appears once the first row has scrolled out of sight (first visible
                // position 1 or more) and hides again at the top.
                if (firstVisible >= 1) {
                    popRootView.setVisibility(View.VISIBLE);
                } else {
                    popRootView.setVisibility(View.GONE);
                }
                // load the next page once the last item becomes visible
                if (bnbAdapter.getItemCount() - 1 == lastVisible && bnbAdapter.isHasMore() && !loading) {
                    loading = true;
                    if (bnbAdapter.getMode() == 2) {
                        loadRooms(++roomPage);
                    } else if (bnbAdapter.getMode() == 3) {
                        loadPackages(++packagePage);
                    }
                }
            }
        });
        recyclerView.setAdapter(bnbAdapter);

        popRootView = rootView.findViewById(R.id.pop_rootView);
        infoLl = rootView.findViewById(R.id.infoLl);
        infoLl.setOnClickListener(this);
        houseTypeLl = rootView.findViewById(R.id.houseTypeLl);
        houseTypeLl.setOnClickListener(this);
        matingLl = rootView.findViewById(R.id.matingLl);
        matingLl.setOnClickListener(this);
        buttomTool = rootView.findViewById(R.id.buttomTool);
        switchTab(1);
    }

    public long getCheckIn() {
        return checkIn;
    }

    /**
     * Makes type the active tab: 1, 2 or 3 set the selection state, scroll to the top and set the
     * adapter mode, 2 and 3 also reload from page 1, and any other value changes nothing but the
     * loading flag.
     */
    public void switchTab(int type) {
        // Cleared first so a page request still pending from the previous tab cannot block paging
        // in the new one.
        loading = false;
        switch (type) {
            case 1:
                scrollToTop();
                infoLl.setSelected(true);
                houseTypeLl.setSelected(false);
                matingLl.setSelected(false);
                bnbAdapter.setMode(type);
                // The bottom toolbar is only visible on the info tab; the rooms and packages tabs
                // hide it.
                buttomTool.setVisibility(View.VISIBLE);
                break;
            case 2:
                scrollToTop();
                infoLl.setSelected(false);
                houseTypeLl.setSelected(true);
                matingLl.setSelected(false);
                bnbAdapter.setMode(type);
                roomPage = 1;
                loadRooms(roomPage);
                buttomTool.setVisibility(View.GONE);
                break;
            case 3:
                scrollToTop();
                infoLl.setSelected(false);
                houseTypeLl.setSelected(false);
                matingLl.setSelected(true);
                bnbAdapter.setMode(type);
                packagePage = 1;
                loadPackages(packagePage);
                buttomTool.setVisibility(View.GONE);
                break;
        }
    }

    public long getCheckOut() {
        return checkOut;
    }

    /**
     * Routes a type picked through the BnbPopTypeHolder listener into the same path as tapping a
     * tab.
     */
    @Override
    public void onTypeSelected(int type) {
        switchTab(type);
    }

    public long getPackageDate() {
        return packageDate;
    }

    public BnbDetailBean getBnb() {
        return bnb;
    }

    /**
     * Does nothing before initViews has created the layout manager.
     */
    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only with RESULT_OK; missing extras fall back to 0.
        if (resultCode == Activity.RESULT_OK) {
            // Request 102 gives a new check-in and check-out, then reloads page 1 of whichever
            // list is open; a result on the info tab only stores the dates.
            if (requestCode == 102) {
                if (bnbAdapter != null) {
                    checkIn = data.getLongExtra("start_time", 0);
                    checkOut = data.getLongExtra("end_time", 0);
                    if (bnbAdapter.getMode() == 2) {
                        roomPage = 1;
                        loadRooms(roomPage);
                    } else if (bnbAdapter.getMode() == 3) {
                        packagePage = 1;
                        loadPackages(packagePage);
                    }
                }
            } else if (requestCode == 103) {
                if (bnbAdapter != null) {
                    packageDate = data.getLongExtra("start_time", 0);
                    if (bnbAdapter.getMode() == 3) {
                        packagePage = 1;
                        loadPackages(packagePage);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.infoLl:
                switchTab(1);
                break;
            case R.id.houseTypeLl:
                switchTab(2);
                break;
            case R.id.matingLl:
                switchTab(3);
                break;
            // Chat needs the bnb detail with at least one customer account and a positive interest
            // id; otherwise the tap does nothing.
            case R.id.chatTo:
                if (bnb != null && bnb.getCustomers() != null && bnb.getCustomers().size() > 0) {
                    if (activity.getInterestId2() > 0) {
                        // spread users over the customer service accounts by uid
                        int index = (int) (AppApplication.getUserRole(activity.getInterestId2()).getUid() % bnb.getCustomers().size());
                        UserRole role = bnb.getCustomers().get(index);
                        // The chosen account is copied into a Contact, which is passed to
                        // ChatActivity with the extras from=1 and type=1.
                        Contact contact = new Contact();
                        contact.setId(role.getId());
                        contact.setUserId(role.getUid());
                        contact.setImgPath(role.getImgPath());
                        contact.setNickename(role.getNickname());
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("contact", contact);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.callPhone:
                // With one number it calls directly; with more it builds a list dialog with one
                // entry per number, and each entry captures its own phone value.
                if (bnb != null && bnb.getPhoneList() != null && bnb.getPhoneList().size() > 0) {
                    if (bnb.getPhoneList().size() == 1) {
                        CommonUtils.callPhone(activity, bnb.getPhoneList().get(0));
                    } else {
                        ListDialog dialog = new ListDialog();
                        dialog.create(activity);
                        dialog.setTitle("选择电话号码");
                        for (final String phone : bnb.getPhoneList()) {
                            dialog.addItem(phone, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtils.callPhone(activity, phone);
                                }
                            });
                        }
                    }
                }
                break;
            // Booking opens the rooms tab, the same as tapping the room type tab.
            case R.id.bookBnb:
                switchTab(2);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_bnb_detail, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkIn = System.currentTimeMillis();
        packageDate = checkIn;
        // Check-out defaults to one day after check-in: 24*60*60*1000 = 86,400,000 ms.
        checkOut = checkIn + 24 * 60 * 60 * 1000;
        bnbId = getArguments().getLong("id", 0);
        // initViews must come before the next line, because popRootView is only found there; the
        // detail request goes out after the views and the adapter exist.
        initViews();
        popRootView.setVisibility(View.GONE);
        loadBnbDetail();
    }
}
