/*
 * Declares how market data reaches WebSocket sessions: fill methods store arrays on sessions
 * watching a stock, and send methods write sell, buy or trade data out.
 */
package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface FillMessageService {

  void fillSellBuy(String stockNo, JSONArray sellArray, JSONArray buyArray);

  void fillTrade(String stockNo, JSONArray tradeArray);

  void fillBSTDtl(String stockNo, JSONArray array);

  void sendSellMessage(String stockNo, JSONArray sellArray);

  void sendBuyMessage(String stockNo, JSONArray buyArray);

  void sendTradeMessage(String stockNo, JSONObject trade);
}
