/*
 * Repository for CoreApibbgl version records; every operation it has comes from BaseMapper.
 */
package com.quavora.z1.core.api.mapper;

import com.quavora.z1.core.api.entity.CoreApibbgl;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreApibbglMapper extends BaseMapper<CoreApibbgl> {
}
