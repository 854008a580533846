package com.dranolor.smas.dataprocess.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 功能模块 详细数据处理（卖 买 成交）
 */
public interface StockDetailDataProcessService {

    /**
     * 缓存逐笔委卖详细数据
     * @param stockNo
     * @param sell
     */
    void cacheSellData(String stockNo, JSONObject sell);

    /**
     * 缓存逐笔委买详细数据
     * @param stockNo
     * @param buy
     */
    void cacheBuyData(String stockNo, JSONObject buy);

    /**
     * 缓存逐笔成交详细数据
     * @param stockNo
     * @param trade
     */
    void cacheTradeData(String stockNo, JSONObject trade);
}
