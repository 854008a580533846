package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;

/**
 * Stores raw sell, buy, trade and detail batches per stock, and issues ids per key.
 */
public interface StockDataHandleService {

  long getID(String key);

  void cacheSellOriData(String sotckNo, JSONArray sellArray);

  void cacheBuyOriData(String sotckNo, JSONArray buyArray);

  void cacheTradeOriData(String sotckNo, JSONArray tradeArray);

  void cacheSellDtlOriData(String sotckNo, JSONArray sellDtlArray);

  void cacheBuyDtlOriData(String sotckNo, JSONArray buyDtlArray);
}
