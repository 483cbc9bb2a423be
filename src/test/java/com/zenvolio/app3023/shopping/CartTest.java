package com.zenvolio.app3023.shopping;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.activity.CreateOrderActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingCartActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart: goods put in from a goods page, a quantity changed (and refused over the stock), one deleted, the rest settled. */
public class CartTest extends MallTest {

    @Test
    public void addEditDeleteAndSettle() throws Exception {
        SignUp user = Mall.newUser();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                GoodsDetailActivity.createIntent(user.index, 5001)).setup().get();
        long rid = Mall.rid(detail);
        WebView page = (WebView) detail.findViewById(R.id.webView);
        // the goods page puts two goods in the cart, telling the app each time, then opens the cart
        Mall.page("/shop/cart/update", "rid=" + rid + "&goodsId=5001&num=2&property=%7B%22%E9%A2%9C%E8%89%B2%22%3A%22%E9%9D%92%22%7D");
        Mall.bridge(page, "addCartNum", "{}");
        Mall.page("/shop/cart/update", "rid=" + rid + "&goodsId=5003&num=1");
        Mall.bridge(page, "addCartNum", "{}");
        Mall.bridge(page, "toCart", "{}");
        ShoppingCartActivity cart = AppRun.waitFor(ShoppingCartActivity.class, 5000);
        Mall.waitText(cart, "玻璃公道杯");
        assertTrue(Mall.screen(cart).contains("颜色：青") || Mall.screen(cart).contains("青"));
        // the two goods just added are ticked: 3 pieces, 45 x 2 + 19.90 (the cup is on flash sale)
        Mall.waitText(cart, "共3件，不含运费");
        Mall.waitText(cart, "¥ 109.90");

        // one more of the cup (stock 3)
        RecyclerView rows = (RecyclerView) cart.findViewById(R.id.recyclerView);
        Mall.row(cart, rows, "玻璃公道杯").findViewById(R.id.addIv).performClick();
        AppRun.until("two cups in the server's cart", 10000, () -> line(rid, 5003).num == 2);
        AppRun.settle(5000);
        assertEquals(2, line(rid, 5003).num);
        // the stock fell meanwhile: the server refuses one more, the row goes back to 2 with the new stock
        Mall.store().goods.get(5003L).stock = 1;
        Mall.row(cart, rows, "玻璃公道杯").findViewById(R.id.addIv).performClick();
        Mall.waitText(cart, "库存：1");
        assertEquals("2", ((TextView) Mall.row(cart, rows, "玻璃公道杯").findViewById(R.id.countTv)).getText().toString());
        assertEquals(2, line(rid, 5003).num);
        Mall.store().goods.get(5003L).stock = 3;

        // edit mode: the cup unticked, the other goods deleted
        cart.findViewById(R.id.rightTextView).performClick();
        Mall.row(cart, rows, "玻璃公道杯").findViewById(R.id.checkBox).performClick();
        cart.findViewById(R.id.deleteTv).performClick();
        Mall.tapDialog("确定");
        AppRun.until("the deleted goods gone from the cart screen", 10000, () -> !Mall.screen(cart).contains("青瓷品茗杯"));
        assertEquals(1, Mall.store().cartOf(rid).size());
        assertFalse(Mall.screen(cart).contains("青瓷品茗杯"));

        // back to settling: the cup ticked and settled opens the order confirmation with its cart id
        cart.findViewById(R.id.rightTextView).performClick();
        Mall.row(cart, rows, "玻璃公道杯").findViewById(R.id.checkBox).performClick();
        cart.findViewById(R.id.settleTv).performClick();
        android.content.Intent next = Mall.next();
        assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(line(rid, 5003).id), next.getStringExtra("cart_ids"));
    }

    private static MallStore.CartItem line(long rid, long goodsId) throws Exception {
        List<MallStore.CartItem> all = Mall.store().cartOf(rid);
        for (MallStore.CartItem c : all) {
            if (c.goods.id == goodsId) {
                return c;
            }
        }
        throw new AssertionError("not in the cart: " + goodsId);
    }
}
