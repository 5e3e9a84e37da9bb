/*
 * Adds the current date to a parameter map under a fixed CURRENT_ key. When someone is logged in,
 * it also adds that user's id, name, code, organization, department and role values under CURRENT_
 * keys, so data source SQL can bind them.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.service.CoreDataSourceService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

import java.util.Date;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 数据源服务实现：数据源SQL可直接引用 #{CURRENT_USERID}、#{CURRENT_ORGID} 等当前用户变量
 */
@Service
public class CoreDataSourceServiceImpl implements CoreDataSourceService {

	@Override
	public void initParams(Map<String, Object> params) {
		// Every call is putIfAbsent, so a value the caller already put under the same key wins;
		// for example, a passed CURRENT_ORGID is kept.
		params.putIfAbsent("CURRENT_DATE", new Date());
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// Without a logged-in user, only CURRENT_DATE is added.
		if (user == null) {
			return;
		}
		params.putIfAbsent("CURRENT_USERID", user.getId());
		params.putIfAbsent("CURRENT_USERNAME", user.getName());
		params.putIfAbsent("CURRENT_USERCODE", user.getCurrentUserCode());
		params.putIfAbsent("CURRENT_ORGID", user.getCurrentOrgId());
		params.putIfAbsent("CURRENT_ORGCODE", user.getCurrentOrgCode());
		params.putIfAbsent("CURRENT_ORGNAME", user.getCurrentOrgName());
		params.putIfAbsent("CURRENT_DEPTID", user.getCurrentDeptId());
		params.putIfAbsent("CURRENT_DEPTCODE", user.getCurrentDeptCode());
		params.putIfAbsent("CURRENT_DEPTNAME", user.getCurrentDeptName());
		params.putIfAbsent("CURRENT_ROLEID", user.getCurrentRoleId());
		params.putIfAbsent("CURRENT_ROLECODE", user.getCurrentRoleCode());
	}
}
