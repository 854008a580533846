/*
 * Spring component that, once its services are injected, starts two worker threads. One thread
 * drains order records and the other drains trade records, both from queues held by
 * ExtractDataTask. It also holds static state shared by those threads: a list of the stock codes
 * seen so far, two bounded queues of processed records, per-stock sell and buy order books, and a
 * lock object for those books.
 */
package com.dranolor.smas.dataprocess;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataprocess.service.DayLineDataProcessService;
import com.dranolor.smas.dataprocess.service.MinuteLineDataProcessService;
import com.dranolor.smas.dataprocess.service.StockDetailDataProcessService;
import com.dranolor.smas.dataprocess.service.TransactionDetailDataProcessService;
import com.dranolor.smas.utils.Constants;
import com.dranolor.smas.utils.RedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataProcessTask {

    private static Logger logger = LoggerFactory.getLogger(DataProcessTask.class);

    @Autowired
    private RedisUtil oriDataRedisUtil;

    @Resource(name = "stockDetailDataProcessService")
    private StockDetailDataProcessService stockDetailDataProcessService;

    @Resource(name = "minuteLineDataProcessService")
    private MinuteLineDataProcessService minuteLineDataProcessService;

    @Resource(name = "dayLineDataProcessService")
    private DayLineDataProcessService dayLineDataProcessService;

    @Resource(name = "transactionDetailDataProcessService")
    private TransactionDetailDataProcessService transactionDetailDataProcessService;

    /**
     * Holds stock codes (the "c" field) added by both worker threads. Each thread locks on the
     * list itself, and each code is added only if it is not already present.
     */
    public static List<String> stockUnsentList;

    static{
        stockUnsentList = new ArrayList<>();
    }

    /**
     * Order (buy/sell) records after processing. The queue is bounded by Constants.QUEUE_CAPACITY,
     * so put blocks the order thread while the queue is full.
     */
    public static LinkedBlockingQueue<JSONObject> stockDetailUnsentQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY.intValue());

    /**
     * Trade records after processing, bounded the same way, so a full queue stalls the trade
     * thread.
     */
    public static LinkedBlockingQueue<JSONObject> stockTradeDetailUnsentQueue = new LinkedBlockingQueue<>(Constants.QUEUE_CAPACITY.intValue());

    /* sellMap和buyMap保存的是一股票一通道的买卖信息，目的是把成交信息的流向表分辨出来 */
    public static volatile ConcurrentHashMap<String, JSONArray> sellMap = new ConcurrentHashMap<>();

    /**
     * Keyed by stock code. Entries in each array are matched by their "id", and their remaining
     * "v" is reduced in place as trades fill them.
     */
    public static volatile ConcurrentHashMap<String, JSONArray> buyMap = new ConcurrentHashMap<>();

    /**
     * Held while the arrays of sellMap and buyMap are changed, and while a thread other than the
     * one changing them walks them.
     */
    public static final Object bookLock = new Object();


    @PostConstruct
    public void start() {
        DataProcessThread orderDataProcessThread = new DataProcessThread(stockDetailDataProcessService,
                transactionDetailDataProcessService);
        orderDataProcessThread.setName("order-data-process");
        TradeDataProcessThread tradeDataProcessThread = new TradeDataProcessThread(stockDetailDataProcessService,
                minuteLineDataProcessService, dayLineDataProcessService, transactionDetailDataProcessService);
        tradeDataProcessThread.setName("trade-data-process");
        orderDataProcessThread.start();
        tradeDataProcessThread.start();
    }

}
