/*
 * Data-access interface for CoreGroup rows, adding nothing beyond BaseMapper's inherited
 * operations.
 */
package com.quavora.admin.mapper;

import com.quavora.admin.entity.CoreGroup;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreGroupMapper extends BaseMapper<CoreGroup> {


}
