package com.quavora.z1.core.plugs;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.plugs.entity.CORE_PLUGIN;

/**
 * 插件Service
 * PlugService.java
 *
 */
public interface PlugService extends BaseService<CORE_PLUGIN> {

}
