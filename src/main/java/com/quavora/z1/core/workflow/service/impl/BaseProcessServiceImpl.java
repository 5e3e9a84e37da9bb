/*
 * Wraps the Activiti engine for the workflow layer: it creates, edits, deploys, exports, imports
 * and copies editor models; starts processes; completes tasks or sends them back; predicts the
 * next user task and its assignees; turns stored comments into audit-log rows; and renders process
 * diagrams. Engine services are fetched by bean name from the application Context on each call,
 * while the engine configuration and the mapper beans are injected. Each model is linked to a
 * business function by a functionId in its metaInfo JSON and by rows in the workflow-functions
 * table, which addModel, modifyModel and depolyModel keep consistent through checkforDouble and
 * clearOld. Task handling reads a WfContext stored in the process variable "cxt" for comments,
 * audit flags and attachments. Each comment is written as a JSON WorkFlowCommet that parserComment
 * later reads back into Workflowlog rows.
 */
package com.quavora.z1.core.workflow.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.ExclusiveGateway;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.bpmn.model.InclusiveGateway;
import org.activiti.bpmn.model.ParallelGateway;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.UserTask;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.delegate.VariableScope;
import org.activiti.engine.form.FormProperty;
import org.activiti.engine.form.StartFormData;
import org.activiti.engine.form.TaskFormData;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.RuntimeServiceImpl;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.activiti.engine.impl.bpmn.helper.ClassDelegate;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.el.ExpressionManager;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.javax.el.ValueExpression;
import org.activiti.engine.impl.juel.ExpressionFactoryImpl;
import org.activiti.engine.impl.juel.SimpleContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Attachment;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.activiti.validation.ProcessValidator;
import org.activiti.validation.ProcessValidatorFactory;
import org.activiti.validation.ValidationError;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.ClassUtil;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.workflow.command.GetBackCmd;
import com.quavora.z1.core.workflow.command.GoBackCmd;
import com.quavora.z1.core.workflow.command.JumpFirstCmd;
import com.quavora.z1.core.workflow.command.JumpPrvCmd;
import com.quavora.z1.core.workflow.command.RetracementCmd;
import com.quavora.z1.core.workflow.command.SignGetBackCmd;
import com.quavora.z1.core.workflow.converter.ZlUserTaskJsonConverter;
import com.quavora.z1.core.workflow.entity.CoreWorkflowFunctions;
import com.quavora.z1.core.workflow.entity.DeploymentVo;
import com.quavora.z1.core.workflow.entity.WorkFlowCommet;
import com.quavora.z1.core.workflow.entity.Workflowlog;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.mapper.CoreWorkflowFunctionsMapper;
import com.quavora.z1.core.workflow.mapper.WorkFlowMapper;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.util.WorkFlowConst;
import com.quavora.z1.core.workflow.util.WorkFlowUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Transactional(rollbackFor = Exception.class)
@CacheConfig(cacheNames="workFlowCache")
public class BaseProcessServiceImpl    implements BaseProcessService{
    /**
     * Values compared with the "type" property of PVM activities when the graph-walking methods
     * decide whether a node is a user task or a start event.
     */
    private final String USER_TASK="userTask";
    private final String PROPERY_TYPE="type";
    private final String START_EVENT="startEvent";
    /**
     * Used directly by getProcessEngineConfiguration and by invokeJuelExpression, which takes the
     * Spring application context and the engine's ExpressionManager from it.
     */
    @Autowired
    SpringProcessEngineConfiguration processEngineConfiguration;
    /**
     * Used only by getAllAssignes; the separate mapper field below has the same type and serves
     * the user-name, menu-to-model and task-count lookups.
     */
    @Autowired
     WorkFlowMapper workFlowMapper;
    /**
     *  日志对象
     */
    private static Logger log = LoggerFactory.getLogger(BaseProcessServiceImpl.class);
    @Autowired
    private WorkFlowMapper mapper;
    /**
     * Mapper for the workflow-functions link table, whose rows tie a FUNCTION_ID and ORGID to a
     * MODEL_KEY and carry a QIY flag.
     */
    @Autowired
    private CoreWorkflowFunctionsMapper wfMapper ;
    /**
     * Returns the injected configuration itself, unlike the service getters below, which resolve
     * beans by name.
     */
    @Override
    public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        return processEngineConfiguration;
    }

    /**
     * Each engine service is looked up by bean name on every call rather than cached in a field,
     * so these getters work only once the Context singleton holds the Spring beans named here.
     */
    @Override
    public RepositoryService getRepositoryService() {
    return Context.getInstance().getBean("repositoryService");
    }

    @Override
    public RuntimeService getRuntimeService() {
        return Context.getInstance().getBean("runtimeService");
    }
    @Override
    public TaskService getTaskService() {
    return Context.getInstance().getBean("taskService");
    }
    @Override
    public HistoryService     getHistoryService() {
        return Context.getInstance().getBean("historyService");
    }

    private FormService     getFormService() {
        return Context.getInstance().getBean("formService");
    }

    /**
     *  查找流程定义对象，根据流程定义Key
     * @param processDefinitionKey  流程定义Key
     * @return
     */
    @Override
    public ProcessDefinition findLatestProcessDefinitionByPrcDefKey(String processDefinitionKey){
        // Returns null when no definition with this key has been deployed.
        return getRepositoryService().createProcessDefinitionQuery()
                .processDefinitionKey(processDefinitionKey)
                .latestVersion()
                .singleResult();
    }
    /**
     *  查找流程定义对象， 流程定义ID
     * @param processDefinitionId   流程定义ID
     * @return
     */
    @Override
    public ProcessDefinition findProcessDefinitionByPrcDefId(String processDefinitionId)  {
        // Definition ids are unique, so the version ordering does not change which row comes back;
        // null means no definition has this id.
        return getRepositoryService().createProcessDefinitionQuery().processDefinitionId(processDefinitionId)
                .orderByProcessDefinitionVersion()
                .desc()
                .singleResult();
    }
    /**
     *  查找流程定义实体，根据流程定义ID
     * @param processDefinitionId  流程定义ID
     * @return
     */
    @Override
    public ProcessDefinitionEntity findProcessDefinitionEntityByProcDefId(
            String processDefinitionId) {
        // The cast to RepositoryServiceImpl gives access to the parsed PVM definition (activities
        // and transitions) that nextTaskDefinition and findTaskDefinition walk; this works only
        // while the bean is the engine's own implementation.
        return (ProcessDefinitionEntity)((RepositoryServiceImpl)getRepositoryService()).getDeployedProcessDefinition(processDefinitionId);
    }
    /**
     *  查找流程实例，根据流程实例ID
     * @param processInstanceId 流程实例ID
     * @return
     */
    @Override
    public ProcessInstance findProcessInstanceByProcInst(String processInstanceId) {
        return getRuntimeService().createProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
    }
    /**
     *  查找执行流对象，根据流程实例ID
     * @param processInstanceId 流程实例ID
     * @return
     */
    @Override
    public Execution findExecutionByProcInst(String processInstanceId){
        // singleResult throws an ActivitiException when the instance has more than one execution,
        // as it does while parallel branches are active.
        return  getRuntimeService().createExecutionQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
    }
    /**
     *  查找执行流对象，根据执行流ID
     * @param executionId 执行流ID
     * @return
     */
    @Override
    public Execution findExecutionById(String executionId){
        return  getRuntimeService().createExecutionQuery()
                .executionId(executionId)
                .singleResult();
    }
    /**
     *  查找任务对象，根据流程实例ID
     * @param processInstanceId 流程实例ID
     * @return
     */
    @Override
    public List<Task> findTaskByProcInstId(String processInstanceId) {
        // Only active tasks are returned; an instance with parallel branches yields several, and a
        // finished instance yields an empty list.
        return getTaskService().createTaskQuery()
                .processInstanceId(processInstanceId)
                .list();
    }
    /**
     *  查找任务对象，根据执行流ID
     * @param executionId 执行流ID
     * @return
     */
    @Override
    public Task findTaskByExecutionId(String executionId){
        // Returns null when no active task runs on this execution.
        return  getTaskService().createTaskQuery()
                .executionId(executionId)
                .singleResult();
    }

    /**
     * Only multi-instance and user-task behaviours pass through; any other activity type yields
     * null, and callers tell the two kinds apart with instanceof.
     */
    @Override
    public ActivityBehavior findTaskDefinitionByActivityImpl(ActivityImpl activityImpl) {
        if (activityImpl.getActivityBehavior() instanceof MultiInstanceActivityBehavior){
            return activityImpl.getActivityBehavior();
        }else if (activityImpl.getActivityBehavior() instanceof UserTaskActivityBehavior){
            return activityImpl.getActivityBehavior();
        }
        return null;
    }

    /**
     * 从某个节点任务的执行人，id是assignee
     * @param taskId
     */
    @Override
    public List<HistoricIdentityLink> getHistoricIdentityLinksForTask(String taskId) {
        // 拿到该节点的执行者
        if(taskId==null){
            // A null id short-circuits to an empty mutable list instead of querying history.
            return Lists.newArrayList();
        }
        return getHistoryService().getHistoricIdentityLinksForTask(taskId);
    }

    @Override
    public List<HistoricIdentityLink> getHistoricIdentityLinksForProc(String processInstanceId) {
        return getHistoryService().getHistoricIdentityLinksForProcessInstance(processInstanceId);
    }

    /**
     * 获取某个节点任务的执行人，id是assignee
     * @param taskId
     */
    @Override
    public String getIdentityLinksForTask(String taskId){
        // Joins the distinct user ids with commas; skipNulls drops the entry left by group-only
        // links, so ["u1", null, "u2"] becomes "u1,u2".
        List<String> userList=getIdentityLinkListForTask(taskId);

        return Joiner.on(",").skipNulls().join(userList);
    }
    /**
     * The task must exist in history, finished or not; otherwise the result is empty. Identity
     * links are de-duplicated in first-seen order, and a null user id from a group link is kept at
     * most once.
     */
    @Override
    public List<String> getIdentityLinkListForTask(String taskId){
        // 拿到该节点的执行者
        HistoricTaskInstance task = getHistoryService().createHistoricTaskInstanceQuery().taskId(taskId)
                .singleResult();
        List<String> ret=Lists.newArrayList();
        if(task!=null) {
            List<HistoricIdentityLink> users = getHistoricIdentityLinksForTask(taskId);
            if(users!=null) {
                for (HistoricIdentityLink u : users) {
                    if (!ret.contains(u.getUserId())) {
                        ret.add(u.getUserId());
                    }
                }
            }
        }

        return ret;
    }
    @Override
    public List<HistoricTaskInstance> getHistoricInstance(String processInstanceId) {
        // Covers both finished and open tasks of the instance, sorted by task id in descending
        // order.
        return getHistoryService().createHistoricTaskInstanceQuery()
                .processInstanceId(processInstanceId)
                .orderByTaskId()
                .desc().list();
    }

    /**
     * 取得流程实例所有返回过的申请人
     * @param processInstanceId
     * @return
     */
    @Override
    public List<String> getAllAssignes(String processInstanceId){
        // The query itself lives in the mapper; this method passes the instance id through
        // unchanged.
        return workFlowMapper.getAllAssignes( processInstanceId);



    }

    @Override
    public TaskEntity findTaskById(String taskId) throws Exception {
        // Only active tasks are found, so a completed or unknown id raises the checked exception;
        // the cast exposes the engine's TaskEntity to callers.
        TaskEntity task = (TaskEntity) getTaskService().createTaskQuery().taskId(taskId).singleResult();
        if (task == null) {
            throw new Exception("任务实例未找到!");
        }
        return task;
    }


    /**
     * 根据任务ID查找流程实例
     * @param taskId
     * @return
     * @throws Exception
     */
    private ProcessInstance findProcessInstanceByTaskId(String taskId) throws Exception {
        // 找到流程实例
        ProcessInstance processInstance = getRuntimeService().createProcessInstanceQuery().processInstanceId(findTaskById(taskId).getProcessInstanceId()).singleResult();
        // findTaskById has already thrown if the task is not active; this check covers an empty
        // instance lookup.
        if (processInstance == null) {
            throw new Exception("流程实例未找到!");
        }
        return processInstance;
    }

    private HistoricTaskInstance findHistricTaskById(String taskId,String processInstanceId) throws Exception {
        // History is queried by task id alone, so completed tasks are found too; a missing task
        // raises a checked exception.
        HistoricTaskInstance historicTaskInstance = getHistoryService().createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
        if (historicTaskInstance == null) {
            throw new Exception("历史流程实例未找到!");
        }
        return historicTaskInstance;
    }

    /**
     * 根据当前任务ID，查询下一步的任务节点
     *
     * @param taskId 当前任务ID
     */
    @Override
    public   Map<String,FlowNode> findNextTask(String taskId) throws Exception {
        // Evaluates on the BPMN model rather than the PVM graph: the starting node is taken from
        // the historic task's definition key, and every historic variable of the instance is made
        // available to conditions. The map is keyed by node id.
        Map<String,FlowNode>  nodeMap=new HashMap<>(1);
        ProcessInstance processInstance = findProcessInstanceByTaskId(taskId);
        HistoricTaskInstance histask=findHistricTaskById(taskId,processInstance.getProcessInstanceId());

        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processInstance.getProcessDefinitionId());
        List<org.activiti.bpmn.model.Process> listp=bpmnModel.getProcesses();
        // Only the first process of the model is searched.
        org.activiti.bpmn.model.Process process=listp.get(0);
        //获取当前节点
        FlowNode sourceFlowElement = (FlowNode)process.getFlowElement(histask.getTaskDefinitionKey());
       // All historic variables of the instance, one entry per variable with its latest stored
       // value, feed the condition evaluation below.
       List<HistoricVariableInstance> listVar= getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(processInstance.getId()).list();

        iteratorNextNodes( process, sourceFlowElement,nodeMap,listVar);
        return nodeMap;
    }
    /**
     * Depth-first walk over outgoing flows that collects reachable user tasks into the shared
     * nodeMap. A conditional flow is taken only when its JUEL expression is true, and the loop
     * then stops. On an unconditional flow, a user-task target is recorded and the loop stops,
     * while an exclusive-gateway target is searched recursively before the loop moves on. Other
     * node types are passed over. Example: task A leads to gateway G with "${days>3}" to Manager
     * and "${days<=3}" to Lead; with days=5, the recursion into G records Manager and stops.
     */
    private void iteratorNextNodes( org.activiti.bpmn.model.Process process, FlowNode sourceFlowElement,Map<String,FlowNode> nodeMap,List<HistoricVariableInstance> listVar) throws Exception {

        //获取当前节点每条出口线
        List<SequenceFlow> list=sourceFlowElement.getOutgoingFlows();

        for(SequenceFlow sf:list){
            // The parameter is reused to hold the target of the flow being examined, so later
            // lines refer to that target, not the node passed in.
            sourceFlowElement=(FlowNode)process.getFlowElement(sf.getTargetRef());
            if(StringUtils.isNotBlank(sf.getConditionExpression()))
    {

            // A fresh factory and context are built for each conditional flow, so bindings from
            // one evaluation never leak into the next.
            ExpressionFactoryImpl impl = new ExpressionFactoryImpl();
            SimpleContext context = new SimpleContext();

            for (HistoricVariableInstance var : listVar) {
                // Each variable is bound as a constant expression typed by its value's runtime
                // class, which lets the condition compare it without further coercion.
                context.setVariable(var.getVariableName(), impl.createValueExpression(var.getValue(), var.getValue().getClass()));
            }
            // The expected type is boolean, so the expression result is coerced before the truth
            // test.
            ValueExpression e = impl.createValueExpression(context, sf.getConditionExpression(), boolean.class);
            if ((Boolean) e.getValue(context)) {
                nodeMap.put(sourceFlowElement.getId(),sourceFlowElement);
                break;
            }
            continue;   // 条件不成立的连线不走
         }
            if (sourceFlowElement instanceof UserTask) {
                nodeMap.put(sourceFlowElement.getId(),sourceFlowElement);
                // The first user task reached directly ends the scan of this node's outgoing
                // flows.
                break;
            }else if (sourceFlowElement instanceof ExclusiveGateway) {
                // Results of the nested walk go into the same nodeMap, and the loop then continues
                // with the remaining flows of the current node.
                iteratorNextNodes(process, sourceFlowElement,nodeMap,listVar);
            }
        }

    }

    /**
     * 根据当前节点，找上一个节点
     * @param activityImpl
     * @param activityId
     * @param elString
     * @return
     */
    @Override
    public  ActivityBehavior beforeTaskDefinition(ActivityImpl activityImpl,String activityId,String elString){
        // Walks backwards through the PVM graph to the nearest user task other than the starting
        // one (activityId). Only predecessors that are exclusive gateways are followed: a gateway
        // with one incoming flow is passed straight through, and one with several continues along
        // the flow whose condition text matches elString. Any other predecessor yields null.
        ActivityBehavior activityBehavior =null;
         if(activityImpl==null){
             return null;
         }
        // activityId stays fixed through the recursion, so the starting activity is never returned
        // as its own predecessor.
        if(USER_TASK.equals(activityImpl.getProperty(PROPERY_TYPE))&&!activityId.equals(activityImpl.getId())){
          if(activityImpl!=null) {
                 activityBehavior = findTaskDefinitionByActivityImpl(       activityImpl);
            }
            return activityBehavior;
        }
        List<PvmTransition> inTransitions = activityImpl.getIncomingTransitions();
        if(!CollectionUtils.isEmpty(inTransitions)){
            List<PvmTransition> inTransitionsTemp = null;
            for(PvmTransition tr:inTransitions){
                PvmActivity ac = tr.getSource();
               if("exclusiveGateway".equals(ac.getProperty(PROPERY_TYPE))){
                   inTransitionsTemp=ac.getIncomingTransitions();
                   if(inTransitionsTemp.size()==1){
                       return beforeTaskDefinition((ActivityImpl)inTransitionsTemp.get(0).getSource(),activityId,        elString);
                     }else if(inTransitionsTemp.size()>1){
                       for(PvmTransition tr1:inTransitionsTemp){
                           Object s= tr1.getProperty("conditionText");
                           //不考虑条件表达式为空的情况
                           if(elString.equals(StringUtils.replacePattern(StringUtils.trim(s.toString()), " ", ""))){
                              return  beforeTaskDefinition((ActivityImpl)tr1.getSource(),activityId,        elString);
                           }
                       }
                   }
               }
            }


        }
        return null;
    }
    public  ActivityBehavior nextTaskDefinition(String processInstanceId, Map<String, Object> variables){
        // The process definition id comes from history, but the current activity is read from the
        // runtime instance, which is cast to ExecutionEntity to reach getActivityId.
        String processDefinitionId = getHistoryService()
                .createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult()
                .getProcessDefinitionId();
        ProcessDefinitionEntity def = (ProcessDefinitionEntity)((RepositoryServiceImpl)getRepositoryService()).getDeployedProcessDefinition(processDefinitionId);
        ExecutionEntity execution = (ExecutionEntity) getRuntimeService()
                .createProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
        String activitiId = execution.getActivityId();
        List<ActivityImpl> activitiList = def.getActivities();
        String id = null;
        // When the instance execution has no current activity id, there is nothing to start from
        // and the method returns null.
        if(null !=activitiId) {
            ActivityImpl activityImpl;
            for(Iterator iterator = activitiList.iterator(); iterator.hasNext(); id = null) {
                activityImpl = (ActivityImpl)iterator.next();
                id = activityImpl.getId();
                if(activitiId.equals(id)) {
                    // The walk begins at the current activity, with its own id as the origin, so
                    // the next user task found is a different one.
                    return nextTaskDefinition(activityImpl, activityImpl.getId(), variables);
                }
            }
        }
    return null;
    }
    @Override
    public List<String>    getNextTaskAssigees(String processInstanceId,Map<String,Object> variables) throws Exception {
       List<String> ret =Lists.newArrayList();
        ExecutionEntity execution = (ExecutionEntity) getRuntimeService()
                .createProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
        if(execution==null){
            return ret;
        }
        // Process variables of the instance execution are the base; the caller's values are
        // layered on top of them below.
        Map<String,Object> wfVariables=getRuntimeService().getVariables(execution.getId());
        // The stored cxt and the caller's values are merged so that conditions see the new values
        // both at top level and inside cxt. Example: stored cxt {amount:100} with variables
        // {amount:500, pass:true} yields cxt {amount:500, pass:true}.
        WfContext<String,Object> cxt=new WfContext<>();    // 与审核时一样，传入的值放进 cxt 再判断条件
        cxt.putAll((Map<String,Object>)wfVariables.get("cxt"));
        cxt.putAll(variables);
        // putAll runs after the stored values are loaded, so the caller's entries replace stored
        // ones with the same name.
        wfVariables.putAll(variables);
        wfVariables.put("cxt",cxt);
        TaskDefinition taskDefinition=null;
        ActivityBehavior activityBehavior= nextTaskDefinition(processInstanceId,wfVariables);
        if(activityBehavior==null){
            return ret;
        }
        // Multi-instance steps resolve their users elsewhere, so no prediction is made for them.
        if(activityBehavior instanceof MultiInstanceActivityBehavior){
            return ret;
        }else  if(activityBehavior instanceof UserTaskActivityBehavior){
            taskDefinition=((UserTaskActivityBehavior)activityBehavior).getTaskDefinition();
        }

        // Listener lists are keyed by event name; only the "create" event, matched
        // case-insensitively, is used because it is where assignees are chosen.
        Map<String, List<TaskListener>> listers =    taskDefinition.getTaskListeners();
        for( String  name:listers.keySet()){
            if("create".equalsIgnoreCase(name)){
                List<?  extends TaskListener> lsert=listers.get(name);
              for(Object obj:lsert){
                  if(obj instanceof ClassDelegate){
                   // ClassUtil calls the delegate's protected getExecutionListenerInstance to
                   // obtain the listener object; only listeners that extend TaskListenerBase are
                   // asked for users.
                   TaskListener indObj=(TaskListener) ClassUtil.invokeProtectedMethod(obj, "getExecutionListenerInstance");
                  if(indObj instanceof TaskListenerBase){
                       TaskListenerBase tsklistener=(TaskListenerBase)indObj;

                      // An in-memory task carrying only a creation time and the task definition
                      // gives the listener the same inputs it would get for the real task.
                      TaskEntity taskEntity=TaskEntity.create(new Date());
                      taskEntity.setTaskDefinition(taskDefinition);
                      // Each listener receives its own WfContext copy of the merged cxt plus the
                      // caller's values, so one listener's changes do not reach the next.
                      WfContext<String,Object> wfc=new WfContext<>();
                      wfc.putAll((Map<String,Object>)wfVariables.get("cxt"));
                     wfc.putAll(variables);

                      List<String> users=tsklistener.getUsers(taskEntity,wfc);
                      ret.addAll(users);
                  }

                  }
              }
            }
        }
        return ret;
    }

    /**
     * Evaluates an expression with the engine's ExpressionManager, so names resolve the same way
     * as in process conditions, while variables come from the given map through JuelVariableScope.
     * nextTaskDefinition uses it for gateway conditions.
     */
    public Object invokeJuelExpression(String el,Map<String,Object> variables){
        ApplicationContext applicationContext = processEngineConfiguration.getApplicationContext();
        applicationContext.getBeansOfType(Object.class);
        ExpressionManager expressionManager=processEngineConfiguration.getExpressionManager();
        Expression expression=expressionManager.createExpression(el);
        VariableScope varScope =new JuelVariableScope(variables);
        // Pushes the configuration onto the engine's thread-local context so evaluation can reach
        // it even when no engine command is running.
        org.activiti.engine.impl.context.Context.setProcessEngineConfiguration(processEngineConfiguration);
        return  expression.getValue(varScope);
    }
    /**
     * Map-backed variable scope for expression evaluation: local and non-local reads hit the same
     * map, and setVariable is the only method that writes to it.
     */
    public class JuelVariableScope extends org.activiti.engine.impl.el.NoExecutionVariableScope{
        private Map<String,Object> variables=null;

        public JuelVariableScope(Map<String, Object> variables) {
            this.variables = variables;
        }

        public Map<String, Object> getVariables() {
            return variables;
        }

        @Override
        public Map<String, Object> getVariablesLocal() {
            return variables;
        }

        @Override
        public Object getVariable(String variableName) {
            return variables.get(variableName);
        }

        @Override
        public Object getVariableLocal(String variableName) {
            return variables.get(variableName);
        }

        @Override
        public <T> T getVariable(String variableName, Class<T> variableClass) {
            // The class argument is not checked; the value is cast unchecked, so a type mismatch
            // shows up at the caller's assignment rather than here.
            return (T)variables.get(variableName);
        }

        @Override
        public <T> T getVariableLocal(String variableName, Class<T> variableClass) {
            return (T)variables.get(variableName);
        }

        @Override
        public Set<String> getVariableNames() {
            return null;
        }

        @Override
        public Set<String> getVariableNamesLocal() {
            return (Set<String>)variables;
        }

        @Override
        public void setVariable(String variableName, Object value) {
            variables.put(variableName,value);
        }

        @Override
        public Object setVariableLocal(String variableName, Object value) {
            return variables;
        }

        @Override
        public void setVariables(Map<String, ? extends Object> variables) {

        }

        @Override
        public void setVariablesLocal(Map<String, ? extends Object> variables) {

        }

        @Override
        public boolean hasVariables() {
            return variables.size()>0;
        }

        @Override
        public boolean hasVariablesLocal() {
            return variables.size()>0;
        }

        @Override
        public boolean hasVariable(String variableName) {
            return variables.containsKey(variableName);
        }

        @Override
        public boolean hasVariableLocal(String variableName) {
            return variables.containsKey(variableName);
        }

        @Override
        public void createVariableLocal(String variableName, Object value) {

        }

        @Override
        public void removeVariable(String variableName) {

        }

        @Override
        public void removeVariableLocal(String variableName) {

        }

        @Override
        public void removeVariables(Collection<String> variableNames) {

        }

        @Override
        public void removeVariablesLocal(Collection<String> variableNames) {

        }

        @Override
        public void removeVariables() {

        }

        @Override
        public void removeVariablesLocal() {

        }
    }
    @Override
    public  ActivityBehavior nextTaskDefinition(ActivityImpl activityImpl,String activityId,Map<String,Object> variables){
        if(activityImpl==null){
            return null;
        }
        // activityId is the origin and is passed unchanged through the recursion, so the node the
        // walk started from is skipped.
        if(USER_TASK.equals(activityImpl.getProperty(PROPERY_TYPE))&&!activityId.equals(activityImpl.getId())){
            return findTaskDefinitionByActivityImpl(activityImpl);
        }
        List<PvmTransition> outTransitions = activityImpl.getOutgoingTransitions();
        if(!CollectionUtils.isEmpty(outTransitions)){
            List<PvmTransition> outTransitionsTemp = null;
            for(PvmTransition tr:outTransitions){
                PvmActivity ac = tr.getDestination();
               if("exclusiveGateway".equals(ac.getProperty(PROPERY_TYPE))){
                   outTransitionsTemp=ac.getOutgoingTransitions();
                   if(outTransitionsTemp.size()==1){
                       return nextTaskDefinition((ActivityImpl)outTransitionsTemp.get(0).getDestination(),activityId,        variables);
                     }else if(outTransitionsTemp.size()>1){
                       for(PvmTransition tr1:outTransitionsTemp){
                          Object s= tr1.getProperty("conditionText");
                          if(s!=null) {
                              // The condition must evaluate to a Boolean, because the result is
                              // cast and then unboxed.
                              Boolean ret = (Boolean) invokeJuelExpression(s.toString(), variables);
                              if (ret) {
                                  return nextTaskDefinition((ActivityImpl) tr1.getDestination(), activityId, variables);
                              }
                          }
                       }
                   }
               }else if(USER_TASK.equals(ac.getProperty(PROPERY_TYPE))){
                   return findTaskDefinitionByActivityImpl((ActivityImpl)ac);
               }else if(START_EVENT.equals(ac.getProperty(PROPERY_TYPE))){
                   return findTaskDefinitionByActivityImpl((ActivityImpl)ac);
               }else{
                   log.info(ac.getProperty(PROPERY_TYPE).toString());
               }
            }

        }
        return null;
    }

    @Override
    public PvmActivity findPvmActivity(ActivityImpl activityImpl,String transitions) {
        // Matches the given string against the "name" property of each outgoing transition's
        // destination activity, not the transition's own name, and returns the first match or
        // null. The argument must be non-null because equals is called on it.
        PvmActivity activity = null;
        //获取当前节点的所有出去的路径
        List<PvmTransition> pvmTransitions = activityImpl.getOutgoingTransitions();
        Iterator iterator = pvmTransitions.iterator();
        //遍历所有的路径
        while(iterator.hasNext()){
            PvmTransition pvmTransition = (PvmTransition) iterator.next();
            //获取路径的目标节点
            PvmActivity pvmActivity = pvmTransition.getDestination();
            //获取名字
            String transitionsVal = (String) pvmActivity.getProperty("name");
            //判断传来的路径的名字和当前节点transition的名字相等
            if(transitions.equals(transitionsVal)){
                activity = pvmActivity;
                break;

            }
        }
        return activity;
    }

    @Override
    public ActivityBehavior findTaskDefinition(String processDefinitionId) {
        // Finds the first user task of a definition by starting the forward walk at a start event
        // with no variables. Activities are visited from the end of the list towards the front, so
        // when several start events are visited, the last one visited decides the result.
        ProcessDefinitionEntity processDefinitionEntity=findProcessDefinitionEntityByProcDefId(processDefinitionId);
        ActivityBehavior tdf =null;
        if (processDefinitionEntity != null) {
            List<ActivityImpl> activityImpls = processDefinitionEntity.getActivities();
            for (int i = activityImpls.size()-1 ; i >0; i--) {
                ActivityImpl activityImpl=activityImpls.get(i);
                String startEventType=(String)activityImpl.getProperty(PROPERY_TYPE);
                if(START_EVENT.equals(startEventType)){
                    tdf=nextTaskDefinition(activityImpl,activityImpl.getId(),null);
                }
            }

        }
        return tdf;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addTaskComment(String taskId,String processInstanceId,String comment){

         // Adds a new "comment"-type comment next to any existing ones, whereas updateTaskComment
         // replaces them.
         getTaskService().addComment(taskId,processInstanceId,"comment",comment);
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateTaskComment(String taskId,String processInstanceId,String comment){

        // Replaces every existing "comment"-type comment of the task with this single one.
        updateComment(taskId,processInstanceId,"comment",comment);
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void claimTask(String taskId, String operator) {

        // The engine throws if the task is already claimed by a different user.
        getTaskService().claim(taskId, operator);
    }

    /**
     * Creates a new editor model from the fields of model and returns its id. The seed editor JSON
     * has exactly three top-level fields (id, resourceId, stencilset), the count
     * updateModelProcessid and copyTomodel use to recognise a model that was never drawn. metaInfo
     * receives name, revision 1, description and functionId. A model key that is already used is
     * rejected. checkforDouble either rejects the function link or inserts it before the model is
     * saved.
     */
    private  String innerAddModel(Model model) throws UnsupportedEncodingException {
        ObjectMapper objectMapper = new ObjectMapper();

        ObjectNode editorNode = objectMapper.createObjectNode();
        editorNode.put("id", "canvas");
        editorNode.put("resourceId", "canvas");
        ObjectNode stencilSetNode = objectMapper.createObjectNode();
        stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
        editorNode.set("stencilset", stencilSetNode);
        ModelEntity modelData = (ModelEntity)getRepositoryService().newModel();
        ObjectNode modelObjectNode = objectMapper.createObjectNode();
        modelObjectNode.put("name", model.getName());
        modelObjectNode.put("revision", 1);

        // The description is the incoming model's whole metaInfo string, or "" when it is null.
        String description = StringUtils.defaultString(model.getMetaInfo());
        modelObjectNode.put("description", description);
        modelData.setMetaInfo(modelObjectNode.toString());
        modelData.setName(model.getName());
        modelData.setKey(model.getKey());
        modelData.setCategory(model.getCategory());
        // functionId is read from the incoming model's metaInfo or link rows, before the new model
        // exists, and added to the same JSON that was set just above.
        modelData.setMetaInfo(modelObjectNode.put("functionId", getFunctionId(model)).toString());
        // The key check counts models of every category.
        if(getRepositoryService().createModelQuery().modelKey(model.getKey()).count()>0){
            throw new ActivitiException("已经存在流程key["+model.getKey()+"] 无法重复新增相同流程key的流程");
        }
        // The argument must be a ModelEntity for the category cast. When the function has no link
        // in this category yet, checkforDouble inserts one here and returns false.
        if(checkforDouble(model.getKey(),getFunctionId(model),((ModelEntity) model).getCategory())){
            throw new ActivitiException("选择的功能已经关联其它的工作流，请重新选择关联的功能");
        }
        getRepositoryService().saveModel(modelData);
        // The editor source is attached only after saveModel, because it is stored under the
        // generated model id.
        getRepositoryService().addModelEditorSource(modelData.getId(), editorNode.toString().getBytes(WorkFlowConst.FWENCODING));
        return modelData.getId();
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo addModel(ModelEntity model) {
        try {
            // Models outside the fixed category get the category appended to their key, so "leave"
            // in category "D1" is saved as "leave-D1"; models in that category keep their key
            // unchanged.
            if(!model.getCategory().equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")) {
                model.setKey(model.getKey() + "-" + model.getCategory());
            }
             String modelId=innerAddModel(        model);

               return RetVo.getNewInstance(RetVo.retstate.OK, modelId, null);


        } catch (Exception e) {
            // Any failure, including a duplicate key or function conflict, becomes an ERROR RetVo
            // carrying the exception text instead of propagating.
            log.error("创建模型失败：", e);
            return  RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), null);
        }
    }
    private void validateProcess(BpmnModel bpmnModel) throws Exception {
        // Any ValidationError the default validator returns, whatever its severity, aborts with
        // the full error list in the message.
        ProcessValidatorFactory processValidatorFactory = new ProcessValidatorFactory();
        ProcessValidator defaultProcessValidator = processValidatorFactory.createDefaultProcessValidator();
        List<ValidationError> validate = defaultProcessValidator.validate(bpmnModel);
        if(validate.size()>0){
            throw new Exception("流程存在错误:"+validate.toString());
        }
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo deleteModel(List<String>modelIds)  {
        try {

            // An empty id list is reported as an error before anything is deleted.
            if(modelIds.size()==0){
                return  RetVo.getNewInstance(RetVo.retstate.ERROR, "流程模型ID不能为空", null);
            }
        for(String id:modelIds) {
            // The model is read before it is deleted so its key is still available to remove the
            // function-link rows; ids that find no model skip that cleanup.
            Model model = getRepositoryService().getModel(id);
            getRepositoryService().deleteModel(id);
            if(model!=null){
                CoreWorkflowFunctions record=new CoreWorkflowFunctions();
                record.setMODEL_KEY(model.getKey());
                wfMapper.deletebyContion(record);
            }
        }
            return  RetVo.getNewInstance(RetVo.retstate.OK,"", modelIds);
        }catch(Exception e){
            log.error("删除模型失败：", e);
        return  RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), null);
        }
    }
    /**
     * 发布模型为流程定义
     * @param modelId
     * @return
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo depolyModel(String modelId) throws Exception {
            //获取模型
            updateModelProcessid(modelId);
            // updateModelProcessid, called just before, has already rewritten the stored editor
            // JSON so the process id equals the model key; the model is then loaded again.
            Model modelData = getRepositoryService().getModel(modelId);
            // A model without a linked function cannot be deployed.
            if(StringUtils.isBlank(getFunctionId(modelData))){
                throw new Exception("流程["+modelData.getName()+"] 的关联的功能为空不能发布流程");
            }
            BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
            ObjectNode editorNode = (ObjectNode) new ObjectMapper().readTree(readEditSource(modelId));
            BpmnModel model = null;
            byte[] bpmnBytes = null;
            // The custom user-task JSON converter is registered before each JSON-to-BPMN
            // conversion in this class.
            ZlUserTaskJsonConverter.register();
            try {
                // Conversion errors are logged at info level and replaced by a generic
                // design-error message.
                model = jsonConverter.convertToBpmnModel(editorNode);
            } catch (Exception e) {
                log.info(e.toString());
                throw  new Exception("流程设计有错误，请重新设计");
            }
            // The ".bpmn20.xml" suffix lets the engine recognise the deployed string resource as a
            // BPMN process.
            String processName = modelData.getName() + ".bpmn20.xml";
            bpmnBytes = new BpmnXMLConverter().convertToXML(model);

            //进行流程正确性校验
            validateProcess(model);

            //发布流程
           Deployment deployment =
                    getRepositoryService()
                    .createDeployment()
                    .name(modelData.getName())
                    .addString(processName, new String(bpmnBytes, WorkFlowConst.FWENCODING))
                    .deploy();
            // modifyModel saves the deployment id and rebuilds the function-link rows for the key;
            // the RetVo it returns is not checked here.
            modelData.setDeploymentId(deployment.getId());
            modifyModel(modelData);
            CoreWorkflowFunctions record=new CoreWorkflowFunctions();
            record.setFUNCTION_ID(getFunctionId(modelData));
            record.setMODEL_KEY(modelData.getKey());
            // Marks the link between this function and model key with QIY=1 after deployment.
            record.setQIY((short)1);            wfMapper.updateQiy(record);


            return  RetVo.getNewInstance(RetVo.retstate.OK, deployment.getId(), modelData);

    }

    @Override
    public void depolyBpmnFile(File file){

    }

    private String readEditSource(String modelId) throws UnsupportedEncodingException {
        // Editor bytes are decoded with the same FWENCODING used when they are written elsewhere
        // in this class.
        return new String(getRepositoryService().getModelEditorSource(modelId), WorkFlowConst.FWENCODING);
    }
    private  void updateModelProcessid(String modelId) throws Exception {
        // Rewrites the stored editor JSON so that the first process id equals the model key, which
        // makes the deployed definition key match the key startProcess is called with. Models
        // still holding only the three seed fields are left as they are.
        Model modelData = getRepositoryService().getModel(modelId);
        ObjectNode editorNode = (ObjectNode) new ObjectMapper().readTree(readEditSource(modelId));
        Integer i=3; //新建模型的编辑源只有id、resourceId、stencilset三个属性
        if(editorNode.size()>i){
            BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
            ZlUserTaskJsonConverter.register();
            BpmnModel bpmnModel= jsonConverter.convertToBpmnModel(editorNode);
            BpmnJsonConverter jsonConver = new BpmnJsonConverter();
            bpmnModel.getProcesses().get(0).setId(modelData.getKey());
            ObjectNode jsonNode=jsonConver.convertToJson(bpmnModel);
            getRepositoryService().addModelEditorSource(modelId, jsonNode.toString().getBytes(WorkFlowConst.FWENCODING));
        }
    }
    /**
     * 查询流程定义相关的模型列表
     * @return
     */
    @Override
    public List<Model> modelList(String dwid,Integer limit,Integer page,Map<String,Object> params,Boolean isall) {
        // Pages models of a category filtered by name. With isall and a category other than the
        // fixed one, a page of fixed-category models comes first, followed by a page of the
        // category's own models, so up to 2*limit rows can return. The offset is (page-1)*limit,
        // floored at 0: page 3 with limit 10 starts at 20, and page 0 starts at 0.
        String nameLike = (String)params.get("name");

        ModelQuery allquery=null;
        List<Model> ret  = Lists.newArrayList();
        ModelQuery query;
        if(StringUtils.isBlank(dwid)){
            query = getRepositoryService().createModelQuery();
        }else{
            // With isall, the fixed category id selects models of every category.
            if(isall&&"9C876276D8884BFF94DF343E2A4EED7D".equalsIgnoreCase(dwid)){
                query = getRepositoryService().createModelQuery();
            }else{
                query = getRepositoryService().createModelQuery().modelCategory(dwid);
                if(isall&&!"9C876276D8884BFF94DF343E2A4EED7D".equalsIgnoreCase(dwid)){
                    allquery = getRepositoryService().createModelQuery().modelCategory("9C876276D8884BFF94DF343E2A4EED7D");
                }
            }
        }

        if (null != nameLike) {
            // The name filter is wrapped in % so it matches anywhere in the name, and it is
            // applied to both queries.
            query = query.modelNameLike("%" + nameLike + "%");
            if(isall&&null!=allquery){
                allquery=allquery.modelNameLike("%" + nameLike + "%");
            }
        }
        if(isall&&null!=allquery){
            ret.addAll(allquery.listPage(page - 1 >= 0 ? (page - 1) * limit : 0,limit));
        }
        ret.addAll(query.listPage(page - 1 >= 0 ? (page - 1) * limit : 0,limit));
      return ret;
    }

    /**
     * 查询工作流总量
     * @return
     */
    @Override
    public int modelListTotalCount(String dwid,String nameLike) {
        // Counts all models when dwid is blank, otherwise those of that one category, filtered by
        // name in the same way as modelList.
        ModelQuery query;
        if(StringUtils.isBlank(dwid)){
          query = getRepositoryService().createModelQuery();
        }else{
          query = getRepositoryService().createModelQuery().modelCategory(dwid);
        }
        if (null != nameLike) {
            query = query.modelNameLike("%" + nameLike + "%");
        }
        return (int) query.count();
    }

    /**
     * 查询流程定义发布列表
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<DeploymentVo> deploymentList(String dwid) {
       // Every deployment is listed and converted through WorkFlowUtil.deploymentToVo.
       return WorkFlowUtil.deploymentToVo( getRepositoryService().createDeploymentQuery().list());
    }
    /**
     * 启动流程
     * @param processDefinitionKey
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String startProcess(String processDefinitionKey,String businessKey, Map<String, Object> variables) {
        // The current user is stored in the engine's thread-local Authentication so the engine can
        // record it as the instance's start user and as the author of comments made on this
        // thread.
        Authentication.setAuthenticatedUserId(WorkFlowUtil.getUserAssign());

        // Starts the latest deployed version of the definition with this key.
        ProcessInstance processInstance=getRuntimeService().startProcessInstanceByKey(processDefinitionKey,businessKey,variables);
         return processInstance.getId();
    }

    public Map<String,Object>   getStartProcessVar(){
        // Returns a new empty map on each call, so callers can fill it freely.
        Map<String,Object> variables=  new HashMap<>(1);
        return variables;
    }
    public Map<String,Object>  setCompleteProcessVar(){
        Map<String,Object> variables= new HashMap<>(1);
        return variables;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String startProcess(String processDefinitionKey) {
        Map<String,Object> variables= getStartProcessVar();
        // The definition key doubles as the business key.
        return startProcess(processDefinitionKey,processDefinitionKey,variables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String completeTaskByprocessInstanceId(String processInstanceId,Boolean goFirst,Boolean getBack,Boolean goPrv) throws Exception {
           Map<String,Object> variables= setCompleteProcessVar();
           return completeTaskByprocessInstanceId( processInstanceId,variables,goFirst,getBack,goPrv);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String completeTaskByprocessInstanceId(String processInstanceId, Map<String, Object> variables,Boolean goFirst,Boolean getBack,Boolean goPrv) throws Exception {
        List<Task> tasks=findTaskByProcInstId(processInstanceId);
        // Only the first active task is completed, so on an instance with parallel branches, which
        // task that is depends on the query order; with no active task, the method returns null.
        if(tasks.size()>0){
            return completeTaskBytask(tasks.get(0),variables,goFirst,getBack,goPrv,false);
        }
        return null;
    }

    private Boolean jumpPrv(Task currentTask, Map<String,Object> variables,Boolean force) throws Exception {
       WorkFlowUtil.getUserAssign();
        // Looks up the current execution and the instance's user-task history, newest first, to
        // find the task to return to.
        ExecutionEntity currentExcution = (ExecutionEntity)getRuntimeService().createExecutionQuery()
                .executionId(currentTask.getExecutionId())
                .singleResult();
        List<HistoricActivityInstance> allActivityList = getHistoryService().createHistoricActivityInstanceQuery().processInstanceId(currentTask.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc().list();
        if(currentExcution==null){
            throw  new Exception("无法获取当前节点,无法取回");
        }
       // On a non-concurrent execution, the newest history entry whose activity differs from the
       // current one gives the target task. A normal return first runs GetBackCmd and then jumps
       // with goPrv set, while force only jumps. On a concurrent execution, SignGetBackCmd handles
       // the whole return.
       if(!currentExcution.isConcurrent()) {
           String actId = currentExcution.getActivityId();
           String prvTaskId = "";
           for (HistoricActivityInstance act : allActivityList) {
               if (!act.getActivityId().equals(actId)) {
                   prvTaskId = act.getTaskId();
                   break;
               }
           }
           if (prvTaskId == null) {
               throw new Exception("无法获取上一个节点,无法取回");
           }
           HistoricTaskInstance prvTask = getHistoryService().createHistoricTaskInstanceQuery()
                   .taskId(prvTaskId).singleResult();
           if (prvTask != null) {
               if (!force) {
                   RuntimeServiceImpl service = (RuntimeServiceImpl) getRuntimeService();
                   service.getCommandExecutor().execute(new GetBackCmd(currentTask, variables));
                   jump(currentTask, prvTask, variables, true,false);
               } else {
                   jump(currentTask, prvTask, variables, true,false);
               }
           }
       }else {
           RuntimeServiceImpl service = (RuntimeServiceImpl) getRuntimeService();
           service.getCommandExecutor().execute(new SignGetBackCmd(currentTask, variables,null));
       }
        return true;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String  completeTaskBytask(Task task,Map<String,Object> variables,Boolean isGoFirst,Boolean isGetBack,Boolean goPrv,Boolean isForceComplete) throws Exception {

        // Completes a task for the current user, or runs one of the return commands instead. Flags
        // are checked in the order goPrv, isGetBack, isGoFirst; the first set one runs
        // RetracementCmd, GetBackCmd or GoBackCmd and returns without completing. Otherwise the
        // user must be the assignee (case-insensitive), the owner, linked to the task, a
        // candidate, or isForceComplete must be set; the comment and attachment from cxt are then
        // written and the task is completed.
        String assigned= WorkFlowUtil.getUserAssign();
            Authentication.setAuthenticatedUserId(assigned);
        if(task==null){
            throw new ActivitiException("你的流程任务已经完成或已经被别人完成");
        }
        // Ownership counts as permission, so a user who delegated the task may still complete it.
        int weitcount=    getTaskService().createTaskQuery().taskId(task.getId()).taskOwner(assigned).list().size();
        if(weitcount==0){
            List<IdentityLink> list  =getRuntimeService().getIdentityLinksForProcessInstance(task.getProcessInstanceId());
            for(IdentityLink indIdentityLink:list){
                // Failing ownership, a runtime identity link of the instance that names this user
                // and this task also grants permission.
                if(assigned.equals(indIdentityLink.getUserId())&&task.getId().equals(indIdentityLink.getTaskId())){
                    weitcount=1;
                    break;
                }
            }
        }
           // A candidate user claims the task first, which makes them its assignee; claiming
           // throws if another user already holds it.
           int cliamcount= getTaskService().createTaskQuery().taskId(task.getId()).taskCandidateUser(assigned).list().size();
           if(cliamcount>0){
               claimBytaskId(task.getId(),assigned);
           }
        RuntimeServiceImpl service = (RuntimeServiceImpl) getRuntimeService();
           if(goPrv) {
               service.getCommandExecutor().execute(new RetracementCmd(task,variables));
               return task.getId();
           }
        if(isGetBack){
            service.getCommandExecutor().execute(new GetBackCmd(task,variables));
            return task.getId();
        }
          if(isGoFirst){

              service.getCommandExecutor().execute(new GoBackCmd(task,variables));
              return task.getId();
          }
           // Example: assignee "U1" and current user "u1" pass the case-insensitive check even
           // without ownership, a link or candidacy.
           boolean updateTask= (task!=null&&( assigned.equalsIgnoreCase(task.getAssignee())||weitcount>0  ||cliamcount>0||isForceComplete))||(task!=null&&isGetBack);
               if (updateTask) {
               // The comment is written before the attachment, and updateAttachment removes
               // __ATTACHMENT from cxt, so the attachment JSON is not kept in the cxt variable
               // stored by complete.
               updateComment(task,task.getProcessInstanceId(),variables);
                   updateAttachment(task,variables);
                   // A task still pending from a delegation has to be resolved, which hands it
                   // back to its owner, before the engine lets it be completed.
                   if (task.getDelegationState() == DelegationState.PENDING) {

                   getTaskService().resolveTask(task.getId());
               }
                   getTaskService().complete(task.getId(), variables);
                   return task.getId();
           }else{
               throw new ActivitiException("你的流程任务已经完成或已经被别人完成");
           }
    }

    private void jumpFirst(Task currentTask,Map<String,Object> variables) throws Exception {

        // Historic tasks of the instance are sorted by creation time, oldest first, so element 0
        // is the first task of the run.
        List<HistoricTaskInstance> hais=
                getHistoryService().createHistoricTaskInstanceQuery()
                        .processInstanceId(currentTask.getProcessInstanceId())
                        .orderByTaskCreateTime()
                        .asc().list();
        String assigned=WorkFlowUtil.getUserAssign();
        if(hais.size()==0){
            throw new ActivitiException("没有节点可以跳转");
        }else if(hais.size()==1&&hais.get(0).getAssignee().equals(assigned)){
            throw new ActivitiException("无法退回自己发起的流程");
        }else{
            HistoricTaskInstance task=hais.get(0);
            jump(currentTask,task,variables,false,true);
        }
    }

    private void updateComment(TaskInfo task, String processInstanceId, Map<String, Object> variables) {
        // The comment stored is the JSON WorkFlowCommet built by getCommenStr, and it replaces the
        // task's earlier "comment" entries.
        String comment=getCommenStr(task,variables);
         updateComment(task.getId(),processInstanceId,"comment",comment);
    }
    private void updateAttachment(TaskInfo task, Map<String, Object> variables) throws Exception{
        // Attachments come from cxt.__ATTACHMENT, as a fastjson JSONArray (serialised here) or a
        // JSON string; any other type is rejected.
        Map<String,Object> params=(Map<String,Object>)variables.get("cxt");
        if(params.containsKey("__ATTACHMENT")){
            Object obj=params.get("__ATTACHMENT");
            String strJson ="";
            if(obj instanceof JSONArray) {
                strJson = JSON.toJSONString(obj);
            }else  if(obj instanceof String) {
                strJson=(String)obj;
            }else{
                throw new Exception("流程附件参数有误");
            }
            if(StringUtils.isNotBlank(strJson)){
                // Parsing into UploadFileVo makes malformed JSON fail before the attachment is
                // created. The whole JSON array is stored in the attachment's URL field under a
                // fixed name and description literal.
                JSON.parseArray(strJson,UploadFileVo.class);
            getTaskService().createAttachment("URL",task.getId(),task.getProcessInstanceId(),"流程附件",
                    "123" ,strJson);
                params.remove("__ATTACHMENT");
            }
        }
    }
    @Override
    public Workflowlog parserComment(Comment comment,HistoricActivityInstance task) throws UnsupportedEncodingException {
        // Builds one Workflowlog row from a comment and its historic activity. Comment text is
        // read either as a JSON WorkFlowCommet or as "task|user|result|comment" fields. When the
        // comment is null, the row is built from the activity alone: its name, its assignee names
        // and a result of not processed if it has ended, or pending if not.
        WorkFlowCommet commetObj=null;
        Workflowlog ret=null;
        DateUtils dateUtil  =new DateUtils();
        if(comment!=null) {
            List<Attachment> attachments = getTaskService().getTaskAttachments(comment.getTaskId());
            byte[] bytes = comment.getFullMessage().getBytes("utf8");
            String commetText =  new String(bytes);

            if(commetText.startsWith("{")&&commetText.endsWith("}")){
             commetObj=    JSON.parseObject(commetText,WorkFlowCommet.class);
            }else if(commetText.contains("|")){
                commetObj=new WorkFlowCommet();
                // Positions 0 to 3 fill task name, user, result and comment, and further fields
                // are ignored. For "Review|u1|Agree|ok", the result is Agree; a comment field of
                // "-" turns the result into pending.
                String logs[]=commetText.split("\\|");
                int i=0;
                for(String log:logs){
                    if(i==0){
                        commetObj.setTaskName(log);
                    }else if(i==1){
                        commetObj.setUserName(log);
                    }else if(i==2){
                        commetObj.setAudName(log);
                    }else if(i==3){
                        commetObj.setComment(log);
                        if("-".equals(log)){
                            commetObj.setAudName("待处理");
                        }
                    }
                    i++;
                }
            }
            ret=new Workflowlog();
            if(commetObj!=null) {
                ret.setAUDITUSER(commetObj.getUserName());
                ret.setAUDITMEMO(commetObj.getComment());
                ret.setAUDITTIME(dateUtil.formatDate(comment.getTime()));
                ret.setAUDITRLT(commetObj.getAudName());
                ret.setAUDITPATH(commetObj.getTaskName());
                // The author id and task id come from the comment when it names a user, otherwise
                // from the activity's assignee.
                if(StringUtils.isNotBlank(comment.getUserId())){
                    ret.setAUDITUSERID(comment.getUserId());
                    ret.setAUDITTASKID(comment.getTaskId());
                }else if(task!=null&& StringUtils.isNotBlank(task.getAssignee())){
                    ret.setAUDITUSERID(task.getAssignee());
                    ret.setAUDITTASKID(task.getTaskId());
                }
                // Each attachment's URL holds a JSON array of UploadFileVo, as written by
                // updateAttachment; all arrays are merged into one JSON list.
                if (attachments.size() > 0) {
                    List<UploadFileVo> files = Lists.newArrayList();
                    for (Attachment attachment : attachments) {
                        List<UploadFileVo> fs = JSON.parseArray(attachment.getUrl(), UploadFileVo.class);
                        files.addAll(fs);
                    }
                    String strAttachment = JSON.toJSONString(files);
                    ret.setATTACHMENT(strAttachment);
                }
            }
            // For an activity that is still open, an empty user or result is filled with its
            // assignee names and the pending marker.
            if(task!=null&&task.getEndTime()==null){
                String assignteeNames=  getAssigeeNamesByTask(task);
                if(StringUtils.isEmpty(ret.getAUDITUSER())){
                 ret.setAUDITUSER(assignteeNames);
                    }
                if(StringUtils.isEmpty(ret.getAUDITRLT())){
               ret.setAUDITRLT("待处理");
                    }

        }
        }else{
            ret=new Workflowlog();
            ret.setAUDITPATH(task.getActivityName());
            String assignteeNames=getAssigeeNamesByTask(task);
            if(task.getEndTime()!=null){
                ret.setAUDITRLT("未处理");
                ret.setAUDITUSER(assignteeNames);
            }else{
                ret.setAUDITUSER(assignteeNames);
                ret.setAUDITRLT("待处理");
            }
        }

        return ret;
    }
    private String  getAssigeeNamesByTask(HistoricActivityInstance task  ) {
        // An explicit assignee wins; otherwise names are built from all identity links recorded
        // for the task.
        if(StringUtils.isNotEmpty(task.getAssignee())){
          return getWfUserName(task.getAssignee());
        }else {
            List<HistoricIdentityLink> hiTasks=getHistoricIdentityLinksForTask(task.getTaskId());
            return getAssigeeNamesByIdentity(hiTasks);
        }
    }
    @Override
    public List<String>    getAssigeeIdsByTaskId(String taskId){
        // Returns the user id of every historic identity link of the task, whatever its type,
        // including duplicates and the null ids of group links.
        List<String>ret= Lists.newArrayList();
        if(taskId==null){
            return ret ;
        }
        List<HistoricIdentityLink> hiTasks=getHistoricIdentityLinksForTask(taskId);
        for(HistoricIdentityLink task:hiTasks){
          ret.add(task.getUserId());
        }
        return ret;
    }
    @Override
    public String  getAssigeeNamesByTaskId(String taskId) {
        HistoricTaskInstance task = getHistoryService().createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
        // Returns null for a task unknown to history; otherwise the assignee's name or, without
        // one, the names from its identity links.
        if(task==null){
            return null;
        }
        if(task!=null&&StringUtils.isNotEmpty(task.getAssignee())){
            return getWfUserName(task.getAssignee());
        }else {
            List<HistoricIdentityLink> hiTasks=getHistoricIdentityLinksForTask(taskId);
           return getAssigeeNamesByIdentity(hiTasks);
        }
    }
    private String getAssigeeNamesByIdentity(List<HistoricIdentityLink> hiTasks){
        // Names all linked users in link order, prefixing those that also have a "copy"-type link
        // with "[抄]". Links (candidate, A) and (copy, B) give "nameA,[抄]nameB". An empty list
        // gives "".
        List<String> strCopytoWfUserIds=Lists.newArrayList();
        StringBuilder sbUser=new StringBuilder();
        for(HistoricIdentityLink user:hiTasks){
            if(user.getType().equalsIgnoreCase("copy")){

                strCopytoWfUserIds.add(user.getUserId());
            }
        }
                if(hiTasks.size()>0) {
                    String strWfUserIds = getWfUserIdsStr(hiTasks);
                    sbUser.append(getWfUserName(strWfUserIds, strCopytoWfUserIds));
                }
        return sbUser.toString();
    }
    private String getWfUserIdsStr(List<HistoricIdentityLink> users){
        // Joins the user ids with commas, in link order.
        String ret="";
        for(HistoricIdentityLink u:users){
            ret= StringUtils.isBlank(ret)?u.getUserId():ret+","+u.getUserId();
        }
        return ret;
    }

    /**
     * 获取全名
     * @param wfUserIds
     * @return
     */
     @Override
      @Cacheable(cacheNames="workFlowCache",key="#wfUserIds")
    public String getWfUserName(String wfUserIds){
       // A comma list is split, trimmed, and each id resolved recursively. A single id must have
       // at least four underscore-separated parts (org_dept_role_user); fewer throw
       // ArrayIndexOutOfBoundsException. The result has the form user(role-dept): user "U", role
       // "Clerk" and dept "Sales" give "U(Clerk-Sales)", and a missing dept gives "U(Clerk)". The
       // result is cached under the whole input string.
       if(wfUserIds==null){
           return null;
       }
        String ret ="";
        if(wfUserIds.contains(",")){
            List<String> ids=       Splitter.on(",").trimResults().omitEmptyStrings().splitToList(wfUserIds);
            for(String s:ids){
                if(StringUtils.isBlank(ret)){
                    ret=getWfUserName(s);
                }else{
                    ret=ret+","+getWfUserName(s);
                }
            }
            return ret;
        }

        String[] ids  =wfUserIds.split("_");
        String orgId =ids[0];
        String deptId=ids[1];
        String roleId=ids[2];
        String userId=ids[3];
        String deptname =mapper.getDeptName(deptId);
        String username =mapper.getUserName(userId);
        // The role name is looked up within the organisation part of the id.
        String roleName =mapper.getRoleName(roleId,orgId);
        deptname=   deptname==null?"":"-"+deptname;
        roleName=roleName==null?"":roleName;
        username=username==null?"":username;
        ret=username+"("+roleName+deptname+")";
        return ret;

    }
    @Override
    public String getWfUserName(String strWfUserIds,List<String> copyToWfUserIds){
        // Splits a comma list and resolves each id through this same method, so each id is checked
        // on its own against the copy list. A single id is named through getWfUserName(String) and
        // prefixed with "[抄]" when it appears in copyToWfUserIds; a null copy list prefixes
        // nothing.
        String ret = "";
        if(strWfUserIds.contains(",")){
            List<String> wfUserids=Splitter.on(",").trimResults().omitEmptyStrings().splitToList(strWfUserIds);
            for(String wfUserid:wfUserids){
                if(ret==""){
                    ret=getWfUserName(wfUserid,copyToWfUserIds);
                }else{
                    ret=ret+","+getWfUserName(wfUserid,copyToWfUserIds);
                }
            }
        }else {
            Boolean isCopyTo = false;
            if(copyToWfUserIds!=null){
               isCopyTo= copyToWfUserIds.contains(strWfUserIds);
            }
            ret=getWfUserName(strWfUserIds);
            if (isCopyTo) {
                if(ret!=null) {
                    ret = "[抄]" + ret;
                }
            }
        }
        return ret;
    }
    @Override
    public String getCommenStr(TaskInfo task, Map<String, Object> variables) {
        // Builds the JSON comment for a task from cxt, which must be a WfContext. Underscore keys
        // win over plain ones: with {comment:"ok", __AUDITMEMO:"agreed"}, the memo is "agreed".
        // __AUDNAME overrides AUDNAME in the same way. __AUDNFLAG is parsed as an Integer, so a
        // non-numeric value throws NumberFormatException.
        WfContext<String,Object> cxt=(WfContext<String,Object> )variables.get("cxt");

        String comment = "";
        if(cxt.containsKey("comment")){
            comment=(String)cxt.get("comment");
        }
        if(cxt.containsKey("__AUDITMEMO")){
            comment=(String)cxt.get("__AUDITMEMO");
        }
        String userName = "";
        // The logged-in user's log string comes first; cxt.user is used only when that string is
        // blank.
        userName=WorkFlowUtil.getUserLogStr();
        if(StringUtils.isBlank(userName)) {
            String userNameKey="user";
            if(cxt.containsKey(userNameKey)) {
                userName = cxt.get("user").toString();
            }
        }

        String taskNameString = "";
        String actId=null;
        String executionPid=null;
        if(task!=null){
            taskNameString=task.getName();
            actId=task.getTaskDefinitionKey();
            // The parent id of the task's execution is stored with the comment; it stays null when
            // no execution is found or the execution has no parent.
            List<Execution> exutions= getRuntimeService().createExecutionQuery().executionId(task.getExecutionId()).list();
            if(exutions.size()>0){
                executionPid=exutions.get(0).getParentId();
            }

        }else{
            // Without a task, the operation name from cxt.operate stands in for the task name.
            if(cxt.containsKey("operate")) {
                taskNameString = (String) cxt.get("operate");
            }
        }
        String audName="";
        if(cxt.containsKey("AUDNAME")){
            audName=(String)cxt.get("AUDNAME");
        }
        if(cxt.containsKey("__AUDNAME")){
            audName=(String)cxt.get("__AUDNAME");
        }
        Integer audValue=null;
        if(cxt.containsKey("__AUDNFLAG")){
            Object obj= cxt.get("__AUDNFLAG");
            if(obj!=null){
                if(obj instanceof String) {
                    audValue = Integer.valueOf((String) obj);
                }else{
                    audValue = Integer.valueOf(obj.toString());
                }
            }
        }

            WorkFlowCommet commetObj = new WorkFlowCommet(taskNameString, userName, audName,audValue,comment,actId,executionPid);
            return JSON.toJSONString(commetObj);
    }

    @Override
    public long getModelCountByKey(String key) {
        // Counts models with this exact key across every category.
        return getRepositoryService().createModelQuery().modelKey(key).count();
    }

    @Override
    public RetVo  findPersionTasks(String userId) {
        // Only tasks assigned to the user are returned, not those where they are merely a
        // candidate.
        List<Task> list = getTaskService().createTaskQuery().taskAssignee(userId).list();
        return RetVo.getNewInstance(RetVo.retstate.OK, "", list);
    }

    @Override
    public RetVo findGroupTasks(String groupId) {
        // Returns tasks offered to the group as candidate group, whoever they are assigned to.
        List<Task> list = getTaskService().createTaskQuery().taskCandidateGroup(groupId).list();
        return RetVo.getNewInstance(RetVo.retstate.OK, "", list);
    }

    @Override
    public RetVo depolyList() {
        List<Deployment> list = getRepositoryService().createDeploymentQuery().asc().list();
        return RetVo.getNewInstance(RetVo.retstate.OK, "", list);
    }

    @Override
    public RetVo exportModel(String modelId) {
        try {
            // Converts the stored editor JSON to BPMN XML, validates it and returns it as a
            // stream, with the file name "<model name>.bpmn20.xml" as the message. Failures return
            // ERROR with the exception text and the exception itself as the data.
            Model modelData = getRepositoryService().getModel(modelId);
            BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
            JsonNode editorNode = new ObjectMapper().readTree(readEditSource(modelData.getId()));
            ZlUserTaskJsonConverter.register();
            BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
            //进行流程正确性校验
            validateProcess(bpmnModel);
             BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
           byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel);
          InputStream in= new ByteArrayInputStream(bpmnBytes);
           return RetVo.getNewInstance(RetVo.retstate.OK, modelData.getName()+".bpmn20.xml", in);

        }catch(Exception e){
             return RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo importModel(String modelId, InputStream in) {
        try {
            Model m=    getRepositoryService().createModelQuery().modelId(modelId).singleResult();
            BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
                // External entities and DTD processing are switched off on the factory before the
                // reader is created, so the document is parsed without resolving them.
                XMLInputFactory xif = XMLInputFactory.newInstance();
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader reader = xif.createXMLStreamReader(in);
                BpmnModel bpmnModel = xmlConverter.convertToBpmnModel(reader);
            // The imported process id is overwritten with the model key, so a later deployment
            // still produces the key that startProcess expects.
            bpmnModel.getProcesses().get(0).setId(m.getKey());
                BpmnJsonConverter jsonConver = new BpmnJsonConverter();
                ObjectNode jsonNode=jsonConver.convertToJson(bpmnModel);
                getRepositoryService().addModelEditorSource(modelId, jsonNode.toString().getBytes(WorkFlowConst.FWENCODING));
           // Re-saves the model row after its editor source has been replaced.
           getRepositoryService().saveModel(m);
            return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
        }catch(Exception e){
            return RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void copyTo(String srcModelIds, String desDwId) throws Exception {
        // Ids are split on commas, trimmed and stripped of empties, and each copy runs without
        // overwrite, so targets that already exist are skipped.
        List<String> ids=       Splitter.on(",").trimResults().omitEmptyStrings().splitToList(srcModelIds);

        for(String id:ids){
         copyTomodel(id,desDwId,false);
       }
    }

    /**
     * 流程模型复制
     * @param desModelId
     * @param desDwId
     * @throws Exception
     */
   @Override
   @Transactional(rollbackFor = Exception.class)
   public void copyTomodel(String desModelId, String desDwId,Boolean overWrite) throws Exception {
        // The first argument identifies the source model, and the variable is later reused for the
        // target id. Copies into the fixed category are refused, as are copies into the source's
        // own category. If a target with the derived key exists, it is left alone unless overWrite
        // is set, in which case its editor source is replaced; otherwise a new target is created.
        if(desDwId.equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")){
            throw new ActivitiException("不能把个性化流程复制到通用流程,这样会覆盖通用流程");
        }
        Model  srcModel=  getRepositoryService().createModelQuery().modelId(desModelId) .singleResult();
        if(srcModel==null){
            throw new ActivitiException("无法找到流程模型:"+desModelId);
        }
        String srcDwId=  srcModel.getCategory();
       if(srcDwId.equalsIgnoreCase(desDwId)){
            throw new ActivitiException("不能自己复制到自己");
        }
        String desKey="";
        // The base key is the whole key for a fixed-category source, or the part before the first
        // "-" for others: "leave-D1" copied to D2 uses "leave". WorkFlowUtil.generateProcessId
        // then combines it with the target category.
        if(srcDwId.equalsIgnoreCase("9C876276D8884BFF94DF343E2A4EED7D")){
           desKey= WorkFlowUtil.generateProcessId(srcModel.getKey(),desDwId);
       }else{
           desKey= WorkFlowUtil.generateProcessId(srcModel.getKey().split("-")[0],desDwId);
       }
      Model desModel=getRepositoryService().createModelQuery().modelCategory(desDwId).modelKey(desKey).singleResult();
        if(desModel==null){
            // The source object is changed in memory only so innerAddModel copies its name,
            // metaInfo and functionId under the target category and key; the function link is
            // checked against the target category.
            srcModel.setCategory(desDwId);
            srcModel.setKey(desKey);
            desModelId=innerAddModel(srcModel);
        }else{
            if(!overWrite){
                return;
            }
           desModelId=desModel.getId();
        }
       BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
       JsonNode editorNode =null;
       try{
           // srcModel still holds the source id, so the source's editor JSON is read even though
           // its key and category were changed above.
           editorNode = new ObjectMapper().readTree(readEditSource( srcModel.getId()));
       }catch (Exception e ){
           throw  new Exception("无法读取流程的流程图信息,请求确认被复制的流程是否成功发布");
       }

       Integer nodeCount=3; //新建模型的编辑源只有id、resourceId、stencilset三个属性
       // Only a drawn source (more than the three seed fields) is copied; its process id is set to
       // the target key before the JSON is stored under the target model.
       if(editorNode.size()>nodeCount){
           ZlUserTaskJsonConverter.register();
           BpmnModel bpmnModel= jsonConverter.convertToBpmnModel(editorNode);
           BpmnJsonConverter jsonConver = new BpmnJsonConverter();
           bpmnModel.getProcesses().get(0).setId(desKey);
           ObjectNode jsonNode=jsonConver.convertToJson(bpmnModel);
           getRepositoryService().addModelEditorSource(desModelId, jsonNode.toString().getBytes(WorkFlowConst.FWENCODING));
       }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo claimBytaskId(String taskId, String userId) {
       // Always answers OK; a claim that the engine rejects surfaces as an exception instead.
       getTaskService().claim(taskId,userId);
        return RetVo.getNewInstance(RetVo.retstate.OK,  "", null);
    }

    @Override
    public Object getVariable(String taskId, String key) {
        // Without a task-local variable of that name, the engine resolves it through the task's
        // execution scopes.
        return getTaskService().getVariable(taskId, key);
    }

    /**
     * 生成流程图
     *
     * @param processInstanceId
     *            流程实例ID
     * @return
     * @throws Exception
     */
    @Override
    public InputStream     generateProcessImage(String processInstanceId) throws Exception {
        // History is queried so that finished instances can be drawn too. Every activity visited,
        // in start order, is highlighted, with repeats kept. Flows come from
        // getHighLightedFlowsEx, and the PNG is drawn with SimHei fonts at scale 1.0.
        HistoricProcessInstance processInstance = getHistoryService().createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();
        if (processInstance == null) {
            throw new Exception("无法找到对应的流程实例,请求确认流程实例id是否正确");
        }
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processInstance.getProcessDefinitionId());
        // 获取高亮节点
        List<HistoricActivityInstance> highLightedActivitList = getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId).orderByHistoricActivityInstanceStartTime().asc().list();
        // 高亮的节点
        List<String> highLightedActivitis = new ArrayList<String>();

        // 需要高亮的流程信息
        List<String> highLightedFlows = getHighLightedFlowsEx(bpmnModel, highLightedActivitList);

        for (HistoricActivityInstance tempActivity : highLightedActivitList) {
            String activityId = tempActivity.getActivityId();
            highLightedActivitis.add(activityId);
        }
        // 生成图片
        InputStream imageStream = new DefaultProcessDiagramGenerator().generateDiagram(bpmnModel, "png", highLightedActivitis, highLightedFlows,
                "SimHei", "SimHei", "SimHei", null,1.0);
        return imageStream;
    }
    /**
     * 获取需要高亮的线
     *
     * @param bpmnModel
     * @param historicActivityInstances
     * @return List<String>
     */
    private static List<String> getHighLightedFlowsEx(BpmnModel bpmnModel, List<HistoricActivityInstance> historicActivityInstances) {
        // Highlights flows by pairing each historic activity with the one that started after it:
        // each outgoing flow of the earlier node that targets the later node is highlighted. For
        // parallel and inclusive gateways, the ids of target nodes that appear anywhere in history
        // are added instead of flow ids. Example: history start, apply, gw gives the flows start
        // to apply and apply to gw.
        List<String> highLightedFlowIds = new ArrayList<String>();
        // 历史流程中已执行的节点
        List<FlowNode> historicActivityNodes = new ArrayList<FlowNode>();
        // 已结束的活动实例
        List<HistoricActivityInstance> finishedActivityInstances = new ArrayList<HistoricActivityInstance>();

        for (HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
            FlowNode flowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(historicActivityInstance.getActivityId());
            historicActivityNodes.add(flowNode);
            if (historicActivityInstance.getEndTime() != null) {
                finishedActivityInstances.add(historicActivityInstance);
            }
        }

        finishedActivityInstances.sort(new Comparator<HistoricActivityInstance>() {
            @Override
            public int compare(HistoricActivityInstance first, HistoricActivityInstance second) {
                return first.getEndTime().compareTo(second.getEndTime());
            }
        });

        FlowNode currentFlowNode = null;
        FlowNode targetFlowNode = null;
        // 遍历历史节点
        FlowNode currentActivityNode = null;
        FlowNode nextActivityNode = null;
        // The last activity has no successor, so it contributes no flow.
        for (int i = 0; i < historicActivityNodes.size(); i++) {
            currentActivityNode = historicActivityNodes.get(i);
            nextActivityNode = null;
            // 最后一个节点，无后续节点
            if (i == historicActivityNodes.size() - 1) {
                continue;
            } else {
                nextActivityNode = historicActivityNodes.get(i + 1);
            }

            if (nextActivityNode != null) {
                currentFlowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(currentActivityNode.getId());
                List<SequenceFlow> outGoingsequenceFlows = currentFlowNode.getOutgoingFlows();
            // 遍历outgoingFlows并找到已流转的
            if (currentFlowNode instanceof ParallelGateway || currentFlowNode instanceof InclusiveGateway) {
                // 并行网关或包容网关：高亮已经经过的后续节点
                for (SequenceFlow sequenceFlow : outGoingsequenceFlows) {
                    targetFlowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(sequenceFlow.getTargetRef());
                    if (historicActivityNodes.contains(targetFlowNode)) {
                        highLightedFlowIds.add(targetFlowNode.getId());
                    }
                }
            } else {
              if(outGoingsequenceFlows.size()!=0){
                for (SequenceFlow sequenceFlow : outGoingsequenceFlows) {
                    // 下一个节点
                    if (nextActivityNode.getId().equals(sequenceFlow.getTargetRef())) {
                        highLightedFlowIds.add(sequenceFlow.getId());
                    }
                }
              }
            }
            }
        }

        return highLightedFlowIds;
    }

    /**
     * 获取需要高亮的线
     *
     * @param bpmnModel
     * @param historicActivityInstances
     * @return List<String>
     */
    private static List<String> getHighLightedFlows(BpmnModel bpmnModel, List<HistoricActivityInstance> historicActivityInstances) {
        // Variant that works from finished activities: for each one, every outgoing flow whose
        // target appears anywhere in history is added, once per matching historic occurrence, so
        // the list can contain duplicates. Gateways are detected by their activity type string.
        List<String> highLightedFlowIds = new ArrayList<String>();
        // 历史流程中已执行的节点
        List<FlowNode> historicActivityNodes = new ArrayList<FlowNode>();
        // 已结束的活动实例
        List<HistoricActivityInstance> finishedActivityInstances = new ArrayList<HistoricActivityInstance>();

        for (HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
            FlowNode flowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(historicActivityInstance.getActivityId());
            historicActivityNodes.add(flowNode);
            if (historicActivityInstance.getEndTime() != null) {
                finishedActivityInstances.add(historicActivityInstance);
            }
        }

        FlowNode currentFlowNode = null;
        FlowNode targetFlowNode = null;
        // 遍历已完成的活动实例，从每个实例的outgoingFlows中找到已执行的
        for (HistoricActivityInstance currentActivityInstance : finishedActivityInstances) {
            // 获得当前活动对应的节点信息及outgoingFlows信息
            currentFlowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(currentActivityInstance.getActivityId());
            List<SequenceFlow> outGoingsequenceFlows = currentFlowNode.getOutgoingFlows();

            if ("parallelGateway".equals(currentActivityInstance.getActivityType()) || "inclusiveGateway".equals(currentActivityInstance.getActivityType())) {
                // 并行网关或包容网关：高亮已经经过的后续节点
                for (SequenceFlow sequenceFlow : outGoingsequenceFlows) {
                    targetFlowNode = (FlowNode) bpmnModel.getMainProcess().getFlowElement(sequenceFlow.getTargetRef());
                    if (historicActivityNodes.contains(targetFlowNode)) {
                        highLightedFlowIds.add(targetFlowNode.getId());
                    }
                }
            } else {
                // 遍历历史活动节点，找到匹配流程目标节点的记录
                List<Map<String, Object>> tempMapList = new ArrayList<Map<String, Object>>();
                for (SequenceFlow sequenceFlow : outGoingsequenceFlows) {
                    for (HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
                        if (historicActivityInstance.getActivityId().equals(sequenceFlow.getTargetRef())) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("highLightedFlowId", sequenceFlow.getId());
                            map.put("highLightedFlowStartTime", historicActivityInstance.getStartTime().getTime());
                            highLightedFlowIds.add(sequenceFlow.getId());
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(tempMapList)) {
                    // 遍历匹配的集合，取得开始时间最早的一个
                    long earliestStamp = 0L;
                    String highLightedFlowId = null;
                    for (Map<String, Object> map : tempMapList) {
                        long highLightedFlowStartTime = Long.valueOf(map.get("highLightedFlowStartTime").toString());
                        if (earliestStamp == 0 || earliestStamp >= highLightedFlowStartTime) {
                            highLightedFlowId = map.get("highLightedFlowId").toString();
                            earliestStamp = highLightedFlowStartTime;
                        }
                    }

                    highLightedFlowIds.add(highLightedFlowId);
                }

            }

        }
        return highLightedFlowIds;
    }

    @Override
    public InputStream generateProcessImageByProcessMenuId(String menuId) throws Exception {
        // The model linked to the menu gives a deployment id, and the single definition in that
        // deployment is drawn without highlights.
        ModelEntity m=mapper.getProcessModelByMenuId(menuId);
        if(m==null){
            throw new Exception("菜单对应功能未关联流程无法获取流程图!");
        }
        ProcessDefinitionEntity processDefinition= (ProcessDefinitionEntity) getRepositoryService()
                .createProcessDefinitionQuery()
                .deploymentId(m.getDeploymentId())
                .singleResult();
        if(processDefinition==null){
            throw new Exception("功能关联流程无法获取定义,确认流程是否发布?");
        }
        String processDefinitionId=  processDefinition.getId();
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(processDefinitionId);

        // 生成图片
        InputStream imageStream = new DefaultProcessDiagramGenerator().generateDiagram(bpmnModel, "png", Lists
                .newArrayList(), Lists.newArrayList(),"宋体","宋体","宋体", null,1.0);
        return imageStream;
    }

    @Override
    public RetVo backProcess(String taskId, String activityId, Map<String, Object> variables) {
        return null;
    }

    /**
     * 设置任务变量
     *
     * @param taskId
     *            任务ID
     * @param variables
     *            保存的变量
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setVariable(String taskId, Map<String, Object> variables)   {
        // These are non-local sets: the engine stores each value on the task's execution scope
        // unless the task already has a local variable with that name.
        getTaskService().setVariables(taskId, variables);

    }

    /**
     * 根据流程实例ID，查看所有的审批详细记录
     *
     * @param processInstanceId
     *            流程实例ID
     * @return 审批详细记录
     */
    @Override
    public List<Comment> getProcessComments(String processInstanceId) {
        // Comments are copied into a new list and sorted by time, oldest first.
        List<Comment> historyCommnets = new ArrayList<Comment>();
        historyCommnets.addAll(getTaskService().getProcessInstanceComments(processInstanceId));
        // 按照处理时间升序排列
        Collections.sort(historyCommnets, new Comparator<Comment>() {
            @Override
            public int compare(final Comment o1, final Comment o2) {
                return o1.getTime().compareTo(o2.getTime());
            }
        });
        return historyCommnets;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setTaskComments(String processInstanceId,String taskId,String commet) {
        // Replaces the task's "comment" entries; updateComment deletes the old ones before adding.
        updateComment(taskId,processInstanceId,"comment",commet);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setTaskCommentByTaskId(String taskId, String commet) {
        // The id must belong to an active task, since the runtime query returns null otherwise and
        // the instance id is read from the result.
        Task task= getTaskService().createTaskQuery().taskId(taskId).singleResult();
      this.setTaskComments(task.getProcessInstanceId(),taskId,commet);
    }

    @Transactional(rollbackFor = Exception.class)
    public void  jump(Task currentTask,HistoricTaskInstance destTask, Map<String,Object> variables,Boolean goPrv,Boolean jumpfirst) throws Exception {
            // Both the destination and the current activity are looked up in the destination
            // task's definition, so the two tasks are expected to share one definition. goPrv
            // takes precedence over jumpfirst; with neither set, nothing runs.
            ProcessDefinitionEntity definition = (ProcessDefinitionEntity)getRepositoryService().getProcessDefinition(destTask.getProcessDefinitionId());
            ActivityImpl destActivity =   definition.findActivity(destTask.getTaskDefinitionKey());

        ActivityImpl currActivity =   definition.findActivity(currentTask.getTaskDefinitionKey());

        RuntimeServiceImpl service = (RuntimeServiceImpl) getRuntimeService();
            if (goPrv) {
                service.getCommandExecutor().execute(new JumpPrvCmd(currentTask.getExecutionId(), destActivity, variables, currActivity,destTask));

            }else if(jumpfirst){

                service.getCommandExecutor().execute(new JumpFirstCmd(currentTask.getExecutionId(), destActivity, variables, currActivity,destTask));
            }

    }

    @Override
    public void setYEWZT(String processInstanceId, String fieldName, String value) {
        // For each execution of the instance, its "cxt" variable, which child executions inherit
        // from the instance scope, names a table RWID in __YWTB. That row's MX_BIANH gives the
        // business table, whose rows with SYS_PID equal to the instance id are updated, so the
        // update runs once per execution. fieldName and value are inserted as raw SQL text: value
        // "NULL" yields "UPDATE T SET SYS_PID=NULL WHERE SYS_PID='p1'". Quoted ids have single
        // quotes doubled.
        List<Execution> excutions= getRuntimeService().createExecutionQuery().processInstanceId(processInstanceId).list();
        if(excutions.size()>0){
            for(Execution excution:excutions){
                ExecutionEntity excutionEnt = (ExecutionEntity)  excution;
                if(excution!=null) {
                   WfContext<String,Object> cxt= getRuntimeService().getVariable(excutionEnt.getId(),
                            "cxt", WfContext.class);
                   String ywtb=(String)cxt.get("__YWTB");
                   if(ywtb!=null){
                       SqlExecutor sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
                       Map<String,Object> tableNames= sqlExecutor.selectOne(String.format("SELECT MX_BIANH FROM core_tables WHERE RWID='%s'",StringUtils.replace(ywtb, "'", "''")));
                       if(tableNames!=null&& tableNames.size()>0) {
                           String delSql=String.format("UPDATE %s SET %s=%s WHERE SYS_PID='%s'",tableNames.get("MX_BIANH"),fieldName,value,StringUtils.replace(processInstanceId, "'", "''"));
                           cxt.sqlNoResultEx(delSql);
                       }
                   }
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteProcessInstanceByProcessInstanceId(String processInstanceId, String deleteReason) {
       // Business rows are detached before the instance is deleted; a finished instance has no
       // executions, so nothing is changed and nothing is deleted.
       setYEWZT(processInstanceId,"SYS_PID","NULL");
       if(getRuntimeService().createProcessInstanceQuery().processInstanceId(processInstanceId).count()>0) {
           getRuntimeService().deleteProcessInstance(processInstanceId, deleteReason);
       }
    }

    public String historicIdentityLinkToUserNames(List<HistoricIdentityLink> identityLinks){
        // Joins the user ids with commas, in list order.
        String ret="";
        for(HistoricIdentityLink identityLink:identityLinks){
            ret=ret==""?identityLink.getUserId():ret+","+identityLink.getUserId();
        }
        return ret;
    }

    /**
     * 查询用户任务的工作记录
     * @param processInstanceId
     * @return
     */
    @Override
    public List<HistoricActivityInstance> getWorkLogByProcessInstanceId(String processInstanceId) {
           // A null instance id returns the user-task activities of all instances; either way they
           // are ordered by start time.
           List<HistoricActivityInstance> ret=null;
            if(processInstanceId==null){
                 ret=  getHistoryService().createHistoricActivityInstanceQuery().activityType("userTask").orderByHistoricActivityInstanceStartTime().asc().list();

            }else{
                 ret=  getHistoryService().createHistoricActivityInstanceQuery().processInstanceId(processInstanceId).activityType("userTask").orderByHistoricActivityInstanceStartTime().asc().list();
            }
        return  ret;
    }

    @Override
    public List<Task> runingList(String dwid) {
        return null;
    }

    /**
     * 查询任务页面要填入的数据信息
     * @param taskId
     * @return
     */
    @Override
    public List<Map<String,String>>  getTaskFormDatas(String taskId) {
        // Only readable properties are returned, each as a map of name, comment (always null), id,
        // current value and isdef "0".
        TaskFormData fomdata=getFormService().getTaskFormData(taskId);
        List<Map<String,String>>  list=new ArrayList<>();
        List<FormProperty>  formProperties=fomdata.getFormProperties();
        for(FormProperty formProperty:formProperties){
            if(!formProperty.isReadable()){ // 5.22 的 FormProperty 没有 visiable/alias/comment/isDef：用 readable 表示是否显示
                continue;
            }
            Map<String,String> ret =new HashMap<>(5);
            String name=formProperty.getName();
            ret.put("name",name);
            ret.put("comment",null);
            ret.put("id",formProperty.getId());
            ret.put("value",formProperty.getValue());
            ret.put("isdef","0");
            list.add(ret);
        }
    return list;
    }

    /**
     * 修改模型
     * @param model
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo modifyModel(Model model) {
        // functionId is read before clearOld, because getFunctionId can fall back to the link rows
        // that clearOld deletes. checkforDouble then inserts the link again when the function is
        // free in this category, and the model is saved.
        String functionId = getFunctionId(model);
        clearOld(   model);
        if(!checkforDouble(model.getKey(),functionId,((ModelEntity) model).getCategory())){
            getRepositoryService().saveModel(model);
            Model m = getRepositoryService().getModel(model.getId());
            return RetVo.getNewInstance(RetVo.retstate.OK,"", m);
        }else{
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();    // 不删除原来关联的功能
            return RetVo.getNewInstance(RetVo.retstate.ERROR,"选择的功能已经关联工作流，不能再继续关联其他工作流", null);
        }
    }

    /** 5.22 的 ModelEntity 没有 functionId：取模型 metaInfo 中的 functionId，没有则取 CORE_WORKFLOW_FUNCTIONS 中按 MODEL_KEY 关联的功能 */
    private String getFunctionId(Model model) {
        try {
            // Unparseable or null metaInfo is ignored and the lookup falls back to the link table;
            // a JSON null functionId falls back as well.
            JsonNode fid = new ObjectMapper().readTree(model.getMetaInfo()).get("functionId");
            if (fid != null && !fid.isNull()) { return fid.asText(); }
        } catch (Exception e) { }
        Map<String,Object> map = new HashMap<>(1);
        map.put("MODEL_KEY", model.getKey());
        List<CoreWorkflowFunctions> list = wfMapper.selectList(map);
        // The first link row for the key wins; a null key always returns null.
        return list.isEmpty() || model.getKey() == null ? null : (String) list.get(0).getFUNCTION_ID();
    }

    /** 5.22 的 TaskService 没有 updateComment：删除该任务同类型的意见后重新添加 */
    private void updateComment(String taskId, String processInstanceId, String type, String message) {
        // Comments of other types and of other tasks are left as they are; the new comment is
        // attributed to the thread's authenticated user.
        for (Comment c : getTaskService().getTaskComments(taskId, type)) { getTaskService().deleteComment(c.getId()); }
        getTaskService().addComment(taskId, processInstanceId, type, message);
    }

    private  void clearOld(Model model){
        // Passes deletebyContion a record with only MODEL_KEY set.
        CoreWorkflowFunctions cf=new CoreWorkflowFunctions();
        cf.setMODEL_KEY(model.getKey());
        wfMapper.deletebyContion(cf);
    }
    /**
     * 判断key 和functionid 是否重复
     * @param key
     * @param functionId
     * @return
     */
    private boolean checkforDouble( String key,String functionId,String orgid) {
        // Checks whether a function is already linked to another model in an organisation, and
        // inserts the link when the function has none. Blank function or key returns false without
        // touching the table, and a blank orgid means the fixed category. With no rows, a link
        // with a fresh UUID is inserted and false returned. With one row, the result is false if
        // it has this key, otherwise true. With more rows, it is true.
        if(StringUtils.isBlank(functionId)||StringUtils.isBlank(key)){
            return  false;
        }
       if(StringUtils.isBlank(orgid)){
            orgid="9C876276D8884BFF94DF343E2A4EED7D";
        }
        Map<String,Object> map=new HashMap<>(2);
        map.put("FUNCTION_ID",functionId);
        map.put("ORGID",orgid);

        List<CoreWorkflowFunctions> listdata=wfMapper.selectList(map);
        if(listdata.size()==0)
        {
            CoreWorkflowFunctions object = new CoreWorkflowFunctions();
            object.setRWID(UtilServiceImpl.getUUID());
            object.setFUNCTION_ID(functionId);
            object.setMODEL_KEY(key);
            object.setORGID(orgid);
            wfMapper.insertSelective(object);
            return  false;

        }
        else if(listdata.size()==1)
        {
            if(key.equals(listdata.get(0).getMODEL_KEY()))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public Map<String, String> getWorkFlowDatas(String processInstanceId) {
        // The instance only supplies its definition id; the start form is then read for that
        // definition, and property values are collected by property id.
        HistoricProcessInstance processInstance = getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        String processDefinitionId = processInstance.getProcessDefinitionId();
        StartFormData startFormData   = getFormService().getStartFormData(processDefinitionId);
        Map<String,String> ret=new HashMap<>(10);
       List<FormProperty> formProperties= startFormData.getFormProperties();
       for(FormProperty formProperty:formProperties){
           ret.put(formProperty.getId(),formProperty.getValue());
       }
        return ret;
    }
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo agentTask(String taskId, List<String> userIds) {
        // Only an active task is found; each delegation makes the next user the assignee, so the
        // last id in the list ends up assigned and the first delegation records the original
        // assignee as owner.
        Task task = getTaskService().createTaskQuery().taskId(taskId).active().singleResult();
        for(String userid:userIds){
            getTaskService().delegateTask(task.getId(), userid);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK,  null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo deleteTaskByProcessInstanceId(List<String> processInstanceIds, String reason) {
        // Each instance is handled by the same method as single deletes, so its business rows are
        // detached before it is removed.
        for(String processInstanceId:processInstanceIds){
            this.deleteProcessInstanceByProcessInstanceId(processInstanceId,reason);
        }
    return RetVo.getNewInstance(RetVo.retstate.OK,  null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RetVo forceCompleteProcessById(String taskId) {

        // Unlike completeTaskBytask, no permission check, comment, attachment or delegation
        // resolution happens here.
        getTaskService().complete(taskId);
        return RetVo.getNewInstance(RetVo.retstate.OK,  null, null);
    }

    @Override
    public int findUserInPro(String userid) {


        // The count comes from the mapper query for this user id.
        return mapper.selectTaskCountByUserid(userid);
    }

    @Override
    public Model findModelById(String modelId) {
       // Returns null when no model has this id.
       return getRepositoryService().createModelQuery().modelId(modelId).singleResult();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void   addAttechment(String attachmentType,
                                          String taskId,
                                          String processInstanceId,
                                          String   attachmentName,
                                          String   attachmentDescription,
                                          String   url){
       // The attachment is stored under the thread's authenticated user; url keeps whatever text
       // the caller passes.
       getTaskService().createAttachment( attachmentType,taskId,processInstanceId,attachmentName,attachmentDescription,url);

    }
}
