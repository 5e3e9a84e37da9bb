/*
 * Lifecycle contract for a server component: start and stop, each of which may throw.
 */
package com.quavora.z1.core.im;

public interface ImServer{
    //服务启动
    void start() throws Exception;
    //停止服务
    void stop() throws Exception;
}
