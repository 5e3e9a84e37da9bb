/*
 * MyBatis mapper for user-department links. It reads links by user, by several optional filters or
 * by a sample CoreUserDept, checks whether a role or department is still referenced, and deletes
 * by a condition map.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreUserDept;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreUserDeptMapper extends BaseMapper<CoreUserDept> {

    List<CoreUserDept> selectUserDeptByUserid(String userid);

    List<Map<String, Object>> selectUserDeptByCond(@Param("userId") String userId, @Param("roleId") String roleId, @Param("roleCode") String roleCode, @Param("orgId") String orgId, @Param("deptId") String deptId);

    /**
     * Deletes whichever rows match the keys present in the condition map, and returns the affected
     * row count.
     */
    int deleteByCorn(Map<String, Object> condition);

    List<CoreUserDept> selectDataByCorn(CoreUserDept bdCoreUserDept);

    List<CoreUserDept> selectRoleIsUsed(CoreUserDept bdCoreUserDept);

    List<CoreUserDept> selectUsedInResData(String userId);

    List<CoreUserDept> selectDataByCon(CoreUserDept bdCoreUserDept);

    /**
     * 判断此部门是否包含用户
     *
     * @param bdCoreUserDept
     * @return
     */
    List<CoreUserDept> selectDeptHasUser(CoreUserDept bdCoreUserDept);
}
