/*
 * Repository for CoreApigl records that adds to BaseMapper a count by parent id, which removeByIds
 * checks before deleting.
 */
package com.quavora.z1.core.api.mapper;

import com.quavora.z1.core.api.entity.CoreApigl;
import com.quavora.z1.core.base.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CoreApiglMapper extends BaseMapper<CoreApigl> {
    int selectChildCountByPid(@Param("RWID") String rwid);
}
