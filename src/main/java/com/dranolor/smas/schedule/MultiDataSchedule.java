/*
 * Spring component that holds the stock data services, the Redis helper and the MultiDataGenerate
 * bean. Its start method reads the "stockInfo" value through RedisUtil and parses it as a JSON
 * array.
 */
package com.dranolor.smas.schedule;

import com.alibaba.fastjson.JSON;
import com.dranolor.smas.service.DaylineDataHandleService;
import com.dranolor.smas.service.FillMessageService;
import com.dranolor.smas.service.MinlineDataHandleService;
import com.dranolor.smas.service.StockDataHandleService;
import com.dranolor.smas.service.TradeDtlDataHandleService;
import com.dranolor.smas.utils.RedisUtil;

import java.text.ParseException;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class MultiDataSchedule {

    @Resource
    private RedisUtil oriDataRedisUtil;
    @Resource
    private MultiDataGenerate dataGenerate;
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


    public void start() throws NumberFormatException, ParseException {
        // String.valueOf turns whatever is stored into text first; text that is not a JSON array
        // makes fastjson throw a JSONException.
        JSON.parseArray(String.valueOf(oriDataRedisUtil.get("stockInfo")));


    }

}
