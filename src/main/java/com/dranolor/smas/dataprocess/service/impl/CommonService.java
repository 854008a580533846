/*
 * Shared Redis helpers and working state for the line-data services. getTailObject pops the tail
 * of a Redis list when its t matches, so a caller can merge into it and store it again.
 * getLastClosePrice reads the newest scp from the minute-line list, falling back to the day-line
 * list. The public BigDecimal fields hold one node's running values while a subclass builds it.
 */
package com.dranolor.smas.dataprocess.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;

public class CommonService {

    /**
     * Returns null unless the key exists, its list is non-empty, the tail parses to a non-empty
     * object and that object's t equals currentTime. Only then is the tail removed and returned,
     * so the caller must store an updated node or that entry is gone from Redis. Example: with
     * tail t 1000, a currentTime of 1000 gives the popped node, while 1060 leaves the list
     * untouched and gives null.
     */
    public JSONObject getTailObject(RedisUtil detailRedisUtil, Long currentTime, String key) {
        JSONObject obj = null;
        if (detailRedisUtil.hasKey(key) && detailRedisUtil.listGetListSize(key) > 0) {
            JSONObject lastJSONObject = JSONObject.parseObject(String.valueOf(detailRedisUtil.listGetLast(key).get(0)));
            if (!JsonUtil.isJsonObjectEmpty(lastJSONObject)) {
                //最后一笔里面的时间
                Long lastTime = lastJSONObject.getLong("t");
                // 当前明细数据是否是重复数据
                if (currentTime != null && currentTime.compareTo(lastTime) == 0) {
                    obj = JSONObject.parseObject(String.valueOf(detailRedisUtil.listRemoveLast(key)));
                }
            }
        }
        return obj;
    }

    /**
     * 获取最后收盘价
     * 先取实时分钟线的最后一笔
     * 没有则取日k线数据的最后一笔
     * @return
     */
    public BigDecimal getLastClosePrice(RedisUtil detailRedisUtil, String stockNo) {
        // Prefers the newest minute-line close ("scp"); the day-line tail is read only when no
        // minute-line key exists, and 0 comes back when neither exists.
        String minuteLineKey = GenerateKeyFactory.getInstance().generateKey("stock_minline", stockNo);
        if (detailRedisUtil.hasKey(minuteLineKey)) {
            JSONObject minuteLineLastObject = JSONObject.parseObject(String.valueOf(detailRedisUtil.listGetLast(minuteLineKey).get(0)));
            return minuteLineLastObject.getBigDecimal("scp");
        } else {
            String dayLineKey = GenerateKeyFactory.getInstance().generateKey("stock_dayline", stockNo);
            if (!detailRedisUtil.hasKey(dayLineKey)) {
                return new BigDecimal(0);
            }
            JSONObject dayLineLast = JSONObject.parseObject(String.valueOf(detailRedisUtil.listGetLast(dayLineKey).get(0)));
            return dayLineLast.getBigDecimal("scp");
        }
    }

    /**
     * Working fields that a subclass fills, either seeded from one trade or loaded from a stored
     * node, and then reads back when it serialises the node; processMinuteLineData assigns all
     * twelve before reading any of them.
     */
    public BigDecimal open;
    public BigDecimal close;
    public BigDecimal high;
    public BigDecimal low;
    public BigDecimal totalVol;
    public BigDecimal totalVal;
    public BigDecimal ybVol;
    public BigDecimal ybVal;
    public BigDecimal ddVol;
    public BigDecimal ddVal;
    public BigDecimal tddVol;
    public BigDecimal tddVal;

}
