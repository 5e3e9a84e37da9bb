/*
 * Generic CRUD service contract for entity type T, keyed by a String id; every method may throw a
 * checked Exception.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 通用服务接口
 */
public interface BaseService<T> {
	T addEntity(T entity) throws Exception;

	int modify(T entity) throws Exception;

	T getEntity(String id) throws Exception;

	List<T> findList(Map<String, Object> params) throws Exception;

	int removeById(String id) throws Exception;

	int removeByIds(List<String> ids) throws Exception;
}
