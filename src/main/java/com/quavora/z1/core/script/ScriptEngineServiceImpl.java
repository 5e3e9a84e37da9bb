/*
 * Evaluates script text in three languages: JavaScript through a javax.script engine, Fel
 * expressions, and Groovy. Compiled JavaScript and Groovy scripts are looked up in one static map
 * keyed by the MD5 of the script text and shared by all instances. The Groovy methods add each
 * newly parsed script to that map, so identical text is compiled once per JVM. Groovy results are
 * wrapped in an OK RetVo, while init and unInit only log.
 */
package com.quavora.z1.core.script;

import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.FelEngineImpl;
import com.greenpineyu.fel.context.FelContext;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.UtilServiceImpl;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public  class  ScriptEngineServiceImpl  implements ManagerService{
	private static Logger log = LoggerFactory.getLogger(ScriptEngineServiceImpl.class);
	private final String UTF8="UTF-8";
	@Override
	public void init() {
		log.info("脚本引擎管理开始初始化...");

	}

	@Override
	public void unInit() {
		log.info("脚本引擎管理反初始化...");
	}

	public Object evalJavaScript(String script,  Map<String, Object> params)
			throws ScriptException {
		String md5Code=UtilServiceImpl.md5(script);
		// 脚本编译器
		// 脚本引擎
		CompiledScript compiled=null;
		ScriptEngine javaScriptEngine=null;
		// A cache hit reuses the compiled script together with the engine that compiled it; a miss
		// creates a new engine by name, and getEngineByName returns null when no engine called
		// JavaScript is registered.
		if(scriptCache.containsKey(md5Code)){
			compiled = (CompiledScript)scriptCache.get(md5Code);
			javaScriptEngine = compiled.getEngine();
		}else{
			 javaScriptEngine = new ScriptEngineManager()
					.getEngineByName("JavaScript");
			 Compilable compilable = (Compilable) javaScriptEngine;
			 compiled = compilable.compile(script);
		}

		// Parameters go into the engine's own scope, so they stay visible to later evaluations
		// that reuse the same engine.
		if (null != params && params.size() > 0)
			for (String key : params.keySet()) {
				javaScriptEngine.put( key, params.get(key));
			}
		return compiled.eval();
	}
	public Object evalJavaScript(String script) throws ScriptException {
		return evalJavaScript(script, null);
	}
	public Object evalFelScript(String script) {
		// A fresh engine per call, with no caller-supplied context.
		return new FelEngineImpl().eval(script);
	}

	public Object evalFelScript(String script ,FelContext cxt) {
		// Uses the shared felEngine, so this and getFelContext work against the same engine and
		// its variables.
		return felEngine.eval(script,cxt);
	}

	public FelContext getFelContext() {
		return felEngine.getContext();
	}

	private final FelEngine felEngine = new FelEngineImpl();

	/**
	 * Static and never cleared in this class, so every distinct script text keeps one entry for
	 * the life of the JVM.
	 */
	private static  Map<String, Object> scriptCache= new ConcurrentHashMap();

	public RetVo evalGroovyScript(String script,  Map<String, Object> values) throws Exception {
		// Rejects null, whitespace-only text and the two-character literal made of two double
		// quotes.
		if(StringUtils.isBlank(script) || "\"\"".equals(script)){
			throw new Exception("不允许执行空脚本");
		}
		String md5Code=UtilServiceImpl.md5(script);
		Script shell = null;
		Binding binding = new Binding();
		// Values are copied into a new Binding, so assignments made by the script do not land in
		// the caller's map.
		if (values != null && values.size() > 0){
			binding.getVariables().putAll(values);
			// 设置脚本的输入绑定值
		}

		if(scriptCache.containsKey(md5Code)){
			shell = (Script) scriptCache.get(md5Code);
		}else {

			// Source is read as UTF-8; the parsed Script serves as a template of its class, since
			// a new instance is created below for each run.
			CompilerConfiguration config = new CompilerConfiguration();
			config.setSourceEncoding(UTF8);
			GroovyShell groovyShell = new GroovyShell(config);
			shell = groovyShell.parse(script);
			scriptCache.put(md5Code,shell);
		}
		// 缓存的是编译结果, 每次运行新建脚本实例, 同时运行的请求不共用绑定变量
		shell = InvokerHelper.createScript(shell.getClass(), binding);
		Object ret =shell.run();

		return RetVo.getNewInstance(RetVo.retstate.OK,null, ret);
	}

	public RetVo evalGroovyScript(File file, Map<String, Object> values) throws Exception {
		String script = FileUitls.readFileContent(file);
		return evalGroovyScript(script,values);
	}

	public RetVo evalGroovyScript(InputStream is, Map<String, Object> values) throws Exception {
		String script = FileUitls.readFileContent(is);
		return evalGroovyScript(script,values);
	}

	public RetVo evalGroovyScript(URL url, Map<String, Object> values) throws Exception {
		return evalGroovyScript(url.openStream(),values);
	}

	/**
	 * Unlike evalGroovyScript, the method is invoked on the cached Script instance itself with no
	 * binding set here, so calls against the same file share that instance.
	 */
	public RetVo evalGroovyScriptMethod(File file, String method, Object obj) throws Exception {
		String script = FileUitls.readFileContent(file);
		String md5Code=UtilServiceImpl.md5(script);
		Script shell=null;
		if(scriptCache.containsKey(md5Code)){
			shell = (Script) scriptCache.get(md5Code);
		}else{

			CompilerConfiguration config = new CompilerConfiguration();
			config.setSourceEncoding(UTF8);
			GroovyShell groovyShell = new GroovyShell(config);
			shell = groovyShell.parse(script);
			scriptCache.put(md5Code,shell);
		}

		Object ret = shell.invokeMethod(method, obj);
		return RetVo.getNewInstance(RetVo.retstate.OK,null, ret);
	}

	public RetVo checkGroovyScript(String script) {
		String md5Code=UtilServiceImpl.md5(script);
		Script shell = null;

		// Only parsing happens and nothing runs; a successful parse is cached, so a later
		// evalGroovyScript of the same text skips compilation.
		if(scriptCache.containsKey(md5Code)) {
			shell = (Script) scriptCache.get(md5Code);
		}else {
			try {
				CompilerConfiguration config = new CompilerConfiguration();
				config.setSourceEncoding(UTF8);
				GroovyShell groovyShell = new GroovyShell();
				shell = groovyShell.parse(script);
				scriptCache.put(md5Code,shell);
			}catch (Exception e) {
				// Compilation errors are returned as an ERROR RetVo carrying the exception message
				// instead of being thrown.
				return RetVo.getNewInstance(RetVo.retstate.ERROR,e.getMessage(), null);
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.OK,null, null);
	}

	public RetVo evalCmd(String cmd) {

		return null;
	}
}
