/*
 * Runs once when Spring finishes building the bean and starts BroadcastStockDataThread, which then
 * loops for the life of the application pushing queued order, trade and order-book data to
 * WebSocket clients.
 */
package com.dranolor.smas.databroadcast;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description  开启数据推送线程
 */
@Component
public class BroadcastDataTask {

    private static Logger logger = LoggerFactory.getLogger(BroadcastDataTask.class);


    @PostConstruct
    public void start(){
        BroadcastStockDataThread broadcastStockDataThread = new BroadcastStockDataThread();
        broadcastStockDataThread.setName("broadcast-buy-sell-detail");
        BroadcastStockDetailDataThread broadcastStockDetailDataThread = new BroadcastStockDetailDataThread();
        broadcastStockDetailDataThread.setName("broadcast-real-time-buy-sell");
        broadcastStockDataThread.start();
    }
}
