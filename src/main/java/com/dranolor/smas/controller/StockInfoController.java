/*
 * Serves stock lookups from a JSON array cached in Redis under the key "stockInfo": /query returns
 * the entries matching a search text, and /queryall returns the whole array. Both handlers read
 * and parse the cache with fastjson on every request and write the result under "objList" through
 * JsonResultUtils, so nothing is kept between calls.
 */
package com.dranolor.smas.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.framework.common.JsonResultUtils;
import com.dranolor.framework.common.ResponseMapData;
import com.dranolor.framework.core.controller.BaseController;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/stockinfo")
public class StockInfoController extends BaseController {

	/**
	 * When several RedisUtil beans exist, Spring picks the one whose bean name matches this field
	 * name.
	 */
	@Autowired
	private RedisUtil oriDataRedisUtil;

	/**
	 * Filters the cached list by param. An entry matches if sc or sn contains param, or if qp or
	 * py starts with it. For example, "60" keeps an entry whose sc contains "60". Without param,
	 * every entry matches.
	 */
	@RequestMapping(value="/query", method = RequestMethod.GET)
	public void list(@RequestParam(defaultValue = "") String param, HttpServletRequest request, HttpServletResponse response) {
		JSONArray array = new JSONArray();
		// The cached value is turned into text before parsing, so whatever type RedisUtil returns,
		// its text must be a JSON array.
		JSONArray allStockInfo = JSON.parseArray(String.valueOf(oriDataRedisUtil.get("stockInfo")));
		if(!JsonUtil.isJsonArrayEmpty(allStockInfo))
			for (Object stockInfo: allStockInfo) {
				// Each element is turned into a string and parsed again, so every element must be
				// a JSON object; a missing field is compared as the text "null".
				JSONObject stock = JSON.parseObject(String.valueOf(stockInfo));
				if (String.valueOf(stock.get("sc")).contains(param) ||
						String.valueOf(stock.get("sn")).contains(param) ||
						String.valueOf(stock.get("qp")).startsWith(param)||
						String.valueOf(stock.get("py")).startsWith(param)) array.add(stock);
			}

		ResponseMapData resData = new ResponseMapData();
		resData.addResponseData("objList", array);
		JsonResultUtils.writeResponseDataAsJson(resData, response);
	}

	/**
	 * Shares the name list with the filtering handler but takes no param and returns the parsed
	 * cache unfiltered.
	 */
	@RequestMapping(value="/queryall", method = RequestMethod.GET)
	public void list(HttpServletRequest request, HttpServletResponse response) {
		JSONArray allStockInfo = JSON.parseArray(String.valueOf(oriDataRedisUtil.get("stockInfo")));

		ResponseMapData resData = new ResponseMapData();
		resData.addResponseData("objList", allStockInfo);
		JsonResultUtils.writeResponseDataAsJson(resData, response);
	}
}
