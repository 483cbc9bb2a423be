package com.zenvolio.stub.server;

import com.sun.net.httpserver.HttpServer;
import com.zenvolio.stub.server.chat.ChatServer;
import com.zenvolio.stub.server.routes.AccountRoutes;
import com.zenvolio.stub.server.routes.BaseRoutes;
import com.zenvolio.stub.server.routes.ChatRoutes;
import com.zenvolio.stub.server.routes.CoreShopRoutes;
import com.zenvolio.stub.server.routes.FeedRoutes;
import com.zenvolio.stub.server.routes.OutdoorsRoutes;
import com.zenvolio.stub.server.routes.ScanRoutes;
import com.zenvolio.stub.server.routes.ShellRoutes;
import com.zenvolio.stub.server.routes.ShoppingRoutes;
import com.zenvolio.stub.server.routes.StartRoutes;
import com.zenvolio.stub.server.store.Store;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the app's server: plain HTTP on 127.0.0.1, every host name of
 * core.config.Url (api., yun., order., mall. + zenvolio.domain) on the one port, the Host header
 * telling them apart. Data lives in memory (Store) for the life of the process.
 * The chat socket server (chat.ChatServer) listens beside it on port - 5009 (8023 -> 3014).
 *
 * Run: java -jar stubs/server/target/server-1.jar [port]   (default 8023)
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8023;

    /** The route files, one per area. A new area is one more entry here. */
    static Routes[] areas() {
        return new Routes[]{
                new StartRoutes(),
                new AccountRoutes(),
                new CoreShopRoutes(),
                new ShellRoutes(),
                new ChatRoutes(),
                new FeedRoutes(),
                new BaseRoutes(),
                new ShoppingRoutes(),
                new OutdoorsRoutes(),
                new ScanRoutes(),
        };
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    /** The chat socket server beside it (null when its port was taken). */
    private ChatServer chat;

    private StubServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts a server with an empty store on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        Store store = new Store();
        Router router = new Router(store);
        for (Routes area : areas()) {
            area.register(router, store);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", router);
        ExecutorService executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
        Router.log("listening on http://127.0.0.1:" + server.getAddress().getPort());
        StubServer stub = new StubServer(server, executor, store);
        stub.chat = ChatServer.start(store, port == 0 ? 0 : port - ChatServer.PORT_OFFSET);
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (chat != null) {
            chat.shutdown();
        }
        server.stop(0);
        executor.shutdownNow();
        Router.log("stopped");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        // The server's threads keep the process alive until it is killed.
    }
}
