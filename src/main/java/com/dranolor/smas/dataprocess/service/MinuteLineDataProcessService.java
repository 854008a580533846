/*
 * Contract for folding single trades into per-minute line data for a stock: processMinuteLineData
 * drives the work, using getSameMinuteLineData to find that minute's node and cacheMinuteLineData
 * to store the result.
 */
package com.dranolor.smas.dataprocess.service;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能模块 分钟线数据的逐档数据处理
 */
public interface MinuteLineDataProcessService {
    /**
     * Interface fields are implicitly public static final, so every implementer shares this one
     * logger.
     */
    Logger logger = LoggerFactory.getLogger(MinuteLineDataProcessService.class);
    /**
     * 处理分钟线数据
     * @param trade
     */
    void processMinuteLineData(String stockNo,JSONObject trade) throws ParseException;

    /**
     * 查询同一分钟的分钟线数据
     * @param currentMinute 当前时间（精确到分钟）
     * @return
     */
    JSONObject getSameMinuteLineData(String stockNo, Long currentMinute);

    /**
     * 缓存当前处理好的分钟线数据
     * @param minuteLineData
     */
    void cacheMinuteLineData(String stockNo, JSONObject minuteLineData);
}
