/*
 * Data-access interface for CoreGroupRole rows, extending BaseMapper.
 */
package com.quavora.admin.mapper;

import com.quavora.admin.entity.CoreGroupRole;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @描述：路由角色部门规则 Mapper
 * 
 */
@Repository
public interface CoreGroupRoleMapper extends BaseMapper<CoreGroupRole> {


	/**
	 * Uses the passed CoreGroupRole as the filter and returns the matching rows.
	 */
	List<CoreGroupRole> findDataByCron(CoreGroupRole obj);




}
