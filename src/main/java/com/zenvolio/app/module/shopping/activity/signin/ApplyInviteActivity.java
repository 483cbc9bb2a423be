/*
 * Shows a questionnaire fetched from the server as one list, with name and phone fields in the
 * list header, and posts the chosen answers. onCreate builds the views, then loadApplyInfo fetches
 * raw strings. parseQuestions turns those strings into the flat items list and the per-question
 * questionMap, which the adapter and selectAnswer share. Taps on answer rows and edits to either
 * field rerun isFormValid to enable the submit button, and submitApply serializes the selected
 * items through buildApplyInfo.
 */
package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.network.restful.api.request.shop.ApplyInfoGetParam;
import com.zenvolio.app.network.restful.api.request.shop.ApplyInfoGetResponse;
import com.zenvolio.app.network.restful.api.request.shop.ApplyInfoSubmitParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyInviteActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private EditText nameEdit;
    private EditText phoneEdit;
    private Button submitButton;

    private InviteAdapter adapter;

    /**
     * Keyed by question text; each list holds the same InviteItem objects as items, so selecting
     * through the map changes what the adapter draws. It is null until the first successful load.
     */
    private HashMap<String, List<InviteItem>> questionMap;

    private List<String> rawList;
    /**
     * Number of question header rows parsed; it is also the total shown in each n/total counter
     * and the number of selections isFormValid requires.
     */
    private int questionCount = 0;
    /**
     * Flat list in display order: each question's header item (null question, question text in
     * answer) followed by its answer items.
     */
    private List<InviteItem> items = new ArrayList<>();

    /**
     * Filled by isFormValid with question to answer for each selected item; entries are only added
     * or overwritten here, never removed.
     */
    private HashMap<String,String> selectedAnswers = new HashMap<>();

    private void initView() {
        setTitle2(getString(R.string.apply_invite));
        // Inflated with no parent and then attached by addHeaderView, so the fields scroll with
        // the questions and adapter positions shift by one.
        View header = layoutInflater.inflate(R.layout.header_apply_invite,null,false);
        nameEdit = (EditText) header.findViewById(R.id.invite_name);
        phoneEdit = (EditText) header.findViewById(R.id.invite_phone);
        submitButton = (Button) findViewById(R.id.submit);
        // Stays disabled until isFormValid passes; both text watchers and onItemClick re-evaluate
        // it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listview);

        listView.addHeaderView(header);
        adapter = new InviteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A non-empty phone passed in by the caller is shown and locked so it cannot be edited.
        String putPhone = getIntent().getStringExtra("apply_mobile_number");
        if (!TextUtils.isEmpty(putPhone)) {
            phoneEdit.setText(putPhone);
            phoneEdit.setEnabled(false);
        }


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checked on every text change, so the button tracks the current input.
                if (isFormValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFormValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private class InviteAdapter extends BaseAdapter {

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
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed every value getItemViewType returns, which here is 1 or 2.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type){
                // Question header row: the question text is stored in answer, and the counter
                // shows its 1-based position over questionCount, e.g. 2/5 for the second of five
                // questions.
                case 1:{
                    if(convertView == null){
                        convertView = layoutInflater.inflate(R.layout.list_item_business_invite_question, parent, false);
                    }
                    ((TextView) convertView.findViewById(R.id.question_content)).setText(items.get(position).getAnswer());
                    ((TextView) convertView.findViewById(R.id.column)).setText(String.format("%d/%d", items.get(position).getPosition(), questionCount));
                    break;
                }
                case 2:{
                    if(convertView == null){
                        convertView = layoutInflater.inflate(R.layout.list_item_business_invite_answer, parent, false);
                    }
                    TextView textView = (TextView) convertView.findViewById(R.id.answer_content);
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.choose_iv);

                    InviteItem item = items.get(position);
                    // Selection state lives on the item rather than the view, so a recycled view
                    // is redrawn correctly from it.
                    if (item.isSelected()) {
                        imageView.setImageResource(R.drawable.skin_login_select);
                    } else {
                        imageView.setImageResource(R.drawable.skin_login_unselect);
                    }
                    textView.setText(item.getAnswer());
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Header items have a null question and map to type 1; answer rows carry their
            // question text and map to type 2.
            return TextUtils.isEmpty(items.get(position).getQuestion())?1:2;
        }
    }

    /**
     * One list row. For a header row, question is null and answer holds the question text. For an
     * answer row, question holds the owning question text and answer holds the answer text.
     * position is only set on headers.
     */
    static class InviteItem {

        private String question;
        private String answer;
        private int position;
        private boolean selected;

        InviteItem(String question) {
            this.question = question;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private void selectAnswer(InviteItem item) {

        // Looks up the sibling answers by question text and selects by text equality, so one
        // option per question stays selected; two options with the same text would both be
        // selected.
        List<InviteItem> list = questionMap.get(item.getQuestion());

        for (InviteItem one : list) {
            if (one.getAnswer().equals(item.getAnswer())) {
                one.setSelected(true);
            } else {
                one.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private HashMap<String, List<InviteItem>> parseQuestions() {
        // Reset before counting; items is appended to here, not cleared.
        questionCount = 0;
        if (rawList != null) {
            HashMap<String, List<InviteItem>> datas = new HashMap<>();
            List<InviteItem> answer;
            for (String s : rawList) {
                try {
                    // Each raw string is a JSON object whose first key is the question and whose
                    // value is the array of answer texts, e.g. {"Q":["a","b"]} yields a header row
                    // Q followed by rows a and b.
                    JSONObject object = new JSONObject(s);
                    String key = object.keys().next();
                    JSONArray array = object.getJSONArray(key);
                    // Counted only after getJSONArray succeeds, so an entry that fails to parse
                    // adds no rows and does not raise the number of required selections.
                    questionCount++;

                    InviteItem one = new InviteItem(null);
                    one.setAnswer(key);
                    one.setPosition(questionCount);
                    items.add(one);

                    if (array != null) {
                        int length = array.length();
                        answer = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            String value = array.getString(i);
                            InviteItem item = new InviteItem(key);
                            item.setAnswer(value);
                            answer.add(item);
                            items.add(item);
                        }
                        // A repeated question key replaces the earlier answer list in the map,
                        // while both sets of rows stay in items.
                        datas.put(key, answer);
                    }
                } catch (JSONException e) {

                }
            }
            return datas;
        }
        // Returned when no response list has been stored.
        return null;
    }

    /**
     * 拼装填写的答案
     */
    private String buildApplyInfo() throws JSONException {
        // Produces one single-key object per selected item in list order, e.g.
        // [{"Q1":"a"},{"Q2":"c"}]; index grows by one per put, so entries are appended without
        // gaps.
        JSONArray array = new JSONArray();
        JSONObject object;
        int index=0;
        for (InviteItem item : items) {
            if (item.isSelected()) {
                object = new JSONObject();
                object.put(item.getQuestion(), item.getAnswer());
                array.put(index++,object);
            }
        }
        return array.toString();
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        ApplyInfoSubmitParam param = new ApplyInfoSubmitParam();
        // The identifier from CommonUtils is sent as a string, and the field text goes as typed,
        // with no trimming.
        param.setIid(String.valueOf(CommonUtils.getCurrentIid((Context) this)));
        param.setName(nameEdit.getText().toString());
        param.setMobile(phoneEdit.getText().toString());
        // If serializing fails, the request is still sent without apply info.
        try {
            param.setApplyInfo(buildApplyInfo());
        } catch (JSONException e) {}
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // On success the user is told and the screen closes; failures are left to the base
                // listeners.
                if (response.isSuccess()) {
                    CommonUtils.showToast(ApplyInviteActivity.this, getString(R.string.invite_reuslt));
                    finish();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }


    @Override
    public void onRightIconClick() {
        super.onRightIconClick();

    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled here; any other id goes to the base class.
        switch (view.getId()) {
            case R.id.submit:
                submitApply();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_invite_code);
        // initView must run first so the adapter exists when the load response arrives and
        // refreshes it.
        initView();
        loadApplyInfo();
    }

    /**
     * 获取报名信息
     */
    private void loadApplyInfo() {
        ApplyInfoGetParam param = new ApplyInfoGetParam();
        sendRequest(new ApiRequest(param, new MyResponseListener<ApplyInfoGetResponse>(this) {
            @Override
            public void onResponse(ApplyInfoGetResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The response's string list is kept and parsed into items and questionMap
                    // before the list is refreshed.
                    rawList = response.getRet();
                    questionMap = parseQuestions();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header offset; the header row, added without data,
        // returns null and is ignored.
        InviteItem item = (InviteItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        CommonUtils.hideSoftInput(this);
        // Only answer rows change selection; tapping a question header just hides the keyboard.
        if (!TextUtils.isEmpty(item.getQuestion())) {
            selectAnswer(item);
            if (isFormValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * 检测表单完成度
     */
    private boolean isFormValid() {
        int column = 0;
        for (InviteItem item : items) {
            if (item.isSelected()) {
                selectedAnswers.put(item.getQuestion(),item.getAnswer());
                column++;
            }
        }
        // Since selectAnswer keeps one selection per question, this equals questionCount once
        // every question is answered; with no questions loaded it holds with zero selections.
        boolean allSelect = column == questionCount;

        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        // Phone must be exactly 11 characters, all digits, so 12345678901 passes and 1234567890a
        // fails; name must be 2 to 6 characters long.
        boolean normalInfo = !(phone.length() != 11 || !phone.matches("[0-9]+")) && name.length() >= 2 && name.length() <= 6;

        return allSelect && normalInfo;
    }
}
