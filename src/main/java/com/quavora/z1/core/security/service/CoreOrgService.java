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
    List<String> getDeptRolesUsers(String deptId, String roleId) throws SQLException;

    List<String> getUpDeptRolesUsers(String deptId, String roleId, Boolean lernshow) throws SQLException;

    Boolean hasRole(String currentUserId, String var) throws SQLException;
    List<String>  getUsers(String var) throws SQLException;
    List<String>  getUsersEx(String var,Object formvar) throws SQLException;
    List<String>  getAssignByExecSql(String varibale, Object formvar);
    Multimap<String, String>  getVaAssignByExecSql(String varibale, Map<String, Object> formvar);
    List<String>  getExecSql(String varibale);
    void  execSqlNoResult(String varibale, Object formvar);

    String  getUserCode(String userId);
    String  getRoleCode(String rwid);
    String  getDeptCode(String rwid);
    String  getDeptName(String deptId);
    String  getRoleName(String roleId);
    String  getOrgName(String orgId);
    String  getOrgId(String deptId);
    String  getParentOrgId(String orgId);
    String  getOrgCode(String rwid);
    List<BdOrg> getTop1Org();

    String  getUserStr(List<String> users);
    String  getUserStr(Set<IdentityLink> links);
    String  getUserStr(String users);

    String getParentDeptId(String deptId);

    List<BdOrg>  findOrglist(String userid,String type,Boolean showDis);

    BdOrg  getOrgInfoById(String orgid);

    List<OrgDeptTreeNode> findorgDeptListByParentId(String parentId, String showtype, String userId, Boolean flag);

    List<String> findAssignedsByCondition(String roleCode);

    List<BdOrg> findAllBdOrgsByPid(Map<String, Object> condition);

    void modifyDeptOnDrag(BdOrg Bbod) throws Exception;

    List<OrgDeptTreeNode> findorgDeptListByKeyValue(String userId,Boolean flag, Boolean flag1);

    List<BdOrg> findOrgByUser(String userid);

    Integer getOrgTotalCount();

    List<BdOrg> getOrgListByOpenId(String openId);
}
