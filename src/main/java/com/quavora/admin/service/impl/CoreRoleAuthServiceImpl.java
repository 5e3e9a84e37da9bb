/*
 * Saves, reads and removes right grants held through CoreRightResMapper, where each grant hangs
 * off a role-dept id obtained from coreUserDeptService.addEntity. findUserAuth resolves up to four
 * such ids (common role, org, dept, user) through getSqlCondition, which reuses one CoreUserDept
 * and adds a field at each step. The resolved ids are stored on the query object before
 * selectByUser runs. saveUserAuth upserts grants by role-dept id and resource. removeauth deletes
 * grants for one or more role-dept ids. Reads are cached in RightResCache, and writes clear the
 * whole cache.
 */
package com.quavora.admin.service.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.quavora.admin.entity.CoreGroupRole;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.admin.mapper.CoreGroupRoleMapper;
import com.quavora.admin.mapper.CoreRightResMapper;
import com.quavora.admin.service.CoreRoleAuthService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.service.CoreUserDeptService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 权限资源 服务实现类
 * </p>
 * 
 */
@Service
@Transactional(rollbackFor = { Exception.class })
@CacheConfig(cacheNames = "RightResCache")
public class CoreRoleAuthServiceImpl implements CoreRoleAuthService {

    @Autowired
    private CoreRightResMapper coreRightResMapper;

    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;

    @Autowired
    CoreUserDeptService coreUserDeptService;

    @Autowired
    private CoreGroupRoleMapper coreGroupRoleMapper;


    // Short codes written into AUTH_TYPE by saveUserAuth, picked from the first input's fields.
    public enum AuthType {
        // 公共角色
        commonRole((short) 1),
        // 单位角色
        orgRole((short) 2),
        // 单位下部门角色
        detpRole((short) 3),
        // 公共角色下用户
        userAuth((short) 4);
        private Short value;

        private AuthType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    // The cache key is the concatenation of seven query fields, and only OK results are cached, so
    // errors are retried on the next call.
    @Override
    @Cacheable(key = "#coreAuthRes.getORGID()+#coreAuthRes.getROLEID()+#coreAuthRes.getDEPTID()+#coreAuthRes.getROLE_DEP_ID()+#coreAuthRes.getUSERID()+#coreAuthRes.getAUTH_VALUE()+#coreAuthRes.getCondition()",
            unless = "#result.getState().name() != 'OK'")
    @Transactional(propagation = Propagation.SUPPORTS)
    public RetVo findUserAuth(CoreRightRes coreAuthRes) {
        String orgid = coreAuthRes.getORGID();
        String userid = coreAuthRes.getUSERID();
        String deptid = coreAuthRes.getDEPTID();
        String roleid = coreAuthRes.getROLEID();
        String usedeptid = coreAuthRes.getROLE_DEP_ID();
        // roleid is the only required input.
        if (StringUtils.isBlank(roleid))
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "错误的查询参数，请检查角色id是否为空", null);
        // Fills NORORGROLEID, GROUPID, ORGROLEID, ORGDEPTROLEID and ORGDEPTUSERROLEID on
        // coreAuthRes, which selectByUser then reads.
        RetVo retVo = getSqlCondition(orgid, userid, deptid, roleid, usedeptid, coreAuthRes);
        if (retVo.getState() == RetVo.retstate.ERROR)
            return retVo;

        List<CoreRightRes> listCurUserAuth = coreRightResMapper.selectByUser(coreAuthRes);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", listCurUserAuth);
    }

    // Each lookup adds one field to the same CoreUserDept. Example with org O1, dept D1 and user
    // U1: (fixed org, R), then (O1, R), then (O1, R, D1), then (O1, R, D1, U1). The first error is
    // returned immediately, and otherwise the last OK result is returned.
    private RetVo getSqlCondition(String orgid, String userid, String deptid, String roleid, String usedeptid,
            CoreRightRes coreAuthRes) {
        String orgroleid = null;
        CoreUserDept coreUserdept = new CoreUserDept();
        // The first lookup always uses the fixed org and the role, giving the role's common id.
        coreUserdept.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        coreUserdept.setROLEID(roleid);
        RetVo retVo = getuserdeptid(coreUserdept);
        if (retVo.getState() == RetVo.retstate.ERROR)
            return retVo;
        String normalorgroleid = (String) retVo.getObj();
        if(StringUtils.isNotBlank(normalorgroleid)) {
            coreAuthRes.setNORORGROLEID(normalorgroleid);
        }
        if(StringUtils.isNotBlank(normalorgroleid)){
            CoreGroupRole coreGroupRole = new CoreGroupRole();
            coreGroupRole.setROLE_DEP_ID(normalorgroleid);
            // GROUPID is set only when exactly one group role matches. Zero or several matches
            // leave it unset.
            List<CoreGroupRole> list = coreGroupRoleMapper.findDataByCron(coreGroupRole);
            if(list.size() == 1) {
                coreAuthRes.setGROUPID(list.get(0).getGROUP_ID());
            }
        }
        // The fixed org and a blank org both leave ORGROLEID null. A blank org also keeps the
        // fixed org on the lookup object for the next steps.
        if ("9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
            orgroleid = null;
        } else if (StringUtils.isNotBlank(orgid)) {
            coreUserdept.setORGID(coreAuthRes.getORGID());
            retVo = getuserdeptid(coreUserdept);
            if (retVo.getState() == RetVo.retstate.ERROR)
                return retVo;
            orgroleid = (String) retVo.getObj();
        }
        coreAuthRes.setORGROLEID(orgroleid);
        String orgdeptroleid = null;
        if (StringUtils.isBlank(deptid)) {
            orgdeptroleid = null;
        } else {
            // The ORGID from the step before carries over, so this lookup is org plus role plus
            // dept.
            coreUserdept.setDEPTID(deptid);
            retVo = getuserdeptid(coreUserdept);
            if (retVo.getState() == RetVo.retstate.ERROR)
                return retVo;
            orgdeptroleid = (String) retVo.getObj();
        }
        coreAuthRes.setORGDEPTROLEID(orgdeptroleid);
        String orgdeptuserroleid = null;
        if (StringUtils.isBlank(userid)) {
            orgdeptuserroleid = null;
        } else {
            // An explicit ROLE_DEP_ID is used as the user-level id without a lookup. Otherwise
            // USERID is added to the fields already set.
            if (StringUtils.isBlank(usedeptid)) {
                coreUserdept.setUSERID(userid);
                retVo = getuserdeptid(coreUserdept);
                if (retVo.getState() == RetVo.retstate.ERROR)
                    return retVo;
                orgdeptuserroleid = (String) retVo.getObj();
            } else {
                orgdeptuserroleid = usedeptid;
            }
        }
        coreAuthRes.setORGDEPTUSERROLEID(orgdeptuserroleid);
        // Runs after every lookup, so a blank ORGID is defaulted only on the query object and
        // never in the lookups.
        if (StringUtils.isBlank(orgid))
            coreAuthRes.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        return retVo;
    }

    // The first element alone decides the role-dept id and auth type for the whole batch. An empty
    // or null list is an OK no-op.
    @Override
    @CacheEvict(allEntries = true)
    public RetVo saveUserAuth(List<CoreRightRes> coreRightRess) throws Exception {
        if (coreRightRess == null || coreRightRess.size() == 0)
            return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
        CoreRightRes coreRightResFrist = coreRightRess.get(0);
        String roledeptid = coreRightResFrist.getROLE_DEP_ID();
        AuthType authtype = null;
        // Priority is user, then dept, then a non-fixed org, then common. A blank org counts as
        // the fixed org.
        if (StringUtils.isBlank(roledeptid)) {
            String orgid = coreRightResFrist.getORGID();
            if (StringUtils.isBlank(orgid))
                orgid = "9C876276D8884BFF94DF343E2A4EED7D";
            String userid = coreRightResFrist.getUSERID();
            String roleid = coreRightResFrist.getROLEID();
            String deptid = coreRightResFrist.getDEPTID();
            if (StringUtils.isNotBlank(userid))
                authtype = AuthType.userAuth;
            else if (StringUtils.isNotBlank(deptid))
                authtype = AuthType.detpRole;
            else if (StringUtils.isNotBlank(orgid) && !orgid.equals("9C876276D8884BFF94DF343E2A4EED7D"))
                authtype = AuthType.orgRole;
            else
                authtype = AuthType.commonRole;
            CoreUserDept coreUserDept = new CoreUserDept();
            coreUserDept.setORGID(orgid);
            coreUserDept.setDEPTID(deptid);
            coreUserDept.setUSERID(userid);
            coreUserDept.setROLEID(roleid);
            // Gets the role-dept id for this combination from coreUserDeptService, and its RWID
            // becomes the target.
            coreUserDept = coreUserDeptService.addEntity(coreUserDept);
            roledeptid = coreUserDept.getRWID();
        } else {
            // A given ROLE_DEP_ID is always stored as userAuth.
            authtype = AuthType.userAuth;
        }
        List<String> roledeptids;
        // A comma list is trimmed and empty parts are dropped: "a, b,,c" gives a, b and c.
        if (roledeptid.indexOf(",") > -1) {
            roledeptids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(roledeptid);
        } else {
            roledeptids = Lists.newArrayList(roledeptid);
        }
        for (String roleDeptId : roledeptids) {
            for (CoreRightRes coreRightRes : coreRightRess) {
                CoreRightRes newCoreRightRes = new CoreRightRes();
                newCoreRightRes.setROLE_DEP_ID(roleDeptId);
                newCoreRightRes.setRES_ID(coreRightRes.getRES_ID());
                // Upserts on role-dept id plus RES_ID. A missing pair inserts the caller's object
                // with a new RWID. An existing pair updates only AUTH_VALUE on the first match.
                // For several ids, the same input object is overwritten and inserted again for
                // each one.
                List<CoreRightRes> newCoreRightResList = coreRightResMapper.selectListByCondition(newCoreRightRes);
                if (newCoreRightResList.size() == 0) {
                    String rwid = UtilServiceImpl.getUUID();
                    coreRightRes.setROLE_DEP_ID(roleDeptId);
                    coreRightRes.setRWID(rwid);
                    coreRightRes.setAUTH_TYPE(authtype.getValue());
                    coreRightResMapper.insertSelective(coreRightRes);
                } else {
                    CoreRightRes updCoreRightRes = newCoreRightResList.get(0);
                    updCoreRightRes.setAUTH_VALUE(coreRightRes.getAUTH_VALUE());
                    coreRightResMapper.updateByPrimaryKeySelective(updCoreRightRes);
                }
            }
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    // 通过入参获取userdeptid（同一入参对象逐级复用，上一级新建记录时取的RWID不带到下一级）
    private RetVo getuserdeptid(CoreUserDept coreUserdept) {
        // Any exception from addEntity becomes an ERROR RetVo carrying its message. On success the
        // role-dept id is returned in obj.
        String userdeptid = null;
        coreUserdept.setRWID(null);
        try {
            userdeptid = coreUserDeptService.addEntity(coreUserdept).getRWID();
        } catch (Exception e) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "请检查参数配置," + e.getMessage(), null);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, "", userdeptid);
    }

    // With an RWID, this deletes the grants of that single role-dept. Without one, it deletes
    // grants for every user-dept row matching the other fields, and does nothing when none match.
    @Override
    @CacheEvict(allEntries = true)
    public void removeauth(CoreUserDept coreUserDept) {
        if (StringUtils.isNotBlank(coreUserDept.getRWID())) {
            CoreRightRes record = new CoreRightRes();
            record.setROLE_DEP_ID(coreUserDept.getRWID());
            coreRightResMapper.deleyeByCron(record);
        } else {
            List<CoreUserDept> listCoreUserDept = coreUserDeptMapper.selectDataByCorn(coreUserDept);
            for (CoreUserDept newcoreUserDept : listCoreUserDept) {
                CoreRightRes record = new CoreRightRes();
                record.setROLE_DEP_ID(newcoreUserDept.getRWID());
                coreRightResMapper.deleyeByCron(record);
            }
        }
    }
}
