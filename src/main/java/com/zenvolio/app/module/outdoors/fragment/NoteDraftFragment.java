/*
 * Lists note drafts stored locally for the user's role in the current interest and keeps that list
 * in step with the editing screen. loadDrafts reads the drafts on a background task. Back on the
 * main thread, it refills the shared drafts list the adapter displays and shows or removes an
 * empty view in the root FrameLayout. For request code 100, onActivityResult removes a draft by id
 * after 500 ms when the editor returns RESULT_OK. When the editor returns 101, it reloads that one
 * draft from the database. onCreateView must run before loadDrafts, since it creates the list and
 * the adapter.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.NoteInfoWriteActivity;
import com.zenvolio.app.module.outdoors.adapter.NoteDraftAdapter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.handler.NoteDraftHelper;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ListDividerDecoration;
import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteDraftFragment extends BaseFragment{

    /**
     * The same list object the adapter was built with, so it is changed in place and never
     * replaced.
     */
    private ArrayList<NoteDraft> drafts;
    private NoteDraftAdapter adapter;
    private View emptyView;

    // returns -1 when the draft is not in the list
    private int indexOfDraft(final long noteDraftDataId) {
        for (int i = 0; i < drafts.size(); i++) {
            if (drafts.get(i).getId() == noteDraftDataId) {
                return i;
            }
        }
        return -1;
    }

    public void removeEmptyView(){
        if(emptyView != null){
            ((FrameLayout)rootView).removeView(emptyView);
        }
    }

    public void loadDrafts(){
        activity.showProgress2();
        CommonUtils.executeAsync(new AsyncTask<Object, Object, List<NoteDraft>>() {
            @Override
            protected List<NoteDraft> doInBackground(Object... params) {
                // Runs off the main thread; the role id comes from the user role for the host
                // activity's current interest.
                return NoteDraftHelper.getNoteDraftList(AppApplication.getUserRole(activity.getInterestId2()).getId()); //查询草稿信息
            }

            @Override
            protected void onPostExecute(List<NoteDraft> noteDrafts) {
                // Results that arrive after the host activity has started finishing are dropped,
                // and the progress indicator is left as it is.
                if(!activity.isFinishing()){
                    activity.hideProgress();
                    // The list is cleared before refilling, so a reload replaces the rows rather
                    // than appending to them.
                    drafts.clear();
                    // A null result and an empty result both lead to the empty view.
                    if(noteDrafts != null && noteDrafts.size()>0){
                        drafts.addAll(noteDrafts);
                        adapter.notifyDataSetChanged();
                        removeEmptyView();
                    }else{
                        showEmptyView();
                    }
                }
            }
        });
    }

    public void showEmptyView(){
        // A view that already has a parent cannot be added again, so an attached empty view is
        // removed and a fresh one created; a view that exists but is detached is reused.
        if(emptyView == null || emptyView.getParent() != null){
            if(emptyView != null && emptyView.getParent() != null){
                removeEmptyView();
            }
            emptyView = EmptyViewFactory.createEmptyView(inflater,"没有草稿");
        }
        ((FrameLayout)rootView).addView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 100:
                if(resultCode == Activity.RESULT_OK){
                    // The row is looked up and removed 500 ms later.
                    final long noteDraftId = NoteInfoWriteActivity.getNoteDraftId(data);
                    // The lookup runs inside the delayed runnable, so it uses the list as it
                    // stands 500 ms later; nothing happens once the fragment is detached or the id
                    // is gone.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int index = indexOfDraft(noteDraftId);
                            if(!isDetached() && index >= 0){
                                drafts.remove(index);
                                adapter.notifyItemRemoved(index);
                                if(drafts.size() == 0){
                                    showEmptyView();
                                }
                            }
                        }
                    }, 500);
                }else if(resultCode == 101){
                    // Result code 101 reloads just that draft from the database and puts it back
                    // at the same index, leaving the other rows unchanged.
                    long id = NoteInfoWriteActivity.getNoteDraftId(data);
                    int index = indexOfDraft(id);
                    if(index >= 0){
                        NoteDraft entity = NoteDraftHelper.getNoteDraft(id);
                        drafts.set(index, entity);
                        adapter.notifyItemChanged(index);
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater field, not the method parameter.
        rootView = this.inflater.inflate(R.layout.fragment_note_of_drafts, container, false);
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.color.transparent,
                ScreenUtils.dpToPx(8), false, true));
        drafts = new ArrayList<>();
        adapter = new NoteDraftAdapter(activity, this, drafts);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The drafts are read again each time the view is created.
        loadDrafts();
    }
}
