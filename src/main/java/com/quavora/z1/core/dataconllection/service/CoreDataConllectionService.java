/*
 * Contract for data-collection records, adding to the base service a per-model tally of stored
 * values and a separate insert method.
 */
package com.quavora.z1.core.dataconllection.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;

import java.util.Map;

public interface CoreDataConllectionService extends BaseService<CoreDataCollection>{
	Map<String, Object> findLoginBrowser(String modelid) throws Exception;
	CoreDataCollection addEntityNolog(CoreDataCollection coreDataCollection);
}
