/*
 * Serves three GET endpoints that each read a whole Redis list, convert it to a JSON array and
 * write it to the response under "objList". Each handler builds its key from a fixed prefix and
 * the request's param through GenerateKeyFactory. It asks RedisUtil for the list's size and
 * fetches from index 0 up to that size, then hands the result to JsonResultUtils. The detail and
 * restore endpoints cut the reply to its first 100 entries, while the stream endpoint returns
 * every entry.
 */
package com.dranolor.smas.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranolor.framework.common.JsonResultUtils;
import com.dranolor.framework.common.ResponseMapData;
import com.dranolor.framework.core.controller.BaseController;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/stocktradedtl")
public class StockTradeDtlController extends BaseController {

    /**
     * One RedisUtil serves all three endpoints; only the key prefix differs between them.
     */
    @Autowired
    private RedisUtil tradeDtlRedisUtil;



    @RequestMapping(value = "/gettradedtl", method = RequestMethod.GET )
    public void listTradeDtl(String param, HttpServletRequest request, HttpServletResponse response) {
        String tradeDtlKey = GenerateKeyFactory.getInstance().generateKey("trade_dtl", param);
        List<Object> tradeDtlList = tradeDtlRedisUtil.listGet(tradeDtlKey, 0L, tradeDtlRedisUtil.listGetListSize(tradeDtlKey));
        JSONArray array = JsonUtil.convertList2JsonArray(tradeDtlList);
        // With 150 entries, subList(0,100) keeps indexes 0 to 99, and JSON.toJSON turns that list
        // view into a new JSONArray, so the cast holds; 100 or fewer entries pass through
        // unchanged.
        if(array.size() > 100){
            array = (JSONArray) JSON.toJSON(array.subList(0,100));
        }
        ResponseMapData resData = new ResponseMapData();
        resData.addResponseData("objList", array);
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }


    @RequestMapping(value = "/gettraderestore", method = RequestMethod.GET )
    public void listTradeRestore(String param, HttpServletRequest request, HttpServletResponse response) {
        // Same steps as listTradeDtl, but under the trade_restore prefix.
        String tradeRestoreKey = GenerateKeyFactory.getInstance().generateKey("trade_restore", param);
        List<Object> tradeRestoreList = tradeDtlRedisUtil.listGet(tradeRestoreKey, 0L, tradeDtlRedisUtil.listGetListSize(tradeRestoreKey));
        JSONArray array = JsonUtil.convertList2JsonArray(tradeRestoreList);
        if(array.size() > 100){
            array = (JSONArray) JSON.toJSON(array.subList(0,100));
        }
        ResponseMapData resData = new ResponseMapData();
        resData.addResponseData("objList", array);
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }


    @RequestMapping(value = "/gettradestream", method = RequestMethod.GET )
    public void listTradeStream(String param, HttpServletRequest request, HttpServletResponse response) {
        String tradeStreamKey = GenerateKeyFactory.getInstance().generateKey("trade_stream", param);
        List<Object> tradeStreamList = tradeDtlRedisUtil.listGet(tradeStreamKey, 0L, tradeDtlRedisUtil.listGetListSize(tradeStreamKey));
        // Unlike the two handlers above, no 100-entry cap is applied here, so the whole list is
        // written out.
        JSONArray array = JsonUtil.convertList2JsonArray(tradeStreamList);
        ResponseMapData resData = new ResponseMapData();
        resData.addResponseData("objList", array);
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }
}
