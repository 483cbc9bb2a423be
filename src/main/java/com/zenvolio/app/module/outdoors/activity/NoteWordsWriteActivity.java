/*
 * Single-field text editor that returns the entered text to its caller. launch packs a title, line
 * and length limits, hint and starting text into extras; onCreate applies them to the EditText;
 * confirm returns the text under "text" with RESULT_OK, which getTextResult reads. Confirm stays
 * disabled until the text is non-empty and differs from the starting text.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class NoteWordsWriteActivity extends TitleBarActivity {

    private EditText editor;
    private String initialText;

    /**
     * A 0 for maxLines, minLines or maxLength leaves that limit off; a negative maxLines skips all
     * line setup.
     */
    public static void launch(Activity activity, int requestCode, String title, int maxLines, int minLines, int maxLength, String hint, String content) {
        Intent intent = new Intent(activity, NoteWordsWriteActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("maxLines", maxLines);
        intent.putExtra("minLines", minLines);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("hint", hint);
        intent.putExtra("text", content);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Yields null when the result Intent has no "text" extra.
     */
    public static String getTextResult(Intent data) {
        return data.getStringExtra("text");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_words_write);

        setRightTextOnly("");
        setRightEnabled(false);

        String title = getIntent().getStringExtra("extra_title");
        if (TextUtils.isEmpty(title)) {
            setTitle2("");
        } else {
            setTitle2(title);
        }

        int maxLines = getIntent().getIntExtra("maxLines", 0);
        int minLines = getIntent().getIntExtra("minLines", 0);
        int maxLength = getIntent().getIntExtra("maxLength", 0);
        String hint = getIntent().getStringExtra("hint");
        initialText = getIntent().getStringExtra("text");

        editor = (EditText) findViewById(R.id.editText);
        // maxLines 1 means a single-line field; any other non-negative value adds vertical padding
        // to the scroll view, and only a non-zero value caps the line count.
        if (maxLines >= 0) {
            if (maxLines == 1) {
                editor.setSingleLine();
            } else {
                int margin = (int) getResources().getDimension(R.dimen.margin_vertical);
                findViewById(R.id.scrollView).setPadding(0, margin, 0, margin);
                if (maxLines != 0) {
                    editor.setMaxLines(maxLines);
                }
            }
        }

        if (minLines > 0) {
            editor.setMinLines(minLines);
        }

        if (maxLength > 0) {
            // Length filter caps typed and pasted input at maxLength characters and replaces any
            // filters already set on the field.
            editor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (!TextUtils.isEmpty(hint)) {
            editor.setHint(hint);
        }

        editor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with starting text "abc", typing "abcd" enables confirm, going back to
                // "abc" disables it, and an empty field always disables it.
                if (!TextUtils.isEmpty(s) && (TextUtils.isEmpty(initialText) || !initialText.equals(s.toString()))) {
                    setRightEnabled(true);
                } else {
                    setRightEnabled(false);
                }
            }
        });

        // Text is set after the watcher is added, so the watcher runs once and leaves confirm
        // disabled for unchanged starting text.
        if (!TextUtils.isEmpty(initialText)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            editor.setText(initialText);
            // Cursor at the end of the prefilled text.
            editor.setSelection(initialText.length());
        }
    }

    @Override
    public void onRightIconClick() {
        // Returned untrimmed, exactly as typed.
        String text = editor.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
