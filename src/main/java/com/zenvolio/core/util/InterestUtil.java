/*
 * Helpers for interest tags: building Tag views, looking up a module's tags, a per-user saved flag
 * in PrefsUtil, and random draws without repeats. The draws come from a fixed pool of color
 * resources or from an index range.
 */
package com.zenvolio.core.util;

import android.content.Context;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.view.tag.Tag;

import java.util.List;
import java.util.Random;

public class InterestUtil {

    /**
     * Color resource ids that randomIndexes(int) draws from; its amount cannot exceed this pool's
     * size.
     */
    private static int[] indexPool={R.color.blue, R.color.orange, R.color.red, R.color.new_tag, R.color.mention_red, R.color.blue_link_color};

    /**
     * color is a color resource id, not an ARGB value. The title gets a leading "#".
     */
    public static Tag createTag(String tagName, int color, Context context) {
        Tag tag = new Tag();

        tag.setTitle("#" + tagName);
        tag.setTextSize(12);
        tag.setTextColorResId(color);
        tag.setPaddingLeft(12);
        tag.setPaddingRight(12);

        return tag;
    }

    /**
     * 列表导航功能等入口获取导航标签
     * @param interestId   兴趣圈itemid
     * @param modeId     板块id
     */
    public static List<String> getModuleTags(long interestId,int modeId){
        try {
            // Any null along this chain, such as an unknown interestId, throws and is caught
            // below, so the caller gets null.
            List<ArticleModule> moduleList = BaseApplication.getUserRoleByInterestId(interestId).getInterest().getModules();
            for (ArticleModule module:moduleList){
                // The first module whose type equals modeId wins; later modules with the same type
                // are ignored.
                if (module.getModuleType()==modeId){
                    return module.getTags();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means either that no module matched or that the lookup failed.
        return null;
    }

    public static void setInterestSaved(long uid, boolean saved) {
        // Stored per user under "interest_tag_" plus uid. An unset key reads back as false.
        PrefsUtil.putBoolean3(interestKey(uid), saved);
    }

    public static boolean isInterestSaved(long uid) {
        return PrefsUtil.getBoolean2(interestKey(uid), false);
    }

    public static int[] randomIndexes(int amount) {
        if (amount <= indexPool.length) {
            // Draws distinct positions 0 to 5 and maps each one to its color resource, so no color
            // repeats. Asking for more than the pool size returns null.
            int indexes[] = randomIndexes(0,indexPool.length-1, amount);
            int[] pooledIndexes = new int[indexes.length];
            for(int i=0;i<indexes.length;i++){
                pooledIndexes[i] = indexPool[indexes[i]];
            }
            return pooledIndexes;
        } else{
            return null;
        }
    }

    public static int[] randomIndexes(int amount,int max) {
        // The amount is clamped to max, so asking for 10 of max 4 returns all four indexes 0 to 3
        // in random order. A max of 0 or less gives to < from and returns null.
        int num=amount>max?max:amount;
        return randomIndexes(0,max-1,num);
    }

    /**
     * 打乱数组index顺序，按顺序在待随机的范围内挑选（无放回抽样），默认顺序为from到to数组
     */
    public static int[] randomIndexes(int from, int to, int amount) {
        // Partial shuffle of the inclusive range from..to. It returns null when the range is empty
        // or amount exceeds its size, and a zero-length array when amount is 0.
        int count = to - from + 1;
        if (to >= from && amount <= count) {
            int[] sample = new int[count];
            for (int i = from; i < from + count; i++) {
                sample[i - from] = i;
            }
            int[] random = new int[amount];
            Random randomGen = new Random();
            for (int i = 0; i < random.length; i++) {
                int lastIndex = count - 1;
                // The remainder lies strictly between -count and count, so its absolute value is
                // always a valid index below count.
                int tempIndex = Math.abs(randomGen.nextInt() % count);
                random[i] = sample[tempIndex];
                // The last live slot is moved into the picked slot and the live range shrinks by
                // one, so no value is drawn twice. Example: from=2, to=5 gives [2,3,4,5]; picking
                // index 1 yields 3 and leaves [2,5,4] live.
                sample[tempIndex] = sample[lastIndex];
                count--;
            }
            return random;
        } else {
            return null;
        }
    }

    private static String interestKey(long uid) {
        return "interest_tag_"+uid;
    }
}
