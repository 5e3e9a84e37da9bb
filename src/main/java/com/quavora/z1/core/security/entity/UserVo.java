/*
 * Holds the state of one signed-in user: the user record, the user's department-role rows in
 * roleCursor, the granted right resources, and the current org, dept and role. setRightRes stores
 * the resource list and rebuilds curRightResMap from it, and getExistRightRes answers from that
 * map. Rights must therefore go through setRightRes for lookups to see them. The role and dept
 * string getters derive comma-joined, duplicate-free values from roleCursor on each call, and
 * clone gives a copy whose map can be rebuilt without touching the original's.
 */
package com.quavora.z1.core.security.entity;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String tokenId;
	private CoreUser userCursor = new CoreUser();
	private List<CoreUserDept> roleCursor = new ArrayList<CoreUserDept>();
	private List<CoreRightRes> rightRes = new ArrayList<CoreRightRes>();
	/**
	 * Derived from rightRes by setRightRes: it holds only entries whose AUTH_VALUE is "1", keyed
	 * by RESRWID. setCurRightResMap replaces it directly without touching rightRes, so the two can
	 * then disagree.
	 */
	private Map<String, CoreRightRes> curRightResMap = new HashMap<String, CoreRightRes>();
	private String id;
	private String name;
	private String currentUserCode;
	private String currentOrgId;
	private String currentOrgName;
	private String currentOrgJianName;
	private String currentDeptId;
	private String currentDeptName;
	private String currentRoleId;
	private String currentRoleCode;
	private String currentRoleName;
	private String currentOrgCode;
	private ZlUserToken.ClientType clientType;
	private String loginUrl;
	private Integer currentRoleLev;
	private Integer currentRoleDataRightLev;
	private Short currentOrgIsLeaf;
	private String currentDeptCode;
	private Short isPassed;
	private Short isUsed;
	private String openId;

	/**
	 * Shallow copy through Object.clone; only curRightResMap gets a fresh HashMap. That matters
	 * because setRightRes clears the map in place, and without the copy it would also empty the
	 * original's map. userCursor, roleCursor and rightRes stay shared, and if cloning fails the
	 * stack trace is printed and null is returned.
	 */
	public Object clone() {
		UserVo userVo = null;
		try {
			userVo = (UserVo) super.clone();
			userVo.curRightResMap = new HashMap<String, CoreRightRes>(curRightResMap);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return userVo;
	}

	public String getCurrentOrgCode() {
		return currentOrgCode;
	}

	public void setCurrentOrgCode(String currentOrgCode) {
		this.currentOrgCode = currentOrgCode;
	}

	public CoreUser getUserCursor() {
		return userCursor;
	}

	public void setUserCursor(CoreUser userCursor) {
		this.userCursor = userCursor;
	}

	public List<CoreUserDept> getRoleCursor() {
		return roleCursor;
	}

	public void setRoleCursor(List<CoreUserDept> rolelist) {
		this.roleCursor = rolelist;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrentOrgId() {
		return currentOrgId;
	}

	public void setCurrentOrgId(String currentOrgId) {
		this.currentOrgId = currentOrgId;
	}

	public String getCurrentOrgName() {
		return currentOrgName;
	}

	public void setCurrentOrgName(String currentOrgName) {
		this.currentOrgName = currentOrgName;
	}

	/**
	 * Returns "" rather than null when no current dept is set.
	 */
	public String getCurrentDeptId() {
		return (currentDeptId != null) ? currentDeptId : "";
	}

	public void setCurrentDeptId(String currentDeptId) {
		this.currentDeptId = currentDeptId;
	}

	public String getCurrentDeptName() {
		return currentDeptName;
	}

	public void setCurrentDeptName(String currentDeptName) {
		this.currentDeptName = currentDeptName;
	}

	public String getCurrentRoleId() {
		return currentRoleId;
	}

	public void setCurrentRoleId(String currentRoleId) {
		this.currentRoleId = currentRoleId;
	}

	public String getCurrentRoleCode() {
		return currentRoleCode;
	}

	public void setCurrentRoleCode(String currentRoleCode) {
		this.currentRoleCode = currentRoleCode;
	}

	public String getCurrentRoleName() {
		return currentRoleName;
	}

	public void setCurrentRoleName(String currentRoleName) {
		this.currentRoleName = currentRoleName;
	}

	public String getCurrentUserCode() {
		return currentUserCode;
	}

	public void setCurrentUserCode(String currentUserCode) {
		this.currentUserCode = currentUserCode;
	}

	public ZlUserToken.ClientType getClientType() {
		return clientType;
	}

	public void setClientType(ZlUserToken.ClientType clientType) {
		this.clientType = clientType;
	}

	public String getCurrentOrgJianName() {
		return currentOrgJianName;
	}

	public void setCurrentOrgJianName(String currentOrgJianName) {
		this.currentOrgJianName = currentOrgJianName;
	}

	/**
	 * Returns the name field as is, so the result is null when no name was set.
	 */
	public String toString() {
		return this.getName();
	}

	/**
	 * Returns null for an unknown rwid and also for a resource whose AUTH_VALUE was not "1" when
	 * setRightRes last ran.
	 */
	public CoreRightRes getExistRightRes(String rwid) {
		return curRightResMap.get(rwid);
	}

	public List<CoreRightRes> getRightRes() {
		return rightRes;
	}

	/**
	 * Clears the map and then refills it from the new list. Example: A with AUTH_VALUE "1" and B
	 * with "0" leave only A in the map. A null list leaves the map empty, and when two entries
	 * share a RESRWID the later one wins.
	 */
	public void setRightRes(List<CoreRightRes> rightRes) {
		this.rightRes = rightRes;
		curRightResMap.clear();
		if (this.rightRes != null) {
			for (CoreRightRes coreRightRes : this.rightRes) {
				if ("1".equals(coreRightRes.getAUTH_VALUE())) {
					curRightResMap.put(coreRightRes.getRESRWID(), coreRightRes);
				}
			}
		}
		System.out.println(curRightResMap);
	}

	public void setCurRightResMap(Map<String, CoreRightRes> curRightResMap) {
		this.curRightResMap = curRightResMap;
	}

	/**
	 * setRightRes(null) empties the lookup map and sets rightRes to null. The following assignment
	 * then replaces that null with an empty list, so getRightRes and getPhoneRightRes get a list
	 * to iterate.
	 */
	public void cleanRightres() {
		this.setRightRes(null);
		rightRes = new ArrayList<CoreRightRes>();
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public Integer getCurrentRoleLev() {
		return currentRoleLev;
	}

	public void setCurrentRoleLev(Integer currentRoleLev) {
		this.currentRoleLev = currentRoleLev;
	}

	/**
	 * Scans the full rightRes list, not just the authorised map entries, and keeps those whose
	 * SYS_PARENTS contains the given id string. rightRes must be non-null here; after
	 * cleanRightres the result is an empty list.
	 */
	public List<CoreRightRes> getPhoneRightRes() {
		List<CoreRightRes> list = this.getRightRes();
		List<CoreRightRes> returnList = new ArrayList<CoreRightRes>();
		for (CoreRightRes coreRightRes : list) {
			if (coreRightRes.getSYS_PARENTS() != null && coreRightRes.getSYS_PARENTS().indexOf("9FF5D291011D4ADAA88C60616117B90A") > -1) {
				returnList.add(coreRightRes);
			}
		}
		return returnList;
	}

	public Short getCurrentOrgIsLeaf() {
		return currentOrgIsLeaf;
	}

	public void setCurrentOrgIsLeaf(Short currentOrgIsLeaf) {
		this.currentOrgIsLeaf = currentOrgIsLeaf;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getCurrentDeptCode() {
		return currentDeptCode;
	}

	public void setCurrentDeptCode(String currentDeptCode) {
		this.currentDeptCode = currentDeptCode;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public Short getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Short isUsed) {
		this.isUsed = isUsed;
	}

	public Short getIsPassed() {
		return isPassed;
	}

	public void setIsPassed(Short isPassed) {
		this.isPassed = isPassed;
	}

	public Integer getCurrentRoleDataRightLev() {
		return currentRoleDataRightLev;
	}

	public void setCurrentRoleDataRightLev(Integer currentRoleDataRightLev) {
		this.currentRoleDataRightLev = currentRoleDataRightLev;
	}

	/**
	 * Collects distinct ROLEID values in list order and joins them with commas, dropping nulls.
	 * Example: rows (R1,D1), (R1,D2), (R2,D1) give "R1,R2". A null roleCursor gives null, and an
	 * empty one gives "".
	 */
	public String getRoleIds() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				if (!ret.contains(udp.getROLEID())) {
					ret.add(udp.getROLEID());
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return null;
	}

	/**
	 * Same pattern as getRoleIds, over ROLECODE.
	 */
	public String getRoleCodes() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				if (!ret.contains(udp.getROLECODE())) {
					ret.add(udp.getROLECODE());
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return null;
	}

	/**
	 * Same pattern as getRoleIds, over DEPTID, with the same null and empty results.
	 */
	public String getDetptIds() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				if (!ret.contains(udp.getDEPTID())) {
					ret.add(udp.getDEPTID());
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return null;
	}

	/**
	 * Same pattern as getRoleIds, over DEPTCODE.
	 */
	public String getDetptCodes() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				if (!ret.contains(udp.getDEPTCODE())) {
					ret.add(udp.getDEPTCODE());
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return null;
	}

	/**
	 * Builds one dept_role key per row and deduplicates the keys. A null dept becomes "", and a
	 * null role concatenates as "null". Example: (D1,R1), (D1,R1), (null,R2) give "D1_R1,_R2".
	 * Unlike getRoleIds, a null roleCursor returns "" here.
	 */
	public String getRoleDetpIds() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				String id = (udp.getDEPTID() == null ? "" : udp.getDEPTID()) + "_" + udp.getROLEID();
				if (!ret.contains(id)){
					ret.add(id);
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return "";
	}

	/**
	 * Same pairing as getRoleDetpIds, using DEPTCODE and ROLECODE.
	 */
	public String getRoleDetpCodes() {
		if (roleCursor != null) {
			List<String> ret = Lists.newArrayList();
			for (CoreUserDept udp : roleCursor) {
				String code = (udp.getDEPTCODE() == null ? "" : udp.getDEPTCODE()) + "_" + udp.getROLECODE();
				if (!ret.contains(code)){
					ret.add(code);
				}
			}
			return Joiner.on(",").skipNulls().join(ret);
		}
		return "";
	}
	
	/**
	 * Untyped list that starts empty; this class only stores it and hands it back.
	 */
	private List<?> orgCursor = Lists.newArrayList();
	
	public List<?> getOrgCursor() {
		return orgCursor;
	}
	
	public void setOrgCursor(List<?> orgCursor) {
		this.orgCursor = orgCursor;
	}
	
}
