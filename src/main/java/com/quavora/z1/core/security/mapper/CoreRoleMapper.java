/*
 * MyBatis mapper for roles. On top of BaseMapper it lists roles per organisation or across all
 * organisations, and maintains role detail rows through insertRolemx,
 * updateMxByPrimaryKeySelective and removeRolemxByOrgIdAndRoleId.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreRole;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreRoleMapper extends BaseMapper<CoreRole> {
    List<CoreRole> getAllRoles(@Param("orgid") String orgid, @Param("isall") boolean isall, @Param("condition") String condition);

    List<Map> getAllOrgRoles(@Param("condition") String condition);

    int insertRolemx(CoreRole record);

    void removeRolemxByOrgIdAndRoleId(@Param("orgId") String orgId, @Param("roleId") String roleId);

    List<CoreRole> selectEnableRoles(String orgid);

    int updateMxByPrimaryKeySelective(CoreRole record);

    List<CoreRole> selectRoleByObjcode(String objCode, String orgid);

    CoreRole selectRoleById(String rwid, String orgid);
}
