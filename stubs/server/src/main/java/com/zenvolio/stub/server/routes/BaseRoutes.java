package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of accounts, B&B, home goods, points and VIP, orders, paid video (issue 10).
 */
public class BaseRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
