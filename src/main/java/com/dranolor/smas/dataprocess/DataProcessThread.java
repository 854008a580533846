/*
 * Worker loop that takes order records from ExtractDataTask.orderDataQueue one at a time and
 * dispatches on "type": "S" to the sell handler, "B" to the buy handler. It then records the stock
 * code "c" in DataProcessTask.stockUnsentList. Each handler first caches the order through
 * StockDetailDataProcessService, then passes it to transaction stream processing, then puts it on
 * DataProcessTask.stockDetailUnsentQueue.
 */
package com.dranolor.smas.dataprocess;

import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.dataextract.ExtractDataTask;
import com.dranolor.smas.dataprocess.service.StockDetailDataProcessService;
import com.dranolor.smas.dataprocess.service.TransactionDetailDataProcessService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProcessThread extends Thread{

    private static Logger logger = LoggerFactory.getLogger(DataProcessThread.class);

    private StockDetailDataProcessService stockDetailDataProcessService;

    private TransactionDetailDataProcessService transactionDetailDataProcessService;


    /**
     * Leaves both services null. Only the two-argument constructor sets the services that the sell
     * and buy handlers call.
     */
    public DataProcessThread() {

    }

    public DataProcessThread(StockDetailDataProcessService stockDetailDataProcessService,
                             TransactionDetailDataProcessService transactionDetailDataProcessService) {
        this.stockDetailDataProcessService = stockDetailDataProcessService;
        this.transactionDetailDataProcessService = transactionDetailDataProcessService;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a record is available, so an idle queue parks the thread
                // instead of spinning.
                JSONObject data = ExtractDataTask.orderDataQueue.take();
                // Any type other than "S" or "B" skips processing, but its stock code is still
                // recorded below.
                switch (data.getString("type")) {
                    case "S":
                        processSellData(data);
                        break;
                    case "B":
                        processBuyData(data);
                        break;
                    default:
                        break;
                }
                // Locks the list's own monitor, which TradeDataProcessThread also uses, so the
                // check-then-add runs as one step. Trace: with list [A, B] and code C, i=0 and i=1
                // don't match; at the last index C is appended, the size becomes 3, and i=2 then
                // matches C and breaks. Code A breaks at i=0 with nothing added.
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
                // Pauses 10 ms after each record, so this thread handles at most about 100 records
                // per second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }

        }
    }

    private void processSellData(JSONObject sell) throws InterruptedException {
        stockDetailDataProcessService.cacheSellData(sell.getString("c"), sell);
        transactionDetailDataProcessService.processTransactionStreamData(sell.getString("c"), sell);
        // Put blocks while the outgoing queue is full. The record is queued only after both
        // service calls return.
        DataProcessTask.stockDetailUnsentQueue.put(sell);
    }

    private void processBuyData(JSONObject buy) throws InterruptedException {
        stockDetailDataProcessService.cacheBuyData(buy.getString("c"), buy);
        transactionDetailDataProcessService.processTransactionStreamData(buy.getString("c"), buy);
        DataProcessTask.stockDetailUnsentQueue.put(buy);
    }

}
