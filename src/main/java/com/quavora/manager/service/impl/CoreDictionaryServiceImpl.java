/*
 * Reads dictionary detail rows by dictionary Id through JdbcTemplate, optionally narrowed to one
 * detail key. Each row becomes a BaseKeyValue, in SYS_SORT order.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.z1.core.base.BaseKeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据字典服务实现：字典明细表 CORE_DICTIONARYMX（DICT_ID 为所属字典Id，DCMX_KEY 明细键，ZDZ_ZIDZ 字典值，SYS_SORT 排序）
 */
@Service
public class CoreDictionaryServiceImpl implements CoreDictionaryService {
	@Autowired
	JdbcTemplate jdbcTemplate;

	@Override
	public List<BaseKeyValue> getDictionary(Map<String, Object> params) {
		// Values go in as ? bind arguments, so the args list must follow the placeholder order:
		// RWID first, then DCMX_KEY.
		StringBuilder sql = new StringBuilder("SELECT DCMX_KEY, ZDZ_ZIDZ FROM CORE_DICTIONARYMX WHERE DICT_ID = ?");
		List<Object> args = new ArrayList<>(2);
		// A missing RWID binds null, and DICT_ID = NULL matches no rows under SQL null rules, so
		// the result is an empty list.
		args.add(params.get("RWID"));
		if (params.get("DCMX_KEY") != null) {
			sql.append(" AND DCMX_KEY = ?");
			args.add(params.get("DCMX_KEY"));
		}
		sql.append(" ORDER BY SYS_SORT");
		return jdbcTemplate.query(sql.toString(), (rs, i) -> {
			BaseKeyValue kv = new BaseKeyValue();
			kv.setDCMX_KEY(rs.getString("DCMX_KEY"));
			kv.setZDZ_ZIDZ(rs.getString("ZDZ_ZIDZ"));
			return kv;
		}, args.toArray());
	}
}
