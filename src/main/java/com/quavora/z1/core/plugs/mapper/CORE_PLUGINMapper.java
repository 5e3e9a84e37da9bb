/*
 * Declares data access for CORE_PLUGIN records, adding no methods beyond those inherited from
 * BaseMapper.
 */
package com.quavora.z1.core.plugs.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.plugs.entity.CORE_PLUGIN;

import org.springframework.stereotype.Repository;

@Repository
public interface CORE_PLUGINMapper extends BaseMapper<CORE_PLUGIN> {
}
