/*
 * Declares the minute-candle contract: build a candle from a batch of trades, read the candle for
 * a given minute, and cache it per stock.
 */
package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;

public interface MinlineDataHandleService {

  void generateMinlineData(String stockNo, JSONArray oriTradeArray) throws ParseException;

  JSONObject getLastMinlineData(String stockNo, Long thisMinute);

  void cacheMinlineData(String stockNo, JSONObject minlineData);

}
