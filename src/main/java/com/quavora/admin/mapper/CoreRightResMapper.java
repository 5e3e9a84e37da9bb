/*
 * MyBatis mapper for CORE_RIGHT_RES rows, with queries by user, organization and condition, and
 * two deletions driven by a CoreRightRes filter.
 */
package com.quavora.admin.mapper;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @描述：资源权限关联表 Mapper
 * 
 */
@Repository
public interface CoreRightResMapper extends BaseMapper<CoreRightRes> {

	List<CoreRightRes> selectByUser(CoreRightRes coreRightRes);


	/**
	 * Deletes the rows selected by the passed CoreRightRes and returns nothing, so callers get no
	 * count of removed rows.
	 */
	void deleyeByCron(CoreRightRes coreRightRes);




	List<CoreRightRes> selectNoAuthResByOrgid(String parentId);

	List<CoreRightRes> selectOrgidRightRes(String orgId);

	/**获取当前组分派给当前用户的菜单处理**/
	List<CoreRightRes> selectListByCondition(CoreRightRes resCondition);

	List<CoreRightRes> selectUserRights(String userId);

	/** 清除不在当前角色(用户组)的用户  */
	void deleyeByCronEx(CoreRightRes coreRightRes);
}
