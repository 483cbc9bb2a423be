/*
 * Builds SharedPreferences key names that are scoped per interest id.
 */
package com.zenvolio.app.api;

import com.zenvolio.core.config.SharedPreferencesIds;

public class GoodsPrefs extends SharedPreferencesIds {

    /**
     * 上一次推荐关键词的存储键
     */
    public static String getRecommendWordsKey(long interestId) {
        return "goods_last_recommend_words" + interestId;
    }

    /**
     * Returns exactly the recommend-words key, so both methods read and write one stored value.
     */
    public static String getRecommendKey(long id) {
        return getRecommendWordsKey(id);
    }
}
