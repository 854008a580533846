/*
 * Builds and pushes one market snapshot to every open WebSocket connection. For each entry in
 * WebSocket.webSocketMap, sendMessage merges that connection's sell and buy orders into per-price
 * levels with combineJSONArray, adds the connection's trade and bst detail arrays, and sends the
 * whole object as one JSON text. The first merged buy and sell levels are also sent on their own
 * as buyFirstDtl and sellFirstDtl, or as an empty string when a side has no levels.
 */
package com.dranolor.smas.schedule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.websocket.WebSocket;

import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class BroadcastMessageSchedule {

    private static Logger logger = LoggerFactory.getLogger(BroadcastMessageSchedule.class);

    public void sendMessage() throws NumberFormatException, ParseException {
        for(String s : WebSocket.webSocketMap.keySet()){

            WebSocket itm = WebSocket.webSocketMap.get(s);

            // Sell levels are sorted with "asc" and buy levels with "desc", so the first element
            // of each array is whatever JsonUtil.jsonArraySort puts first for that order text.
            JSONArray sellCombine = combineJSONArray(itm.getSellArray(),"asc");
            JSONArray buyCombine = combineJSONArray(itm.getBuyArray(),"desc");

            JSONObject sendMessage = new JSONObject();
            sendMessage.put("sell",sellCombine);
            sendMessage.put("buy", buyCombine);
            sendMessage.put("trade",itm.getTradeArray());
            sendMessage.put("bstDtl",itm.getBstDtlArray());
            sendMessage.put("buyFirstDtl", (buyCombine != null && !buyCombine.isEmpty()) ? buyCombine.get(0): "");
            sendMessage.put("sellFirstDtl",(sellCombine != null && !sellCombine.isEmpty()) ? sellCombine.get(0): "");

            try {
                itm.sendMessage(sendMessage.toJSONString());
                // Trade and bst details are cleared only after a successful send, so an
                // IOException keeps them to be sent again on the next pass.
                itm.clearTradeDtl();
                itm.clearBstDtl();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Groups orders by price. Each output level has p, the summed v, counter as the number of
     * orders merged, and dtl listing each merged order's id and v. Prices match as text, so 10 and
     * 10.00 form separate levels. Example: {p:10,v:5,id:1} and {p:10,v:3,id:2} become
     * {p:10,v:8,counter:2,dtl:[{id:1,v:5},{id:2,v:3}]}. An input that JsonUtil.isJsonArrayEmpty
     * reports as empty gives a new empty array.
     */
    public static JSONArray combineJSONArray(JSONArray array , String order){
        if(JsonUtil.isJsonArrayEmpty(array)){
            return new JSONArray();
        }
        JSONArray combineArray = new JSONArray();
        for(int i = 0; i < array.size();i++){
            boolean isExists = false;
            // Each element is re-parsed from its text, and new levels copy only p and v, so
            // merging never writes into the caller's array.
            JSONObject source = JSONObject.parseObject(String.valueOf(array.get(i)));
            for(Object aCombineArray : combineArray) {
                // entries are updated in place so that orders at the same price accumulate
                JSONObject combine = (JSONObject) aCombineArray;
                if(String.valueOf(source.get("p")).equals(String.valueOf(combine.get("p")))){
                    isExists = true;
                    // Both volumes are read as int, so a fractional v such as 1.5 throws
                    // NumberFormatException.
                    combine.put("v",Integer.parseInt(String.valueOf(combine.get("v")))+source.getInteger("v"));
                    combine.put("counter",combine.getInteger("counter") + 1);
                    JSONObject dtl = new JSONObject();
                    dtl.put("id",source.get("id"));
                    dtl.put("v",source.get("v"));
                    ((JSONArray)combine.get("dtl")).add(dtl);
                }
            }
            if (!isExists){
                JSONObject json = new JSONObject();
                json.put("p",source.get("p"));
                json.put("v",source.get("v"));
                json.put("counter",1);
                JSONArray dtlArray = new JSONArray();
                JSONObject dtl = new JSONObject();
                dtl.put("id",source.get("id"));
                dtl.put("v",source.get("v"));
                dtlArray.add(dtl);
                json.put("dtl",dtlArray);
                combineArray.add(json);
            }

        }
        return JSONArray.parseArray(JsonUtil.jsonArraySort(combineArray.toString(),order));
    }

}
