/*
 * Caches raw market arrays per stock in Redis and hands out Redis-generated IDs. Each cache method
 * skips an empty array, turns the array into a String and writes it through listSet. The key is
 * built by GenerateKeyFactory from a kind prefix and the stock number, and the five cache methods
 * differ only in that prefix.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.dranolor.smas.service.StockDataHandleService;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("oriDataHandleService")
public class OriDataHandleServiceImpl implements StockDataHandleService {

  @Autowired
  private RedisUtil oriDataRedisUtil;

  /**
   * 根据key值生成id
   */
  @Override
  public long getID(String key) {
    return oriDataRedisUtil.generateId(key);
  }

  /**
   * 卖出交易数据缓存
   */
  @Override
  public void cacheSellOriData(String stockNo, JSONArray sellArray) {
    // An empty array writes nothing, so the existing list for that key stays as it is.
    if (!JsonUtil.isJsonArrayEmpty(sellArray)) {
      // The prefixes stock_sell, stock_buy, stock_trade, stock_sellDtl and stock_buyDtl give each
      // kind and stock its own list.
      oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_sell", stockNo), sellArray.toJavaObject(String.class));
    }
  }

  /**
   * 买入交易数据缓存
   */
  @Override
  public void cacheBuyOriData(String stockNo, JSONArray buyArray) {
    if (!JsonUtil.isJsonArrayEmpty(buyArray)) {
      oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_buy", stockNo), buyArray.toJavaObject(String.class));
    }
  }

  /**
   * 成交数据缓存
   */
  @Override
  public void cacheTradeOriData(String stockNo, JSONArray tradeArray) {
    if (!JsonUtil.isJsonArrayEmpty(tradeArray)) {
      oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_trade", stockNo), tradeArray.toJavaObject(String.class));
    }
  }

  /**
   * 卖盘数据缓存
   *
   * @param stockNo 股票代码
   * @param sellDtlArray 卖盘数据
   */
  @Override
  public void cacheSellDtlOriData(String stockNo, JSONArray sellDtlArray) {
    if (!JsonUtil.isJsonArrayEmpty(sellDtlArray)) {
      // Stored under stock_sellDtl, apart from the stock_sell list filled by cacheSellOriData; the
      // buy side is split the same way.
      oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_sellDtl", stockNo), sellDtlArray.toJavaObject(String.class));
    }
  }

  /**
   * 买盘数据缓存
   *
   * @param stockNo 股票代码
   * @param buyDtlArray 买盘数据
   */
  @Override
  public void cacheBuyDtlOriData(String stockNo, JSONArray buyDtlArray) {
    if (!JsonUtil.isJsonArrayEmpty(buyDtlArray)) {
      oriDataRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_buyDtl", stockNo), buyDtlArray.toJavaObject(String.class));
    }
  }

}
