/*
 * Defines upload imports that take a MultipartFile: an Excel file with a parameter map, or a Word
 * file or Excel script against modelId and cmpId, each returning a RetVo.
 */
package com.quavora.z1.core.importdata;

import com.quavora.z1.core.base.RetVo;

import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface ImportService {	
	
	RetVo executeExcelin(MultipartFile file, Map<String,Object> map) throws Exception;
	
	RetVo executeWordin(MultipartFile file, String modelId, String cmpId) throws Exception;
	
	RetVo executeExcelScript(MultipartFile file, String modelId, String cmpId) throws Exception;
}
