/*
 * Lets the user pick one or several images from the device media store, shown newest first in a
 * grid, with a folder list to filter by bucket and a leading tile that launches the camera.
 * Loading runs in an AsyncTask: loadImages or loadBuckets query the content resolver in the
 * background, and onPostExecute refills the shared images or folders list. Tapping a picture opens
 * ImagePagerActivity (request 1) or the cropper, while the camera tile uses request 3.
 * onActivityResult turns each reply into this activity's own result or, for pager result code 1,
 * re-syncs the grid. Selection lives in imageAdapter's id-to-path map, which is serialized to JSON
 * for the pager and rebuilt from its reply.
 */
package com.zenvolio.core.image.imagepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePickerActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {


    private GridView gridView;
    private ListView folderListView;
    private TextView folderText;
    private Button doneButton;

    /**
     * The same list instance is handed to imageAdapter in initViews; loadMedia clears and refills
     * it in place and then notifies the adapter.
     */
    public ArrayList<ImageItem> images;

    /**
     * Makes the first markSelected call return without marking anything; that call then clears the
     * flag.
     */
    private boolean initialLoad = true;

    private ImagePickerAdapter imageAdapter;
    private ImageFolderAdapter folderAdapter;

    private ArrayList<ImageBucket> folders;

    /**
     * Only the most recently started load is kept here, so onDestroy can cancel just that one.
     */
    private AsyncTask loadTask;

    private View touchPanel;
    /**
     * True while a folder-list show or hide animation runs; folder toggles, touchPanel taps and
     * finish() do nothing while it is set.
     */
    private boolean isAnimating;

    private boolean isMultiple;
    private int maxCount;
    private boolean isCrop;
    /**
     * Output file of the camera capture, saved and restored through the instance state so it
     * survives recreation while the camera app is in front.
     */
    private String currentPath;
    private int aspectX;
    private int aspectY;

    /**
     * Opaque string passed to the pager on each launch and replaced by the pager's reply when it
     * returns result code 1.
     */
    private String originalImageData = "";

    /**
     * Called with the adapter's selected count; with 2 selected and maxCount 9 the button reads
     * "(2/9)". At zero the right title text is hidden instead of showing the preview label.
     */
    public void updateSelectedCount(int selectedCount) {
        if (selectedCount == 0) {
            setRightTextVisible(false);
        } else {
            setRightTextOnly("预览");
        }
        doneButton.setText("完成 (" + selectedCount + "/" + maxCount + ")");
    }

    @Override
    public void onRightIconClick() {
        // Opens the pager on the selected images only, starting at page 0.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("extra_is_multiple", isMultiple);
        intent.putExtra("extra_images_path", imageAdapter.getSelectedPaths());
        intent.putExtra("extra_page_index", 0);
        intent.putExtra("extra_multiple_select_max_count", maxCount);
        intent.putExtra("extra_selected_image_data", GsonUtil.toJson(imageAdapter.getSelectedMap()));
        intent.putExtra("extra_original_image_data", originalImageData);

        // The pager receives the selection as ImageItems built from the id-to-path map. That list
        // goes through preferences under a fixed key rather than in the intent, with the boolean
        // extra alongside it.
        ArrayList<ImageItem> sel = new ArrayList<>();
        for (Map.Entry<Long, String> entry : imageAdapter.getSelectedMap().entrySet()) {
            ImageItem item = new ImageItem();
            item.setId(entry.getKey());
            item.setPath(entry.getValue());
            sel.add(item);
        }
        intent.putExtra("extra_image_data", true);
        PrefsUtil.putString3("image_picker_activity_shared_preferences_image_data", GsonUtil.toJson(sel));
        startActivityForResult(intent, 1);
    }

    @Override
    public void finish() {
        // Every finish() call, including those made after a result is set, only closes the
        // activity when no animation runs and the folder list is not visible; otherwise it hides
        // the list or does nothing.
        if (!isAnimating) {
            if (folderListView.getVisibility() == View.VISIBLE) {
                hideFolders(null, false);
            } else {
                super.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The pager finished with a final choice; its intent is forwarded as this
                // activity's result, with the multiple-path extra added when a selection map came
                // back.
                if (resultCode == RESULT_OK) {
                    String singleImagePath = data.getStringExtra("extra_single_image_path");
                    if (singleImagePath != null) {
                        data.putExtra("extra_single_image_path", singleImagePath);
                    }
                    String selectedImageData = data.getStringExtra("extra_selected_image_data");
                    if (selectedImageData != null) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<LinkedHashMap<Long, String>>() {
                        }.getType();
                        imageAdapter.setSelectedMap((LinkedHashMap<Long, String>) gson.fromJson(
                                selectedImageData, type));
                        data.putExtra("extra_multiple_images_path", imageAdapter.getSelectedPaths());
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else if (resultCode == 2) {
                    String selectedImageData = data.getStringExtra("extra_selected_image_data");
                    String originalImageData = data.getStringExtra("extra_original_image_data");

                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedHashMap<Long, String>>() {
                    }.getType();
                    imageAdapter.setSelectedMap((LinkedHashMap<Long, String>) gson.fromJson(
                            selectedImageData, type));
                    data.putExtra("extra_multiple_images_path", imageAdapter.getSelectedPaths());
                    data.putExtra("extra_original_image_data", originalImageData);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (resultCode == 1) {
                    String selectedImageData = data.getStringExtra("extra_selected_image_data");
                    originalImageData = data.getStringExtra("extra_original_image_data");
                    Gson gson = new Gson();
                    Type type = new TypeToken<LinkedHashMap<Long, String>>() {
                    }.getType();
                    imageAdapter.setSelectedMap((LinkedHashMap<Long, String>) gson.fromJson(
                            selectedImageData, type));
                    markSelected(images);
                    imageAdapter.notifyDataSetChanged();
                    updateSelectedCount(imageAdapter.getSelectedCount());
                }
                break;
            // After cropping, the output file path becomes the single-image result; a crop error
            // is only logged and the picker stays open.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        data.putExtra("extra_single_image_path", resultUri.getPath());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    final Throwable cropError = UCrop.getError(data);
                    if (cropError != null) {
                        LogUtil2.logError("ImagePickerActivity", "REQUEST_CROP handleCropError: " + cropError);
                    } else {
                        LogUtil2.logError("ImagePickerActivity", "REQUEST_CROP: Unexpected error");
                    }
                }
                break;
            case 2:
                // A result carrying a bucket id and display name reloads the grid with that bucket
                // and shows its name.
                if (resultCode == RESULT_OK) {
                    String bucketId = data.getStringExtra("extra_bucket_id");
                    String bucketName = data.getStringExtra("extra_bucket_display_name");
                    loadMedia(bucketId, false);
                    folderText.setText(bucketName);
                }
                break;
            case 3:
                // The camera wrote to currentPath; the file is announced to the media scanner
                // before it is cropped or returned. In multiple mode the path is returned as a
                // one-element array so callers read the same extra as for a grid selection.
                if (resultCode == RESULT_OK) {
                    CommonUtils.scanMediaFile(this, currentPath);
                    if (isCrop) {
                        startCrop(Uri.fromFile(new File(currentPath)));
                    } else {
                        Intent intent = new Intent();
                        if (isMultiple) {
                            intent.putExtra("extra_multiple_images_path", new String[]{currentPath});
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            intent.putExtra("extra_single_image_path", currentPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Launches UCrop on the given image; this activity receives its outcome in onActivityResult
     * under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {

        // The output directory is created first so the cropper can write its file there.
        File fileDir = new File(FileSaveDir.IMAGE);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        // The crop output is named by the current time in milliseconds, inside FileSaveDir.IMAGE.
        UCrop x = UCrop.of(uri, Uri.fromFile(new File(FileSaveDir.IMAGE, String.valueOf(System.currentTimeMillis()))));

        // Applied whenever neither value is negative, which includes the 0 defaults set in
        // initViews when the caller sends no ratio.
        if (aspectX >= 0 && aspectY >= 0) {
            x.withAspectRatio(aspectX, aspectY);
        }

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(60);
        options.setAllowedGestures(1, 3, 1);
        options.setToolbarColor(ContextCompat.getColor(this, ResourceIds.ColorRes2.blue));
        options.setStatusBarColor(ContextCompat.getColor(this, ResourceIds.ColorRes2.blue));
        options.setActiveWidgetColor(ContextCompat.getColor(this, ResourceIds.ColorRes2.blue));

        x.withOptions(options);

        x.start(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.Id.doneBtnPanel) {
            // Done with nothing selected only shows a toast; otherwise the selected paths and
            // original data are returned.
            if (imageAdapter.getSelectedMap().isEmpty()) {

                Toast.makeText(this, "你还没有选择图片", Toast.LENGTH_SHORT).show();

            } else {
                Intent intent = new Intent().putExtra("extra_multiple_images_path", imageAdapter.getSelectedPaths());
                intent.putExtra("extra_original_image_data", originalImageData);
                setResult(RESULT_OK,
                        intent);
                finish();
            }
        } else if (v.getId() == ResourceIds.Id.folderPanel) {
            if (!isAnimating) {
                // Opening the folder list loads the buckets the first time, when the folder
                // adapter is still empty.
                if (folderListView.getVisibility() == View.GONE) {
                    touchPanel.setVisibility(View.VISIBLE);
                    if (folderAdapter.isEmpty()) {
                        loadMedia(null, true);
                    }
                    // INVISIBLE instead of VISIBLE keeps the list hidden but laid out, so by the
                    // posted runnable getHeight() returns its real height for the slide-up start
                    // offset; while GONE it would measure 0.
                    folderListView.setVisibility(View.INVISIBLE);
                    folderListView.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(folderListView, "translationY", folderListView.getHeight(), 0);
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(folderListView, "alpha", 0.5f, 1.0f);
                            AnimatorSet set = new AnimatorSet();
                            set.play(anim).with(alpha);
                            set.setDuration(300);
                            set.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The list becomes visible only once the animation starts, so
                                    // it never flashes at its final position first.
                                    folderListView.setVisibility(View.VISIBLE);
                                    isAnimating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimating = false;
                                }
                            });
                            set.start();
                        }
                    });
                } else {
                    hideFolders(null, false);
                }
            }
        } else if (v.getId() == ResourceIds.Id.touchPanel) {
            if (!isAnimating) {
                hideFolders(null, false);
            }
        }
    }

    private void initViews(boolean isMultiple, int maxCount) {

        // Aspect values default to 0 when the caller does not send them.
        isCrop = getIntent().getBooleanExtra("extra_is_crop", false);
        aspectX = getIntent().getIntExtra("extra_aspect_ratio_x", 0);
        aspectY = getIntent().getIntExtra("extra_aspect_ratio_y", 0);

        doneButton = (Button) findViewById(ResourceIds.Id.doneBtn);
        folderText = (TextView) findViewById(ResourceIds.Id.folder);
        doneButton.setClickable(false);
        folderText.setClickable(false);

        findViewById(ResourceIds.Id.doneBtnPanel).setOnClickListener(this);
        findViewById(ResourceIds.Id.folderPanel).setOnClickListener(this);

        gridView = (GridView) findViewById(ResourceIds.Id.gridView);
        images = new ArrayList<ImageItem>();
        imageAdapter = new ImagePickerAdapter(this, images);
        gridView.setAdapter(imageAdapter);

        folderListView = (ListView) findViewById(ResourceIds.Id.listView);

        folders = new ArrayList<ImageBucket>();
        folderAdapter = new ImageFolderAdapter(this, folders, layoutInflater);
        folderListView.setAdapter(folderAdapter);

        touchPanel = findViewById(ResourceIds.Id.touchPanel);
        touchPanel.setOnClickListener(this);
        // Single mode has no done button; multiple mode hides the right icon, shows "0/max" and
        // switches the adapter to multi-select with the limit.
        if (!isMultiple) {
            findViewById(ResourceIds.Id.doneBtnPanel).setVisibility(View.GONE);
        } else {
            setRightIconVisible(false);
            doneButton.setText("完成 (0/" + maxCount + ")");
            imageAdapter.setMultiSelect(true);
            imageAdapter.setMaxCount(maxCount);
        }
        gridView.setOnItemClickListener(this);
        folderListView.setOnItemClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_image_picker);
        setTitle2("选择图片");
        // Multiple mode needs a positive limit: a missing extra reads as 0 and makes onCreate
        // throw.
        isMultiple = getIntent().getBooleanExtra("extra_is_multiple", false);
        if (isMultiple) {
            maxCount = getIntent().getIntExtra(
                    "extra_multiple_select_max_count", 0);
            if (maxCount <= 0)
                throw new IllegalArgumentException(
                        "Multiple select max count must be > 0.");
        }
        initViews(isMultiple, maxCount);
        // A null bucket id loads every image and puts the camera tile first.
        loadMedia(null, false);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Re-applies the adapter's selected ids to a freshly loaded list that is ordered by descending
     * id. Selected ids are sorted and reversed so both sequences descend, and one forward cursor
     * walks the list. Example: list ids [9,7,5,3] with selection {3,7,8} gives [8,7,3]; 8 is not
     * found and the cursor stays at 0, 7 is found at 1, and 3 is found at 3.
     */
    private void markSelected(ArrayList<ImageItem> images) {
        int pos = 0;
        // The first call, or any call on an empty list, leaves every item untouched.
        if (initialLoad || images.size() == 0) {
            initialLoad = false;
            return;
        }
        clearSelection(images);
        if (imageAdapter.getSelectedCount() == 0) {
            return;
        }
        long[] selectIds = imageAdapter.getSelectedIds();
        Arrays.sort(selectIds);

        int size = selectIds.length;
        long[] totalIds = new long[size];
        for (int i = 0; i < size; ++i) {
            totalIds[i] = selectIds[size - 1 - i];
        }

        long newestId;
        // A type 1 item at index 0 is the camera tile, which has no media id, so the newest real
        // image is the next one.
        if (images.get(0).getType() == 1) {
            newestId = images.get(1).getId();
        } else {
            newestId = images.get(0).getId();
        }

        // Skip selected ids that are newer than every image in this list
        int start = 0;
        if (newestId < totalIds[0]) {
            // Example: newestId 5 with [8,7,3] skips 8 and 7, and the scan starts with 3.
            while (start < totalIds.length && totalIds[start] > newestId) {
                start++;
            }
        }

        // Both arrays are ordered by descending id, so the scan position only moves forward
        boolean advance = false;
        for (int i = start; i < totalIds.length; i++) {
            // After a hit, the next search starts past the matched item, since a smaller id can
            // only appear later in the list.
            if (advance)
                pos++;
            int from = pos;
            for (; pos < images.size(); pos++) {
                ImageItem item = images.get(pos);
                if (item.getId() == totalIds[i]) {
                    item.setSelected(true);
                    break;
                }
            }
            // A miss puts the cursor back where that search began, so an id absent from this list
            // does not end the search for the ids after it.
            advance = pos < images.size();
            if (!advance)
                pos = from;
        }
    }

    private void clearSelection(ArrayList<ImageItem> images) {
        for (ImageItem item : images) {
            item.setSelected(false);
        }
    }

    /**
     * Queries the media store, optionally for one bucket, sorted by ascending _id, and reverses
     * the list so the newest image comes first. It then marks the items already selected and
     * returns a new list, without touching the images field.
     */
    private ArrayList<ImageItem> loadImages(String bucketId) {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();

        Cursor cursor = null;
        if (bucketId != null) {
            String[] projection = {Images.Media.DATA, Images.Media._ID, Images.Media.BUCKET_ID};
            cursor = this.getContentResolver().query(
                    Images.Media.EXTERNAL_CONTENT_URI, projection,
                    "bucket_id=?", new String[]{bucketId}, "_id");
        } else {
            String[] projection = {Images.Media.DATA, Images.Media._ID};
            cursor = this.getContentResolver().query(
                    Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null,
                    "_id");
        }

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int columnId = cursor.getColumnIndex(Images.Media._ID);
                int columnData = cursor.getColumnIndex(Images.Media.DATA);
                ImageItem imageItem = new ImageItem();
                imageItem.setId(cursor.getLong(columnId));
                imageItem.setPath(cursor.getString(columnData));
                // Type 0 marks a real image, as opposed to the type 1 camera tile that loadMedia
                // adds.
                imageItem.setType(0);
                images.add(imageItem);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Collections.reverse(images);
        markSelected(images);

        return images;
    }

    /**
     * Builds the folder list: first an all-images entry with a null bucket id and null count,
     * already selected, then one entry per distinct bucket.
     */
    private ArrayList<ImageBucket> loadBuckets() {
        ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();
        String[] projection = {Images.Media.DATA, Images.Media._ID, Images.Media.BUCKET_ID};
        // On API levels above 16 the scan is limited to rows whose width and height exceed the
        // bound values; older levels query every image.
        String selection = Build.VERSION.SDK_INT > 16 ? "width>? and height>?" : null;
        Cursor cursor = this.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection,
                Build.VERSION.SDK_INT <= 16 ? null : new String[]{"140", "140"},
                "_id");
        if (cursor != null && cursor.getCount() > 0) {

            ArrayList<String> bucketIds = new ArrayList<String>();
            // Rows are sorted by ascending _id, so the last row is the newest image. It becomes
            // the all-images cover, and walking backwards collects bucket ids in order of their
            // newest image.
            cursor.moveToLast();
            ImageBucket allBucket = new ImageBucket();
            allBucket.setName("所有图片");
            allBucket.setCount(null);
            allBucket.setSelected(true);
            allBucket.setCoverPath(cursor.getString(cursor.getColumnIndex(Images.Media.DATA)));
            buckets.add(allBucket);
            String bucketId = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID));
            if (!bucketIds.contains(bucketId)) {
                bucketIds.add(bucketId);
            }
            while (cursor.moveToPrevious()) {
                bucketId = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID));
                if (!bucketIds.contains(bucketId)) {
                    bucketIds.add(bucketId);
                }
            }
            // Each bucket is queried again by id without the size filter. Its row count becomes
            // the count, and its last row supplies the name and cover.
            for (int i = 0; i < bucketIds.size(); i++) {
                String[] bucketProjection = {Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATA};
                String bucketSelection = Images.Media.BUCKET_ID + "=" + bucketIds.get(i);
                Cursor bucketCursor = this.getContentResolver().query(
                        Images.Media.EXTERNAL_CONTENT_URI, bucketProjection,
                        bucketSelection,
                        null,
                        Images.Media.BUCKET_ID);
                if (bucketCursor != null && bucketCursor.getCount() > 0) {
                    ImageBucket bucket = new ImageBucket();
                    bucket.setCount(String.valueOf(bucketCursor.getCount()));
                    bucketCursor.moveToLast();
                    bucket.setBucketId(bucketCursor.getString(bucketCursor.getColumnIndex(Images.Media.BUCKET_ID)));
                    bucket.setName(bucketCursor.getString(bucketCursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME)));
                    bucket.setCoverPath(bucketCursor.getString(bucketCursor.getColumnIndex(Images.Media.DATA)));
                    buckets.add(bucket);
                }
                if (bucketCursor != null) {
                    bucketCursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return buckets;
    }

    /**
     * With loadAll, refills the folders list from loadBuckets; otherwise refills images from
     * loadImages for bucketId, where null means all images. The target list is cleared on the UI
     * thread before the background query starts, and results are added only in onPostExecute.
     */
    private void loadMedia(final String bucketId, final boolean loadAll) {
        loadTask = new AsyncTask<Object, Object, ArrayList>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadAll) {
                    folders.clear();
                } else {
                    images.clear();
                }
            }

            @Override
            protected ArrayList doInBackground(final Object... params) {
                if (loadAll) {
                    return loadBuckets();
                } else {
                    return loadImages(bucketId);
                }
            }

            @Override
            protected void onPostExecute(final ArrayList result) {
                super.onPostExecute(result);
                if (loadAll) {
                    folders.addAll(result);
                    folderAdapter.notifyDataSetChanged();
                } else {
                    // An empty image result hides the bottom bar; nothing in this method shows it
                    // again.
                    if (result.isEmpty()) {
                        findViewById(ResourceIds.Id.bottomBar).setVisibility(View.GONE);
                    }
                    images.addAll(result);
                    // The camera tile is added only in the all-images view, at index 0; the
                    // position arithmetic in onItemClick and markSelected depends on this.
                    if (bucketId == null) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setType(1);
                        images.add(0, imageItem);
                    }
                    imageAdapter.notifyDataSetChanged();
                    // A zero-delay post runs the scroll to the top after the current message, once
                    // the grid has taken in the data change.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(0);
                        }
                    }, 0);
                }
            }
        };
        CommonUtils.executeAsyncTask(loadTask, new Object[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        if (adapterView.getId() == ResourceIds.Id.gridView) {
            ImageItem item = imageAdapter.getImageItem(position);
            // Tapping the camera tile starts a capture to a new file under FileSaveDir.SAVE_IMAGE.
            // The pattern "Md-Hmmss" has no padding on month, day or hour, so 7 March at 9:05:02
            // gives "37-90502.jpg".
            if (item.getType() == 1) {

                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                currentPath = FileSaveDir.SAVE_IMAGE;
                File dit = new File(currentPath);
                dit.mkdirs();
                SimpleDateFormat dateFormat = new SimpleDateFormat("Md-Hmmss");
                String dateName = dateFormat.format(System.currentTimeMillis());
                currentPath = currentPath + dateName + ".jpg";
                File out = new File(currentPath);
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent,
                        3);
            } else if (isCrop) {
                // In crop mode a tapped image goes straight to the cropper, without passing
                // through the pager.
                startCrop(Uri.fromFile(new File(item.getPath())));
            } else {
                Intent intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("extra_is_multiple", isMultiple);
                // The pager's index excludes the camera tile, so grid position 5 becomes page 4
                // when the tile is present.
                if (imageAdapter.getImageItem(0).getType() == 1) {
                    intent.putExtra("extra_page_index", position - 1);
                } else {
                    intent.putExtra("extra_page_index", position);
                }
                intent.putExtra("extra_multiple_select_max_count", maxCount);
                intent.putExtra("extra_selected_image_data", GsonUtil.toJson(imageAdapter.getSelectedMap()));
                intent.putExtra("extra_original_image_data", originalImageData);

                ImageItem remove = null;
                // The tile is taken out while the list is serialized to preferences and put back
                // afterwards, so the pager gets only real images and the grid keeps its layout.
                if (imageAdapter.getImageItem(0).getType() == 1) {
                    remove = images.get(0);
                    images.remove(0);
                }
                intent.putExtra("extra_image_data", true);
                PrefsUtil.putString3("image_picker_activity_shared_preferences_image_data", GsonUtil.toJson(images));
                if (remove != null) {
                    images.add(0, remove);
                }
                startActivityForResult(intent, 1);
            }
        } else if (adapterView.getId() == ResourceIds.Id.listView) {
            ImageBucket bucket = (ImageBucket) folderAdapter.getItem(position);
            // Choosing the folder already selected just closes the list; any other folder becomes
            // the only selected entry, and its images load after the closing animation.
            if (bucket.isSelected()) {
                hideFolders(null, false);
            } else {

                folderText.setText(bucket.getName());
                for (int i = 0; i < folderAdapter.getCount(); i++) {
                    ImageBucket ib = (ImageBucket) folderAdapter.getItem(i);
                    ib.setSelected(false);
                }
                bucket.setSelected(true);
                folderAdapter.notifyDataSetChanged();
                hideFolders(bucket.getBucketId(), true);
            }
        }
    }

    /**
     * Slides the folder list down by its height while fading it to half opacity. On finish it
     * hides the list and touch panel and, when reload is set, loads the images of bucketId.
     * Loading waits for the animation end, so the grid is cleared and refilled only after the
     * panel is gone.
     */
    private void hideFolders(final String bucketId, final boolean reload) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(folderListView, "translationY", 0f, folderListView.getHeight());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(folderListView, "alpha", 1.0f, 0.5f);
        AnimatorSet set = new AnimatorSet();
        set.play(anim).with(alpha);
        set.setDuration(300);
        set.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                folderListView.setVisibility(View.GONE);
                touchPanel.setVisibility(View.GONE);
                if (reload) {
                    loadMedia(bucketId, false);
                }
            }
        });
        set.start();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Restores the camera output path, so a capture result that arrives after recreation still
        // knows which file to scan and return.
        currentPath = savedInstanceState.getString("img_url");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (outState != null) {

            // Stored under the same key that onRestoreInstanceState reads.
            outState.putString("img_url", currentPath);

        }

    }


}
