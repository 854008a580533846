/*
 * Turns JSON arrays of trade and order records for one stock into three derived shapes and hands
 * each to tradeDtlRedisUtil.listSet under a per-stock key: detail entries that extend a running
 * sum of "v" for one time, restore entries that split trades into runs of equal "p", and a stream
 * in which grouped trades sit after the order sharing their id. generateDetailData first reads
 * back the last cached detail entry for the same time, so it builds on what earlier calls stored
 * under "trade_dtl". Only generateDetailData uses the instance fields.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.service.TradeDtlDataHandleService;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tradeDtlDataHandleService")
public class TradeDtlDataHandleServiceImpl extends CommonService implements TradeDtlDataHandleService {

    /**
     * One store serves all three keys; the detail path both reads from it and appends to it.
     */
    @Autowired
    private RedisUtil tradeDtlRedisUtil;

    /**
     * Running sum of "v" for the current time, seeded from the cached entry or from zero.
     */
    private BigDecimal vpm = null;
    /**
     * Per-trade scratch values that outlive a call, but each is reassigned on every loop pass
     * before it is read.
     */
    private BigDecimal tpp = null;
    private BigDecimal tv = null;
    /**
     * Set to 1 when a trade's "f" is 0 and to 2 for any other value.
     */
    private int ty = 1;
    /**
     * Set to 1 when "v" is at least 100, otherwise 0.
     */
    private int lf = 0;

    /**
     * Synchronized, because the running total and per-trade values are fields of this one shared
     * service.
     */
    @Override
    public synchronized void generateDetailData(String stockNo, JSONArray oriTradeArray) {
        if (JsonUtil.isJsonArrayEmpty(oriTradeArray)) return;
        // The whole batch is filed under the first record's "t"; the other records' own times are
        // never read.
        Long thisTime = oriTradeArray.getJSONObject(0).getLong("t");

        // An empty result means nothing is cached for this time, so the sum and the list start
        // fresh.
        JSONObject lastObject = getThisTimeTradeInfo(stockNo, thisTime);
        JSONArray detailArray = null;
        if (JsonUtil.isJsonObjectEmpty(lastObject)){
            vpm = new BigDecimal("0");
            detailArray = new JSONArray();
        } else {
            vpm = lastObject.getBigDecimal("vpm");
            detailArray =  lastObject.getJSONArray("dtl");
        }
        // Example: cached vpm 300 and trades with v 50 and 200 give vpm 550, with lf 0 for the
        // first row and 1 for the second.
        for (Object trade : oriTradeArray) {
            tpp =  ((JSONObject)trade).getBigDecimal("p");
            tv =  ((JSONObject)trade).getBigDecimal("v");

            if(((JSONObject)trade).getIntValue("f") == 0){
                ty =  1;
            } else {
                ty =  2;
            }
            // compareTo ignores scale, so 100.00 is treated the same as 100.
            if(tv.compareTo(new BigDecimal("100")) >= 0){
                lf =  1;
            } else {
                lf =  0;
            }
            vpm = vpm.add(tv);
            JSONObject thisObject = new JSONObject();
            thisObject.put("tpp",tpp);
            thisObject.put("tv",tv);
            thisObject.put("ty",ty);
            thisObject.put("lf",lf);
            detailArray.add(thisObject);
        }
        JSONObject detailData = new JSONObject();
        detailData.put("t", thisTime);
        detailData.put("vpm", vpm);
        detailData.put("dtl", detailArray);
        // The appended entry carries the full list so far, old rows included, not just this batch.
        cacheDetailData(stockNo, detailData);
    }


    @Override
    public void generateRestoreData(String stockNo, JSONArray oriTradeArray) {
        if(JsonUtil.isJsonArrayEmpty(oriTradeArray)) return;

        JSONObject restoreData = new JSONObject();
        JSONArray detailArray = new JSONArray();

        // The first record seeds the current run, so the loop's first pass never flushes an empty
        // run.
        BigDecimal lastPrice = oriTradeArray.getJSONObject(0).getBigDecimal("p");
        Long lastTime  = oriTradeArray.getJSONObject(0).getLong("t");

        for (Object trade : oriTradeArray) {
            // Runs are consecutive: p values 10, 10, 11, 10 give three cached entries of two, one
            // and one rows, because the later 10 does not rejoin the first run.
            if (((JSONObject)trade).getBigDecimal("p").compareTo(lastPrice) != 0) {
                restoreData.put("t",lastTime);
                restoreData.put("tpp", lastPrice);
                restoreData.put("dtl",detailArray);

                // The finished run is cached before the holders are replaced; the new run takes
                // the time and p of the record that broke the previous one.
                cacheRestoreData(stockNo, restoreData);
                restoreData = new JSONObject();
                detailArray = new JSONArray();
                lastPrice = ((JSONObject)trade).getBigDecimal("p");
                lastTime = ((JSONObject)trade).getLong("t");
            }
            JSONObject thisObject = new JSONObject();
            BigDecimal thisVol = ((JSONObject)trade).getBigDecimal("v");

            thisObject.put("tv",thisVol);

            // The two branches mirror each other: the side that does not apply to a row is marked
            // with -1 and both applicable fields get the row's "v".
            if (((JSONObject)trade).getIntValue("f") == 0) {
                thisObject.put("ab",new BigDecimal("-1"));
                thisObject.put("as",thisVol);
                thisObject.put("pb",thisVol);
                thisObject.put("ps",new BigDecimal("-1"));
            } else {
                thisObject.put("ab",thisVol);
                thisObject.put("as",new BigDecimal("-1"));
                thisObject.put("pb",new BigDecimal("-1"));
                thisObject.put("ps",thisVol);
            }
            detailArray.add(thisObject);
        }
        // The last run is never flushed inside the loop, so it is cached here.
        restoreData.put("t",lastTime);
        restoreData.put("tpp", lastPrice);
        restoreData.put("dtl",detailArray);

        cacheRestoreData(stockNo, restoreData);
    }

    @Override
    public void generateStreamData(String stockNo, JSONArray oriSellArray, JSONArray oriBuyArray, JSONArray oriTradeArray){
        JSONArray tradeStreamArray = null;
        JSONArray sellOrBuyStreamArray = null;
        // Only one side is used: a non-empty sell array wins, and the buy array is then ignored;
        // the matching side letter makes the trade groups key on "sid" or "bid".
        if(JsonUtil.isJsonArrayEmpty(oriSellArray)){
            //买单
            sellOrBuyStreamArray = generateStreamSellOrBuyData(oriBuyArray, "b");
            tradeStreamArray = generateStreamTradeData(oriTradeArray, "b");
        } else {
            //卖单
            sellOrBuyStreamArray = generateStreamSellOrBuyData(oriSellArray, "s");
            tradeStreamArray = generateStreamTradeData(oriTradeArray, "s");
        }
        // With no orders on either side, the trade groups alone make the stream.
        if (null == sellOrBuyStreamArray) {
            sellOrBuyStreamArray = new JSONArray();
        }
        // Groups are taken from the front in order, and each goes directly after the first entry
        // with the same id. Example: orders with ids 7 and 9 and trade groups 9 then 7 end as
        // order 7, group 7, order 9, group 9.
        while(!JsonUtil.isJsonArrayEmpty(tradeStreamArray)){
            Object trade = tradeStreamArray.remove(0);

            long thisId = ((JSONObject)trade).getLongValue("id");
            int i;
            for(i = 0; i < sellOrBuyStreamArray.size(); i++){
                if(sellOrBuyStreamArray.getJSONObject(i).getLongValue("id") == thisId){
                    sellOrBuyStreamArray.add(i+1,trade);
                    break;
                }
            }
            // After a break i stays below the grown size, so this only holds when the scan found
            // no match and the group is appended at the end.
            if(i == sellOrBuyStreamArray.size()){
                //匹配不到
                sellOrBuyStreamArray.add(trade);
            }
        }

        // The ids were needed only for matching, so they are dropped before the stream is cached.
        for(Object item : sellOrBuyStreamArray){
            ((JSONObject) item).remove("id");
        }

        cacheStreamData(stockNo, sellOrBuyStreamArray);
    }

    /* 买卖委单数据转换为streamData */
    private JSONArray generateStreamSellOrBuyData(JSONArray oriDataArray, String type){
        if(JsonUtil.isJsonArrayEmpty(oriDataArray))
            return null;

        // Each order becomes its own stream entry with a single detail row, tagged 2 for sells and
        // 1 for buys and counted as one.
        int tty = 0;
        if("s".equals(type)){
            tty = 2;
        } else if ("b".equals(type)){
            tty = 1;
        } else {
            // Any other type yields null, the same as an empty input.
            return null;
        }

        JSONArray streamArray = new JSONArray();
        for(Object data : oriDataArray){
            JSONArray detailArray = new JSONArray();

            JSONObject thisObject = new JSONObject();
            thisObject.put("tty", tty);
            thisObject.put("tpp", ((JSONObject)data).getBigDecimal("p"));
            thisObject.put("tc", 1);
            thisObject.put("tv",((JSONObject)data).getBigDecimal("v"));
            detailArray.add(thisObject);

            JSONObject streamData = new JSONObject();
            // Every entry takes "t" from the first order rather than from its own record.
            streamData.put("t", oriDataArray.getJSONObject(0).getLong("t"));
            streamData.put("id",((JSONObject)data).getLongValue("id"));
            streamData.put("dtl",detailArray);
            streamArray.add(streamData);
        }
        return streamArray;
    }

    /* 成交数据转换为streamData */
    private JSONArray generateStreamTradeData(JSONArray oriDataArray, String tradeType){
        if(JsonUtil.isJsonArrayEmpty(oriDataArray))
            return null;

        // The kind is read once from the first trade and applied to every group; an "f" other than
        // 0 or 1 leaves "tty" unset on all rows.
        int type = oriDataArray.getJSONObject(0).getIntValue("f");

        JSONArray tradeStreamArray = new JSONArray();

        JSONArray detailArray = new JSONArray();

        int count = 0;
        BigDecimal totalVol = new BigDecimal("0");
        String idKey="";
        if("s".equals(tradeType))
            idKey = "sid";
        else
            idKey = "bid";
        // Trades are grouped by consecutive equal values of idKey, seeded from the first record.
        long lastId = oriDataArray.getJSONObject(0).getLongValue(idKey);
        Long lastTime = oriDataArray.getJSONObject(0).getLong("t");
        BigDecimal lastPrice = oriDataArray.getJSONObject(0).getBigDecimal("p");

        for(Object trade : oriDataArray){
            JSONObject thisObject = new JSONObject();
            thisObject.put("tpp", ((JSONObject)trade).getBigDecimal("p"));
            thisObject.put("tc", new BigDecimal("-1"));
            thisObject.put("tv", ((JSONObject)trade).getBigDecimal("v"));
            if(0 == type){
                thisObject.put("tty", 5);
            } else if(1 == type) {
                thisObject.put("tty", 6);
            }

            // When the id changes, the previous group is closed. Example: ids 5, 5, 8 with v 100,
            // 200, 50 give group 5 with tc 2 and tv 300, then group 8 with tc 1 and tv 50.
            if(((JSONObject)trade).getLongValue(idKey) != lastId){
                JSONObject firstObject = new JSONObject();
                firstObject.put("tpp", lastPrice);
                firstObject.put("tc", count);
                firstObject.put("tv", totalVol);
                if(0 == type){
                    firstObject.put("tty", 4);
                } else if(1 == type) {
                    firstObject.put("tty", 3);
                }
                // The summary row goes in front of the per-trade rows only now, because the count
                // and total are known only once the group ends.
                detailArray.add(0,firstObject);
                JSONObject sameTradeIdObject = new JSONObject();
                sameTradeIdObject.put("t", lastTime);
                sameTradeIdObject.put("dtl", detailArray);
                sameTradeIdObject.put("id",lastId);

                tradeStreamArray.add(sameTradeIdObject);

                count = 0;
                totalVol = new BigDecimal("0");
                lastId =  ((JSONObject)trade).getLongValue(idKey);
                lastTime = ((JSONObject)trade).getLong("t");
                lastPrice =  ((JSONObject)trade).getBigDecimal("p");
                detailArray = new JSONArray();
            }
            detailArray.add(thisObject);
            count++;
            totalVol =  totalVol.add(((JSONObject)trade).getBigDecimal("v"));
        }

        // The last group is still open after the loop and is closed here the same way.
        JSONObject firstObject = new JSONObject();
        firstObject.put("tpp", lastPrice);
        firstObject.put("tc", count);
        firstObject.put("tv", totalVol);
        if(0 == type){
            firstObject.put("tty", 4);
        } else if(1 == type) {
            firstObject.put("tty", 3);
        }
        detailArray.add(0,firstObject);
        JSONObject sameTradeIdObject = new JSONObject();
        sameTradeIdObject.put("t", lastTime);
        sameTradeIdObject.put("dtl", detailArray);
        sameTradeIdObject.put("id",lastId);
        tradeStreamArray.add(sameTradeIdObject);
        return tradeStreamArray;
    }

    /**
     * Copies only vpm and dtl from the cached entry, returning an empty object when nothing is
     * found so the caller starts fresh.
     */
    private JSONObject getThisTimeTradeInfo(String stockNo, Long time){
        JSONObject obj = new JSONObject();
        JSONObject lastObject = getLastDetailData(stockNo, time);

        if(!JsonUtil.isJsonObjectEmpty(lastObject)){
            obj.put("vpm", lastObject.getBigDecimal("vpm"));
            obj.put("dtl", lastObject.getJSONArray("dtl"));
        }
        return obj;
    }

    /**
     * Looks up the "trade_dtl" key for this stock through the inherited getLastObject, passing the
     * time along.
     */
    @Override
    public JSONObject getLastDetailData(String stockNo, Long time) {
        return getLastObject(tradeDtlRedisUtil,
                time, GenerateKeyFactory.getInstance().generateKey("trade_dtl", stockNo)) ;
    }

    /**
     * Empty input is skipped; otherwise the entry is stored as a JSON string under the stock's
     * "trade_dtl" key.
     */
    @Override
    public void cacheDetailData(String stockNo, JSONObject detailData) {
        if(!JsonUtil.isJsonObjectEmpty(detailData)) {
            tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_dtl", stockNo), detailData.toString());
        }
    }

    @Override
    public void cacheRestoreData(String stockNo, JSONObject restoreData) {
        if(!JsonUtil.isJsonObjectEmpty(restoreData)) {
            tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_restore", stockNo), restoreData.toString());
        }
    }

    /**
     * An empty stream is not stored.
     */
    @Override
    public void cacheStreamData(String stockNo, JSONArray streamData) {
        if(!JsonUtil.isJsonArrayEmpty(streamData)){
            tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_stream", stockNo),streamData.toJavaObject(String.class));
        }
    }
}
