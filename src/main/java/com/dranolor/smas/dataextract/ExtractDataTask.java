/*
 * At startup reads the stockInfo JSON array from Redis and starts one StockDataFetch per entry,
 * keyed by the entry's sc field. Also holds the two queues that the fetch threads fill with order
 * and trade records. Both queues are capped at Constants.QUEUE_CAPACITY, and put blocks while a
 * queue is full, so a fetch thread stalls until that queue is drained.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.Constants;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractDataTask {

    @Autowired
    private RedisUtil oriDataRedisUtil;

    //  买入卖出信息阻塞队列
    public static LinkedBlockingQueue<JSONObject> orderDataQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY.intValue());

    //  成交信息阻塞队列
    public static LinkedBlockingQueue<JSONObject> tradeDataQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY.intValue());

    @PostConstruct
    public void start() {
        // 从redis中读取股票信息，为每只股票开启数据抓取线程

        JSONArray allStockInfo = JSON.parseArray(String.valueOf(oriDataRedisUtil.get("stockInfo")));
        if(!JsonUtil.isJsonArrayEmpty(allStockInfo)){
            for(int i = 0;i<allStockInfo.size();i++) {
                // Each stock gets its own fetch object and order thread, so stocks replay their
                // files in parallel.
                StockDataFetch dataFetch = new StockDataFetch(allStockInfo.getJSONObject(i).getString("sc"));
                dataFetch.startThread();
            }
        }

    }

}
