/*
 * Keeps process-wide static state about sticker packages: the root directory and the list of
 * packages found by the last init scan. It turns a sticker's package, id and type into a local
 * file path or a server URL, both using the same file-name rule. It shows stickers through Glide,
 * playing type 1 as a GIF. getPackageDir also sets the root lazily, so paths can be built before
 * init has run.
 */
package com.zenvolio.emojilibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenvolio.core.config.Url;
import com.zenvolio.emojilibrary.bean.EmoticonBean;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker packages on disk and on the server. Each package is a directory
 * &lt;files&gt;/emoticon/&lt;pkgid&gt; holding config.json (an EmoticonBean), &lt;id&gt;.gif or
 * &lt;id&gt;.png per sticker and thumbnail/&lt;id&gt;.png; the server keeps the same names under
 * /emoticon/&lt;pkgid&gt;/.
 */
public class EmojiManager {
    /**
     * The root is set by init or, if init has not run, by the first getPackageDir call.
     */
    private static File rootDir;
    /**
     * The list starts empty, so getPackages before init returns an empty list rather than null.
     */
    private static List<EmoticonBean> packages = new ArrayList<EmoticonBean>();

    /**
     * Finds the installed packages; HomeActivity runs it once at start.
     */
    public static void init(Context context) {
        rootDir = new File(context.getFilesDir(), "emoticon");
        // The directory is created so a fresh install scans an empty folder. listFiles can still
        // return null on an I/O error, which the check below covers.
        rootDir.mkdirs();
        List<EmoticonBean> found = new ArrayList<EmoticonBean>();
        File[] dirs = rootDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File config = new File(dir, "config.json");
                // Plain files and directories without config.json are skipped.
                if (!config.isFile()) {
                    continue;
                }
                Reader reader = null;
                try {
                    reader = new FileReader(config);
                    // Gson gives null for an empty file, and such a package is not added. A file
                    // that cannot be read or parsed is logged, and the scan goes on with the next
                    // directory.
                    EmoticonBean bean = new Gson().fromJson(reader, EmoticonBean.class);
                    if (bean != null) {
                        found.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        // The list is replaced only after the scan finishes, so callers holding the old list keep
        // a complete one.
        packages = found;
    }

    public static List<EmoticonBean> getPackages() {
        return packages;
    }

    public static String getPackageDir(Context context, int pkgid) {
        if (rootDir == null) {
            rootDir = new File(context.getFilesDir(), "emoticon");
        }
        return new File(rootDir, String.valueOf(pkgid)).getAbsolutePath();
    }

    /**
     * Type 1 maps to .gif and any other type to .png. For example, id "5" with type 1 gives
     * "5.gif".
     */
    private static String fileName(String id, int type) {
        return id + (type == 1 ? ".gif" : ".png");
    }

    /**
     * The downloaded sticker file, or null when it is not on disk.
     */
    public static String getLocalPath(Context context, String pkgid, String id, int type) {
        // A package id that is not a number becomes 0 through parseInt, so the lookup goes to the
        // directory named 0.
        File file = new File(getPackageDir(context, parseInt(pkgid)), fileName(id, type));
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public static String getEmoticonPath(Context context, String pkgid, String id, int type) {
        return getLocalPath(context, pkgid, id, type);
    }

    public static String getRemotePath(String pkgid, String id, int type) {
        // For example, pkgid "12", id "5" and type 0 give YUN_SERVER_URL + "/emoticon/12/5.png".
        return Url.YUN_SERVER_URL + "/emoticon/" + pkgid + "/" + fileName(id, type);
    }

    public static String getEmoticonUrl(String pkgid, String id, int type) {
        return getRemotePath(pkgid, id, type);
    }

    /**
     * Loads a sticker (file path or url) at width x height; type 1 plays as a gif.
     */
    public static void loadInto(String path, ImageView imageView, int width, int height, int type, Context context) {
        // Both branches resize to width x height with override, and only type 1 is decoded as an
        // animated GIF.
        if (type == 1) {
            Glide.with(context).load(path).asGif().override(width, height).into(imageView);
        } else {
            Glide.with(context).load(path).override(width, height).into(imageView);
        }
    }

    public static void showEmoticon(String path, ImageView imageView, int width, int height, int type, Context context) {
        loadInto(path, imageView, width, height, type, context);
    }

    /**
     * Shows a sticker of the package in directory packageDir (the long-press preview).
     */
    public static void displayEmoticon(Context context, String packageDir, ImageView imageView, EmoticonBean.Emoticon emoticon) {
        if (emoticon == null) {
            return;
        }
        // The id is turned into text and passed through the same name rule as getLocalPath, so the
        // preview reads the file that the download path names.
        String path = packageDir + File.separator + fileName(String.valueOf(emoticon.getId()), emoticon.getType());
        loadInto(path, imageView, emoticon.getWidth(), emoticon.getHeight(), emoticon.getType(), context);
    }

    /**
     * Returns 0 for null or non-numeric text instead of throwing.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
