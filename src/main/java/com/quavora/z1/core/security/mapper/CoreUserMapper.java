/*
 * MyBatis mapper for user accounts and their role and department ties. It adds lookups by id,
 * name, phone and condition maps, login and lock updates, and audit listings. Like the
 * organisation mapper, it carries a parallel set of Ext insert, update and delete statements
 * beside the BaseMapper ones.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.CoreUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreUserMapper extends BaseMapper<CoreUser> {

    //根据用户id查询角色
    public List<CoreRole> findRolesByUserId(String userid) throws SQLException;

    public List<CoreRole> findRolesDeprtByUserId(String userid) throws SQLException;

    //根据用户id查询用户信息
    public CoreUser findUserByid(String userid) throws SQLException;

    //根据用户名称查询用户信息
    public CoreUser findUserByname(String username) throws SQLException;

    /**
     * The SQL sees the argument as phone, not by its Java name Phone.
     */
    public CoreUser selectByPhone(@Param("phone") String Phone);

    public List<CoreUser> findUsersByCon(Map<String, Object> condition);

    /**
     * Returns nothing, so callers cannot tell from the result how many rows the lock change
     * touched.
     */
    public void upduserlock(Map<String, Object> condition);

    public List<CoreUser> userLogin(Map<String, Object> param);

    List<Map<String, Object>> selectUsersByCorn(Map<String, Object> condition);

    List<CoreUser> selectDeptuser(Map<String, Object> condition);

    List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> condition);

    void updateUserRoleDept(CoreUser dbVal);

    List<CoreUser> selectUnAudit(Map<String, Object> condition);

    /**
     * The lowercase Java parameter is exposed to the SQL as RWID.
     */
    int deleteByPrimaryKeyExt(@Param("RWID") String rwid);

    int insertExt(CoreUser record);

    int insertSelectiveExt(CoreUser record);

    int updateByPrimaryKeySelectiveExt(CoreUser record);

    int updateByPrimaryKeyExt(CoreUser record);

    List<CoreUser> selectUserDeptRole(Boolean isdept,String sql,String sorg) throws SQLException;
}
