/*
 * Single callback that decides, for each URL and with a Context, whether the app intercepts it.
 */
package com.zenvolio.core.jsbridge;

import android.content.Context;

/**
 * Description:处理网页中打开的链接，返回 true 表示已处理，网页不再加载它
 */
public interface UrlHandler {

    boolean handleUrl(Context context, String url);
}
