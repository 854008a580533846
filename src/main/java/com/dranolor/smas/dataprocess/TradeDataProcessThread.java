/*
 * Worker loop that takes trade records from ExtractDataTask.tradeDataQueue. It runs each one
 * through the stock detail cache, the minute line and day line builders and three transaction
 * detail steps. It then queues the record on DataProcessTask.stockTradeDetailUnsentQueue and
 * records its stock code in DataProcessTask.stockUnsentList, the same list the order thread
 * writes. updateSellBuyMap matches a trade's seller and buyer order ids against
 * DataProcessTask.sellMap and buyMap and deducts the traded volume. It then classifies the trade
 * by comparing the two orders' times.
 */
package com.dranolor.smas.dataprocess;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataextract.ExtractDataTask;
import com.dranolor.smas.dataprocess.service.DayLineDataProcessService;
import com.dranolor.smas.dataprocess.service.MinuteLineDataProcessService;
import com.dranolor.smas.dataprocess.service.StockDetailDataProcessService;
import com.dranolor.smas.dataprocess.service.TransactionDetailDataProcessService;

import java.math.BigDecimal;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeDataProcessThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(TradeDataProcessThread.class);

    private StockDetailDataProcessService stockDetailDataProcessService;

    private MinuteLineDataProcessService minuteLineDataProcessService;

    private DayLineDataProcessService dayLineDataProcessService;

    private TransactionDetailDataProcessService transactionDetailDataProcessService;


    /**
     * Leaves all four services null. Only the four-argument constructor sets the services that
     * processTradeData calls.
     */
    public TradeDataProcessThread() {

    }

    public TradeDataProcessThread(StockDetailDataProcessService stockDetailDataProcessService,
                                  MinuteLineDataProcessService minuteLineDataProcessService,
                                  DayLineDataProcessService dayLineDataProcessService,
                                  TransactionDetailDataProcessService transactionDetailDataProcessService) {
        this.stockDetailDataProcessService = stockDetailDataProcessService;
        this.minuteLineDataProcessService = minuteLineDataProcessService;
        this.dayLineDataProcessService = dayLineDataProcessService;
        this.transactionDetailDataProcessService = transactionDetailDataProcessService;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a trade record arrives.
                JSONObject data = ExtractDataTask.tradeDataQueue.take();
                processTradeData(data);
                // Same add-if-absent check as in DataProcessThread, guarded by the list's own
                // monitor so the two threads cannot both add one code.
                synchronized (DataProcessTask.stockUnsentList) {
                    if (DataProcessTask.stockUnsentList.isEmpty()) {
                        DataProcessTask.stockUnsentList.add(data.getString("c"));
                    } else {
                        for (int i = 0; i < DataProcessTask.stockUnsentList.size(); i++) {
                            if (data.getString("c").equals(
                                    DataProcessTask.stockUnsentList.get(i))) {
                                break;
                            }
                            if (i == DataProcessTask.stockUnsentList.size() - 1) {
                                DataProcessTask.stockUnsentList.add(data.getString("c"));
                            }
                        }
                    }
                }
                // Pauses 10 ms per record, capping this thread at about 100 trades per second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            } catch (ParseException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }

        }

    }

    /**
     * The steps run in this order on the same stock code and trade object. If one step throws, the
     * remaining steps and the queue put do not run.
     */
    private void processTradeData(JSONObject trade) throws InterruptedException, ParseException {
        stockDetailDataProcessService.cacheTradeData(trade.getString("c"), trade);
        minuteLineDataProcessService.processMinuteLineData(trade.getString("c"), trade);
        dayLineDataProcessService.processDayLineData(trade.getString("c"), trade);
        transactionDetailDataProcessService.processTransactionDetailData(trade.getString("c"), trade);
        transactionDetailDataProcessService.processTransactionRestoreData(trade.getString("c"), trade);
        transactionDetailDataProcessService.processTransactionStreamData(trade.getString("c"), trade);
        DataProcessTask.stockTradeDetailUnsentQueue.put(trade);
    }

    /**
     * Synchronized on this thread instance. Inside, the seller side is looked up by the trade's
     * "sid" and the buyer side by its "bid".
     */
    private synchronized Integer updateSellBuyMap(JSONObject trade) throws InterruptedException {
        //如果通道不存在该交易的卖家信息，则说明该笔交易记录的是外盘（主动买盘）交易
        JSONObject sell = null;
        JSONArray sellArray = DataProcessTask.sellMap.get(trade.getString("c"));
        if (null != sellArray) {
            for (int i = 0; i < sellArray.size(); i++) {
                // Only the first order whose "id" equals the trade's "sid" is used; the loop
                // breaks after handling it.
                if (sellArray.getJSONObject(i).getIntValue("id") == trade.getIntValue("sid")) {
                    sell = sellArray.getJSONObject(i);
                    BigDecimal sellVolume = sellArray.getJSONObject(i).getBigDecimal("v");
                    BigDecimal tradeVolume = trade.getBigDecimal("v");
                    // Equal volumes mean the order is fully filled and is dropped from the array.
                    // Example: a sell order with v 500 and a trade with v 200 leave v 300 on the
                    // order, while a trade with v 500 removes it.
                    if (sellVolume.compareTo(tradeVolume) == 0) {
                        DataProcessTask.sellMap.put(trade.getString("c"), sellArray.fluentRemove(i));
                        break;
                    } else {
                        //未出盘的，则修改该笔委托，去掉已经成交的量
                        sellArray.getJSONObject(i).put("v", sellVolume.subtract(tradeVolume));
                        // The order object was already changed in place; this put stores the same
                        // array back under the stock code.
                        DataProcessTask.sellMap.put(trade.getString("c"), sellArray);
                        break;
                    }
                }
            }
        }
        //如果通道不存在该交易的买家信息，则说明该笔交易记录的是内盘（主动卖盘）交易
        JSONObject buy = null;
        JSONArray buyArray = DataProcessTask.buyMap.get(trade.getString("c"));
        if (null != buyArray) {
            for (int i = 0; i < buyArray.size(); i++) {
                // Mirrors the seller search, but matches the trade's "bid" against buy order ids.
                if (buyArray.getJSONObject(i).getIntValue("id") == trade.getIntValue("bid")) {
                    buy = buyArray.getJSONObject(i);
                    BigDecimal buyVolume = buyArray.getJSONObject(i).getBigDecimal("v");
                    BigDecimal tradeVolume = trade.getBigDecimal("v");
                    if (buyVolume.compareTo(tradeVolume) == 0) {
                        DataProcessTask.buyMap.put(trade.getString("c"), buyArray.fluentRemove(i));
                        break;
                    } else {
                        buyArray.getJSONObject(i).put("v", buyVolume.subtract(tradeVolume));
                        DataProcessTask.buyMap.put(trade.getString("c"), buyArray);
                        break;
                    }
                }
            }
        }
        // Compares the times "t" of the matched sell and buy orders. Example: a sell at t 1000 and
        // a buy at t 1200 give 1; equal times give 2.
        if (sell.getLongValue("t") > buy.getLongValue("t")) {
            // 内盘
            return 0;
        } else if (sell.getLongValue("t") < buy.getLongValue("t")) {
            // 外盘
            return 1;
        } else if (sell.getLongValue("t") == buy.getLongValue("t")) {
            // 买卖同时，无法判断
            return 2;
        } else {
            return -1;
        }
    }
}
