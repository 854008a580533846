/*
 * Returns a stock's minute-line or day-line series, each kept as a Redis list under a key that
 * GenerateKeyFactory builds from a fixed prefix and the request's param. Both handlers read the
 * full list, convert it with JsonUtil and write it under "objList" through JsonResultUtils.
 */
package com.dranolor.smas.controller;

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
@RequestMapping("/stockline")
public class StockLineController extends BaseController {

	@Autowired
	private RedisUtil kLineRedisUtil;

	@RequestMapping(value="/getminline", method = RequestMethod.GET)
	public void listMinLine(String param, HttpServletRequest request, HttpServletResponse response) {
		String minLineKey = GenerateKeyFactory.getInstance().generateKey("stock_minline", param);
		// Reading from index 0 up to the list's current size covers the whole list.
		List<Object> minLineList = kLineRedisUtil.listGet(minLineKey, 0L, kLineRedisUtil.listGetListSize(minLineKey));
		ResponseMapData resData = new ResponseMapData();
		resData.addResponseData("objList", JsonUtil.convertList2JsonArray(minLineList));
		JsonResultUtils.writeResponseDataAsJson(resData, response);
	}

	@RequestMapping(value="/getdayline", method = RequestMethod.GET)
	public void listDayLine(String param, HttpServletRequest request, HttpServletResponse response) {
		String dayLineKey = GenerateKeyFactory.getInstance().generateKey("stock_dayline", param);
		// Same steps as listMinLine; only the key prefix differs.
		List<Object> dayLineList = kLineRedisUtil.listGet(dayLineKey, 0L, kLineRedisUtil.listGetListSize(dayLineKey));
		ResponseMapData resData = new ResponseMapData();
		resData.addResponseData("objList", JsonUtil.convertList2JsonArray(dayLineList));
		JsonResultUtils.writeResponseDataAsJson(resData, response);
	}
}
