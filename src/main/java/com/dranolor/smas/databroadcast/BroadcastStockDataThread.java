/*
 * Pushes market data from DataProcessTask's shared queues and maps to the WebSocket sessions that
 * follow each stock. run loops forever: it takes order and trade records without blocking and
 * passes each to broadcastStockDetailData. It then takes the first code in stockUnsentList, sends
 * that stock's sell and buy book through broadcastStockData and removes the code. The books are
 * read under DataProcessTask.bookLock, the same lock StockOrderFetchThread holds while changing
 * them, and the removal from the pending list is done while holding the list's own monitor.
 */
package com.dranolor.smas.databroadcast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.websocket.WebSocket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 盘口数据推送线程
 */
public class BroadcastStockDataThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(BroadcastStockDataThread.class);


        /**
         * Each pass sends, in order, one order record and one trade record where one is waiting,
         * then the order book of one pending stock. Neither queue is waited on, so orders go out
         * while no trade comes.
         */
        @Override
    public void run() {
        // 线程循环监测队列订单数据
        while(true){
            try {
                //  循环从队列中取数据
                JSONObject stockDetail = DataProcessTask.stockDetailUnsentQueue.poll();
                if (null != stockDetail) broadcastStockDetailData(stockDetail);
                //  防卡顿处理
                Thread.sleep(5);
                JSONObject stockTradeDetail = DataProcessTask.stockTradeDetailUnsentQueue.poll();
                if (null != stockTradeDetail) broadcastStockDetailData(stockTradeDetail);
                //  防卡顿处理
                Thread.sleep(5);
                // 推送待发送列表中第一只股票的盘口数据，并将其移出列表
                if(!DataProcessTask.stockUnsentList.isEmpty()){
                    broadcastStockData( DataProcessTask.stockUnsentList.get(0));
                    // Only index 0 is removed, which is the code just sent; the loop ends on its
                    // first pass, so it acts only while the list still has an entry.
                    synchronized(DataProcessTask.stockUnsentList){
                    for(int i = 0 ;i<DataProcessTask.stockUnsentList.size();i++){
                        if(i==0) {
                            DataProcessTask.stockUnsentList.remove(i);
                            break;
                        }
                    }
                 }
                }
                //  防卡顿处理
                Thread.sleep(5);
            } catch (InterruptedException | IOException e) {
                // An interrupt or a failed send is logged and the loop carries on; it does not end
                // the thread.
                e.printStackTrace();
                logger.error(e.getMessage(),e);
            }
        }
    }


    /**
     * Sends one stock's order book. Both sides are read through JsonUtil.combineJSONArray while
     * bookLock is held, and the results are sorted after the lock is released. Sells go lowest
     * price first and buys highest first, so the best price of each side leads. Every session
     * whose stock list holds the code gets one message with sellDetail and buyDetail, so a code
     * listed twice in one session is sent twice.
     */
    private void broadcastStockData(String currentStockNo) throws IOException {
        ConcurrentHashMap<String,JSONArray> sellMap = DataProcessTask.sellMap;
        ConcurrentHashMap<String,JSONArray> buyMap = DataProcessTask.buyMap;
                JSONArray sellArray;
                JSONArray buyArray;
                synchronized (DataProcessTask.bookLock) {
                    sellArray = JsonUtil.combineJSONArray(sellMap.get(currentStockNo));
                    buyArray = JsonUtil.combineJSONArray(buyMap.get(currentStockNo));
                }
                JsonUtil.sortJsonArray(sellArray,"asc");
                JsonUtil.sortJsonArray(buyArray,"desc");
                for(String s : WebSocket.webSocketMap.keySet()){
                    WebSocket itm = WebSocket.webSocketMap.get(s);
                    List<String> stockList = itm.getUserStatus().getStockList();
                    // Sessions with no stock list get nothing.
                    if(null != stockList) {
                        for (String stockNo : stockList) {
                            if (stockNo.equals(currentStockNo)) {
                                JSONObject sendObject = new JSONObject();
                                sendObject.put("sellDetail", sellArray);
                                sendObject.put("buyDetail", buyArray);
                                itm.sendMessage(sendObject.toString());
                            }
                        }
                    }
                }
    }

    /**
     * Wraps one record under a key chosen by its type field: buy for B, sell for S and trade for
     * T. It then sends the record to each session whose stock list holds the record's c code. Any
     * other type leaves the wrapper empty, and {} is still sent.
     */
    private synchronized void broadcastStockDetailData(JSONObject stockDetail) throws IOException {
        for(String s : WebSocket.webSocketMap.keySet()){
            WebSocket itm = WebSocket.webSocketMap.get(s);
            List<String> stockList = itm.getUserStatus().getStockList();
            if(null != stockList) {
                for (String stockNo : stockList) {
                    if (stockDetail.getString("c").equals(stockNo)) {
                        JSONObject sendObject = new JSONObject();
                        //  根据订单类型,设计数据推送格式
                        switch (stockDetail.getString("type")){
                            case "B":
                                sendObject.put("buy", stockDetail);
                                break;
                            case "S":
                                sendObject.put("sell", stockDetail);
                                break;
                            case "T":
                                sendObject.put("trade", stockDetail);
                                break;
                        }
                        itm.sendMessage(sendObject.toString());
                    }
                }
            }
        }
    }
}
