/*
 * Edits an ordered list of article items shown in a RecyclerView, then uploads their media and
 * hands the list back to the caller. Each pick or edit method stores the target position in
 * currentIndex and starts another screen. onActivityResult reads that index to insert or replace
 * items, and images with coordinates get a reverse geocode bounded by a six-second timeout. Saving
 * runs startUpload, which uploads pending images one at a time, then pending videos (cover first),
 * and re-enters startUpload after each batch until nothing is left and the list is returned.
 * Static helpers convert items to and from the JSON content format and build the launch intent.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonContent;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses change the save and leave flow through the protected hooks onSubmitReady,
 * returnResultPending, onItemsChanged, onItemsSubmitted, shouldConfirmDiscard and the two upload
 * error methods.
 */
public class ArticleWriteActivity extends TitleBarActivity {

    /**
     * Backed by the same list as items, so changes made to items here appear after
     * adapter.refresh().
     */
    protected ArticleWriteAdapter adapter;
    /**
     * Set by startUpload and cleared by resetUploadState; while it is set, a back press shows the
     * discard dialog instead of leaving.
     */
    protected boolean uploading;

    /**
     * List shared with the adapter; currentIndex indexes into it and items2Process lists hold the
     * same objects.
     */
    private ArrayList<ArticleWriteAdapter.ArticleItem> items;
    /**
     * JSON made by toContentJson at the end of initViews; isContentChanged compares the current
     * content against it to decide whether leaving needs confirmation.
     */
    private String originalContent;
    /**
     * uploadedPaths maps a local media path to its server URL, so a file is uploaded once and
     * getItemsOfType skips it. uploadedThumbs maps a cover key (the getVideoUrl path, or a cover
     * resource id after upload) to the cover's server URL.
     */
    private HashMap<String,String> uploadedPaths,uploadedThumbs;
    /**
     * Local image path to the string "address,lat,lng"; setSelectedMedia splits it on commas to
     * restore a location without reading EXIF again.
     */
    private HashMap<String,String> locations;

    /**
     * Timeout handlers of pending reverse geocodes, created on first use, kept so onDestroy can
     * cancel them.
     */
    private ArrayList<Handler> handlers;
    /**
     * Pending GeoCoder to the item it resolves; the entry is removed when a result or the timeout
     * arrives, so a missing entry tells the listener the lookup was abandoned.
     */
    private HashMap<GeoCoder,ArticleWriteAdapter.ArticleItem> geoCoderItems;

    /**
     * Position chosen by the last pick or edit call; onActivityResult and the insert helpers read
     * it, and setSelectedMedia advances it per path.
     */
    private int currentIndex;

    /**
     * Serializes with ignoreUploadedUrl false, the same way originalContent was made, so edits
     * that reach the serialized fields show up as a change.
     */
    private boolean isContentChanged(){
        return !TextUtils.equals(toContentJson(adapter.getNonControllerItems(),false),originalContent);
    }

    /**
     * Both checks follow getItemsOfType: a media item counts as pending until its local path is a
     * key in uploadedPaths.
     */
    private boolean hasUnuploadedImages(){
        return getUnuploadedImages().size()>0;
    }

    private boolean hasUnuploadedVideos(){
        return getUnuploadedVideos().size()>0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_write);
        setTitle2(getIntent().getStringExtra("navigationTitle"));
        setLeftTextBold(getIntent().getStringExtra("navigationLeftText"));
        setRightTextOnly(getIntent().getStringExtra("navigationRightText"));
        setRightEnabled(false);
        initViews();
    }

    private void initViews(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        items = new ArrayList<>();
        adapter = new ArticleWriteAdapter(this,items);
        recyclerView.setAdapter(adapter);

        uploadedPaths = new HashMap<>();
        uploadedThumbs = new HashMap<>();
        locations = new HashMap<>();
        // Items handed in by the caller; media entries are checked before they are shown.
        ArrayList<ArticleWriteAdapter.ArticleItem> items2Process = getIntent().getParcelableArrayListExtra("list");
        if(items2Process!=null && items2Process.size()>0) {
            boolean invalidResourcePresent = false;
            for (ArticleWriteAdapter.ArticleItem item : items2Process) {
                if (item.getType() == 2 || item.getType() == 3) {
                    // local media files (and video covers) that no longer exist are dropped
                    boolean isInvalid;
                    if (!TextUtils.isEmpty(item.getLocalPath()) && !item.getLocalPath().startsWith("http://")) {
                        File file = new File(item.getLocalPath());
                        if (!file.exists() || file.isDirectory()) {
                            isInvalid = true;
                        } else if (item.getType() == 3) {
                            File coverFile = new File(item.getVideoUrl());
                            isInvalid = !coverFile.exists() || coverFile.isDirectory();
                        } else {
                            isInvalid = false;
                        }
                    } else {
                        isInvalid = false;
                    }
                    if (isInvalid) {
                        invalidResourcePresent = true;
                    }else {
                        // Valid media that already carry server values seed the caches so
                        // startUpload does not upload them again: uploadedPaths gets the getTitle
                        // value, locations gets "description,lat,lng", and uploadedThumbs maps
                        // getVideoUrl to getVideoCover.
                        if ((item.getType() == 2 || item.getType() == 3) && !TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getLocalPath())) {
                            uploadedPaths.put(item.getLocalPath(), item.getTitle());
                        }
                        if (item.getType() == 2 && !TextUtils.isEmpty(item.getDescription()) && !TextUtils.isEmpty(item.getLocalPath())) {
                            locations.put(item.getLocalPath(), item.getDescription() + "," + item.getLatitude() + "," + item.getLongitude());
                        }
                        if (item.getType() == 3 && !TextUtils.isEmpty(item.getVideoCover()) && !TextUtils.isEmpty(item.getVideoUrl())) {
                            uploadedThumbs.put(item.getVideoUrl(), item.getVideoCover());
                        }
                        items.add(item);
                    }
                    // An image with coordinates but no address is marked selected (the locating
                    // state) and reverse geocoded. For example, latitude 30.5 with longitude 0
                    // still qualifies, because only one coordinate has to be nonzero.
                    if(item.getType() == 2 && TextUtils.isEmpty(item.getDescription()) && (item.getLongitude()!=0d || item.getLatitude()!=0d)) {
                        item.setSelected(true);
                        adapter.refresh();
                        reverseGeocodeItem(item);
                    }
                } else {
                    items.add(item);
                }
            }
            updateSaveButton();
            // One toast covers all dropped items.
            if(invalidResourcePresent){
                Toast.makeText(this, "部分图片/视频资源失效，已为你移除相应内容", Toast.LENGTH_LONG).show();
            }
        }
        // Type 4 marks the trailing controller entry; toContentJson skips type 4, so it never
        // reaches the saved content.
        ArticleWriteAdapter.ArticleItem addItem = new ArticleWriteAdapter.ArticleItem();
        addItem.setType(4);
        items.add(addItem);
        adapter.refresh();
        // The snapshot is taken after every item is in place, so opening the screen and leaving
        // without edits compares equal.
        originalContent = toContentJson(adapter.getNonControllerItems(),false);
    }

    private ArrayList<ArticleWriteAdapter.ArticleItem> getUnuploadedImages(){
        return getItemsOfType(2);
    }

    private ArrayList<ArticleWriteAdapter.ArticleItem> getUnuploadedVideos(){
        return getItemsOfType(3);
    }

    private ArrayList<ArticleWriteAdapter.ArticleItem> getItemsOfType(int itemType){
        // Returns a new list, but its elements are the same objects held in items, so URLs set on
        // them during upload also update the adapter.
        ArrayList<ArticleWriteAdapter.ArticleItem> files = new ArrayList<>();
        ArticleWriteAdapter.ArticleItem item;
        for(int k=0;k<items.size();k++){
            item = items.get(k);
            if (item.getLocalPath() != null && item.getType() == itemType && !uploadedPaths.containsKey(item.getLocalPath())) {
                files.add(item);
            }
        }
        return files;
    }

    @Override
    protected void onDestroy() {
        if(geoCoderItems!=null){
            for (Map.Entry<GeoCoder, ArticleWriteAdapter.ArticleItem> entry :
                    geoCoderItems.entrySet()) {
                entry.getKey().destroy();
            }
        }
        if(handlers!=null){
            for(Handler handler:handlers){
                handler.removeCallbacksAndMessages(null);
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
            case 5:
                if(resultCode==RESULT_OK){
                    String title = NoteWordsWriteActivity.getTextResult(data);
                    if(requestCode==5){
                        items.get(currentIndex).setTitle(title);
                        adapter.refresh();
                    }else {
                        // When currentIndex is not the last position, the item there is removed
                        // and the new one takes its place; at the last position nothing is
                        // removed, so the new item is inserted ahead of what is there.
                        if(currentIndex!=adapter.getItemSize()-1){
                            items.remove(currentIndex);
                        }
                        adapter.addTitle(currentIndex,title);
                    }
                    onItemsChanged(adapter.getNonControllerItems());
                }
                break;
            case 2:
            case 6:
                if(resultCode==RESULT_OK){
                    String paragraph = NoteWordsWriteActivity.getTextResult(data);
                    if(requestCode==6){
                        items.get(currentIndex).setTitle(paragraph);
                        adapter.refresh();
                    }else {
                        if(currentIndex!=adapter.getItemSize()-1){
                            items.remove(currentIndex);
                        }
                        adapter.addWords(currentIndex,paragraph);
                    }
                    onItemsChanged(adapter.getNonControllerItems());
                }
                break;
            case 3:
            case 7:
                if(resultCode==RESULT_OK){
                    // Multi-pick returns an array of paths; the single pick used for replacing is
                    // wrapped in a one-element array, so setSelectedMedia handles both cases.
                    String[] images = requestCode==3?data.getStringArrayExtra("extra_multiple_images_path"):new String[]{data.getStringExtra("extra_single_image_path")};
                    setSelectedMedia(images,requestCode==7);
                    onItemsChanged(adapter.getNonControllerItems());
                }
                break;
            case 4:
            case 8:
                if(resultCode==RESULT_OK){
                    String videoPath = data.getStringExtra("extra_video_path");
                    // Duration falls back to 0 when the extra is missing.
                    int videoTime = data.getIntExtra("extra_video_time",0);
                    setVideo(videoPath,videoTime,requestCode==8);
                    onItemsChanged(adapter.getNonControllerItems());
                }
                break;
            case 9:
                if(resultCode==RESULT_OK){
                    // The map screen was asked for bd09 coordinates, so they are stored without
                    // conversion and also cached in locations under the image path.
                    String location = data.getStringExtra("location");
                    double lat = data.getDoubleExtra("lat",0d);
                    double lng = data.getDoubleExtra("lng",0d);
                    ArticleWriteAdapter.ArticleItem item = items.get(currentIndex);
                    item.setLocation(location);
                    locations.put(item.getLocalPath(),location+","+lat+","+lng);
                    item.setLatitude(lat);
                    item.setLongitude(lng);
                    // Leaves the locating state now that the user has set a place.
                    item.setSelected(false);
                    adapter.refresh();
                    onItemsChanged(adapter.getNonControllerItems());
                }
                break;
        }
    }

    /**
     * Places each path at currentIndex and advances the index, so picking three images at index 2
     * fills positions 2, 3 and 4 in pick order; with reel true, the item at currentIndex is
     * replaced instead. The location comes from the locations cache when present, otherwise from
     * the image's EXIF tags.
     */
    private void setSelectedMedia(String[] media,boolean reel){
        double lat,lng;
        String location;
        for(String path:media){
            boolean hasExif;
            float latlng[] = new float[2];
            location = locations.get(path);
            lat = 0;
            lng = 0;
            if(!TextUtils.isEmpty(location)){
                String[] params = location.split(",");
                // An empty address part becomes null.
                location = TextUtils.isEmpty(params[0])?null:params[0];
                lat = Double.valueOf(params[1]);
                lng = Double.valueOf(params[2]);
                hasExif=true;
            }else {
                try {
                    // getLatLong fills latlng only when the file has GPS tags; otherwise, or on
                    // IOException, both values stay 0.
                    ExifInterface exifInterface = new ExifInterface(path);
                    exifInterface.getLatLong(latlng);
                    LogUtil2.logError("ArticleWriteActivity","selected image's latitude " + latlng[0] + " longitude "+ latlng[1]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both coordinates must be nonzero, so a point on the equator or the prime
                // meridian counts as having no location.
                hasExif = latlng[0] != 0f && latlng[1] != 0f;
            }
            if(reel){
                ArticleWriteAdapter.ArticleItem item = items.get(currentIndex);
                // Picking the same file again changes nothing except moving currentIndex on.
                if(item.getLocalPath().equals(path)){
                    currentIndex++;
                    continue;
                }
                // A replaced image must not receive the old image's pending address, so its
                // GeoCoder and timeout are cancelled and unregistered first.
                if(item.getGeoCoder()!=null){
                    item.getGeoCoder().destroy();
                    geoCoderItems.remove(item.getGeoCoder());
                    item.setGeoCoder(null);
                }
                if(item.getHandler()!=null){
                    item.getHandler().removeCallbacksAndMessages(null);
                    handlers.remove(item.getHandler());
                    item.setHandler(null);
                }
                item.setVideoPath(path);
                // Takes the cached server URL if this path was uploaded before, otherwise null.
                item.setUploadedUrl(uploadedPaths.get(path));
                item.setLocation(location);
                item.setLatitude(lat);
                item.setLongitude(lng);
                // Selected marks the item as locating; it is set only when an address lookup
                // follows below.
                item.setSelected(TextUtils.isEmpty(location) && hasExif);
                adapter.refresh();
            }else {
                // Removes the entry at currentIndex only if it is a type-4 controller that is not
                // at the last position, so an insert never overwrites real content.
                if(currentIndex!=adapter.getItemSize()-1 && items.get(currentIndex).getType()==4){
                    items.remove(currentIndex);
                }
                adapter.addImage(currentIndex, path, location, lng, lat,TextUtils.isEmpty(location) && hasExif);
            }
            if(TextUtils.isEmpty(location) && hasExif){
                // EXIF coordinates are GPS; the map works with converted coordinates
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(new LatLng(latlng[0], latlng[1]));
                LatLng desLatLng = converter.convert();
                // The converted coordinates overwrite the raw EXIF ones on the item just placed at
                // currentIndex, because reverseGeocodeItem reads them from the item.
                ArticleWriteAdapter.ArticleItem item = items.get(currentIndex);
                item.setLatitude(desLatLng.latitude);
                item.setLongitude(desLatLng.longitude);
                reverseGeocodeItem(item);
                currentIndex++;
                continue;
            }
            currentIndex++;
        }
    }

    /**
     * Starts an asynchronous Baidu reverse geocode for the item's coordinates and races it against
     * a six-second timeout. Whichever finishes first clears the other, using geoCoderItems and the
     * item's GeoCoder and Handler fields as shared state. Callers set the selected flag
     * beforehand, and both paths clear it.
     */
    private void reverseGeocodeItem(final ArticleWriteAdapter.ArticleItem item){
        // Start time, used to keep the locating state on screen for at least one second.
        final long time = System.currentTimeMillis();
        final LatLng latLng = new LatLng(item.getLatitude(),item.getLongitude());
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
                // The GeoCoder is single use and is destroyed as soon as it answers.
                geoCoder.destroy();
                if(isFinishing()){
                    return;
                }
                // The item is looked up by GeoCoder instead of being captured, so a lookup whose
                // entry was removed by the timeout or by a replacement is ignored.
                final ArticleWriteAdapter.ArticleItem item = geoCoderItems.get(geoCoder);
                geoCoderItems.remove(geoCoder);
                if(item==null){
                    return;
                }
                // Cancels the timeout so it cannot clear the item after the address is set.
                if(item.getHandler()!=null){
                    item.getHandler().removeCallbacksAndMessages(null);
                    handlers.remove(item.getHandler());
                    item.setHandler(null);
                }
                item.setGeoCoder(null);
                // No address: the item keeps no location and just leaves the locating state.
                if(result.getAddressDetail()==null || TextUtils.isEmpty(result.getAddress())){
                    item.setSelected(false);
                    adapter.refresh();
                    return;
                }
                // Example: a result after 300 ms waits another 700 ms; a result after 1500 ms
                // gives 1000-1500 below zero, so the delay is 0.
                long delayTime = System.currentTimeMillis() - time;
                // keep the locating state visible for at least one second
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This Handler is not added to handlers, so onDestroy does not cancel it;
                        // the isFinishing check keeps it from updating a closing screen.
                        if(isFinishing()){
                            return;
                        }
                        // Joins city, district, street and street number with no separators; the
                        // cache stores the coordinates that were actually geocoded.
                        String location = result.getAddressDetail().city+result.getAddressDetail().district+result.getAddressDetail().street+result.getAddressDetail().streetNumber;
                        item.setLocation(location);
                        locations.put(item.getLocalPath(), location + "," + latLng.latitude + "," + latLng.longitude);
                        item.setSelected(false);
                        adapter.refresh();
                    }
                }, 1000-delayTime>0?1000-delayTime:0);
            }
        });
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        // The request is sent before geoCoderItems is filled at the end of this method; a result
        // delivered before that put would find no item and be ignored.
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        item.setGeoCoder(geoCoder);
        // give up on the lookup after a timeout
        final Handler handler = new Handler();
        // If the item still holds a GeoCoder after 6 s, no result came, so the lookup is abandoned
        // and the item leaves the locating state with no address.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlers.remove(handler);
                if (isFinishing() || item.getGeoCoder() == null) {
                    return;
                }
                item.getGeoCoder().destroy();
                geoCoderItems.remove(item.getGeoCoder());
                item.setHandler(null);
                item.setGeoCoder(null);
                item.setSelected(false);
                adapter.refresh();
            }
        }, 6*1000);
        // Stored on the item so that a result or a replacement can cancel it.
        item.setHandler(handler);
        if(handlers==null){
            handlers = new ArrayList<>();
        }
        handlers.add(handler);
        if(geoCoderItems==null){
            geoCoderItems = new HashMap<>();
        }
        geoCoderItems.put(geoCoder,item);
    }

    /**
     * Inserts a video at currentIndex, or replaces the item there when reel is true, after writing
     * a 640x480 cover frame to a file named after the current time in milliseconds.
     */
    private void setVideo(String path,int duration,boolean reel){
        if(reel){
            // Picking the same file again changes nothing, and no cover is made.
            if(items.get(currentIndex).getLocalPath().equals(path)){
                return;
            }
        }else {
            // Unlike setSelectedMedia, the insert case removes the item at currentIndex whatever
            // its type, whenever it is not at the last position.
            if (currentIndex != adapter.getItemSize() - 1) {
                items.remove(currentIndex);
            }
        }
        Bitmap bitmap = VideoThumbnails.createScaledThumbnail(path, 640, 480, 1);
        String coverImage = BitmapUtils.saveImage(String.valueOf(System.currentTimeMillis()),bitmap);
        // The bitmap is recycled once saved; only the saved file path is kept.
        if(bitmap!=null){
            bitmap.recycle();
        }
        if(reel) {
            ArticleWriteAdapter.ArticleItem item = items.get(currentIndex);
            item.setVideoPath(path);
            // Server URLs come from the caches when available; the cover path is stored through
            // setLocationName, and any old location is cleared.
            item.setUploadedUrl(uploadedPaths.get(path));
            item.setUploadedVideoUrl(uploadedThumbs.get(coverImage));
            item.setLocation(null);
            item.setLocationName(coverImage);
            item.setVideoDuration(duration);
            adapter.refresh();
        }else {
            adapter.addVideo(currentIndex, path, coverImage, duration);
        }
    }

    /**
     * Uploads items2Process one at a time: the head item is handled, removed, and the method
     * recurses on the rest. When the list runs out, control returns to startUpload, which moves on
     * to videos or submits. The list must not be empty, because get(0) is read first.
     */
    private void uploadImages(final ArrayList<ArticleWriteAdapter.ArticleItem> items2Process){
        final String imagePath = items2Process.get(0).getLocalPath();
        // Already uploaded in this session or restored from the caller's items: the URL is copied
        // with no network call.
        if(uploadedPaths.containsKey(imagePath)){
            String serverUrl = uploadedPaths.get(imagePath);
            items2Process.get(0).setUploadedUrl(serverUrl);
            items2Process.remove(0);
            if(items2Process.size()>0) {
                uploadImages(items2Process);
            }else {
                startUpload();
            }
        }else {
            LogUtil2.logError("ArticleWriteActivity", "uploadImages path=" + imagePath);
            // Compression runs in the background; the callback gets the compressed paths and the
            // original paths as parallel arrays.
            BitmapCompressUtils.compressAsync(new String[]{imagePath}, new BitmapCompressUtils.CompressCallback() {
                @Override
                public void onCompressed(String[] paths, String[] originalPaths) {
                    LogUtil2.logError("ArticleWriteActivity", "compress image success");
                    // Once the activity is closing, the chain stops here without uploading.
                    if (isFinishing()) {
                        LogUtil2.logError("ArticleWriteActivity", "activity is finishing");
                        return;
                    }
                    final String uploadPath = paths[0];
                    final String localPath = originalPaths[0];
                    uploadPhoto(items2Process, localPath, uploadPath);
                }
            });
        }
    }

    /**
     * Uploads the compressed file to OSS in the folder given by BarcodeLauncher.getFolderName, and
     * on success continues the chain with the next image.
     */
    private void uploadPhoto(final ArrayList<ArticleWriteAdapter.ArticleItem> items2Process, final String localPath, final String uploadPath){
        sendRequest(OSSManager.uploadFile(AppApplication.getUserId().longValue(), 2, uploadPath, BarcodeLauncher.getFolderName(AppApplication.getUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, final String resourceId, final String objectUrl) {
                BarcodeLauncher.deleteLocalFile(resourceId);
                // The URL is saved in the database in the background and in uploadedPaths under
                // the original local path. The uploadedPaths entry lets getUnuploadedImages drop
                // this image when startUpload runs again, which is what ends the image phase.
                cacheUploadedUrl(objectUrl,localPath);
                uploadedPaths.put(localPath, objectUrl);
                items2Process.get(0).setUploadedUrl(objectUrl);
                items2Process.remove(0);
                if(items2Process.size()>0) {
                    uploadImages(items2Process);
                }else {
                    startUpload();
                }
            }

            @Override
            public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A cancelled request leaves the upload state as it is; any other failure stops
                // the chain, clears progress and shows the error. The compressed copy is deleted
                // in both cases.
                if(!isCanceled){
                    resetUploadState();
                    showPhotoUploadError();
                }
                BarcodeLauncher.deleteLocalFile(uploadPath);
            }
        }));
    }

    /**
     * Hook for the image failure message, called after resetUploadState.
     */
    protected void showPhotoUploadError(){
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same chain as uploadImages, for videos: the head item is skipped when both its video path
     * and its cover (the getVideoUrl path) are already cached; otherwise the cover is uploaded and
     * uploadVideo follows.
     */
    private void uploadVideos(final ArrayList<ArticleWriteAdapter.ArticleItem> items2Process){
        final String videoItemPath = items2Process.get(0).getLocalPath();
        final String videoCoverPath = items2Process.get(0).getVideoUrl();
        if(uploadedPaths.containsKey(videoItemPath) && uploadedThumbs.containsKey(videoCoverPath)){
            String serverUrl = uploadedPaths.get(videoItemPath);
            String coverUrl = uploadedThumbs.get(videoCoverPath);
            items2Process.get(0).setUploadedUrl(serverUrl);
            items2Process.get(0).setUploadedVideoUrl(coverUrl);
            items2Process.remove(0);
            if(items2Process.size()>0) {
                uploadVideos(items2Process);
            }else {
                startUpload();
            }
        }else {
            // the cover is uploaded first, then the video itself
            sendRequest(OSSManager.uploadFile(AppApplication.getUserId().longValue(), 2, videoCoverPath, BarcodeLauncher.getFolderName(AppApplication.getUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result, String resourceId, String objectUrl) {
                    // The cover's resource id and URL are passed on, so uploadVideo caches them
                    // only once the video succeeds.
                    uploadVideo(videoItemPath, resourceId, objectUrl,items2Process);
                }

                @Override
                public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // A cover failure stops the chain, and the video itself is not sent.
                    if(!isCanceled){
                        resetUploadState();
                        showVideoUploadError();
                    }
                }
            }));
        }
    }

    /**
     * Uploads the video file; on success it caches the video URL under this upload's resource id
     * and the cover URL under the cover's resource id, sets both URLs on the head item, and
     * continues with the next video or returns to startUpload.
     */
    private void uploadVideo(final String localPath,final String imagePath,final String imageUrl,final ArrayList<ArticleWriteAdapter.ArticleItem> items2Process){
        sendRequest(OSSManager.uploadFile(AppApplication.getUserId().longValue(), 3, localPath, BarcodeLauncher.getFolderName(AppApplication.getUserRole(interestId).getId()), new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, final String resourceId, final String objectUrl) {
                cacheUploadedUrl(objectUrl, resourceId);
                uploadedPaths.put(resourceId, objectUrl);
                uploadedThumbs.put(imagePath,imageUrl);
                items2Process.get(0).setUploadedUrl(objectUrl);
                items2Process.get(0).setUploadedVideoUrl(imageUrl);
                items2Process.remove(0);
                if(items2Process.size()>0) {
                    uploadVideos(items2Process);
                }else {
                    startUpload();
                }
            }

            @Override
            public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The cover URL was not cached yet, so a later retry uploads the cover again.
                if(!isCanceled){
                    resetUploadState();
                    showVideoUploadError();
                }
            }
        }));
    }

    /**
     * Hook for the video failure message, called after resetUploadState.
     */
    protected void showVideoUploadError(){
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    }

    public void pickImageAt(int index){
        currentIndex = index;
        // The picker may return at most 100 minus the images already present; with 97 images, only
        // 3 more can be chosen. The result arrives as request code 3.
        BarcodeLauncher.startImagePicker(ArticleWriteActivity.this, 100 - adapter.getImageCount(), 3);
    }

    public void pickSingleImageAt(int index){
        currentIndex = index;
        // Request code 7 is handled as replacing the image at index.
        BarcodeLauncher.startSingleImagePicker(ArticleWriteActivity.this, 7);
    }

    public void pickVideoAt(int index){
        currentIndex = index;
        // Request code 4 inserts a video; replaceVideoAt below uses 8 to replace one in place.
        BarcodeLauncher.startVideoPicker(ArticleWriteActivity.this, false, 20, 4);
    }

    public void replaceVideoAt(int index){
        currentIndex = index;
        BarcodeLauncher.startVideoPicker(ArticleWriteActivity.this, false, 20, 8);
    }

    public void inputParagraphAt(int index){
        currentIndex = index;
        // Launches with 2, the code onActivityResult handles as a paragraph insert.
        NoteWordsWriteActivity.launch(this,2,"",0,6,600,"输入文字内容",null);
    }

    public void inputTitleAt(int index){
        currentIndex = index;
        // Launches with 1, handled as a title insert.
        NoteWordsWriteActivity.launch(this,1,"",1,0,15,"",null);
    }

    public void editParagraphAt(int index,String paragraph){
        currentIndex = index;
        // Launches with 6 and the current text, handled as an in-place paragraph edit.
        NoteWordsWriteActivity.launch(this,6,"",0,6,600,null,paragraph);
    }

    public void editTextAt(int index,String title){
        currentIndex = index;
        // Launches with 5 and the current text, handled as an in-place title edit.
        NoteWordsWriteActivity.launch(this,5,"",1,0,15,null,title);
    }

    public void pickLocationAt(int index){
        currentIndex = index;
        Intent intent = new Intent(this, MapShowActivity.class);
        // Asks the map screen for bd09 coordinates, which case 9 stores as they are.
        intent.putExtra("extra_take_bd09",true);
        startActivityForResult(intent,9);
    }

    /**
     * Central step of the save flow, called by the save button and again by each upload chain when
     * its list runs out. Each call takes the first phase still open: a subclass claim through
     * onSubmitReady, then pending images, then pending videos, and finally onItemsSubmitted.
     * Progress and keep-screen-on are set on every call; resetUploadState undoes them on failure.
     */
    protected void startUpload(){
        uploading=true;
        showProgress2();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(onSubmitReady()){
            returnResultPending();
        }else if(hasUnuploadedImages()){
            uploadImages(getUnuploadedImages());
        }else if(hasUnuploadedVideos()){
            uploadVideos(getUnuploadedVideos());
        }else {
            onItemsSubmitted(adapter.getNonControllerItems());
        }
    }

    /**
     * Returning true hands control to returnResultPending and skips uploading.
     */
    protected boolean onSubmitReady(){
        return false;
    }

    /**
     * Empty here; it completes the flow for subclasses whose onSubmitReady returns true.
     */
    protected void returnResultPending() {
    }

    protected void returnResult(){
        Intent intent = new Intent();
        // Uses the "list" key that getItemsFromIntent reads; by now the items carry the server
        // URLs set during upload.
        intent.putParcelableArrayListExtra("list",adapter.getNonControllerItems());
        setResult(RESULT_OK,intent);
        finish();
    }

    protected void resetUploadState(){
        // Reverses startUpload's flags so the user can save again or leave.
        uploading=false;
        hideProgress();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void cacheUploadedUrl(final String uploadPath,final String mediaId){
        // Writes the relation between server URL and media id through CommonHandler on a
        // background task, keeping the database work off the main thread.
        BarcodeLauncher.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship2(uploadPath,mediaId);
                return null;
            }
        }, new Object[0]);
    }

    /**
     * Called after each change that comes back from another screen; it does nothing here.
     */
    protected void onItemsChanged(ArrayList<ArticleWriteAdapter.ArticleItem> list){

    }

    /**
     * Default end of the save flow: return the list with RESULT_OK.
     */
    protected void onItemsSubmitted(ArrayList<ArticleWriteAdapter.ArticleItem> list){
        returnResult();
    }

    public void updateSaveButton(){
        // Save stays enabled only while the adapter reports content items besides controllers.
        if(adapter.hasNonController()){
            setRightEnabled(true);
        }else {
            setRightEnabled(false);
        }
    }

    @Override
    public void onLeftBackClick() {
        onBackPressed();
    }

    @Override
    public void onRightIconClick() {
        // The save button starts the upload flow, or restarts it after a failure.
        startUpload();
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation while an upload runs or when the content differs from the
        // snapshot. Otherwise the current list is still returned, with RESULT_CANCELED, so the
        // caller receives the items as they stand.
        if(uploading || (shouldConfirmDiscard() && isContentChanged())){
            showDiscardDialog();
        }else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("list", adapter.getNonControllerItems());
            setResult(RESULT_CANCELED, intent);
            super.onBackPressed();
        }
    }

    protected boolean shouldConfirmDiscard(){
        // Subclasses return false to skip the content check; a running upload still asks for
        // confirmation.
        return true;
    }

    protected void showDiscardDialog(){
        // The first button only closes the dialog; the second closes it and finishes without
        // setting a result here.
        final TextDialog textDialog = new TextDialog().create(this);
        textDialog.setTitle("是否放弃本次编辑？");
        textDialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });
        textDialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Serializes items to a JSON list of CommonContent, mapping item type n to content type n+1
     * and skipping type-4 controllers. With ignoreUploadedUrl true, local paths are written; with
     * false, the server values are. Returns null for a null or empty list.
     */
    public static String toContentJson(ArrayList<ArticleWriteAdapter.ArticleItem> list,boolean ignoreUploadedUrl){
        if(list==null || list.size()<1){
            return null;
        }
        ArrayList<CommonContent> contents = new ArrayList<>();
        for(ArticleWriteAdapter.ArticleItem item:list){
            if(item.getType()==4){
                continue;
            }
            CommonContent commonContent = new CommonContent();
            // Example: an item of type 2 becomes content type 3, whose con is getTitle(), or
            // getLocalPath() when uploaded URLs are ignored, and whose ext holds address, lat and
            // lng.
            commonContent.setType(item.getType()+1);
            CommonContent.Content content = new CommonContent.Content();
            String con;
            switch (commonContent.getType()){
                case 1:
                case 2:
                    con = item.getImageUrl();
                    break;
                case 3:
                    con = ignoreUploadedUrl?item.getLocalPath():item.getTitle();
                    break;
                case 4:
                    con = ignoreUploadedUrl?item.getLocalPath():item.getTitle();
                    break;
                default:
                    con = item.getImageUrl();
            }
            content.setCon(con);
            // Only media types carry ext: type 3 holds a place, type 4 holds play time and cover.
            if(commonContent.getType()==3 || commonContent.getType()==4){
                CommonContent.Content.Ext ext = new CommonContent.Content.Ext();
                if(commonContent.getType()==3) {
                    ext.setAddress(item.getDescription());
                    ext.setLat(item.getLatitude());
                    ext.setLng(item.getLongitude());
                }else {
                    ext.setPlayTime(item.getVideoDuration());
                    ext.setImg(ignoreUploadedUrl?item.getVideoUrl():item.getVideoCover());
                }
                content.setExt(ext);
            }
            commonContent.setContent(content);
            contents.add(commonContent);
        }
        // Also null when every item was a controller, so an editor holding only the controller
        // compares equal to one with no items.
        return contents.size()==0?null:GsonUtil.toJson(contents);
    }

    public static ArrayList<ArticleWriteAdapter.ArticleItem> getItemsFromIntent(Intent intent){
        // Reads the list under the same key that returnResult and onBackPressed write.
        return intent.getParcelableArrayListExtra("list");
    }

    /**
     * Reverses toContentJson: content type n becomes item type n-1. isLocalPath decides whether
     * con and the cover go to the local setters (setVideoPath, setLocationName) or to the uploaded
     * ones (setUploadedUrl, setUploadedVideoUrl). Returns null for empty input and adds no type-4
     * controller, since initViews appends one.
     */
    public static ArrayList<ArticleWriteAdapter.ArticleItem> parseItemsFromContent(String content,boolean isLocalPath){
        if(TextUtils.isEmpty(content)){
            return null;
        }
        LogUtil2.logError("ArticleWriteActivity","getItemsFromContent, fromDrafts="+isLocalPath+" content="+content);
        ArrayList<ArticleWriteAdapter.ArticleItem> list = new ArrayList<>();
        ArrayList<CommonContent> contents = (ArrayList<CommonContent>) GsonUtil.fromJson(content,new TypeToken<ArrayList<CommonContent>>(){}.getType());
        ArticleWriteAdapter.ArticleItem item;
        for(CommonContent commonContent:contents){
            item = new ArticleWriteAdapter.ArticleItem();
            item.setType(commonContent.getType()-1);
            // Content types 1 and 2 carry only con, which is read back as the image URL.
            if(commonContent.getType()==1 || commonContent.getType()==2){
                item.setImageUrl(commonContent.getContent().getCon());
            }else if(commonContent.getType()==3 || commonContent.getType()==4){
                if(isLocalPath) {
                    item.setVideoPath(commonContent.getContent().getCon());
                }else {
                    item.setUploadedUrl(commonContent.getContent().getCon());
                }
                if(commonContent.getType()==3) {
                    item.setLocation(commonContent.getContent().getExt().getAddress());
                    item.setLatitude(commonContent.getContent().getExt().getLat());
                    item.setLongitude(commonContent.getContent().getExt().getLng());
                }else {
                    if(isLocalPath){
                        item.setLocationName(commonContent.getContent().getExt().getImg());
                    }else {
                        item.setUploadedVideoUrl(commonContent.getContent().getExt().getImg());
                    }
                    item.setVideoDuration(commonContent.getContent().getExt().getPlayTime());
                }
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Opens the editor with the given title-bar texts and initial items; the result comes back to
     * the caller's onActivityResult under requestCode.
     */
    public static void launchForResult(Activity activity,int requestCode,String navLeftTitle,String navTitle,String navRightTitle,ArrayList<ArticleWriteAdapter.ArticleItem> items){
        Intent intent = new Intent(activity,ArticleWriteActivity.class);
        putNavigationExtras(intent,navLeftTitle,navTitle,navRightTitle,items);
        activity.startActivityForResult(intent,requestCode);
    }

    protected static void putNavigationExtras(Intent intent,String navLeftTitle,String navTitle,String navRightTitle,ArrayList<ArticleWriteAdapter.ArticleItem> items){
        // These keys are the ones onCreate and initViews read back.
        intent.putExtra("navigationLeftText",navLeftTitle);
        intent.putExtra("navigationTitle",navTitle);
        intent.putExtra("navigationRightText",navRightTitle);
        intent.putParcelableArrayListExtra("list",items);
    }
}
