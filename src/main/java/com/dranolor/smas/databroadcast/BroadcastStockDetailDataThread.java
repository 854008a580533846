/*
 * Sends single order and trade records to the WebSocket sessions that follow their stock, using
 * the blocking take on DataProcessTask's two queues. Each pass waits for one order record and
 * sends it, then waits for one trade record and sends that. The two streams therefore strictly
 * alternate, and a quiet trade queue holds back later orders. An interrupt is logged and the loop
 * goes on.
 */
package com.dranolor.smas.databroadcast;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.websocket.WebSocket;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 逐笔成交信息、委托买入/卖出信息推送线程
 */
public class BroadcastStockDetailDataThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(BroadcastStockDetailDataThread.class);

    @Override
    public void run() {
        // 线程循环监测队列订单数据
        while(true){
            try {
                //  循环从队列中取数据
                JSONObject stockDetail = DataProcessTask.stockDetailUnsentQueue.take();
                broadcastStockDetailData(stockDetail);
                //  防卡顿处理
                Thread.sleep(5);
                JSONObject stockTradeDetail = DataProcessTask.stockTradeDetailUnsentQueue.take();
                broadcastStockDetailData(stockTradeDetail);
                //  防卡顿处理
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(),e);
            }
        }
    }


    /**
     * Uses the same routing as BroadcastStockDataThread's version: the record is wrapped as buy,
     * sell or trade by its type and sent to each session whose stock list contains its c code, but
     * through sendDataMessage rather than sendMessage.
     */
    private void broadcastStockDetailData(JSONObject stockDetail){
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
                        itm.sendDataMessage(sendObject.toString());
                    }
                }
            }
        }
    }
}
