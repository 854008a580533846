/*
 * Holds the shared string constants used to build and read stored data. They cover key-type tokens
 * that GenerateKeyFactory.generateKey matches to pick a key prefix, and short field names for raw
 * records, k-line records and trade detail records. They also cover a placeholder for absent
 * values, sort-order words and a queue capacity. All are public static final, so they are
 * compile-time constants and can serve as case labels in a switch, as generateKey does with the
 * key-type tokens.
 */
package com.dranolor.smas.utils;

public class Constants {

    //redis key 数据类型 start
    public static final String STOCK_SELL_TYPE = "stock_sell";
    /**
     * Each type token here and the one above has a matching case in
     * GenerateKeyFactory.generateKey; a token added without a case there makes that method return
     * an empty key.
     */
    public static final String STOCK_BUY_TYPE = "stock_buy";
    public static final String STOCK_SELLDTL_TYPE = "stock_sellDtl";
    public static final String STOCK_BUYDTL_TYPE = "stock_buyDtl";
    public static final String STOCK_TRADE_TYPE = "stock_trade";
    public static final String STOCK_DAYLINE_TYPE = "stock_dayline";
    public static final String STOCK_MINLINE_TYPE = "stock_minline";
    public static final String TRADE_DTL_TYPE = "trade_dtl";
    public static final String TRADE_RESTORE_TYPE = "trade_restore";
    public static final String TRADE_STREAM_TYPE = "trade_stream";
    //redis key 数据类型 end

    //原始数据字段 start
    public static final String ORI_C = "c";
    public static final String ORI_P = "p";
    public static final String ORI_V = "v";
    public static final String ORI_T = "t";
    public static final String ORI_ID = "id";
    public static final String ORI_SELL_ID = "sid";
    public static final String ORI_BUY_ID = "bid";
    public static final String ORI_F = "f";
    public static final String ORI_TYPE = "type";
    //原始数据字段 end

    //k线数据字段 start
    public static final String KLINE_SOP = "sop";
    public static final String KLINE_SCP = "scp";
    public static final String KLINE_SLP = "slp";
    public static final String KLINE_SHP = "shp";
    public static final String KLINE_STV = "stv";
    public static final String KLINE_STA = "sta";
    public static final String KLINE_CTV = "ctv";
    public static final String KLINE_CTA = "cta";
    public static final String KLINE_BTV = "btv";
    public static final String KLINE_BTA = "bta";
    public static final String KLINE_LBV = "lbv";
    public static final String KLINE_LBA = "lba";
    /**
     * The same "t" string is also used by ORI_T and TRADE_T, so these fields differ only by which
     * record they are read from.
     */
    public static final String KLINE_T = "t";
    //k线数据字段 end

    //成交明细数据 start
    public static final String TRADE_VPM = "vpm";
    public static final String TRADE_TPP = "tpp";
    public static final String TRADE_TV = "tv";
    public static final String TRADE_TY = "ty";
    public static final String TRADE_LF = "lf";
    /**
     * 成交流水 - 数据类型
     * 1 - 挂买单
     * 2 - 挂卖单
     * 3 - 主动买
     * 4 - 主动卖
     * 5 - 撤买单
     * 6 - 撤卖单
     */
    public static final String TRADE_TTY = "tty";
    public static final String TRADE_TC = "tc";
    public static final String TRADE_T = "t";
    public static final String TRADE_DTL = "dtl";
    //成交明细数据  end

    /**
     * redis无数据时,默认值为-1
     */
    public static final String TRADE_NULL = "-1";
    public static final String TRADE_SELL_TYPE = "s";
    public static final String TRADE_BUY_TYPE = "b";
    /**
     * Holds the same "id" string as ORI_ID.
     */
    public static final String TRADE_ID = "id";

    //键位表 start
    public static final String KEYBOARD_SC = "sc";
    public static final String KEYBOARD_SN = "sn";
    public static final String KEYBOARD_QP = "qp";
    public static final String KEYBOARD_PY = "py";
    //键位表 end

    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    public static final Integer QUEUE_CAPACITY = 200000;
}
