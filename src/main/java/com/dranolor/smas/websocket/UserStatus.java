package com.dranolor.smas.websocket;

import java.util.List;

/**
 * What one connection watches, as its client last sent it, e.g.
 * {"sotckNo":"000001","stockList":["000001","000002"]}.
 */
public class UserStatus {

    /** The stock whose arrays the fill methods keep on the socket. */
    private String sotckNo;

    /** The stocks whose records the broadcast threads send. */
    private List<String> stockList;

    public String getSotckNo() {
        return sotckNo;
    }

    public void setSotckNo(String sotckNo) {
        this.sotckNo = sotckNo;
    }

    public List<String> getStockList() {
        return stockList;
    }

    public void setStockList(List<String> stockList) {
        this.stockList = stockList;
    }
}
