package com.zenvolio.emojilibrary.ui;

import android.support.v4.app.Fragment;

/**
 * The fragment that shows sticker grids; adapters load their pictures with Glide bound to it.
 */
public class EmojiHost extends Fragment {
}
