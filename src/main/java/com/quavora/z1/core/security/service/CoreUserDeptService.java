/*
 * User-department link service. It lists a user's links, or returns loose maps filtered by user,
 * role id, role code, organisation and department.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreUserDept;

import java.util.List;
import java.util.Map;

public interface CoreUserDeptService extends BaseService<CoreUserDept> {
    public List<CoreUserDept>  findUserDeptByUserid(String userId);

    /**
     * Declares a checked Exception, unlike the plain per-user lookup above it.
     */
    public List<Map<String, Object>> findUserDeptByCond(String userId, String roleId, String roleCode, String orgId,
                                                  String deptId) throws Exception;
}
