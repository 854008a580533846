/*
 * Stores raw sell orders, buy orders and trades as JSON text in Redis lists, one list per stock
 * and kind, keyed by GenerateKeyFactory with the prefixes stock_sell, stock_buy and stock_trade.
 * Unlike the minute-line service there is no lookup, merging or matching on t. Each non-empty
 * object is handed to listSet as it is, and empty ones are dropped.
 */
package com.dranolor.smas.dataprocess.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.service.StockDetailDataProcessService;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("stockDetailDataProcessService")
public class StockDetailDataProcessServiceImpl implements StockDetailDataProcessService {


    /**
     * The single Redis helper behind all three lists; each method differs only in its key prefix.
     */
    @Autowired
    private RedisUtil oriDataRedisUtil;


    @Override
    public void cacheSellData(String stockNo, JSONObject sell) {
        if (!JsonUtil.isJsonObjectEmpty(sell)) {
            oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("stock_sell", stockNo),
                    sell.toJSONString());
        }
    }

    @Override
    public void cacheBuyData(String stockNo, JSONObject buy) {
        if (!JsonUtil.isJsonObjectEmpty(buy)) {
            oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("stock_buy", stockNo),
                    buy.toJSONString());
        }
    }

    @Override
    public void cacheTradeData(String stockNo, JSONObject trade) {
        if (!JsonUtil.isJsonObjectEmpty(trade)) {
            oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("stock_trade", stockNo),
                    trade.toJSONString());
        }
    }

}
