/*
 * Publishes a locally saved video feed: uploads whatever media is still local to OSS, writes the
 * remote video address, cover and duration into createParam, then posts the create request.
 * Control moves through chained callbacks: uploadMedia picks a path, upload callbacks lead to
 * submitFeedCreate, upload or request failures lead to onFailure, and a confirmed create leads to
 * onSuccess. Both outcomes broadcast the result for localFeedId, update the stored feed through
 * FeedHandler and set the publish flag in CommonUtils. createParam is filled in place and shared
 * by every step.
 */
package com.zenvolio.core.feed.util;

import android.os.Process;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.request.feed.FeedCreateResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedVideoCreateParam;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public class FeedVideoPublishTask implements Runnable {
    /**
     * Id of the stored local feed; every reported outcome refers to it.
     */
    private long localFeedId;
    private FeedVideoCreateParam createParam;
    private String videoUrl;
    private String videoFilePath;
    private String coverImagePath;
    private int duration;
    private long roleId;

    /**
     * Argument order differs from the fields: videoFilePath comes after duration.
     */
    public FeedVideoPublishTask(long localFeedId, FeedVideoCreateParam createParam,
                                String videoUrl, String coverImagePath, int duration, String videoFilePath, long roleId) {
        this.localFeedId = localFeedId;
        this.createParam = createParam;
        this.videoUrl = videoUrl;
        this.coverImagePath = coverImagePath;
        this.duration = duration;
        this.videoFilePath = videoFilePath;
        this.roleId  = roleId;
    }

    /**
     * Chooses by the http prefix: video and cover both remote, submit at once; only the video
     * remote, upload the cover first; video not remote, take the two-step upload whatever the
     * cover is. videoUrl and coverImagePath must be non-null, since startsWith is called on them.
     */
    private void uploadMedia(final long roleId) {
        if(videoUrl.startsWith("http")) {
            if(coverImagePath.startsWith("http")) {
                //视频与封面均已上传，无需重复上传
                createParam.setApiVideoImage(coverImagePath);
                createParam.setApiVideoUrl(videoUrl);
                createParam.setApiDuration(duration);

                submitFeedCreate(createParam,roleId);
            } else {
                //需上传封面图片
                OSSManager.uploadFile(BaseApplication.getUserId(), 2, coverImagePath, CommonUtils.getUploadTag(roleId)
                        , new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {

                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result, String ossId, String url) {
                                createParam.setApiVideoImage(url);
                                createParam.setApiVideoUrl(videoUrl);
                                createParam.setApiDuration(duration);
                                submitFeedCreate(createParam, roleId);
                            }

                            @Override
                            public void onFailure(boolean serverError, PutObjectRequest request, ClientException serviceException, ServiceException clientException) {
                                FeedVideoPublishTask.this.onFailure(roleId);
                            }
                        });
            }
        } else {
            // coverImagePath is not used on this path; the cover comes from uploading
            // videoFilePath.
            uploadVideoFile(roleId,videoUrl,videoFilePath,duration);
        }
    }

    /**
     * 上传封面图，成功后再上传视频
     */
    private void uploadVideoFile(final long roleId,final String videoUrl, String videoPath, final long duration) {
        // Uploads videoPath with type 2, the same type used for the cover in uploadMedia, and
        // passes the returned URL on as the cover; videoUrl is uploaded next, in
        // uploadVideoWithCover.
        OSSManager.uploadFile(BaseApplication.getUserId(), 2, videoPath,CommonUtils.getUploadTag(roleId)
                , new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String ossId, final String imageUrl) {
                        uploadVideoWithCover(roleId, videoUrl, imageUrl, duration);
                    }

                    @Override
                    public void onFailure(boolean serverError, PutObjectRequest request, ClientException serviceException, ServiceException clientException) {
                        FeedVideoPublishTask.this.onFailure(roleId);
                    }
                });
    }

    /**
     * Sends createParam's map as form fields with a bearer token, the user agent and baseRoleId.
     * The reply counts as published only when the status is 200 or 206 and the parsed
     * FeedCreateResponse reports success; any other reply, or an HTTP error, calls onFailure.
     */
    private void submitFeedCreate(final FeedVideoCreateParam param, final long roleId) {
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        Map<String, String> map = param.getParams();
        for (Map.Entry<String, String> entry : map.entrySet())
            params.addBodyParameter(entry.getKey(), entry.getValue());
        params.addHeader("Authorization", "bearer " + param.getToken());
        params.addHeader("User-Agent", CommonUtils.getUserAgent());
        params.addBodyParameter("baseRoleId", String.valueOf(roleId));

        httpUtils.send(HttpRequest.HttpMethod.POST, param.getRestUrl(), params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String s) {
                        FeedVideoPublishTask.this.onFailure(roleId);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                        if (objectResponseInfo.statusCode != 200 && objectResponseInfo.statusCode != 206) {
                            FeedVideoPublishTask.this.onFailure(roleId);
                        } else {
                            FeedCreateResponse response = GsonUtil.fromJson(objectResponseInfo.result, FeedCreateResponse.class);
                            if (response.isSuccess()) {
                                // Passes the URLs stored in param, so the local feed is updated
                                // with the remote video and cover addresses. onSuccess already
                                // sets the publish flag to true; it is set again here before the
                                // profile broadcast.
                                FeedVideoPublishTask.this.onSuccess(response.getFeedId(), param.getApiVideoUrl(), param.getApiVideoImage(), roleId);
                                CommonUtils.setFeedPublishResult(true);
                                BroadcastSender.sendProfileUpdate();
                            } else {
                                FeedVideoPublishTask.this.onFailure(roleId);
                            }
                        }
                    }
                });
    }

    /**
     * 上传视频，封面图已上传
     */
    private void uploadVideoWithCover(final long roleId,final String videoPath, final String coverImage, final long duration) {
        // Uploads videoPath with type 3; the cover is already remote. The returned URL is linked
        // to ossId through CommonHandler before createParam is filled and the create request is
        // sent.
        OSSManager.uploadFile(BaseApplication.getUserId(), 3, videoPath,CommonUtils.getUploadTag(roleId)
                , new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String ossId, String videoUrl) {
                        CommonHandler.setupServerUrlLocalPathRelationship2(videoUrl, ossId);
                        createParam.setApiVideoImage(coverImage);
                        createParam.setApiVideoUrl(videoUrl);
                        // The duration began as the int field and was widened to long on the way,
                        // so the cast loses nothing.
                        createParam.setApiDuration((int) duration);

                        submitFeedCreate(createParam,roleId);
                    }

                    @Override
                    public void onFailure(boolean serverError, PutObjectRequest request, ClientException serviceException, ServiceException clientException) {
                        FeedVideoPublishTask.this.onFailure(roleId);
                    }
                });
    }

    /**
     * Broadcasts the failure for localFeedId, marks the stored feed unsent with 0 as its server
     * id, and sets the publish flag to false.
     */
    private void onFailure(long roleId){
        BroadcastSender.sendLocalFeedFailure(localFeedId);
        FeedHandler.updateFeedSendingResult(false, localFeedId, 0L, roleId);
        CommonUtils.setFeedPublishResult(false);
    }

    /**
     * Broadcasts the local-to-server id mapping with the remote URLs, then records the server id
     * against localFeedId in FeedHandler.
     */
    private void onSuccess(long serverFeedId, String videoUrl, String videoImage, long roleId) {
        BroadcastSender.sendLocalFeedSuccess(localFeedId, serverFeedId, videoUrl, videoImage);
        FeedHandler.updateFeedSendingResult(true, localFeedId, serverFeedId, roleId);
        CommonUtils.setFeedPublishResult(true);
    }

    /**
     * Drops the thread to background priority, then starts the chain with the roleId given to the
     * constructor.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        uploadMedia(roleId);
    }
}
