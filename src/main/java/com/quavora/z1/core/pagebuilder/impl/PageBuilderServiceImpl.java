/*
 * Spring service that implements the page-building contract and joins the managed-service
 * lifecycle, providing init, unInit and a build step for the page model with the given ID.
 */
package com.quavora.z1.core.pagebuilder.impl;

import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.pagebuilder.PageBuilderService;

import org.springframework.stereotype.Service;

/*
 *
 * 页面构建实现类
 *
 */
@Service
public class PageBuilderServiceImpl implements ManagerService, PageBuilderService {
    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    /**
     * 页面构建
     *
     * @param pageModelId 页面模型ID
     */
    @Override
    public void build(String pageModelId) {

    }
}
