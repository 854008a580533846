/*
 * Replays one stock's order file against the wall clock, feeding order records and matched trades
 * into ExtractDataTask's queues and keeping the stock's buy and sell books in DataProcessTask up
 * to date. run reads the file lazily, line by line, and for each buy or sell line waits until
 * DateUtil.getCurrentTime reaches the line's time before calling pushOrderData. pushOrderData
 * queues the order, inserts it into the sorted book under bookLock and then, once the open time is
 * reached, matches the book's heads through buildTrade. Lines are handled strictly in file order,
 * so a line whose time lies ahead holds back every line after it.
 */
package com.dranolor.smas.dataextract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.DateUtil;
import com.dranolor.smas.utils.JsonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 股票买入卖出信息原始数据抓取线程
 */
 public class StockOrderFetchThread extends Thread {

    private static Logger logger = LoggerFactory.getLogger(StockOrderFetchThread.class);

    private String stockNo;

    public StockOrderFetchThread() {
    }

    public StockOrderFetchThread(String stockNo) {
        this.stockNo = stockNo;
    }

    @Override
    public void run() {
        // The file is named after the stock code; a missing file ends in the IOException handler
        // below, with nothing pushed.
        String fileName = "/root/apache-tomcat-8.5.24/data/order/" + this.stockNo + ".txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName));) {
            stream.forEach(line -> {
                try {
                    String[] items = line.split("\t");
                    // Fields used are 3 id, 4 code, 5 price, 6 volume, 8 side and 9 time; shorter
                    // lines and sides other than S or B are skipped.
                    if (items.length >= 10) {
                        String side = items[8].trim();
                        if ("S".equals(side) || "B".equals(side)) {
                            // 少了一位0
                            if (items[9].trim().length() < 9) {
                                // One leading zero is added when the time has fewer than 9
                                // characters, so 12345678 becomes 012345678; a 7-character value
                                // gets only one zero and stays short.
                                items[9] = "0" + items[9].trim();
                            }
                            // A time that is not a number throws NumberFormatException, which no
                            // handler here catches, so it leaves forEach and ends the thread.
                            Long thisTime = Long.parseLong(items[9].trim());
                            // 判断执行队列延迟时间
                                while (true) {
                                    // Polls every 10 ms with no timeout, so thisTime and
                                    // getCurrentTime() must use the same format to compare.
                                    if (thisTime <= DateUtil.getCurrentTime()) {
                                        //当前时间大于等于订单时间才解析当前订单
                                        pushOrderData(items, thisTime);
                                        break;
                                    } else {
                                        Thread.sleep(10);
                                    }
                                }
                        }
                    }
                } catch (ParseException e) {
                    // A ParseException from the clock or the time conversion skips only this line.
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
    * @Description: 订单数据推入队列，更新买卖档内存，组织成交记录
    */ 
    private void pushOrderData(String[] items,Long time) throws InterruptedException {
        //  买入卖出信息
        try {
            // The volume field is divided by 100 before it is stored, so 500 becomes 5. The same
            // JSONObject goes into the queue and into the book, so a later partial fill that
            // rewrites v on the book entry also changes the queued record.
            JSONObject order = new JSONObject();
            order.put("c",items[4].trim());
            order.put("p",new BigDecimal(items[5].trim()));
            order.put("t",DateUtil.getWholeLongTimeWithSeconds(time));
            order.put("v",new BigDecimal(items[6].trim()).divide(new BigDecimal(100)));
            order.put("id",Integer.parseInt(items[3].trim()));
            order.put("type", items[8].trim());
            // 数据推入阻塞队列
            ExtractDataTask.orderDataQueue.put(order);
            // The book is changed under bookLock, which the broadcast and processing threads hold
            // while they read it.
            synchronized (DataProcessTask.bookLock) {
                //  卖数据更新
                if ("S".equals(items[8].trim())) {
                    // A missing or empty side gets a fresh one-element array; otherwise the order
                    // is appended and the array is sorted again.
                    JSONArray sellArray = DataProcessTask.sellMap.get(items[4].trim());
                    if (null != sellArray && !sellArray.isEmpty()) {
                        sellArray = sellArray.fluentAdd(order);
                        // 排序 按照价格升序（以便顶部插入获取最低价）
                        JsonUtil.sortJsonArray(sellArray,"asc");
                        DataProcessTask.sellMap.put(items[4].trim(),sellArray);
                    } else {
                        DataProcessTask.sellMap.put(items[4].trim(),new JSONArray().fluentAdd(order));
                    }
                }
                //  买数据更新
                if ("B".equals(items[8].trim())) {
                    // Buys mirror sells but sort descending, so index 0 holds the highest bid.
                    JSONArray buyArray = DataProcessTask.buyMap.get(items[4].trim());
                    if (null != buyArray && !buyArray.isEmpty()) {
                        buyArray = buyArray.fluentAdd(order);
                        // 排序 按照价格降序（以便顶部插入获取最高价）
                        JsonUtil.sortJsonArray(buyArray,"desc");
                        DataProcessTask.buyMap.put(items[4].trim(),buyArray);
                    } else {
                        DataProcessTask.buyMap.put(items[4].trim(),new JSONArray().fluentAdd(order));
                    }
                }
            }
            //  合成交易数据处理
            if(time>=DateUtil.getOpenTime()&&!"0".equals(items[5].trim())){
                // Matching runs only at or after DateUtil.getOpenTime and only for orders whose
                // price field is not the literal 0. A missing or empty side gives a null head
                // price, which keeps the loop below from starting.
                JSONArray sellArray = DataProcessTask.sellMap.get(items[4].trim());
                JSONArray buyArray = DataProcessTask.buyMap.get(items[4].trim());
                BigDecimal sellFirstPrice = (null != sellArray&&!sellArray.isEmpty())?sellArray.getJSONObject(0).getBigDecimal("p"):null;
                BigDecimal buyFirstPrice = (null != buyArray&&!buyArray.isEmpty())?buyArray.getJSONObject(0).getBigDecimal("p"):null;
                // Loops while the lowest sell price is at or below the highest buy price. For
                // example, a sell head at 10.00 for 3 and a buy head at 10.05 for 5 trade 3 at the
                // incoming order's price; the sell head is removed, the buy head keeps 2, and the
                // loop checks the next sell head.
                while (null != sellFirstPrice && null != buyFirstPrice && sellFirstPrice.compareTo(buyFirstPrice) <= 0) {
                    BigDecimal sellFirstVolume = sellArray.getJSONObject(0).getBigDecimal("v");
                    int sellFirstId = sellArray.getJSONObject(0).getIntValue("id");
                    BigDecimal buyFirstVolume = buyArray.getJSONObject(0).getBigDecimal("v");
                    int buyFirstId = buyArray.getJSONObject(0).getIntValue("id");
                    // 生成交易记录(并放入阻塞队列)
                    buildTrade(items,time,sellFirstId,buyFirstId,sellFirstVolume.min(buyFirstVolume));
                    // 更新买卖单记录
                    synchronized (DataProcessTask.bookLock) {
                        // fluentRemove and fluentSet change the arrays held in sellMap and buyMap
                        // in place, so nothing is put back. Equal volumes remove both heads;
                        // otherwise the smaller head goes and the larger one keeps the difference.
                        if (sellFirstVolume.compareTo(buyFirstVolume) == 0) {
                            buyArray = buyArray.fluentRemove(0);
                            sellArray = sellArray.fluentRemove(0);
                            sellFirstPrice = (null != sellArray&&!sellArray.isEmpty())?sellArray.getJSONObject(0).getBigDecimal("p"):null;
                            buyFirstPrice = (null != buyArray&&!buyArray.isEmpty())?buyArray.getJSONObject(0).getBigDecimal("p"):null;
                        } else if (buyFirstVolume.compareTo(sellFirstVolume) > 0) {
                            sellArray = sellArray.fluentRemove(0);
                            sellFirstPrice = (null != sellArray&&!sellArray.isEmpty())?sellArray.getJSONObject(0).getBigDecimal("p"):null;
                            buyArray.fluentSet(0,
                                    buyArray.getJSONObject(0).fluentPut(
                                            "v", buyFirstVolume.subtract(sellFirstVolume)
                                    )
                            );
                        } else if (buyFirstVolume.compareTo(sellFirstVolume) < 0) {
                            buyArray = buyArray.fluentRemove(0);
                            buyFirstPrice = (null != buyArray&&!buyArray.isEmpty())?buyArray.getJSONObject(0).getBigDecimal("p"):null;
                            sellArray.fluentSet(0,
                                    sellArray.getJSONObject(0).fluentPut(
                                            "v", sellFirstVolume.subtract(buyFirstVolume)
                                    )
                            );
                        }
                    }
//                   防止程序卡顿
                    Thread.sleep(5);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }


    /**
    * @Description: 生成交易记录
    */ 
    private void buildTrade(String[] items,long time,int sellFirstId,int buyFirstId,BigDecimal volume)
            throws ParseException, InterruptedException {
        // The trade takes its code, price and time from the incoming order line rather than from
        // the matched heads, and records both heads' ids as bid and sid.
        JSONObject trade = new JSONObject();
        trade.put("c",items[4].trim());
        trade.put("p",new BigDecimal(items[5].trim()));
        trade.put("t",DateUtil.getWholeLongTimeWithSeconds(time));
        // The volume matched between the two heads, in the book's units.
        trade.put("v",volume);
        trade.put("bid",buyFirstId);
        trade.put("sid",sellFirstId);
        // f is 0 when the incoming order was a sell and 1 when it was a buy.
        if ("S".equals(items[8].trim())) {
            trade.put("f", 0);
        } else if ("B".equals(items[8].trim())) {
            trade.put("f", 1);
        }
        trade.put("type", "T");
        //数据推入阻塞队列
        ExtractDataTask.tradeDataQueue.put(trade);
    }
}
