/*
 * Declares how detail, restore and stream data are built per stock from raw arrays, how the last
 * detail entry for a date is read, and how each of these kinds is cached.
 */
package com.dranolor.smas.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface TradeDtlDataHandleService {

  void generateDetailData(String stockNo, JSONArray oriDetailArray);

  void generateRestoreData(String stockNo, JSONArray oriRestoreArray);

  void generateStreamData(String stockNo, JSONArray sellArray, JSONArray buyArray,
      JSONArray tradeArray);

  JSONObject getLastDetailData(String stockNo, Long date);

  void cacheDetailData(String stockNo, JSONObject detailData);

  void cacheRestoreData(String stockNo, JSONObject restoreData);

  void cacheStreamData(String stockNo, JSONArray streamData);

}
