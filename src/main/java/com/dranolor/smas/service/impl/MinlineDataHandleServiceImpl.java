/*
 * Builds per-minute candles for a stock from a batch of trades and stores them in a Redis list,
 * one entry per minute. The minute comes from the first trade, and the matching candle is popped
 * through getLastMinlineData or seeded from the last known close. All trades are then folded in
 * with the day candle's size buckets, and the result is written back through cacheMinlineData.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.service.MinlineDataHandleService;
import com.dranolor.smas.utils.DateUtil;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import org.springframework.stereotype.Service;

@Service("minlineDataHandleService")
public class MinlineDataHandleServiceImpl extends CommonService implements
  MinlineDataHandleService {

  /**
   * Seeds a candle with open, high, low and close at the given price, and every volume and amount
   * at zero.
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
   * 根据原始交易数据动态组装分时线态势数据
   *
   * @param stockNo 股票代码
   * @param oriTradeArray 原始交易数据
   * @throws ParseException
   */
  @Override
  public void generateMinlineData(String stockNo, JSONArray oriTradeArray)
    throws ParseException {
    if (JsonUtil.isJsonArrayEmpty(oriTradeArray)) {
      return;
    }
    BigDecimal thisVol = null;
    BigDecimal thisPrice = null;
    // Only the first trade's t is converted, so every trade in the batch lands in that one
    // minute's candle, whatever its own t.
    Long thisMinute = DateUtil.convertTimeWithSecondToTime(new Date(
      oriTradeArray.getJSONObject(0).getLong("t")));
    JSONObject lastObject = this.getLastMinlineData(stockNo,
      thisMinute);
    if (JsonUtil.isJsonObjectEmpty(lastObject)) {
      // Runs after a lookup that removed nothing because t did not match, so getLastClosePrice
      // still sees the previous minute's scp. For example, a previous close of 10.5 opens this
      // candle with all four prices at 10.5.
      this.initParameters(this.getLastClosePrice(stockNo));
    } else {
      // The popped candle for this minute continues; its close is replaced by the batch's last
      // price below.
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

    for (Object item : oriTradeArray) {
      thisVol = ((JSONObject) item).getBigDecimal("v");
      thisPrice = ((JSONObject) item).getBigDecimal("p");
      this.high = this.high.max(thisPrice);
      this.low = this.low.min(thisPrice);
      this.totalVol = this.totalVol.add(thisVol);
      this.totalVal = this.totalVal.add(thisVol.multiply(thisPrice));
      // Same inclusive bounds as the day candle: v of 100 or more goes to lbv/lba, 60 up to 100 to
      // btv/bta, and below 60 to ctv/cta.
      if (thisVol
        .compareTo(new BigDecimal("100")) >= 0) {
        this.tddVol = this.tddVol.add(thisVol);
        this.tddVal = this.tddVal.add(thisVol.multiply(thisPrice));
      } else if (thisVol.compareTo(new BigDecimal(
        "60")) >= 0) {
        this.ddVol = ddVol.add(thisVol);
        this.ddVal = ddVal.add(thisVol.multiply(thisPrice));
      } else {
        this.ybVol = ybVol.add(thisVol);
        this.ybVal = ybVal.add(thisVol.multiply(thisPrice));
      }
    }
    this.close = thisPrice;
    JSONObject minlineData = new JSONObject();
    // t is the converted minute used for the lookup, so a later batch in the same minute pops and
    // extends this entry.
    minlineData.put("t", thisMinute);
    minlineData.put("sop", this.open);
    minlineData.put("scp", this.close);
    minlineData.put("shp", this.high);
    minlineData.put("slp", this.low);
    minlineData.put("stv", this.totalVol);
    minlineData.put("sta", this.totalVal);
    minlineData.put("ctv", this.ybVol);
    minlineData.put("cta", this.ybVal);
    minlineData.put("btv", this.ddVol);
    minlineData.put("bta", this.ddVal);
    minlineData.put("lbv", this.tddVol);
    minlineData.put("lba", this.tddVal);
    this.cacheMinlineData(stockNo, minlineData);

  }

  @Override
  public JSONObject getLastMinlineData(String stockNo, Long thisMinute) {
    // Pops the newest candle when its t equals thisMinute; a caller that receives one must write
    // it back.
    return getLastObject(kLineRedisUtil, thisMinute,
      GenerateKeyFactory.getInstance().generateKey(
        "stock_minline", stockNo));
  }

  @Override
  public void cacheMinlineData(String stockNo, JSONObject minlineData) {
    // Empty objects are skipped; the candle is stored as JSON text under the stock_minline key for
    // the stock.
    if (!JsonUtil.isJsonObjectEmpty(minlineData)) {
      kLineRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey(
        "stock_minline", stockNo),
        minlineData.toString());
    }
  }

}
