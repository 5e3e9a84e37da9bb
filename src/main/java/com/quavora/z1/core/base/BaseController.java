/*
 * Controller base with a multipart upload helper and two response helpers. The upload helper saves
 * each non-empty file under a generated name below rootDir. writeJsonToResponse keeps a content
 * type already set, for example by setResponseContentTypeAndStatus, and otherwise uses JSON.
 */
package com.quavora.z1.core.base;

import com.quavora.z1.core.filesystem.FileNameGenerator;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 控制器基类：文件上传、响应类型与状态、json写出
 */
public class BaseController {

	/**
	 * 上传请求中的所有文件，保存到 rootDir/catlog/ 下，文件名由 FileNameGenerator 生成
	 * @param rootDir 上传根目录（绝对路径）
	 * @param catlog  子目录（相对路径）
	 * @return 上传的文件信息（原文件名，相对 rootDir 的新文件名，保存的完整路径）
	 */
	public List<UploadFileVo> commonsUploadEx(String rootDir, String catlog, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		List<UploadFileVo> list = new ArrayList<UploadFileVo>();
		// A request without multipart content yields an empty list instead of an error.
		if (!(request instanceof MultipartHttpServletRequest)) {
			return list;
		}
		MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
		Iterator<String> iterator = multiRequest.getFileNames();
		while (iterator.hasNext()) {
			// One field name can carry several files, so each file of each field is saved.
			for (MultipartFile multiFile : multiRequest.getFiles(iterator.next())) {
				if (multiFile == null || multiFile.isEmpty()) {
					continue;
				}
				String oldFileName = multiFile.getOriginalFilename();
				// The extension is taken only when the original name contains a dot; otherwise
				// null is passed to the generator.
				String newFileName = FileNameGenerator.generateGuid(
						oldFileName.contains(".") ? FileUitls.getFileNameExt(oldFileName) : null);
				if (StringUtils.isNotBlank(catlog)) {
					// A trailing separator on catlog is removed first, so exactly one separator
					// joins catlog and the generated name.
					newFileName = StringUtils.removeEnd(catlog, FileUitls.SEPARATOR) + FileUitls.SEPARATOR + newFileName;
				}
				File file = new File(rootDir + FileUitls.SEPARATOR + newFileName);
				FileUitls.createDir(file.getParentFile());
				multiFile.transferTo(file);
				list.add(new UploadFileVo(oldFileName, newFileName, file.getCanonicalPath()));
			}
		}
		return list;
	}

	/**
	 * 设置响应的内容类型与状态
	 */
	protected void setResponseContentTypeAndStatus(HttpServletResponse response, MediaType mediaType, HttpStatus status) {
		response.setContentType(mediaType.toString());
		response.setStatus(status.value());
	}

	/**
	 * 把对象以json写入响应
	 */
	protected void writeJsonToResponse(HttpServletResponse response, RetVo retVo) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
		}
		// The encoding is set before getWriter because the servlet API applies it only when it is
		// set first.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(retVo.toString());
		response.getWriter().flush();
	}
}
