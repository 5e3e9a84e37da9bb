/*
 * Keeps roles at two levels: a main role row, and detail (mx) rows for each organization. A
 * non-blank org other than the fixed id 9C876276D8884BFF94DF343E2A4EED7D is handled through detail
 * rows, and that id or a blank org through the main row. Writes check role codes with
 * selectRoleByObjcode and refuse two fixed role ids. modify and removeByCon end by having
 * CoreUserServiceImpl refresh data derived from the role for that org. findAllRole reads through
 * RoleCache, and findAllOrgRoleEx builds an org and role list in memory.
 */
package com.quavora.z1.core.security.service.impl;

import com.google.common.collect.Lists;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.mapper.CoreRoleMapper;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.service.CoreRoleService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each write below clears all of RoleCache before it runs, so even a write that throws leaves the
 * cache empty for the next findAllRole.
 */
@CacheConfig(cacheNames = "RoleCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreRoleServiceImpl extends BaseServiceImpl<CoreRole> implements CoreRoleService {
    @Autowired
    private CoreRoleMapper coreRoleMapper;
    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;
    @Autowired
    private CoreUserServiceImpl coreUserServiceImpl;
    @Override
    public List<CoreRole> findRoleByCron(Map<String, Object> map) {
        return null;
    }
    @Override
    @CacheEvict(allEntries = true, beforeInvocation = true)
    public  int modify(CoreRole entity) throws Exception {
        String orgid = entity.getORGID();
        String objcode = entity.getOBJCODE();
        // objcode is dereferenced here, so it must be non-null; objcode "000" or either fixed role
        // id stops the edit before any query.
        if (objcode.equalsIgnoreCase("000") || "5E383DEF8BDF452CA17CB4FD31F659A9".equalsIgnoreCase(entity.getRWID())) {
            throw new Exception("不允许修改[所有人]角色");
        } else if("E555C6219EAD42A69C7DD216528B3F28".equalsIgnoreCase(entity.getRWID())){
            throw new Exception("不允许修改[系统管理员]角色");
        }
        List<CoreRole> listRole = coreRoleMapper.selectRoleByObjcode(objcode, orgid);
        // The code counts as taken if several roles in this org scope use it, or exactly one does
        // and it is another role; one match with the entity's own RWID means the role keeps its
        // code, so the edit goes on.
        Boolean rolecodeIsExist = listRole.size() > 1 || (listRole.size() == 1 && !listRole.get(0).getRWID().equals(entity.getRWID()));
        if (rolecodeIsExist) {
            throw new Exception("角色编号【" + objcode + "】已经存在，请重新填写角色编号！");
        }
        // In the detail-row branch the main role row is not written at all; only the fixed or
        // blank org updates it selectively.
        if(!StringUtils.isBlank(orgid) && !"9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
            //非根机构时，删除该机构下该角色的明细记录，插入新的部门角色明细
            coreRoleMapper.removeRolemxByOrgIdAndRoleId(entity.getORGID(), entity.getRWID());
            entity.setMXRWID(UtilServiceImpl.getUUID());
            entity.setMXVISIBILITY((short) 1);
            coreRoleMapper.insertRolemx(entity);

        }else{
            coreRoleMapper.updateByPrimaryKeySelective(entity);
        }
        // Both branches end here, with the raw orgid, and the method returns 0 either way.
        coreUserServiceImpl.refreshRoleNsAndDeptNsByRoleId(entity.getRWID(),orgid);
        return 0;
    }

    @Override
    @Cacheable(key = "#orgid+#isall+#condition")
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRole> findAllRole(String orgid, boolean isall,String condition) {
        if(StringUtils.isBlank(orgid)){
            orgid="9C876276D8884BFF94DF343E2A4EED7D";
        }
        return coreRoleMapper.getAllRoles(orgid, isall, condition);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<Map> findAllOrgRoleEx(String condition, Boolean isAllOrg) {
        List<Map> items = coreRoleMapper.getAllOrgRoles(condition);

        List<Map> orgs = Lists.newArrayList();
        List<Map> normalOrgRoles = Lists.newArrayList();
        // Items whose SYS_PARENTID is the fixed id become templates, and TYPE "ORG" items become
        // orgs; one item can be both.
        for (Map item : items) {
            if ("9C876276D8884BFF94DF343E2A4EED7D".equalsIgnoreCase((String) item.get("SYS_PARENTID"))) {
                normalOrgRoles.add(item);
            }
            if ("ORG".equalsIgnoreCase((String) item.get("TYPE"))) {
                orgs.add(item);
            }
        }

        // Each org but the fixed id gets a copy of every template not yet present: ROLEID "R1"
        // with org "O2" looks for RWID "R1O2", ignoring case. items may grow here because the
        // loops walk other lists, and findItem rescans items, so it also sees copies added
        // earlier.
        for (Map item : orgs) {
            String orgId = (String) item.get("RWID");
            if ("9C876276D8884BFF94DF343E2A4EED7D".equalsIgnoreCase(orgId))
                continue;
            for (Map role : normalOrgRoles) {
                String roleIdOrgId = ((String) role.get("ROLEID")) + orgId;
                if (null != findItem(items, roleIdOrgId)) {
                    continue;
                }
                // The copy keeps the template's other entries, while its RWID gets the org id
                // appended and both parent fields name the org.
                Map<String, Object> newRole = new HashMap<>(role);
                newRole.put("RWID", newRole.get("RWID") + orgId);
                newRole.put("SYS_PARENTID", orgId);
                newRole.put("SYS_PARENTS", orgId);
                items.add(newRole);
            }
        }

        // Dropping every item whose SYS_PARENTS holds the fixed id, templates included, goes
        // through the iterator so the list can shrink mid-walk.
        if (!isAllOrg) {
            Iterator<Map> it = items.iterator();
            while (it.hasNext()) {
                Map x = it.next();
                if (x.get("SYS_PARENTS").toString().contains("9C876276D8884BFF94DF343E2A4EED7D")) {
                    it.remove();
                }
            }

        }
        return items;
    }

    private Map findItem(List<Map> lst, String key) {
        for (Map item : lst) {
            if (key.equalsIgnoreCase((String) item.get("RWID")))
                return item;
        }
        return null;
    }

    @Override
    @CacheEvict( allEntries = true, beforeInvocation = true)
    public CoreRole addEntity(CoreRole coreRole) throws Exception {
        String orgid = coreRole.getORGID();
        String objcode = coreRole.getOBJCODE();
        // The first lookup rejects a code already used in this org scope; the second, with a null
        // org, finds the role at table level.
        List<CoreRole> listRole = coreRoleMapper.selectRoleByObjcode(objcode,orgid);
        if (listRole.size() > 0) {
            throw new Exception("角色编号【" + objcode + "】已经存在，请重新填写角色编号！");
        }
        listRole =  coreRoleMapper.selectRoleByObjcode(objcode,null);
        if (listRole.size()>0) {//表示该角色已经在角色表中存在，而不是部门角色中存在
            // An existing role keeps its own RWID: for a detail org only a visible detail row is
            // added, otherwise the main row is overwritten with a full updateByPrimaryKey.
            coreRole.setVISIBILITY((short)1);
            coreRole.setRWID(listRole.get(0).getRWID());
            if(!StringUtils.isBlank(orgid) && !"9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
                String mxrwid=UtilServiceImpl.getUUID();
                coreRole.setMXRWID(mxrwid);
                coreRole.setMXVISIBILITY((short)1);
                coreRole.setVISIBILITY((short)0);
                coreRoleMapper.insertRolemx(coreRole);
            }else{
                coreRole.setVISIBILITY((short)1);
                coreRoleMapper.updateByPrimaryKey(coreRole);
            }
        } else {
            //新的角色、新角色可能是机构角色或部门角色。
            coreRole.setVISIBILITY((short)1);
            // A new role always gets a main row, and for a detail org the detail row is inserted
            // first and the main row then goes in with VISIBILITY 0.
            if(!StringUtils.isBlank(orgid) && !"9C876276D8884BFF94DF343E2A4EED7D".equals(orgid)) {
                String mxrwid=UtilServiceImpl.getUUID();
                coreRole.setMXRWID(mxrwid);
                coreRole.setMXVISIBILITY((short)1);
                coreRole.setVISIBILITY((short)0);
                coreRoleMapper.insertRolemx(coreRole);
            }
            coreRoleMapper.insertSelective(coreRole);
        }
        return coreRole;
    }

    @Override
    @CacheEvict(allEntries = true, beforeInvocation = true)
    public RetVo removeByCon(Map<String, String> map) throws Exception {
        String orgId=map.get("ORGID");
        String roleId=map.get("ROLEID");
        if ("5E383DEF8BDF452CA17CB4FD31F659A9".equalsIgnoreCase(roleId)) {
            throw new Exception("不允许删除[所有人]角色");
        }else if("E555C6219EAD42A69C7DD216528B3F28".equalsIgnoreCase(roleId)){
            throw new Exception("不允许删除[系统管理员]角色");
       }
        CoreUserDept coreUserDept = new CoreUserDept();
        if(!StringUtils.isBlank(orgId) && !"9C876276D8884BFF94DF343E2A4EED7D".equals(orgId)) {
            coreUserDept.setORGID(orgId);
        }
        coreUserDept.setROLEID(roleId);
        List<CoreUserDept> list = coreUserDeptMapper.selectRoleIsUsed(coreUserDept);

        // A role in use returns an ERROR RetVo, not an exception, before anything is written, so
        // callers must check the state.
        if (list.size()>0)
                return RetVo.getNewInstance(RetVo.retstate.ERROR,"该角色已经在使用中，不能删除",null);
        if(!StringUtils.isBlank(orgId) && !"9C876276D8884BFF94DF343E2A4EED7D".equals(orgId)) {//删除一个部门的角色
            // Taking a role out of one org keeps the main row; only the fixed or blank org deletes
            // it by key.
            coreRoleMapper.removeRolemxByOrgIdAndRoleId(orgId, roleId);
            CoreRole coreRole = new CoreRole();
            coreRole.setMXRWID(UtilServiceImpl.getUUID());
            coreRole.setMXVISIBILITY((short)0);
            coreRole.setRWID(roleId);
            coreRole.setORGID(orgId);
            coreRoleMapper.insertRolemx(coreRole);//插入一条部门角色明细记录，该记录的可见性为0
        }else{
            coreRoleMapper.deleteByPrimaryKey(roleId);
        }
        coreUserServiceImpl.refreshRoleNsAndDeptNsByRoleId(roleId,orgId);
        return RetVo.getNewInstance(RetVo.retstate.OK,null,null);
    }



    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRole> findUnuseRoleByOrgid(String orgId) {
        return coreRoleMapper.selectEnableRoles(orgId);
    }

    @Override
    @CacheEvict( allEntries = true, beforeInvocation = true)
    public void modifyMx(CoreRole coreRole) {
        CoreRole mxRole = new CoreRole();
        mxRole.setMXRWID(coreRole.getMXRWID());
        mxRole.setMXVISIBILITY((short)1);
        coreRoleMapper.updateMxByPrimaryKeySelective(mxRole);
    }


}
