/*
 * Wraps Glide to load images into ImageViews with a fade-in, to fetch bitmaps synchronously or
 * through RxJava, and to write bitmaps to timestamped files. The synchronous loaders block on a
 * Glide future, so the Rx helpers run them on the computation scheduler and switch back to the
 * main thread to deliver the bitmap or show a toast. Every Glide request here caches with
 * DiskCacheStrategy.ALL.
 */
package com.zenvolio.core.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.Target;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageLoader {

    /**
     * Hides the view at once, then animates alpha from 0.5 to 1 over 500 ms, so the image jumps to
     * half opacity and fades to full.
     */
    private static ViewPropertyAnimation.Animator fadeInListener = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View target) {
            target.setAlpha(0.0f);
            ObjectAnimator oa = ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1f);
            oa.setDuration(500);
            oa.start();
        }
    };

    private static RequestManager getGlide(Context context) {
        return Glide.with(context);
    }

    public static void loadImage(Object obj, ImageView imageView) {
        if (obj != null) {
            // obj + "" turns any source into a String before Glide sees it; the null check keeps
            // the literal "null" from being loaded.
            getGlide(imageView.getContext()).load(obj + "").animate(fadeInListener).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

    public static void loadTransformedImage(Object obj, ImageView imageView) {
        if (obj != null) {
            getGlide(imageView.getContext()).load(obj + "").animate(fadeInListener).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(imageView.getContext()))
                    .into(imageView);
        }
    }

    /**
     * Blocks the calling thread until Glide finishes, with a 0.2 thumbnail request and
     * SIZE_ORIGINAL so the bitmap is not scaled to a target. Any failure or interruption yields
     * null.
     */
    public static Bitmap loadThumbnail(Context context, Object src) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).load(src).asBitmap()
                    .thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Only onNext is ever called, so the callback runs once on the main thread, possibly with null
     * when loading failed; callback must be non-null.
     */
    public static void loadBitmapAsync(final Context context, final Object obj, final BitmapCallback callback) {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = loadThumbnail(context, obj);
                subscriber.onNext(bitmap);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                callback.onComplete(bitmap);
            }
        });
    }

    public static Bitmap loadBitmap(Context context, Object src) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).load(src).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
        }
        return bitmap;
    }

    public interface BitmapCallback {
        void onComplete(Bitmap bitmap);
    }

    /**
     * Lowers JPEG quality in steps of 10 from 100 until size/1024 is at most 500, that is, under
     * 513024 bytes; a 700 KB encode at 100 is retried at 90, then 80, and so on. It then writes
     * the file and recycles the bitmap, so callers must not use the bitmap afterwards. The path is
     * returned even if writing failed.
     */
    public static String saveBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;

        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 500) {    //循环判断如果压缩后图片是否大于500kb，大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//再压缩
            long length = baos.toByteArray().length;    //压缩后数据的长度
        }
        byte[] yudata = baos.toByteArray();//获取压缩后数据
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String createDate = format.format(new Date(System.currentTimeMillis()));
        // Names have one-second resolution, so two saves in the same second share a name and the
        // second overwrites the first.
        String saveFile = createDate + ".jpg";

        File savePath = new File(FileSaveDir.IMAGE, saveFile);
        savePath.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            try {
                fos.write(yudata);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }   //bitmap如果没有回收，则回收bitmap。
        return savePath.getAbsolutePath();//返回这个图片的绝对路径
    }

    /**
     * Loads the full-size bitmap off the main thread, writes it as a PNG named by the current
     * second under FileSaveDir.APK_PATH, then shows a completion toast on the main thread.
     */
    public static void downloadImage(final Object obj, final Context context) {
        Observable.create(new Observable.OnSubscribe<File>() {

            @Override
            public void call(Subscriber<? super File> subscriber) {
                Bitmap bitmap = loadBitmap(context, obj);
                // Returning without onNext means no toast appears when the image could not be
                // loaded.
                if (bitmap == null) {
                    return;
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String createDate = format.format(new Date());
                String saveFile = createDate + ".png";
                File dir = new File(FileSaveDir.APK_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File savePath = new File(dir, saveFile);
                // The old file is deleted first because the stream below opens in append mode,
                // which would otherwise add to the existing bytes.
                if (savePath.exists()) {
                    savePath.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(savePath, true);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Emitted even after a write IOException, so the toast also appears when saving
                // failed.
                subscriber.onNext(savePath);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
            @Override
            public void call(File savePath) {
                CommonUtils.showToast(context, "下载完毕！");
            }
        });
    }
}
