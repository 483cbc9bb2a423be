/*
 * Lists the members of one club, paged by timestamp, with a search box in the list header. The
 * club id and an optional role filter come from the launching intent. loadMembers(0) fetches the
 * first 20 members, and loadNextPage passes the last shown member's add time as the cursor for the
 * next 20. A search sends one request with no practical limit and gives the results to the adapter
 * while members stays as it was. Ending the search hands members back to the adapter. The footer
 * is set to TheEnd after a short page and during a search, and to Idle otherwise.
 */
package com.zenvolio.core.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseListActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersParam;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersResponse;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ClubMembersActivity extends BaseListActivity<ClubMember> implements SearchView.SearchListener {
    /**
     * Read from the "channel_id" extra, and -1 when that extra is absent.
     */
    protected long clubId;
    /**
     * Null means no role filter; the value is passed to the request as it is.
     */
    protected Integer clubRole;
    protected long lastTimestamp;
    /**
     * Full paged member list behind the adapter. Search results go to adapter.setItems instead, so
     * this list keeps the paged data for onSearchEnd to restore.
     */
    protected List<ClubMember> members = new ArrayList<>();

    /**
     * Caches the holder in the row's tag so recycled rows skip the findViewById lookups.
     */
    private ViewHolder getViewHolder(View contentView) {
        ViewHolder holder = (ViewHolder) contentView.getTag();
        if (holder == null) {
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        }
        return holder;
    }

    /**
     * A timestamp of 0 loads the first page, clears members and shows progress. Any other
     * timestamp appends the members found from that point on.
     */
    private void loadMembers(final long timestamp) {
        ClubsMembersParam param = new ClubsMembersParam(BaseApplication.getAccessToken());
        param.setApiCid(clubId);
        param.setApiNumber(20);
        param.setApiQueryTimestamp(timestamp);
        // Empty here, while searchMembers puts the search text in this same field.
        param.setApiRoleNickname("");
        param.setApiClubRole(clubRole);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((ClubsMembersResponse) response);
            }

            protected void handleResponse(ClubsMembersResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (timestamp == 0) {
                        members.clear();
                    }
                    members.addAll(response.getMembers());
                    adapter.notifyDataSetChanged();

                    // Fewer than 20 members, for example 12, marks the end. A full page of exactly
                    // 20, or a failed response, falls through to Idle so paging can continue or
                    // retry.
                    if (response.getMembers().size() < 20) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                        return;
                    }
                }
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
        });
        // Shows the progress indicator only for the first page.
        sendRequestWithProgress(request, timestamp == 0);
    }

    private void searchMembers(String name) {
        // The footer is set to TheEnd first, so scrolling through search results does not page
        // more members in.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        ClubsMembersParam param = new ClubsMembersParam(BaseApplication.getAccessToken());
        param.setApiCid(clubId);
        // Integer.MAX_VALUE as the count together with timestamp 0 asks for every match from the
        // start in one response.
        param.setApiNumber(Integer.MAX_VALUE);
        param.setApiQueryTimestamp(0L);
        param.setApiRoleNickname(name);
        param.setApiClubRole(clubRole);
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((ClubsMembersResponse) response);
            }

            protected void handleResponse(ClubsMembersResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The results replace the adapter's items without touching members, so
                    // onSearchEnd can restore the full list.
                    adapter.setItems(response.getMembers());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequestWithProgress(request, true);
    }

    /**
     * Each row shows the member's nickname and a round avatar; the kick and role views stay hidden
     * on every bind.
     */
    private class MemberAdapter extends DataListAdapter<ClubMember> {

        public MemberAdapter(Context context, List<ClubMember> dataList) {
            super(context, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            if (contentView == null) {
                contentView = inflater.inflate(ResourceIds.LayoutRes.list_item_circle_member, null);
            }

            ViewHolder holder = getViewHolder(contentView);

            ClubMember member = getItem(position);
            UserRole role = member.getRole();

            holder.kickView.setVisibility(View.GONE);
            holder.roleView.setVisibility(View.GONE);
            holder.nameView.setText(role.getNickname());

            // The avatar URL is resized to the small avatar size on both sides, shows a
            // placeholder while loading, and is cut into a circle.
            Glide.with(context)
                    .load(CommonUtils.getResizedImageUrl(role.getImgPath(),
                            context.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small),
                            context.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small)))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar120)
                    .transform(new GlideCircleTransform(context)).into(holder.avatarView);

            return contentView;
        }
    }

    private static class ViewHolder {
        TextView nameView;
        TextView kickView;
        ImageView avatarView;
        TextView roleView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(ResourceIds.Id.tvName);
            kickView = (TextView) convertView.findViewById(ResourceIds.Id.kick_tv);
            avatarView = (ImageView) convertView.findViewById(ResourceIds.Id.ivAvatar);
            roleView = (TextView) convertView.findViewById(ResourceIds.Id.role_type_tv);
        }
    }

    @Override
    protected void loadNextPage() {
        // The add time of the last row in the adapter becomes the query timestamp, and loadMembers
        // appends what is returned.
        lastTimestamp = adapter.getItem(adapter.getCount()-1).getAddTime();
        loadMembers(lastTimestamp);
    }

    @Override
    protected DataListAdapter<ClubMember> createAdapter() {
        // Wraps members, so changes made in loadMembers appear after notifyDataSetChanged.
        return new MemberAdapter(this, members);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View searchHeaderView = getLayoutInflater().inflate(ResourceIds.LayoutRes.header_listview_search, null, false);
        // The search box is added as a list header, so it scrolls with the members.
        listView.getRefreshableView().addHeaderView(searchHeaderView);

        SearchView searchView = (SearchView) searchHeaderView.findViewById(ResourceIds.Id.search_view);
        searchView.setSearchListener(this);

        Intent intent = getIntent();
        clubId = intent.getLongExtra("channel_id", -1);
        // -1 means no role filter
        clubRole = intent.getIntExtra("club_role", -1);
        // Turning -1 into null lets the request leave out the role filter.
        if (clubRole == -1) {
            clubRole = null;
        }
        loadMembers(0);
    }

    @Override
    public void onSearch(String text) {
        searchMembers(text);
    }

    @Override
    public void onSearchEnd() {
        CommonUtils.hideKeyboard(this);
        // Setting the footer back to Idle turns paging on again, and the adapter is handed back
        // the full paged list.
        loadingFooter.setState(LoadingFooter.State.Idle);
        adapter.setItems(members);
        adapter.notifyDataSetChanged();
    }
}
