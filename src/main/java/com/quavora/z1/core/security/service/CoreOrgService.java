/*
 * Organisation service contract covering organisations, departments, roles and users. Beyond
 * BaseService it declares condition-driven user queries and raw SQL execution that may take form
 * variables. It also declares code, name and id lookups for users, roles, departments and
 * organisations, and tree listings of organisations and departments. Finally, it can join user
 * collections into one string.
 */
package com.quavora.z1.core.security.service;

import com.google.common.collect.Multimap;
import org.activiti.engine.task.IdentityLink;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CoreOrgService extends BaseService<BdOrg> {
    /**
     * The department queries declare SQLException, so callers must handle database failures
     * themselves.
     */
    List<String> getDeptRolesUsers(String deptId, String condition) throws SQLException;

    /**
     * The recursion flag is passed in alongside the department id and condition string.
     */
    List<String> getUpDeptRolesUsers(String deptId, String condition, Boolean recursion) throws SQLException;

    Boolean hasRole(String orgId, String roleCode) throws SQLException;
    List<String>  getUsers(String condition) throws SQLException;
    List<String>  getUsersEx(String condition,Object formvar) throws SQLException;
    /**
     * The SQL string is paired with form variables given as a plain Object.
     */
    List<String>  getAssignByExecSql(String sql, Object formvar);
    /**
     * Returns a Guava Multimap, so one key may map to several values.
     */
    Multimap<String, String>  getVaAssignByExecSql(String sql, Map<String, Object> formvar);
    List<String>  getExecSql(String sql);
    /**
     * Runs the SQL with form variables and returns nothing to the caller.
     */
    void  execSqlNoResult(String sql, Object formvar);

    String  getUserCode(String userId);
    String  getRoleCode(String rwid);
    String  getDeptCode(String rwid);
    String  getDeptName(String deptId);
    String  getRoleName(String roleId);
    String  getOrgName(String orgId);
    String  getOrgId(String orgCode);
    String  getParentOrgId(String orgId);
    String  getOrgCode(String rwid);
    List<BdOrg> getTop1Org();

    String  getUserStr(List<String> users);
    /**
     * getUserStr is overloaded for a list, a set of Activiti identity links or a single string;
     * every overload returns a String.
     */
    String  getUserStr(Set<IdentityLink> links);
    String  getUserStr(String users);

    String getParentDeptId(String deptId);

    List<BdOrg>  findOrglist(String parentId,String resid,Boolean isallorg);

    BdOrg  getOrgInfoById(String orgid);

    /**
     * Besides the parent id this takes a key value, a start flag and an all-organisations flag.
     */
    List<OrgDeptTreeNode> findorgDeptListByParentId(String parentId, String keyvalue, String startFlag, Boolean isallorg);

    List<String> findAssignedsByCondition(String condition);

    List<BdOrg> findAllBdOrgsByPid(Map<String, Object> condition);

    /**
     * Declares a checked Exception, so callers of a drag move must handle failure.
     */
    void modifyDeptOnDrag(BdOrg bdOrg) throws Exception;

    List<OrgDeptTreeNode> findorgDeptListByKeyValue(String keyvalue,Boolean isnotuseddept, Boolean isallorg);

    List<BdOrg> findOrgByUser(String userid);

    Integer getOrgTotalCount();

    List<BdOrg> getOrgListByOpenId(String openId);
}
