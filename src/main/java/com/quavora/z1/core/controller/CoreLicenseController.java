package com.quavora.z1.core.controller;

import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.license.LicenseService;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/core/security/license")
public class CoreLicenseController extends BaseController{
	
	@RequestMapping(value = {"/",""})
	public String main(HttpServletRequest request) {

	    // orgcode reaches the view only when it is non-blank. Otherwise the attribute is not set
	    // at all.
	    String orgcode = request.getParameter("orgcode");
	    if(StringUtils.isNotBlank(orgcode))
           request.setAttribute("orgcode",orgcode);

		return "manager/corelicense/main_license";
	}

	@RequestMapping(value = "/machinecode", method = RequestMethod.POST)
	@ResponseBody
	public RetVo getMachineCode(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String machinecode = LicenseService.getMachineCode();
		Map<String, Object> map = new HashMap<String, Object>(3);
		map.put("machinecode", machinecode);

		// checkLicense(null) checks the installed license. Afterwards bLicense is left null rather
		// than holding this result. The flags are the strings "1" and "0", not booleans.
		RetVo retVo = LicenseService.checkLicense(null);
		LicenseService.bLicense = null;
		map.put("hasLicense", (RetVo.retstate.OK == retVo.getState() ? "1" : "0"));
		map.put("licenseStatus", retVo.getMsg());
		map.put("hasSysInit", Context.getInstance().utilService.isSystemInit()?"1":"0");

		return RetVo.getNewInstance(RetVo.retstate.OK, null, map);
	}
	
	@RequestMapping(value = "/uploadlicense", method = RequestMethod.POST)
	@ResponseBody
	public RetVo uploadLicense(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String msg = null;
		// The upload lands under the "tmp" folder of the upload root, and only the first file is
		// used.
		String rootDir = FileUitls.getUploadPath();
		String tempPath = "tmp";
		List<UploadFileVo> list = commonsUploadEx(rootDir, tempPath, request,response);
		if (null != list && list.size() > 0) {
			UploadFileVo uploadFileVo = list.get(0);
			String fullFilePath = uploadFileVo.getSaveFileName();
			
			String licenseFilePath = null;
			// An IOException means no license.lic was found on the classpath. The path then falls
			// back to the classpath root.
			try {
				licenseFilePath = FileUitls.getClassRealPath("license.lic");
			} catch (IOException e) {
				// 尚未安装 license.lic
			}
			if(null==licenseFilePath){
			    licenseFilePath = this.getClass().getResource("/").getPath() + File.separator + "license.lic";
			}
			
			RetVo retVo = LicenseService.checkLicense(fullFilePath);
			// The file is copied into place and bLicense is set true only after the uploaded file
			// passes checkLicense. A failed check returns its RetVo and leaves the installed
			// license untouched.
			if(RetVo.retstate.OK == retVo.getState()) {
				FileUitls.copy(new File(fullFilePath), new File(licenseFilePath));
				LicenseService.bLicense = true;
				Map<String, Object> map = new HashMap<String, Object>(3);
				map.put("hasSysInit", Context.getInstance().utilService.isSystemInit()?"1":"0");
				retVo.setObj(map);
			}
			return retVo;
		}
		// Reached when the upload yields no file. The message is decoded with EncrptUtils before
		// it is returned.
		msg = "5LiK5LygbGljZW5zZeaWh+S7tuWksei0pQ==";
		return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
	}

}
