/*
 * MyBatis mapper for organisation rows, registered as a Spring repository bean. Besides the
 * BaseMapper operations it declares parallel Ext insert, update and delete statements. It also
 * offers top-level and parent-id listings and lookups by user id or open id.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.BdOrg;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BdOrgMapper extends BaseMapper<BdOrg> {
    /**
     * 删除指定组织
     * @param RWID
     * @return
     */
    @Override
    int deleteByPrimaryKey(@Param("RWID") String RWID);

    List<BdOrg> getTop1Org();

    List<BdOrg> selectAllBdOrgsByPid(Map<String, Object> param);

    /**
     * Binds its key under the same SQL name RWID as the overridden deleteByPrimaryKey.
     */
    int deleteByPrimaryKeyExt(@Param("RWID") String RWID);

    int insertExt(BdOrg record);

    int insertSelectiveExt(BdOrg record);

    int updateByPrimaryKeySelectiveExt(BdOrg record);

    int updateByPrimaryKeyExt(BdOrg record);

    List<BdOrg> selectOrgByUser(String userId);

    List<BdOrg> selectOrgsByOpenId(String openId);
}
