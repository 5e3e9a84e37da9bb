/*
 * Stores data-collection records and summarises them per model id. Inserts fill in a missing
 * creator and creation time before writing. findLoginBrowser counts each distinct DC_VALUE and
 * returns the top four plus one "other" bucket, with results cached in DCCache by model id.
 * addEntityNolog evicts that model's cache entry, so the next tally reads fresh rows.
 */
package com.quavora.z1.core.dataconllection.service.impl;

import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.dataconllection.entity.CoreDataCollection;
import com.quavora.z1.core.dataconllection.mapper.CoreDataCollectionMapper;
import com.quavora.z1.core.dataconllection.service.CoreDataConllectionService;
import com.quavora.z1.core.util.FileUitls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@CacheConfig(cacheNames = "DCCache")
@Service
public class CoreDataConllectionServiceImpl extends BaseServiceImpl<CoreDataCollection> implements CoreDataConllectionService {
	
	@Autowired
	CoreDataCollectionMapper   coreDataCollectionMapper;
	
	/**
	 * 新增记录实体
	 * 
	 * @param entity
	 *            新增的实体
	 * @return 全量表实体
	 */
	@Override
	@CacheEvict(key="#entity.getDC_MODELID()")
	public CoreDataCollection addEntityNolog(CoreDataCollection entity) {
		try {
			// Only a blank creator is filled: the current user's id if someone is logged in,
			// otherwise a fixed id.
			if (StringUtils.isBlank(entity.getSYS_CREATOR())) {
				if (Context.getInstance().securityService.getCurrentUser() == null) {
					entity.setSYS_CREATOR("33CE0962586841F9A477020CA6FCFFED");
				} else {
					entity.setSYS_CREATOR(Context.getInstance().securityService.getCurrentUser().getId());
				}

			}
			if (entity.getSYS_CREATETIME() == null) {
				entity.setSYS_CREATETIME(new Date());

			}
			// Any exception here is not rethrown. The message is appended to dc/dc.text under the
			// classpath root, and the entity is still returned, so callers cannot tell the insert
			// failed. The cache entry is still evicted.
			coreDataCollectionMapper.insertSelective(entity);
		} catch (Exception e) {
			String destFileName = "";
			try {
				destFileName = this.getClass().getResource("/").getPath() + "/dc/dc.text";
				FileUitls.createFileAndWriteAdd(destFileName, "增加记录信息实体出错：" + e.getMessage() + "\r\n");
			} catch (IOException e1) {
			
				e1.printStackTrace();
			}
		}

		return entity;
	}


	@Override
	@Cacheable(key="#modelid")
	public Map<String, Object> findLoginBrowser(String modelid) throws Exception {
		// Filters on DC_MODELID only; the counts go into tempMap, keyed by value, with null values
		// counted as one key.
		Map<String, Object> map=new HashMap<>(1);
		map.put("DC_MODELID", modelid);
		Map<String, Integer> tempMap=new HashMap<>(16);
		List<CoreDataCollection> dataList= findList(map);
		for (CoreDataCollection temp : dataList) {
			String key=temp.getDC_VALUE();
			if(tempMap.containsKey(key)) {
				tempMap.put(key, tempMap.get(key)+1);
			}else {
				tempMap.put(key,1);
			}
		}
		// No rows for this model gives null rather than an empty result.
		if(tempMap.size()==0) {
			return null;
		}
		//排列前5位数
		List<Map<String, Object>>  resultlList=new ArrayList<>();
		List<String> showList=new ArrayList<>();
		// The loop keeps four top entries; the fifth slot is the summed remainder.
		int totalSize=5;
		while(resultlList.size()<totalSize-1) {
			Map<String, Object> resultMap=new HashMap<>(2);
			String tempKey=null;
			if(tempMap.size()==0) {
				break;
			}
			// Start from the first key's count and record a key only when a strictly larger count
			// appears. If none is larger, the first key already holds the maximum. Ties are
			// settled by HashMap iteration order.
			int temp=tempMap.get(tempMap.keySet().iterator().next());
			for (String key : tempMap.keySet()) 
			{
				if(temp<tempMap.get(key)) {
					temp=tempMap.get(key);
					tempKey=key;
				}
			}
			if(tempKey!=null) {
				resultMap.put("value",tempMap.get(tempKey));
				resultMap.put("name",tempKey);
				showList.add(tempKey);
				// Removing the chosen key lets the next pass find the next largest count.
				tempMap.remove(tempKey);
			}else {
				resultMap.put("value",temp);
				resultMap.put("name",tempMap.keySet().iterator().next());
				showList.add(tempMap.keySet().iterator().next());
				tempMap.remove(tempMap.keySet().iterator().next());
			}
			resultlList.add(resultMap);
		}
		// Sums whatever is left. For example, A=10, B=7, C=3, D=2, E=1 and F=1 gives A, B, C and
		// D, then "other" with 2.
		int value=0;
		for (String key : tempMap.keySet()) 
		{
			value=value+tempMap.get(key);
		}
		if(value!=0) {
			Map<String, Object> resultMap=new HashMap<>(2);
			resultMap.put("name","其它浏览器");
			resultMap.put("value",value);
			resultlList.add(resultMap);
			showList.add("其它浏览器");
		}

		// "value" holds the name/value pairs in descending count order, and "title" holds the
		// names in the same order.
		Map<String, Object>  resultsMap=new HashMap<>(2);
		resultsMap.put("value",resultlList);
		resultsMap.put("title", showList);
		return resultsMap;
	}

	@Override
	public List<CoreDataCollection> findList(Map<String, Object> map) throws Exception {
		// Delegates to the base implementation; findLoginBrowser passes a map holding only
		// DC_MODELID.
		return super.findList(map);
	}
	

	
}
