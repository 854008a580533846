/*
 * Declares ID generation per key and the caching of raw sell, buy, trade and sell/buy detail
 * arrays per stock, as implemented by OriDataHandleServiceImpl.
 */
package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;

public interface StockDataHandleService {

  long getID(String key);

  void cacheSellOriData(String stockNo, JSONArray sellArray);

  void cacheBuyOriData(String stockNo, JSONArray buyArray);

  void cacheTradeOriData(String stockNo, JSONArray tradeArray);

  void cacheSellDtlOriData(String stockNo, JSONArray sellDtlArray);

  void cacheBuyDtlOriData(String stockNo, JSONArray buyDtlArray);
}
