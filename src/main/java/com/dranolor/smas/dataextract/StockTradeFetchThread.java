/*
 * Replays one stock's trade file against the wall clock and turns each usable line into a trade
 * record on ExtractDataTask.tradeDataQueue. run reads the file lazily and, for each line, waits
 * until both the clock and the owning StockDataFetch's current order time have reached the line's
 * time, so a trade waits for the order replay's recorded time. pushTradeData then waits until both
 * order ids named on the line are present in DataProcessTask's books before it queues the trade.
 * Lines are handled one at a time in file order, so any wait holds back the rest of the file.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.DateUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.Date;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 股票成交信息原始数据抓取线程
 */
public class StockTradeFetchThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(StockTradeFetchThread.class);

    private String stockNo;

    /**
     * Supplies currentOrderTime; while this reference is null, or the order time is still null,
     * every line keeps waiting.
     */
    private StockDataFetch stockDataFetch;

    public StockTradeFetchThread() {
    }

    public StockTradeFetchThread(String stockNo, StockDataFetch stockDataFetch) {
        this.stockNo = stockNo;
        this.stockDataFetch = stockDataFetch;
    }

    @Override
    public void run() {
        String fileName = "/home/tradesvc/tomcat/data/trade/" + this.stockNo + ".txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName))) {
            stream.forEach(line -> {
                // 解析每行记录
                try {
                    String[] items = line.split("\t");
                    // Fields used are 4 buy id, 5 sell id, 6 code, 7 price, 8 volume and 11 time.
                    // A line is kept only if it has at least 12 fields, fields 9 and 10 are both
                    // 0, and field 11 does not start with 20.
                    if (items.length >= 12 && "0".equals(items[9].trim()) && "0".equals(items[10].trim())
                            && !items[11].trim().startsWith("20")) {
                        // 少了一位0
                        if (items[11].trim().length() < 9) {
                            // One zero is prepended when the time is shorter than 9 characters, so
                            // 12345678 becomes 012345678.
                            items[11] = "0" + items[11].trim();
                        }
                        Long thisTime = Long.parseLong(items[11].trim());
                        // 判断执行队列延迟时间
                            while (true) {
                                // Polls every 10 ms with no time limit, and all three conditions
                                // must hold in the same pass.
                                if (thisTime <= DateUtil.getCurrentTime()
                                        && null != stockDataFetch && null != stockDataFetch.getCurrentOrderTime()
                                        && thisTime <= stockDataFetch.getCurrentOrderTime()
                                ) {
                                    //当前时间大于等于订单时间才解析当前订单
                                    pushTradeData(items, thisTime);
                                    break;
                                } else {
                                    Thread.sleep(10);
                                }
                            }
                        }
                } catch (ParseException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage(), e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logger.error(e.getMessage(), e);
                    // Kept set, so that every later wait ends at once and the thread runs out.
                    Thread.currentThread().interrupt();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

   /**
   * @Description: 通过委托买入卖出订单id,获取其价格、数量
   */
    private void pushTradeData(String[] items,Long time) throws InterruptedException {
        // begin and end only time the wait for the printed duration.
        Date begin = new Date();
                System.out.println("**************pushTradeData开始执行*****************");
                while(true) {
                    // 卖订单更新
                    JSONObject sell = null;
                    // The code in field 6 selects the book. The sell side is searched for the id
                    // in field 5 and the buy side for the id in field 4.
                    JSONArray sellArray = DataProcessTask.sellMap.get(items[6].trim());
                    if (null != sellArray && null == sell) {
                        for (int i = 0; i < sellArray.size(); i++) {
                            if (sellArray.getJSONObject(i).getIntValue("id") == Integer.parseInt(items[5].trim())) {
                                sell = sellArray.getJSONObject(i);
                                break;
                            }
                        }
                    }
                    // 买订单更新
                    JSONObject buy = null;
                    JSONArray buyArray = DataProcessTask.buyMap.get(items[6].trim());
                    if (null != buyArray&& null == buy) {
                        for (int i = 0; i < buyArray.size(); i++) {
                            if (buyArray.getJSONObject(i).getIntValue("id") == Integer.parseInt(items[4].trim())) {
                                buy = buyArray.getJSONObject(i);
                                break;
                            }
                        }
                    }
                    // The trade is built only when both orders are found. Its price and volume
                    // come from the trade line as written, and the book entries serve only to
                    // confirm that the ids exist. Otherwise the search repeats every 10 ms with no
                    // limit.
                    if(null != sell&&null != buy){
                        try {
                            JSONObject trade = new JSONObject();
                            trade.put("c",items[6].trim());
                            trade.put("p",new BigDecimal(items[7].trim()));
                            trade.put("t",DateUtil.getWholeLongTimeWithSeconds(time));
                            trade.put("v",new BigDecimal(items[8].trim()));
                            trade.put("bid",Integer.parseInt(items[4].trim()));
                            trade.put("sid",Integer.parseInt(items[5].trim()));
                            trade.put("type","T");
                            //数据推入阻塞队列
                            ExtractDataTask.tradeDataQueue.put(trade);
                            Date end = new Date();
                            System.out.println("**********pushTradeData执行了" + (end.getTime() - begin.getTime()) + "毫秒***************");
                            break;
                        } catch (ParseException e) {
                            // The same time fails again on a retry, so this trade is dropped.
                            e.printStackTrace();
                            logger.error(e.getMessage(), e);
                            break;
                        }
                    }else{
                        Thread.sleep(10);
                    }
                }
    }
}
