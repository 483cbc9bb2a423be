package com.zenvolio.stub.server.routes;

import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.Store;

/**
 * Routes of posts, video, live, news, sharing (issue 9).
 */
public class FeedRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
    }
}
