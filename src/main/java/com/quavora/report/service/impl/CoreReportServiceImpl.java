/*
 * Maintains the report tree, where SYS_PARENTS holds the RWIDs from the root down to a node joined
 * by "_", and a top-level node holds only its own RWID. addEntity assigns a UUID key when none is
 * given, derives the path from the parent, inserts and rereads the row. modify rebuilds the path
 * when the parent changes and rewrites the paths of rows whose SYS_PARENTID is the node. copyTo
 * inserts fresh copies of the chosen reports into each target organization and relinks parents
 * among the copies. Rollback on any Exception undoes a failed call's writes.
 */
package com.quavora.report.service.impl;

import com.quavora.report.entity.CoreReport;
import com.quavora.report.mapper.CoreReportMapper;
import com.quavora.report.service.CoreReportService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
@Service
public class CoreReportServiceImpl extends BaseServiceImpl<CoreReport> implements CoreReportService {
    @Autowired
    CoreReportMapper coreReportMapper;
	@Override
    public CoreReport addEntity(CoreReport entity) throws Exception {
        String key = UtilServiceImpl.getUUID();
        if(StringUtils.isBlank(entity.getRWID())){
            entity.setRWID(key);
        }
        String sysparentid = entity.getSYS_PARENTID();
        if(StringUtils.isNotBlank(sysparentid)) {
            CoreReport pEntity = coreReportMapper.selectByPrimaryKey(sysparentid);
            entity.setSYS_PARENTS(pEntity.getSYS_PARENTS()+"_"+entity.getRWID());
        }else{
            entity.setSYS_PARENTS(entity.getRWID());
        }
        coreReportMapper.insertSelective(entity);
        // Rereads the row so the caller gets what the table holds rather than the object passed
        // in.
        entity = coreReportMapper.selectByPrimaryKey(entity.getRWID());
        return entity;
    }

    @Override
    public int modify(CoreReport entity) throws Exception {
        // Null becomes "" for the comparison; a stored null parent never equals "", so a top-level
        // node always takes the changed branch and its path is reset to its own RWID.
        String sysparentid = entity.getSYS_PARENTID()==null?"":entity.getSYS_PARENTID();
        String rwid = entity.getRWID();
        CoreReport oldEntity = coreReportMapper.selectByPrimaryKey(rwid);
        String oldsparentid = oldEntity.getSYS_PARENTID();
        if(!sysparentid.equals(oldsparentid)){//父对象发生变化了
            if(StringUtils.isBlank(sysparentid)){//顶层
                entity.setSYS_PARENTS(rwid);
            }else{
                CoreReport pEntity = coreReportMapper.selectByPrimaryKey(sysparentid);
                entity.setSYS_PARENTS(pEntity.getSYS_PARENTS()+"_"+rwid);
            }
            //如果对象的父节点有变化，那么就需要把此节点的所有子节点的SYS_PARENTS也要更新了
            Map<String, Object> map = new HashMap<>(1);
            map.put("SYS_PARENTID",rwid);
            List<CoreReport> dataList = coreReportMapper.selectList(map);
            String parents = entity.getSYS_PARENTS();
            for(CoreReport coreReport: dataList){
                if(rwid.equals(coreReport.getRWID()))
                    continue;
                //如果当前修改的对象，这个就是不用修改的
                String childparents = coreReport.getSYS_PARENTS();
                // Everything up to and including the 32 characters of rwid is replaced by the new
                // path, e.g. child path A_<rwid>_C under new path X_<rwid> becomes X_<rwid>_C.
                int index = childparents.indexOf(rwid);
                //32是uuid的长度，相当于得到rwid字符串之后的字符串
                coreReport.setSYS_PARENTS(parents + childparents.substring(index + 32));
                coreReportMapper.updateByPrimaryKeySelective(coreReport);
            }
        }
        // The node itself is written after its children.
        return coreReportMapper.updateByPrimaryKeySelective(entity);
    }

    @Override
    public void copyTo(List<String> sourceidList, List<String> desOrgidList, String sourceOrgid) throws Exception {
        if(sourceidList==null||sourceidList.size()==0)
            throw new Exception("请选择需要复制的报表");
        if(desOrgidList==null||desOrgidList.size()==0)
            throw new Exception("请选择需要复制到的机构");
        // An empty result returns without error; this list only serves that check.
        List<CoreReport> dataList = coreReportMapper.selectAll(sourceidList);
        if(dataList.size()==0)
            return;
        Map<String, Object> map = new HashMap<>(2);
        map.put("SOURCEID",sourceidList);
        for(String desOrgid: desOrgidList){
            // Maps each source RWID to its copy for this organization; the copy object is changed
            // after being stored, so later lookups see its new RWID and path.
            Map<String,CoreReport> keymap = new HashMap<>(16);
            if(desOrgid.equals(sourceOrgid))
                throw new Exception("不能自己复制自己");
            if("9C876276D8884BFF94DF343E2A4EED7D".equals(desOrgid))
                throw new Exception("不能把个性报表复制到通用机构下");
            map.put("ORGID",desOrgid);
            //查询目标机构是否存在被复制的报表
            int existcount = coreReportMapper.selectCountByCondition(map);
            if(existcount>0)
                throw new Exception("选择的机构已经存在对应的报表，不能覆盖过去");
            //每个机构重新读取源报表：下面会改写实体的主键、上级与来源
            for(CoreReport coreReport: coreReportMapper.selectAll(sourceidList)){
                String rwid = coreReport.getRWID();
                String newrwid = UtilServiceImpl.getUUID();
                keymap.put(rwid,coreReport);
                String sysparentid = coreReport.getSYS_PARENTID();
                if(StringUtils.isNotBlank(sysparentid)){
                    String sysparents;
                    // A parent is relinked only if it was copied earlier in this list; a parent
                    // outside the selection or later in the order leaves the copy at the top
                    // level.
                    if(keymap.containsKey(sysparentid)) {
                        CoreReport parentReport = keymap.get(sysparentid);
                        sysparents = parentReport.getSYS_PARENTS() + "_" + newrwid;
                        sysparentid = parentReport.getRWID();
                    }else {
                        sysparentid = "";
                        sysparents = newrwid;
                    }
                    coreReport.setSYS_PARENTID(sysparentid);
                    coreReport.setSYS_PARENTS(sysparents);
                }else{
                    coreReport.setSYS_PARENTS(newrwid);
                }
                // SOURCEID keeps the original RWID, which the existence check above matches on
                // later calls.
                coreReport.setSOURCEID(rwid);
                coreReport.setRWID(newrwid);
                coreReport.setORGID(desOrgid);
                coreReportMapper.insert(coreReport);
            }
        }
    }
}
