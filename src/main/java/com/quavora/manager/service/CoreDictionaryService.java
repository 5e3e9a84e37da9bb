package com.quavora.manager.service;

import com.quavora.z1.core.base.BaseKeyValue;

import java.util.List;
import java.util.Map;

/**
 * 数据字典服务
 */
public interface CoreDictionaryService {
	/**
	 * 取字典明细：params.RWID 为字典Id，可选 params.DCMX_KEY 为明细键
	 */
	List<BaseKeyValue> getDictionary(Map<String, Object> params);
}
