/*
 * Saves system log entries through the log mapper, filling a missing id and creation time. When
 * the entry belongs to the logged-in user, it also fills that user's display names. The two lookup
 * methods pass straight to mapper queries on a table name.
 */
package com.quavora.manager.service.impl;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.log.mapper.CoreSyslogMapper;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreSyslogService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统日志服务（bean "CoreSyslogService"，LogServiceImpl / AspectLog / CoreSysLogController 使用）
 */
@Service("CoreSyslogService")
public class CoreSyslogServiceImpl extends BaseServiceImpl<CoreSyslog> implements CoreSyslogService {

	@Autowired
	private CoreSyslogMapper coreSyslogMapper;

	/**
	 * 写日志：独立事务，调用方回滚时日志仍保留；补齐时间及当前用户的名称信息
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public CoreSyslog addEntity(CoreSyslog entity) throws Exception {
		// Only a blank RWID is replaced, so a caller-supplied id is kept.
		if (StringUtils.isBlank(entity.getRWID())) {
			entity.setRWID(UtilServiceImpl.getUUID());
		}
		if (entity.getSYS_CREATETIME() == null) {
			entity.setSYS_CREATETIME(new Date());
		}
		UserVo user = null;
		// Any exception from the user lookup counts as no user, so the entry is still inserted,
		// just without the name fields.
		try {
			user = Context.getInstance().securityService.getCurrentUser();
		} catch (Exception e) {
			user = null;
		}
		// Names are copied only when the entry's USERID equals the current user's id, so an entry
		// written for another user is not stamped with the caller's names.
		if (user != null && StringUtils.equals(user.getId(), entity.getUSERID())) {
			entity.setYONGHMC(user.getName());
			entity.setZHANGHM(user.getCurrentUserCode());
			entity.setDANWMC(user.getCurrentOrgName());
			entity.setJUESMC(user.getCurrentRoleName());
			entity.setBUMMC(user.getCurrentDeptName());
		}
		coreSyslogMapper.insertSelective(entity);
		return entity;
	}

	@Override
	public List<Map<String, String>> findTableModel(String tableName) {
		return coreSyslogMapper.selectTableModel(tableName);
	}

	@Override
	public String findTableName(String tableName) {
		return coreSyslogMapper.selectTableName(tableName);
	}
}
