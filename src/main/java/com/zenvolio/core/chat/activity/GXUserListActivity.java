/*
 * Shows friends in a four-column grid built from the users JSON extra, and opens the live video of
 * a tapped friend who has a room number.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.chat.adapter.GXOnlineFriendAdapter;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GXUserListActivity extends BaseActivity {

    @BindView(R.id.rv_gx_user)
    RecyclerView rvGxUser;
    private GXOnlineFriendAdapter adapter;
    private GridLayoutManager layoutManager;
    private List<GroupChatMember> members;

    public GXUserListActivity() {
        super(ResourceIds.LayoutRes.activity_gx_users, 3);
    }

    @Override
    public void initData() throws Exception {
        setTitle("查看好友禅修", true);
        // The users extra is a JSON array of GroupChatMember; the same list backs the adapter and
        // the click lookup.
        members = (List<GroupChatMember>) GsonUtil.fromJson(getIntent().getStringExtra("users"), new TypeToken<List<GroupChatMember>>() {}.getType());
        adapter = new GXOnlineFriendAdapter(context, members, 0.25f);
        layoutManager = new GridLayoutManager(context, 4);
        rvGxUser.setLayoutManager(layoutManager);
        rvGxUser.setAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the tapped child back to its adapter position, which indexes members
                // because the adapter was built from that list.
                int position = rvGxUser.getChildAdapterPosition(v);
                String roomNumber = members.get(position).roomNo;
                // Members without a room number get a toast instead of the player; with one,
                // VideoPlayNewVersionActivity opens with it under request code 10.
                if (!TextUtils.isEmpty(roomNumber)) {
                    Intent intent = new Intent(context, VideoPlayNewVersionActivity.class);
                    intent.putExtra("room_number", roomNumber);
                    startActivityForResult(intent, 10);
                } else {
                    showToast("该用户尚未创建直播，请稍后再试");
                }
            }
        });
    }
}
