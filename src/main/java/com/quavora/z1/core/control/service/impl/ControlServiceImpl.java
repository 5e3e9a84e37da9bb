package com.quavora.z1.core.control.service.impl;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.control.service.ControlService;
import com.quavora.z1.core.script.ScriptEngineServiceImpl;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ControlServiceImpl implements ControlService {

	@Autowired
	ScriptEngineServiceImpl scriptEngineServiceImpl;

	@Override
	public RetVo executeScript(String script, Map<String, Object> variables) throws Exception {
		return scriptEngineServiceImpl.evalGroovyScript(script, variables);
	}

	@Override
	public RetVo executeZlFile(String fileName) {
		// Unzips into a new UUID-named folder beside the archive so that runs do not overwrite
		// each other. For example, /a/b.zip unpacks to /a/<uuid>/.
		String destDir = fileName.substring(0, fileName.lastIndexOf(FileUitls.SEPARATOR) + 1) + UtilServiceImpl.getUUID()
				+ FileUitls.SEPARATOR;
		RetVo ret = null;
		try {
			FileUitls.unZip(fileName, destDir);
			String mainScriptFile = destDir + "main.groovy";
			// An archive with main.groovy at its root runs as a script. Any other archive goes to
			// the XML branch.
			if (FileUitls.fileExists(mainScriptFile)) {
				ret = processScript(mainScriptFile, destDir);
			} else {
				ret = processXML(destDir, destDir);
			}
		} catch (Exception e) {
			// Any failure, including an unzip error, comes back as an ERROR result instead of
			// being thrown.
			ret = RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), e);
		}
		return ret;
	}

	private RetVo processScript(String fileName, String destDir) throws Exception {
		RetVo ret = null;
		File file = new File(fileName);
		StringBuilder sb = new StringBuilder();
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedReader br = new BufferedReader(new FileReader(file));
			String s = null;
			while ((s = br.readLine()) != null) {
				// Each line is prefixed with the separator rather than followed by it, so the
				// script text starts with an empty line.
				sb.append(System.getProperty("line.separator") + s);
			}
			br.close();
			Map<String, Object> variables = new HashMap<String, Object>(1);
			// The script sees the unzip folder as currentDir, which ends with a separator.
			variables.put("currentDir", destDir);
			Object retobj = executeScript(sb.toString(), variables);
			// The RetVo returned by the engine is wrapped again as the payload of this result.
			ret = RetVo.getNewInstance(RetVo.retstate.OK, null, retobj);
		} catch (IOException e) {
			ret = RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), e);
			e.printStackTrace();
		}
		return ret;
	}

	private RetVo processXML(String fileName, String destDir) {
		return null;
	}

}
