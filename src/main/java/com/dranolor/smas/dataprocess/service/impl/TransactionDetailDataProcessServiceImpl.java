/*
 * Turns one stock's trade and order messages into JSON records and writes them to Redis lists
 * through tradeDtlRedisUtil.listSet. Each key comes from GenerateKeyFactory and combines a type
 * name ("trade_dtl", "trade_restore" or "trade_stream") with the stock number. The per-minute path
 * and the stream path first fetch the latest stored record through getTailDetailData, extend it
 * with the new message and write the extended record back. The restore path builds its record from
 * the trade alone. Matching a trade to its resting buy or sell order reads DataProcessTask's
 * shared order books, and this is done only while holding DataProcessTask.bookLock.
 */
package com.dranolor.smas.dataprocess.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.dataprocess.service.TransactionDetailDataProcessService;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("transactionDetailDataProcessService")
public class TransactionDetailDataProcessServiceImpl extends CommonService implements TransactionDetailDataProcessService {

    private static Logger logger = LoggerFactory.getLogger(TransactionDetailDataProcessService.class);

    /**
     * The one Redis helper used here; every read goes through getTailObject with it and every
     * write goes through its listSet.
     */
    @Autowired
    private RedisUtil tradeDtlRedisUtil;

    /**
     * Instance fields, not locals: each call to processTransactionDetailData overwrites them, so
     * they hold only the values from the latest call.
     */
    private BigDecimal vpm = null;     ///当前分钟的累计成交量
    private BigDecimal tpp = null;     ///当前逐笔成交价格
    private BigDecimal tv = null;      ///当前逐笔成交数量
    private int ty = 1;                ///逐笔类型
    private int lf = 0;                ///大单标识 (1,表示大单，0,表示小单)

    @Override
    public void processTransactionDetailData(String stockNo, JSONObject trade) {
        // A null or empty trade writes nothing.
        if (JsonUtil.isJsonObjectEmpty(trade)) {
            return;
        }

        //trade->t 按分钟数据中间格式的毫秒时间
        /*
         1. 获取同时(按分钟)数据
         最新的成交量该值的值为，根据上次时间的进行累加，而根据该时间是否存在，决定当前分钟的成交量的初始值
          */
        Long currentTime = trade.getLong("t");
        // getSameTimeTradeInfo returns an empty object when no tail record exists, which selects
        // the fresh-minute branch below.
        JSONObject sameTimeObject = getSameTimeTradeInfo(stockNo, currentTime);
        JSONArray detailArray = null;
        if (JsonUtil.isJsonObjectEmpty(sameTimeObject)) {
            vpm = new BigDecimal("0");
            detailArray = new JSONArray();
        } else {
            // Carry the minute forward: with a tail vpm of 300 and a trade volume of 200, the new
            // record's vpm becomes 500 and its dtl keeps every earlier entry.
            vpm = sameTimeObject.getBigDecimal("vpm");
            detailArray = sameTimeObject.getJSONArray("dtl");
        }

        //由当前逐笔成交数据，计算逐笔成交的相关逐笔数据
        tpp = trade.getBigDecimal("p");
        tv = trade.getBigDecimal("v");
        vpm = vpm.add(tv);
        // Only f == 0 gives type 1; f 1 or 2 gives type 2, and a missing f reads as 0 through
        // getIntValue and so gives type 1.
        if (trade.getIntValue("f") == 0) {
            ty = 1;
        } else {
            ty = 2;
        }
        // The threshold is inclusive: a volume of 100 sets lf to 1, while 99 sets it to 0.
        if (tv.compareTo(new BigDecimal("100")) >= 0) {
            lf = 1;
        } else {
            lf = 0;
        }

        //将本次逐笔成交数据加入到详细记录中
        JSONObject detailObject = new JSONObject();
        detailObject.put("tpp", tpp);
        detailObject.put("tv", tv);
        detailObject.put("ty", ty);
        detailObject.put("lf", lf);
        detailArray.add(detailObject);

        JSONObject transactionData = new JSONObject();
        transactionData.put("t", currentTime);
        transactionData.put("vpm", vpm);
        transactionData.put("dtl", detailArray);
        if(!JsonUtil.isJsonObjectEmpty(transactionData)) {
            // Each trade writes a whole record holding all of the minute's details so far, with
            // vpm as the running total.
            tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_dtl", stockNo), transactionData.toJSONString());
        }
    }

    @Override
    public void processTransactionRestoreData(String stockNo, JSONObject trade) {
        if (JsonUtil.isJsonObjectEmpty(trade)) {
            return;
        }

        // The record holds only this trade (t, tpp and a one-entry dtl); no earlier record is read
        // or merged.
        JSONObject transactionRestoreData = new JSONObject();
        JSONArray detailArray = new JSONArray();

        JSONObject currentObject = new JSONObject();
        BigDecimal currentVolume = trade.getBigDecimal("v");
        currentObject.put("tv", currentVolume);
        // The two directions mirror each other: the side that gets -1 in ab and ps for f 0 gets
        // the volume for f 1, and the reverse.
        if (trade.getIntValue("f") == 0) {  //f为成交方向，买方主动
            currentObject.put("ab", new BigDecimal("-1"));     ///买方Bid独有
            currentObject.put("as", currentVolume);            ///买方Ask
            currentObject.put("pb", currentVolume);            //卖方Bid
            currentObject.put("ps", new BigDecimal("-1"));     //卖方Ask独有
        } else if (trade.getIntValue("f") == 1) {    ///卖方
            currentObject.put("ab", currentVolume);
            currentObject.put("as", new BigDecimal("-1"));
            currentObject.put("pb", new BigDecimal("-1"));
            currentObject.put("ps", currentVolume);
        } else if (trade.getIntValue("f") == 2) {
            //集合竞价暂不处理
        }

        // For f == 2 or any other value, the entry is still added but carries only tv.
        detailArray.add(currentObject);

        transactionRestoreData.put("t", trade.getLong("t"));
        transactionRestoreData.put("tpp", trade.getBigDecimal("p"));
        transactionRestoreData.put("dtl", detailArray);
        if(!JsonUtil.isJsonObjectEmpty(transactionRestoreData)) {
            tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_restore", stockNo), transactionRestoreData.toJSONString());
        }
    }

    /**
     * Extends the latest "trade_stream" record with one event. Types S and B add a single order
     * entry, and T adds the trade entry followed by any matched resting order entries.
     */
    @Override
    public void processTransactionStreamData(String stockNo, JSONObject data) {
        //trade_dtl --- 《逐笔成交时点数据表》
        //trade_stream --- 逐笔流水表
        Long longTime = data.getLongValue("t");  //逐笔数据流产生时的fp毫秒时间

        //查询上一条最新逐笔流水表记录
        JSONObject tail = getTailDetailData(stockNo, "trade_stream", longTime);

        String dataType = data.getString("type");
        /*
           新增记录不排序，向后添加
         */
        JSONObject streamObject = new JSONObject();    // 流水表对象
        // No tail: start a new record stamped with this event's time. An event whose type is not
        // S, B or T leaves it with t only.
        if (JsonUtil.isJsonObjectEmpty(tail)) {
            streamObject.put("t", longTime);
            //构造流水表新增对象
            if ("S".equals(dataType) || "B".equals(dataType)) {
                JSONArray detailArray = new JSONArray();
                detailArray.add(constructNewOrderData(data, dataType));
                streamObject.put("dtl", detailArray);
            } else if ("T".equals(dataType)) {  ///成交记录
                streamObject.put("dtl", constructNewTradeData(data,stockNo));    ///dtl明细为list
            }
        } else {
            //在上一条流水记录的明细后追加
            streamObject = tail;
            // With a tail, the tail's own t is kept and is not replaced by longTime; only its dtl
            // grows.
            if ("S".equals(dataType) || "B".equals(dataType)) {
                JSONArray array = streamObject.getJSONArray("dtl").fluentAdd(constructNewOrderData(data, dataType));
                streamObject.put("dtl", array);
            } else if ("T".equals(dataType)) {

                JSONArray array = streamObject.getJSONArray("dtl");

                JSONArray buildData = constructNewTradeData(data,stockNo);

                // Appends the rows in the order constructNewTradeData built them, so the trade row
                // comes before its matched order rows.
                for (int i = 0; i < buildData.size(); i++) {
                    array = array.fluentAdd(buildData.getJSONObject(i));
                }
                streamObject.put("dtl", array);
            }
        }
        // Written for every type, so an unknown type rewrites the tail unchanged, or writes a
        // record with t only when there is no tail.
        tradeDtlRedisUtil.listSet(GenerateKeyFactory.getInstance().generateKey("trade_stream", stockNo),streamObject.toJSONString());
    }

    /**
     * 构造新订单的流水明细记录
     *
     * @param data     订单记录数据
     * @param dataType 数据类型：B，S
     * @return 流水明细记录
     */
    private JSONObject constructNewOrderData(JSONObject data, String dataType) {
        // tc is 1 on new-order and trade rows and -1 on matched resting order rows. A dataType
        // other than S or B leaves tty unset.
        JSONObject streamDetailObject = new JSONObject();
        streamDetailObject.put("tpp", data.getBigDecimal("p"));
        streamDetailObject.put("tc", 1);
        streamDetailObject.put("tv", data.getBigDecimal("v"));
        streamDetailObject.put("id", data.getIntValue("id"));
        //type 订单类型：”S”为卖，“B”为买，”T“为成交
        if ("S".equals(dataType)) {
            streamDetailObject.put("tty", 2);    //2：委托卖单
        } else if ("B".equals(dataType)) {
            streamDetailObject.put("tty", 1);    //1：委托买单
        }
        return streamDetailObject;
    }

    /**
     * 构造成交的流水明细记录
     *
     * @param data       成交记录数据
     * @param stockNo 股票代码
     * @return 成交及对应委托单的流水明细列表
     */
    private JSONArray constructNewTradeData(JSONObject data,String stockNo) {

        // The first row is always the trade itself, with tty 4, 3 or 7 for f 0, 1 or 2; any other
        // f leaves tty unset and adds no order rows.
        JSONArray detailArray = new JSONArray();    //逐笔成交流水表对象
        JSONObject streamDetailObject = new JSONObject();  //逐笔成交流水表具体数据

        streamDetailObject.put("tpp", data.getBigDecimal("p"));
        streamDetailObject.put("tc", 1);
        streamDetailObject.put("tv", data.getBigDecimal("v"));
		/*F : 成交方向，“0”表示"主动买"，“1”表示"主动卖"，“2”表示"竞价撮合成交"。*/
        if (data.getIntValue("f") == 0) {
            streamDetailObject.put("tty", 4); //4：主动买入
        } else if (data.getIntValue("f") == 1) {
            streamDetailObject.put("tty", 3); //3：主动卖出
        } else if (data.getIntValue("f") == 2) {
            streamDetailObject.put("tty", 7); //集合竞价
        }
        detailArray.add(streamDetailObject);
        // The order books are walked under bookLock, since the order fetch threads change them.
        synchronized (DataProcessTask.bookLock) {
            // f 0 looks up the buy order whose id equals bid, f 1 the sell order whose id equals
            // sid, and f 2 both. Only the first match is used; with no match, only the trade row
            // is returned.
            if (data.getIntValue("f") == 0) {
                //如果是买入
                //将买入的委托成交详情写入明细中
                //获取买入委托单记录
                JSONArray buyArray = DataProcessTask.buyMap.get(stockNo);
                for(int i=0;i< buyArray.size();i++) {
                    // Ids are compared as ints through getIntValue. The added row copies the
                    // resting order's price and volume rather than the trade's.
                    if(buyArray.getJSONObject(i).getIntValue("id") == data.getIntValue("bid")) {
                        JSONObject buyStreamDetailObject = new JSONObject();
                        buyStreamDetailObject.put("tpp", buyArray.getJSONObject(i).getBigDecimal("p"));
                        buyStreamDetailObject.put("tc", -1);
                        buyStreamDetailObject.put("tv", buyArray.getJSONObject(i).getBigDecimal("v"));
                        buyStreamDetailObject.put("tty", 5);
                        detailArray.add(buyStreamDetailObject);
                        break;
                    }
                }
                return detailArray;
            } else if (data.getIntValue("f") == 1) {
                //如果是卖出
                //将卖出的委托成交详情写入明细中
                JSONArray sellArray = DataProcessTask.sellMap.get(stockNo);
                for(int i=0;i< sellArray.size();i++) {
                    if(sellArray.getJSONObject(i).getIntValue("id") == data.getIntValue("sid")) {
                        JSONObject sellStreamDetailObject = new JSONObject();
                        sellStreamDetailObject.put("tpp", sellArray.getJSONObject(i).getBigDecimal("p"));
                        sellStreamDetailObject.put("tc", -1);
                        sellStreamDetailObject.put("tv", sellArray.getJSONObject(i).getBigDecimal("v"));
                        sellStreamDetailObject.put("tty", 6);
                        detailArray.add(sellStreamDetailObject);
                        break;
                    }
                }
                return detailArray;
            } else if (data.getIntValue("f") == 2) {
                //如果是竞价撮合
                //将买入的委托成交详情写入明细中
                JSONArray buyArray = DataProcessTask.buyMap.get(stockNo);
                for(int i=0;i< buyArray.size();i++) {
                    if(buyArray.getJSONObject(i).getIntValue("id") == data.getIntValue("bid")) {
                        JSONObject buyStreamDetailObject = new JSONObject();
                        buyStreamDetailObject.put("tpp", buyArray.getJSONObject(i).getBigDecimal("p"));
                        buyStreamDetailObject.put("tc", -1);
                        buyStreamDetailObject.put("tv", buyArray.getJSONObject(i).getBigDecimal("v"));
                        // In the auction case the matched buy row gets tty 3 and the sell row tty
                        // 4, unlike the 5 and 6 used for one-sided trades.
                        buyStreamDetailObject.put("tty", 3);
                        detailArray.add(buyStreamDetailObject);
                        break;
                    }
                }

                //将卖出的委托成交详情写入明细中
                JSONArray sellArray = DataProcessTask.sellMap.get(stockNo);
                for(int i=0;i< sellArray.size();i++) {
                    if(sellArray.getJSONObject(i).getIntValue("id") == data.getIntValue("sid")) {
                        JSONObject sellStreamDetailObject = new JSONObject();
                        sellStreamDetailObject.put("tpp", sellArray.getJSONObject(i).getBigDecimal("p"));
                        sellStreamDetailObject.put("tc", -1);
                        sellStreamDetailObject.put("tv", sellArray.getJSONObject(i).getBigDecimal("v"));
                        sellStreamDetailObject.put("tty", 4);
                        detailArray.add(sellStreamDetailObject);
                        break;
                    }
                }
                return detailArray;
            }
        }
        return  detailArray;
    }

    /**
     * 获得同一分钟内的成交详情对象
     *
     * @param stockNo 股票代码
     * @param time 时间戳对象
     * @return 成交详情对象，无记录时为空对象
     */
    private JSONObject getSameTimeTradeInfo(String stockNo, Long time) {

        // Copies only vpm and dtl from the tail record, so a caller's empty check is true exactly
        // when no tail was found.
        JSONObject obj = new JSONObject();
        JSONObject lastObject = getTailDetailData(stockNo, "trade_dtl", time);
        if (!JsonUtil.isJsonObjectEmpty(lastObject)) {
            //封装获取的逐笔成交缓存数据到数据处理对象中
            obj.put("vpm", lastObject.getBigDecimal("vpm"));
            obj.put("dtl", lastObject.getJSONArray("dtl"));
            return obj;
        }
        return obj;
    }

    @Override
    public JSONObject getTailDetailData(String stockNo, String type, Long time) {
        // The key is built the same way listSet's keys are, so passing "trade_dtl" or
        // "trade_stream" reads back what the matching writer stores.
        return getTailObject(tradeDtlRedisUtil, time, GenerateKeyFactory.getInstance().generateKey(type, stockNo));
    }
}
