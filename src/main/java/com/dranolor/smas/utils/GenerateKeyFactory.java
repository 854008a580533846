/*
 * Builds Redis key strings from a key-type token and a stock number. Callers get the one shared
 * instance from getInstance and call generateKey, which stores the stock number in a field and
 * switches on the token to a private builder. Each builder joins a fixed prefix with the stock
 * number. All but the dayline builder then add "-" and the date from DateUtil.formatDateYYMMDD, so
 * those keys change whenever that date does.
 */
package com.dranolor.smas.utils;

import static com.dranolor.smas.utils.Constants.*;

public class GenerateKeyFactory {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GenerateKeyFactory instance;
    //redis key prefix
    private static final String STOCK_SELL = "stock:sell:";
    private static final String STOCK_BUY = "stock:buy:";
    private static final String STOCK_SELLDTL = "stock:sellDtl:";
    private static final String STOCK_BUYDTL = "stock:buyDtl:";
    private static final String STOCK_TRADE = "stock:trade:";
    private static final String STOCK_DAYLINE = "stock:dayline:";
    private static final String STOCK_MINLINE = "stock:minline:";
    private static final String TRADE_DTL = "trade:dtl:";
    private static final String TRADE_RESTORE = "trade:restore:";
    private static final String TRADE_STREAM = "trade:stream:";

    /**
     * Scratch state shared by every caller: written at the start of generateKey and read by the
     * builders in the same locked call, so it is meaningful only inside that call.
     */
    private String stockNo;

    private GenerateKeyFactory() {
    }

    public static synchronized GenerateKeyFactory getInstance() {
        if (instance == null) {
            instance = new GenerateKeyFactory();
        }
        return instance;
    }

    /**
     * An unknown keyType gives "". Synchronized, because the builders read stockNo from this one
     * shared instance while several threads make keys.
     */
    public synchronized String generateKey(String keyType, String stockNo) {
        this.stockNo = stockNo;
        // Switching on a null keyType throws NullPointerException. Example: "stock_sell" with
        // "600000" builds "stock:sell:600000-" followed by the formatted date.
        switch (keyType) {
            case STOCK_SELL_TYPE:
                return generateStockSellKey();
            case STOCK_BUY_TYPE:
                return generateStockBuyKey();
            case STOCK_SELLDTL_TYPE:
                return generateStockSellDtlKey();
            case STOCK_BUYDTL_TYPE:
                return generateStockBuyDtlKey();
            case STOCK_TRADE_TYPE:
                return generateStockTradeKey();
            case STOCK_DAYLINE_TYPE:
                return generateStockDaylineKey();
            case STOCK_MINLINE_TYPE:
                return generateStockMinlineKey();
            case TRADE_DTL_TYPE:
                return generateTradeDtlKey();
            case TRADE_RESTORE_TYPE:
                return generateTradeRestoreKey();
            case TRADE_STREAM_TYPE:
                return generateTradeStreamKey();
        }
        return "";
    }

    private String generateStockSellKey() {
        return STOCK_SELL + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateStockBuyKey() {
        return STOCK_BUY + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateStockSellDtlKey() {
        return STOCK_SELLDTL + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateStockBuyDtlKey() {
        return STOCK_BUYDTL + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateStockTradeKey() {
        return STOCK_TRADE + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateStockDaylineKey() {
        // No date suffix, so one dayline key per stock holds across days.
        return STOCK_DAYLINE + stockNo;
    }

    private String generateStockMinlineKey() {
        return STOCK_MINLINE + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateTradeDtlKey() {
        return TRADE_DTL + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateTradeRestoreKey() {
        return TRADE_RESTORE + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }

    private String generateTradeStreamKey() {
        // Only the prefix tells this key apart from the dtl and restore keys of the same stock and
        // date.
        return TRADE_STREAM + stockNo + "-" + DateUtil.formatDateYYMMDD();
    }
}
