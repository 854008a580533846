/*
 * Builds the day candle for a stock from a batch of trades and keeps it in a Redis list, one entry
 * per date. generateDaylineData pops today's candle through getLastDaylineData, or seeds fresh
 * values from openPrice. It then folds each trade into the inherited fields and writes the result
 * back through cacheDaylineData. getLastClosePrice, which the interface requires, is inherited
 * from CommonService.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.service.DaylineDataHandleService;
import com.dranolor.smas.utils.DateUtil;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;

import java.math.BigDecimal;
import java.text.ParseException;

import org.springframework.stereotype.Service;

@Service("daylineDataHandleService")
public class DaylineDataHandleServiceImpl extends CommonService implements
    DaylineDataHandleService {

  /**
   * Seeds a new candle: all four prices start at the given price, and every volume and amount
   * starts at zero.
   */
  private void initParameters(BigDecimal openPrice) {
    this.low = openPrice;
    this.high = openPrice;
    this.close = openPrice;
    this.open = openPrice;
    this.tddVal = new BigDecimal("0.0");
    this.tddVol = new BigDecimal("0.0");
    this.ddVal = new BigDecimal("0.0");
    this.ddVol = new BigDecimal("0.0");
    this.ybVal = new BigDecimal("0.0");
    this.ybVol = new BigDecimal("0.0");
    this.totalVal = new BigDecimal("0.0");
    this.totalVol = new BigDecimal("0.0");
  }

  /**
   * 根据原始交易数据动态组装日K线态势数据
   * @param stockNo 股票代码
   * @param oriTradeArray 原始交易数据
   * @param openPrice 无缓存K线时使用的开盘价
   * @throws ParseException
   */
  @Override
  public void generateDaylineData(String stockNo, JSONArray oriTradeArray, BigDecimal openPrice)
      throws ParseException {
    // Returns before anything is popped, so an empty batch leaves the cached candle untouched.
    if (JsonUtil.isJsonArrayEmpty(oriTradeArray)) {
      return;
    }
    // 本笔交易量
    BigDecimal thisVol = null;
    // After the loop this holds the last trade's price in array order, which becomes the close.
    BigDecimal thisPrice = null;
    // 获取上一次的K线对象
    JSONObject lastObject = this
        .getLastDaylineData(stockNo, DateUtil.currentDate());
    // 如果缓存中的最后一个K线为空，初始化交易参数
    if (JsonUtil.isJsonObjectEmpty(lastObject)) {
      // No candle dated today was found: either the list is empty or its newest entry carries
      // another t, so openPrice seeds the day.
      this.initParameters(openPrice);
    } else {
      // 如果缓存中的最后一个K线不为空，取出来赋给前面定义的字段
      this.open = lastObject.getBigDecimal("sop");
      this.high = lastObject.getBigDecimal("shp");
      this.low = lastObject.getBigDecimal("slp");
      this.totalVol = lastObject.getBigDecimal("stv");
      this.totalVal = lastObject.getBigDecimal("sta");
      this.ybVol = lastObject.getBigDecimal("ctv");
      this.ybVal = lastObject.getBigDecimal("cta");
      this.ddVol = lastObject.getBigDecimal("btv");
      this.ddVal = lastObject.getBigDecimal("bta");
      this.tddVol = lastObject.getBigDecimal("lbv");
      this.tddVal = lastObject.getBigDecimal("lba");
    }

    // 开始计算各项参数
    for (Object item : oriTradeArray) {
      thisVol = ((JSONObject) item).getBigDecimal("v");
      thisPrice = ((JSONObject) item).getBigDecimal("p");
      this.high = this.high.max(thisPrice);
      this.low = this.low.min(thisPrice);
      this.totalVol = this.totalVol.add(thisVol);
      this.totalVal = this.totalVal.add(thisVol.multiply(thisPrice));
      // Every trade widens high and low and adds v and v*p to the totals, then to exactly one
      // bucket, with lower bounds inclusive. For example, v 150 at p 10 adds 150 and 1500 to
      // lbv/lba, v 60 goes to btv/bta, and v 59 goes to ctv/cta.
      if (thisVol.compareTo(new BigDecimal("100")) >= 0) {
          this.tddVol = this.tddVol.add(thisVol);
          this.tddVal = this.tddVal.add(thisVol.multiply(thisPrice));
      } else if (thisVol
          .compareTo(new BigDecimal("60")) >= 0) {
        this.ddVol = ddVol.add(thisVol);
        this.ddVal = ddVal.add(thisVol.multiply(thisPrice));
      } else {
        this.ybVol = ybVol.add(thisVol);
        this.ybVal = ybVal.add(thisVol.multiply(thisPrice));
      }
    }
    // 当前交易价格为收盘价格
    this.close = thisPrice;
    // 创建新的K线对象并缓存到redis中
    JSONObject daylineData = new JSONObject();
    // Dated with DateUtil.currentDate() like the lookup, so a later call on the same date pops and
    // extends this entry.
    daylineData.put("t", DateUtil.currentDate());
    daylineData.put("sop", this.open);
    daylineData.put("scp", this.close);
    daylineData.put("shp", this.high);
    daylineData.put("slp", this.low);
    daylineData.put("stv", this.totalVol);
    daylineData.put("sta", this.totalVal);
    daylineData.put("ctv", this.ybVol);
    daylineData.put("cta", this.ybVal);
    daylineData.put("btv", this.ddVol);
    daylineData.put("bta", this.ddVal);
    daylineData.put("lbv", this.tddVol);
    daylineData.put("lba", this.tddVal);

    this.cacheDaylineData(stockNo, daylineData);

  }

  /**
   * @param stockNo 股票代码
   * @param date 当前日期
   */
  @Override
  public JSONObject getLastDaylineData(String stockNo, Long date) {
    // Not a pure read: a matching candle is removed from the list, so the caller must write a
    // candle back or the day's entry is gone.
    return getLastObject(kLineRedisUtil, date, GenerateKeyFactory.getInstance()
        .generateKey("stock_dayline", stockNo));
  }

  @Override
  public void cacheDaylineData(String stockNo, JSONObject daylineData) {
    // Empty objects are skipped; the candle is stored as JSON text under the stock_dayline key for
    // the stock.
    if (!JsonUtil.isJsonObjectEmpty(daylineData)) {
      kLineRedisUtil.listSet(GenerateKeyFactory.getInstance()
          .generateKey("stock_dayline", stockNo), daylineData.toString());
    }
  }

}
