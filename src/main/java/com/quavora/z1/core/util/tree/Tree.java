/*
 * Mutable tree node that holds an id, display text, parent id, leaf flag and child list for nested
 * tree data.
 */
package com.quavora.z1.core.util.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形节点(由 TreeUtil 根据节点列表生成, 序列化为前端树数据)
 * @param <T> 节点对应的数据类型
 */
public class Tree<T> {

	private String id;

	private String text;

	private String parentId;

	private boolean leaf;

	/**
	 * Starts as an empty list so callers can add children directly. setChildren replaces the list,
	 * and a null passed to it is kept as is.
	 */
	private List<Tree<T>> children = new ArrayList<Tree<T>>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public List<Tree<T>> getChildren() {
		return children;
	}

	public void setChildren(List<Tree<T>> children) {
		this.children = children;
	}
}
