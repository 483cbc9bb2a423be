/*
 * Lists phone contacts with name, number and a check icon, and puts a letter header above the
 * first row of each letter group. It keeps the caller's list itself, so changes to that list
 * appear after notifyDataSetChanged.
 */
package com.zenvolio.core.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds.DrawableRes;
import com.zenvolio.core.ResourceIds.Id;
import com.zenvolio.core.ResourceIds.LayoutRes;
import com.zenvolio.core.contacts.activity.PhoneContactInviteActivity.Contact2;

import java.util.ArrayList;

public class PhoneContactAdapter extends BaseAdapter {

  /**
   * The initial empty list is replaced in the constructor by the caller's list object.
   */
  private ArrayList<Contact2> items = new ArrayList<Contact2>();
  private LayoutInflater inflater;

  public PhoneContactAdapter(ArrayList<Contact2> items, Context context) {
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so an item's id changes when rows before it are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Contact2 item = items.get(position);
    ViewHolder vh = null;
    if (convertView == null) {
      vh = new ViewHolder();
      convertView = inflater.inflate(LayoutRes.list_item_contact_phone, null);
      vh.name = (TextView) convertView.findViewById(Id.contact_name_tv);
      vh.phoneNumber = (TextView) convertView.findViewById(Id.contact_phone_num_tv);
      vh.title = (TextView) convertView.findViewById(Id.title_tv);
      vh.checkBox = (ImageView) convertView.findViewById(Id.choose_iv);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    // Header is hidden first, so a recycled row drops a header left from its previous use.
    vh.title.setVisibility(View.GONE);
    // Headers assume the list is sorted by letter: one shows at position 0 and wherever the letter
    // differs from the row above. For example, letters A, A, B show headers on rows 0 and 2.
    if (position == 0) {
      vh.title.setVisibility(View.VISIBLE);
      vh.title.setText(item.letter);
    } else if (item.letter.equals(items.get(position - 1).letter)) {
      vh.title.setVisibility(View.GONE);
    } else if (!item.letter.equals(items.get(position - 1).letter)) {
      vh.title.setVisibility(View.VISIBLE);
      vh.title.setText(item.letter);
    }
    vh.name.setText(item.name);
    vh.phoneNumber.setText(item.phone);
    // The check icon carries the row's phone number as its tag.
    vh.checkBox.setTag(item.phone);
    // The icon mirrors item.selected. Toggling a row means changing the item and then redrawing the
    // list.
    if (item.selected) {
      vh.checkBox.setImageResource(DrawableRes.check_box_checked);
    } else {
      vh.checkBox.setImageResource(DrawableRes.check_box_unchecked);
    }
    return convertView;
  }


  static class ViewHolder {
    TextView name;
    TextView phoneNumber;
    TextView title;
    ImageView checkBox;
  }
}
