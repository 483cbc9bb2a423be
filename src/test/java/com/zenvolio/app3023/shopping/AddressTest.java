/*
 * Tests the address manager reached from the mall's account tab, checking both the screens and the
 * server's MallStore records. It first adds an address whose 10-digit phone is refused, then
 * accepted with 11 digits. A second address is then added as the default. The default is switched
 * back from the list, the second address's detail is edited, and the first address is deleted.
 * After each step the test waits for a toast or a list row and compares the stored addresses of
 * the role, which are kept in the order they were added.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressAddActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressEditActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressManageActivity;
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

/** 地址管理 from the mall's account tab: add (with a refused phone), a second one made default, edit, delete. */
public class AddressTest extends MallTest {

    @Test
    public void addEditDefaultDelete() throws Exception {
        SignUp user = Mall.newUser();
        // The mall home is built directly with Robolectric; setup() runs it through create, start
        // and resume before the account tab is clicked.
        OutDoorsStoreActivity mallHome = Robolectric.buildActivity(OutDoorsStoreActivity.class,
                new Intent(user.index, OutDoorsStoreActivity.class)).setup().get();
        mallHome.findViewById(R.id.account_btn).performClick();
        AppRun.pump(300);
        Mall.layout(mallHome);
        mallHome.findViewById(R.id.outdoor_address).performClick();
        AddressManageActivity manage = AppRun.waitFor(AddressManageActivity.class, 5000);
        long rid = Mall.rid(manage);
        // A new user starts with no address, so the list shows the empty-address text.
        Mall.waitText(manage, manage.getString(R.string.empty_address));

        manage.findViewById(R.id.addAddressPanel).performClick();
        AddressAddActivity add = Mall.started(manage, AddressAddActivity.class);
        Mall.fillAddress(add, "张三丰", "1380013800", "建国路八十八号");
        add.findViewById(R.id.okBtn).performClick();
        // 1380013800 has 10 digits and is refused with a toast; the 11-digit number below is
        // accepted.
        Mall.waitToast("手机号码格式不规范");
        ((EditText) add.findViewById(R.id.edtPhone)).setText("13800138000");
        add.findViewById(R.id.okBtn).performClick();
        Mall.waitToast("地址已保存");
        Mall.answer(manage, add);
        ListView rows = (ListView) manage.findViewById(android.R.id.list);
        // The row shows the region picked by fillAddress in front of the detail, which gives the
        // full line matched here.
        Mall.row(manage, rows, "北京市市辖区朝阳区建国路八十八号");

        // a second address, ticked as the default
        manage.findViewById(R.id.addAddressPanel).performClick();
        add = Mall.started(manage, AddressAddActivity.class);
        Mall.fillAddress(add, "李四", "13900139000", "望京街道十号院");
        add.findViewById(R.id.checkBox).performClick();
        add.findViewById(R.id.okBtn).performClick();
        Mall.waitToast("地址已保存");
        Mall.answer(manage, add);
        Mall.row(manage, rows, "望京街道十号院");
        List<MallStore.Address> held = Mall.store().addressesOf(rid);
        assertEquals(2, held.size());
        // Index 0 is the first address and index 1 the second; ticking the box moved the default
        // to the new address.
        assertFalse(held.get(0).isDefault);
        assertTrue(held.get(1).isDefault);

        // the first one made the default again from the list
        Mall.row(manage, rows, "张三丰").findViewById(R.id.isDefaultCb).performClick();
        // The checkbox on the first row sends the change to the server, so the test polls until
        // the stored flag moves back.
        AppRun.until("the first address the default on the server", 10000, () -> Mall.store().addressesOf(rid).get(0).isDefault);
        assertTrue(Mall.store().addressesOf(rid).get(0).isDefault);
        assertFalse(Mall.store().addressesOf(rid).get(1).isDefault);

        // edit the second one's detail
        Mall.row(manage, rows, "李四").findViewById(R.id.editTv).performClick();
        AddressEditActivity edit = Mall.started(manage, AddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.detailedAddressEdt)).setText("望京街道二十号院");
        edit.findViewById(R.id.okBtn).performClick();
        Mall.waitToast("地址已修改");
        Mall.answer(manage, edit);
        Mall.row(manage, rows, "望京街道二十号院");
        assertTrue(Mall.store().addressesOf(rid).get(1).address.contains("望京街道二十号院"));

        // delete the first (the default): the other becomes the default
        Mall.row(manage, rows, "张三丰").findViewById(R.id.deleteTv).performClick();
        // Deleting asks for confirmation; 确定 confirms it.
        Mall.tapDialog("确定");
        AppRun.until("the deleted address gone from the list", 10000, () -> !Mall.screen(manage).contains("张三丰"));
        assertFalse(Mall.screen(manage).contains("张三丰"));
        held = Mall.store().addressesOf(rid);
        assertEquals(1, held.size());
        // The default was the deleted address, so the single remaining address now carries the
        // flag.
        assertTrue(held.get(0).isDefault);
    }
}
