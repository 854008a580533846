/*
 * Holds the fetch threads for one stock and the latest order time they share. The String
 * constructor creates the order thread, which startThread starts. currentOrderTime is read by
 * StockTradeFetchThread, which holds back each trade until this value is set and has reached the
 * trade's time.
 */
package com.dranolor.smas.dataextract;

import org.springframework.stereotype.Component;

/**
 * @description 各种股票订单和成交信息流抓取线程
 */
@Component
public class StockDataFetch {

    private volatile Long currentOrderTime;

    private StockOrderFetchThread  orderFetchThread;

    private StockTradeFetchThread tradeFetchThread;

    public StockDataFetch() {

    }

    public StockDataFetch(String stockNo) {
            orderFetchThread = new StockOrderFetchThread(stockNo);
            orderFetchThread.setName("fetch-order-data");
    }

    public void startThread(){
        orderFetchThread.start();
    }

    public synchronized Long getCurrentOrderTime() {
        return currentOrderTime;
    }

    public synchronized void setCurrentOrderTime(Long currentOrderTime) {
        this.currentOrderTime = currentOrderTime;
    }

}
