/*
 * Binds a list of Contact records to ListView rows, each with an optional section header, a round
 * avatar, a name, a label and a check image. getView uses displayMode to decide whether the first
 * rows are fixed entries with drawable-only avatars or ordinary contacts, and only ordinary
 * contacts can show the check image. Names come from a per-role remark when one exists, else from
 * the contact's nickname, and that role lookup goes through the activity. In display mode 2, the
 * new-friend tip view of row 0 is kept in badgeView so setTipVisible can change it after binding.
 */
package com.zenvolio.core.contacts.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by the constructors and setContacts; getCount reports zero when it is
	 * null.
	 */
	private List<Contact> contacts = new ArrayList<>();
	private LayoutInflater inflater;
	private BaseActivity2 activity;
	private BaseFragment fragment;
	private boolean showCheckBox;
	/**
	 * Holds the new-friend tip of the row-0 view bound in display mode 2; it stays null until such
	 * a row is bound, so setTipVisible does nothing before that.
	 */
	private TextView badgeView;
    private Context context;
    /**
     * Selects how many leading positions are fixed entries: mode 0 has none, 1 has two, 2 has
     * three and 3 has one. Any other value treats no row as a contact, so check images stay
     * hidden. The activity constructor leaves it at 0.
     */
    private int displayMode;

	public ContactListAdapter(BaseFragment fragment, LayoutInflater inflater,
			List<Contact> contacts, boolean showCheckBox, int displayMode) {
		this.inflater = inflater;
		this.activity = fragment.activity;
		this.fragment = fragment;
		this.contacts = contacts;
		this.showCheckBox = showCheckBox;
		this.context = fragment.getActivity();
		this.displayMode = displayMode;
	}

	/**
	 * Leaves fragment null and displayMode at 0, so getView always binds Glide to the activity.
	 */
	public ContactListAdapter(BaseActivity2 activity,
			LayoutInflater inflater, List<Contact> contacts,
			boolean showCheckBox) {
		this.inflater = inflater;
		this.context = activity;
		this.contacts = contacts;
		this.activity = activity;
		this.showCheckBox = showCheckBox;
	}
	/**
	 * Indexes the list directly, so a position outside 0..getCount()-1 throws.
	 */
	public Contact getContact(int position) {
		return contacts.get(position);
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Only affects the tip captured while binding row 0 in mode 2; before any such bind the call
	 * is ignored.
	 */
	public void setTipVisible(boolean isShow){
        if (badgeView != null) {
 			badgeView.setVisibility(isShow?View.VISIBLE:View.GONE);
            badgeView.setFocusable(false);
		}
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id names the same contact only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Contact item = getContact(position);
		ContactViewHolder holder;
        boolean contactDisplay = true; // 是否用联系人样式显示
		// Views are recycled: a new row is inflated once and its child views are cached in a
		// ContactViewHolder tag that later binds reuse, which is why every visibility below is set
		// explicitly on each call.
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.list_item_contact_list,
					null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.contact_title_tv);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.ivAvatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.labelView = (TextView) convertView
					.findViewById(R.id.tv_user_label);
			holder.newFriendTip = (TextView) convertView.findViewById(R.id.new_friend_tip_iv);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.ivCheck);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// Reset first because a recycled view may come from row 0 in mode 2, where the tip was
		// shown; only that row turns it back on.
		holder.newFriendTip.setVisibility(View.GONE);

		// A header shows at row 0 and wherever the title differs from the previous row's, so
		// titles A, A, B show headers at rows 0 and 2. A title of "↑" never shows one. getTitle
		// must not return null here.
		if (item.getTitle().equals("↑")) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(item.getTitle());
			} else {
				if (item.getTitle().equals(
						contacts.get(position - 1).getTitle())) {
					holder.titleView.setVisibility(View.GONE);
				} else {
					if (!item.getTitle().equals(
							contacts.get(position - 1).getTitle())) {
						holder.titleView.setVisibility(View.VISIBLE);
						holder.titleView.setText(item.getTitle());
					}
				}
			}
		}
		// Image loads are bound to the activity when there is one, otherwise to the fragment, so
		// they follow that component's lifecycle.
		RequestManager glide_display = null;
		if (activity != null) {
			glide_display = Glide.with(activity);
		} else {
			glide_display = Glide.with(fragment);
		}
        // Fixed rows load an empty path so Glide shows the given placeholder drawable, and they
        // clear contactDisplay. Other rows load a circle-cropped avatar sized by avatar_size_small
        // in both dimensions. For example, in mode 2 rows 0, 1 and 2 are fixed and row 3 is the
        // first contact.
        switch (displayMode) {
            case 0:
                // 联系人有固定样式
                glide_display.load(CommonUtils.buildImageUrl(item.getImgPath(), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small)))
                        .placeholder(R.drawable.placeholder_avatar120)
                        .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarView);
                break;
            case 1:
                if (position == 0) {
                    // 群聊固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_group_chat)).into(holder.avatarView);
                    contactDisplay = false;
                } else if(position==1){
                    // 俱乐部固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_my_clubs)).into(holder.avatarView);
                    contactDisplay = false;
                } else {
                    glide_display.load(CommonUtils.buildImageUrl(item.getImgPath(), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small), context
                            .getResources()
                            .getDimensionPixelSize(R.dimen.avatar_size_small)))
                            .placeholder(R.drawable.placeholder_avatar120)
                            .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarView);
                }
                break;
            case 2:
                if (position == 0) {
                    // 新朋友固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_new_friends)).into(holder.avatarView);
                    contactDisplay = false;
                    // Remembered so setTipVisible can show or hide this tip later without
                    // rebinding.
                    badgeView = holder.newFriendTip;
                    // The unread count is looked up for the current role. The text is set only
                    // when the count is above zero; otherwise the reset above keeps the tip
                    // hidden.
                    long number = ApplyFriendHandler.getInstance().getUnreadCount(BaseApplication.getCurrentRole(activity.getRoleKey()).getId());
                    if (number > 0) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(String.valueOf(number));
                    }
                } else if(position==1){
                    // 群聊固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_group_chat)).into(holder.avatarView);
                    contactDisplay = false;
                } else if (position == 2){
                    // 俱乐部固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_my_clubs)).into(holder.avatarView);
                    contactDisplay = false;
                }else {
                    glide_display.load(CommonUtils.buildImageUrl(item.getImgPath(), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small)))
                            .placeholder(R.drawable.placeholder_avatar120)
                            .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarView);
                }
                break;
            case 3:
                if (position == 0) {
                    // 俱乐部固定样式
                    glide_display.load("").placeholder(ContextCompat.getDrawable(context, R.drawable.skin_my_clubs)).into(holder.avatarView);
                    contactDisplay = false;
                } else {
                    glide_display.load(CommonUtils.buildImageUrl(item.getImgPath(), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small)))
                            .placeholder(R.drawable.placeholder_avatar120)
                            .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarView);
                }
                break;
            default:
                contactDisplay = false;
                break;
        }

        // A remark stored for this contact id under the current role takes precedence; a null or
        // empty remark falls back to the nickname.
        String remark = RemarksHandler.getRemark2(BaseApplication.getCurrentRole(activity.getRoleKey()).getId(), 1, "" + item.getId());
        String name = remark;
        if (TextUtils.isEmpty(name)) name = item.getNickename();
		holder.nameView.setText(name);
		// Stores the contact id on the check view, tying the view to this row's contact.
		holder.checkBox.setTag(item.getId());

		if (TextUtils.isEmpty(item.getLabel())) {
			holder.labelView.setVisibility(View.GONE);
		} else {
			holder.labelView.setVisibility(View.VISIBLE);
			holder.labelView.setText(item.getLabel());
		}
		// Fixed rows never show the check image, even when showCheckBox is true.
		if (showCheckBox && contactDisplay){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}

		// Re-enabled on every bind because a recycled view may have been disabled by a state-0
		// row. States other than 0, 1 and 2 leave the previous image in place.
		holder.checkBox.setEnabled(true);
		switch (item.getIsChecked()) {
		case 0:
			holder.checkBox
					.setImageResource(R.drawable.check_box_disabled);
			holder.checkBox.setEnabled(false);
			break;
		case 1:
			holder.checkBox
					.setImageResource(R.drawable.check_box_checked);
			break;
		case 2:
			holder.checkBox
					.setImageResource(R.drawable.check_box_unchecked);
			break;
		}
		return convertView;
	}

	static class ContactViewHolder {
		TextView titleView;
		ImageView avatarView;
		TextView nameView;
		TextView newFriendTip;
		ImageView checkBox;
		TextView labelView;
	}
}
