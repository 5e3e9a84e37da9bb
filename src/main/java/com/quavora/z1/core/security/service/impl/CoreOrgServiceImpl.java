/*
 * Looks up organisation, department, role and user data to build workflow assignment lists, and
 * maintains the organisation tree. Lookups go through WorkFlowMapper, SqlExecutor or a
 * JdbcTemplate. The id-to-code getters store results in per-instance concurrent maps, and the
 * display-string builder stores them in a static map shared by all instances. Assignment strings
 * come from WorkFlowUtil.getUserAssign for each matched row, and any caller condition is forced to
 * start with AND before it is appended to SQL. Organisation writes keep the underscore-joined
 * SYS_PARENTS path and the leaf flag consistent, enforce unique codes, and call LicenseService
 * inside a transaction that rolls back on any Exception.
 */
package com.quavora.z1.core.security.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import org.activiti.engine.task.IdentityLink;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.security.mapper.BdDeptMapper;
import com.quavora.z1.core.security.mapper.BdOrgMapper;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.SqlUtils;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.entity.UserDeptRole;
import com.quavora.z1.core.workflow.mapper.WorkFlowMapper;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CoreOrgServiceImpl extends BaseServiceImpl<BdOrg>  implements CoreOrgService {

    @Autowired
    private BdOrgMapper bdOrgMapper;
    @Autowired
    WorkFlowMapper workFlowMapper;
        @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    SqlExecutor sqlExecutor;

    @Autowired
    private BdDeptMapper bdDeptMapper;

    /**
     * Per-instance caches keyed by id: users, roles, depts and orgs map an id to its code, and a
     * missing code is stored as an empty string. Only this class writes these private maps and
     * nothing removes entries, so a code changed in the database stays stale for the life of this
     * instance.
     */
    private Map<String,String> users = new ConcurrentHashMap<String, String>();
    private Map<String,String> roles = new ConcurrentHashMap<String, String>();
    private Map<String,String> depts = new ConcurrentHashMap<String, String>();
    private Map<String,String> orgs = new ConcurrentHashMap<String, String>();
    /**
     * Role-name cache keyed by roleId, an underscore and the org filter, so the same role is
     * cached separately with and without the filter.
     */
    private Map<String,String> roleNames = new ConcurrentHashMap<String, String>();

    /**
     * Caller conditions that do not start with this keyword get " AND " prepended, so they can
     * follow a WHERE clause that already ends in a predicate.
     */
    private static String SQLSTART = "AND";
    /**
     * Static cache of formatted assignment display strings, shared by every instance; only single
     * assignments are stored, never comma-joined lists.
     */
    private static Map<String,String> userStrCache = new HashMap<String, String>();
 	@Override
	public List<String> getDeptRolesUsers(String deptid,String condition) throws SQLException{
            List<String> ret = new ArrayList<String>();
            // The check trims and uppercases first, so "DEPTID='x'" becomes " AND DEPTID='x'"
            // while " and DEPTID='x'" is kept as is; a null condition throws NullPointerException.
            if(!condition.trim().toUpperCase().startsWith(SQLSTART))
            {
                condition = " "+SQLSTART+" "+condition;
            }
            // Each matched row becomes one assignment string through WorkFlowUtil.getUserAssign;
            // duplicates are kept here, unlike in getUsers.
            List<UserDeptRole> users = workFlowMapper.getDeptRole(deptid, condition);
            for(UserDeptRole u : users)
            {
                String s = WorkFlowUtil.getUserAssign(u);
                ret.add(s);
            }
            return ret;
	}
   
    @Override
	public List<String> getUpDeptRolesUsers(String deptId,String condition,Boolean recursion) throws SQLException{
        if(!condition.trim().toUpperCase().startsWith(SQLSTART))
        {
            condition = " "+SQLSTART+" "+condition;
        }
        List<String> ret = new ArrayList<String>();
        // Only the direct parent is queried first; a department with no parent yields an empty
        // list.
        String parentId = workFlowMapper.getParentDeptid(deptId);
        if(parentId==null)
        {
            return ret;
        }
        List<UserDeptRole> users = workFlowMapper.getDeptRole(parentId, condition);
        // When the parent has no matching rows, it is queried again through getDeptRolesUsers. If
        // that is still empty and recursion is true, the search climbs to the grandparent and
        // beyond until some level matches or the top is reached.
        if(users.size()==0)
        {
        	ret = getDeptRolesUsers(parentId,condition);
            if (ret.size()==0 && recursion){
            	ret = getUpDeptRolesUsers(parentId,condition,true);
            }

        }
        // This loop adds the parent's own matches; when the branch above ran, users is empty, so
        // the list from that branch is returned unchanged.
        for(UserDeptRole u : users)
        {
            String s = WorkFlowUtil.getUserAssign(u);
            ret.add(s);
        }
            return ret;
	}
   
    @Override
	public List<String> getUsers(String condition) throws SQLException{
            List<String> ret = new ArrayList<String>();
            if(!condition.trim().toUpperCase().startsWith(SQLSTART))
            {
                condition = " "+SQLSTART+" "+condition;
            }
            List<UserDeptRole> users = workFlowMapper.getUsers(condition);
            for(UserDeptRole u : users)
            {
                String str = WorkFlowUtil.getUserAssign(u);
                 // Duplicates are dropped by a linear indexOf check, keeping the order in which
                 // they were first seen.
                 if(ret.indexOf(str)==-1) {
                    ret.add(str);
                }
            }
            return ret;
	}
   
    @Override
	public List<String> getUsersEx(String condition, Object params) throws SQLException{
            List<String> ret = new ArrayList<String>();
            // The base query joins user, department and role links for users with ISPASSED=1 and
            // ISUSED=1; the outer "WHERE 1=1" lets the caller's condition be appended as an AND
            // clause.
            String sql  = "SELECT * FROM ("
			+ "\t\t\tSELECT B.ROLELEV,A.ORGID,T.USERID,R.ZHANGHM AS USERNAME,R.OBJCODE AS USERCODE,T.DEPTID,A.OBJCODE AS DEPTCODE,B.RWID AS ROLEID,B.OBJCODE AS ROLECODE,B.OBJNAME AS ROLENAME,A.SYS_PARENTID"
			+ "\t\t\tFROM CORE_USERDEPT T"
			+ "\t\t\tINNER JOIN CORE_USER R ON T.USERID=R.RWID"
			+ "\t\t\tINNER JOIN BD_DEPT A  ON A.RWID = T.DEPTID"
			+ "\t\t\tINNER JOIN CORE_ROLE B  ON B.RWID = T.ROLEID"
			 + "\t\t\tWHERE  R.ISPASSED=1 AND  R.ISUSED=1 "
			 + "\t\t\t) A WHERE  1=1 ";
            if(!condition.trim().toUpperCase().startsWith(SQLSTART)){
                condition = " "+SQLSTART+" "+condition;
            }
                    //处理sql参数占位符中的单引号
            condition = condition.replaceAll("'#\\{","#\\{").replaceAll("\\}'", "\\}");
            // Example: "AND ORGID='#{orgId}'" becomes "AND ORGID=#{orgId}", so the placeholder is
            // no longer enclosed in a quoted literal before the statement runs with params.
            sql = sql+condition;
            List<UserDeptRole> users = sqlExecutor.selectList(sql, params,UserDeptRole.class);
            for(UserDeptRole u : users)
            {
                String str = WorkFlowUtil.getUserAssign(u);
                if(ret.indexOf(str)==-1) {
                    ret.add(str);
                }
            }
            return ret;
	}
   
    /**
     * Returns the first entry in insertion order; an empty map throws NoSuchElementException from
     * next().
     */
    public <K,V> Map.Entry<K, V> getHead(LinkedHashMap<K, V> map) {
        return map.entrySet().iterator().next();
    }
    @Override
	public List<String> getAssignByExecSql(String sql, Object params){
            //处理sql参数占位符中的单引号
            sql = sql.replaceAll("'#\\{","#\\{").replaceAll("\\}'", "\\}");
            // Only the first key from each row's key iterator is read and cast to String, then the
            // loop breaks; other columns are ignored, and a non-string value throws
            // ClassCastException.
            List<Map<String, Object>> result = sqlExecutor.selectList(sql, params);
            List<String> rets = new ArrayList<String>();
            for(Map<String, Object> row : result)
            {
                for (Iterator iterator = row.keySet().iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    rets.add((String)row.get(key));
                    break;
                }
            }
            return rets;
	}
   
    @Override
	public List<String> getExecSql(String sql) {
            // Rows are LinkedHashMaps, so the first key taken is the first entry in the order the
            // mapper filled the row; its value is cast to String.
            List<LinkedHashMap<String, Object>> result = workFlowMapper.execSql(sql);
            List<String> rets = new ArrayList<String>();
            for(LinkedHashMap<String, Object> row : result)
            {
                for (Iterator iterator = row.keySet().iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    rets.add((String)row.get(key));
                    break;
                }
            }
            return rets;
	}
   
    @Override
	public Boolean hasRole(String orgId, String roleCode) throws SQLException{
            // True when the mapper's count for the org and role code is above zero; a null count
            // would throw NullPointerException on intValue.
            return workFlowMapper.getRoleCount(orgId, roleCode).intValue()>0;
	}
   
    @Override
	public Multimap<String, String> getVaAssignByExecSql(String sql, Map<String, Object> params){
		final Multimap<String, String> ret = ArrayListMultimap.create();
		// Named parameters such as :orgId are bound from params. Each row adds its first column's
		// value under that column's name, so all values share one key; two rows of column USERID
		// give USERID -> [u1, u2].
		new NamedParameterJdbcTemplate(jdbcTemplate).query(sql, params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				ResultSetMetaData md = rs.getMetaData();
                ret.put(md.getColumnName(1), rs.getString(1));
			}
			
		});
            return ret ;
	}
   
    @Override
	public void execSqlNoResult(String sql, Object params) {
            sqlExecutor.update(sql, params);
	}
   
    @Override
	public String getRoleCode(String roleId) {
            // A cached value may be the empty string that stands for a missing code, so the first
            // call for an unknown id returns null and later calls return "".
            if(roles.containsKey(roleId))
            {
                return roles.get(roleId);
            }
            String ret = workFlowMapper.getRoleCode(roleId);
            roles.put(roleId, (ret==null) ? "":ret);
            return ret;
	}
   
    @Override
	public String getOrgName(String orgId) {
            return workFlowMapper.getOrgName(orgId);
	}
   
    @Override
	public String getDeptName(String deptId) {
            return workFlowMapper.getDeptName(deptId);
	}
   
    /*
    角色名称，获取角色名称需要根据机构过滤（缓存按角色和过滤的机构分开）
    */
    @Override
	public String getRoleName(String roleId) {
            // Requires a current user. The role name is filtered by the fixed org id unless the
            // user's current org is that id, in which case a null filter is passed.
            UserVo user = Context.getInstance().securityService.getCurrentUser();
            String orgid = "9C876276D8884BFF94DF343E2A4EED7D";
            if ("9C876276D8884BFF94DF343E2A4EED7D".equalsIgnoreCase(user.getCurrentOrgId())){
                orgid = null;
            }
            // Example: role R1 for a user in another org uses key "R1_" plus the fixed id, while a
            // user in the fixed org uses "R1_null".
            if (roleNames.containsKey(roleId + "_" + orgid)){
                return roleNames.get(roleId + "_" + orgid);
            }

            String ret = workFlowMapper.getRoleName(roleId,orgid); 
            roleNames.put(roleId + "_" + orgid, (ret==null) ? "":ret);
            return ret;
	}
   
    @Override
	public String getDeptCode(String deptId) {
            if(depts.containsKey(deptId))
            {
                return depts.get(deptId);
            }
            String ret = workFlowMapper.getDeptCode(deptId);
            depts.put(deptId, (ret==null) ? "":ret);
            return ret;
	}
   
    @Override
	public String getUserCode(String userId) {
            if(users.containsKey(userId))
            {
                return users.get(userId);
            }
            String ret = workFlowMapper.getUserCode(userId);
            users.put(userId, (ret==null) ? "":ret);
            return ret;
	}
   
    @Override
	public  String getOrgCode(String orgId) {
            if(orgs.containsKey(orgId))
            {
                return orgs.get(orgId);
            }
            String ret = workFlowMapper.getOrgCode(orgId);
            orgs.put(orgId, (ret==null) ? "":ret);
            return ret;
	}
   
    @Override
	public String getUserStr(String assigneds) {
        String ret = "";
        
        if(userStrCache.containsKey(assigneds))
        {
            return userStrCache.get(assigneds);
        }
        
        // A comma-separated list is split, each part is formatted recursively, and the parts are
        // rejoined with commas; the joined result is not cached, only its parts.
        if(assigneds.contains(","))
        {
            for(String s : assigneds.split(","))
            {
                ret = (ret=="") ? getUserStr(s) : ret+","+getUserStr(s);
            }
            return ret;
        }
        
        // A single assignment needs at least four underscore-separated parts in the order org,
        // dept, role, user; fewer throws ArrayIndexOutOfBoundsException.
        String[] ids = assigneds.split("_");
        String orgId = ids[0];
        String deptId = ids[1];
        String roleId = ids[2];
        String userId = ids[3];

        String deptname = workFlowMapper.getDeptName(deptId);
        String username = workFlowMapper.getUserName(userId);
        String roleName = workFlowMapper.getRoleName(roleId,orgId);

        // Builds "user(role-dept)" with blanks for missing parts: user U1, role Manager and dept
        // Sales give "U1(Manager-Sales)", and with no department the result is "U1(Manager)".
        ret = String.format("%s(%s%s)",(username==null)?"":username,(roleName==null)?"":roleName, (deptname==null)?"":("-"+deptname));
            
        
        userStrCache.put(assigneds, ret);
        
        return ret;
	}
   
   
    @Override
	public String getUserStr(List<String> assigneds) {
        String ret = "";
        for(String u : assigneds)
        {
            // Each entry may itself be a comma list, which the String overload expands.
            ret = (ret=="") ? getUserStr(u) : ret+","+getUserStr(u);
        }
        return ret;
	}
   
    @Override
	public String getUserStr(Set<IdentityLink> assigneds) {
        String ret = "";
        for(IdentityLink u : assigneds)
        {
            // Only the user id of each identity link is formatted, so the links must carry user
            // ids in the underscore assignment format.
            ret = (ret=="") ? getUserStr(u.getUserId()) : ret+","+getUserStr(u.getUserId());
        }
        return ret;
	}
   

 @Override
    public String getParentDeptId(String deptId){
        return workFlowMapper.getParentDeptid(deptId);
    }

    @Override
    public String getOrgId(String orgCode) {
        return workFlowMapper.getOrgId(orgCode);
    }

    @Override
    public String getParentOrgId(String orgId){
        // A null org id returns null without a query.
        if(null == orgId)
            return null;
        else {
            return workFlowMapper.getParentOrgId(orgId);
        }
    }
    @Override
    public List<BdOrg> findOrglist(String parentId,String resid,Boolean isallorg){
        String rootName = "root";
        // The literal "root", in any case, means top level and is passed to the mapper as a null
        // parent.
        if (null!=parentId && parentId.equalsIgnoreCase(rootName)){
            parentId = null;
        }
        String condition = null;
        //获取resid指定的数据范围

        if (StringUtils.isNotBlank(resid)){
            condition = SqlUtils.getCondition(resid);
            if (StringUtils.isBlank(condition)){
                String findOrgKey = "ORG";
                condition =SqlUtils.getConditionByKey(resid,findOrgKey);
            }
        }

        return workFlowMapper.getOrgs(parentId,condition,isallorg);
    }

    @Override
    public BdOrg getOrgInfoById(String id)
    {
        return bdOrgMapper.selectByPrimaryKey(id);
    }

    @Override
    public List<BdOrg> getOrgListByOpenId(String openId)
    {
        return bdOrgMapper.selectOrgsByOpenId(openId);
    }

    @Override
    public List<BdOrg> getTop1Org()
    {
        return null;
    }

    @Override
    public List<OrgDeptTreeNode> findorgDeptListByParentId(String parentId, String keyvalue, String startFlag, Boolean isallorg) {
        return workFlowMapper.getOrgDeptTreeByParentId(parentId,keyvalue,startFlag,isallorg);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BdOrg addEntity(BdOrg bdOrg) throws Exception {
        // A blank id gets a fresh UUID before the path is built, because the path ends with this
        // id.
        String rwid = bdOrg.getRWID();
        if (StringUtils.isBlank(rwid)){
            rwid = UtilServiceImpl.getUUID();
            bdOrg.setRWID(rwid);
        }
        String pid = bdOrg.getSYS_PARENTID();

        // A top-level org gets its own id as its path. A child org marks its parent as non-leaf
        // and appends "_" plus the new id to the SYS_PARENTS the caller supplied, so "P1" becomes
        // "P1_N1".
        if (StringUtils.isBlank(pid)){
            bdOrg.setSYS_PARENTS(rwid);
        }else {
            // Child orgs may not be added under the fixed org id.
            if (pid.equals("9C876276D8884BFF94DF343E2A4EED7D")){
                throw new  Exception("通用机构下不允许增加子机构");
            }
            BdOrg newBdOrg = new BdOrg();
            newBdOrg.setRWID(pid);
            newBdOrg.setSYS_ISLEAF((short)0);
            bdOrgMapper.updateByPrimaryKeySelective(newBdOrg);
            bdOrg.setSYS_PARENTS(bdOrg.getSYS_PARENTS()+"_"+rwid);
        }

        // Code uniqueness is checked before any insert, so a duplicate fails without writing
        // anything.
        checkforyusuanm(bdOrg);
        // The main insert runs before the creation time and creator are set, so those two values
        // reach only the extension insert.
        bdOrgMapper.insertSelective(bdOrg);
        bdOrg.setSYS_CREATETIME(new Date());
        bdOrg.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
        bdOrgMapper.insertSelectiveExt(bdOrg);
        /*
        判断注册数量
         */
        LicenseService.checkAddOrg(bdOrg);
        return bdOrg;
    }

    private void checkforyusuanm(BdOrg bdOrg) throws Exception {
        // A new org has no stored row, so an empty BdOrg is compared instead. The check runs only
        // when the code is non-null and differs from the stored one, so saving an org with its
        // unchanged code does not collide with itself.
        BdOrg oldbdOrg = bdOrgMapper.selectByPrimaryKey(bdOrg.getRWID());
        if (null==oldbdOrg){
            oldbdOrg = new BdOrg();
        }
        if (null!=bdOrg.getOBJCODE() && !bdOrg.getOBJCODE().equals(oldbdOrg.getOBJCODE()) ){
            if (bdOrgMapper.selectList(ImmutableMap.of("OBJCODE",bdOrg.getOBJCODE())).size()>0){
                throw new Exception("机构代码["+bdOrg.getOBJCODE()+"]已经存在，请重新填写");
            }
        }
    }

    @Override
    public List<String> findAssignedsByCondition(String condtion) {
        return workFlowMapper.selectAssigneds(condtion);
    }

    @Override
    public List<BdOrg> findAllBdOrgsByPid(Map<String, Object> params) {
        if(params.containsKey("RWID"))
        {
            // Wraps the id in % wildcards under the key parentid and writes it into the caller's
            // map.
            String parentid = "%"+params.get("RWID").toString()+"%";
            params.put("parentid", parentid);
        }
        return bdOrgMapper.selectAllBdOrgsByPid(params);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int modify(BdOrg entity) throws Exception {
        checkforyusuanm(entity);
        // The extension row is updated before the main row, and both updates run in the same
        // transaction.
        bdOrgMapper.updateByPrimaryKeySelectiveExt(entity);
        int ret = bdOrgMapper.updateByPrimaryKeySelective(entity);
        LicenseService.checkAddOrg(entity);
        return ret;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int removeById(String id) throws Exception {
        // The per-id config flag chooses the mode. A value of "1" sets SYS_STATUS to 1 and keeps
        // the rows. Any other value, including null, deletes the extension row and then the main
        // row, and returns the main delete count.
        String value = Context.getInstance().config.getConfig(id,"A0ACBE9981744B54956E6F0E42CA0A83");
        if (!"1".equals(value)){
            //物理删除
            bdOrgMapper.deleteByPrimaryKeyExt(id);
            return bdOrgMapper.deleteByPrimaryKey(id);
        }else {
            BdOrg org = new BdOrg();
            org.setRWID(id);
            org.setSYS_STATUS((short)1);
            return bdOrgMapper.updateByPrimaryKeySelective(org);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modifyDeptOnDrag(BdOrg bdOrg) throws Exception {
        // The license check runs before any write here, unlike in addEntity and modify.
        LicenseService.checkAddOrg(bdOrg);
        bdOrgMapper.updateByPrimaryKeySelective(bdOrg);
        Map<String, Object> params = new HashMap<>(1);
        params.put("parentid",bdOrg.getRWID());
        // The results may include the dragged org itself, which the loop skips.
        List<BdOrg> childBdDepts = bdOrgMapper.selectAllBdOrgsByPid(params);
        for (BdOrg childBdDept : childBdDepts){
            if (childBdDept.getRWID().equals(bdOrg.getRWID())){
                continue;
            }
            String sysParents = childBdDept.getSYS_PARENTS();
            // Rebases each descendant by finding the dragged org's id at position p in the old
            // path and keeping only the text after p + 32. For an old path "A_X_C" with a
            // 32-character X, "_C" is kept and the new path is the dragged org's path plus "_C".
            int position = sysParents.indexOf(bdOrg.getRWID());
            sysParents = bdOrg.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
            childBdDept.setSYS_PARENTS(sysParents);
            bdOrgMapper.updateByPrimaryKeySelective(childBdDept);
        }
    }

    /*
      根据关键词模糊查询机构部门
     */
    @Override
    public List<OrgDeptTreeNode> findorgDeptListByKeyValue(String keyvalue,Boolean isnotuseddept,Boolean isallOrg){
        List<OrgDeptTreeNode> newdataList =  new ArrayList<OrgDeptTreeNode>();
        List<OrgDeptTreeNode> dataList =workFlowMapper.selectOrgDept(keyvalue,isnotuseddept,isallOrg);
        String rwids = "";
        String orgids = "";
        // When nothing matches, the method returns null rather than an empty list.
        if (dataList.size()==0){
            return null;
        }
        //加上父RWID
        for (OrgDeptTreeNode node:dataList){
            String sysparents = node.getSYS_PARENTS();
            if (sysparents==null){
                continue;
            }
            // Each id on the node's path is collected once as a quoted item ending in a comma, so
            // path "A_B" adds "'A','B',". The contains test searches for the id as a substring of
            // the whole string.
            String[] sysparentslist =  sysparents.split("_");
            for (String rwid:sysparentslist){
                if (!rwids.contains(rwid)){
                  rwids = rwids + "'" + rwid +"',";
                }
            }
            String orgid = node.getORGID();
            // Department nodes also add the ancestor ids of their org, and they are not added to
            // orgids; only org nodes reach that list.
            if (!node.getEXPANDPROPERTY().equals("org")){
                //部门节点：加上所属机构的父RWID
                BdOrg bdOrg = bdOrgMapper.selectByPrimaryKey(orgid);
                if (bdOrg!=null){
                    sysparents = bdOrg.getSYS_PARENTS();
                    sysparentslist = sysparents.split("_");
                    for (String rwid:sysparentslist){
                        if (!rwids.contains(rwid)){
                            rwids = rwids + "'" + rwid +"',";
                        }
                    }
                }
                continue;
            }
            orgids = orgids + "'" + orgid + "',";
        }
        // Trailing commas are trimmed, leaving lists such as 'A','B'.
        if (rwids.length()>0){
            rwids = rwids.substring(0,rwids.length()-1);
        }
        if (orgids.length()>0){
            orgids = orgids.substring(0,orgids.length()-1);
            // Departments are fetched only when at least one org node matched, and they are placed
            // before the orgs looked up by rwids.
            List<OrgDeptTreeNode> deptTreeNodesList = bdDeptMapper.selectDeptTreeByOrgids(orgids,rwids);
            newdataList.addAll(deptTreeNodesList);
        }
        List<OrgDeptTreeNode> orgTreeNodesList = workFlowMapper.selectOrgDeptTreeByRWID(rwids);
        newdataList.addAll(orgTreeNodesList);
        // The first element of the combined list is dropped.
        if (newdataList.size()>0){
            newdataList.remove(0);
        }
        return newdataList;
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {
        // Every id is checked before anything is deleted, so one failed check stops the whole
        // batch.
        for (String id:ids){
            checkfordel(id);
        }
        return super.removeByIds(ids);
    }

    private void checkfordel(String id) throws Exception {
        BdOrg org = bdOrgMapper.selectByPrimaryKey(id);
        // An id with no stored org passes the check.
        if (org==null){
            return;
        }
        if ("9C876276D8884BFF94DF343E2A4EED7D".equals(id)){
            throw new Exception("选择的记录中包含有通用机构不能一起删除！");
        }
        // Any child org blocks deletion; the query uses no data-range condition and includes all
        // orgs.
        List<BdOrg> list = workFlowMapper.getOrgs(org.getRWID(),null,true);
        if (list.size()>0){
            throw new Exception("机构["+org.getOBJNAME()+"]存在下属机构，请先删除下属机构！");
        }
        Map<String, Object> map = new HashMap<>(2);
        // Any department whose ORGID is this org also blocks deletion.
        map.put("ORGID",org.getRWID());
        map.put("ORGID",org.getRWID());
        List<BdDept> bdeptlist = bdDeptMapper.selectList(map);
        if (bdeptlist.size()>0){
            throw new Exception("机构["+org.getOBJNAME()+"]已经存在部门，请先删除部门再删除该机构！");
        }
    }

    @Override
    public List<BdOrg> findOrgByUser(String userId) {
        return bdOrgMapper.selectOrgByUser(userId);
    }

    @Override
    public Integer getOrgTotalCount() {
        return bdOrgMapper.selectTotalCount();
    }
}
