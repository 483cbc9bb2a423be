package com.zenvolio.stub.server;

import com.zenvolio.stub.server.store.Store;

/**
 * The routes of one area (one file each under routes/). StubServer.AREAS lists them.
 */
public interface Routes {

    void register(Router router, Store store);
}
