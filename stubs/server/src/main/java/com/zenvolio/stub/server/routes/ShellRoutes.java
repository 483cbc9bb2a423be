package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of the app shell: search, channels, profile, QR (issue 7).
 */
public class ShellRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
