/*
 * Builds a two-slot summary of a feed: slot 0 a picture address, slot 1 short text. getFeedSummary
 * picks a content class by the feed's numeric type, parses the JSON content with the shared Gson,
 * then runs the text through replaceActionTags and truncateSummary in that order; reposts unwrap
 * their inner feed through getRepostSummary first. Empty text ends as a single space, so slot 1 is
 * never null or empty.
 */
package com.zenvolio.core.feed.util;

import android.text.TextUtils;

import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedSummaryUtils {

    /**
     * Each <a>...</a> block holds an OperateAction as JSON and becomes that action's con text. One
     * match is handled per call, then it recurses on the result until none is left; null or empty
     * input returns unchanged.
     */
    private static String replaceActionTags(String feedContent) {
        if (!TextUtils.isEmpty(feedContent)) {
            // Lazy match, and [\s\S] lets one block span line breaks without joining two blocks.
            String re = "<a>([\\s\\S]*?)<\\/a>";
            Pattern p = Pattern.compile(re);
            Matcher m = p.matcher(feedContent);
            if (m.find()) {
                String json = m.group(1);
                OperateAction operateAction = GsonUtil.gson.fromJson(json, OperateAction.class);
                // The full match, tags included, so replace drops the markers too; it also
                // replaces any identical copies elsewhere in the string.
                String del = feedContent.substring(m.start(), m.end());
                String con = operateAction.getCon();
                String newString = feedContent.replace(del, con);
                feedContent = replaceActionTags(newString);
            }
        }
        return feedContent;
    }

    /**
     * Handles inner types 1, 2 and 3 only; any other type leaves both slots null. For text the
     * picture is the original sender's image, where getFeedSummary uses an empty string. Text is
     * returned raw; the caller cleans and truncates it.
     */
    private static String[] getRepostSummary(FeedContentRepost feedContentRepost) {
        String[] summaries = new String[2];

        Feed fdi = feedContentRepost.getFeed();
        int type = fdi.getFeedType();
        switch (type) {
            case 1:
                FeedContentText text = GsonUtil.gson.fromJson(fdi.getFeedContent(), FeedContentText.class);
                summaries[0] = fdi.getSenderImg();
                summaries[1] = text.getText();
                break;
            case 2: {
                FeedContentImage feedContentImage = GsonUtil.gson.fromJson(fdi.getFeedContent(), FeedContentImage.class);
                if (feedContentImage.getImages() != null && feedContentImage.getImages().length > 0) {
                    summaries[0] = feedContentImage.getImages()[0];
                }
                summaries[1] = feedContentImage.getText();
                break;
            }
            case 3: {
                FeedContentVideo feedContentImage = GsonUtil.gson.fromJson(fdi.getFeedContent(), FeedContentVideo.class);
                summaries[0] = feedContentImage.getVideoImage();
                summaries[1] = feedContentImage.getText();
                break;
            }
        }

        return summaries;
    }

    public static String[] getFeedSummary(Feed data) {
        String[] summaries = new String[2];
        Gson gson = GsonUtil.gson;

        // Types other than 1, 2, 3, 5 and 8 match no case, giving a null picture and, after the
        // check below, a single-space text.
        int type = data.getFeedType();
        switch (type) {
            case 1: {
                FeedContentText feedContentText = gson.fromJson(data.getFeedContent(), FeedContentText.class);
                summaries[0] = "";
                // Tags are replaced before truncating, so the 50-char limit counts shown text and
                // no tag is cut in half.
                summaries[1] = replaceActionTags(feedContentText.getText());
                summaries[1] = truncateSummary(summaries[1]);
                break;
            }
            case 2: {
                FeedContentImage feedContentImage = gson.fromJson(data.getFeedContent(), FeedContentImage.class);
                if (feedContentImage.getImages() != null && feedContentImage.getImages().length > 0) {
                    summaries[0] = feedContentImage.getImages()[0];
                }
                summaries[1] = replaceActionTags(feedContentImage.getText());
                summaries[1] = truncateSummary(summaries[1]);
                break;
            }
            case 3: {
                FeedContentVideo feedContentImage = gson.fromJson(data.getFeedContent(), FeedContentVideo.class);
                summaries[0] = feedContentImage.getVideoImage();
                summaries[1] = replaceActionTags(feedContentImage.getText());
                summaries[1] = truncateSummary(summaries[1]);

                break;
            }
            case 5: {
                FeedContentRepost feedContentRepost = gson.fromJson(data.getFeedContent(), FeedContentRepost.class);
                String[] repost = getRepostSummary(feedContentRepost);
                summaries[0] = repost[0];
                summaries[1] = replaceActionTags(repost[1]);
                summaries[1] = truncateSummary(summaries[1]);
                break;
            }
            case 8: {
                FeedContentCard feedContentCard = gson.fromJson(data.getFeedContent(), FeedContentCard.class);
                summaries[0] = feedContentCard.getImage();
                summaries[1] = replaceActionTags(feedContentCard.getTitle());
                summaries[1] = truncateSummary(summaries[1]);
                break;
            }
        }
        if (TextUtils.isEmpty(summaries[1])) {
            summaries[1] = " ";
        }
        return summaries;
    }

    /**
     * Cuts text longer than 50 chars to its first 49: 51 chars give 49, while exactly 50 stay
     * whole. Null and empty pass through.
     */
    private static String truncateSummary(String summary) {
        return !TextUtils.isEmpty(summary) && summary.length() > 50 ? summary.substring(0, 49) : summary;
    }
}
