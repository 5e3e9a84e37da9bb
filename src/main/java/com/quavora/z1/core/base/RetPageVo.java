/*
 * Paged variant of RetVo that adds a total count, a page flag and a map of extra fields. Its
 * getNewInstance fills the inherited state, message and payload the same way RetVo's factory does,
 * but returns a RetPageVo.
 */
package com.quavora.z1.core.base;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel(description = "请求返回分页的参数")
public class RetPageVo extends RetVo {

	private static final long serialVersionUID = 1L;
	
	@ApiModelProperty("总数")
	private Integer total;
	
	/**
	 * Excluded from fastjson output and hidden in the Swagger docs.
	 */
	@JSONField(serialize=false)
	@ApiModelProperty(value = "是否分页", hidden = true)
	private Boolean isAspectPage;
	
	@ApiModelProperty(value = "返回的额外的字段", hidden = true)
	private Map<String,Object> returnExtMap;
	/**
	 * Returns a RetPageVo so callers can set total without a cast; RetVo.success and RetVo.error
	 * still produce a plain RetVo.
	 */
	public static RetPageVo getNewInstance(retstate state, String msg, Object obj) {
		RetPageVo vo = new RetPageVo();
		vo.setState(state);
		vo.setMsg(msg);
		vo.setObj(obj);
		return vo;
	}
	public Integer getTotal() {
		return total;
	}


	public void setTotal(Integer total) {
		this.total = total;
	}
	public Boolean getisAspectPage() {
		return isAspectPage;
	}
	public void setisAspectPage(Boolean isAspectPage) {
		this.isAspectPage = isAspectPage;
	}
	public Map<String, Object> getReturnExtMap() {
		return returnExtMap;
	}
	public void setReturnExtMap(Map<String, Object> returnExtMap) {
		this.returnExtMap = returnExtMap;
	}
	
	

	
	
}
