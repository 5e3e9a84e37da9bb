package com.quavora.z1.core.base;

/**
 * 平台上下文基类：启动时 init，关闭时 unInit
 */
public abstract class BaseAbstractContextImpl implements ManagerService {
}
