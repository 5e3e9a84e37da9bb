/*
 * Turns a flat list of nodes into nested Tree objects in a single pass and can render them as
 * JSON. Node fields are read through ReflectASM by getter name, so any class with getRWID,
 * getOBJNAME, getSYS_PARENTID and getSYS_ISLEAF can be used.
 */
package com.quavora.z1.core.util.tree;

import com.alibaba.fastjson.JSON;
import com.esotericsoftware.reflectasm.MethodAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TreeUtil {
	/**
	 * 根据树形节点列表生成树
	 * @param nodeList
	 * @param tClass
	 * @return
	 */
	public static <T> List<Tree<T>> buildTree(List<T> nodeList, Class<T> tClass){
        List<Tree<T>> root = new ArrayList<Tree<T>>();
        //asm 快速反射调用
        MethodAccess ma = MethodAccess.get(tClass);
        // Maps rwid to node as the list is walked, so a child attaches only when its parent came
        // earlier; for the list [B with parent A, A], both end up as roots.
        HashMap<String, Tree<T>> pnode = new HashMap<>(nodeList.size());

		// Lookup fails here if tClass lacks any of these getters.
		int getParentidIndex = ma.getIndex("getSYS_PARENTID");
		int getRwidIndex = ma.getIndex("getRWID");
		int getTextIndex = ma.getIndex("getOBJNAME");
		int getIsLeafIndex = ma.getIndex("getSYS_ISLEAF");
        for(T obj : nodeList){
            String parentId = (String)ma.invoke(obj ,getParentidIndex);
            String rwid = (String)ma.invoke(obj ,getRwidIndex);
            String text = (String)ma.invoke(obj ,getTextIndex);
            Object leafValue = ma.invoke(obj, getIsLeafIndex);
            // A null leaf value counts as not a leaf; going through toString lets both Short and
            // String leaf fields parse.
            Short isLeaf = Short.valueOf((short)0);
            if(leafValue!=null )
            	isLeaf  = Short.valueOf(leafValue.toString());// BdOrg 为 Short，BaseTreeNode 为 String
            	
        	Tree<T> node = new Tree<T>();
        	node.setId(rwid);
        	node.setText(text);
        	node.setParentId(parentId);
        	//isLeaf！=null && isLeaf!= 0 表示该节点是叶子节点
        	node.setLeaf(isLeaf!=null && isLeaf!= 0);
        	// A blank parent id, or a parent not yet seen, makes the node a root.
        	if (StringUtils.isBlank(parentId)) {
        			root.add(node);
			}else {
				if (pnode.containsKey(parentId)) {
					pnode.get(parentId).getChildren().add(node);
				} else {
					root.add(node);
				}
			}
        	// A duplicate rwid replaces the earlier entry, so later children attach to the newer
        	// node.
        	pnode.put(rwid, node);
        }
        return root;
    }
	/**
	 * 根据树形节点列表生成{"tree":[...]}格式树数据
	 * @param nodeList
	 * @param tClass
	 * @return
	 */
	public static <T> String buildTreeJson(List<T> nodeList, Class<T> tClass) {
		// Wraps the node array under a single "tree" key.
		return "{\"tree\":"+JSON.toJSONString(buildTree(nodeList, tClass))+"}";
	}
}
