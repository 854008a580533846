package com.dranolor.smas.utils;

import java.util.List;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis access for one database. applicationContext.xml builds one instance per database, and the
 * values are the JSON text that the callers write.
 */
public class RedisUtil {

    private RedisTemplate<String, Object> redisTemplate;

    public RedisUtil(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    /**
     * Appends value at the tail of the list.
     */
    public boolean listSet(String key, Object value) {
        return redisTemplate.opsForList().rightPush(key, value) != null;
    }

    public List<Object> listGet(String key, long start, long end) {
        return redisTemplate.opsForList().range(key, start, end);
    }

    public long listGetListSize(String key) {
        return redisTemplate.opsForList().size(key);
    }

    /**
     * A one-entry list holding the tail.
     */
    public List<Object> listGetLast(String key) {
        return redisTemplate.opsForList().range(key, -1, -1);
    }

    public Object listRemoveLast(String key) {
        return redisTemplate.opsForList().rightPop(key);
    }

    /**
     * Increments the counter at key and returns the new value.
     */
    public long generateId(String key) {
        return redisTemplate.opsForValue().increment(key);
    }
}
