/*
 * Replays recorded order and trade files line by line as if they were live, on two threads started
 * once the bean is built. The order thread waits until DateUtil.getCurrentTime() reaches each
 * order's time, appends the order to that stock's buy or sell list and hands a one-order array to
 * FillMessageService and the original-data cache. The trade thread waits for both the clock and
 * currentOrderTime, records each stock's first trade price, then sends and caches every trade and
 * turns it into day-line, minute-line and detail data. stockNo and tradeStockNo carry the current
 * stock from one method to the next within each thread.
 */
package com.dranolor.smas.schedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.service.DaylineDataHandleService;
import com.dranolor.smas.service.FillMessageService;
import com.dranolor.smas.service.MinlineDataHandleService;
import com.dranolor.smas.service.StockDataHandleService;
import com.dranolor.smas.service.TradeDtlDataHandleService;
import com.dranolor.smas.utils.DateUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MultiDataGenerate {

    private static Logger logger = LoggerFactory.getLogger(MultiDataGenerate.class);

    @Resource(name = "oriDataHandleService")
    private StockDataHandleService oriDataHandleService;

    @Resource(name = "daylineDataHandleService")
    private DaylineDataHandleService daylineDataHandleService;
    @Resource(name = "minlineDataHandleService")
    private MinlineDataHandleService minlineDataHandleService;
    @Resource(name = "tradeDtlDataHandleService")
    private TradeDtlDataHandleService tradeDtlDataHandleService;
    @Resource(name = "fillMessageService")
    private FillMessageService fillMessageService;

    /**
     * Every order read is appended to its stock's list here, and nothing in this class removes
     * entries.
     */
    private Map<String, JSONArray> sellMap = new HashMap<>();
    private Map<String, JSONArray> buyMap = new HashMap<>();
    /**
     * Holds only the latest trade per stock, because each trade replaces the entry.
     */
    private Map<String, JSONArray> tradeMap = new HashMap<>();

    /**
     * Reused for every order: cleared and refilled with just the current order before being handed
     * to the services.
     */
    private JSONArray sellDtlArray = new JSONArray();
    private JSONArray buyDtlArray = new JSONArray();

    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Set by constructOrderData and read by generateSell and generateBuy, all on the order thread.
     */
    public String stockNo;
    /**
     * Trade-thread counterpart of stockNo, set in constructTradeData and read by the methods it
     * calls.
     */
    private String tradeStockNo;
    /**
     * Static and shared; updateTradeMap replaces a stock's entry with an object holding only its
     * trade array.
     */
    public static Map<String, JSONObject> sellBuyMap = new HashMap<>();

    /**
     * First traded price per stock, kept as text and used as the day line's open price.
     */
    private Map<String, String> openPriceMap = new HashMap<>();

    /**
     * Time of the last replayed order. The trade thread waits on it, so no trade is emitted ahead
     * of the orders up to its time. Once the order file is done, no order is left to wait for.
     */
    private static volatile long currentOrderTime = 0;

    /**
     * Both threads start without waiting for each other; the trade thread is held back only by its
     * time checks.
     */
    @PostConstruct
    private void start() {

        OrderThread orderThread = new OrderThread();
        orderThread.start();
        TradeThread tradeThread = new TradeThread();
        tradeThread.start();
    }

    private void fetchOrderData() {
        String fileName = "/root/apache-tomcat-8.5.24/data/SZL2_ORDER_20140825_PM.txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName))) {
            stream.forEach(line -> {
                try {
                    System.out.print("1");
                    String[] items = line.split("\t");
                    // Lines with fewer than 10 tab-separated columns are skipped; return leaves
                    // only this lambda call, so reading goes on with the next line.
                    if (items.length < 10) {
                        return;
                    }
                    if ("0".equals(items[7].trim())) {
                        // A time of 8 digits gets one leading zero to make 9 digits, e.g.
                        // "93000000" becomes "093000000", before it is compared with
                        // DateUtil.getCurrentTime().
                        if (items[9].trim().length() < 9) {
                            items[9] = "0" + items[9].trim();
                        }
                        Long thisTime = Long.parseLong(items[9].trim());
                        // busy-wait until the replayed order time is reached
                        while (thisTime > DateUtil.getCurrentTime()) {

                        }
                        // Published before the order is built, so trades stamped up to this time
                        // may proceed.
                        currentOrderTime = thisTime;
                        constructOrderData(items, thisTime);

                    }
                } catch (ParseException e) {
                    // Only ParseException is caught per line; it is logged and reading continues.
                    e.printStackTrace();
                    logger.debug(e.getMessage(), e);
                }

            });
        } catch (IOException e) {
            // A missing or unreadable file is logged and the method returns normally, so
            // OrderThread still reaches its next step.
            e.printStackTrace();
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Columns used: 3 order id, 4 stock number, 5 price, 6 volume, 8 side. Price and volume become
     * BigDecimal and id an int. Rows whose side is neither B nor S set stockNo but are neither
     * stored nor sent.
     */
    private void constructOrderData(String[] items, Long time) throws ParseException {
        stockNo = items[4].trim();
        JSONObject order = new JSONObject();
        order.put("p", new BigDecimal(items[5].trim()));
        order.put("t", time);
        order.put("v", new BigDecimal(items[6].trim()));
        order.put("id", Integer.parseInt(items[3].trim()));

        if ("B".equals(items[8].trim())) {
            buyDtlArray.clear();
            buyDtlArray.add(order);
            if (buyMap.get(stockNo) == null) {
                JSONArray array = new JSONArray();
                array.add(order);
                buyMap.put(stockNo, array);
            } else {
                JSONArray array = buyMap.get(stockNo);
                array.add(order);
                buyMap.put(stockNo, array);
            }

            generateBuy(buyDtlArray);

        } else if ("S".equals(items[8].trim())) {
            sellDtlArray.clear();
            sellDtlArray.add(order);
            if (sellMap.get(stockNo) == null) {
                JSONArray array = new JSONArray();
                array.add(order);
                sellMap.put(stockNo, array);
            } else {
                JSONArray array = sellMap.get(stockNo);
                array.add(order);
                sellMap.put(stockNo, array);
            }

            generateSell(sellDtlArray);

        }
    }

    /**
     * The one-order array is sent first and then cached; from constructOrderData, sellArray and
     * sellDtlArray are the same object.
     */
    private void generateSell(JSONArray sellArray) throws NumberFormatException {
        fillMessageService.sendSellMessage(stockNo, sellArray);
        oriDataHandleService.cacheSellDtlOriData(stockNo, sellDtlArray);

    }

    private void generateBuy(JSONArray buyArray) throws NumberFormatException {
        fillMessageService.sendBuyMessage(stockNo, buyArray);
        oriDataHandleService.cacheBuyDtlOriData(stockNo, buyDtlArray);
    }

    private void fetchTradeData() {
        String fileName = "/root/apache-tomcat-8.5.24/data/SZL2_TRADE_20140825_PM.txt";
        try (Stream<String> stream = Files.lines(Paths.get(fileName))) {
            stream.forEach(line -> {
                try {
                    System.out.print("2");
                    String[] items = line.split("\t");
                    if (items.length < 12) {
                        return;
                    }

                    if ("0".equals(items[9].trim()) && "0".equals(items[10].trim()) && !items[11].trim().startsWith("20")) {

                        // Same padding of an 8-digit time to 9 digits as in the order file.
                        if (items[11].trim().length() < 9) {
                            items[11] = "0" + items[11].trim();
                        }
                        Long thisTime = Long.parseLong(items[11].trim());
                        // busy-wait until both the clock and the order replay have reached this trade
                        while (thisTime > DateUtil.getCurrentTime() || thisTime > currentOrderTime) {

                        }
                        // Only the first trade seen for a stock sets its open price; later trades
                        // leave it unchanged.
                        if (openPriceMap.get(items[6].trim()) == null) {
                            openPriceMap.put(items[6].trim(), items[7].trim());
                        }
                        constructTradeData(items, thisTime);

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    logger.debug(e.getMessage(), e);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Columns used: 4 bid, 5 sid, 6 stock number, 7 price, 8 volume.
     */
    private void constructTradeData(String[] items, Long time) throws ParseException {

        tradeStockNo = items[6].trim();
        JSONObject trade = new JSONObject();
        trade.put("p", new BigDecimal(items[7].trim()));
        trade.put("t", time);
        trade.put("v", new BigDecimal(items[8].trim()));
        trade.put("bid", Integer.parseInt(items[4].trim()));
        trade.put("sid", Integer.parseInt(items[5].trim()));
        generateTrade(trade);

    }

    /**
     * Steps in order: push the trade, cache it, make it the stock's only tradeMap entry, derive
     * day and minute lines, derive details, then refresh sellBuyMap. The cache and tradeMap share
     * one array, while the line and detail services each get a fresh one-trade array.
     */
    private void generateTrade(JSONObject trade) throws NumberFormatException, ParseException {

        fillMessageService.sendTradeMessage(tradeStockNo, trade);

        JSONArray array = new JSONArray();
        array.add(trade);
        oriDataHandleService.cacheTradeOriData(tradeStockNo, array);
        tradeMap.put(tradeStockNo, array);
        produceKLine(tradeStockNo, trade);
        produceTradeDtl(tradeStockNo, trade);
        updateTradeMap(tradeStockNo);
    }

    private void produceKLine(String stockNo, JSONObject trade) throws ParseException {

        // No day or minute line is produced for a stock that has no recorded open price.
        if(!StringUtils.isEmpty(openPriceMap.get(stockNo))){

            JSONArray array = new JSONArray();
            array.add(trade);


            daylineDataHandleService.generateDaylineData(stockNo, array , new BigDecimal(openPriceMap.get(stockNo)));
            minlineDataHandleService.generateMinlineData(stockNo, array);

        }

    }

    private void produceTradeDtl(String stockNo, JSONObject trade){
        JSONArray array = new JSONArray();
        array.add(trade);
        tradeDtlDataHandleService.generateDetailData(stockNo, array);
        tradeDtlDataHandleService.generateRestoreData(stockNo, array);
    }


    private void updateSellBuyMap(String stockNo) {
        JSONObject json = new JSONObject();
        json.put("sell", sellMap.get(stockNo));
        json.put("buy", buyMap.get(stockNo));
        sellBuyMap.put(stockNo, json);

    }

    /**
     * The lookup uses the tradeStockNo field rather than the parameter; from generateTrade the two
     * are equal. The new entry holds only a trade key, so any earlier sell or buy keys for the
     * stock are dropped.
     */
    private void updateTradeMap(String stockNo) {
        JSONObject json = new JSONObject();
        json.put("trade", tradeMap.get(tradeStockNo));
        sellBuyMap.put(stockNo, json);

    }

    private void updateSellBuyDtlMap(String stockNo, JSONObject trade) {

        JSONArray sellArray = sellMap.get(stockNo);
        JSONArray buyArray = buyMap.get(stockNo);
    }


    class OrderThread extends Thread {
        @Override
        public void run() {
            fetchOrderData();
            // Reached even when the file could not be read, because fetchOrderData catches
            // IOException itself; from here on the trade thread waits only on the clock.
            currentOrderTime = Long.MAX_VALUE;
        }
    }

    class TradeThread extends Thread {
        @Override
        public void run() {
            fetchTradeData();
        }
    }
}
