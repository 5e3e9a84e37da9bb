/*
 * Keeps a tree of resource rows through CoreResMapper, each row holding its parent id in
 * SYS_PARENTID and an underscore-joined path of ids in SYS_PARENTS, plus per-org detail rows
 * written through the Coreresmx mapper calls. An edit made with no selected org, with the fixed
 * org id, or with the row's own org as SELORGID changes the core_res row itself. Any other
 * selected org only touches detail rows. When modify changes a row's RELE_RES_ID, it re-syncs
 * right entries read from the linked page model's JSON. removeById, modify, addEntity and
 * doPageModelRights clear all of RightResCache, which getEntity and findNotLoginFunctions fill.
 */
package com.quavora.admin.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.admin.service.CoreResService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 权限资源 服务实现类
 * </p>
 *
 */
@CacheConfig(cacheNames = "RightResCache")
@Service
@Transactional(rollbackFor = {Exception.class})
public class CoreResServiceImpl extends BaseServiceImpl<CoreRes> implements CoreResService {

    @Autowired
    private CoreResMapper coreResMapper;

    // Changes the caller's map: it copies lowercase orgid into ORGID and forces page 1 with a
    // limit of 100000, so the menu query returns one large page.
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findMenuData(Map<String, Object> map) {
        map.put("ORGID", map.get("orgid"));
        map.put("limit", "100000");
        map.put("page", "1");
        return coreResMapper.selectMenu(map);
    }

    // Checks the direct children first and throws before anything is written if one is still in
    // use. The checked Exception rolls the transaction back through the class-level rollbackFor.
    // After the check it deletes or hides the row, depending on SELORGID.
    @Override
    @CacheEvict(allEntries = true)
    public void removeById(CoreRes coreRes) throws Exception {
        String selorgid = coreRes.getSELORGID();
        String orgid = coreRes.getORGID();
        String rwid = coreRes.getRWID();
        List<CoreRes> dataList = coreResMapper.selectByPid(rwid);
        if (dataList.size() > 0) {
            for (CoreRes tempCoreRes : dataList) {
                String restype = tempCoreRes.getRES_TYPE();
                // With the fixed org or the row's own org selected, a child of any of the three
                // listed RES_TYPE values blocks deletion outright. orgid must be non-null whenever
                // a child exists. Any other child blocks only if a detail row with VISIBILITY 1
                // exists for it in the selected org. The message names the parent, not the child.
                if (("9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid) || orgid.equals(selorgid))
                        && ("D0F4A751E3654AB3A714B8A0309D0BCB".equals(restype) || "EB7113E02DA643D3B800A03ED2D87C09".equals(restype)
                        || "4C5CE7CCD7124C448A82E65B965B36CC".equals(restype))) {
                    throw new Exception(coreRes.getOBJNAME() + "存在子节点，请先删除子节点");
                } else {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("ORGID", selorgid);
                    params.put("RES_ID", tempCoreRes.getRWID());
                    params.put("VISIBILITY", (short) 1);
                    List<CoreRes> mxList = coreResMapper.selectMxList(params);
                    if (mxList != null && mxList.size() > 0) {
                        throw new Exception(coreRes.getOBJNAME() + "存在子节点，请先删除子节点");
                    }
                }
            }
        }
        //资源明细中有选择所在单位
        if (StringUtils.isBlank(selorgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)) {
            // Blank or fixed selected org: this deletes the row, its detail rows and the rows
            // whose SYS_PARENTID is this id. SELORGID is cleared first, so delCoreresmx receives
            // no selected org.
            coreResMapper.deleteByPrimaryKey(rwid);
            coreRes.setSELORGID(null);
            coreResMapper.delCoreresmx(coreRes);
            coreResMapper.deleteBySysParentid(rwid);
        } else {
            coreRes.setORGID(orgid);
            // Own org selected: this deletes the row and its direct children but leaves the detail
            // rows alone.
            if (orgid.equals(selorgid)) {
                coreResMapper.deleteByPrimaryKey(rwid);
                coreResMapper.deleteBySysParentid(rwid);
            } else {
                // Another org selected: the core_res row stays, and that org's detail row is
                // replaced by one with MXVISIBILITY 0 and a fresh MXRWID.
                coreResMapper.delCoreresmx(coreRes);
                coreRes.setMXVISIBILITY((short) 0);
                coreRes.setMXRWID(UtilServiceImpl.getUUID());
                coreResMapper.insertCoreresmx(coreRes);
            }
        }
    }

    // Returns 0 in every case. A blank, fixed or own selected org edits the resource row. Any
    // other selected org replaces that org's detail row with a visible one (MXVISIBILITY 1).
    @Override
    @CacheEvict(allEntries = true)
    public int modify(CoreRes coreRes) {
        String orgid = coreRes.getORGID();
        String selorgid = coreRes.getSELORGID();
        if (StringUtils.isBlank(selorgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid) || selorgid.equals(orgid)) {
            String rwid = coreRes.getRWID();
            String parentid = coreRes.getSYS_PARENTID();
            // The stored row must exist. A null stored parent is read as "", so a root saved with
            // parentid "" skips the path rebuild, while a null parentid still counts as a change.
            CoreRes oldRes = coreResMapper.selectByPrimaryKey(rwid);
            String oldParentid = oldRes.getSYS_PARENTID() == null ? "" : oldRes.getSYS_PARENTID();
            if (!oldParentid.equals(parentid)) {
                if (StringUtils.isBlank(parentid)) {
                    // A new root's path is just its own id. Otherwise the path is the new parent's
                    // path plus "_" plus this id: parent path P1_P2 gives P1_P2_R.
                    coreRes.setSYS_PARENTS(coreRes.getRWID());
                } else {
                    CoreRes pcoreRes = coreResMapper.selectByPrimaryKey(parentid);
                    coreRes.setSYS_PARENTS(pcoreRes.getSYS_PARENTS() + "_" + coreRes.getRWID());
                }
                // 查询原节点下的所有子节点，并重新赋值parents
                Map<String, Object> map = new HashMap<>(1);
                map.put("SYS_PARENTID", coreRes.getRWID());
                List<CoreRes> coreResList = coreResMapper.selectList(map);
                for (CoreRes childCoreRes : coreResList) {
                    // 子节点需要跳过自己
                    if (childCoreRes.getRWID().equals(coreRes.getRWID())) {
                        continue;
                    }
                    String sysParents = childCoreRes.getSYS_PARENTS();
                    // Keeps the part of the child's path after the moved id, which is taken as 32
                    // characters, and prefixes this row's new path. Example: new path P_R, child
                    // path X_R_C, indexOf(R) gives 2, so the result is P_R + "_C" = P_R_C. A child
                    // path that does not contain rwid makes indexOf return -1.
                    int position = sysParents.indexOf(rwid);
                    sysParents = coreRes.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
                    // 更新子节点
                    childCoreRes.setSYS_PARENTS(sysParents);
                    coreResMapper.updateByPrimaryKeySelective(childCoreRes);
                }
            }

            // 修改资源
            coreResMapper.updateByPrimaryKeySelective(coreRes);

            // 处理空串
            if (oldRes.getRELE_RES_ID() == null) {
                // Null and "" are made equal on both sides, so switching between them does not
                // trigger a rights re-sync.
                oldRes.setRELE_RES_ID("");
            }
            if (coreRes.getRELE_RES_ID() == null) {
                coreRes.setRELE_RES_ID("");
            }

            // 如果页面模型改变需要更新Rights
            if (!Objects.equals(oldRes.getRELE_RES_ID(), coreRes.getRELE_RES_ID())) {
                // Re-syncs rights for this one menu only, passing its id as MENUID.
                Map<String, Object> map = new HashMap<>();
                map.put("MENUID", coreRes.getRWID());
                doPageModelRights(map);
            }
        } else {
            // The detail row always gets a new MXRWID and is swapped in by delete-then-insert.
            coreRes.setMXRWID(UtilServiceImpl.getUUID());
            coreRes.setMXVISIBILITY((short) 1);
            delAndInsertCoreresmx(coreRes);
        }

        return 0;
    }

    //以id作为缓存key
    @Override
    @Cacheable(key = "#id")
    public CoreRes getEntity(String id) throws Exception {
        return super.getEntity(id);
    }

    /**
     * 在菜单下组件配置RIGHT权限后，将模型中的权限同步到core_res和core_rightres中
     */
    @Caching(evict = {@CacheEvict(cacheNames = "RightResCache", allEntries = true)})
    @Override
    public void doPageModelRights(Map<String, Object> map) {
        // Handles each model row returned for the map. A blank MODELD_VALUE leaves that menu's
        // existing right entries untouched.
        List<Map<String, Object>> models = coreResMapper.selectMenuModelValue(map);
        for (Map<String, Object> r : models) {
            String modelValue = (String) r.get("MODELD_VALUE");
            String menuId = (String) r.get("MENUID");
            String functionId = (String) r.get("FUNCTIONID");
            if (StringUtils.isNotBlank(modelValue)) {
                List<CoreRes> res = coreResMapper.selectByPid(menuId);
                for (CoreRes coreRes : res) {
                    // Deletes every right-type child of the menu before parsing, so rights dropped
                    // from the model disappear and kept ones are inserted again by
                    // doPageModelRightItem. Each child's RES_TYPE must be non-null.
                    if (coreRes.getRES_TYPE().equalsIgnoreCase("CCCA1C15284D481E88C7CA2B828EFBED")) {
                        coreResMapper.deleteByPrimaryKey(coreRes.getRWID());
                    }
                }
                JSONObject jsonObject = JSON.parseObject(modelValue);

                // Takes the rights array of the first item whose xtype is 'Right'. With no such
                // item the loop is skipped, leaving the menu with no right entries, because they
                // were already deleted.
                JSONArray rights = (JSONArray) JSONPath.eval(jsonObject, "$.items[xtype='Right'][0].rights");
                if (rights != null) {
                    for (int i = 0; i < rights.size(); i++) {
                        JSONObject right = (JSONObject) rights.get(i);
                        doPageModelRightItem(right, menuId, functionId);
                    }
                }
                rights = null;
                jsonObject = null;
            }
        }
    }

    // Upserts one right under the menu. The key is the menu id plus the right's id, so the same
    // right id can exist under several menus.
    void doPageModelRightItem(JSONObject right, String menuId, String functionId) {
        String rwid = right.getString("id");
        String name = right.getString("name");
        // Example: menuId M1 and id save give resId M1_save.
        String resId = menuId + "_" + rwid;
        // 权限定义缺少id或name时跳过
        if (!StringUtils.isBlank(rwid) && !StringUtils.isBlank(name)) {
            CoreRes coreRes = coreResMapper.selectByPrimaryKey(resId);
            // Needs a current user. A new right is filed under that user's current org.
            UserVo user = Context.getInstance().securityService.getCurrentUser();
            if (coreRes == null) {
                CoreRes newRes = new CoreRes();
                newRes.setRWID(resId);
                newRes.setOBJCODE(rwid);
                newRes.setOBJNAME(name);
                newRes.setRES_TYPE("CCCA1C15284D481E88C7CA2B828EFBED");
                newRes.setORGID(user.getCurrentOrgId());
                newRes.setSYS_SORT((double) 1000);
                newRes.setSYS_PARENTID(menuId);
                CoreRes menu = coreResMapper.selectByPrimaryKey(menuId);
                // The menu must exist. The path uses the right's own id, not resId: menu path S_M1
                // and id save give S_M1_save.
                newRes.setSYS_PARENTS(menu.getSYS_PARENTS() + '_' + rwid);
                newRes.setFUNCTIONID_ZLFW("");
                newRes.setSYS_ISLEAF((short) 1);
                coreResMapper.insert(newRes);
            } else {
                // An existing row only gets its name refreshed; updateByPrimaryKey writes back
                // every column of the loaded row.
                coreRes.setOBJNAME(name);
                coreResMapper.updateByPrimaryKey(coreRes);
            }
        }
    }


    // Only inserts. Nothing is deleted first, unlike delAndInsertCoreresmx.
    @Override
    public void updCoreresmx(CoreRes coreRes) {
        coreResMapper.insertCoreresmx(coreRes);
    }

    @Override
    public void delCoreresmx(CoreRes coreRes) {
        coreResMapper.delCoreresmx(coreRes);
    }

    // Delete then insert, inside the class transaction, so a failed insert also rolls back the
    // delete.
    @Override
    public void delAndInsertCoreresmx(CoreRes coreRes) {
        coreResMapper.delCoreresmx(coreRes);
        coreResMapper.insertCoreresmx(coreRes);
    }

    @Override
    @CacheEvict(allEntries = true)
    public CoreRes addEntity(CoreRes coreRes) throws Exception {
        String rwid = coreRes.getRWID();
        String selorgid = coreRes.getSELORGID();//资源明细中有选择所在单位
        // A missing sort goes two past the current maximum: a max of 5 gives SYS_SORT 7.
        if (coreRes.getSYS_SORT() == null) {
            int sord = findMaxFloatSort() + 1;
            coreRes.setSYS_SORT((double) (sord + 1));
        }
        // The id is filled in before the path is built, because the path ends with it.
        if (StringUtils.isBlank(rwid)) {
            rwid = UtilServiceImpl.getUUID();
            coreRes.setRWID(rwid);
        }
        String parentid = coreRes.getSYS_PARENTID();
        if (StringUtils.isBlank(parentid)) {
            coreRes.setSYS_PARENTS(rwid);
        } else {
            // The parent must exist. Its path plus "_" plus the new id becomes this row's path.
            CoreRes pCoreRes = coreResMapper.selectByPrimaryKey(parentid);
            coreRes.setSYS_PARENTS(pCoreRes.getSYS_PARENTS() + '_' + rwid);
            //修改父节点的leaf
            if (StringUtils.isBlank(selorgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)) {
                CoreRes parentCoreRes = new CoreRes();
                parentCoreRes.setRWID(parentid);
                parentCoreRes.setSYS_ISLEAF((short) 0);
                coreResMapper.updateByPrimaryKeySelective(parentCoreRes);
            }
        }
        // ORGID from the input is overwritten: the fixed org when no org or the fixed org is
        // selected, otherwise the selected org.
        if ( StringUtils.isBlank(selorgid) || "9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)) {
            //插入数据
            coreRes.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        } else {
            if (StringUtils.isNotBlank(selorgid)) {
                //插入数据
                coreRes.setORGID(selorgid);
            }
        }
        // A new row always starts as a leaf; a later child insert flips the flag through the
        // parent update above.
        coreRes.setSYS_ISLEAF((short) 1);
        coreResMapper.insertSelective(coreRes);
        return coreRes;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public int findMaxFloatSort() {
        return coreResMapper.selectMaxCount();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findSystem() {
        return coreResMapper.selectSystem();
    }

    // Overwrites ORGID in the caller's map with the current user's org.
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findMenuLinkModel(Map<String, Object> map) {
        map.put("ORGID", Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
        return coreResMapper.selectMenuLinkModel(map);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findByIds(List<String> modelList) {
        return coreResMapper.selectByIds(modelList);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<String> findByParents(String id) {
        return coreResMapper.selectByParents(id);
    }

    // Cached per URL until a write in either service clears RightResCache, since both share that
    // cache name. The query uses the fixed org, the URL as RES_ACTION and ISLOGIN 2.
    @Override
    @Cacheable(key = "#url")
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findNotLoginFunctions(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", "9C876276D8884BFF94DF343E2A4EED7D");
        params.put("RES_ACTION", url);
        params.put("ISLOGIN", 2);
        return coreResMapper.selectFunction(params);
    }
}
