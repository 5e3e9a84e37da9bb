/*
 * Manages stored API definitions kept as a tree and runs their scripts. getApi looks a definition
 * up by its LUJ path and caches it in apiCache by url, and runApi checks the optional right list
 * before handing the script to the Groovy engine from Context. addEntity, modify and removeById
 * each call commit, which writes a gzipped JSON snapshot to the version table with a type: 4 add,
 * 1 edit, 2 rollback, 3 delete. rollBack reads a snapshot back and reapplies it through addEntity
 * or modify. Each node's position is kept in SYS_PARENTS, an underscore-joined path of ids, and
 * modify, removeById and rollBack clear the whole apiCache.
 */
package com.quavora.z1.core.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.quavora.z1.core.api.entity.CoreApiItem;
import com.quavora.z1.core.api.entity.CoreApiOption;
import com.quavora.z1.core.api.entity.CoreApibbgl;
import com.quavora.z1.core.api.entity.CoreApigl;
import com.quavora.z1.core.api.mapper.CoreApibbglMapper;
import com.quavora.z1.core.api.mapper.CoreApiglMapper;
import com.quavora.z1.core.api.service.CoreApiService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.WebUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class CoreApiServiceImpl extends BaseServiceImpl<CoreApigl> implements CoreApiService {
    /**
     * Reads and writes the API definitions themselves; coreApibbglMapper below holds their version
     * snapshots.
     */
    @Autowired
    CoreApiglMapper coreApiglMapper;
    @Autowired
    CoreApibbglMapper coreApibbglMapper;

    /**
     * Finds the record whose LUJ equals url and fails unless exactly one matches. QINGQXX is
     * parsed as JSON into the options and JIEKNR becomes the script. Since Spring does not cache a
     * thrown exception, a missing path is queried again on every call.
     */
    @Override
    @Cacheable(cacheNames = "apiCache", key = "#url")
    public CoreApiItem getApi(String url) throws Exception {
        Map<String, Object> param = Maps.newHashMap();
        param.put("LUJ", url);
        List<CoreApigl> apis = coreApiglMapper.selectList(param);
        if(apis.size() == 0){
            throw new Exception("API:" + url + " 不存在");
        }
        if (apis.size() > 1) {
            throw new Exception("API:" + url + " 不唯一");
        }
        CoreApiItem item = new CoreApiItem();
        CoreApigl api = apis.get(0);
        CoreApiOption options = JSON.parseObject(api.getQINGQXX(), CoreApiOption.class);
        item.setOptions(options);
        item.setScript(api.getJIEKNR());
        return item;
    }

    /**
     * 依据请求 API 信息 获取配置的 脚本信息 并解析执行
     *
     * @param url
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    public RetVo runApi(String url, Map<String, Object> params) throws Exception {

        CoreApiItem item = getApi(url);
        // An empty script returns an error result instead of throwing.
        if(StringUtils.isNotEmpty(item.getScript())){
            CoreApiOption options = item.getOptions();
            // When the options name a right list, the caller's resId must appear in it; the test
            // is a plain substring match, so resId "r2" passes for a right value of "r1,r2".
            if(StringUtils.isNotEmpty(options.getRight())){
                String resId = (String) params.get("resId");
                if(StringUtils.isEmpty(resId) || !options.getRight().contains(resId)){
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, "用户API接口无权限调用", null);
                }
            }
            // The params map goes to the Groovy engine with resId still in it, and the engine's
            // RetVo is returned as is.
            return Context.getInstance().scriptEngineService.evalGroovyScript(item.getScript(), params);
        } else {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "API接口脚本为空", null);
        }

    }

    @Override
    public CoreApigl addEntity(CoreApigl entity) throws Exception {
        // An RWID supplied by the caller is kept; only a blank one is replaced by a fresh UUID.
        String rwid = entity.getRWID();
        if (StringUtils.isBlank(rwid)) {
            rwid = UtilServiceImpl.getUUID();
            entity.setRWID(rwid);
        }
        // A root node's path is its own id, and a child under a parent whose path is "A_B" gets
        // "A_B_C" for id C. The parent row must already exist.
        String sysparentid = entity.getSYS_PARENTID();
        if (StringUtils.isBlank(sysparentid)) {
            ///first level
            entity.setSYS_PARENTS(rwid);
        } else {
            CoreApigl parentEntity = coreApiglMapper.selectByPrimaryKey(sysparentid);
            entity.setSYS_PARENTS(parentEntity.getSYS_PARENTS() + "_" + rwid);

        }
        // commit logs a type 4 snapshot after the insert; unlike modify and removal, adding does
        // not clear apiCache.
        coreApiglMapper.insertSelective(entity);
        commit(entity, "新增API", 4);
        return entity;
    }

    @Override
    @Caching(evict = {
            @CacheEvict(cacheNames = "apiCache", allEntries = true)
    })
    public int modify(CoreApigl entity) throws Exception {
        String parentid = entity.getSYS_PARENTID();
        String rwid = entity.getRWID();
        CoreApigl oldentity = super.getEntity(rwid);
        // A null stored parent compares as "", and a null incoming parent leaves the path alone.
        // The path is recomputed only when a non-null parentid differs from the stored one.
        String oldparentid = oldentity.getSYS_PARENTID() == null ? "" : oldentity.getSYS_PARENTID();
        if (!oldparentid.equals(parentid) && parentid != null) {
            if (StringUtils.isBlank(parentid)) {
                ///first level
                entity.setSYS_PARENTS(rwid);
            } else {
                CoreApigl pentity = super.getEntity(parentid);
                entity.setSYS_PARENTS(pentity.getSYS_PARENTS() + "_" + rwid);
            }
            //更改子节点的父节点列表
            Map<String, Object> map = new HashMap<String, Object>(1);
            // Records whose SYS_PARENTID is this rwid get their paths rebuilt from this node's new
            // path plus whatever followed rwid in their old path.
            map.put("SYS_PARENTID", rwid);
            List<CoreApigl> dataList = super.findList(map);
            for (CoreApigl temp : dataList) {
                if (temp.getRWID().equals(rwid)) {
                    continue;
                }
                String sysParents = temp.getSYS_PARENTS();
                int postion = sysParents.indexOf(rwid);
                // Skipping 32 characters from where rwid starts relies on rwid being exactly 32
                // characters long. Example: old child path "P_X_C" with X as rwid and new node
                // path "Q_X" gives "Q_X" + "_C" = "Q_X_C".
                sysParents = entity.getSYS_PARENTS() + sysParents.substring(postion + 32, sysParents.length());
                temp.setSYS_PARENTS(sysParents);
                coreApiglMapper.updateByPrimaryKeySelective(temp);
            }

        }
        int ret = super.modify(entity);
        String commitDesc = "";
        // The description comes from MIAOS when it is present. Text containing the rollback prefix
        // that rollBack writes is logged as type 2, and anything else as type 1.
        if (StringUtils.isNotBlank(entity.getMIAOS())) {
            commitDesc = entity.getMIAOS();
        } else {
            commitDesc = "API修改";
        }
        if (commitDesc.contains("API回滚到")) {
            commit(entity, commitDesc, 2);
        } else {
            commit(entity, commitDesc, 1);
        }
        return ret;
    }

    @Override
    @Caching(evict = {
            @CacheEvict(cacheNames = "apiCache", allEntries = true)
    })
    public int removeById(String apiId) throws Exception {
        // The type 3 snapshot is written before the delete, so rollBack can later re-add the
        // removed API from it.
        CoreApigl coreApigl = coreApiglMapper.selectByPrimaryKey(apiId);
        commit(coreApigl, "删除模型", 3);

        return coreApiglMapper.deleteByPrimaryKey(apiId);
    }

    @Override
    public int removeByIds(List<String> ids) throws Exception {
        for (String id : ids) {
            // Stops at the first id that still has children, and ids earlier in the list have
            // already been removed by then. The method returns 0 whatever was deleted.
            int count = coreApiglMapper.selectChildCountByPid(id);
            if (count > 0) {
                throw new Exception("选择的记录包包含有子节点，请先删除子节点再删除父节点！");
            }
            // The call goes through the bean from Context instead of this, so annotations on
            // removeById, such as its cache eviction, can apply when that bean is the Spring
            // proxy.
            Context.getInstance().getBean(CoreApiServiceImpl.class).removeById(id);
        }
        return 0;
    }

    @Override
    public void commit(CoreApigl coreApigl, String desc, Integer type) throws Exception {
        CoreApibbgl version = new CoreApibbgl();
        //记录快照
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // 新增版本
        version.setRWID(UtilServiceImpl.getUUID());
        // A non-blank MIAOS on the entity overrides the desc argument.
        if (StringUtils.isNotBlank(coreApigl.getMIAOS())) {
            desc = coreApigl.getMIAOS();
        }
        version.setBANBMS(desc);
        version.setMINGC(coreApigl.getMINGC());
        version.setAPIID(coreApigl.getRWID());
        // The whole entity is stored as gzipped JSON, which rollBack unzips and parses to restore
        // every field.
        String neir = JSON.toJSONString(coreApigl);
        String zipmodelValue = FileUitls.gzipStr(neir);
        version.setJIEKNR(zipmodelValue);
        version.setIPDZ(WebUtils.getRemoteAddr(request));
        version.setSYS_CREATOR(user.getId());
        version.setSYS_CREATETIME(new Date());
        coreApibbglMapper.insert(version);
    }

    @Override
    @CacheEvict(cacheNames = "apiCache", allEntries = true)
    public void rollBack(String apiId, String revisionId) throws Exception {
        // 获取需要回滚的版本
        CoreApibbgl verApi = coreApibbglMapper.selectByPrimaryKey(revisionId);
        CoreApigl api = getEntity(apiId);
        CoreApigl tarApi = null;
        // Content without the plain "method": marker is taken to be gzipped, as commit writes it;
        // content that already contains the marker is used as is.
        String nr = verApi.getJIEKNR();
        if (!nr.contains("\"method\":")) {
            nr = FileUitls.unGzipStr(nr);
        }
        Boolean isNew = false;
        // A full entity snapshot holds the script as a JSON string, so its marker appears escaped
        // as \"method\":. Plain "method": means the row holds only script text, which goes into
        // JIEKNR of the existing API.
        if (StringUtils.isNotBlank(nr) && nr.contains("\\\"method\\\":")) {
            // 新版回滚
            tarApi = JSON.parseObject(nr, CoreApigl.class);
            if (tarApi != null && StringUtils.isBlank(tarApi.getRWID())) {
                throw new Exception("错误API数据格式,无法回滚");
            }
            if (api == null) {
                api = new CoreApigl();
                isNew = true;
            }
            // BeanUtils.copyProperties copies from tarApi into api, so each snapshot field
            // overwrites the current one, and a deleted API is rebuilt as a new entity.
            BeanUtils.copyProperties(api, tarApi);
        } else if (StringUtils.isNotBlank(nr) && nr.contains("\"method\":")) {
            // 老版回滚
            if (api == null) {
                throw new Exception("错误API数据格式,无法回滚");
            }
            api.setJIEKNR(nr);
        } else {
            throw new Exception("错误API数据格式,无法回滚");
        }

        // This text starts with the prefix that modify checks for, so the change is logged as type
        // 2. If the API had been deleted, addEntity logs it as type 4 with this description.
        api.setMIAOS("API回滚到:" + DateUtils.format(verApi.getSYS_CREATETIME()) + "[" + revisionId + "][" + verApi.getBANBMS() + "]");
        if (isNew) {
            addEntity(api);
        } else {
            modify(api);
        }

    }

    @Override
    public String changeJsonId(String json) throws Exception {
        // Gives the top-level id and each nested items id a new value: a fresh UUID whose first
        // character is replaced by "a", with its length kept. replaceAll treats the old id as a
        // regular expression and replaces every occurrence in the text, so references to that id
        // elsewhere in the JSON change too.
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            String id = jsonObject.getString("id");
            if (StringUtils.isNotBlank(id)) {
                String newid = UtilServiceImpl.getUUID();
                newid = "a" + newid.substring(1, newid.length());
                json = json.replaceAll(id, newid);
            }
            // The parsed object still holds the old ids, which changeId uses as search text in the
            // updated string.
            json = changeId(jsonObject, json);
        }
        return json;
    }

    /**
     * Walks the items arrays depth first, and each element must be a JSON object or the cast
     * fails.
     */
    private String changeId(JSONObject jsonObject, String json) {
        JSONArray itemObject = jsonObject.getJSONArray("items");
        if (null != itemObject) {
            for (Object tempJsonObject : itemObject) {
                String id = ((JSONObject) tempJsonObject).getString("id");
                if (StringUtils.isNotBlank(id)) {
                    String newid = UtilServiceImpl.getUUID();
                    newid = "a" + newid.substring(1, newid.length());
                    json = json.replaceAll(id, newid);
                }
                json = changeId((JSONObject) tempJsonObject, json);
            }
        }
        return json;
    }

    @Override
    public RetPageVo getLogs(Map<String, Object> params) {
        // Request keys are renamed to the mapper's parameter names, for example modelId becomes
        // BIAODMXID, and absent keys are passed as null. Paging and sorting values go straight to
        // the mapper, and the list is wrapped in an OK result.
        Map<String, Object> param = Maps.newHashMap();
        param.put("BIAODMXID", params.get("modelId"));
        param.put("LIKEPARAM", params.get("likeParam"));
        param.put("BANBXW", params.get("banbxw"));
        param.put("page", params.get("page"));
        param.put("limit", params.get("limit"));
        param.put("FIELD", params.get("FIELD"));
        param.put("ORDER", params.get("ORDER"));
        param.put("SEARCHVALUE", params.get("SEARCHVALUE"));
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, coreApibbglMapper.selectList(param));
    }

}
