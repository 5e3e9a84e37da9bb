/*
 * Maintains a department tree on top of the generic base service, keeping each row's SYS_PARENTS
 * path, sort value and start flag in step with its parent. Adding, dragging and editing build a
 * path from the parent's path plus the department's own id. Dragging and editing then walk the
 * rows the mapper returns for that parent id, rewriting their path or copying the start flag.
 * Removing, and setting the start flag to 0, are refused while users are still linked to the
 * department. Every mutating method ends with updateIsLeaf once the tree has changed.
 */
package com.quavora.admin.service.impl;

import com.google.common.base.Splitter;
import com.quavora.admin.service.BdDeptService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdDept;
import com.quavora.z1.core.security.entity.CoreUserDept;
import com.quavora.z1.core.security.mapper.BdDeptMapper;
import com.quavora.z1.core.security.mapper.CoreUserDeptMapper;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in one transaction that also rolls back on checked exceptions, so a
 * refusal partway through a list undoes the departments already removed in the same call.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class BdDeptServiceImpl  extends BaseServiceImpl<BdDept> implements BdDeptService {
	@Autowired
	private BdDeptMapper bdDeptMapper;
	@Autowired
	private CoreUserDeptMapper coreUserDeptMapper;
	@Override
	public void removeByObjs(List<BdDept> bdDepts) throws Exception {
		// Defaults to physical deletion. An organization config value of exactly "1" switches the
		// whole batch to setting SYS_STATUS to 1, and only the first department's ORGID is
		// consulted.
		boolean isReallyDel=true;
		
		if(bdDepts != null && bdDepts.size() > 0) {
			String orgid = bdDepts.get(0).getORGID();
			String value = Context.getInstance().config.getConfig(orgid, "A0ACBE9981744B54956E6F0E42CA0A83");
			
			if("1".equals(value)) {
				isReallyDel = false;
			}
		}
		
		for (BdDept bdDept : bdDepts) {
			CoreUserDept coreUserDept = new CoreUserDept();
			coreUserDept.setDEPTID(bdDept.getRWID());
			List<CoreUserDept> list = coreUserDeptMapper.selectDeptHasUser(coreUserDept);
			if (list.size() > 0) {
				throw new Exception("部门【" + list.get(0).getDEPTNAME() + "】下还有人员，请先移除人员！");
			}
			if(isReallyDel) {
				removeById(bdDept.getRWID());
			}else {
				bdDept.setSYS_STATUS((short)1);
				bdDeptMapper.updateByPrimaryKeySelective(bdDept);
			}
		}
		bdDeptMapper.updateIsLeaf();
	}

	@Override
	public BdDept addEntity(BdDept bddept) throws Exception {
		String rwid = bddept.getRWID();
		//rwid为空，为新增数据，需要新建一个id
		if (StringUtils.isBlank(rwid)) {
			rwid = UtilServiceImpl.getUUID();
			bddept.setRWID(rwid);
		}
		String pid = bddept.getSYS_PARENTID();
		//如果没有父id，则新属性代表rwid本身
		if(StringUtils.isBlank(pid)) {
			bddept.setSYS_PARENTS(rwid);
		}else {
			//更新父节点为非叶子节点
			BdDept pBddept=new BdDept();
			pBddept.setRWID(pid);
			pBddept.setSYS_ISLEAF((short)0);
			// Goes through this class's modify, so the user check is skipped because STARTFLAG is
			// unset, but the child cascade and the leaf refresh still run.
			modify(pBddept);
			bddept.setSYS_PARENTS(bddept.getSYS_PARENTS()+"_"+rwid);
		}
		if (bddept.getSYS_SORT() == null) {
			Double sort = getMaxSortByOrgid(bddept.getORGID());
			// Unboxes and increments, so a current maximum of 3.0 yields 4.0, and an organization
			// with no departments gets 1.0 because the maximum falls back to "0".
			sort++;
			bddept.setSYS_SORT(sort);
		}
		bdDeptMapper.insertSelective(bddept);
		bdDeptMapper.updateIsLeaf();
		return bddept;
	}

	@Override
	public Double getMaxSortByOrgid(String orgid) {
		String value = bdDeptMapper.selectMaxSortByOrgid(orgid);
		value = value == null ? "0" : value;
		return Double.valueOf(value);
	}
	
	@Override
	public List<BdDept> findList(Map<String, Object> params) {
		if(params.containsKey("RWID")) {
			String key = (String) params.get("RWID");
			// Turns a comma-separated id string into an array for the mapper; for example, "a,
			// b,,c" becomes [a, b, c].
			List<String> keylist = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(key);
			
			params.put("RWID", keylist.toArray());
		}
		
		return this.bdDeptMapper.selectList(params);
	}
	
	@Override
	public void modifyDeptOnDrag(BdDept bdDept) throws Exception {
		String parentId = bdDept.getSYS_PARENTID();

		if(StringUtils.isNotBlank(parentId)) {
			//根据父id查询父元素数据
			BdDept parentDept = bdDeptMapper.selectByPrimaryKey(parentId);
			//根据父节点路径生成自身路径
			bdDept.setSYS_PARENTS(parentDept.getSYS_PARENTS()+"_"+bdDept.getRWID());
		}else {
			//父为空，给属性添加自己的id
			bdDept.setSYS_PARENTS(bdDept.getRWID());
		}
		bdDeptMapper.updateByPrimaryKeySelective(bdDept);
		//生成并保存子数据属性
		Map<String, Object> map=new HashMap<String, Object>(2);
		map.put("ORGID", bdDept.getORGID());
		map.put("SYS_PARENTID", bdDept.getRWID());
		List<BdDept> childbdDeptList = bdDeptMapper.selectList(map);
		for (BdDept childBdDept : childbdDeptList) {
			//子的id与查询数据的id一样
			if(childBdDept.getRWID().equals(bdDept.getRWID())) {
				continue;
			}
			String sysParents = childBdDept.getSYS_PARENTS();
			int position = sysParents.indexOf(bdDept.getRWID());
			// Keeps only what follows the 32 characters that start where this department's id
			// appears, and puts the new path in front. With 32-character ids, oldPrefix_D_C
			// becomes newPath_C.
			sysParents = bdDept.getSYS_PARENTS()+sysParents.substring(position+32,sysParents.length());
			childBdDept.setSYS_PARENTS(sysParents);
			bdDeptMapper.updateByPrimaryKeySelective(childBdDept);
		}
		bdDeptMapper.updateIsLeaf();
	}

	@Override
	public List<BdDept> findDeptsByCorn(Map<String, Object> params) {
		return this.bdDeptMapper.selectListBdDept(params);
	}

	@Override
	public int modify(BdDept bdDept)  throws Exception {
		Short used = bdDept.getSTARTFLAG();
		Short flag = 0;
		// Only an explicit start flag of 0 triggers the user check; a null flag compares unequal
		// and skips it.
		if (flag.equals(used)) {
			CoreUserDept coreUserDept = new CoreUserDept();
			coreUserDept.setDEPTID(bdDept.getRWID());
			List<CoreUserDept> list = coreUserDeptMapper.selectDeptHasUser(coreUserDept);
			if (list.size() > 0) {
				throw new Exception("部门【" + list.get(0).getDEPTNAME() + "】下还有人员，请先移除人员，再把部门停用！");
			}
		}
		super.modify(bdDept);
		//级联更新子部门的启用状态
		Map<String, Object> map=new HashMap<String, Object>(2);
		map.put("ORGID", bdDept.getORGID());
		map.put("SYS_PARENTID", bdDept.getRWID());
		List<BdDept> childbdDepts = bdDeptMapper.selectList(map);
		for (BdDept childBdDept : childbdDepts) {
			if(childBdDept.getRWID().equals(bdDept.getRWID())) {
				continue;
			}
			// Copies this department's start flag onto each returned child row, even when the
			// caller left it null.
			childBdDept.setSTARTFLAG(bdDept.getSTARTFLAG());
			bdDeptMapper.updateByPrimaryKeySelective(childBdDept);
		}
		bdDeptMapper.updateIsLeaf();
		// Always returns 0 and discards the count from the base update.
		return 0;
	}			
	
}
