/*
 * MyBatis mapper for department rows, registered with Spring through @Repository. It extends the
 * shared BaseMapper with four queries: a sort lookup, filtered lists, an organisation/department
 * tree, and a bulk leaf-flag update.
 */
package com.quavora.z1.core.security.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BdDeptMapper extends BaseMapper<BdDept> {

    String selectMaxSortByOrgid(String orgid);

    List<BdDept> selectListBdDept(Map<String, Object> param);

    List<OrgDeptTreeNode> selectDeptTreeByOrgids(@Param("orgids") String orgids,@Param("rwids") String rwids);

    int updateIsLeaf();
}
