package com.zenvolio.app3023.coreui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.stub.server.store.Role;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user (a role in the app's world only) on the page of a 户外 activity found by search: the
 * page's 加入 (joinInterest) makes the user's role there through RoleCreator (rolesV2/create_simple).
 */
public class RoleCreatorTest extends AppTest {

    @Test
    public void joiningAnotherWorldMakesTheRoleThere() throws Exception {
        SignUp user = SignUp.newUser();
        ShopRun.tap(((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(2));   // 搜索
        ShopRun.pump(800);
        ShopRun.tap(user.index.findViewById(R.id.input_animation_tv));
        ((EditText) user.index.findViewById(R.id.input_et)).setText("夜徒步");
        ShopRun.tap(user.index.findViewById(R.id.cancel));
        ShopRun.pump(1500);
        View results = user.index.findViewById(R.id.search_result);
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        results.layout(0, 0, 480, 4000);
        View row = ShopRun.textView(results, "西湖夜徒步");
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        WebView web = (WebView) page.findViewById(R.id.webView);

        // a world the server does not offer: refused, no role
        join(web, 9999);
        ShopRun.waitToast("兴趣不存在");
        assertNull(AppApplication.findRole(9999));

        UserRole mine = AppApplication.getCurrentUserRole(3023L);
        assertNull(AppApplication.findRole(3100));
        join(web, 3100);
        ShopRun.pump(1000);
        Role made = CoreRun.store().roleOf(AppApplication.getUserId(), 3100);
        assertNotNull(made);
        // the new role copies the profile of the user's role in the world the screen belongs to
        assertEquals(mine.getNickname(), made.nickname);
        assertEquals(mine.getImgPath(), made.imgPath);
        assertEquals(made.id, AppApplication.findRole(3100).getId());
        assertEquals(2, AppApplication.getUserRoles().size());
    }

    /** The page's script calls the app's JS bridge handler (as window.WebViewJavascriptBridge does). */
    private static void join(WebView web, long iid) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        JSONObject m = new JSONObject();
        m.put("handlerName", "joinInterest");
        m.put("data", "{\"iid\":" + iid + "}");
        m.put("callbackId", "cb_" + System.nanoTime());
        send.invoke(bridge, m.toString());
        ShopRun.pump(300);
    }
}
