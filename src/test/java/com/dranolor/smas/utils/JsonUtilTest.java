/*
 * Checks JsonUtil's numeric sorting, the combining of orders into price levels and the removal of
 * leading entries, each on a small array built inline.
 */
package com.dranolor.smas.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/**
 * The order book rests on these: the best price heads each side, and a side is shown by price
 * level.
 */
public class JsonUtilTest {

    @Test
    public void sortsByPriceAsNumbers() {
        // Sorted as text, "10.01" would come before "9.5"; the expected order shows a numeric
        // sort. sortJsonArray reorders book itself, while jsonArraySort returns a string.
        JSONArray book = JSON.parseArray("[{\"p\":9.99},{\"p\":10.01},{\"p\":9.5}]");
        JsonUtil.sortJsonArray(book, "asc");
        assertEquals("[{\"p\":9.5},{\"p\":9.99},{\"p\":10.01}]", book.toJSONString());
        assertEquals("[{\"p\":10.01},{\"p\":9.99},{\"p\":9.5}]", JsonUtil.jsonArraySort(book.toJSONString(), "desc"));
    }

    @Test
    public void combinesOrdersOfOnePriceAndSkipsEmptyOnes() {
        // Ids 1 and 3 share 10.5 and combine into v of 5 with counter 2. Id 2, with price 0, and
        // id 4, with volume 0, are dropped, which leaves id 5 alone at 11.
        JSONArray levels = JsonUtil.combineJSONArray(JSON.parseArray("[{\"p\":10.5,\"v\":3,\"id\":1},"
                + "{\"p\":0,\"v\":4,\"id\":2},{\"p\":10.5,\"v\":2,\"id\":3},{\"p\":11,\"v\":0,\"id\":4},{\"p\":11,\"v\":1,\"id\":5}]"));
        assertEquals(2, levels.size());
        JSONObject first = levels.getJSONObject(0);
        assertEquals("10.5/5/2", first.getString("p") + "/" + first.getString("v") + "/" + first.getString("counter"));
        // Each level's dtl keeps only the id and v of its orders. The price is dropped.
        assertEquals(JSON.parseArray("[{\"id\":1,\"v\":3},{\"id\":3,\"v\":2}]"), first.getJSONArray("dtl"));
        JSONObject second = levels.getJSONObject(1);
        assertEquals("11/1/1", second.getString("p") + "/" + second.getString("v") + "/" + second.getString("counter"));
    }

    @Test
    public void removesEntriesUpToTheIndex() {
        JSONArray entries = JSON.parseArray("[1,2,3]");
        // Index 1 removes entries 0 and 1, which leaves [3].
        assertEquals(JSON.parseArray("[3]"), JsonUtil.removeJsonArr(entries, 1));
        // An index at or past the end gives an empty array.
        assertEquals(new JSONArray(), JsonUtil.removeJsonArr(entries, 3));
    }
}
