/*
 * Builds styled Spanned text in several passes. First http and https links become clickable spans
 * that open H5Activity. Then club mentions, user names and embedded JSON actions get their own
 * clickable spans, and action markup is replaced by its display text. Passes that change text
 * length work on a SpannableStringBuilder. Every click handler except the user span first checks a
 * long_click view tag so that a long press does not also fire a click.
 */
package com.zenvolio.core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.role.RoleIntentFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {

    public static Spanned linkify(String subject) {
        // Uses the application context, which is why the spans add FLAG_ACTIVITY_NEW_TASK when
        // starting activities.
        return linkify(subject, BaseApplication.getContext());
    }

    public static Spanned linkify(String subject, int color) {
        return linkify(subject, BaseApplication.getContext(), color);
    }


    public static Spanned linkify(String subject, Context context) {
        SpannableString ss = new SpannableString(subject);
        addUrlSpans2(context, ss);
        return ss;
    }


    public static Spanned linkify(String subject, Context context, int color) {
        SpannableString ss = new SpannableString(subject);
        addUrlSpans(context, ss, color);
        return ss;
    }


    private static void addUrlSpans(Context context, SpannableString ss, int color) {
        Pattern patternLink = Pattern.compile("(http:|https:)//[A-Za-z0-9\\._\\?%&+\\-=/#:,]*");
        Matcher matcher = patternLink.matcher(ss);
        while (matcher.find()) {
            String link = matcher.group();
            UrlSpan span = new UrlSpan(context, link, color);
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the link.
            ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void addUrlSpans2(Context context, SpannableString ss) {
        Pattern patternLink = Pattern.compile("(http:|https:)//[A-Za-z0-9\\._\\?%&+\\-=/#:,]*");
        Matcher matcher = patternLink.matcher(ss);
        while (matcher.find()) {
            String link = matcher.group();
            UrlSpan span = new UrlSpan(context, link);
            ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class UrlSpan extends ClickableSpan implements View.OnClickListener {
        private Context context;
        private String url;
        /**
         * A color resource id, resolved through getResources in updateDrawState.
         */
        private int colorRes;

        private UrlSpan(Context context, String url) {
            this.context = context;
            this.url = url;
            this.colorRes = ResourceIds.ColorRes2.blue_link_color;
        }

        private UrlSpan(Context context, String url, int color) {
            this.context = context;
            this.url = url;
            this.colorRes = color;
        }

        @Override
        public void onClick(View view) {
            // A long-click handler sets this tag; the click that follows clears it and does
            // nothing else, so the link opens only on a plain tap.
            if (view.getTag(ResourceIds.Id.long_click) != null) {
                view.setTag(ResourceIds.Id.long_click, null);
            } else {
                Intent i = new Intent(context, H5Activity.class);
                i.putExtra("url", url);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Resolves the color resource each time the text is drawn and turns off the default
            // underline.
            ds.setColor(context.getResources().getColor(colorRes));
            ds.setUnderlineText(false);
        }
    }


    private static void addClubSpans(Context context, SpannableString ss) {
        addClubSpans(context, ss, 0, 0, null);
    }

    /**
     * Each match becomes a ClubLinkSpan carrying the same club id, role and logo.
     */
    private static void addClubSpans(Context context, SpannableString ss, long cid, int role, String club_logo) {
        Pattern patternLink = Pattern.compile("");
        Matcher matcher = patternLink.matcher(ss);
        while (matcher.find()) {
            String link = matcher.group();
            ClubLinkSpan span = new ClubLinkSpan(context, link, cid, role, club_logo);
            ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void addUserSpan(Context context, SpannableString ss, String nickname, long uid) {
        Pattern patternLink = Pattern.compile("");
        Matcher matcher = patternLink.matcher(ss);
        while (matcher.find()) {
            String link = matcher.group();
            // Names are compared after trimming, and only the first equal match is linked.
            if (link.trim().equals(nickname.trim())) {
                ss.setSpan(new IdLinkSpan(context, uid), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
    }

    private static void addClubSpans(Context context, SpannableStringBuilder ss, long cid, int role, String club_logo) {
        Pattern patternLink = Pattern.compile("");
        Matcher matcher = patternLink.matcher(ss);
        while (matcher.find()) {
            String link = matcher.group();
            ClubLinkSpan span = new ClubLinkSpan(context, link, cid, role, club_logo);
            ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span is set before its text is replaced with "", so the span's range collapses
            // with the removed text.
            ss.replace(matcher.start(), matcher.end(), "");
        }
    }

    private static class ClubLinkSpan extends ClickableSpan implements View.OnClickListener {
        private Context context;
        private String subject;
        private int colorRes;
        private long clubId;
        private int clubRole;
        private String clubLogo;

        private ClubLinkSpan(Context context, String subject, long clubId, int clubRole, String club_logo) {
            this.context = context;
            this.subject = subject;
            this.colorRes = ResourceIds.ColorRes2.blue_link_color;
            this.clubId = clubId;
            this.clubRole = clubRole;
            this.clubLogo = club_logo;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag(ResourceIds.Id.long_click) != null) {
                view.setTag(ResourceIds.Id.long_click, null);
            } else {
                Intent i = new Intent(context, FeedListActivity.class);
                i.putExtra("type", 4);
                // Drops the first and last characters, for example "xabcx" gives "abc"; subject
                // must be at least two characters long.
                i.putExtra("subject", subject.substring(1, subject.length() - 1));
                i.putExtra("club_id", clubId);
                i.putExtra("club_logo", clubLogo);
                i.putExtra("club_role", clubRole);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(colorRes));
            ds.setUnderlineText(false);
        }
    }

    private static class IdLinkSpan extends ClickableSpan implements View.OnClickListener {
        private Context context;
        private long id;

        private IdLinkSpan(Context context, long id) {
            this.id = id;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // No long_click check here, so any tap opens the role page built for this id.
            Intent i = RoleIntentFactory.createRoleIntent(context, id);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceIds.ColorRes2.blue_link_color));
            ds.setUnderlineText(false);
        }
    }


    public static Spanned linkifyClubs(String body, BaseActivity2 context) {
        SpannableString ss = new SpannableString(body);
        addClubSpans(context, ss);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Copying into a builder keeps the spans and allows the later replace calls that change
        // the text length.
        builder.append(ss);
        return builder;
    }


    public static Spanned linkifyClubs(String body, BaseActivity2 context ,int color) {
        SpannableString ss = new SpannableString(body);
        addUrlSpans(context, ss, color);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ss);
        // Actions here are linked without the "* " prefix and icon.
        addActionSpans(context, builder, false);
        return builder;
    }

    public static Spanned linkifyClubs(String body, BaseActivity2 context, long cid, int role, String club_logo) {
        SpannableString ss = new SpannableString(body);
        addUrlSpans2(context, ss);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ss);
        addClubSpans(context, builder, cid, role, club_logo);
        addActionSpans(context, builder, true);
        return builder;
    }

    /**
     * Handles one action per call and then recurses on the edited builder, because each replace
     * shifts later positions and invalidates the old matcher. It stops when nothing matches. Any
     * failure, such as unparseable JSON, is caught and passed to LogUtil2.logError, which outputs
     * nothing.
     */
    private static void addActionSpans(BaseActivity2 context, SpannableStringBuilder builder, boolean note) {
        try {
            Pattern patternAction = Pattern.compile("");
            Matcher matcher = patternAction.matcher(builder);
            if (matcher.find()) {
                OperateAction act = GsonUtil.gson.fromJson(matcher.group(1), OperateAction.class);
                if(note){
                    // In note mode the display text gets a "* " prefix; its first character is
                    // later covered by the link icon.
                    act.setCon("* "+act.getCon());
                }
                // The replacement starts at matcher.start(), so that offset stays valid after the
                // edit.
                builder.replace(matcher.start(), matcher.end(), act.getCon());
                ActionSpan span = new ActionSpan(context, act);
                // The end works out to start plus the display length. Example: a 30-character
                // match at 10 with display text "Open" gives 10 - 14.
                builder.setSpan(span, matcher.start(), matcher.end() - (matcher.group().length() - act.getCon().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(note)
                    builder.setSpan(new CenteredImageSpan(context, ResourceIds.DrawableRes2.feed_link_44), matcher.start(), matcher.start() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                addActionSpans(context, builder,note);
            }
        }catch (Exception e){
            LogUtil2.logError("filterAction",e.getMessage()+"");
        }
    }

    private static class ActionSpan extends ClickableSpan implements View.OnClickListener {
        private BaseActivity2 activity;
        private OperateAction action;

        private ActionSpan(BaseActivity2 context, OperateAction action) {
            this.activity = context;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag(ResourceIds.Id.long_click) != null) {
                view.setTag(ResourceIds.Id.long_click, null);
            } else {
                ActionDispatcher.dispatch(activity,action);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(ResourceIds.ColorRes2.blue_link_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * ImageSpan that centers its drawable vertically on the text line instead of aligning it to
     * the baseline.
     */
    public static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Context context, int drawableRes) {
            super(context, drawableRes);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Offsets the drawable to the middle of the line box. Example: top 0, bottom 40 and a
            // drawable 24 high draw at y 8.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                // Splits the drawable height around the font's middle, which lies a quarter of the
                // font height above the baseline. Example: font height 20 and drawable 24 give
                // descent 7 and ascent 17, exactly 24 in total.
                int descent = drHeight / 2 - fontHeight / 4;
                int ascent = fontHeight / 4 + drHeight / 2;

                fm.ascent = -ascent;
                fm.top = -ascent;
                fm.bottom = descent;
                fm.descent = descent;
            }
            // Width is the right edge of the drawable bounds.
            return rect.right;
        }
    }


    public static String joinWithSpaces(String s1, String s2) {
        // Joins the two strings with three spaces between them.
        return s1 + "   " + s2;
    }

    public static Spanned linkifyUser(String nickname, String text, long uid) {
        StringBuffer sb = new StringBuffer();
        // The text becomes text + " :" + nickname, and text, not nickname, is what addUserSpan
        // links.
        sb.append("").append(text).append(" :").append(nickname);
        SpannableString ss = new SpannableString(sb.toString());
        addUserSpan(BaseApplication.getContext(), ss, text, uid);
        return ss;
    }


    public static Spanned linkifyUser(String body, String text, long uid, BaseActivity2 context) {
        SpannableString ss = new SpannableString(body);
        addUserSpan(context, ss, text, uid);
        addUrlSpans2(context, ss);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ss);
        // User and URL spans are added first on the plain string, then actions on the builder,
        // because the action pass rewrites text.
        addActionSpans(context, builder, true);
        return builder;
    }


    /**
     * Each pass swaps the action markup for the action's p value, then recurses on the new string
     * until nothing matches. String.replace swaps every identical copy of the matched text at
     * once.
     */
    public static String replaceActions(String body) {
        Pattern patternAction = Pattern.compile("");
        Matcher matcher = patternAction.matcher(body);
        if (matcher.find()) {
            OperateAction act = GsonUtil.gson.fromJson(matcher.group(1), OperateAction.class);
            body = body.replace(body.substring(matcher.start(), matcher.end()), act.getP());
            body = SpanUtil.replaceActions(body);
        }
        return body;
    }

    public static Spanned linkifyClubs2(String body,BaseActivity2 baseActivity2) {
        // Club spans with no club id, role or logo.
        return SpanUtil.linkifyClubs(body,baseActivity2,0,0,null);
    }

    public static String replaceActionsWithText(String body) {
        Pattern patternAction = Pattern.compile("");
        Matcher matcher = patternAction.matcher(body);
        // The matcher keeps scanning the original body while replacements go into the reassigned
        // string. Each found piece is still replaced wherever its text remains.
        while (matcher.find()) {
            OperateAction act = GsonUtil.gson.fromJson(matcher.group(1), OperateAction.class);
            body = body.replace(matcher.group(),act.getCon());
        }
        return body;
    }

    public static String identity(String s){
        return s;
    }
}
