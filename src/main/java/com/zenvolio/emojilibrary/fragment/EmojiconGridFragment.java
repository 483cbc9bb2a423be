/*
 * Shows one grid of emoji and sends taps to the hosting activity. The activity is looked up on
 * each tap and checked with instanceof, so an activity that implements neither listener ignores
 * taps. The fragment holds no state of its own.
 */
package com.zenvolio.emojilibrary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.adapter.EmojiconGridAdapter;
import com.zenvolio.emojilibrary.data.EmojiData;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.view.EmojiGridView;

/**
 * One page of emoji (EmojiData.emojis). Cell 20 is the backspace key; a tap on any other cell
 * goes to the activity as OnEmojiconClickedListener, a tap on the backspace key as
 * EmojiconsFragment.OnEmojiconBackspaceClickedListener.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmojiGridView gridView = (EmojiGridView) inflater.inflate(R2.layout.fragment_emojiconpage, container, false);
        gridView.setAdapter(new EmojiconGridAdapter(getActivity(), EmojiData.emojis, false, true));
        gridView.setShowDel(true);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cell 20 is the backspace key, whatever the adapter has there. Every other cell's item is
        // cast to Emojicon, so the adapter must return Emojicon objects at those positions.
        if (position == 20) {
            if (getActivity() instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
                ((EmojiconsFragment.OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
            }
        } else if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }
}
