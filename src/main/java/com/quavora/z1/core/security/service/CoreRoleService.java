/*
 * Role service contract. On top of BaseService it lists roles by condition map, by organisation or
 * across all organisations, lists unused roles, updates role details and removes roles by
 * parameters.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreRole;

import java.util.List;
import java.util.Map;

public interface CoreRoleService extends BaseService<CoreRole> {

    List<CoreRole> findRoleByCron(Map<String, Object> condition);

    List<CoreRole> findAllRole(String orgid,  boolean isall,String condition);

    /**
     * Takes string-keyed parameters and reports its outcome in a RetVo instead of a bare count.
     */
    RetVo removeByCon(Map<String, String> params) throws Exception;

    List<CoreRole> findUnuseRoleByOrgid(String orgid);

    void  modifyMx(CoreRole coreRole);

    /**
     * Returns untyped maps, with an extra flag to include every organisation.
     */
    List<Map>  findAllOrgRoleEx(String condition,Boolean isAllOrg);
}
