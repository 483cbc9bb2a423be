package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of outdoor activities, events, mates, notes, outdoor orders (issue 12).
 */
public class OutdoorsRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
