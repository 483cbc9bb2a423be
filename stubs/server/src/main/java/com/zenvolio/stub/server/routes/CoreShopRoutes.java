package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of core screens and the shop on the mall host (issue 4).
 */
public class CoreShopRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
