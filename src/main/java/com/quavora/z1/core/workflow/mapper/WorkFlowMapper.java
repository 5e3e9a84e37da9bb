/*
 * Spring-registered MyBatis mapper that gives the workflow layer its database queries. These cover
 * org, dept, role and user lookups by id, ancestry and code, workflow logs and comment updates,
 * process models found by function or menu, and per-user task lists. Each method runs the mapped
 * statement of the same name. Where @Param is present, its text is the name the SQL uses for that
 * argument. Methods taking a Map pass its keys straight through as statement parameters. execSql
 * and execSqlNoResult run whatever SQL text the caller builds.
 */
package com.quavora.z1.core.workflow.mapper;

import org.activiti.engine.impl.persistence.entity.ModelEntity;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;
import com.quavora.z1.core.workflow.entity.UserDeptRole;
import com.quavora.z1.core.workflow.entity.Workflowlog;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface WorkFlowMapper {

    /**
     * The statement reads the department id under the parameter name "detpid", so that spelling
     * must be kept if the SQL is not changed with it.
     */
    public List<UserDeptRole> getDeptRole(@Param("detpid") String deptId, @Param("condition") String condition) throws SQLException;

    public List<Workflowlog> getWorkflowlog(String procInstId) throws SQLException;

    public List<UserDeptRole> getUsers(@Param("condition") String condition) throws SQLException;

    public String getParentDeptid(String deptId);

    public String getUserName(String userId);

    public String getOrgName(String orgId);

    public String getOrgId(String parentId);

    public String getParentOrgId(String orgId);

    public String getDeptName(String deptId);

    public String getRoleName(String roleId, String orgId);

    public String getOrgCode(String orgId);

    public String getDeptCode(String deptId);

    public String getRoleCode(String roleId);

    public String getUserCode(String userId);

    /**
     * Each row comes back as a LinkedHashMap, so column order from the select list is kept when
     * callers iterate the row.
     */
    public List<LinkedHashMap<String, Object>> execSql(String sql);

    public void execSqlNoResult(String sql);

    /**
     * isallorg is a Boolean object, so the statement can receive null as well as true or false.
     */
    public List<BdOrg> getOrgs(@Param("RWID") String userId, @Param("condition") String condition,
                               @Param("isallorg") Boolean isallorg);

    /**
     * The id argument is bound as "sysParendId" and the search text as "keyvalue"; the statement
     * uses those names, not the Java ones.
     */
    public List<OrgDeptTreeNode> getOrgDeptTreeByParentId(@Param("sysParendId") String id,
                                                          @Param("keyvalue") String condition, @Param("startFlag") String startFlag,
                                                          @Param("isallorg") Boolean isallorg);

    public List<OrgDeptTreeNode> selectOrgDeptTreeByRWID(@Param("rwid") String userId);

    public Integer getRoleCount(@Param("orgId") String orgId, @Param("roleCode") String roleCode);

    public void updateComment(@Param("taskId") String taskId, @Param("processid") String processid,
                              @Param("comment") String comment);

    public void updateCommentById(@Param("id") String id, @Param("comment") String comment);

    public List<String> getAllAssignes(@Param("processid") String processid);

    public List<ModelEntity> getProcessModelByFunctionId(@Param("functionId") String functionId);

    public ModelEntity getProcessModelByMenuId(@Param("menuId") String menuId);

    public List<Map<String, Object>> selectDaib(@Param("wfUserid") String wfUserid);

    /**
     * The caller's Map becomes the parameter object, so its key names must match the names the
     * statement uses.
     */
    public List<Map<String, Object>> selectOrgRunTask(Map<String, Object> params);

    public List<Map<String, Object>> selectModelBykey(String key); // 模型信息 选取

    public List<String> selectAssigneds(@Param("condition") String condition);

    public List<OrgDeptTreeNode> selectOrgDept(@Param("keyvalue") String condition,
                                               @Param("isnotuseddept") Boolean isnotuseddept, @Param("isallorg") Boolean isallorg);

    /**
     * Returned as a primitive int, so the statement must always yield one numeric value.
     */
    public int selectTaskCountByUserid(@Param("userid") String userid);

    public List<Map<String, Object>> selectProcessIng(@Param("wfUserid") String wfUserid);

    public List<Map<String, Object>> selectProcessIngList(Map<String, Object> params);

    public List<Map<String, Object>> selectProcessEd(@Param("wfUserid") String wfUserid);

    public List<Map<String, Object>> selectProcessEdList(Map<String, Object> params);

    public List<Map<String, Object>> selectCopytoList(Map<String, Object> params);

    public List<Map<String, Object>> selectSelf(@Param("wfUserid") String wfUserid);

    public List<Map<String, Object>> selectParticipated(@Param("wfUserid") String wfUserid);


}
