package com.quavora.z1.core.log.entity;

import java.io.Serializable;

/**
 * 接口日志实体(LogMapper.saveErrorUserLog 批量写入)
 * 原表结构未知, 调用方未访问任何字段
 */
public class JkLog implements Serializable {

	private static final long serialVersionUID = 1L;

}
