/*
 * Holds the parts parsed from a code format: riq is a SimpleDateFormat pattern, liush a
 * zero-padded %0Nd spec, qianz the text before the first '[', chongslsh the raw third bracket
 * group, and formatStr the String.format template. getRiqValue formats the current time with riq,
 * or returns an empty string when riq is blank.
 */
package com.quavora.z1.core.code;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CodeFormat {
	String riq;//前面部分，做日期格式化
	String liush;//中间部分，做流水号
	String qianz;//前缀
	String chongslsh;//重新生流水号
	String formatStr;//核心部分，格式化字符串
	public String getRiq() {
		return riq;
	}
	public void setRiq(String riq) {
		this.riq = riq;
	}
	public String getLiush() {
		return liush;
	}
	public void setLiush(String liush) {
		this.liush = liush;
	}
	public String getQianz() {
		return qianz;
	}
	public void setQianz(String qianz) {
		this.qianz = qianz;
	}
	public String getChongslsh() {
		return chongslsh;
	}
	public void setChongslsh(String chongslsh) {
		this.chongslsh = chongslsh;
	}
	public String getRiqValue(){
		if(StringUtils.isNotBlank(getRiq())){
			SimpleDateFormat f = new SimpleDateFormat(getRiq());
			return f.format(new Date());
		}
		return "";
	} 
	public String getFormatStr() {
		return formatStr;
	}
	public void setFormatStr(String formatStr) {
		this.formatStr = formatStr;
	}
	
}
