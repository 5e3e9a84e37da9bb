/*
 * Default CRUD service that forwards each call to the BaseMapper<T> that Spring injects by
 * matching the generic type. Subclasses override single methods; CoreSyslogServiceImpl, for
 * example, overrides addEntity.
 */
package com.quavora.z1.core.base;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通用服务实现，经泛型注入对应实体的 Mapper
 */
public class BaseServiceImpl<T> implements BaseService<T> {

	@Autowired
	protected BaseMapper<T> baseMapper;

	@Override
	public T addEntity(T entity) throws Exception {
		baseMapper.insertSelective(entity);
		return entity;
	}

	@Override
	public int modify(T entity) throws Exception {
		return baseMapper.updateByPrimaryKeySelective(entity);
	}

	@Override
	public T getEntity(String id) throws Exception {
		return baseMapper.selectByPrimaryKey(id);
	}

	@Override
	public List<T> findList(Map<String, Object> params) throws Exception {
		return baseMapper.selectList(params);
	}

	@Override
	public int removeById(String id) throws Exception {
		return baseMapper.deleteByPrimaryKey(id);
	}

	@Override
	public int removeByIds(List<String> ids) throws Exception {
		int count = 0;
		// Deletes one id at a time through removeById, so any override of it applies, and sums the
		// affected rows. An empty list gives 0, and ids must be non-null.
		for (String id : ids) {
			count += removeById(id);
		}
		return count;
	}
}
