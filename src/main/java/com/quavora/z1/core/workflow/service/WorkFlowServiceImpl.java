/*
 * Wraps an Activiti-based process service and two MyBatis-style mappers so callers can start,
 * advance, inspect, copy and delete process instances on behalf of the logged-in user. Starting a
 * process builds a "cxt" map from the user's org, dept, role and user data plus the caller's
 * variables, and can complete the first task at once. Completing reloads the task's stored "cxt",
 * puts the acting user's identity into it, checks any "confirm" value against the task's form
 * data, and then chooses which open task to complete. Process keys resolve to an org-specific key
 * when a model with that key exists, and otherwise to the shared key. Audit logs pair historic
 * activities with "comment"-type comments, while copy-read notes are written straight into the
 * engine as comment entities.
 */
package com.quavora.z1.core.workflow.service;

import com.google.common.base.Joiner;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.ProcessInstanceHistoryLog;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.base.ManagerService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.util.ClassUtil;
import com.quavora.z1.core.workflow.entity.CoreWorkflowFunctions;
import com.quavora.z1.core.workflow.entity.ListernerVo;
import com.quavora.z1.core.workflow.entity.WfItem;
import com.quavora.z1.core.workflow.entity.Workflowlog;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.mapper.CoreWorkflowFunctionsMapper;
import com.quavora.z1.core.workflow.mapper.WorkFlowMapper;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * rollbackFor = Exception.class makes the checked exceptions thrown below, such as a rejected
 * confirm value or a missing task, roll back the surrounding transaction just as runtime
 * exceptions do.
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class WorkFlowServiceImpl implements ManagerService {
    private static Logger log = LoggerFactory.getLogger(WorkFlowServiceImpl.class);
    /**
     * Names of public static fields that getAllListeners reads by reflection from listener
     * classes; DESC is required and HELP is optional.
     */
    private static String INTERFACE_DESC_FIELD = "DESC";
    private static String INTERFACE_HELP_FIELD = "HELP";
    @Autowired
    private BaseProcessService processService;
    @Autowired
    private WorkFlowMapper mapper;
    @Autowired
    private CoreWorkflowFunctionsMapper wfMapper;

    @Override
    public void init()
    {
        // Only logs; no state is prepared, so the other methods do not depend on init having run.
        log.info("工作流程管理开始初始化...");

    }
    
    public static CoreOrgService getOrgService()
    {
    	// Looked up from the application context on each call rather than injected, so it can be
    	// reached from static code.
    	return Context.getInstance().getBean(CoreOrgServiceImpl.class);
    }
    
    public String generateProcessId(Class<?> clasz,Map<String, WfItem> wfSettings){
        // The settings map is keyed by Class.toString(), for example "class com.x.Leave", and the
        // class must have an entry, or the field access fails with a NullPointerException.
        String key=wfSettings.get(clasz.toString()).processkey;
        String perkey=WorkFlowUtil.generateProcessId(key, Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
        // The org-specific key is used only when at least one model with it exists; otherwise the
        // shared key is returned, so orgs without their own model fall back to the common
        // definition.
        if(processService.getModelCountByKey(perkey) > 0)
        {
        	return perkey;
        }
        return key;
    }
    
    public String getProcessKey(String key)
    {
    	// Same resolution as generateProcessId, but from a raw key and the current user's org.
    	String perkey=WorkFlowUtil.generateProcessId(key, Context.getInstance().securityService.getCurrentUser().getCurrentOrgId());
        if(processService.getModelCountByKey(perkey) > 0)
        {
        	return perkey;
        }
        return key;
    }
    
    public String getProcessKey(String key,String orgid)
    {
        // Variant for an explicit org id, for callers with no logged-in user or acting for another
        // org.
        String perkey=WorkFlowUtil.generateProcessId(key, orgid);
        if(processService.getModelCountByKey(perkey) > 0)
        {
            return perkey;
        }
        return key;
    }


    /**
     * Returns the first form-data row whose "value" matches the confirm value, ignoring case; rows
     * without a "value" key are skipped, and null means the value is not allowed at this task.
     */
    private Map<String, String> getTaskAduDatas(String taskId, String confrimValue) {
        List<Map<String, String>> formdata = processService.getTaskFormDatas(taskId);
        for (Map<String, String> data : formdata) {
            if (data.containsKey("value") && data.get("value").equalsIgnoreCase(confrimValue)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Builds the variables for completing a task: it starts from the task's existing "cxt" so that
     * keys set at start, such as start_userid, carry over, and then overwrites the plain identity
     * keys with the user doing this step.
     */
    private Map<String, Object> initProcessCommpleteVariables(String processInstanceId, Task task,
                                                              Map<String, Object> variables, Boolean getBack, Boolean forceComplete) throws Exception {
        // Returns null when the task has no "cxt" variable, and a fresh context is created in that
        // case.
        WfContext<String, Object> cxt = (WfContext<String, Object>) processService.getVariable(task.getId(), "cxt");
        //添加用户等信息
        UserVo user=Context.getInstance().securityService.getCurrentUser();
        if (cxt == null) {
            cxt = new WfContext<>();
        }
        cxt.put("orgcode", user.getCurrentOrgCode());
        cxt.put("deptcode", user.getCurrentDeptCode());
        cxt.put("rolecode", user.getCurrentRoleCode());
        cxt.put("usercode", user.getCurrentUserCode());
        cxt.put("orgid", user.getCurrentOrgId());
        cxt.put("deptid", user.getCurrentDeptId());
        cxt.put("roleid", user.getCurrentRoleId());
        cxt.put("userid", user.getId());
        cxt.put("rolelev", user.getCurrentRoleLev());
      cxt.put("roleIds", user.getRoleIds());
      cxt.put("rolenCodes", user.getRoleCodes());
      cxt.put("deptIds", user.getDetptIds());
      cxt.put("deptCodes", user.getDetptCodes());
        // These removals stop a nested "cxt" and the audit memo or name from a previous step
        // leaking into this one; they happen before the caller's variables are copied, so values
        // passed in this call are kept.
        cxt.remove("cxt");
        cxt.remove("__AUDITMEMO");
        cxt.remove("__AUDNAME");

        // Null values are skipped, so passing a null never erases a key already in the stored
        // context.
        for (String key : variables.keySet()) {
            if (variables.get(key) != null) {
                cxt.put(key, variables.get(key));
            }
        }


        // A confirm value must match one of the task's form rows. For example, confirm "1" against
        // a row {value:"1", name:"Agree"} stores __AUDNAME "Agree" and confirm Integer 1, and a
        // value that matches no row throws with the node name.
        if (variables.get("confirm") != null) {
            Map<String, String> aduItem = getTaskAduDatas(task.getId(), variables.get("confirm").toString());
            if (null == aduItem) {
                throw new Exception(
                        "错误审核值,流程节点[" + task.getName() + "]不允许审核值[" + variables.get("confirm") + "]");
            }

            // The form row's default comment is used only when the caller supplied no __AUDITMEMO.
            if (null == variables.get("__AUDITMEMO") && StringUtils.isNotBlank(aduItem.get("comment"))) {
                cxt.put("__AUDITMEMO", aduItem.get("comment"));
            }
            if (StringUtils.isNotBlank(aduItem.get("name"))) {
                cxt.put("__AUDNAME", aduItem.get("name"));
            }
            // Replaces the raw value copied by the loop above with an Integer, so a non-numeric
            // value fails here with NumberFormatException.
            cxt.put("confirm", Integer.valueOf(variables.get("confirm").toString()));
        }
        // The single entry is named "cxt", the variable that the next completion reads back with
        // getVariable.
        Map<String, Object> ret = new HashMap<>(1);
        ret.put("cxt", cxt);
        return ret;
    }

    /**
     * Builds the start variables; with no logged-in user only the caller's variables and the
     * confirm key go in.
     */
    private Map<String, Object> initWorkProcessStrartVariables(String processInstanceId, Map<String, Object> variables) {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        WfContext<String, Object> cxt = new WfContext<>();
        if (user != null) {
            // The start_ keys record the initiator and are never overwritten by
            // initProcessCommpleteVariables, while the plain keys below are replaced at each
            // completion.
            cxt.put("start_orgid", user.getCurrentOrgId());
            cxt.put("start_deptid", user.getCurrentDeptId());
            cxt.put("start_roleid", user.getCurrentRoleId());
            cxt.put("start_userid", user.getId());
            cxt.put("start_orgcode", user.getCurrentOrgCode());
            cxt.put("start_deptcode", user.getCurrentDeptCode());
            cxt.put("start_rolecode", user.getCurrentRoleCode());
            cxt.put("start_usercode", user.getCurrentUserCode());


            cxt.put("orgcode", user.getCurrentOrgCode());
            cxt.put("deptcode", user.getCurrentDeptCode());
            cxt.put("rolecode", user.getCurrentRoleCode());
            cxt.put("usercode", user.getCurrentUserCode());
            cxt.put("orgid", user.getCurrentOrgId());
            cxt.put("deptid", user.getCurrentDeptId());
            cxt.put("roleid", user.getCurrentRoleId());
            cxt.put("userid", user.getId());
            cxt.put("rolelev", user.getCurrentRoleLev());
          cxt.put("roleIds", user.getRoleIds());
          cxt.put("rolenCodes", user.getRoleCodes());
          cxt.put("deptIds", user.getDetptIds());
          cxt.put("deptCodes", user.getDetptCodes());
        }

        // An Integer is kept as is, and a String is parsed, so "abc" throws NumberFormatException;
        // other types add nothing here, and an absent confirm is stored as an explicit null.
        if (variables.get("confirm") != null) {
            if (variables.get("confirm") instanceof Integer) {
                cxt.put("confirm", variables.get("confirm"));
            } else if (variables.get("confirm") instanceof String) {
                cxt.put("confirm", Integer.valueOf((String) variables.get("confirm")));
            }

        } else {
            cxt.put("confirm", null);
        }
        // Runs after the identity keys and the confirm handling, so any non-null caller value with
        // the same name replaces them.
        for (String key : variables.keySet()) {
            if (variables.get(key) != null) {
                cxt.put(key, variables.get(key));
            }
        }
        Map<String, Object> ret = new HashMap<>(1);
        ret.put("cxt", cxt);

        return ret;
    }

    @Override
    public void unInit() {
        
    }
    /**
     * Starts with neither a business key nor variables.
     */
    public String startProcess(String processIndentifier)
    {
      return processService.startProcess(processIndentifier);
    }



    public String startProcess(String processIndentifier, String businessKey, Map<String, Object> variables)
            throws Exception {
      // Never auto-completes the first task.
      return startProcess(processIndentifier, businessKey, variables, false);
    }



    public String startProcess(String processIndentifier,Map<String, Object> variables) throws Exception
    {
      Boolean autoCompleteFirst = false;
      // Parsed from toString, so Boolean true and any case of "true" enable it, and every other
      // value means false.
      if (variables.containsKey("__AUTOCOMPLETEFIRST")){
        autoCompleteFirst = Boolean.parseBoolean(variables.get("__AUTOCOMPLETEFIRST").toString());
      }
      String processid;
      // The business key is the text before the first '-', for example "leave-org1" gives business
      // key "leave"; an identifier without '-' is its own business key.
      if(processIndentifier.contains("-"))
      {
        String[] sarr = processIndentifier.split("-");
        processid = startProcess(processIndentifier, sarr[0], variables, autoCompleteFirst);
      }
      else
      {
        processid = startProcess(processIndentifier, processIndentifier, variables, autoCompleteFirst);
      }
      return processid;
    }
    public String startProcessByMenuId(String menuId,Map<String, Object> variables) throws Exception
    {
        // Throws when no model is linked to the menu, rather than returning null as
        // startProcessByFunctionId does.
        ModelEntity wkEnt = mapper.getProcessModelByMenuId(menuId);
        if(wkEnt==null){
            throw new Exception("功能未关联工作流,无法发起流程");
        }
        String processIndentifier= wkEnt.getKey();
        return startProcess(processIndentifier,variables);
    }
    /**
     * autoComplete is unboxed, so it must not be null; with it set, the return value is the
     * instance id passed through completeProcess.
     */
    public String startProcess(String processIndentifier, String businessKey, Map<String, Object> variables,Boolean autoComplete)
            throws Exception {    
      Map<String, Object> params =initWorkProcessStrartVariables(processIndentifier, variables);
      if(autoComplete)
      {
        String processInstanceId =processService.startProcess(processIndentifier, businessKey, params);
        // The start context itself becomes the completion variables, so its confirm value is
        // checked against the first task's form data.
        Map<String, Object> p = (Map<String, Object>)params.get("cxt");
        return completeProcess(processInstanceId,p,false,false,false,false);
      }
      else
      {
        return processService.startProcess(processIndentifier, businessKey, params);
      }
    }



    /**
     * Returns null without starting anything when no process key resolves for the function.
     */
    public String startProcessByFunctionId(String functionId, Map<String, Object> variables) throws Exception {
        String processIndentifier = getProcessKeyByFunctionId(functionId);
        if (StringUtils.isNotBlank(processIndentifier)) {
            return startProcess(processIndentifier, variables);
        }
        return null;
    }


    /**
     * The per-org function table wins only when it has exactly one row for this function and org;
     * zero or several rows, or no current user, fall back to the model linked to the function,
     * which must also be unique.
     */
    public String getProcessKeyByFunctionId(String functionId) {
        UserVo vo = Context.getInstance().securityService.getCurrentUser();
        if (vo != null) {
            String orgid = vo.getCurrentOrgId();
            Map<String, Object> map = new HashMap<>(2);
            map.put("FUNCTION_ID", functionId);
            map.put("ORGID", orgid);
            List<CoreWorkflowFunctions> listdata = wfMapper.selectList(map);
            if (listdata.size() == 1) {
                return listdata.get(0).getMODEL_KEY();
            }
        }
        ModelEntity entiy = getProcessModelByFunctionId(functionId);
        if (null != entiy && StringUtils.isNotBlank(entiy.getKey())) {
            return entiy.getKey();
        }
        return null;
    }

    public ModelEntity getProcessModelByFunctionId(String functionId) {
        List<ModelEntity> entiy = mapper.getProcessModelByFunctionId(functionId);
        // Zero or several linked models both give null, so an ambiguous link never starts a
        // process.
        if (entiy.size() == 1) {
            return entiy.get(0);
        }
        return null;
    }


    /**
     * Accepts comma-separated ids, for example "a,b" completes a then b with the same variables
     * and flags; any failure throws and rolls back the whole batch.
     */
    public String completeProcess(String processInstanceId, Map<String, Object> variables) throws Exception {
        String[] processInstanceIds = processInstanceId.split(",");
        // A missing flag means false; otherwise String.valueOf lets both Boolean true and "true"
        // enable it.
        Boolean goFirst = Boolean.parseBoolean(String.valueOf(variables.get("goFirst") == null ? false : variables.get("goFirst")));
        Boolean getBack = Boolean.parseBoolean(String.valueOf(variables.get("getBack") == null ? false : variables.get("getBack")));
        Boolean goPrv = Boolean.parseBoolean(String.valueOf(variables.get("goPrv") == null ? false : variables.get("goPrv")));
        Boolean forceComplete = Boolean.parseBoolean(String.valueOf(variables.get("forceComplete") == null ? false : variables.get("forceComplete")));
        for (String id : processInstanceIds) {
            completeProcess(id, variables, goFirst, getBack, goPrv, forceComplete);
        }
        // Returns null even when every completion succeeds.
        return null;
    }

    public String goFirst(String processInstanceId, Map<String, Object> variables) throws Exception {
        // Sets the SYS_AUDFLAG business field to the ordinal of cfTuih, as a string, before
        // sending the instance back with goFirst true.
        processService.setYEWZT(processInstanceId, "SYS_AUDFLAG", Integer.valueOf(WorkFlowConst.ConfirmResult.cfTuih.ordinal()).toString());
        return completeProcess(processInstanceId, variables, true, false, false, false);
    }

    public String completeProcess(String processInstanceId, Map<String, Object> variables, Boolean goFirst, Boolean getBack,
                                  Boolean goPrv, Boolean forceComplete) throws Exception {
        // Blank ids throw here, while the overload that takes a class returns quietly on null.
        if (StringUtils.isBlank(processInstanceId))
            throw new Exception("流程ID不能为空！");
        List<Task> tasks = processService.findTaskByProcInstId(processInstanceId);
        if (tasks != null && tasks.size() > 0) {
            // The context and the confirm check are built from the first task, whichever task ends
            // up completed.
            Map<String, Object> params =initProcessCommpleteVariables(processInstanceId,tasks.get(0), variables, getBack, forceComplete);
            // Used only when several tasks are open; equalsIgnoreCase returns false for a null
            // assignee, so unassigned tasks never match.
            String assigned=WorkFlowUtil.getUserAssign();
            if (tasks.size() == 1) {
                processService.completeTaskBytask(tasks.get(0), params, goFirst, getBack, goPrv, forceComplete);
            } else {
                Boolean isdoWith = false;
                if (!getBack) {
                    // Completes only the first task assigned to the current user and throws when
                    // none is; with getBack set, the first task is completed regardless of its
                    // assignee.
                    for (Task task : tasks) {
                        if (assigned.equalsIgnoreCase(task.getAssignee())) {
                            processService.completeTaskBytask(task, params, goFirst, getBack, goPrv, forceComplete);
                            isdoWith = true;
                            break;
                        }
                    }
                    if (!isdoWith)
                        throw new Exception("您不是该流程的待处理者,无法审核流程");
                    return processInstanceId;
                }
                processService.completeTaskBytask(tasks.get(0), params, goFirst, getBack, goPrv, forceComplete);
            }
            return processInstanceId;
        }
        // Reached when there is no open task, for example after the process has ended.
        throw new Exception("流程已经结束或者流程不存在");
    }

    private TaskService getTaskService() {
        // Fetched by bean name from the application context instead of being injected.
        return (TaskService) Context.getInstance().getBean("taskService");
    }

    /**
     * 推动流程
     *
     * @param processInstanceId
     * @param variables         数据 comment 审核意见 confirm 审核权限
     * @throws Exception
     */
    public void completeProcess(String processInstanceId, Class<?> classz, Map<String, Object> variables, String confirm,
                                Map<String, WfItem> wfsetting, Boolean goFirst, Boolean getBack, Boolean goPrv, Boolean forceComplete) throws Exception {
        // A null id returns quietly without touching variables.
        if (processInstanceId == null) {
            return;
        }
        // The confirm argument names the variable that holds the value, for example confirm
        // "AUDIT" with AUDIT=1 sets confirm to 1; the caller's map is changed in place.
        variables.put("confirm", variables.get(confirm));
        HashMap<String, String> confrims=wfsetting.get(classz.toString()).confirms;
        // A default comment comes from the class's configured confirms map only when the caller
        // gave none; the lookup uses the value exactly as stored in variables.
        if(!variables.containsKey("comment")&&confrims.containsKey(variables.get("confirm"))){
              variables.put("comment", confrims.get(variables.get("confirm")));
        }
        completeProcess(processInstanceId, variables, goFirst, getBack, goPrv, forceComplete);
    }

    /**
     * 审核日志
     *
     * @param processInstanceId
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public List<Workflowlog> getWorkLogbyProcessInstanceId(String processInstanceId) throws UnsupportedEncodingException {
        // Builds the log from engine history on every call; nothing is cached.
        return toWorkflowlog(processInstanceId);
    }

    public void deleteProcessInstanceByProcessInstanceId(String processInstanceId, String deleteReason) throws Exception {
       processService.deleteProcessInstanceByProcessInstanceId(processInstanceId,deleteReason);
    }

    /**
     * Adds the comment to every open task of the instance that is assigned to the current user; if
     * no task matches, nothing is written.
     */
    public void setComment(String processInstanceId, String commet) {
        List<Task> tasks = processService.findTaskByProcInstId(processInstanceId);
        for (Task t : tasks) {
            String assign=WorkFlowUtil.getUserAssign();
            if (assign.equalsIgnoreCase(t.getAssignee())) {
                processService.setTaskCommentByTaskId(t.getId(), commet);
            }
        }
    }




    public List<ListernerVo> getAllListeners() throws Exception {
        List<ListernerVo> ret = new ArrayList<>();
        // Every class found that implements TaskListenerBase is a candidate.
        List<Class> clazs = ClassUtil.getAllClassByInterface(TaskListenerBase.class);
        for (Class cls : clazs) {
            // getFields also returns inherited public fields, so a subclass of a class with DESC
            // is listed too, under the inherited title.
            if (Arrays.stream(cls.getFields()).noneMatch(f -> f.getName().equals(INTERFACE_DESC_FIELD))) {
                continue; // 没有 DESC 的类(基类、内部用的监听器)不是可选策略
            }
            ListernerVo vo = new ListernerVo();
            vo.setValue(cls.getName());
            // get(null) reads a static field, and an instance field named DESC would throw a
            // NullPointerException here.
            vo.setTitle(cls.getField(INTERFACE_DESC_FIELD).get(null).toString());
            if (Arrays.stream(cls.getFields()).anyMatch(f -> f.getName().equals(INTERFACE_HELP_FIELD))) {
                vo.setHelp(cls.getField(INTERFACE_HELP_FIELD).get(null).toString());
            }
            ret.add(vo);
        }
        return ret;
    }


    /**
     * Copies each model to each destination, for example 2 models and 3 destinations make 6
     * copies; if either list is empty, nothing is copied.
     */
    public void copyTo(List<String> srcModelIds, List<String> desDwIds) throws Exception {
        if (srcModelIds.size() == 0 || desDwIds.size() == 0) {
            return;
        }
        for (String modelId : srcModelIds) {
            for (String desId : desDwIds) {
                processService.copyTomodel(modelId, desId, false);
            }
        }
    }

    /**
     * Takes the first comment of type "comment", ignoring case, for this activity's task; a null
     * result is still passed to parserComment.
     */
    private Workflowlog getWorkflowlog(List<Comment> comments, HistoricActivityInstance task) throws UnsupportedEncodingException {
        Comment comment = null;

        for (Comment c : comments) {
            // The type check runs first, so copyread entries, which carry no task id, are filtered
            // out before getTaskId is dereferenced.
            if ("comment".equalsIgnoreCase(c.getType()) && c.getTaskId().equals(task.getTaskId())) {
                comment = c;
                break;
            }
        }
        return processService.parserComment(comment,task);
    }

    /**
     * One log entry per historic activity, plus a final end marker once the process has an end
     * time.
     */
    private List<Workflowlog> toWorkflowlog(String processInstanceId) throws UnsupportedEncodingException {
        List<Workflowlog> rets = new ArrayList<Workflowlog>();
        List<Comment> comments = processService.getProcessComments(
                processInstanceId);
        // With no comments at all the log is empty, even if activities exist.
        if (comments.size() == 0) {
            return rets;
        }
        List<HistoricActivityInstance> tasks = processService
                .getWorkLogByProcessInstanceId(processInstanceId);
        for (HistoricActivityInstance task : tasks) {
            Workflowlog workflowlog = getWorkflowlog(comments, task);
            rets.add(workflowlog);
        }

        ProcessInstanceHistoryLog proc = processService.getHistoryService().createProcessInstanceHistoryLogQuery(processInstanceId)
                .singleResult();

        // The end marker has only its path set.
        if (proc.getEndTime() != null) {
            Workflowlog workflowlog = new Workflowlog();
            workflowlog.setAUDITPATH("流程结束");
            rets.add(workflowlog);
        }

        return rets;
    }

    public void depolyModel(File file) {
        processService.depolyBpmnFile(file);
    }

    /**
     * Returns an empty list when the id is blank or no task is open; otherwise it returns the form
     * data of the first open task.
     */
    public List<Map<String, String>> getTaskFormDatasByProcessId(String processInstanceId) {
        List<Task> tasks = null;
        if (StringUtils.isNotBlank(processInstanceId))
            tasks = processService.findTaskByProcInstId(processInstanceId);
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        if (tasks != null && tasks.size() > 0)
            ret = processService.getTaskFormDatas(tasks.get(0).getId());
        return ret;
    }

    /**
     * Returns null, not an empty list, for a blank task id.
     */
    public List<Map<String, String>> getTaskAudRightByTaskId(String taskId) {
        List<Map<String, String>> ret = null;
        if (StringUtils.isNotBlank(taskId))
            ret = processService.getTaskFormDatas(taskId);
        return ret;
    }

    /**
     * Like getTaskFormDatasByProcessId, but it returns null instead of an empty list when nothing
     * is found.
     */
    public List<Map<String, String>> getTaskAudRightByProcessId(String processInstanceId) {
        List<Task> tasks = null;
        if (StringUtils.isNotBlank(processInstanceId))
            tasks = processService.findTaskByProcInstId(processInstanceId);
        List<Map<String, String>> ret = null;
        if (tasks != null && tasks.size() > 0)
            ret = this.getTaskAudRightByTaskId(tasks.get(0).getId());
        return ret;
    }

    public Map<String, String> getWorkFlowDatas(String processInstanceId) {
        return processService.getWorkFlowDatas(processInstanceId);
    }

    /**
     * Adds ASSIGNEENAME to each row in place: assigned tasks are looked up by user id, and
     * unassigned ones through the task id, for their candidate names.
     */
    public List<Map<String, Object>> findRunTaskByOrg(Map<String, Object> map) {
        List<Map<String, Object>> ret = mapper.selectOrgRunTask(map);
        for (Map<String, Object> row : ret) {
            String wfUserId = (String) row.get("ASSIGNEE_");
            if (wfUserId != null) {
                String userName = processService.getWfUserName(wfUserId);
                row.put("ASSIGNEENAME", userName);
            } else {
                String taskId = (String) row.get("TASKID");
                String userName = processService.getAssigeeNamesByTaskId(taskId);
                row.put("ASSIGNEENAME", userName);
            }
        }
        return ret;
    }

    public RetVo forceCompleteProcessById(String taskId) {
        return processService.forceCompleteProcessById(taskId);
    }

    public RetVo deleteTaskByProcessInstanceId(List<String> taskidlist, String reason) throws Exception {
        processService.deleteTaskByProcessInstanceId(taskidlist, reason);
        // The deletion is written to the operations log after the engine delete, so a failed
        // delete leaves no log entry.
        String miaosString = "管理员删除流程实例，ID为：" + Joiner.on(",").join(taskidlist);
        Context.getInstance().logService.log(miaosString, "", "流程监控", (short) 1);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    @Transactional(rollbackFor = Exception.class)
  public RetVo deleteTaskByMap(Map<String,String> map, String reason) throws Exception
  {
    // A missing or null "id" returns OK without deleting anything.
    String idkey="id";
    if(map.containsKey(idkey) && map.get(idkey)!=null)
    {
      String grovvykey="groovy";
      // For example "p1,p2" deletes both instances and passes the fixed-size list [p1, p2] to the
      // script as "ids".
      List<String> processInstanceIds = Arrays.asList(map.get(idkey).split(","));
      processService.deleteTaskByProcessInstanceId(processInstanceIds, reason);
      String grovvy = map.get(grovvykey);
      // The optional Groovy script runs after the deletion with a fresh ScriptContext, and a
      // script error rolls back the deletion.
      if(StringUtils.isNotBlank(grovvy))
      {
        Map<String, Object> variables = new HashMap<String, Object>(2);
        variables.put("cxt", new ScriptContext());
        variables.put("ids", processInstanceIds);
        Context.getInstance().scriptEngineService.evalGroovyScript(grovvy, variables);
      }
      String miaosString = "管理员删除流程实例，ID为：" + Joiner.on(",").join(processInstanceIds);
      Context.getInstance().logService.log(miaosString, "", "流程监控", (short) 1);
      return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    else
    {
      return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }
    
  }

    /**
     * 获取流程下一审核节点的审核人
     *
     * @param processInstanceId 流程实例id
     * @param variables         cxt等变量
     * @return 下一节点审核人
     */
    public List<String> getNextTaskAssigees(String processInstanceId, Map<String, Object> variables) throws Exception
    {
        return processService.getNextTaskAssigees(processInstanceId,variables);
    }


    public void setCopyUserState(String[] processInstanceIds, String wfUserId, String comment) {
        // Registers the engine configuration in Activiti's thread-local context before the
        // commands below run.
        org.activiti.engine.impl.context.Context.setProcessEngineConfiguration(processService.getProcessEngineConfiguration());
        for (String id : processInstanceIds) {
            // Each instance gets its own command, which inserts a comment entity directly instead
            // of going through TaskService.
            processService.getProcessEngineConfiguration().getManagementService().executeCommand(ctx -> { // 抄送已阅：记一条 copyread 意见（流程结束后也可记）
                org.activiti.engine.impl.persistence.entity.CommentEntity c = new org.activiti.engine.impl.persistence.entity.CommentEntity();
                // The time comes from the engine clock, and no task id is set, so these notes are
                // not matched by getWorkflowlog.
                c.setUserId(wfUserId); c.setProcessInstanceId(id); c.setType("copyread"); c.setTime(ctx.getProcessEngineConfiguration().getClock().getCurrentTime());
                c.setMessage(comment); c.setFullMessage(comment);
                ctx.getCommentEntityManager().insert(c);
                return null;
            });
        }
    }

    public void setCopyUserStateByCurrentUser(String[] processInstanceIds, String comment) throws Exception {
        if (processInstanceIds == null) {
            throw new Exception("流程实例id不允许为空");
        }
        // The copy note is recorded under the current user's workflow id.
        String wfUserId=WorkFlowUtil.getUserAssign();
        setCopyUserState(processInstanceIds, wfUserId, comment);
    }


    public void addCopyUsers(String processInstanceId, Collection<String> copyUserIds) throws Exception {
        if (StringUtils.isEmpty(processInstanceId)) {
            throw new Exception("流程实例id不允许为空");
        }
        // Links each user to the instance with identity-link type "copy"; an empty collection adds
        // no links.
        for (String userId : copyUserIds) {
            processService.getRuntimeService().addUserIdentityLink(processInstanceId, userId, "copy");
        }
    }

}
