package com.quavora.z1.core.pagebuilder;

/**
 * 页面构建服务
 *
 */
public interface PageBuilderService {
    /**
     * 页面构建
     * @param pageModelId 页面模型ID
     */
    void build(String pageModelId);
}
