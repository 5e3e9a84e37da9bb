package com.quavora.z1.core.api.service;

import com.quavora.z1.core.api.entity.CoreApiItem;
import com.quavora.z1.core.api.entity.CoreApigl;
import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;

import java.util.Map;

/**
 * Of the methods declared here, only getLogs declares no checked exception.
 */
public interface CoreApiService extends BaseService<CoreApigl> {
    void commit(CoreApigl entity,String desc,Integer type) throws Exception;

    /**
     * Both ids are plain strings, so swapping them still compiles; pass the API id first.
     */
    void rollBack(String apiId,String revisionId) throws Exception;

    String changeJsonId(String json) throws Exception;

    RetPageVo getLogs(Map<String,Object> params);

    /**
     * 获取API信息
     * @param url
     * @return
     * @throws Exception
     */
    public CoreApiItem getApi(String url) throws Exception;

    /**
     * 依据请求 API 信息 获取配置的 脚本信息 并解析执行
     * @param url
     * @param params
     * @return
     * @throws Exception
     */
    RetVo runApi(String url, Map<String, Object> params) throws Exception;
}
