package com.zenvolio.core.util.listener;

/**
 * Told when a conversation's settings change (e.g. renamed, notifications switched).
 */
public interface OnConversationChangedListener {
    void onEvent();
}
