package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of shopping module: goods, cart, orders, messages, distributor (issue 11).
 */
public class ShoppingRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
