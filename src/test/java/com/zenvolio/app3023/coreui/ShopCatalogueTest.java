package com.zenvolio.app3023.coreui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.FilterActivity;
import com.zenvolio.core.activity.shop.ProductListActivity;
import com.zenvolio.core.activity.shop.SearchActivity;
import com.zenvolio.core.util.PrefsUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Mall → 分类 → a category's goods, sorted by price both ways → title → search. */
public class ShopCatalogueTest extends AppTest {

    @Test
    public void categoryGoodsSortByPriceAndSearch() throws Exception {
        View header = ShopRun.shopHeader();
        ShopRun.tap(header.findViewById(R.id.tv_filter));
        FilterActivity filter = AppRun.waitFor(FilterActivity.class, 5000);
        ShopRun.waitText(filter, "茶壶");
        RecyclerView categories = (RecyclerView) filter.findViewById(R.id.rv_filter_type);
        ShopRun.tap(ShopRun.row(categories, "茶壶"));

        ProductListActivity list = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.waitText(list, "紫砂西施壶");
        String shown = AppRun.dump(list.getWindow().getDecorView());
        assertTrue(shown.contains("玻璃飘逸杯"));
        assertFalse("a cup is not a pot", shown.contains("青瓷品茗杯"));

        // (the list asks for its next page as soon as its end shows; let that settle first)
        ShopRun.waitText(list, "已加载完毕");
        // first tap on 价格: cheapest first; second tap: dearest first
        RecyclerView goods = (RecyclerView) list.findViewById(R.id.rv_product_grid);
        ShopRun.tap(list.findViewById(R.id.tv_sort_sale));
        ShopRun.waitFirstRow(goods, "玻璃飘逸杯");
        ShopRun.tap(list.findViewById(R.id.tv_sort_sale));
        ShopRun.waitFirstRow(goods, "紫砂西施壶");

        // the title opens the search; its result is the goods whose name holds the words
        ShopRun.tap(list.findViewById(R.id.tv_title));
        SearchActivity search = AppRun.waitFor(SearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.edit_search)).setText("线香");
        ShopRun.tap(search.findViewById(R.id.tv_search));
        ProductListActivity found = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.waitText(found, "檀香线香");
        assertFalse(AppRun.dump(found.getWindow().getDecorView()).contains("沉香卧香"));
        assertTrue(PrefsUtil.getString3("search_history", "").contains("线香"));

        // words no good holds: an empty list
        ShopRun.tap(found.findViewById(R.id.tv_title));
        search = AppRun.waitFor(SearchActivity.class, 5000);
        ShopRun.waitText(search, "线香");
        ((EditText) search.findViewById(R.id.edit_search)).setText("无此商品" + System.nanoTime());
        ShopRun.tap(search.findViewById(R.id.tv_search));
        found = AppRun.waitFor(ProductListActivity.class, 5000);
        ShopRun.pump(1500);
        RecyclerView none = (RecyclerView) found.findViewById(R.id.rv_product_grid);
        assertTrue(ShopRun.row(none, "¥") == null);
    }
}
