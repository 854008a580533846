/*
 * Base class for the candle services: holds the running candle as public fields and gives
 * subclasses two readers over Redis lists through the injected kLineRedisUtil. getLastObject pops
 * the newest entry only when its t matches the caller's time, so a generator can extend that entry
 * and write it back. getLastClosePrice only peeks.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;

public class CommonService {

  @Autowired
    public RedisUtil kLineRedisUtil;

    /**
     * Scratch state for one generate call: the subclasses overwrite every field, from a cached
     * candle or from initParameters, before any value is written out.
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

    /**
     * Returns null unless the key exists, its list is non-empty, the last entry parses to a
     * non-empty object and its t equals currentTime. For example, last t 1000 with currentTime
     * 1000 pops and returns that entry, while 999 returns null and leaves the list unchanged.
     */
    public JSONObject getLastObject(RedisUtil redisUtil, Long currentTime, String key) {
        JSONObject obj = null;

        if (redisUtil.hasKey(key)) {
            if (redisUtil.listGetListSize(key) > 0) {
                Object lastObject = redisUtil.listGetLast(key).get(0);
                JSONObject lastJSONObject = JSONObject.parseObject(String.valueOf(lastObject));
                if (null == lastJSONObject || lastJSONObject.isEmpty()) {
                    return obj;
                }
                Long lastTime = lastJSONObject.getLong("t");
                if (currentTime != null) {
                    if (currentTime.compareTo(lastTime) == 0) {
                        obj = JSONObject.parseObject(String.valueOf(redisUtil.listRemoveLast(key)));
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Prefers scp of the latest minute candle and falls back to the latest day candle only when no
     * minute list exists. The initial 0 stays when neither list exists.
     */
    public BigDecimal getLastClosePrice(String stockNo) {

        BigDecimal closePrice = new BigDecimal(0);
        String minLineKey = GenerateKeyFactory.getInstance()
            .generateKey("stock_minline", stockNo);

        if (kLineRedisUtil.hasKey(minLineKey)) {
            // Uses listGetLast without removing anything, unlike getLastObject, so reading the
            // close never changes either list.
            JSONObject minLineLast = JSONObject
                .parseObject(String.valueOf(kLineRedisUtil.listGetLast(minLineKey).get(0)));
            closePrice = minLineLast.getBigDecimal("scp");
        } else {
            String dayLineKey = GenerateKeyFactory.getInstance()
                .generateKey("stock_dayline", stockNo);
            if (kLineRedisUtil.hasKey(dayLineKey)) {
                JSONObject dayLineLast = JSONObject
                    .parseObject(String.valueOf(kLineRedisUtil.listGetLast(dayLineKey).get(0)));
                closePrice = dayLineLast.getBigDecimal("scp");
            }
        }

        return closePrice;
    }

}
