/*
 * Declares department operations added to the base service: removing a list of departments,
 * reading an organization's highest sort value, re-parenting after a drag, and a parameter-map
 * query.
 */
package com.quavora.admin.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.BdDept;

import java.util.List;
import java.util.Map;

public interface BdDeptService extends BaseService<BdDept> {
	void removeByObjs(List<BdDept> bdDepts) throws Exception;
	Double getMaxSortByOrgid(String orgid);

	void modifyDeptOnDrag(BdDept bdDept) throws Exception;
	
	List<BdDept> findDeptsByCorn(Map<String, Object> params);
}
