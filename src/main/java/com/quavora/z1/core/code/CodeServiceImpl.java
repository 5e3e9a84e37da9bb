/*
 * Generates numbered codes from a bracketed format string and keeps one running counter per
 * organization and format in CORE_BIANHSCB. getCode resolves the organization and has getFormat
 * turn the format into a String.format template. It then reads and increments the stored counter,
 * or inserts a first row, and fills the template with the date text and the counter. Both SQL
 * helpers share the lazily fetched SqlExecutor field.
 */
package com.quavora.z1.core.code;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CodeServiceImpl implements CodeService {
	private SqlExecutor sqlExecutor;
	
	private List<Map> execSelectSql(String sql,Object variants){
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		Object obj = sqlExecutor.selectList(sql, variants);
		return (List<Map>)obj;
	} 
	
	private String getUserOrgId() {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		if (null == user) {
			return null;
		}
		return user.getCurrentOrgId();
	}
	
	private void execSql(String sql, Object params){
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		sqlExecutor.execSqlJdbc(sql, params);
	} 
	
	/**
	 * Reads up to three [..] groups in order: a date pattern, a serial width and a reset flag. For
	 * AB[yyyyMMdd][0000][1] the template becomes AB%s%04d, qianz is AB and chongslsh is 1. The
	 * format must contain '[', or the prefix substring throws.
	 */
	private  CodeFormat getFormat(String format) throws Exception{
		Pattern p = Pattern.compile("\\[(.*?)\\]");
		Matcher m = p.matcher(format);
		String riq_formt = null;
		String liush_formt = null;
		String chongslsh_formt = null;
		String qianz_format = null;
		String retformat = format;
		StringBuffer sb = new StringBuffer();
		if(m.find()){
			riq_formt = m.group(1);
			String  substr = format.substring(m.start(), m.end());
			// A blank first group such as [] is dropped, so the template has no %s and getCode
			// passes only the serial.
			if(StringUtils.isNotBlank(riq_formt)){
		       m.appendReplacement(sb, m.group().replace(substr,"%s"));
			}else{
		       m.appendReplacement(sb, m.group().replace(substr,""));
			}
		}
		if(m.find()){
			liush_formt = m.group(1);
			// Only the second group's length sets the padding, not its characters, so [000] and
			// [abc] both give %03d.
			if(StringUtils.isBlank(liush_formt)){
				throw new Exception("getCode 的 format 参数流水号不允许为空,请确认!");
			}
			liush_formt = "%0"+liush_formt.length()+"d";
			String  substr = format.substring(m.start(), m.end());
			m.appendReplacement(sb, m.group().replace(substr,liush_formt));
		}
		if(m.find()){
			chongslsh_formt = m.group(1);
			String  substr = format.substring(m.start(), m.end());//不恢复原样
			m.appendReplacement(sb, m.group().replace(substr,""));
		}
		m.appendTail(sb);
		retformat = sb.toString(); 
		qianz_format = format.substring(0,format.indexOf("["));
		CodeFormat formatObj = new CodeFormat();
		formatObj.setLiush(liush_formt);
		formatObj.setRiq(riq_formt);
		formatObj.setChongslsh(chongslsh_formt);
		formatObj.setQianz(qianz_format);
		formatObj.setFormatStr(retformat);
		return formatObj;
	}
	
	/**
	 * synchronized stops calls on this bean inside one JVM from interleaving the read and the
	 * increment of a counter.
	 */
	@Override
	public synchronized String getCode(String format,String orgId) throws Exception {
		Map<String,Object> variants = new HashMap<>(); 
		if(StringUtils.isNotBlank(orgId)){
			 variants.put("ORGID",orgId);
		}else{
			 // Without an explicit orgId, the current user's organization is used; with neither,
			 // the call fails as a login timeout.
			 orgId = getUserOrgId();
			 if(StringUtils.isNotBlank(orgId))
				variants.put("ORGID",getUserOrgId());
			 else
				 throw new Exception("登录超时,请重新登录");
		}
		variants.put("BIANMGS", format);
		Boolean isReSetSeri = false;
		CodeFormat codeFormat = getFormat(format);
		// RIQ is set only when a third group exists, and only the value 1 switches on the lookup
		// that also matches rows by RIQ.
		if(StringUtils.isNotBlank(codeFormat.getChongslsh())){
			isReSetSeri = "1".equalsIgnoreCase(codeFormat.getChongslsh());
			variants.put("RIQ", codeFormat.getRiqValue());
		}
		Boolean isDesign = (Boolean)Context.getInstance().securityService.getSessionAttribute("CHECK_FORMULA");
		Number liush= null;
		// When the CHECK_FORMULA session attribute is true, the serial is fixed at 1 and the table
		// is left unchanged.
		if(isDesign != null && isDesign){
			liush = 1;
		}else{
			String sql = "SELECT LIUSH+1 AS LIUSH FROM CORE_BIANHSCB WHERE ORGID=#{ORGID} AND BIANMGS=#{BIANMGS}";
			if(isReSetSeri){
				sql = "SELECT LIUSH+1 AS LIUSH FROM CORE_BIANHSCB WHERE ORGID=#{ORGID} AND BIANMGS=#{BIANMGS} AND (RIQ=#{RIQ} or RIQ is null)";
			}
			//更新它的流水号并返回
			List<Map> ret = execSelectSql(sql, variants);
			// An existing row is incremented and the pre-read LIUSH+1 is used, so a stored 6
			// yields 7.
			if(ret instanceof List && ret.size() > 0){
			    execSql("UPDATE CORE_BIANHSCB SET LIUSH=LIUSH+1 WHERE ORGID=:ORGID AND BIANMGS=:BIANMGS",variants);
				Map<String,Object> row = ret.get(0);
				liush = (Number)row.get("LIUSH");
			}else{
				//insert
				variants.put("RWID", UtilServiceImpl.getUUID());
				variants.put("LIUSH", 1);
			    sql = "INSERT INTO CORE_BIANHSCB(RWID,ORGID,LIUSH,BIANMGS) VALUES (:RWID,:ORGID,:LIUSH,:BIANMGS)";
				if(isReSetSeri){
					sql = "INSERT INTO CORE_BIANHSCB(RWID,ORGID,LIUSH,BIANMGS,RIQ) VALUES (:RWID,:ORGID,:LIUSH,:BIANMGS,:RIQ)";
				}
			    execSql(sql,variants);
			    liush = 1;
			}
		}
		// The %d conversion rejects BigDecimal, so such a value is narrowed to int first.
		if(liush instanceof BigDecimal){
			liush=liush.intValue();
		}
		String code;
		if(com.quavora.z1.core.util.StringUtils.isEmpty(codeFormat.getRiq())) {
			code = String.format(codeFormat.getFormatStr(), liush);
		}else{
			code = String.format(codeFormat.getFormatStr(), codeFormat.getRiqValue(),liush);
		}
		return code;
	}
}
