package com.dranolor.framework.common;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the maker's framework class of this name: writes the response entries as one JSON
 * object.
 */
public class JsonResultUtils {

    public static void writeResponseDataAsJson(ResponseMapData data, HttpServletResponse response) {
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(JSON.toJSONString(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
