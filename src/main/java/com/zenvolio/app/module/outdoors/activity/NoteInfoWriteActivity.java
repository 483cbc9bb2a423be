/*
 * Collects a travel note's cover image, tags, title and intro, then hands off to
 * NotesWriteActivity for the body, keeping a local NoteDraft row in step along the way. The static
 * launchers choose at most one of three modes (draft, edit, republish) and pass everything through
 * Intent extras, which onCreate reads, shows in the views and snapshots into the original* fields.
 * When neither edit nor republish is set, cover and tag picks save the draft at once, and a
 * 5-second timer started in onResume and stopped in onStop saves it in the background when title
 * or intro changed. draftId starts at 0, is set by the first insert and then goes into every later
 * draft so saves become updates. Back navigation, the content editor's result and the exit dialogs
 * all branch on the mode flags.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.adapter.ArticleWriteAdapter;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.handler.NoteDraftHelper;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.view.dialog.TextDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NoteInfoWriteActivity extends TitleBarActivity
        implements TextWatcher, ObservableScrollViewCallbacks {

    private ImageView coverImage;
    private TextView imageHint;
    private LinearLayout tagsPanel;
    private TextView selectTagsHint;
    private EditText titleEdit;
    private EditText introEdit;

    private String imagePath;
    private String[] tags;
    /**
     * Title and intro as last saved; hasTextChanged compares the fields against these, and every
     * save resets them.
     */
    private String title = "";
    private String intro = "";
    /**
     * Background save tasks from saveDraftAsync, kept so onDestroy can cancel them.
     */
    private ArrayList<AsyncTask> tasks;

    /**
     * 0 until a draft row exists; saveNoteDraft's return value is stored here and buildDraft
     * copies it into later drafts.
     */
    private long draftId;

    private boolean isFromDraft;//是否是从草稿箱进入编辑
    /**
     * When isEdit or isRePublish is true, both save methods do nothing and auto-save is never
     * started.
     */
    private boolean isEdit;
    private boolean isRePublish;
    private String noteId;

    /**
     * Values as the screen opened, used only by isModified to decide whether leaving edit or
     * republish mode needs a confirmation.
     */
    private String originalImage;
    private String originalTags;
    private String originalTitle;
    private String originalIntro;
    private String originalContent;

    /**
     * Body items of the note, parsed from the "content" extra and replaced when the content editor
     * comes back cancelled with data.
     */
    private ArrayList<ArticleWriteAdapter.ArticleItem> contentItems;

    private ScheduledExecutorService scheduler;
    /**
     * Written into every draft's rid; onCreate falls back to the current user role's id when the
     * extra is 0 or absent.
     */
    private long draftRid;

    /** 关闭游记草稿保存任务 **/
    private void shutdownScheduler() {
        // Scheduler is null when auto-save was never started, as in edit and republish mode.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /** 获取游记草稿ID **/
    public static long getNoteDraftId(Intent intent) {
        // Yields 0 when the extra is absent, the same value draftId uses for "no draft saved".
        return intent.getLongExtra("noteDraftId", 0);
    }

    /** 删除草稿 **/
    private void deleteDraft(long draftId) {
        NoteDraftHelper.deleteNoteDraft(draftId);
    }

    /****************************************************************************
     * 游记编辑相关 {
     ******************************************************************************************************/

    /**
     * 以编辑模式打开
     */
    public static void launch(Activity activity, int requestCode, String draftImage, String[] draftTags,
                              String draftTitle, int draftDays, String draftIntro,
                              String draftContent, String mRouterId) {
        // Edit mode: draftRid and draftId are 0 and isEdit is true, so this screen never writes a
        // draft for the note.
        NoteInfoWriteActivity.launchInternal(activity, null, requestCode, 0, draftImage, draftTags, draftTitle, draftDays,
                draftIntro, draftContent, 0, false, true, false, mRouterId);
    }

    /**
     * 编辑草稿箱的游记
     */
    public static void launchForEdit(Fragment fragment, int requestCode, long draftRid,
                                     String draftImage, String[] draftTags, String draftTitle,
                                     int draftDays, String draftIntro, String draftContent, long draftId) {
        // Draft mode keeps the existing draftId, so saves update that row rather than inserting a
        // new one.
        NoteInfoWriteActivity.launchInternal(null, fragment, requestCode, draftRid, draftImage, draftTags, draftTitle, draftDays,
                draftIntro, draftContent, draftId, true, false, false, null);
    }


    /**
     * 重新发布游记
     */
    public static void launchForRepublish(Fragment fragment, int requestCode, String draftImage,
                                          String[] draftTags, String draftTitle, int draftDays,
                                          String draftIntro,  String draftContent, String mRouterId) {
        // Republish mode, like edit mode, saves no drafts and opens with a 0 draftId.
        NoteInfoWriteActivity.launchInternal(null, fragment, requestCode, 0, draftImage, draftTags, draftTitle, draftDays,
                draftIntro, draftContent, 0, false, false, true, mRouterId);
    }


    /**
     * isFromDraft、isEdit、isRePublish 最多只能有一个为 true
     */
    private static void launchInternal(Activity activity, Fragment fragment, int requestCode, long draftRid,
                                       String draftImage, String[] draftTags, String draftTitle, int draftDays,
                                       String draftIntro, String draftContent,
                                       long draftId, boolean isFromDraft, boolean isEdit, boolean isRePublish, String mRouterId) {
        // Each pair is also rejected on its own below, so any call with two or more flags set
        // throws before an Intent is built.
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

        Intent intent = null;
        // Activity wins when both are given; with activity null, fragment must be non-null or
        // getActivity is called on null.
        if (activity != null) {
            intent = new Intent(activity, NoteInfoWriteActivity.class);
        } else {
            intent = new Intent(fragment.getActivity(), NoteInfoWriteActivity.class);
        }
        NotesWriteActivity.putNoteExtras(intent, draftRid, draftImage, draftTags, draftTitle, draftDays, draftIntro, draftId, isFromDraft, isEdit, isRePublish, mRouterId);
        // Content goes under its own key; onCreate reads it back, parses it into contentItems and
        // keeps the raw string for isModified.
        intent.putExtra("content", draftContent);

        if (activity != null) {
            // The fragment variant sends the result to the fragment's onActivityResult, not to its
            // host activity's.
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
    /******************************************************************************************************
     * }
     ****************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_info_write);

        setRightTextOnly("");
        // Publish stays disabled until updatePublishButton finds cover, tags, title and intro all
        // present.
        setRightEnabled(false);

        tasks = new ArrayList<>();
        isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isRePublish = getIntent().getBooleanExtra("isRePublish", false);
        noteId = getIntent().getStringExtra("noteId");
        draftId = getIntent().getLongExtra("noteDraftId", 0);
        draftRid = getIntent().getLongExtra("draftRid", 0);

        imagePath = getIntent().getStringExtra("path");
        tags = getIntent().getStringArrayExtra("tags");

        // 标题栏
        if (!isEdit && !isRePublish) {
            setTitle2(String.format("", getString(R.string.company_note_name)));
        } else {
            setTitle2(String.format("", getString(R.string.company_note_name)));
        }

        // 未传入 draftRid 时取默认值
        if (draftRid == 0) {
            draftRid = AppApplication.getUserRole(getInterestId2()).getId();
        }

        // 判断封面文件是否存在
        if (!TextUtils.isEmpty(imagePath) && !imagePath.startsWith("http://")) {
            File file = new File(imagePath);
            if (!file.exists() || file.isDirectory()) {
                imagePath = null;
            }
        }
        // Either extra may be null; fillNoteInfo skips empty values and the end of onCreate turns
        // null into "".
        title = getIntent().getStringExtra("extra_title");
        intro = getIntent().getStringExtra("intro");

        coverImage = (ImageView) findViewById(R.id.imageView);
        titleEdit = (EditText) findViewById(R.id.titleEdt);
        introEdit = (EditText) findViewById(R.id.introEdt);
        imageHint = (TextView) findViewById(R.id.imageHintTv);
        tagsPanel = (LinearLayout) findViewById(R.id.tagsPanel);
        selectTagsHint = (TextView) findViewById(R.id.selectTagsHintTv);
        coverImage.setOnClickListener(this);
        tagsPanel.setOnClickListener(this);
        titleEdit.addTextChangedListener(this);
        introEdit.addTextChangedListener(this);

        ((ObservableScrollView) findViewById(R.id.observableScrollView)).setScrollViewCallbacks(this);

        // Runs after the views and the TextWatcher are wired, so setting title and intro fires
        // afterTextChanged and the publish button reflects the incoming data.
        fillNoteInfo();

        String content = getIntent().getStringExtra("content");
        contentItems = ArticleWriteActivity.parseItemsFromContent(content, isFromDraft);

        // Snapshot taken before the user can edit; an empty or null tag array is stored as null
        // rather than a joined string.
        originalImage = imagePath;
        originalTags = tags != null && tags.length != 0 ? BarcodeLauncher.joinTags(tags) : null;
        originalTitle = title;
        originalIntro = intro;
        originalContent = content;

        // Normalised only after the snapshot, so originalTitle keeps a null while hasTextChanged
        // compares against "": a null title with an empty field counts as unchanged.
        title = title == null ? "" : title;
        intro = intro == null ? "" : intro;
    }

    /** 是否内容有文本修改 **/
    private boolean hasTextChanged() {
        // Example: last saved title "Lake trip", field now "Lake trip 2" gives true and the next
        // timer tick saves.
        return !titleEdit.getText().toString().equals(title)
                || !introEdit.getText().toString().equals(intro);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume because onStop shuts the executor down and a shut-down
        // executor cannot run new tasks.
        if (!isEdit && !isRePublish) {
            startAutoSave();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        shutdownScheduler();
    }

    @Override
    protected void onDestroy() {
        // Cancels each background save this screen started before teardown.
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://手机相册选择封面图
                if (resultCode == RESULT_OK) {
                    // New local cover path; shown with Glide, then the hint is hidden because a
                    // cover now exists.
                    imagePath = data.getStringExtra("extra_single_image_path");

                    Glide.with(this)
                            .load(new File(imagePath))
                            .placeholder(new ColorDrawable(Color.parseColor("#afafaf")))
                            .centerCrop()
                            .into(coverImage);
                    imageHint.setVisibility(View.GONE);

                    updatePublishButton();
                    // Cover changes are saved at once since the timer task only looks at title and
                    // intro.
                    saveDraft(buildDraft());
                }
                break;
            case 2://选择标签
                if (resultCode == RESULT_OK) {
                    // Selected tags replace the old array, then the tag panel redraws and the
                    // draft is saved.
                    tags = TagsSelectActivity.getResultTags(data);
                    showTags(tags);
                    saveDraft(buildDraft());
                }
                break;
            // Result of the content editor opened by onRightIconClick.
            case 3:
                if (resultCode == RESULT_OK) {
                    // Publish finished there, so this screen closes too and passes draftId back to
                    // its own caller.
                    finishWithDraftId(RESULT_OK);
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelled with data means the user came back to this screen; their body
                    // edits are kept in contentItems for the next hand-off or save.
                    if (data != null) {
                        contentItems = ArticleWriteActivity.getItemsFromIntent(data);
                    } else {
                        finishWithDraftId(101);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isEdit || isRePublish) {
            if (isModified()) {
                showExitConfirm();
            } else {
                finish();
            }
        } else if (isFromDraft) {
            saveDraft(buildDraft());
            finishWithDraftId(101);
        } else {
            // New note: offer to keep a draft only when any of cover, tags, title or intro is
            // filled.
            if (hasContent()) {
                showSaveDraftDialog();
            } else {
                finish();
            }
        }
    }

    /** 返回草稿ID并结束界面 **/
    public void finishWithDraftId(int resultCode) {
        Intent intent = new Intent();
        // Callers read this back with getNoteDraftId; it is 0 if nothing was ever saved.
        intent.putExtra("noteDraftId", draftId);
        setResult(resultCode, intent);
        finish();
    }

    /****************************************************************************
     * 游记草稿保存 {
     ******************************************************************************************************/
    private static final String TAG = "NoteInfoWriteActivity";

    /**
     * 编辑界面定时自动保存草稿
     */
    private class SaveDraftTask implements Runnable {

        /**
         * Runs on the scheduler thread every 5 seconds after a 5-second delay, while the screen is
         * between onResume and onStop.
         */
        @Override
        public void run() {
            // The scheduler's thread only triggers: the views, title, intro and tasks are read and
            // written on the main thread, as everywhere else in this screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only title or intro edits trigger a save here; cover and tag changes were
                    // already saved synchronously.
                    if (hasTextChanged()) {
                        LogUtil2.logError(TAG, "SaveNoteDraftTask run shouldToSaveNoteDraft=true");
                        saveDraftAsync(buildDraft());
                    } else {
                        LogUtil2.logError(TAG, "SaveNoteDraftTask run shouldToSaveNoteDraft=false");
                    }
                }
            });
        }
    }

    /**
     * 异步保存草稿
     */
    private void saveDraftAsync(NoteDraft draft) {
        if (!isEdit && !isRePublish) {
            // Baseline is moved before the write starts, so the next tick stays quiet unless the
            // user types again.
            title = draft.getTitle() == null ? "" : draft.getTitle();
            intro = draft.getIntro() == null ? "" : draft.getIntro();

            AsyncTask task = BarcodeLauncher.executeTask(new AsyncTask<NoteDraft, Object, Object>() {

                @Override
                protected Object doInBackground(NoteDraft... params) {
                    // Null or 0 id means no row yet: insert and keep the new id, otherwise update
                    // the existing row.
                    if (params[0].getId() == null || params[0].getId() == 0) {
                        draftId = NoteDraftHelper.saveNoteDraft(params[0]);
                    } else {
                        NoteDraftHelper.updateNoteDraft(params[0]);
                    }
                    return null;
                }
            }, new NoteDraft[]{draft});
            // Kept so onDestroy can cancel it.
            tasks.add(task);
        }
    }

    /**
     * 同步保存草稿
     */
    private void saveDraft(NoteDraft draft) {
        if (!isEdit && !isRePublish) {
            title = draft.getTitle() == null ? "" : draft.getTitle();
            intro = draft.getIntro() == null ? "" : draft.getIntro();

            // Same insert-or-update rule as the background save, but run on the calling (main)
            // thread, so draftId is set when this returns.
            if (draft.getId() == null || draft.getId() == 0) {
                draftId = NoteDraftHelper.saveNoteDraft(draft);
            } else {
                NoteDraftHelper.updateNoteDraft(draft);
            }
        }
    }
    /******************************************************************************************************
     * }
     ****************************************************************************/

    private void showTags(String[] tags) {
        // A null or empty array leaves the panel and hint as they were.
        if (tags != null && tags.length >= 1) {
            // Every slot is hidden first so a shorter tag list leaves no stale slots; tags beyond
            // the panel's child count are not shown.
            for (int i = 0; i < tagsPanel.getChildCount(); i++) {
                tagsPanel.getChildAt(i).setVisibility(View.GONE);
            }

            for (int i = 0; i < tags.length; i++) {
                if (tagsPanel.getChildCount() > i) {
                    LinearLayout linearLayout = (LinearLayout) tagsPanel.getChildAt(i);
                    TextView tv1 = (TextView) linearLayout.getChildAt(0);
                    TextView tv2 = (TextView) linearLayout.getChildAt(1);

                    // A "name#extra" tag such as "Hiking#3" shows "Hiking" in the second view and
                    // a bold "3" in the first; a plain tag shows "#" plus the name with the first
                    // view hidden.
                    if (tags[i].contains("#")) {
                        String[] temp = tags[i].split("#");
                        tv2.setText(temp[0]);
                        if (temp.length > 1) {
                            tv1.setVisibility(View.VISIBLE);
                            tv1.getPaint().setFakeBoldText(true);
                            tv1.setText(temp[1]);
                        }
                    } else {
                        tv1.setVisibility(View.GONE);
                        tv2.setText("#" + tags[i]);
                    }

                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
            // At least one tag is shown, so the prompt goes away and publishability is checked
            // again.
            selectTagsHint.setVisibility(View.GONE);
            updatePublishButton();
        }
    }

    private void fillNoteInfo() {
        if (imagePath != null) {
            Glide.with(this)
                    .load(imagePath.startsWith("http://") ? imagePath : ("file://" + imagePath))
                    .placeholder(new ColorDrawable(Color.parseColor("#afafaf")))
                    .centerCrop()
                    .into(coverImage);
            imageHint.setVisibility(View.GONE);
        }

        showTags(tags);

        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }

        if (!TextUtils.isEmpty(intro)) {
            introEdit.setText(intro);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagsPanel:
                TagsSelectActivity.start(this, 2, 4, tags, 11);
                break;
            case R.id.imageView:
                BarcodeLauncher.selectImage(this, 2, 1, 1);
                break;
            // Other views go to the base title bar activity's click handling.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Gates only the publish button; onRightIconClick runs its own trimmed title and intro checks.
     */
    private boolean canPublish() {
        return imagePath != null &&
                (tags != null && tags.length > 0) &&
                !TextUtils.isEmpty(titleEdit.getText().toString()) &&
                !TextUtils.isEmpty(introEdit.getText().toString());

    }

    /**
     * Any single filled item is enough to offer saving a draft on back.
     */
    private boolean hasContent() {
        return imagePath != null ||
                (tags != null && tags.length > 0) ||
                !TextUtils.isEmpty(titleEdit.getText().toString()) ||
                !TextUtils.isEmpty(introEdit.getText().toString());
    }

    private void updatePublishButton() {
        if (canPublish()) {
            setRightEnabled(true);
        } else {
            setRightEnabled(false);
        }
    }

    /**
     * First button only closes the dialog and keeps editing; the second closes the screen and
     * drops the changes.
     */
    private void showExitConfirm() {
        BarcodeLauncher.hideSoftInput(this);
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("");
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                NoteInfoWriteActivity.this.finish();
            }
        });
    }

    /**
     * 保存草稿箱的dialog
     */
    private void showSaveDraftDialog() {
        // First button deletes the draft row, including rows written by auto-save, and leaves; the
        // second saves, shows a toast and returns 101 with the draftId.
        BarcodeLauncher.hideSoftInput(this);
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("是否保存到草稿箱？");
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDraft(draftId);
                dialog.dismiss();
                NoteInfoWriteActivity.this.finish();
            }
        });
        dialog.addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft(buildDraft());
                Toast.makeText(NoteInfoWriteActivity.this, "已保存到草稿箱，请到个人主页查看", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

                finishWithDraftId(101);
            }
        });
    }

    /**
     * True when any of cover, joined tags, title, intro or re-serialised body differs from the
     * snapshot taken in onCreate.
     */
    private boolean isModified() {
        return !TextUtils.equals(originalImage, imagePath)
                || !TextUtils.equals(originalTags, BarcodeLauncher.joinTags(tags))
                || !TextUtils.equals(originalTitle, titleEdit.getText().toString())
                || !TextUtils.equals(originalIntro, introEdit.getText().toString())
                || !TextUtils.equals(originalContent, ArticleWriteActivity.toContentJson(contentItems, false));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit of title or intro re-evaluates the publish button.
        updatePublishButton();
    }

    @Override
    public void onRightIconClick() {
        // Trimmed checks reject whitespace-only text, which canPublish lets through: a title of "
        // " enables the button but ends here with a toast.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            BarcodeLauncher.showToast(this, "标题不能为空");
        } else if (TextUtils.isEmpty(introEdit.getText().toString().trim())) {
            BarcodeLauncher.showToast(this, "简介不能为空");
        } else {
            // Saved before the hand-off so the next screen gets a draftId whenever a draft is
            // kept.
            saveDraft(buildDraft());

            // Suffixes after "#" are removed: "Hiking#3" is passed on as "Hiking"; a null tags
            // array stays null.
            String[] selectTags = null;
            if (tags != null) {
                selectTags = new String[tags.length];
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i].contains("#")) {
                        String[] temp = tags[i].split("#");
                        selectTags[i] = temp[0];
                    } else {
                        selectTags[i] = tags[i];
                    }
                }
            }

            // Request code 3 brings the outcome back to onActivityResult case 3; days are always
            // passed as 0 from here.
            NotesWriteActivity.start(this, 3, draftRid, imagePath, selectTags,
                    titleEdit.getText().toString(), 0, introEdit.getText().toString(),
                    draftId, contentItems, isFromDraft, isEdit, isRePublish, noteId);
        }
    }

    @Override
    public void onLeftBackClick() {
        onBackPressed();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Parallax: while the scroll is no more than the cover's height, the cover moves half as
        // far, by integer division (scrollY 101 gives 50).
        if (scrollY <= coverImage.getHeight()) {
            coverImage.setTranslationY(scrollY / 2);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /** 创建游记草稿对象 **/
    private NoteDraft buildDraft() {
        // Snapshot of the current fields stamped with the current time; tags are joined into one
        // string.
        NoteDraft draft = new NoteDraft();
        draft.setRid(draftRid);
        draft.setTime(System.currentTimeMillis());
        draft.setImage(imagePath);
        draft.setTitle(titleEdit.getText().toString());
        draft.setTags(BarcodeLauncher.joinTags(tags));
        draft.setIntro(introEdit.getText().toString());
        draft.setContent(NotesWriteActivity.toContentJson(contentItems, true));

        // Id is set only for an existing row, so a 0 draftId leaves it null and the save methods
        // insert.
        if (draftId != 0) {
            draft.setId(draftId);
        }
        return draft;
    }

    private void startAutoSave() {
        // At most one live executor: a second onResume without an onStop in between schedules
        // nothing new.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new SaveDraftTask(), 5, 5, TimeUnit.SECONDS);
        }
    }
}
