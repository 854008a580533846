package com.dranolor.smas.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class JsonUtil {

	/**
	 * 根据JsonArray的价格属性，进行排序
	 * @param jsonArray	原列表
	 * @param order	升序或降序
	 */
	public static void sortJsonArray(JSONArray jsonArray, final String order){
		final String KEY_NAME = "p";
		// Sorts in place, comparing the prices as numbers. Any order other than "desc" sorts
		// ascending.
		Collections.sort(jsonArray, (a, b) -> {
			//desc为降序
			if("desc".equals(order)){
				return ((JSONObject) b).getBigDecimal(KEY_NAME).compareTo(((JSONObject) a).getBigDecimal(KEY_NAME));
			}
			//升序
			else {
				return ((JSONObject) a).getBigDecimal(KEY_NAME).compareTo(((JSONObject) b).getBigDecimal(KEY_NAME));
			}
		});
	}

	/**
	 * 按价格排序JSON数组文本
	 * @param jsonArray	JSON数组文本
	 * @param order	升序或降序
	 * @return 排序后的JSON数组文本
	 */
	public static String jsonArraySort(String jsonArray, String order) {
		JSONArray array = JSON.parseArray(jsonArray);
		sortJsonArray(array, order);
		return array.toJSONString();
	}

	/**
	 * 保存指定长度的Json数组列表
	 * @param jsonArray	原列表
	 * @param size	返回的大小
	 * @return 前size条数据组成的列表
	 */
	public static JSONArray getSubJsonArr(JSONArray jsonArray, int size) {
		// Returns the input itself when it has no more than size entries. Otherwise it returns a
		// new array of the first size entries.
		if (jsonArray.size() > size) {
			return (JSONArray) JSON.toJSON(jsonArray.subList(0, size));
		}
		return jsonArray;
	}

	/**
	 * 删除Json数组列表中下标index及之前的数据
	 * @param jsonArray	原列表
	 * @param index	删除截止的下标
	 * @return 剩余数据组成的列表
	 */
	public static JSONArray removeJsonArr(JSONArray jsonArray, int index) {
		//下标从0开始
		JSONArray newJsonArray = new JSONArray();
		// Example: index 2 on five entries keeps entries 3 and 4; an index at or past the end
		// keeps none. A null array is returned unchanged.
		if (jsonArray != null) {
			for (int i = (index + 1); i < jsonArray.size(); i++) {
				newJsonArray.add(jsonArray.get(i));
			}
			return newJsonArray;
		} else {
			return jsonArray;
		}
	}

	/**
	 * 判断Json数组是否为空。null或size == 0属于空
	 * @param jsonArray	原列表
	 * @return 是否为空
	 */
	public static boolean isJsonArrayEmpty(JSONArray jsonArray) {
		boolean isEmpty = true;
		if (null != jsonArray && !jsonArray.isEmpty()) {
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * 判断Json对象是否为空。null或无内容属于空
	 * @param jsonObj	原对象
	 * @return 是否为空
	 */
	public static boolean isJsonObjectEmpty(JSONObject jsonObj) {
		boolean isEmpty = true;
		if (null != jsonObj && !jsonObj.isEmpty()) {
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * 将List 转成JSonArray
	 * @param list	源列表
	 * @return 转换后的JSONArray
	 */
	public static JSONArray convertList2JsonArray(List<Object> list){
		JSONArray jsonArray = new JSONArray();
		if(null != list) {
			for (Object itm : list) {
				// Each item's string form must parse as a JSON object.
				jsonArray.add(JSONObject.parseObject(String.valueOf(itm)));
			}
		}
		return jsonArray;
	}

	/**
	 * 将JSONArray形式的LIST 转成JSonArray
	 * @param list	源列表
	 * @return 合并后的JSONArray
	 */
	public static JSONArray convertListJsonArray2JsonArray(List<Object> list){
		JSONArray jsonArray = new JSONArray();
		if(null != list) {
			for (Object itm : list) {
				// Each item's string form is parsed as an array, and its elements are appended in
				// list order.
				jsonArray.addAll(JSONArray.parseArray(String.valueOf(itm)));
			}
		}
		return jsonArray;
	}

	/**
	 * 合并JSONArray数据
	 * @param array	源数据
	 * @return 按价格合并后的数据
	 */
	public static JSONArray combineJSONArray(JSONArray array){
		if (JsonUtil.isJsonArrayEmpty(array)) {
			return new JSONArray();
		}

		JSONArray combineArray = new JSONArray();
		//按价格合并数据，跳过价格为0或数量不大于0的记录
		for(int i = 0; i < array.size(); i++){
			boolean unMatch = true;
			JSONObject source = array.getJSONObject(i);
			// Every record must carry "v", or compareTo throws. The price test matches only the
			// exact text "0".
			if("0".equals(source.getString("p")) || source.getBigDecimal("v").compareTo(new BigDecimal(0)) <= 0){
				continue;
			}

			//先判断已存的数据里面是否有相应的价格
			for(int j = 0; j < combineArray.size(); j++) {
				JSONObject combine = combineArray.getJSONObject(j);
				//存在则更新
				if(source.getString("p").equals(combine.getString("p"))){
					unMatch = false;
					combine.put("v",combine.getBigDecimal("v").add(source.getBigDecimal("v")));
					combine.put("counter", combine.getInteger("counter") + 1);

					//保存各档明细信息
					JSONObject dtl = new JSONObject();
					dtl.put("id", source.get("id"));
					dtl.put("v", source.get("v"));
					combine.put("dtl", combine.getJSONArray("dtl").fluentAdd(dtl));
					break;
				}
			}

			//不存在则插入到list里面
			if(unMatch){
				JSONObject json = new JSONObject();
				json.put("p", source.get("p"));
				json.put("v", source.get("v"));
				json.put("counter", 1);
				
				//保存各档明细信息
				JSONArray detailArray = new JSONArray();
				JSONObject detail = new JSONObject();
				detail.put("id", source.get("id"));
				detail.put("v", source.get("v"));
				detailArray.add(detail);
				json.put("dtl", detailArray);

				combineArray.add(json);
			}
		}
		
		return combineArray;
	}
}
