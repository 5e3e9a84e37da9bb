package com.quavora.z1.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.control.service.ControlService;
import com.quavora.z1.core.filesystem.FileNameGenerator;
import com.quavora.z1.core.filesystem.impl.DfsLocalImp;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/core/control")
public class CoreControlController extends BaseController {

	@Autowired
	ControlService controlService;

	/**
	 * The request key is spelled "parmas" and clients send it that way. When it is absent or
	 * blank, executeScript receives null instead of an empty object.
	 */
	@ResponseBody
	@RequestMapping(value = "/run", method = RequestMethod.POST)
	public RetVo run(@RequestParam("script") String script, @RequestParam(value = "parmas", required = false) String parmas) throws Exception {
		JSONObject object = null;
		if (StringUtils.isNotBlank(parmas)) {
			object = JSON.parseObject(parmas);
		}
		return controlService.executeScript(script, object);
	}

	/**
	 * The upload is written under a generated name in "static/files", keeping the original
	 * extension. The saved path is then run by executeZlFile. An empty upload returns ERROR and
	 * writes nothing.
	 */
	@ResponseBody
	@RequestMapping(value = "/runfile", method = RequestMethod.POST)
	public RetVo runFile(MultipartFile multipartFile) throws Exception {
		if (!multipartFile.isEmpty()) {
			String extension = FileUitls.getFileNameExt(multipartFile.getOriginalFilename());
			String newFName = FileNameGenerator.generateFolderGuid("static/files",extension);
			DfsLocalImp fileSystem = new DfsLocalImp();
			String saveFullFileName = fileSystem.getUploadRealPath(newFName);
			File file = fileSystem.createFile(saveFullFileName);
			multipartFile.transferTo(file);
			return controlService.executeZlFile(file.getPath());
		} else {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "脚本文件为空", null);
		}
	}

	@ResponseBody
	@RequestMapping(value = "/restart", method = RequestMethod.POST)
	public RetVo restart() throws Exception {
		return null;
	}

}
