/*
 * Generic mapper contract for one entity type T, keyed by a String RWID. It covers insert, select,
 * update and delete by key, plus list, full-table and count queries.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

/**
 * 通用 Mapper：每个 mapper XML 提供这些语句
 */
public interface BaseMapper<T> {
	int deleteByPrimaryKey(String RWID);

	int insert(T record);

	int insertSelective(T record);

	T selectByPrimaryKey(String RWID);

	int updateByPrimaryKeySelective(T record);

	int updateByPrimaryKey(T record);

	List<T> selectList(Map<String, ?> params);

	List<T> selectAll();

	Integer selectTotalCount();

	int selectCountByCondition(Map<String, Object> params);
}
