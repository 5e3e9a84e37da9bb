/*
 * Stores user-department-role links; addEntity refuses to create duplicate rows, and the two
 * finders hand their arguments straight to CoreUserDeptMapper.
 */
package com.quavora.z1.core.security.service.impl;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.security.service.CoreUserDeptService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** <p>功能描述 用户-部门-角色</p>
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserDeptServiceImpl extends BaseServiceImpl<CoreUserDept> implements CoreUserDeptService {
    @Autowired
    private CoreUserDeptMapper coreUserDeptMapper;
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreUserDept> findUserDeptByUserid(String userid) {
       return coreUserDeptMapper.selectUserDeptByUserid(userid);
    }
    @Override
    public CoreUserDept addEntity(CoreUserDept coreUserDept) throws Exception{
        //插入前先检查是否有重复的数据，避免生产有重复的数据
        if (StringUtils.isBlank(coreUserDept.getRWID())){
            coreUserDept.setRWID(UtilServiceImpl.getUUID());
        }
        // RWID is filled before the lookup. Several matches abort with the entity as JSON in the
        // message, a single match is returned in place of inserting, and only no match leads to
        // insertSelective.
        List<CoreUserDept> list=coreUserDeptMapper.selectDataByCorn(coreUserDept);
        if (list.size() > 1){
            // The null second argument is the exception's cause.
            throw new Exception("用户部门表存在重复的记录，请检查！" +JSON.toJSONString(coreUserDept),null);
        }else if (list.size() ==1){
            return list.get(0);
        }
        coreUserDeptMapper.insertSelective(coreUserDept);
        return coreUserDept;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<Map<String, Object>> findUserDeptByCond(String userId, String roleId,String roleCode, String orgId,String deptId) throws Exception {
         return coreUserDeptMapper.selectUserDeptByCond(userId,roleId,roleCode,orgId,deptId);
    }
}
