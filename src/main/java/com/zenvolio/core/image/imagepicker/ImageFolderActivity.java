/*
 * Lists the device's image folders from the media store and returns the user's choice to the
 * calling activity. onCreate creates an adapter over the folders list and starts loadFolders.
 * loadFolders runs queryFolders on a background thread and appends the results on the main thread.
 * queryFolders puts an all-images entry first, followed by one entry per distinct bucket. Tapping
 * a row finishes with RESULT_OK, carrying the folder's display name and, for every row except the
 * first, its bucket id.
 */
package com.zenvolio.core.image.imagepicker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;

public class ImageFolderActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Stays empty until the load task finishes; when any image exists, index 0 holds the
     * all-images entry.
     */
    private ArrayList<ImageBucket> folders;
    private ImageFolderAdapter adapter;
    /**
     * Kept so onDestroy can cancel a query that is still running.
     */
    private AsyncTask loadTask;

    private void loadFolders() {
        loadTask = new AsyncTask() {
            protected ArrayList<ImageBucket> queryFoldersInBackground(Object... params) {
                return queryFolders();
            }

            protected void onFoldersLoaded(ArrayList<ImageBucket> result) {
                super.onPostExecute(result);

                // Runs on the main thread, so changing the list given to the adapter here does not
                // race with the ListView reading it.
                folders.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The raw AsyncTask callbacks only forward to the typed helpers; the cast in
                // onPostExecute holds because this returns queryFolders' list.
                return queryFoldersInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onFoldersLoaded((ArrayList<ImageBucket>) o);
            }
        };
        CommonUtils.executeTask(loadTask, new Object[0]);
    }

    private ArrayList<ImageBucket> queryFolders() {
        ArrayList<ImageBucket> folders = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID
        };

        ContentResolver contentResolver = getContentResolver();
        int limit = 140;

        // Rows are sorted by _ID ascending, so after moveToLast the cursor sits on the row with
        // the highest id.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null != null ? new String[]{String.valueOf(limit), String.valueOf(limit)} : null, MediaStore.Images.ImageColumns._ID);
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<String> buckets = new ArrayList<>();
            cursor.moveToLast();
            // First entry covers all images, using the newest image as its cover
            ImageBucket picFolderModel = new ImageBucket();
            picFolderModel.setName("所有图片");
            picFolderModel.setCount(null);
            picFolderModel.setCoverPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

            folders.add(picFolderModel);
            // The bucket of the last row is recorded first, so buckets ends up ordered by each
            // bucket's highest image id. For example, ids 1(A), 2(B), 3(A) give [A, B].
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            if (!buckets.contains(bucketId)) {
                buckets.add(bucketId);
            }

            // Collect distinct bucket ids, newest first
            while (cursor.moveToPrevious()) {
                String previousBucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                if (!buckets.contains(previousBucketId)) {
                    buckets.add(previousBucketId);
                }
            }
            cursor.close();

            // Runs one more query per bucket; a bucket whose query returns no rows is skipped, so
            // folders can hold fewer entries than buckets.
            for (int i = 0; i < buckets.size(); i++) {
                String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=" + buckets.get(i);
                projection = new String[]{
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA
                };
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.ImageColumns.BUCKET_ID);
                if (cursor != null && cursor.getCount() > 0) {
                    ImageBucket bucketFolder = new ImageBucket();
                    // The count is stored as text, while the all-images entry keeps a null count.
                    bucketFolder.setCount(String.valueOf(cursor.getCount()));

                    // Every row here shares one bucket id, so the BUCKET_ID sort picks no
                    // particular image; the cover is whichever row the provider returns last.
                    cursor.moveToLast();
                    bucketFolder.setBucketId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                    bucketFolder.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                    bucketFolder.setCoverPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    folders.add(bucketFolder);
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            // A missing or empty first cursor yields an empty list, so not even the all-images row
            // is shown.
            cursor.close();
        }
        return folders;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_image_folder);
        setTitle2("图片范围");
        ListView listView = (ListView) findViewById(ResourceIds.Id.listView);
        folders = new ArrayList<>();
        adapter = new ImageFolderAdapter(this, folders, layoutInflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        // loadTask is always set by onCreate before this runs. cancel(true) may interrupt the
        // query, and onPostExecute is skipped for a cancelled task, so the destroyed activity's
        // adapter is not touched.
        loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The all-images entry never had a bucket id set, so the result for row 0 carries only the
        // display name.
        if(position != 0){
            data.putExtra("extra_bucket_id", folders.get(position).getBucketId());
        }
        data.putExtra("extra_bucket_display_name", folders.get(position).getName());
        setResult(RESULT_OK,data);
        finish();
    }

}
