package com.dranolor.smas.dataprocess.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 功能模块 详情数据展示
 */
public interface TransactionDetailDataProcessService {

    /**
     * 处理详情数据
     * @param tradeData
     */
    void processTransactionDetailData(String stockNo, JSONObject tradeData);

    /**
     * 处理秒数据（最近的在第一个）
     * @param secondDetail
     */
    void processTransactionRestoreData(String stockNo, JSONObject secondDetail);

    /**
     * 处理秒数据（最近的在第一个）
     * @param secondDetail
     */
    void processTransactionStreamData(String stockNo, JSONObject secondDetail);

    /**
     * 查询同一时间的详情数据
     * @param currentTime 当前时间（精确到秒）
     * @param dataType 数据类型
     * @return
     */
    JSONObject getTailDetailData(String stockNo, String dataType, Long currentTime);
}
