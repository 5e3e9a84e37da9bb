/*
 * Carries the fields of a license (machine code, license type, expiry, org and user limits, a
 * script and content) as a serializable bean. toString renders it as JSON through fastjson, with a
 * filter that writes each null value as an empty string.
 */
package com.quavora.z1.core.security.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.Serializable;

public class License implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both of these start with preset values from the field initializers, so a new License carries
	 * them until the setters replace them.
	 */
	private String licenseId = "http://www.vendor.example";
	private String licenseName = "sampleAuthorizeCertificate";
	private String machineCode;
	private String licenseType;
	private String licenseExpireTime;
	
	private String type;
	private Integer maxOrg;
	private Integer maxUser; 
	private Integer allowModSysIcon;

	private String script;
	
	

	/**
	 * A primitive boolean, so it is false until setExceptMac is called. The accessor pair is
	 * isExceptMac/setExceptMac.
	 */
	private boolean isExceptMac;
	
	private String content;

	

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}
	

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLicenseExpireTime() {
		return licenseExpireTime;
	}

	public void setLicenseExpireTime(String licenseExpireTime) {
		this.licenseExpireTime = licenseExpireTime;
	}

	@Override
	public String toString() {
		// Replaces any null property value with an empty string, so missing fields come out as ""
		// in the JSON instead of null.
		ValueFilter valueFilter = new ValueFilter() {
			
			@Override
			public Object process(Object object, String name, Object value) {
				if(null == value)
				{
					value="";
					return value;
				}
				return value;
			}
		};
		
		// WriteMapNullValue keeps null-valued properties in the output, where the filter above
		// turns them into "". DisableCircularReferenceDetect writes repeated objects in full
		// rather than as reference markers.
		SerializerFeature serializerFeature[] = {
				SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.WriteMapNullValue,
					SerializerFeature.WriteDateUseDateFormat
				};
		return JSON.toJSONString(this, valueFilter, serializerFeature  );
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isExceptMac() {
		return isExceptMac;
	}

	public void setExceptMac(boolean isExceptMac) {
		this.isExceptMac = isExceptMac;
	}

	public String getType() {
		return type;
	}

	/**
	 * Falls back to "common" only when type is null. For example, null gives "common" and "x"
	 * gives "x"; an empty string is returned unchanged.
	 */
	public String getTypeStr() {
		if(type==null) {
			return "common";
		}
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public Integer getMaxOrg() {
		return maxOrg;
	}

	public void setMaxOrg(Integer maxOrg) {
		this.maxOrg = maxOrg;
	}

	public Integer getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(Integer maxUser) {
		this.maxUser = maxUser;
	}

	public Integer getAllowModSysIcon() {
		return allowModSysIcon;
	}

	public void setAllowModSysIcon(Integer allowModSysIcon) {
		this.allowModSysIcon = allowModSysIcon;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
