/*
 * BaseAdapter that shows a list of LocalClub records as list_item_me_club rows. It reads directly
 * from the list it is given, so later changes to that list appear after the adapter is refreshed.
 * getView reuses recycled views, and getHolder attaches a ViewHolder to a view's tag on first use.
 * Glide loads a circular avatar for each row in the context of the supplied activity.
 */
package com.zenvolio.core.circle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class LocalClubAdapter extends BaseAdapter {
    private List<LocalClub> clubs;
    /**
     * The inflater is built from the application context, not the activity.
     */
    private LayoutInflater inflater = LayoutInflater.from(BaseApplication.getContext());
    private Activity activity;

    public LocalClubAdapter(List<LocalClub> clubs, Activity act) {
        this.clubs = clubs;
        activity = act;
    }

    /**
     * Creates and tags a holder only the first time a view is seen. Later calls return the same
     * holder, so lookups happen once per view.
     */
    private ViewHolder getHolder(View convertView){
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (null == holder){
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return clubs.size();
    }

    @Override
    public Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is passed in. Otherwise the recycled
        // view and its tagged holder are rebound.
        if (null == convertView){
            convertView = inflater.inflate(R.layout.list_item_me_club,null);
        }
        ViewHolder holder = getHolder(convertView);
        LocalClub club = clubs.get(position);
        holder.nameText.setText(club.getClubName());
        // A null member count clears the text view, so a recycled row does not keep the
        // previous club's value.
        if (null != club.getMemberNum()) {
            holder.membersText.setText(club.getMemberNum() + "人");
        } else {
            holder.membersText.setText("");
        }
        // Set on every call, so a recycled row always shows the current club's location.
        holder.locText.setText(club.getLoc());
        Glide.with(activity).load(CommonUtils.buildImageUrl(club.getImgPath(),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_club_icon)
                .transform(new GlideCircleTransform(activity)).into(holder.avatar);
        return convertView;
    }

    private static class ViewHolder{
        private TextView nameText;
        private TextView membersText;
        private TextView locText;
        private ImageView avatar;

        /**
         * Looks up the four child views once per inflated row.
         */
        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.club_name_tv);
            membersText = (TextView) view.findViewById(R.id.club_members_tv);
            locText = (TextView) view.findViewById(R.id.club_loc_tv);
            avatar = (ImageView) view.findViewById(R.id.club_iv);
        }
    }
}
