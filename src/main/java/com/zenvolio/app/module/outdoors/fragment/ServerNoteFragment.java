/*
 * Shows notes fetched from the server for one role and note type, twenty per page, with
 * pull-to-refresh and load-more when the last item comes into view. Refresh and load-more calls to
 * loadNotes share pageNum, the notes list and the loading footer. loadGeneration makes replies to
 * requests sent before a refresh be ignored. Tapping an item opens a detail or republish screen
 * based on the note's status. For type 1, a long press offers deletion through deleteNote, which
 * removes the note locally once the server confirms. onCreateView reads the type and role id from
 * the arguments and must run before any load, since it creates the list, footer and adapter.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.NoteInfoWriteActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.adapter.NoteDraftAdapter2;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteDelAppParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteDelAppResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNotesGetAppParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNotesGetAppResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.NoteInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.fragment.LazyFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ServerNoteFragment extends LazyFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private long roleId;
    /**
     * Starts at 0; a successful refresh sets it to 2 and each successful load-more adds one.
     */
    private int pageNum;
    private LoadingFooter footer;
    private PullToRefreshListView listView;
    private ArrayList<NoteInfo> notes;
    private NoteDraftAdapter2 adapter;
    /**
     * Read from the "type" argument and sent as the request type; a value of 1 also enables delete
     * on long press.
     */
    private int noteType;
    // Bumped on each refresh so responses to loads sent before it are ignored.
    private int loadGeneration;

    private void loadNotes(final boolean refresh) {
        // Only refreshes start a new generation, so a load-more reply is dropped only if a refresh
        // was sent after it: a load-more sent at generation 3 and then a refresh make generation
        // 4, and the load-more reply is ignored.
        if(refresh){
            loadGeneration++;
        }
        final int generation = loadGeneration;
        ActivityNotesGetAppParam param = new ActivityNotesGetAppParam(AppApplication.getAccessToken());
        param.setApiType(noteType);
        param.setApiIid(activity.getInterestId2());
        param.setApiRid(roleId);
        param.setApiPageNum(refresh ? 1: pageNum);
        param.setApiPageSize(20);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ActivityNotesGetAppResponse>(activity) {
            @Override
            public void onResponse(ActivityNotesGetAppResponse response) {
                super.onResponse(response);
                // A stale reply returns before touching pageNum, the list, the footer or the
                // refresh indicator.
                if(generation != loadGeneration){
                    return;
                }
                if(response.isSuccess()){
                    // pageNum moves only on success, so a failed load-more retries the same page.
                    if(!refresh){
                        pageNum++;
                    }else{
                        pageNum = 2;
                    }
                    if(refresh){
                        notes.clear();
                    }
                    if(response.getNotes() != null){
                        notes.addAll(response.getNotes());
                        // A page of 20 or more means more may follow; fewer ends paging, so 13
                        // notes set the footer to its end state after 500 ms.
                        if(response.getNotes().size() >= 20){
                            footer.setState(LoadingFooter.State.Idle);
                        }else{
                            footer.setState(LoadingFooter.State.TheEnd, 500);
                        }
                        // The empty view is installed only when a refresh returns an empty list.
                        if(refresh && response.getNotes().size() == 0){
                            ensureEmptyView();
                        }
                    }else{
                        footer.setState(LoadingFooter.State.TheEnd, 500);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    footer.setState(LoadingFooter.State.Idle);
                }
                // The refresh indicator is cleared whether the response reports success or not.
                listView.onRefreshComplete();
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                super.onErrorResponse(networkError);
                if(generation != loadGeneration){
                    return;
                }
                footer.setState(LoadingFooter.State.Idle, 500);
                listView.onRefreshComplete();
            }
        });
        sendRequest(request, false);
    }

    private void ensureEmptyView() {
        // Creates the empty view only once, with 8 dp added to its top padding; later calls keep
        // the one already set.
        if (listView.getRefreshableView().getEmptyView() == null) {
            View emptyView = EmptyViewFactory.createEmptyView(inflater, "空空如也o(╯□╰)o");
            emptyView.setPadding(emptyView.getPaddingLeft(), emptyView.getPaddingTop() + ScreenUtils.dpToPx(8),
                    emptyView.getPaddingRight(), emptyView.getPaddingBottom());
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    protected void lazyLoad() {
        // When the lazy fragment loads, it hands off to updateLoadMode.
        updateLoadMode();
    }

    @Override
    public void onLastItemVisible() {
        // Ignores the callback while a load is running or after the last page, so repeated
        // scrolling to the end sends one request at a time and none past the end.
        if (footer.getState() == LoadingFooter.State.Loading || footer.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        footer.setState(LoadingFooter.State.Loading);
        loadNotes(false);
    }

    public void deleteNote(final NoteInfo entity, final BaseActivity2 activity) {
        ActivityNoteDelAppParam param = new ActivityNoteDelAppParam(AppApplication.getAccessToken());
        // The interest and role ids come from the role of the passed activity's current interest,
        // not from the roleId field.
        param.setApiIid(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setApiRid(AppApplication.getUserRole(activity.getInterestId2()).getId());
        param.setApiNoteId(entity.getNoteId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ActivityNoteDelAppResponse>(activity) {
            @Override
            public void onResponse(ActivityNoteDelAppResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    CommonUtils.showToast(activity,"删除成功");
                    // Removes the entity that was long-pressed; the check skips the local update
                    // if the list or the adapter was never created.
                    if(notes != null && adapter != null){
                        notes.remove(entity);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                super.onErrorResponse(networkError);
            }
        });
        activity.sendRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header views to turn the list position into an index into notes.
        NoteInfo entity = notes.get(position - listView.getRefreshableView().getHeaderViewsCount());
        // Statuses 1 and 3 open the detail screen with that status as mode and request code 2.
        // Status 4 opens the editor for republishing with request code 1, passing the tags split
        // on commas, or null when there are none. Other statuses do nothing.
        if(entity.getStatus() == 1){
            OutdoorsDetailActivity.startFromFragment(this, 1, entity.getNoteId(), entity.getTitle(),2);
        }else if(entity.getStatus() == 3){
            OutdoorsDetailActivity.startFromFragment(this, 3,entity.getNoteId(), entity.getTitle(),2);
        }else if(entity.getStatus() == 4){
            String[] split = null;
            if(!TextUtils.isEmpty(entity.getTags())){
                split = entity.getTags().split(",");
            }
            NoteInfoWriteActivity.launchForRepublish(this, 1, entity.getImage(), split, entity.getTitle(), entity.getTripDur(), entity.getDesc(), entity.getContent(), entity.getNoteId());
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadNotes(true);
    }

    public void updateLoadMode(){
        // After 500 ms, starts the refresh only while the list is empty; otherwise it calls
        // setRefreshing(false).
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listView != null){
                    listView.setRefreshing(notes.size() == 0);
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes react to RESULT_OK with the same empty-list check in updateLoadMode.
        switch (requestCode){
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    updateLoadMode();
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_OK){
                    updateLoadMode();
                }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteType = getArguments().getInt("type");
        roleId = getArguments().getLong("role_id");
        rootView = this.inflater.inflate(R.layout.fragment_note_of_server, container, false);
        footer = new LoadingFooter(activity);
        listView = (PullToRefreshListView)rootView.findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // The footer is added as a non-selectable row after the list items.
        listView.getRefreshableView().addFooterView(footer.getView(), null, false);
        listView.getRefreshableView().setOnItemClickListener(this);
        // Only note type 1 gets long-press deletion, confirmed through a two-button dialog.
        if(noteType == 1){
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final NoteInfo entity = notes.get(position - listView.getRefreshableView().getHeaderViewsCount());
                    if(entity != null){
                        final TextDialog dialog = new TextDialog().create(getActivity());
                        dialog.setTitle(String.format("删除此%s？",getString(R.string.company_note_name)));
                        dialog.addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.addButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                deleteNote(entity,activity);
                            }
                        });
                    }
                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for it.
                    return true;
                }
            });
        }
        // The adapter holds this list, so later adds, clears and removes on notes show up after
        // the notify calls.
        notes = new ArrayList<>();
        adapter = new NoteDraftAdapter2(activity, notes);
        listView.setAdapter(adapter);
        return rootView;
    }
}
