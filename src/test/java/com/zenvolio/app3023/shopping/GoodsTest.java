package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GoodsListActivity;
import com.zenvolio.app.module.shopping.activity.SearchGoodsActivity;
import com.zenvolio.app.module.shopping.activity.SortGoodsActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods types, a type's goods list, a goods page, and the search with hot words and history. */
public class GoodsTest extends MallTest {

    /** The mall (operate action 33), its category icon, a sub type's "more", then a goods row. */
    @Test
    public void typesListAndDetail() throws Exception {
        IndexActivity index = AppRun.index();
        OutDoorsStoreActivity mallHome = Robolectric.buildActivity(OutDoorsStoreActivity.class,
                new Intent(index, OutDoorsStoreActivity.class)).setup().get();
        mallHome.onLeftBackClick();
        SortGoodsActivity sort = AppRun.waitFor(SortGoodsActivity.class, 5000);
        // the top types on the left, the first one's sub types (with their goods) on the right
        ListView types = (ListView) sort.findViewById(R.id.sort_list);
        AppRun.pump(1000);
        if (types.getAdapter().getCount() == 0) {
            // the screen shows the stored types first and the server's when they come; the local
            // server can answer before the (empty) store is read, whose result then clears the
            // list: the user goes back and opens it again
            sort.finish();
            mallHome.onLeftBackClick();
            sort = AppRun.waitFor(SortGoodsActivity.class, 5000);
            types = (ListView) sort.findViewById(R.id.sort_list);
        }
        Mall.row(sort, types, "香道");
        ListView subTypes = (ListView) sort.findViewById(R.id.sort_content);
        Mall.row(sort, subTypes, "茶壶");
        Mall.tapRow(sort, types, "香道");
        AppRun.pump(1000);
        if (!Mall.screen(sort).contains("香炉")) {
            // the same race for a type's sub types: a second tap finds them stored
            Mall.tapRow(sort, types, "香道");
        }
        Mall.row(sort, subTypes, "香炉").findViewById(R.id.start_more).performClick();

        GoodsListActivity list = AppRun.waitFor(GoodsListActivity.class, 5000);
        Mall.waitText(list, "铜制香炉");
        assertFalse(Mall.screen(list).contains("檀香线香"));
        Mall.tapRow(list, (ListView) list.findViewById(android.R.id.list), "铜制香炉");
        GoodsDetailActivity detail = AppRun.waitFor(GoodsDetailActivity.class, 5000);
        ShadowWebView page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("pid=goods&goodsId=" + Long.toString(5007, 36) + "-"));
    }

    /** 搜索: the hot words, a search typed and its results, the word kept in the history. */
    @Test
    public void searchWithHotWordsAndHistory() throws Exception {
        IndexActivity index = AppRun.index();
        SortGoodsActivity sort = Robolectric.buildActivity(SortGoodsActivity.class,
                new Intent(index, SortGoodsActivity.class)).setup().get();
        sort.findViewById(R.id.start_search).performClick();
        SearchGoodsActivity search = AppRun.waitFor(SearchGoodsActivity.class, 5000);
        Mall.waitText(search, "紫砂");
        ((EditText) search.findViewById(R.id.tv_search_edit)).setText("线香");
        search.findViewById(R.id.tv_search_action).performClick();
        Mall.waitText(search, "檀香线香");
        assertFalse(Mall.screen(search).contains("紫砂西施壶"));

        // the next search screen lists the word under the hot words
        SearchGoodsActivity again = Robolectric.buildActivity(SearchGoodsActivity.class,
                new Intent(index, SearchGoodsActivity.class)).setup().get();
        ListView history = (ListView) again.findViewById(R.id.search_history);
        Mall.row(again, history, "线香");
        // a word nothing matches: the app says so
        ((EditText) again.findViewById(R.id.tv_search_edit)).setText("不存在的商品");
        again.findViewById(R.id.tv_search_action).performClick();
        Mall.waitToast("暂未搜索到对应的内容");
        assertEquals(2, countRows(again, history));
    }

    private static int countRows(SearchGoodsActivity a, ListView history) {
        Mall.layout(a);
        return history.getAdapter().getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount();
    }
}
