/*
 * Pushes market data to the sessions held in WebSocket.webSocketMap. The fill methods walk the map
 * and give arrays only to sessions whose user status stock number equals stockNo. The send methods
 * write JSON text straight to every session in the map. fillSellBuy and fillTrade replace a
 * session's arrays, while fillBSTDtl appends to its list.
 */
package com.dranolor.smas.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.service.FillMessageService;
import com.dranolor.smas.websocket.WebSocket;

import java.io.IOException;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service("fillMessageService")
public class FillMessageServiceImpl implements FillMessageService {

    @Override
    public void fillSellBuy(String stockNo, JSONArray sellArray, JSONArray buyArray) {

        Iterator<String> it = WebSocket.webSocketMap.keySet().iterator();
        while (it.hasNext()) {
            WebSocket itm=WebSocket.webSocketMap.get(it.next());
            // stockNo is dereferenced, so it must not be null; sessions watching other stocks are
            // skipped.
            if (stockNo.equals(itm.getUserStatus().getSotckNo())) {
                itm.setSellArray(sellArray);
                itm.setBuyArray(buyArray);
            }
        }
    }

    @Override
    public void sendSellMessage(String stockNo, JSONArray sellArray) {

        // Goes to every session whatever stockNo is; an IOException on one session is printed and
        // the loop moves on to the next.
        for (String s : WebSocket.webSocketMap.keySet()) {
                WebSocket itm=WebSocket.webSocketMap.get(s);
                try {
                    itm.sendMessage(sellArray.toJSONString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void sendBuyMessage(String stockNo, JSONArray buyArray) {

        for (String s : WebSocket.webSocketMap.keySet()) {
                WebSocket itm=WebSocket.webSocketMap.get(s);
                try {
                    itm.sendMessage(buyArray.toJSONString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void sendTradeMessage(String stockNo, JSONObject trade) {


        // Sends the single trade object as JSON text to every session, with the same per-session
        // error handling.
        for (String s : WebSocket.webSocketMap.keySet()) {
                WebSocket itm=WebSocket.webSocketMap.get(s);
                try {
                    itm.sendMessage(trade.toJSONString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void fillTrade(String stockNo, JSONArray tradeArray) {

        Iterator<String> it = WebSocket.webSocketMap.keySet().iterator();
        while (it.hasNext()) {
            WebSocket itm=WebSocket.webSocketMap.get(it.next());
            if (stockNo.equals(itm.getUserStatus().getSotckNo())) {
                itm.setTradeArray(tradeArray);
            }
        }
    }

    @Override
    public void fillBSTDtl(String stockNo, JSONArray array) {

        Iterator<String> it = WebSocket.webSocketMap.keySet().iterator();
        while (it.hasNext()) {
            WebSocket itm=WebSocket.webSocketMap.get(it.next());
            if (stockNo.equals(itm.getUserStatus().getSotckNo())) {
                // addAll appends, so detail entries pile up on the session across calls instead of
                // replacing the previous batch.
                itm.getBstDtlArray().addAll(array);
            }
        }
    }
}
