/*
 * Process-wide chat client that connects in two stages. It first connects to a gate server, whose
 * queryEntry reply names a connector host and port; it then connects to that connector and sends
 * an enter request with uid, token and the app version name. Every later chat call goes through
 * connector_client and is dropped when that client is not connected. The instance keeps both
 * clients and lastReconnectTimeMillis, which blocks a new connect() for 10 seconds after the last
 * gate attempt unless an error or a gate handshake clears it to zero.
 */
package com.zenvolio.core.network.websocket.api;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PackageUtil;
import com.zenvolio.core.network.websocket.exception.MetallicaException;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.MetallicaClient;
import com.zenvolio.core.network.websocket.socket.OnCloseHandler;
import com.zenvolio.core.network.websocket.socket.OnConnectedHandler;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.network.websocket.socket.OnErrorHandler;
import com.zenvolio.core.network.websocket.socket.OnHandshakeSuccessHandler;
import com.zenvolio.core.network.websocket.socket.OnKickHandler;

import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetallicaApi {
    private static final String TAG = "MetallicaApi";
    /**
     * Created by Instance() on its first call and returned unchanged afterwards.
     */
    private static MetallicaApi singleInstance = null;

    /**
     * Time of the last gate connect attempt in milliseconds, where 0 means no throttle. connect()
     * sets it after gate_client.connect(). Gate errors, gate handshake success, connector errors
     * and connector setup failures reset it to 0.
     */
    private long lastReconnectTimeMillis = 0;

    private final Logger logger = Logger.getLogger("com.zenvolio.core.network.websocket.api.MetallicaApi");  //打印

    /**
     * Used only for the queryEntry lookup and closed as soon as that reply arrives. After a
     * successful login it still refers to that closed client.
     */
    private MetallicaClient gate_client = null;     //连接Gate

    /**
     * Assigned inside the gate's queryEntry callback, not directly in connect(). Until the gate
     * answers, it keeps the previous client, which closeAllClient has closed, or null.
     */
    private MetallicaClient connector_client = null; //连接Connector

    //单例模式
    private MetallicaApi() {

    }

    public static MetallicaApi Instance() {
        if (singleInstance == null) {       //判断是否实例过
            singleInstance = new MetallicaApi();    //实例化MetallicaApi对象
        }
        return singleInstance;
    }

    /**
     * 聊天服 Metallica ，可重连条件判断
     *
     * @return
     */
    private boolean ableToReconnect() {
        // The result is true only when the connector is null or neither connected nor connecting,
        // and the gate is null or neither connected nor connecting. Each break leaves the
        // do-while(false) with result still false. For example, a connected connector gives false,
        // a null connector with a connecting gate gives false, and two null clients give true.
        boolean result = false;
        do {
            // The empty branch means the connector is idle, so checking moves on to the gate. A
            // live or pending connector ends the check at once.
            if (connector_client == null ||
                    (!connector_client.isConnected()
                            && !connector_client.isConnecting())) {
            } else {
                break;
            }
            if (gate_client != null) {
                LogUtil2.logError(TAG, "gate_client readyState:" + gate_client.getReadyState());
                if (gate_client.isConnected()
                        || gate_client.isConnecting()) {
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 关闭 connector_client
     */
    private void closeConnectorClient() {
        // The field keeps its reference after close, so a closed client stays visible to
        // ableToReconnect and to the chat calls.
        if (connector_client != null) {
            connector_client.close();
        }
    }

    /**
     * 关闭 gate_client
     */
    private void closeGateClient() {
        if (gate_client != null) {
            gate_client.close();
        }
    }

    public void addMembersToChannel(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // Sends only while the connector is connected. Otherwise it prints to stdout and
            // onDataHandler is never called. A null data throws a NullPointerException inside the
            // try, which is caught and logged.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.addMembersToChannel", data.toString(), onDataHandler);
            } else {
                System.out.println("need reconnect!");
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }

    /**
     * 关闭所有的Client
     */
    public void closeAllClient() {
        // The gate is closed before the connector. Neither field is set to null.
        closeGateClient();
        closeConnectorClient();
    }

    /**
     * 连接
     *
     * @param gate_host
     * @param gate_port
     * @param uid
     * @param token
     * @param onConnectedHandler
     * @param onMessageHandler
     * @param onKickHandler
     * @param onCloseHandler
     * @param onErrorHandler
     */
    public void connect(String gate_host, final int gate_port, final String uid, final String token, final OnConnectedHandler onConnectedHandler, final OnDataHandler onMessageHandler, final OnKickHandler onKickHandler, final OnCloseHandler onCloseHandler, final OnErrorHandler onErrorHandler) {
        try {
            // Bad arguments only log and return, and no handler is called.
            if (gate_host == null || gate_host.isEmpty() || gate_port <= 0) {   //判断Gate_host是否为空 以及 Gate_port是否大于0
                LogUtil2.logError(TAG, "connect function receive error parameters.");   //连接Metallica服务失败
                return;
            }

            // Returns quietly while either client is connected or still connecting.
            if (!ableToReconnect()) {   //不可以重连
                return; // 不需要进行重新连接
            }

            // Example: a last attempt at 100000 and a current time of 104000 give a gapTime of
            // 4000, which is inside the 10000 ms window, so connect() returns. A stamp of 0 gives
            // a gap equal to the current time, far past the window. A negative gap also passes the
            // check.
            final long gapTime = System.currentTimeMillis() - lastReconnectTimeMillis;
            if (gapTime > 0 && gapTime < 1000 * 10) {
                LogUtil2.logError(TAG, "Not time_out, don't need reconnect. gapTime is " + gapTime);
                return;
            }
            // Closing both old clients first means no earlier gate or connector stays open next to
            // the new ones.
            closeAllClient();   //关闭所有Client

            //Gate
            // Create new session
            gate_client = new MetallicaClient(gate_host, gate_port); //实例化Gate

            // A gate error clears the throttle so the next connect() can run at once. The caller's
            // onErrorHandler is not told about gate errors, only about connector errors.
            gate_client.setOnErrorHandler(new OnErrorHandler() {
                @Override
                public void onError(Exception ex) {
                    lastReconnectTimeMillis = 0;
                    closeGateClient();  //关闭Gate Client
                    LogUtil2.logError(TAG, "gate Error:" + ex.getMessage());
                }
            });

            //Gate握手成功
            gate_client.setOnHandshakeSuccessHandler(new OnHandshakeSuccessHandler() {
                @Override
                public void onSuccess(JSONObject data) {        //获得数据
                    try {
                        lastReconnectTimeMillis = 0;
                        LogUtil2.logError(TAG, " gate shake success, -client=" + gate_client.getURI().toString());
                        JSONObject msg = new JSONObject();
                        msg.put("uid", uid);        //封装uid

                        // Asks the gate for an entry point with the uid. The reply body must hold
                        // "host" and "port"; a missing key throws JSONException, which is caught
                        // below and resets the throttle.
                        gate_client.request("gate.gateHandler.queryEntry", msg.toString(), new OnDataHandler() {
                            @Override
                            public void onData(MetallicaMessage.Message data) {
                                try {
                                    // The gate is closed first, since it is needed only for this
                                    // lookup.
                                    closeGateClient();
                                    JSONObject msg = data.getBodyJson();
                                    final String connector_host = msg.getString("host");
                                    final int connector_port = msg.getInt("port");

                                    // Create new session
                                    connector_client = new MetallicaClient(connector_host, connector_port);            //获取Connector

                                    // Server pushes on the "onMessage" route go straight to the
                                    // caller's message handler.
                                    connector_client.on("onMessage", onMessageHandler);

                                    connector_client.setOnKickHandler(onKickHandler);

                                    // Login waits for the connector handshake. Only then is
                                    // "connector.entryHandler.enter" sent with uid, token and the
                                    // package versionName read through the application context.
                                    connector_client.setOnHandshakeSuccessHandler(new OnHandshakeSuccessHandler() {
                                        @Override
                                        public void onSuccess(JSONObject data) {
                                            try {
                                                JSONObject msg = new JSONObject();
                                                msg.put("uid", uid);
                                                msg.put("token", token);
                                                msg.put("version", PackageUtil.getPackageInfo(BaseApplication.getContext()).versionName);

                                                connector_client.request("connector.entryHandler.enter", msg.toString(), new OnDataHandler() {
                                                    @Override
                                                    public void onData(MetallicaMessage.Message msg) {
                                                        // The enter reply is handed to onConnectedHandler
                                                        // whatever it contains; its content is not checked
                                                        // here.
                                                        onConnectedHandler.connected(msg);
                                                    }
                                                });
                                            } catch (JSONException ex) {
                                                // Failures while sending enter are only logged.
                                                // onConnectedHandler is not called, and the throttle
                                                // stamp is left as it is.
                                                LogUtil2.logError(TAG, "connector request cause JSONException.");
                                            } catch (MetallicaException ex) {
                                                LogUtil2.logError(TAG, "connector request cause MetallicaException.");
                                            } catch (Exception ex) {
                                                LogUtil2.logError(TAG, "connector request cause Exception.");
                                            }
                                        }
                                    });
                                    connector_client.setOnErrorHandler(new OnErrorHandler() {   //错误
                                        @Override
                                        public void onError(Exception ex) {
                                            LogUtil2.logError(TAG, "connector Error:" + ex.getMessage());
                                            // A connector error clears the throttle and is then
                                            // passed on to the caller's onErrorHandler.
                                            lastReconnectTimeMillis = 0;
                                            onErrorHandler.onError(ex);
                                        }
                                    });

                                    connector_client.setOnCloseHandler(onCloseHandler); //Connector关闭回调

                                    LogUtil2.logError(TAG, ".connect() connector->host:" + connector_host + "port:" + connector_port);

                                    //Connector连接
                                    connector_client.connect();
                                } catch (Exception ex) {
                                    LogUtil2.logError(TAG, "connector cause Exception.");
                                    // Any failure while reading the gate reply or starting the
                                    // connector resets the throttle, so the next connect() is not
                                    // blocked.
                                    lastReconnectTimeMillis = 0;
                                }
                            }
                        });
                    } catch (MetallicaException ex) {
                        LogUtil2.logError(TAG, "gate request cause MetallicaException.");
                    } catch (JSONException ex) {
                        LogUtil2.logError(TAG, "gate request cause JSONException.");
                    }
                }
            });

            LogUtil2.logError(TAG, ".connect() gate->host:" + gate_host + ":" + gate_port);
            gate_client.connect();
            // The stamp is set only when the gate connect() call returns without throwing. If an
            // exception is thrown earlier in this method, the stamp keeps its previous value.
            lastReconnectTimeMillis = System.currentTimeMillis();
        } catch (URISyntaxException e) {
            LogUtil2.logError(TAG, "gate connect cause URISyntaxException.");
        } catch (Exception e) {
            LogUtil2.logError(TAG, "gate connect cause Exception.");
        }
    }

    /**
     * 创建组频道
     *
     * @param data
     * @param onDataHandler
     */
    public void createGroupChannel(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // Sends only while connected, like addMembersToChannel. Otherwise it prints to stdout,
            // and the handler gets no reply.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.createGroupChannel", data.toString(), onDataHandler);
            } else {
                System.out.println("need reconnect!");
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }

    }

    /**
     * 获取频道信息
     *
     * @param data
     * @param onDataHandler
     */
    public void getChannleInfo(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // The server route is spelled getChannelInfo even though this method's name differs.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.getChannelInfo", data.toString(), onDataHandler);
            } else {
                System.out.println("need reconnect!");
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }

    }

    public MetallicaClient getConnectorClient() {
        // This may be null, or a closed client from an earlier session, because closing never
        // clears the field.
        return connector_client;
    }

    /**
     * kick 踢人
     *
     * @param data
     * @param onDataHandler
     */
    public void kickChannel(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // Unlike most calls here, nothing is printed when the connector is not connected.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.kickChannel", data.toString(), onDataHandler);
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }

    }

    /**
     * 发送消息
     *
     * @param data
     * @param onDataHandler
     */
    public void sendMessage(JSONObject data, OnDataHandler onDataHandler) {
        try {
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.send", data.toString(), onDataHandler);
            } else {
                System.out.println("need reconnect!");
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }

    }

    public void setConnector_client(MetallicaClient connector_client) {
        // Replaces the connector without closing the current one. ableToReconnect and every chat
        // call then use the client passed in.
        this.connector_client = connector_client;
    }

    public void updateChannelInfo(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // Sends only while connected, otherwise it prints to stdout.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.updateChannelInfo", data.toString(), onDataHandler);
            } else {
                System.out.println("need reconnect!");
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }

    /**
     * 设置已读
     *
     * @param data
     * @param onDataHandler
     */
    public void updateReadFlag(JSONObject data, OnDataHandler onDataHandler) {
        try {
            // This call also stays silent when not connected, and the handler is simply not
            // called.
            if (connector_client != null && connector_client.isConnected()) {
                connector_client.request("chat.chatHandler.updateReadFlag", data.toString(), onDataHandler);
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }
}
