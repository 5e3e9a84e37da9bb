/*
 * Department service contract: the BaseService operations plus a lookup of departments by a
 * condition map.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.BdDept;

import java.util.List;
import java.util.Map;

public interface CoreDeptService extends BaseService<BdDept> {
    List<BdDept> findDeptsByCorn(Map<String, Object> condition);

}
