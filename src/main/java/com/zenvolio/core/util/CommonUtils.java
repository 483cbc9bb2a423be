/*
 * Gathers static helpers for toasts, the soft keyboard, screen values, the edition's interest id,
 * bit flags, null-safe unboxing, URL and image-address building, upload keys, files, device
 * strings, sign-out and starting the picker, viewer and video screens. Most public methods are
 * one-line aliases over a single worker per job, such as showToastWithDuration,
 * getDefaultInterestId, safeInt, getImageUrlForSize, buildOssPath or previewImages, so a change to
 * a worker reaches every alias. The only mutable static state is the Random behind randomHit and
 * the feedPublishSucceeded flag, which three setters write and isFeedPublishSucceeded reads.
 * Screens are opened by Intents carrying string extras that the target activities read, and the
 * pickers report back through startActivityForResult under the caller's request code.
 */
package com.zenvolio.core.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.imagepicker.ImagePagerActivity;
import com.zenvolio.core.image.imagepicker.ImagePickerActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.video.activity.VideoPlayerActivity;
import com.zenvolio.core.video.activity.VideoRecorderActivity;
import com.zenvolio.core.video.videopicker.VideoPickerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app. Several jobs are called under more than one name; each
 * job has one method doing the work and the other names delegate to it.
 */
public class CommonUtils {

    private static final Pattern IMAGE_SIZE_PATTERN = Pattern.compile("\\.(\\d+)x(\\d+)(?:\\?.*)?$");
    /**
     * One generator is created with the class and shared by every randomHit call.
     */
    private static final Random random = new Random();
    /**
     * Holds the last value given to setFeedPublishResult or its aliases; it is false until one of
     * them runs, and reading it does not reset it.
     */
    private static boolean feedPublishSucceeded;

    // ---------------------------------------------------------------- toasts

    public static void showToastWithDuration(Context context, String message, int duration) {
        // A null context falls back to the application context, so a toast can still be shown from
        // code that holds no activity.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        // duration goes straight to Toast.makeText, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG, as showToast and showLongToast do.
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * showMessage, showTip, showErrorToast and showWarningToast all show the same plain short
     * toast; none of them styles the text differently.
     */
    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showTip(Context context, String message) {
        showToast(context, message);
    }

    public static void showErrorToast(Context context, String message) {
        showToast(context, message);
    }

    // ---------------------------------------------------------------- soft keyboard

    public static void hideSoftInput(Activity activity) {
        // When no view holds focus, the decor view's window token is used instead, so the hide
        // still targets this window.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; the hide is then skipped without an error.
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * hideKeyboard, hideSoftKeyboard and hideInputMethod add nothing to hideSoftInput.
     */
    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideInputMethod(Activity activity) {
        hideSoftInput(activity);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // showSoftInput needs a view to attach the keyboard to, so the focused view decides which
        // call is made.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view there is nothing to show input for, so the keyboard is toggled
            // with SHOW_FORCED; because it is a toggle, a keyboard that is already open can be
            // closed by it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showSoftInput(Activity activity) {
        showKeyboard(activity);
    }

    public static void showInputMethod(Activity activity) {
        showKeyboard(activity);
    }

    // ---------------------------------------------------------------- screen

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        return getDisplayMetrics(context);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name; getIdentifier gives 0 when the name is
        // absent, and the method then returns 0 rather than throwing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Lets the window draw over the status bar area while the screen turns, so the video keeps its
     * place when the layout switches between portrait and landscape.
     */
    public static void prepareScreenChange(Activity activity) {
        // FLAG_FULLSCREEN is cleared and FLAG_LAYOUT_NO_LIMITS added, which lets the window extend
        // past the screen decorations; nothing here restores either flag, so the caller undoes
        // them when the layout needs it.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // ---------------------------------------------------------------- the app edition's interest

    /**
     * The interest id this app edition is built for (string company_interest_id), 0 if none.
     */
    public static long getDefaultInterestId(Context context) {
        // Same null fallback as the toasts, so the lookup works from code that holds no context.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        try {
            // The resource is trimmed before parsing, so " 12 " gives 12; an empty or non-numeric
            // value throws NumberFormatException and gives 0, and a negative number parses as it
            // is.
            return Long.parseLong(context.getString(ResourceIds.StringRes.company_interest_id).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasDefaultInterest(Context context) {
        // Only a positive id counts: 0 from a failed parse and any negative value both give false.
        return getDefaultInterestId(context) > 0;
    }

    /**
     * hasFixedInterest, isCompanyApp and hasMainColor are this same positive-id test; none of them
     * reads a colour.
     */
    public static boolean hasFixedInterest(Context context) {
        return hasDefaultInterest(context);
    }

    public static boolean isCompanyApp(Context context) {
        return hasDefaultInterest(context);
    }

    public static boolean hasMainColor(Context context) {
        return hasDefaultInterest(context);
    }

    /**
     * Every getter from here to getCompanyInterestId returns the edition id itself, including
     * getUserType, getCurrentUserId, getInterestRole and getMainColor; none reads a user, a role
     * or a colour, so a caller gets the interest id or 0.
     */
    public static long getFixedInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getAppInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getAppId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getCurrentInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getShownInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getInterestIdFromContext(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getInterestRole(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getMainInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getUserType(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getCurrentUserId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getMainColor(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getCurrentIid(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    public static long getCompanyInterestId(Context context) {
        return getDefaultInterestId(context);
    }

    // ---------------------------------------------------------------- flags

    /**
     * True when bit number {@code bit} of flag is set (bit 9 = 0x200).
     */
    public static boolean hasFlag(long flag, int bit) {
        // Worked: flag 0x205 with bit 9 gives 0x205 & 0x200 = 0x200, true; with bit 1 it gives
        // 0x205 & 0x2 = 0, false. Java uses only the low six bits of a long shift count, so bit 64
        // tests the same bit as 0.
        return (flag & (1L << bit)) != 0;
    }

    public static boolean hasPermission(UserRole role, int bit) {
        // A null role has no permissions and gives false instead of throwing; otherwise the role's
        // flag is tested bit by bit through hasFlag.
        return role != null && hasFlag(role.getFlag(), bit);
    }

    /**
     * True with a chance of hits out of total.
     */
    public static boolean randomHit(long hits, int total) {
        // nextInt(total) yields 0 to total-1 and any value below hits counts: hits 3 with total 10
        // hits on 0, 1 or 2, a 30% chance. Hits at or above total always win, hits of 0 or less
        // never do, and a total of 0 or less returns false without drawing, since nextInt would
        // reject it.
        return total > 0 && random.nextInt(total) < hits;
    }

    // ---------------------------------------------------------------- null-safe numbers

    public static long safeLong(Long value) {
        // Unboxes with 0 for null; every Long alias below returns this value, and toLongValue
        // boxes it again, so its result is never null.
        return value == null ? 0L : value;
    }

    public static long nonNullLong(Long value) {
        return safeLong(value);
    }

    public static long toLong(Long value) {
        return safeLong(value);
    }

    public static long valueOrDefault(Long value) {
        return safeLong(value);
    }

    public static long normalizeTime(Long value) {
        return safeLong(value);
    }

    public static long convertTime(Long value) {
        return safeLong(value);
    }

    public static Long toLongValue(Long value) {
        return safeLong(value);
    }

    public static int safeInt(Integer value) {
        // Integer counterpart of safeLong; nonNullInt boxes the result, so it never returns null
        // either. The int aliases below, formatNumber included, only map null to 0 and pass other
        // values through unchanged; formatNumber does no formatting.
        return value == null ? 0 : value;
    }

    public static Integer nonNullInt(Integer value) {
        return safeInt(value);
    }

    public static int normalizeInt(Integer value) {
        return safeInt(value);
    }

    public static int sanitize(Integer value) {
        return safeInt(value);
    }

    public static int toInt(Integer value) {
        return safeInt(value);
    }

    public static int toInteger(Integer value) {
        return safeInt(value);
    }

    public static int safeInteger(Integer value) {
        return safeInt(value);
    }

    public static int safeValue(Integer value) {
        return safeInt(value);
    }

    public static int valueOrDefault(Integer value) {
        return safeInt(value);
    }

    public static int formatNumber(Integer value) {
        return safeInt(value);
    }

    public static double nonNullDouble(Double value) {
        return value == null ? 0d : value;
    }

    public static boolean isTrue(Boolean value) {
        // A null Boolean counts as false; unboxing happens only after the null check.
        return value != null && value;
    }

    // ---------------------------------------------------------------- text

    public static String urlEncode(String value) {
        // null gives the empty string rather than "null", so the result can be put into a query
        // directly.
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: "a b&c" becomes "a+b%26c", with spaces turned into '+' rather than
            // "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this fallback to the raw text is not
            // expected to run.
            return value;
        }
    }

    /**
     * encode, encodeUrl, encodeParam and encodeId are all the same form encoding; encodeId treats
     * ids no differently.
     */
    public static String encode(String value) {
        return urlEncode(value);
    }

    public static String encodeUrl(String value) {
        return urlEncode(value);
    }

    public static String encodeParam(String value) {
        return urlEncode(value);
    }

    public static String encodeId(String value) {
        return urlEncode(value);
    }

    /**
     * The items joined with commas, e.g. [3, 5] gives "3,5".
     */
    public static String join(Collection<?> items) {
        // A null collection gives "", and so does an empty one, since the loop never runs.
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            // Each item goes through StringBuilder.append(Object), so a null element appears as
            // the text "null" and other items as their toString.
            sb.append(it.next());
            // The comma is added only when another item follows, so the text never ends in a
            // separator.
            if (it.hasNext()) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    public static String joinIds(Collection<?> items) {
        return join(items);
    }

    /**
     * True when the text starts with a Latin letter (contacts are filed under it, else "#").
     */
    public static boolean isLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only the first character is checked; upper-casing it lets "apple" and "Apple" both pass,
        // while digits, symbols and accented or non-Latin letters fall outside 'A' to 'Z'.
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isLetterTitle(String text) {
        return isLetter(text);
    }

    /**
     * A distance given in metres as km with one decimal, e.g. 1260 gives "1.3".
     */
    public static String formatDistance(double metres) {
        // Locale.US keeps the decimal separator a dot whatever the device locale; 500 metres gives
        // "0.5" and 12000 gives "12.0".
        return String.format(java.util.Locale.US, "%.1f", metres / 1000);
    }

    public static void copyToClipboard(String text, String toast) {
        Context context = BaseApplication.getContext();
        // Always uses the application context, so this works without an activity; when the
        // clipboard service is missing the copy is skipped but the toast is still shown.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
        // A null or empty toast text means the copy happens silently.
        if (!TextUtils.isEmpty(toast)) {
            showToast(context, toast);
        }
    }

    public static void copyText(String text, String toast) {
        copyToClipboard(text, toast);
    }

    /**
     * Chat shows a time line above a message when it is more than 5 minutes after the previous one.
     */
    public static boolean needShowTime(long time, long previousTime) {
        // The order of the two times does not matter because of the absolute value. The unit is
        // judged from time alone: 1,700,000,000,000 is above 100,000,000,000, so the limit is
        // 300,000 ms, while 1,700,000,000 gets 300 s; previousTime must therefore be in the same
        // unit as time.
        long diff = Math.abs(time - previousTime);
        // Message dates are in seconds or in milliseconds; both compare against 5 minutes.
        long fiveMinutes = time > 100000000000L ? 5 * 60 * 1000L : 5 * 60L;
        // Strictly greater: a gap of exactly five minutes shows no time line.
        return diff > fiveMinutes;
    }

    // ---------------------------------------------------------------- image urls

    /**
     * The OSS address of the image scaled to fill width x height pixels. Local paths, empty urls
     * and non-positive sizes come back unchanged.
     */
    public static String getImageUrlForSize(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_fill,w_"
                + width + ",h_" + height;
    }

    /**
     * As getImageUrlForSize, with the size given in dp.
     */
    public static String getImageUrlForDp(String url, float widthDp, float heightDp) {
        // Density comes from the application context's display: at density 3.0 a 48 x 48 dp
        // request becomes 144 x 144 pixels, while 0.4 dp at density 1 rounds to 0 and leaves the
        // url unchanged.
        float density = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return getImageUrlForSize(url, Math.round(widthDp * density), Math.round(heightDp * density));
    }

    /**
     * From here on, each float overload treats the sizes as dp through getImageUrlForDp and each
     * int overload treats them as pixels through getImageUrlForSize; getImageUrl(url, 48, 48) and
     * getImageUrl(url, 48f, 48f) differ by the density factor.
     */
    public static String getResizedImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getResizedImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getThumbnailUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getResizedUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getResizedUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String buildImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String buildImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String resizeImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String resizeImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getScaledImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getScaledImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getSizedImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getSizedImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String formatImageUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String formatImageUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String resizeUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String resizeUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getImageUrlDp(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getImageUrlByDp(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getAvatarUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String getAvatarUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String getCircleAvatarUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String buildThumbnailUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String buildThumbnailUrl(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static boolean isNetworkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * A stored path as a loadable address: "http(s)://" and "file://" stay, a plain file path
     * becomes a "file://" uri.
     */
    public static String resolveUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return path.startsWith("/") ? "file://" + path : path;
    }

    /**
     * Width and height of an image: uploaded images carry them in their name (".800x600"), local
     * files are measured. {0, 0} when neither works.
     */
    public static int[] getImageSize(String pathOrUrl) {
        // The result is always a fresh two-element array, width first.
        int[] size = new int[]{0, 0};
        if (TextUtils.isEmpty(pathOrUrl)) {
            return size;
        }
        Matcher matcher = IMAGE_SIZE_PATTERN.matcher(pathOrUrl);
        // The size in the name wins over the file on disk, so a local file ending ".800x600"
        // reports 800 x 600 without being opened.
        if (matcher.find()) {
            // Digit runs too long for an int, such as eleven digits, throw here and fall through
            // to measuring the file.
            try {
                size[0] = Integer.parseInt(matcher.group(1));
                size[1] = Integer.parseInt(matcher.group(2));
                return size;
            } catch (NumberFormatException ignored) {
            }
        }
        String path = pathOrUrl.startsWith("file://") ? pathOrUrl.substring(7) : pathOrUrl;
        if (new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so no bitmap is allocated; decodeFile
            // returns null and the sizes arrive in options.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // outWidth and outHeight are -1 when the file cannot be decoded; max turns that into
            // 0.
            size[0] = Math.max(options.outWidth, 0);
            size[1] = Math.max(options.outHeight, 0);
        }
        return size;
    }

    public static int[] getImageDimensions(String pathOrUrl) {
        return getImageSize(pathOrUrl);
    }

    // ---------------------------------------------------------------- upload keys

    /**
     * OSS object key for a new upload of the role: "roleId/uniqueName".
     */
    public static String buildOssPath(String owner) {
        // The owner comes first as a folder: owner "42" gives "42/" followed by whatever
        // TimeUtils.createUniqueName returns, and a null owner becomes "null/".
        return owner + "/" + TimeUtils.createUniqueName();
    }

    /**
     * The long-id names below, among them formatId, getUploadFolder, getUploadTag, getOssDirectory
     * and getFolderName, all return the full key with the generated name, not just the "roleId"
     * folder.
     */
    public static String buildOssPath(long roleId) {
        return buildOssPath(String.valueOf(roleId));
    }

    public static String buildUploadKey(String owner) {
        return buildOssPath(owner);
    }

    /**
     * The id of this installation (DeviceIdHelper), used to name uploads made before a role
     * exists.
     */
    public static String getClientId(Context context) {
        // A new DeviceIdHelper is built on each call, and the result is the string form of the
        // UUID it reports.
        return new DeviceIdHelper(context).getDeviceUuid().toString();
    }

    public static String buildUploadKey(long roleId) {
        return buildOssPath(roleId);
    }

    public static String formatId(long roleId) {
        return buildOssPath(roleId);
    }

    public static String formatRoleId(long roleId) {
        return buildOssPath(roleId);
    }

    public static String generateObjectKey(long roleId) {
        return buildOssPath(roleId);
    }

    public static String getUploadFolder(long roleId) {
        return buildOssPath(roleId);
    }

    public static String getUploadTag(long roleId) {
        return buildOssPath(roleId);
    }

    public static String getOssDirectory(long roleId) {
        return buildOssPath(roleId);
    }

    // ---------------------------------------------------------------- files and media

    public static boolean removeFile(String path) {
        // A null or empty path returns false without touching the disk.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        // True only when the file existed and delete succeeded; a directory that still has
        // contents fails to delete and gives false.
        return file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return removeFile(path);
    }

    public static boolean removeTempFile(String path) {
        return removeFile(path);
    }

    public static boolean removeTempFile(File file) {
        // A null File returns false instead of throwing.
        return file != null && removeFile(file.getAbsolutePath());
    }

    public static boolean isSdCardAvailable() {
        // Only the MEDIA_MOUNTED state counts; storage mounted read-only reports
        // MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Tells the media scanner about a new or removed file so the gallery shows it.
     */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void notifyMediaScanner(Context context, String path) {
        scanFile(context, path);
    }

    public static void notifyMediaScan(Context context, String path) {
        scanFile(context, path);
    }

    public static void refreshGallery(Context context, String path) {
        scanFile(context, path);
    }

    public static void scanMediaFile(Context context, String path) {
        scanFile(context, path);
    }

    // ---------------------------------------------------------------- device

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected network of TYPE_WIFI counts; mobile data and every other type give
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL opens the dialler with the number filled in and needs no call permission;
        // the number is appended to "tel:" as it is.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private static String getVersionName() {
        Context context = BaseApplication.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /**
     * "Android;model;release;app version" of this device, sent with requests.
     */
    public static String getDeviceInfo() {
        // The shape is "Android;<model>;<release>;<versionName>"; when the version lookup fails,
        // the string ends in ';'.
        return "Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + getVersionName();
    }

    /**
     * The device info with the client type in front, e.g. "1;Android;...".
     */
    public static String getDeviceInfoOfType(int type) {
        // Type 1 gives "1;Android;<model>;<release>;<versionName>".
        return type + ";" + getDeviceInfo();
    }

    public static String getDeviceInfo(int type) {
        return getDeviceInfoOfType(type);
    }

    public static String getUserAgent() {
        // The shape is "zenvolio/<versionName> (Android <release>; <model>)", built from the same
        // version lookup as getDeviceInfo.
        return "zenvolio/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getWeixinAppId(Context context) {
        // Each call reads the key afresh from a string resource of this app edition; nothing is
        // cached.
        return context.getString(ResourceIds.StringRes.weixin_key);
    }

    public static String getWxAppId(Context context) {
        return getWeixinAppId(context);
    }

    public static String getWeiboAppKey(Context context) {
        return context.getString(ResourceIds.StringRes.weibo_key);
    }

    // ---------------------------------------------------------------- session

    /**
     * Drops the session and opens the sign-in screen.
     */
    public static void logout() {
        // The cast pins the call to the String-typed setter so that the null is passed as a token
        // value.
        BaseApplication.setAccessToken((String) null);
        // The application context must be a BaseApplication, or the cast that follows throws
        // ClassCastException; initContext then receives this context and false.
        Context context = BaseApplication.getContext();
        ((BaseApplication) context.getApplicationContext()).initContext(context, false);
    }

    /**
     * logoutWithError, onTokenInvalid and handleForbidden all sign out the same way, and none of
     * them shows an error.
     */
    public static void logoutWithError() {
        logout();
    }

    public static void onTokenInvalid() {
        logout();
    }

    public static void handleForbidden() {
        logout();
    }

    // ---------------------------------------------------------------- feed publishing

    public static void setFeedPublishResult(boolean succeeded) {
        // A plain static write with no listener; code that needs the result reads
        // isFeedPublishSucceeded.
        feedPublishSucceeded = succeeded;
    }

    public static void notifyFeedPublished(boolean succeeded) {
        setFeedPublishResult(succeeded);
    }

    /**
     * dismissLoading hides nothing; it only records the publish result.
     */
    public static void dismissLoading(boolean succeeded) {
        setFeedPublishResult(succeeded);
    }

    public static boolean isFeedPublishSucceeded() {
        return feedPublishSucceeded;
    }

    // ---------------------------------------------------------------- background tasks

    /**
     * Runs the task on the shared thread pool, so tasks do not wait for each other.
     */
    @SuppressWarnings("unchecked")
    public static <P> AsyncTask executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // Must be called on the main thread with a task that has not run yet; executing the same
        // task twice throws IllegalStateException. Tasks on THREAD_POOL_EXECUTOR can overlap, so
        // they must not rely on each other's order.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static <P> AsyncTask executeTask(AsyncTask<P, ?, ?> task, P... params) {
        return executeAsyncTask(task, params);
    }

    public static <P> AsyncTask executeAsync(AsyncTask<P, ?, ?> task, P... params) {
        return executeAsyncTask(task, params);
    }

    // ---------------------------------------------------------------- image picker and viewer

    /**
     * Opens the image picker: several images up to maxCount, or one when maxCount is 1.
     */
    public static void pickImages(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // Any maxCount above 1 turns on multiple selection, while 1, 0 or a negative count opens
        // single selection; the raw count is passed along either way.
        intent.putExtra("extra_is_multiple", maxCount > 1);
        intent.putExtra("extra_multiple_select_max_count", maxCount);
        // The picker's result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void choosePhotos(Activity activity, int maxCount, int requestCode) {
        pickImages(activity, maxCount, requestCode);
    }

    public static void selectImages(Activity activity, int maxCount, int requestCode) {
        pickImages(activity, maxCount, requestCode);
    }

    /**
     * Passing 1 turns multiple selection off.
     */
    public static void pickSingleImage(Activity activity, int requestCode) {
        pickImages(activity, 1, requestCode);
    }

    /**
     * Opens the image picker for one image, cropped to aspectX:aspectY.
     */
    public static void pickImage(Activity activity, int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // Only the crop extras are set here; the multiple-selection extras that pickImages sets
        // are not.
        intent.putExtra("extra_is_crop", true);
        intent.putExtra("extra_aspect_ratio_x", aspectX);
        intent.putExtra("extra_aspect_ratio_y", aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void selectImagesForResult(Activity activity, int aspectX, int aspectY, int requestCode) {
        pickImage(activity, aspectX, aspectY, requestCode);
    }

    public static void startImageChooser(Activity activity, int aspectX, int aspectY, int requestCode) {
        pickImage(activity, aspectX, aspectY, requestCode);
    }

    /**
     * Opens the image viewer at index; smallPaths (may be null) show while the large ones load.
     */
    public static void previewImages(Context context, String[] smallPaths, String[] paths, int index,
                                     boolean canAddToFavorites) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // smallPaths may be null; paths and index are not checked here, so index should lie within
        // paths.
        intent.putExtra("extra_small_images_path", smallPaths);
        intent.putExtra("extra_images_path", paths);
        intent.putExtra("extra_page_index", index);
        intent.putExtra("extra_can_add_to_favorites", canAddToFavorites);
        // A non-activity context such as the application context has no task to start in, so
        // FLAG_ACTIVITY_NEW_TASK is added; started from an activity, the viewer joins that
        // activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void previewImages(Context context, String[] smallPaths, String[] paths, int index) {
        previewImages(context, smallPaths, paths, index, false);
    }

    public static void showImages(Context context, String[] smallPaths, String[] paths, int index,
                                  boolean canAddToFavorites) {
        previewImages(context, smallPaths, paths, index, canAddToFavorites);
    }

    public static void openImageViewer(Context context, String[] smallPaths, String[] paths, int index,
                                       boolean canAddToFavorites) {
        previewImages(context, smallPaths, paths, index, canAddToFavorites);
    }

    public static void showImageGallery(Context context, java.util.List<String> smallPaths,
                                        java.util.List<String> paths, int index, boolean canAddToFavorites) {
        // A null smallPaths list passes through as null, but paths must not be null, since toArray
        // is called on it.
        previewImages(context, smallPaths == null ? null : smallPaths.toArray(new String[smallPaths.size()]),
                paths.toArray(new String[paths.size()]), index, canAddToFavorites);
    }

    public static void showImageBrowser(Context context, String[] smallPaths, String[] paths, int index) {
        previewImages(context, smallPaths, paths, index, false);
    }

    public static void previewImage(Context context, String smallPath, String path, boolean canAddToFavorites) {
        // A single image becomes one-element arrays opened at index 0; a null smallPath stays null
        // rather than becoming an array that holds null.
        previewImages(context, smallPath == null ? null : new String[]{smallPath}, new String[]{path}, 0,
                canAddToFavorites);
    }

    public static void showImagePreview(Context context, String smallPath, String path, boolean canAddToFavorites) {
        previewImage(context, smallPath, path, canAddToFavorites);
    }

    // ---------------------------------------------------------------- video

    /**
     * Plays a video: an online url (with its thumbnail and length) or, when url is a local file,
     * that file.
     */
    public static void playVideo(Context context, String url, String thumbUrl, long length, boolean canCollect) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            intent.putExtra("extra_url", url);
        } else {
            intent.putExtra("extra_local_path", url);
        }
        intent.putExtra("extra_thumb_url", thumbUrl);
        intent.putExtra("video_length", length);
        intent.putExtra("extra_can_collect", canCollect);
        // Same new-task rule as previewImages.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openVideo(Context context, String url, String thumbUrl, long length, boolean canCollect) {
        playVideo(context, url, thumbUrl, length, canCollect);
    }

    public static void playOnlineVideo(Context context, String url, String thumbUrl, long length, boolean canCollect) {
        playVideo(context, url, thumbUrl, length, canCollect);
    }

    public static void openVideoPlayer(Context context, String url, String thumbUrl, boolean canCollect,
                                       boolean noClick) {
        // Unlike playVideo, this always puts the url in extra_url, adds extra_no_click, sets no
        // video_length and adds no new-task flag, so it needs an Activity context.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_thumb_url", thumbUrl);
        intent.putExtra("extra_can_collect", canCollect);
        intent.putExtra("extra_no_click", noClick);
        context.startActivity(intent);
    }

    public static void playLocalVideo(Context context, File file, boolean canCollect) {
        // An absolute path never starts with "http", so it lands in extra_local_path; the
        // thumbnail is null and the length 0.
        playVideo(context, file.getAbsolutePath(), null, 0, canCollect);
    }

    public static void playLocalVideo(Context context, File file) {
        playLocalVideo(context, file, false);
    }

    public static void openLocalVideo(Context context, File file, boolean canCollect) {
        playLocalVideo(context, file, canCollect);
    }

    /**
     * Opens the video recorder; the result carries extra_video_path.
     */
    public static void recordVideo(Activity activity, boolean longDuration, int requestCode) {
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        // recordVideo and chooseVideo both open the recorder; chooseVideo does not offer picking
        // an existing video.
        intent.putExtra("extra_capture_long_duration", longDuration);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void chooseVideo(Activity activity, boolean longDuration, int requestCode) {
        recordVideo(activity, longDuration, requestCode);
    }

    // ---------------------------------------------------------------- further names of the jobs above

    public static int resolveModuleType(Integer value) {
        // resolveModuleType, resolveKind and resolveShowType only map a null Integer to 0 and pass
        // other values through.
        return safeInt(value);
    }

    public static int resolveKind(Integer value) {
        return safeInt(value);
    }

    public static int resolveShowType(Integer value) {
        return safeInt(value);
    }

    public static boolean hasFeature(UserRole role, int bit) {
        // hasFeature and checkInterestFlag are hasPermission and hasFlag under other names.
        return hasPermission(role, bit);
    }

    public static boolean checkInterestFlag(long flag, int bit) {
        return hasFlag(flag, bit);
    }

    /**
     * The category of this app edition (string company_type), 0 if not a number.
     */
    public static int getInterestCategory(Context context) {
        // Unlike getDefaultInterestId, there is no null-context fallback here, so context must not
        // be null; the value is trimmed, and a non-integer gives 0.
        try {
            return Integer.parseInt(context.getString(ResourceIds.StringRes.company_type).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getFolderName(long roleId) {
        return buildOssPath(roleId);
    }

    public static boolean deleteLocalFile(String path) {
        return removeFile(path);
    }

    public static boolean deleteTempFile(String path) {
        return removeFile(path);
    }

    public static void showLongToast(Context context, String message) {
        // Same null-context fallback as showToast, with LENGTH_LONG.
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showWarningToast(Context context, String message) {
        showToast(context, message);
    }

    public static String thumbnailUrl(String url, float widthDp, float heightDp) {
        return getImageUrlForDp(url, widthDp, heightDp);
    }

    public static String resizeImageUrlPx(String url, int width, int height) {
        return getImageUrlForSize(url, width, height);
    }

    public static String join(String[] items) {
        // A null array gives ""; otherwise Arrays.asList views the array and join builds the text,
        // so {"a", "b"} gives "a,b".
        return items == null ? "" : join(java.util.Arrays.asList(items));
    }

    public static String joinIds(String[] items) {
        // joinIds and joinTags join string arrays the same way.
        return join(items);
    }

    public static String joinTags(String[] items) {
        return join(items);
    }

    public static void showImage(Context context, String smallPath, String path, boolean canAddToFavorites) {
        previewImage(context, smallPath, path, canAddToFavorites);
    }

    public static void showImagePreview(Context context, String[] smallPaths, String[] paths, int index) {
        previewImages(context, smallPaths, paths, index, false);
    }

    public static void showImagePreview(Context context, java.util.List<String> smallPaths,
                                        java.util.List<String> paths, int index, boolean canAddToFavorites) {
        showImageGallery(context, smallPaths, paths, index, canAddToFavorites);
    }

    public static void playVideoFile(Context context, File file) {
        // playVideoFile plays the file with collecting turned off.
        playLocalVideo(context, file);
    }

    public static void playVideoUrl(Context context, String url, String thumbUrl, boolean canCollect, boolean noClick) {
        // This goes through openVideoPlayer, so it too needs an Activity context.
        openVideoPlayer(context, url, thumbUrl, canCollect, noClick);
    }

    public static void selectImage(Activity activity, int aspectX, int aspectY, int requestCode) {
        pickImage(activity, aspectX, aspectY, requestCode);
    }

    public static void startImagePicker(Activity activity, int maxCount, int requestCode) {
        pickImages(activity, maxCount, requestCode);
    }

    public static void startSingleImagePicker(Activity activity, int requestCode) {
        pickSingleImage(activity, requestCode);
    }

    /**
     * Opens the video picker, whose first cell opens the recorder; maxSize is the largest video
     * in megabytes that may be picked.
     */
    public static void startVideoPicker(Activity activity, boolean longDuration, int maxSize, int requestCode) {
        Intent intent = new Intent(activity, VideoPickerActivity.class);
        intent.putExtra("extra_capture_long_duration", longDuration);
        // maxSize is passed on unchanged; no conversion from megabytes happens here.
        intent.putExtra("extra_max_pick_size", maxSize);
        // The pick comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
