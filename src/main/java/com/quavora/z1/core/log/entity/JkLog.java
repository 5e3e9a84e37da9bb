/*
 * Serializable entity that declares no fields, only its serial version identifier.
 */
package com.quavora.z1.core.log.entity;

import java.io.Serializable;

/**
 * 接口日志实体(LogMapper.saveErrorUserLog 批量写入)
 */
public class JkLog implements Serializable {

	private static final long serialVersionUID = 1L;

}
