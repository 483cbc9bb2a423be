package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter.ArticleItem;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteAddAppParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityNoteUpdateAppParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.handler.NoteDraftHelper;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;

/**
 * 攻略发布页面
 */

public class NotesWriteActivity extends ArticleWriteActivity {

    /**
     * Used both as the upload source and, in onCreate, to decide whether an upload is needed at
     * all.
     */
    private String path; // 封面图片本地或在线url
    private String[] tags; // 攻略标签

    private String title; // 攻略标题
    private int days; // 天数
    private String intro; // 攻略简介
    /**
     * Read from the "noteDraftId" extra, defaulting to 0. It is the draft row removed by
     * deleteDraft after a successful add or update.
     */
    private long noteDraftId; // 攻略草稿id

    private boolean isEdit; // 是否是编辑已发布攻略
    private boolean isRePublish; // 是否是重新发布攻略
    private boolean isFromDraft; // 是否是从草稿箱进来的

    private String noteId; // 攻略id
    private String imageUrl; // 封面图片在服务器上的url
    /**
     * Built only in onCreate, so onItemsChanged must not run before onCreate.
     */
    private NoteDraft draft; // 攻略草稿缓存类，编辑草稿时更新本地数据库的草稿内容

    /**
     * At most one of isFromDraft, isEdit and isRePublish may be true. For example, isEdit and
     * isRePublish together throw before any Intent is built. resultCode is passed as the request
     * code of startActivityForResult.
     */
    public static void start(Activity activity, int resultCode, long rid, String path, String[] tags,
                             String title, int days, String intro, long draftId, ArrayList<ArticleItem> items,
                             boolean isFromDraft, boolean isEdit, boolean isRePublish, String noteId) {
        // 确保要么是草稿要么编辑已发布的攻略
        if (isFromDraft && isEdit && isRePublish) {
            throw new IllegalArgumentException("isFromDraft, isEdit and isRePublish can not all set true");
        }
        if (isFromDraft && isEdit) {
            throw new IllegalArgumentException("isFromDraft and isEdit can not all set true");
        }
        if (isFromDraft && isRePublish) {
            throw new IllegalArgumentException("isFromDraft and isRePublish can not all set true");
        }
        if (isEdit && isRePublish) {
            throw new IllegalArgumentException("isEdit and isRePublish can not all set true");
        }
        Intent intent = new Intent(activity, NotesWriteActivity.class);
        // The page title uses "编写" only when neither isEdit nor isRePublish is set, and "编辑"
        // otherwise.
        putNavigationExtras(intent, "上一页",
                !isEdit && !isRePublish ? String.format("编写%s", activity.getString(R.string.company_note_name))
                        : String.format("编辑%s", activity.getString(R.string.company_note_name)), "发布", items);
        putNoteExtras(intent, rid, path, tags, title, days, intro, draftId,
                isFromDraft, isEdit, isRePublish, noteId);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * These keys must match the ones onCreate reads. The title goes under "extra_title", not
     * "title".
     */
    public static void putNoteExtras(Intent intent, long rid, String path, String[] tags,
                                     String title, int days, String intro, long draftId,
                                     boolean isFromDraft, boolean isEdit, boolean isRePublish, String noteId) {
        intent.putExtra("draftRid", rid);
        intent.putExtra("noteDraftId", draftId);
        intent.putExtra("path", path);
        intent.putExtra("tags", tags);
        intent.putExtra("extra_title", title);
        intent.putExtra("days", days);
        intent.putExtra("intro", intro);
        intent.putExtra("isFromDraft", isFromDraft);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isRePublish", isRePublish);
        intent.putExtra("noteId", noteId);
    }

    /**
     * Uploads the cover from path under the current user and role id. On success it caches the url
     * against the local path and stores it in imageUrl before startUpload, so the later request
     * carries the server url.
     */
    @Override
    protected void returnResultPending() {
        sendRequest(OSSManager.uploadFile(AppApplication.getUserId(),
                2, path, CommonUtils.formatId(
                        AppApplication.getUserRole(getIid()).getId()),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String
                            objectKey, String url) {
                        cacheUploadedUrl(url, path);
                        imageUrl = url;
                        startUpload();
                    }

                    @Override
                    public void onFailure(boolean isCanceled, PutObjectRequest request,
                                          ClientException clientException, ServiceException
                                                  serviceException) {
                        // A canceled upload leaves the upload state as it is and shows nothing
                        // here. Any other failure resets it and reports an error.
                        if (!isCanceled) {
                            resetUploadState();
                            showPhotoUploadError();
                        }
                    }
                }));
    }

    /**
     * isRePublish is checked first, then isEdit. A new note or a draft takes the plain add path
     * with no note id.
     */
    @Override
    protected void onItemsSubmitted(ArrayList<ArticleItem> saveItems) {
        if (isRePublish) {
            publishNote(saveItems, noteId);
        } else if (isEdit) {
            updateNote(saveItems, noteId);
        } else {
            addNote(saveItems, null, false);
        }
    }

    /**
     * Republishing is an add request that carries the existing note id rather than an update
     * request.
     */
    private void publishNote(ArrayList<ArticleItem> saveItems, String noteId) {
        addNote(saveItems, noteId, true);
    }

    /**
     * Uid, rid and interest id all come from the user role for getIid(). Content is serialized
     * with toContentJson(..., false), whereas the local draft uses true.
     */
    private void addNote(ArrayList<ArticleItem> saveItems, String noteId, boolean isPublished) {
        ActivityNoteAddAppParam request = new ActivityNoteAddAppParam(AppApplication.getAccessToken());
        // The note id is attached only for republish; a new note sends none.
        if (isPublished) {
            request.setApiNoteId(noteId);
        }
        request.setApiUid(AppApplication.getUserRole(getIid()).getUid());
        request.setApiRid(AppApplication.getUserRole(getIid()).getId());
        request.setApiIid(AppApplication.getUserRole(getIid()).getInterestId());
        request.setApiImage(imageUrl);
        request.setApiTags(CommonUtils.join(tags));
        request.setApiTitle(title);
        request.setApiTripDur(days);
        request.setApiDesc(intro);
        request.setApiContent(toContentJson(saveItems, false));
        sendRequest(new ApiRequest(request, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // Cleared before the success check, so a reply that is not a success ends the
                // uploading state but keeps the screen open and the draft intact.
                uploading = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (response.isSuccess()) {
                    deleteDraft(noteDraftId);
                    returnResult();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A transport error resets the upload state and shows a toast rather than
                // finishing.
                resetUploadState();
                showPhotoUploadError();
            }
        }));
    }

    /**
     * Unlike addNote, this sends getIid() directly as the iid and sets no uid. It also shows a
     * success toast before returning.
     */
    private void updateNote(ArrayList<ArticleItem> saveItems, String noteId) {
        ActivityNoteUpdateAppParam request = new ActivityNoteUpdateAppParam(AppApplication.getAccessToken());
        request.setApiRid(AppApplication.getUserRole(getIid()).getId());
        request.setApiIid(getIid());
        request.setApiImage(imageUrl);
        request.setApiTags(CommonUtils.join(tags));
        request.setApiTitle(title);
        request.setApiTripDur(days);
        request.setApiDesc(intro);
        request.setApiContent(toContentJson(saveItems, false));
        request.setApiNoteId(noteId);
        sendRequest(new ApiRequest(request, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                uploading = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (response.isSuccess()) {
                    deleteDraft(noteDraftId);
                    Toast.makeText(NotesWriteActivity.this, String.format("%s编辑成功",
                            getString(R.string.company_note_name)), Toast.LENGTH_SHORT).show();
                    returnResult();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                resetUploadState();
                // Despite its name, this call only shows the edit-failed toast.
                isContentChanged();
            }
        }));
    }

    /**
     * Shows a toast reading that editing the note failed and should be retried, with the note name
     * filled in. It changes no state.
     */
    private void isContentChanged() {
        Toast.makeText(NotesWriteActivity.this, String.format("%s编辑失败，请重试",
                getString(R.string.company_note_name)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes by id through NoteDraftHelper. For a note not opened from drafts, the id is whatever
     * start passed in.
     */
    private void deleteDraft(long draftId) {
        NoteDraftHelper.deleteNoteDraft(draftId);
    }

    @Override
    protected void returnResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean onSubmitReady() {
        return imageUrl == null; // 封面图片尚未上传
    }

    @Override
    protected void showDiscardDialog() {
        // Only a brand-new note gets the extra line saying that discarding saves it to the draft
        // box.
        final String message = isFromDraft || isEdit || isRePublish ? "是否放弃发布？" :
                "是否放弃发布？" + "\n放弃发布将保存到草稿箱";
        final TextDialog dialog = new TextDialog().create(NotesWriteActivity.this);
        dialog.setTitle(message);
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The saved-to-drafts toast appears only in new-note mode. Every mode finishes the
                // activity after "确定", while "取消" only closes the dialog.
                if (!isFromDraft && !isEdit && !isRePublish) {
                    Toast.makeText(NotesWriteActivity.this, "已保存到草稿箱，请到个人主页查看", Toast.LENGTH_SHORT)
                            .show();
                }
                finish();
            }
        });
    }

    @Override
    protected void showPhotoUploadError() {
        // Each branch ends in a short failure toast built from the company_note_name string.
        if (isEdit) {
            isContentChanged();
        } else {
            Toast.makeText(NotesWriteActivity.this, String.format("%s编辑失败，请重试",
                    getString(R.string.company_note_name)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void showVideoUploadError() {
        // Video failures reuse the same toasts as photo failures.
        if (isEdit) {
            isContentChanged();
        } else {
            showPhotoUploadError();
        }
    }

    @Override
    protected void onItemsChanged(ArrayList<ArticleItem> saveItems) {
        // Serializes with the draft flag set to true and stamps the current time, then writes the
        // whole draft row back through updateNoteDraft.
        draft.setContent(toContentJson(saveItems, true));
        draft.setTime(System.currentTimeMillis());
        NoteDraftHelper.updateNoteDraft(draft);
    }

    @Override
    protected boolean shouldConfirmDiscard() {
        // Always false, so this page never asks the base class for discard confirmation through
        // this hook.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first, then the mode and note fields are read from the extras.
        super.onCreate(savedInstanceState);
        isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isRePublish = getIntent().getBooleanExtra("isRePublish", false);
        noteId = getIntent().getStringExtra("noteId");

        // Missing numeric extras default to 0, for example days when start was bypassed.
        long rid = getIntent().getLongExtra("draftRid", 0);
        noteDraftId = getIntent().getLongExtra("noteDraftId", 0);
        path = getIntent().getStringExtra("path");
        tags = getIntent().getStringArrayExtra("tags");
        title = getIntent().getStringExtra("extra_title");
        days = getIntent().getIntExtra("days", 0);
        intro = getIntent().getStringExtra("intro");
        // The draft mirrors the launch extras, with tags joined into one string, so later content
        // updates keep the cover, title and intro it started with.
        draft = new NoteDraft();
        draft.setRid(rid);
        draft.setId(noteDraftId);
        draft.setImage(path);
        draft.setTags(CommonUtils.join(tags));
        draft.setTitle(title);
        draft.setDays(days);
        draft.setIntro(intro);

        if (path.startsWith("http://")) {
            imageUrl = path; // 封面已是在线路径，不再上传
        }
    }
}
