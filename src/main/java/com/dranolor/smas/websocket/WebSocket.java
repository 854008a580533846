/*
 * Registers each open /websocket connection in a shared static map from session id to its
 * endpoint, so other code can walk the map, read what each connection watches and push text to it.
 * Closing or an error removes the entry again. Besides its status, each connection carries sell,
 * buy and trade arrays that start as null and a detail array that starts empty, which other code
 * sets and clears through the accessors.
 */
package com.dranolor.smas.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per connection. A client says what it watches by sending its UserStatus as JSON
 * text; each message replaces the earlier status.
 */
@ServerEndpoint("/websocket")
public class WebSocket {

    private static Logger logger = LoggerFactory.getLogger(WebSocket.class);

    /** The open connections, keyed by session id. */
    public static ConcurrentHashMap<String, WebSocket> webSocketMap = new ConcurrentHashMap<>();

    private Session session;

    /**
     * Volatile because onMessage replaces it on the container's thread while pushing threads read
     * it through getUserStatus. Until the first message arrives, its stockList is null.
     */
    private volatile UserStatus userStatus = new UserStatus();

    private JSONArray sellArray;

    private JSONArray buyArray;

    private JSONArray tradeArray;

    /**
     * Starts empty rather than null. clearBstDtl puts a new empty array in its place instead of
     * emptying this one, so a caller still holding the earlier array keeps its entries.
     */
    private JSONArray bstDtlArray = new JSONArray();

    @OnOpen
    public void onOpen(Session session) {
        this.session = session;
        webSocketMap.put(session.getId(), this);
    }

    @OnMessage
    public void onMessage(String message) {
        // A fresh object replaces the old one, so any field the message leaves out becomes null. A
        // message without stockList, for example, drops the earlier list. If parsing throws, the
        // assignment never happens and the earlier status stays.
        userStatus = JSON.parseObject(message, UserStatus.class);
    }

    @OnClose
    public void onClose() {
        webSocketMap.remove(session.getId());
    }

    @OnError
    public void onError(Throwable error) {
        logger.error(error.getMessage(), error);
        // Removing the entry here as well as in onClose stops pushing threads from picking this
        // connection once it has failed.
        webSocketMap.remove(session.getId());
    }

    /**
     * Several threads push to the same connection, so sends on it are taken one at a time.
     */
    public synchronized void sendMessage(String message) throws IOException {
        session.getBasicRemote().sendText(message);
    }

    public void sendDataMessage(String message) {
        try {
            // The IOException is logged, not rethrown, so one failed connection does not stop a
            // caller that is sending to every entry of the map.
            sendMessage(message);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public JSONArray getSellArray() {
        return sellArray;
    }

    public void setSellArray(JSONArray sellArray) {
        this.sellArray = sellArray;
    }

    public JSONArray getBuyArray() {
        return buyArray;
    }

    public void setBuyArray(JSONArray buyArray) {
        this.buyArray = buyArray;
    }

    public JSONArray getTradeArray() {
        return tradeArray;
    }

    public void setTradeArray(JSONArray tradeArray) {
        this.tradeArray = tradeArray;
    }

    public JSONArray getBstDtlArray() {
        return bstDtlArray;
    }

    public void clearTradeDtl() {
        // Sets the trade array to null, not to an empty array as clearBstDtl does, so readers of
        // getTradeArray must allow for null.
        tradeArray = null;
    }

    public void clearBstDtl() {
        bstDtlArray = new JSONArray();
    }
}
