/*
 * Tests two tools on a seller's goods list row, opened directly with type id 1022. Tapping the
 * same store button twice should put goods 5007 into the seller's distributor store and take it
 * out again, each change polled on the stub server state. The images button then opens the
 * download screen, where all pictures are selected and saved. The test waits for the dialog naming
 * the goods folder and counts the files written there.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvolio.app.module.shopping.activity.DownLoadGoodsImageActivity;
import com.zenvolio.app.module.shopping.activity.GoodsListActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.config.FileSaveDir;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A shopkeeper's tools on a goods list row (as a sub type's 更多 opens the list): the goods put in
 * and taken out of its store, and its images (with the store's QR code) saved to the phone.
 */
public class DownloadImagesTest extends MallTest {

    @Test
    public void storeAndSaveImages() throws Exception {
        Seller seller = Seller.register("ZVDOWN1");
        long rid = Mall.rid(seller.index);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()
                .setClass(seller.index, GoodsListActivity.class).putExtra("extra_type_id", 1022L)).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The first tap adds the goods; the second tap below removes it.
        Mall.row(list, rows, "铜制香炉").findViewById(R.id.join_goods_store).performClick();
        AppRun.until("the goods in the seller's store on the server", 10000,
                () -> Mall.store().distributor(Mall.server().role(rid)).storeGoods.contains(5007L));
        // The check is repeated after settling, so a reply that undid the change late would fail
        // here.
        AppRun.settle(5000);
        assertTrue(Mall.store().distributor(Mall.server().role(rid)).storeGoods.contains(5007L));
        Mall.row(list, rows, "铜制香炉").findViewById(R.id.join_goods_store).performClick();
        AppRun.until("the goods out of the seller's store on the server", 10000,
                () -> !Mall.store().distributor(Mall.server().role(rid)).storeGoods.contains(5007L));
        assertFalse(Mall.store().distributor(Mall.server().role(rid)).storeGoods.contains(5007L));

        Mall.row(list, rows, "铜制香炉").findViewById(R.id.goods_imgs).performClick();
        DownLoadGoodsImageActivity images = AppRun.waitFor(DownLoadGoodsImageActivity.class, 5000);
        Mall.waitText(images, "全选");
        GridView grid = (GridView) images.findViewById(R.id.gridView);
        // the store's QR code, the goods image and its one more picture
        assertEquals(3, grid.getAdapter().getCount());
        // The title's right text, the 全选 waited for above, is tapped before the download button.
        images.findViewById(R.id.rightTextView).performClick();
        images.findViewById(R.id.btn_down).performClick();
        // the app says where they are, and they are there
        for (long end = System.currentTimeMillis() + 10000; !dialogText().contains("goods/5007")
                && System.currentTimeMillis() < end; ) {
            AppRun.pump(50);
        }
        assertTrue(dialogText(), dialogText().contains("goods/5007"));
        File folder = new File(FileSaveDir.SAVE_IMAGE + "goods/5007/");
        String[] saved = folder.list();
        // list returns null when the folder is missing; that counts as 0, so the assert reports a
        // count instead of throwing.
        assertEquals(3, saved == null ? 0 : saved.length);
    }

    private static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // An empty string for no dialog, or one already closed, keeps the wait loop going.
        return d == null || !d.isShowing() ? "" : AppRun.dump(d.getWindow().getDecorView());
    }
}
