/*
 * Deprecated contract for putting shared variables into a template model, given the current
 * request.
 */
package com.quavora.z1.core.freemarker;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public interface ZlFreeMarkerService {
    //注册公共变量到模板
    void setParamsToView(Map<String, Object> map, HttpServletRequest request );
}
