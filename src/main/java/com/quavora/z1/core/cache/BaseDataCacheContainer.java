/*
 * Process-wide key-value cache: one raw static instance holding a ConcurrentHashMap, handed out by
 * getInsance cast to whatever T the caller names.
 */
package com.quavora.z1.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基础数据本地缓存容器(进程内单例)
 * @param <T> 缓存值类型
 */
public class BaseDataCacheContainer<T> {

	@SuppressWarnings("rawtypes")
	private static final BaseDataCacheContainer INSTANCE = new BaseDataCacheContainer();

	private final Map<String, T> container = new ConcurrentHashMap<String, T>();

	private BaseDataCacheContainer() {
	}

	/**
	 * Every caller gets the same map, so callers asking for different T share entries and must
	 * agree on value types.
	 */
	@SuppressWarnings("unchecked")
	public static <T> BaseDataCacheContainer<T> getInsance() {
		return INSTANCE;
	}

	public T get(String key) {
		return container.get(key);
	}

	/**
	 * ConcurrentHashMap rejects null keys and values with NullPointerException.
	 */
	public void put(String key, T value) {
		container.put(key, value);
	}

	public T remove(String key) {
		return container.remove(key);
	}
}
