package com.zenvolio.core.util.listener;

/**
 * 标记接口
 */
public interface ListenerMarker {
}
