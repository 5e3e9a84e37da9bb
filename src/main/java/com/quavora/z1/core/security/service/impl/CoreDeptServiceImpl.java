/*
 * Spring service for department records that runs every call in a transaction rolled back on any
 * Exception, and takes its generic create, read, update and delete operations from BaseServiceImpl
 * for BdDept.
 */
package com.quavora.z1.core.security.service.impl;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.mapper.BdDeptMapper;
import com.quavora.z1.core.security.service.CoreDeptService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Descriptions: 部门管理service实现类
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreDeptServiceImpl extends BaseServiceImpl<BdDept> implements CoreDeptService {

    @Autowired
    private BdDeptMapper bdDeptMapper;

    @Override
    public List<BdDept> findDeptsByCorn(Map<String, Object> map) {
        // The filter map goes unchanged to the mapper's selectList, so its keys must match what
        // that query reads.
        return bdDeptMapper.selectList(map);
    }
}
