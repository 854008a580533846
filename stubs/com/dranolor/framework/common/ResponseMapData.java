package com.dranolor.framework.common;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's framework class of this name: the entries of a JSON response, by name.
 */
public class ResponseMapData extends LinkedHashMap<String, Object> {

    public void addResponseData(String name, Object value) {
        put(name, value);
    }
}
