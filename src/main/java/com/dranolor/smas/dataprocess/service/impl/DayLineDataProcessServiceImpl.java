/*
 * Builds a running day bar for a stock from single trades. It reads the latest stored entry for
 * today's date and folds the trade's price "p" and volume "v" into open, high, low, close, total
 * volume and amount, and one of three volume-class sums. It then writes the result back under the
 * "stock_dayline" key. Intermediate values live in fields inherited from CommonService. Every call
 * sets them afresh, either through initParameters or from the stored entry.
 */
package com.dranolor.smas.dataprocess.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.service.DayLineDataProcessService;
import com.dranolor.smas.utils.DateUtil;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;
import java.text.ParseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dayLineDataProcessService")
public class DayLineDataProcessServiceImpl extends CommonService implements DayLineDataProcessService {

    @Autowired
    private RedisUtil kLineRedisUtil;

    /**
     * Seeds a new day from its first trade. Open, high, low and close all equal the trade price,
     * and the amount is price × volume. The volume class is 100 or more for tdd, 60 to under 100
     * for dd, and yb otherwise. Example: p 12.50 and v 60 give ddVol 60 and ddVal 750.00, with
     * every other class zero.
     */
    private void initParameters(BigDecimal currentPrice, BigDecimal currentVol) {
        low = currentPrice;
        high = currentPrice;
        close = currentPrice;
        open = currentPrice;
        totalVol = currentVol;
        totalVal = currentPrice.multiply(currentVol);
        if (currentVol.compareTo(new BigDecimal("100")) >= 0) {
            tddVol = currentVol;
            tddVal = currentPrice.multiply(currentVol);
            ddVol = new BigDecimal(0);
            ddVal = new BigDecimal(0);
            ybVol = new BigDecimal(0);
            ybVal = new BigDecimal(0);
        } else if (currentVol.compareTo(new BigDecimal("60")) >= 0) {
            tddVol = new BigDecimal(0);
            tddVal = new BigDecimal(0);
            ddVol = currentVol;
            ddVal = currentPrice.multiply(currentVol);
            ybVol = new BigDecimal(0);
            ybVal = new BigDecimal(0);
        } else {
            tddVol = new BigDecimal(0);
            tddVal = new BigDecimal(0);
            ddVol = new BigDecimal(0);
            ddVal = new BigDecimal(0);
            ybVol = currentVol;
            ybVal = currentPrice.multiply(currentVol);
        }
    }

    @Override
    public void processDayLineData(String stockNo, JSONObject trade) throws ParseException {
        // An empty trade writes nothing.
        if (JsonUtil.isJsonObjectEmpty(trade)) {
            return;
        }
        BigDecimal currentVol = trade.getBigDecimal("v");
        BigDecimal currentPrice = trade.getBigDecimal("p");
        // The day value read here is also written as "t" of the new entry, so the next call finds
        // it.
        JSONObject lastObject = getSameDayLineData(stockNo, DateUtil.getWholeLongDay());
        if (JsonUtil.isJsonObjectEmpty(lastObject)) {
            initParameters(currentPrice, currentVol);
        } else {
            // Key mapping: sop/shp/slp are open, high and low; stv/sta are the totals; ctv/cta the
            // yb class; btv/bta the dd class; lbv/lba the tdd class. The stored close "scp" is
            // never read, because close is always the current trade price.
            open = lastObject.getBigDecimal("sop");
            high = lastObject.getBigDecimal("shp");
            low = lastObject.getBigDecimal("slp");
            totalVol = lastObject.getBigDecimal("stv");
            totalVal = lastObject.getBigDecimal("sta");
            ybVol = lastObject.getBigDecimal("ctv");
            ybVal = lastObject.getBigDecimal("cta");
            ddVol = lastObject.getBigDecimal("btv");
            ddVal = lastObject.getBigDecimal("bta");
            tddVol = lastObject.getBigDecimal("lbv");
            tddVal = lastObject.getBigDecimal("lba");
            close = currentPrice;

            // A stored entry takes the trade on top; a new one was seeded from it above. High
            // and low only widen the range. Totals and class sums only grow.
            high = high.max(currentPrice);
            low = low.min(currentPrice);
            totalVol = totalVol.add(currentVol);
            totalVal = totalVal.add(currentVol.multiply(currentPrice));
            // Trace: a stored shp 10.50 and slp 9.80 with a trade at p 10.70 and v 80 give high
            // 10.70 and low 9.80. Because 80 is in [60, 100), btv grows by 80 and bta by 856.00.
            if (currentVol.compareTo(new BigDecimal("100")) >= 0) {
                tddVol = tddVol.add(currentVol);
                tddVal = tddVal.add(currentVol.multiply(currentPrice));
            } else if (currentVol.compareTo(new BigDecimal("60")) >= 0) {
                ddVol = ddVol.add(currentVol);
                ddVal = ddVal.add(currentVol.multiply(currentPrice));
            } else {
                ybVol = ybVol.add(currentVol);
                ybVal = ybVal.add(currentVol.multiply(currentPrice));
            }
        }

        // Uses the same keys that the else branch reads back, so entries round-trip between calls.
        JSONObject dayLineData = new JSONObject();
        dayLineData.put("t", DateUtil.getWholeLongDay());
        dayLineData.put("sop", open);
        dayLineData.put("scp", close);
        dayLineData.put("shp", high);
        dayLineData.put("slp", low);
        dayLineData.put("stv", totalVol);
        dayLineData.put("sta", totalVal);
        dayLineData.put("ctv", ybVol);
        dayLineData.put("cta", ybVal);
        dayLineData.put("btv", ddVol);
        dayLineData.put("bta", ddVal);
        dayLineData.put("lbv", tddVol);
        dayLineData.put("lba", tddVal);
        cacheDayLineData(stockNo, dayLineData);
    }

    @Override
    public JSONObject getSameDayLineData(String stockNo, Long date) {
        // Reads through getTailObject, passing the kline Redis helper, the date, and a key built
        // from "stock_dayline" and the stock code.
        return getTailObject(kLineRedisUtil, date, GenerateKeyFactory.getInstance().generateKey("stock_dayline", stockNo));
    }

    @Override
    public void cacheDayLineData(String stockNo, JSONObject dayLineData) {
        // Empty objects are not written to Redis.
        if (!JsonUtil.isJsonObjectEmpty(dayLineData)) {
            kLineRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("stock_dayline", stockNo), dayLineData.toJSONString());
        }
    }


}
