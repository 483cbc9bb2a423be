/*
 * Lets the user choose which of their saved contacts join an outdoor event, and pick a gathering
 * address and a group for each one, then returns the chosen contacts to the caller. onCreate reads
 * the event and any earlier picks from the intent, parses the event's address and group JSON, and
 * asks the server for the user's contacts. Before the list shows, restoreSelection re-marks the
 * earlier picks. ContactAdapter draws each row and writes address and group choices straight into
 * the contact objects, which the submit handler then checks and returns under the "contact" extra.
 * Adding or editing a contact goes through AddActivityContactActivity, and its result is merged
 * back in onActivityResult.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityAddress;
import com.zenvolio.app.module.outdoors.bean.ActivityContact;
import com.zenvolio.app.module.outdoors.bean.ActivityGroupInfo;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityContactResponse;
import com.zenvolio.app.view.dialog.SelectionPopup;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapping a row toggles that contact's selection through onItemClick; the add and submit buttons
 * in the footer go through onClick.
 */
public class ActivityContactActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the rows on screen; its items are the contact objects that selection and submit read.
     */
    private ContactAdapter adapter;
    /**
     * Parsed from the "obj" extra; its subtype, ID requirement and JSON address and group data
     * decide both the row layout and the submit checks.
     */
    private ActivityInfo activityInfo;
    /**
     * Must be filled before ContactAdapter is built, since its constructor passes this list to the
     * group popup.
     */
    private ArrayList<ActivityGroupInfo> groupInfos;
    /**
     * Earlier picks passed in under "contact"; may be null, and only restoreSelection reads it.
     */
    private ArrayList<ActivityContact> contacts;
    /**
     * From the "type" extra, default 0; when it is 1 or 2, rows hide address and group and submit
     * skips all three checks. It is also forwarded as "from" to the add and edit screens.
     */
    private int type;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            ActivityContact contact = (ActivityContact) data.getSerializableExtra("contact");
            if(requestCode == 1){
                // A newly added contact is appended to the end of the list.
                adapter.addItem(contact);
                adapter.notifyDataSetChanged();
            }else if(requestCode == 2){
                // For an edit, the row with the same id is found and the edited fields are copied
                // into it in place, so the row keeps its selection state and its group name.
                for(ActivityContact item:adapter.getItems()){
                    if(item.getId() == contact.getId()){
                        item.setIdentifyId(contact.getIdentifyId());
                        item.setNickName(contact.getNickName());
                        item.setSex(contact.getSex());
                        item.setMobile(contact.getMobile());
                        item.setAddress(contact.getAddress());

                        adapter.notifyDataSetChanged();
                        // Ids are treated as unique, so the loop stops at the first match.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_add_members:
                // Request code 1 makes onActivityResult append the returned contact.
                Intent intent = AddActivityContactActivity.getAddIntent(this, activityInfo);
                intent.putExtra("from",type);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_submit:
                ArrayList<ActivityContact> contacts = getSelectedContacts();
                if(contacts.size() > 0){
                    for(ActivityContact contact:contacts){
                        // The checks run per selected contact in list order, and the first failure
                        // shows a toast naming that contact and aborts. For example, if two
                        // contacts are selected and the second has no address, its name is shown
                        // and nothing is returned.
                        if(TextUtils.isEmpty(contact.getAddress()) && type != 1 && type != 2){
                            CommonUtils.showToast(ActivityContactActivity.this, "请选择"+contact.getNickName()+"的集合地址");
                            return;
                        }else if(CommonUtils.toInteger(activityInfo.getSubType()) == 3 &&
                                TextUtils.isEmpty(contact.getGroupName()) && type != 1 && type != 2){
                            CommonUtils.showToast(ActivityContactActivity.this, "请选择"+contact.getNickName()+"的分组");
                            return;
                        }else if(activityInfo.getIsNeedIdCode() == 1 && TextUtils.isEmpty(contact.getIdentifyId()) &&
                                type != 1&&type != 2){
                            CommonUtils.showToast(ActivityContactActivity.this, "请编辑"+contact.getNickName()+"，完善身份证信息");
                            return;
                        }
                    }
                    Intent data = new Intent();
                    // ArrayList is Serializable, so all picks travel back as one extra under the
                    // same "contact" key that newIntent uses for input.
                    data.putExtra("contact",contacts);
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    // With nothing selected, the screen stays open and prompts the user to choose
                    // a contact.
                    CommonUtils.showToast(ActivityContactActivity.this, "请选择联系人");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_join_members);

        // The "obj" extra must hold an ActivityInfo; everything below dereferences it.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("obj");

        type = getIntent().getIntExtra("type",0);

        setTitle2(String.format("%s报名", getString(R.string.company_event_name)));

        // The gathering addresses are parsed from the event's JSON and handed to the adapter; if
        // there is only one, getView applies it automatically.
        ArrayList<ActivityAddress> addresses = (ArrayList<ActivityAddress>) GsonUtil.fromJson(activityInfo.getAssembleInfo(), new TypeToken<ArrayList<ActivityAddress>>() {
        }.getType());

        groupInfos = (ArrayList<ActivityGroupInfo>) GsonUtil.fromJson(activityInfo.getEventGroupInfo(), new TypeToken<ArrayList<ActivityGroupInfo>>() {
        }.getType());

        contacts = (ArrayList<ActivityContact>) getIntent().getSerializableExtra("contact");

        ListView listView = (ListView) findViewById(R.id.lv_members);
        // Both views are inflated against the ListView without being attached, so its layout
        // params apply; as header and footer they shift item positions, which onItemClick handles.
        View headerView = getLayoutInflater().inflate(R.layout.header_join_activities_members,listView,false);
        View footerView = getLayoutInflater().inflate(R.layout.footer_join_activities_members,listView,false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        adapter = new ContactAdapter(this,addresses);
        listView.setAdapter(adapter);

        // The add and submit buttons sit in the footer, so they scroll below the last contact.
        footerView.findViewById(R.id.tv_add_members).setOnClickListener(this);
        footerView.findViewById(R.id.btn_submit).setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The list stays hidden until the contact request succeeds.
        findViewById(R.id.content).setVisibility(View.GONE);
        // The role id for the current interest and the user id are the two request parameters.
        long ridId = AppApplication.getCurrentUserRole(getInterestId2()).getId();
        long uid = AppApplication.getCurrentUserId();
        loadContacts(ridId,uid);
    }

    /**
     * Collects, in list order, the rows whose select flag is on; the result is empty when none are
     * selected.
     */
    private ArrayList<ActivityContact> getSelectedContacts(){
        ArrayList<ActivityContact> contacts = new ArrayList<>();
        for(ActivityContact item:adapter.getItems()){
            if(item.isSelect()){
                contacts.add(item);
            }
        }
        return contacts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because a header and footer were added, the parent's adapter is a wrapper whose
        // positions include them; for a header or footer getItem gives null, so those taps are
        // ignored.
        ActivityContact contact = (ActivityContact) parent.getAdapter().getItem(position);
        if (contact != null) {
            // The flag lives on the contact object itself; getView reads it to show or hide the
            // address and group rows.
            contact.setSelect(!contact.isSelect());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Fetches the contact list for the given user and role; the response is parsed into
     * ActivityContactResponse.
     */
    private void loadContacts(long roleId,long uid){
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ACTIVITY_CONTACT_LIST);
        param.setResponseClazz(ActivityContactResponse.class);
        param.putParam("uid",uid);
        param.putParam("rid",roleId);

        ApiRequest request = new ApiRequest(param,new MyResponseListener(this){
            // On success, the content is shown, earlier picks are restored onto the fetched
            // objects, and those objects replace the adapter's items; otherwise the content stays
            // hidden.
            public void handleResponse(ActivityContactResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    restoreSelection(response.getContacts());

                    adapter.setItems(response.getContacts());
                    adapter.notifyDataSetChanged();
                }
            }

            // The listener is untyped, so cast before handling
            @Override
            public void onResponse(Object response) {
                handleResponse((ActivityContactResponse) response);
            }
        },new MyResponseErrorListener(this));

        sendRequest(request);
    }

    /**
     * Each fetched contact is matched by id against the earlier picks and, on a match, is selected
     * and takes the earlier address, group and ID number. For example, with earlier picks {5} and
     * fetched {3, 5}, only 5 comes back selected with its earlier values.
     */
    private void restoreSelection(List<ActivityContact> contacts){
        // If either list is null, nothing is restored and every row starts unselected.
        if(contacts != null && this.contacts != null){
            for(ActivityContact contact:contacts){
                for(ActivityContact ac:this.contacts){
                    if(ac.getId() == contact.getId()){
                        contact.setSelect(true);
                        contact.setGroupName(ac.getGroupName());
                        contact.setIdentifyId(ac.getIdentifyId());
                        contact.setAddress(ac.getAddress());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stored in each row's tag, so the view lookups run once per inflated row instead of on every
     * bind.
     */
    private static class ContactViewHolder {
        TextView nameView;
        ImageView selectView;
        ImageView editView;
        TextView addressView;
        TextView groupView;
        View lineView;

        ContactViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            selectView = (ImageView) view.findViewById(R.id.iv_select);
            editView = (ImageView) view.findViewById(R.id.iv_edit);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            groupView = (TextView) view.findViewById(R.id.tv_group);
            lineView = view.findViewById(R.id.line);
        }
    }

    /**
     * Besides the rows, it owns one address popup and one group popup shared by all rows; each
     * time a popup opens, its item listener is rebound to the contact of the row that opened it.
     */
    private class ContactAdapter extends DataListAdapter<ActivityContact> {

        private SelectionPopup addressDialog;
        private SelectionPopup groupDialog;
        final SelectionPopup.AddressAdapter addressAdapter;
        private SelectionPopup.ActivityGroupAdapter groupAdapter;

        public ContactAdapter(Activity context,ArrayList<ActivityAddress> addresses) {
            super(context);

            // The addresses go to the popup adapter both through its constructor and through
            // setItems.
            addressAdapter = new SelectionPopup.AddressAdapter(context, addresses);
            addressDialog = new SelectionPopup(context);
            addressDialog.setAdapter(addressAdapter);
            addressAdapter.setItems(addresses);
            addressAdapter.notifyDataSetChanged();

            groupDialog = new SelectionPopup(context);
            // Reads the outer groupInfos, so it depends on onCreate having parsed the groups
            // first.
            groupAdapter = new SelectionPopup.ActivityGroupAdapter(context,groupInfos);
            groupDialog.setAdapter(groupAdapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when none is supplied, and every
            // field below is reset on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_join_activities_member,
                        parent, false);
                ContactViewHolder holder = new ContactViewHolder(convertView);
                convertView.setTag(holder);
            }

            ContactViewHolder viewHolder = (ContactViewHolder) convertView.getTag();

            final ActivityContact contact = getItem(position);

            viewHolder.nameView.setText(contact.getNickName());
            if (contact.isSelect()) {
                viewHolder.selectView.setBackgroundResource(R.drawable.skin_single_choice_click);
                // For type 1 or 2, a selected row shows only its name and check mark.
                if(type == 1 || type == 2){
                    viewHolder.addressView.setVisibility(View.GONE);
                    viewHolder.lineView.setVisibility(View.GONE);
                    viewHolder.groupView.setVisibility(View.GONE);
                }else {
                    viewHolder.addressView.setVisibility(View.VISIBLE);
                    viewHolder.lineView.setVisibility(View.VISIBLE);

                    // When exactly one gathering address exists, it is written into the contact
                    // during rendering, so the submit check passes without opening the picker. For
                    // example, with a single address, every selected contact gets that address.
                    if (addressAdapter.getCount() == 1) {
                        viewHolder.addressView.setOnClickListener(null);
                        contact.setAddress(addressAdapter.getItem(0).getAddress());
                    }
                    viewHolder.addressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addressDialog.show();
                            // Marks the address whose text equals the contact's current choice; a
                            // contact with no address leaves every entry unmarked.
                            for (ActivityAddress item : addressAdapter.getItems()) {
                                if (item.getAddress().equals(contact.getAddress())) {
                                    item.setSelect(true);
                                } else {
                                    item.setSelect(false);
                                }
                            }
                            addressAdapter.notifyDataSetChanged();

                            // The listener is set again on every opening and captures this row's
                            // contact, so the pick goes to the row that opened the popup.
                            addressDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    for (ActivityAddress item : addressAdapter.getItems()) {
                                        item.setSelect(false);
                                    }
                                    ActivityAddress address = (ActivityAddress) parent.getAdapter().getItem(position);
                                    address.setSelect(true);
                                    // The choice is stored on the contact, which submit reads; the
                                    // outer notifyDataSetChanged redraws the row's label.
                                    contact.setAddress(address.getAddress());

                                    addressAdapter.notifyDataSetChanged();
                                    notifyDataSetChanged();
                                    addressDialog.dismiss();
                                }
                            });
                        }
                    });

                    // The group row appears only for subtype 3, matching the group check on
                    // submit.
                    if (CommonUtils.toInteger(activityInfo.getSubType()) != 3) {
                        viewHolder.groupView.setVisibility(View.GONE);
                    } else {
                        viewHolder.groupView.setVisibility(View.VISIBLE);

                        // A single group is applied automatically, in the same way as a single
                        // address.
                        if (groupAdapter.getCount() == 1) {
                            viewHolder.groupView.setOnClickListener(null);
                            contact.setGroupName(groupAdapter.getItem(0).getName());
                        }
                        viewHolder.groupView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.show();
                                for (ActivityGroupInfo item : groupAdapter.getItems()) {
                                    if (item.getName().equals(contact.getGroupName())) {
                                        item.setSelect(true);
                                    } else {
                                        item.setSelect(false);
                                    }
                                }
                                groupAdapter.notifyDataSetChanged();

                                // Rebound on each opening so the chosen group is written to this
                                // row's contact.
                                groupDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        for (ActivityGroupInfo item : groupAdapter.getItems()) {
                                            item.setSelect(false);
                                        }
                                        ActivityGroupInfo groupInfo = (ActivityGroupInfo) parent.getAdapter().getItem(position);
                                        groupInfo.setSelect(true);
                                        contact.setGroupName(groupInfo.getName());

                                        groupAdapter.notifyDataSetChanged();
                                        notifyDataSetChanged();
                                        groupDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    // Empty values show a prompt to choose a gathering point or a group instead of
                    // a blank label.
                    if (TextUtils.isEmpty(contact.getAddress())) {
                        viewHolder.addressView.setText("选择集合地");
                    } else {
                        viewHolder.addressView.setText(contact.getAddress());
                    }

                    if (TextUtils.isEmpty(contact.getGroupName())) {
                        viewHolder.groupView.setText("选择分组");
                    } else {
                        viewHolder.groupView.setText(contact.getGroupName());
                    }
                }
            } else {
                // Unselected rows hide the extras, but the stored address and group stay on the
                // contact and reappear if it is selected again.
                viewHolder.selectView.setBackgroundResource(R.drawable.single_choice_unchecked);
                viewHolder.addressView.setVisibility(View.GONE);
                viewHolder.lineView.setVisibility(View.GONE);
                viewHolder.groupView.setVisibility(View.GONE);
            }

            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2 makes onActivityResult update the matching row; the edit
                    // screen is started from the outer activity because the result arrives there.
                    Intent intent = AddActivityContactActivity.getEditIntent((Activity) context,contact,activityInfo);
                    intent.putExtra("from",type);
                    ((Activity)context).startActivityForResult(intent,2);
                }
            });

            return convertView;
        }
    }

    /**
     * Puts the event under "obj" and earlier picks under "contact"; it sets no "type" extra, so
     * onCreate reads 0 unless the caller adds one.
     */
    public static Intent newIntent(Activity context,ActivityInfo activityInfo,ArrayList<ActivityContact> contacts) {
        Intent intent = new Intent(context, ActivityContactActivity.class);
        intent.putExtra("obj", activityInfo);
        intent.putExtra("contact", contacts);
        return intent;
    }
}
