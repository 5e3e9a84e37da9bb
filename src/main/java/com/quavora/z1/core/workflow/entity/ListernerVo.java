/*
 * Plain value/title/help holder with getters and setters and no other logic.
 */
package com.quavora.z1.core.workflow.entity;

/**
 * 流程任务监听器选项（设计器下拉用）：value=类名，title=名称，help=说明
 */
public class ListernerVo {
	private String value;
	private String title;
	private String help;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getHelp() { return help; }
	public void setHelp(String help) { this.help = help; }
}
