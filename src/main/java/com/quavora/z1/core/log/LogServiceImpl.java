/*
 * Logging service hooked into the ManagerService lifecycle. init loads one class by name and
 * instantiates it, and debug, info and error pass straight to an SLF4J logger. log assembles a
 * CoreSyslog from miaos, beiz, suosmkId and leix plus the current user's IP, org, user, dept and
 * role ids, and stores it through the CoreSyslogService bean. sysjkLog hands a JkLog batch to
 * LogMapper.
 */
package com.quavora.z1.core.log;

import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.log.entity.JkLog;
import com.quavora.z1.core.log.mapper.LogMapper;
import com.quavora.z1.core.security.entity.CoreSyslog;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreSyslogService;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class  LogServiceImpl implements ManagerService {
    private static Logger log = LoggerFactory.getLogger(LogServiceImpl.class);
    @Autowired
    private LogMapper logMapper;

    @Override
    public void init() {
        log.info("日志管理开始初始化...");
        // Loads the class by name through the thread's context class loader and creates one
        // instance, which is not kept. ClassNotFoundException and instantiation errors are printed
        // to stderr, and init still returns normally.
        ClassLoader classLoader =  Thread.currentThread().getContextClassLoader();
        Class<?> objclass = null;
        try {
            objclass = classLoader.loadClass("com.quavora.manager.service.impl.CoreSyslogServiceImpl");

            try {
                objclass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unInit() {
     }

    public void debug(String format, Object... arguments) {
        log.debug(format, arguments);
    }

    public void info(String format, Object... arguments) {
        log.info(format, arguments);
    }

    public void error(String format, Object... arguments) {
        log.error(format, arguments);
    }

    public void log(String miaos, String beiz, String suosmkId, short leix) throws Exception{

        UserVo userVo = null;
        // Any exception from the current-user lookup is swallowed, so a call outside a login
        // context still writes a record, only without the user fields.
        try {
            userVo = Context.getInstance().  securityService.getCurrentUser();
        }catch (Exception e) {
            userVo = null;
        }
        // Looked up by bean name on every call.
        CoreSyslogService coreSyslogService = Context.getInstance().getBean("CoreSyslogService");

        CoreSyslog coreSyslog = new CoreSyslog();
        if(userVo != null) {
            // IP and org fall back to empty strings when absent, while user, dept and role ids are
            // copied as they are, nulls included.
            coreSyslog.setCAOZIP(userVo.getUserCursor() == null ? "" : userVo.getUserCursor().getIP());
            coreSyslog.setORGID(userVo.getCurrentOrgId() == null ? "" : userVo.getCurrentOrgId());
            coreSyslog.setUSERID(userVo.getId());
            coreSyslog.setDEPTID( userVo.getCurrentDeptId());
            coreSyslog.setROLEID( userVo.getCurrentRoleId());
        }
        // Each record gets a fresh id from UtilServiceImpl.getUUID.
        coreSyslog.setRWID(UtilServiceImpl.getUUID());
        coreSyslog.setMIAOS(miaos);
        coreSyslog.setBEIZ(beiz);
        coreSyslog.setSUOSMKID(suosmkId);
        coreSyslog.setLEIX(leix);
        // With isSavetoDb true the record is stored through addEntity, and any exception it raises
        // propagates to the caller. Otherwise the record is serialized with fastjson and written
        // at info level.
        if(isSavetoDb()){
            coreSyslogService.addEntity(coreSyslog);
        }else{
            Object jsonObject =   JSONObject.toJSON(coreSyslog);
            log.info(jsonObject.toString());
        }
    }

    private boolean isSavetoDb(){
        return true;
    }

    /**
     * Passes the whole list to the mapper in one call, with no check here for a null or empty
     * list.
     */
    public void sysjkLog(List<JkLog> jkLog) {
        logMapper.saveErrorUserLog(jkLog);
    }
}
