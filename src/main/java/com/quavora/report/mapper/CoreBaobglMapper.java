/*
 * Repository mapper for CoreBaobgl records; all its operations come from BaseMapper.
 */
package com.quavora.report.mapper;

import com.quavora.report.entity.CoreBaobgl;
import com.quavora.z1.core.base.BaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CoreBaobglMapper extends BaseMapper<CoreBaobgl> {

}
