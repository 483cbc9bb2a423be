/*
 * Builds the emoji panel's view and, only on its first creation, puts an EmojiconGridFragment into
 * the layout's pager container. The two static helpers work on any EditText without touching
 * fragment state, so activities can call them whether or not the panel is shown. Both helpers
 * treat a negative selection start as "no cursor" and act at the end of the text.
 */
package com.zenvolio.emojilibrary.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.text.BreakIterator;

import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.data.Emojicon;

/**
 * The emoji panel: hosts the emoji page (EmojiconGridFragment) and offers the text edits the
 * activities run when an emoji or the backspace key is tapped.
 */
public class EmojiconsFragment extends Fragment {
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_emojicons, container, false);
        // When the fragment is being restored, the child fragment manager brings back the grid
        // fragment itself, so adding another here would stack a second copy in the same container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R2.id.emojis_pager, new EmojiconGridFragment()).commit();
        }
        return view;
    }

    /**
     * Puts the emoji at the cursor, replacing any selection.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no cursor, so the emoji goes at the end of the
        // text.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // The start and end are ordered because a selection made backwards has its start after
            // its end. For example, start 7 and end 3 replace the range [3, 7).
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * Deletes the character (or whole emoji) before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no cursor, the text is treated as having its cursor at the very end.
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // The break iterator finds the previous character boundary, so a surrogate-pair emoji
            // is removed whole. For "a😃" (length 3, cursor at 3), preceding(3) is 1, and [1, 3) is
            // deleted.
            BreakIterator boundary = BreakIterator.getCharacterInstance();
            boundary.setText(text.toString());
            text.delete(boundary.preceding(start), start);
        }
    }
}
