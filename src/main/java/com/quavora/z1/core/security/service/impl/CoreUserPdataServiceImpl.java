/*
 * Keeps each user's private data, keyed by a usage-scene id and a user id; a missing user id is
 * taken from the current login. modify updates by RWID when one is given and otherwise hands over
 * to modifyByUidAndUpdId. That method keeps one row per user and scene, updating it or inserting
 * the first. Writes clear all of userPdataCache before they run, and findListByUidAndUpdId reads
 * through that cache.
 */
package com.quavora.z1.core.security.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.CoreUserPdata;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.mapper.CoreUserPdataMapper;
import com.quavora.z1.core.security.service.CoreUserPdataService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 用户私有数据表
 **/
@CacheConfig(cacheNames = "userPdataCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreUserPdataServiceImpl extends BaseServiceImpl<CoreUserPdata> implements CoreUserPdataService {

    private static final Logger logger = LoggerFactory.getLogger(CoreUserPdataServiceImpl.class);

    @Autowired
    private CoreUserPdataMapper coreUserPdataMapper;

    @Override
    @CacheEvict(beforeInvocation = true, allEntries = true)
    public int modifyByUidAndUpdId(CoreUserPdata userPdata) throws Exception {
        // The scene id is checked first. A blank user id is then filled from the current user, and
        // a missing login or blank id aborts.
        if (StringUtils.isBlank(userPdata.getUPD_SHIYCJID())) {
            logger.error("用户私有数据使用场景id不能为空 entity = {}", JSONObject.toJSONString(userPdata));
            throw new Exception("用户私有数据使用场景id不能为空");
        }
        if (StringUtils.isBlank(userPdata.getUPD_USERID())) {
            UserVo currentUser = Context.getInstance().securityService.getCurrentUser();
            if (null == currentUser || StringUtils.isBlank(currentUser.getId())) {
                logger.error("用户登录已过期，无法获取用户id", JSONObject.toJSONString(userPdata));
                throw new Exception("用户登录已过期，无法获取用户id");
            }
            userPdata.setUPD_USERID(currentUser.getId());
        }
        // A null or zero count means no row yet for this user and scene: a new RWID replaces any
        // given one, the row is inserted and 1 is returned. Otherwise the update count by user and
        // scene is returned.
        Long total = coreUserPdataMapper.getCountByUidAndUpdId(userPdata.getUPD_USERID(), userPdata.getUPD_SHIYCJID());
        if (null == total || 0 == total) {
            userPdata.setRWID(UtilServiceImpl.getUUID());
            // The insert goes through the service fetched from Context, not this. Its checks are
            // repeated there and pass, since both ids are set by now.
            CoreUserPdataService coreUpdService = Context.getInstance().getBean(CoreUserPdataServiceImpl.class);
            coreUpdService.addEntity(userPdata);
            return 1;
        }
        return coreUserPdataMapper.updateByUidAndUpdId(userPdata);
    }

    @Override
    @CacheEvict(allEntries = true, beforeInvocation = true)
    public int modify(CoreUserPdata entity) throws Exception {
        if (StringUtils.isNotBlank(entity.getRWID())) {
            return coreUserPdataMapper.updateByPrimaryKeySelective(entity);
        } else {//只保留一条记录，不能删除了再插入一条新记录
            // Reached only with a blank RWID, so the upsert decides between updating and
            // inserting.
            return this.modifyByUidAndUpdId(entity);
        }
    }

    @Override
    @CacheEvict(allEntries = true, beforeInvocation = true)
    public CoreUserPdata addEntity(CoreUserPdata entity) throws Exception {
        // Unlike the upsert path, a given RWID is kept and only a blank one is generated; the
        // scene and user rules match.
        if (StringUtils.isBlank(entity.getRWID())) {
            entity.setRWID(UtilServiceImpl.getUUID());
        }
        if (StringUtils.isBlank(entity.getUPD_SHIYCJID())) {
            logger.error("用户私有数据使用场景id不能为空 entity = {}", JSONObject.toJSONString(entity));
            throw new Exception("用户私有数据使用场景id不能为空");
        }
        if (StringUtils.isBlank(entity.getUPD_USERID())) {
            UserVo currentUser = Context.getInstance().securityService.getCurrentUser();
            if (null == currentUser || StringUtils.isBlank(currentUser.getId())) {
                throw new Exception("用户登录已过期，无法获取用户id");
            }
            entity.setUPD_USERID(currentUser.getId());
        }
        coreUserPdataMapper.insertSelective(entity);
        return entity;
    }

    @Override
    @Cacheable(key = "#updId+'_'+#userId")
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreUserPdata> findListByUidAndUpdId(String updId, String userId) throws Exception {
        Map<String, Object> params = new HashMap<>(2);
        if (StringUtils.isBlank(updId)) {
            throw new Exception("用户私有数据使用场景id不能为空");
        }
        if (StringUtils.isBlank(userId)) {
            throw new Exception("用户id不能为空");
        }
        params.put("UPD_SHIYCJID", updId);
        params.put("UPD_USERID", userId);
        return coreUserPdataMapper.selectList(params);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public int findCountByCommet(String themeId) {
        return coreUserPdataMapper.selectCountByCommet(themeId);
    }
}
