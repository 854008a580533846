/*
 * Builds per-minute price and volume nodes for each stock in a Redis list. For each trade it
 * computes the trade's minute and asks getTailObject for the list tail with that same t. A
 * matching tail is removed and merged with the trade. Otherwise a fresh node is seeded from the
 * trade alone. The values travel between these steps in the inherited CommonService fields, and
 * the finished node is written back through cacheMinuteLineData under the same stock_minline key.
 */
package com.dranolor.smas.dataprocess.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.service.MinuteLineDataProcessService;
import com.dranolor.smas.utils.DateUtil;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("minuteLineDataProcessService")
public class MinuteLineDataProcessServiceImpl extends CommonService implements MinuteLineDataProcessService {

    /**
     * Redis access for the minute-line lists; the tail lookup, the removal and the write all go
     * through it.
     */
    @Autowired
    private RedisUtil kLineRedisUtil;

    /**
     * 如果缓存中没有数据，以当前成交初始化各参数
     * @param currentPrice
     * @param currentVol
     */
    private void initParameters(BigDecimal currentPrice, BigDecimal currentVol) {
        // Seeds every working field from one trade. Open, high, low and close all equal the price,
        // the totals are volume and price times volume, and the whole volume lands in exactly one
        // band. Example: p 10, v 80 gives sta 800 and btv 80, bta 800, with the other bands 0.
        low = currentPrice;
        high = currentPrice;
        close = currentPrice;
        open = currentPrice;
        totalVol = currentVol;
        totalVal = currentPrice.multiply(currentVol);
        // Band limits are inclusive: 100 and above goes to tdd, 60 up to below 100 goes to dd, and
        // anything under 60 goes to yb. The merge branch of processMinuteLineData repeats this
        // split, so both places must change together.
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
    public void processMinuteLineData(String stockNo, JSONObject trade) throws ParseException {
        // 当前成交数据为空 数据无效
        if (JsonUtil.isJsonObjectEmpty(trade)) {
            return;
        }
        // A trade is expected to carry v (volume), p (price) and t, with t in epoch milliseconds
        // as Date(long) takes it.
        BigDecimal currentVol = trade.getBigDecimal("v");
        BigDecimal currentPrice = trade.getBigDecimal("p");
        // This value keys the match against the tail's t and also becomes the stored node's t, so
        // trades that map to the same value merge into one node.
        Long currentMinute = DateUtil.convertTimeWithSecondToTime(new Date(trade.getLong("t")));
        //历史同一分钟数据
        JSONObject minuteObject = getSameMinuteLineData(stockNo, currentMinute);
        // A match has already removed the tail from Redis, so until cacheMinuteLineData runs the
        // node exists only in memory. A trade whose minute differs from the tail's gets null here
        // and starts a new node.
        if (JsonUtil.isJsonObjectEmpty(minuteObject)) {
            //如果缓存中没有数据，则第一笔成交数据为当天新增的分钟节点
            initParameters(currentPrice, currentVol);
        } else {
            //如果缓存里面有历史数据，则取历史数据
            open = minuteObject.getBigDecimal("sop");
            // The stored close (scp) is not loaded, because the current trade's price replaces it
            // below.
            high = minuteObject.getBigDecimal("shp");
            low = minuteObject.getBigDecimal("slp");
            totalVol = minuteObject.getBigDecimal("stv");
            totalVal = minuteObject.getBigDecimal("sta");
            ybVol = minuteObject.getBigDecimal("ctv");
            ybVal = minuteObject.getBigDecimal("cta");
            ddVol = minuteObject.getBigDecimal("btv");
            ddVal = minuteObject.getBigDecimal("bta");
            tddVol = minuteObject.getBigDecimal("lbv");
            tddVal = minuteObject.getBigDecimal("lba");
            // A stored node takes the trade on top; a new one was seeded from it above. Example:
            // stored slp 9.8, stv 500; trade p 9.7 v 120 gives slp 9.7, stv 620, and the 120 goes
            // to the tdd band (lbv/lba).
            close = currentPrice;
            high = high.max(currentPrice);
            low = low.min(currentPrice);
            totalVol = totalVol.add(currentVol);
            totalVal = totalVal.add(currentVol.multiply(currentPrice));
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
        // 缓存分钟线数据
        JSONObject minuteLineData = new JSONObject();
        // Working values map to keys as follows: sop open, scp close, shp high, slp low, stv/sta
        // totals, ctv/cta yb, btv/bta dd, lbv/lba tdd. getLastClosePrice reads scp from this same
        // list.
        minuteLineData.put("t", currentMinute);
        minuteLineData.put("sop", open);
        minuteLineData.put("scp", close);
        minuteLineData.put("shp", high);
        minuteLineData.put("slp", low);
        minuteLineData.put("stv", totalVol);
        minuteLineData.put("sta", totalVal);
        minuteLineData.put("ctv", ybVol);
        minuteLineData.put("cta", ybVal);
        minuteLineData.put("btv", ddVol);
        minuteLineData.put("bta", ddVal);
        minuteLineData.put("lbv", tddVol);
        minuteLineData.put("lba", tddVal);
        cacheMinuteLineData(stockNo, minuteLineData);
    }

    @Override
    public JSONObject getSameMinuteLineData(String stockNo, Long currentMinute) {
        // Uses the stock_minline key, which is the same key cacheMinuteLineData writes and
        // getLastClosePrice reads.
        return getTailObject(kLineRedisUtil, currentMinute,
                GenerateKeyFactory.getInstance().generateKey("stock_minline", stockNo));
    }

    @Override
    public void cacheMinuteLineData(String stockNo, JSONObject minuteLineData) {
        // Empty objects are skipped; the node is stored as its JSON text, which getTailObject
        // parses back on the next trade.
        if (!JsonUtil.isJsonObjectEmpty(minuteLineData)) {
            kLineRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("stock_minline", stockNo),
                    minuteLineData.toString());
        }
    }
}
