package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of chat, contacts and circles over REST (issue 8).
 */
public class ChatRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
