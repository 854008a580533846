package com.dranolor.smas.dataprocess.service;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * 功能模块 日K线数据的逐档数据处理
 */
public interface DayLineDataProcessService {
    /**
     * 处理日k线数据
     * @param trade
     */
    void processDayLineData(String stockNo,JSONObject trade) throws ParseException;

    /**
     * 查询同一日的日k线数据
     * @param date 当前日期
     * @return
     */
    JSONObject getSameDayLineData(String stockNo, Long date);

    /**
     * 缓存当前处理好的日k线数据
     * @param dayLineData
     */
    void cacheDayLineData(String stockNo, JSONObject dayLineData);
    /**
     * 获取最后一笔收盘价
     * @return
     */
    BigDecimal getLastClosePrice(RedisUtil minuteLineRedisUtil, String stockNo);
}
