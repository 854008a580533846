/*
 * Declares the day-candle contract: build a candle from a batch of trades with a fallback open
 * price, read and cache it per stock, and get the last close.
 */
package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;

public interface DaylineDataHandleService {

    void generateDaylineData(String stockNo, JSONArray oriTradeArray, BigDecimal openPrice)
        throws ParseException;

    JSONObject getLastDaylineData(String stockNo, Long date);

    void cacheDaylineData(String stockNo, JSONObject daylineData);

    BigDecimal getLastClosePrice(String stockNo);

}
