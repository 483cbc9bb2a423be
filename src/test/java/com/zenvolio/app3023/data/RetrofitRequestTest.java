package com.zenvolio.app3023.data;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.bean.GuideData;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Retrofit path: ProductService on the mall host of the setting, the {code, message, data} envelope. */
public class RetrofitRequestTest extends AppTest {

    @Test
    public void guideReplyOfTheMallHostIsParsed() throws Exception {
        AppRun.signInAsGuest();
        ProductService service = new RetrofitManager().getDefaultClient(ProductService.class);
        Net.RxReply<GuideData> reply = Net.rx(service.queryGuide());
        assertNull(reply.error);
        assertEquals(200, reply.value.getCode());
        assertEquals("success", reply.value.getMessage());
        // no guide is published on this server
        assertNull(reply.value.getData());
    }
}
