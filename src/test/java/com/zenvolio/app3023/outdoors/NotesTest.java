/*
 * Robolectric tests of travel notes, run through the hub's 手记 tab and the profile's 游记 screen.
 * Writing a note is a chain: NoteInfoWriteActivity takes the cover, tags, title and intro, then
 * NotesWriteActivity adds items from its last row, which opens the words editor or answers the
 * image and video pickers. The tests check the stored note in OutdoorsStore: its fields, its
 * content array's length, and that it survives an edit. The second test covers the back-press
 * draft dialog and deleting an online note with a long press.
 */
package com.zenvolio.app3023.outdoors;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.MyNotesActivity;
import com.zenvolio.app.module.outdoors.activity.NoteInfoWriteActivity;
import com.zenvolio.app.module.outdoors.activity.NoteWordsWriteActivity;
import com.zenvolio.app.module.outdoors.activity.NotesWriteActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.activity.TagsSelectActivity;
import com.zenvolio.app.module.outdoors.fragment.NoteDraftFragment;
import com.zenvolio.app.module.outdoors.fragment.NoteListFragment;
import com.zenvolio.app.module.outdoors.fragment.ServerNoteFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.video.videopicker.VideoPickerActivity;
import com.zenvolio.stub.server.store.OutdoorsStore;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Travel notes (游记): written with a cover, tags, a title, words, pictures and a video; listed; edited. */
public class NotesTest extends AppTest {

    /** A text typed into the words editor that the controller row opened. */
    private static void words(NotesWriteActivity editor, String text) throws Exception {
        // The words editor is the newest screen; its confirm button returns the text, and
        // Trail.result feeds it back to the note editor.
        NoteWordsWriteActivity words = AppRun.waitFor(NoteWordsWriteActivity.class, 3000);
        ((EditText) words.findViewById(R.id.editText)).setText(text);
        words.findViewById(R.id.rightTextView).performClick();
        Trail.result(editor, words);
    }

    /**
     * Lays out the editor's RecyclerView and returns its last child, which holds the add-title,
     * add-words, add-image and add-video buttons; it is fetched again before each add, since the
     * list grows.
     */
    private static View controller(NotesWriteActivity editor) {
        RecyclerView items = Trail.layout((RecyclerView) editor.findViewById(R.id.recyclerView));
        return items.getChildAt(items.getChildCount() - 1);
    }

    /**
     * Writes a note with five content items, checks what the store kept, then opens the note from
     * the 手记 list and edits its title.
     */
    @Test
    public void writeListAndEdit() throws Exception {
        SignUp user = Trail.member();
        OutdoorsActivity hub = MatesTest.hub(user);
        Trail.tab(hub, "手记");
        hub.findViewById(R.id.rightIcon).performClick();
        NoteInfoWriteActivity info = AppRun.waitFor(NoteInfoWriteActivity.class, 3000);
        info.findViewById(R.id.imageView).performClick();
        Trail.pickImage(info, 0xff8866aa);
        info.findViewById(R.id.tagsPanel).performClick();
        TagsSelectActivity tags = AppRun.waitFor(TagsSelectActivity.class, 3000);
        Trail.click(tags.findViewById(R.id.tagsView), "露营");
        tags.findViewById(R.id.rightTextView).performClick();
        Trail.result(info, tags);
        String title = "溪边露营" + System.nanoTime() % 10000;
        ((EditText) info.findViewById(R.id.titleEdt)).setText(title);
        ((EditText) info.findViewById(R.id.introEdt)).setText("两天一夜的溪边营地");
        info.findViewById(R.id.rightTextView).performClick();

        NotesWriteActivity editor = AppRun.waitFor(NotesWriteActivity.class, 3000);
        controller(editor).findViewById(R.id.addTitleTv).performClick();
        words(editor, "第一天");
        controller(editor).findViewById(R.id.addWordsTv).performClick();
        words(editor, "傍晚到营地，溪水很凉。");
        controller(editor).findViewById(R.id.addImageTv).performClick();
        // Two images are picked at once, so they make two content items.
        Trail.pickImages(editor, 0xff336699, 0xff996633);
        controller(editor).findViewById(R.id.addVideoTv).performClick();
        // A 2048-byte file in the editor's cache directory gives the video picker's answer a real
        // path.
        File video = new File(editor.getCacheDir(), "v" + System.nanoTime() + ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();
        // Answers the pending VideoPickerActivity request with the file path and an
        // extra_video_time of 8000.
        Trail.answer(editor, VideoPickerActivity.class, new Intent()
                .putExtra("extra_video_path", video.getPath()).putExtra("extra_video_time", 8000));
        editor.findViewById(R.id.rightTextView).performClick();
        // Saving uploads the cover, images and video, so up to 20000 ms are allowed.
        Trail.until(20000, () -> editor.isFinishing());
        // The first stored note is taken as the one just written.
        OutdoorsStore.Note note = Trail.outdoors().notes().get(0);
        assertEquals(title, note.title);
        assertEquals("露营", note.tags);
        assertTrue(note.image, note.image.startsWith("http"));
        JSONArray content = new JSONArray(note.content);
        // One title, one block of words, two images and one video make the five items.
        assertEquals(5, content.length());
        assertTrue(note.content, note.content.contains("溪水很凉"));
        // Returning the editor's result closes the info form too, so no half-written note screen
        // is left open.
        Trail.result(info, editor);
        assertTrue(info.isFinishing());

        // the 手记 page lists it; the note's page, its author's edit icon, a new title
        ListView rows = Trail.pulled(Trail.page(hub, NoteListFragment.class).getView());
        Trail.item(rows, title);
        OutdoorsDetailActivity page = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pid=note&aid=" + note.noteId));
        // The note is sent to the page as page_type 3; its content is embedded as a quoted JSON
        // string, not a nested array.
        Trail.h5(web, "getH5Info", "{\"page_type\":3,\"note\":{\"noteId\":\"" + note.noteId + "\",\"rid\":" + note.rid
                + ",\"iid\":3100,\"title\":\"" + title + "\",\"desc\":\"" + note.desc + "\",\"image\":\"" + note.image
                + "\",\"tags\":\"露营\",\"tripDur\":" + note.tripDur + ",\"content\":" + JSONObjectQuote(note.content) + "}}");
        page.findViewById(R.id.rightIcon).performClick();
        NoteInfoWriteActivity again = AppRun.waitFor(NoteInfoWriteActivity.class, 3000);
        assertEquals(title, ((TextView) again.findViewById(R.id.titleEdt)).getText().toString());
        ((EditText) again.findViewById(R.id.titleEdt)).setText(title + "·续");
        again.findViewById(R.id.rightTextView).performClick();
        NotesWriteActivity editAgain = AppRun.waitFor(NotesWriteActivity.class, 3000);
        // Saving without touching the items must keep all five; only the title changes.
        editAgain.findViewById(R.id.rightTextView).performClick();
        Trail.untilToast("游记编辑成功");
        assertEquals(title + "·续", note.title);
        assertEquals(5, new JSONArray(note.content).length());
    }

    /**
     * Returns s as a JSON string literal: wrapped in double quotes, with quotes and backslashes
     * escaped by org.json.
     */
    private static String JSONObjectQuote(String s) {
        return org.json.JSONObject.quote(s);
    }

    /**
     * The profile's 游记: a note begun and kept as a draft (the autosaved draft, kept on leaving),
     * listed under drafts and opened again; an online note deleted by a long press.
     */
    @Test
    public void draftsAndDelete() throws Exception {
        SignUp user = Trail.member();
        // A note already online for the user's role, so the 游记 screen has a row to long-press.
        OutdoorsStore.Note old = Trail.outdoors().newNote(Trail.store().role(AppApplication.getUserRole(3100).getId()));
        old.title = "旧游记" + System.nanoTime() % 10000;
        old.desc = "去年的";
        old.tags = "徒步";
        IndexActivity world = Trail.world(user.index);
        ((ViewGroup) world.findViewById(R.id.rgTab)).getChildAt(2).performClick(); // 我的
        Trail.loaded();
        Trail.click(Trail.layout(world.findViewById(R.id.content_frame)), "游记");
        MyNotesActivity mine = AppRun.waitFor(MyNotesActivity.class, 3000);
        Trail.loaded();

        mine.findViewById(R.id.rightIcon).performClick();
        NoteInfoWriteActivity info = AppRun.waitFor(NoteInfoWriteActivity.class, 3000);
        String title = "未完的游记" + System.nanoTime() % 10000;
        ((EditText) info.findViewById(R.id.titleEdt)).setText(title);
        // Leaving with a title typed in brings up the save-to-drafts dialog instead of closing at
        // once.
        info.onBackPressed();
        Trail.waitText(Trail.dialogView(), "是否保存到草稿箱？", 1000);
        ViewGroup buttons = (ViewGroup) Trail.dialogView().findViewById(R.id.llButtons);
        // The last child of the dialog's button row keeps the draft.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the second: keep it
        assertEquals("已保存到草稿箱，请到个人主页查看", Trail.toast());
        // Passing the closed form's result back to the 游记 screen lets its drafts page refresh.
        Trail.result(mine, info);
        RecyclerView drafts = (RecyclerView) Trail.page(mine, NoteDraftFragment.class).getView().findViewById(R.id.recyclerView);
        // Drafts are written locally, so up to 8000 ms are allowed for the title to appear.
        Trail.waitText(drafts, title, 8000);
        Trail.click(drafts, title);
        NoteInfoWriteActivity again = AppRun.waitFor(NoteInfoWriteActivity.class, 3000);
        // The draft reopens with the title typed before leaving.
        assertEquals(title, ((TextView) again.findViewById(R.id.titleEdt)).getText().toString());

        ListView online = Trail.layout(((PullToRefreshListView) Trail.page(mine, ServerNoteFragment.class).getView()
                .findViewById(R.id.listView)).getRefreshableView());
        View row = Trail.row(online, old.title);
        // Calls the list's long-click listener directly, passing the row's position, as a long
        // press would.
        online.getOnItemLongClickListener().onItemLongClick(online, row, online.getPositionForView(row), 0);
        Trail.dialog("确定");
        Trail.untilToast("删除成功");
        // The delete is checked on the store's note object, which is flagged rather than removed.
        assertTrue(old.deleted);
    }
}
