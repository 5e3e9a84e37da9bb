/*
 * Static helpers for an Activiti-based workflow layer. They copy deployments into view objects,
 * build candidate-assignment and log strings from the signed-in user held by Context, and look
 * back through a process instance's userTask history. Each history helper fetches every userTask
 * activity instance of the instance in one unpaged query sorted by start time, then scans that
 * list in memory. Some take the CommandContext as a parameter; the rest read it from Activiti's
 * thread-bound context and so must run inside an engine command. A run of consecutive instances of
 * the same activity is treated as one node, which is how several instances of one step are
 * gathered together.
 */
package com.quavora.z1.core.workflow.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.task.Task;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.workflow.entity.DeploymentVo;
import com.quavora.z1.core.workflow.entity.UserDeptRole;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.service.impl.BaseProcessServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless holder of static methods; nothing here keeps data between calls.
 */
public class WorkFlowUtil {
    /**
     * Maps each deployment in list order through the single-deployment overload; a null list
     * throws.
     */
    public static List<DeploymentVo> deploymentToVo(List<Deployment> deployments)
    {
        List<DeploymentVo> ret=new ArrayList<>();
        for (Deployment deploy:deployments)
        {
            ret.add(WorkFlowUtil.deploymentToVo(deploy));
        }
        return ret;
    }
    /**
     * Copies only id, deployment time, name and tenant id.
     */
    public static DeploymentVo deploymentToVo(Deployment deployment)
    {
        DeploymentVo ret=new DeploymentVo();
        ret.setId(deployment.getId());
        ret.setDeploymentTime(deployment.getDeploymentTime());
        ret.setName(deployment.getName());
        ret.setTenantId(deployment.getTenantId());
        return ret;
    }

    /**
     * 获取侯选人
     * @param orgId
     * @param deptId
     * @param roleId
     * @param userId
     * @param roleCode
     * @param rolelev
     * @return
     */
    public static String getFwUserAssign(String orgId,String deptId,String roleId,String userId,String roleCode,Integer rolelev)
    {
        String ret=null;
        // rolelev is unboxed, so a null level throws NullPointerException. Level 1 leaves the dept
        // slot empty: org A, dept D, role R, user U gives "A__R_U"; any other level gives
        // "A_D_R_U". The char '_' joins as text because the left operand is already a String.
        if (rolelev == 1)
            ret = orgId + "__" +roleId+"_"+userId;
        else
            ret = orgId + "_"+deptId +'_' + roleId+"_"+userId;

        return ret;
    }

    public static String getUserAssign(UserDeptRole user)
    {
        String ret=null;
        // A null user yields null rather than a string.
        if (user==null)
            return null;
        ret=getFwUserAssign(user.getOrgid(),user.getDeptid(),user.getRoleid(),user.getUserid(),user.getRolecode(),user.getRolelev());
        return ret;
    }

    public static String getUserAssign(UserVo user)
    {
        String ret=null;
        if (user==null)
            return null;
        // Builds the string from the current org, dept, role and role level the UserVo holds, with
        // the user id as the last part.
        ret=getFwUserAssign(user.getCurrentOrgId(),user.getCurrentDeptId(),user.getCurrentRoleId(),user.getId(),user.getCurrentRoleCode(),user.getCurrentRoleLev());
        return ret;
    }

    /**
     * 生成流程id
     *
     * @param key
     * @param orgId
     * @return
     */
    public static String generateProcessId(String key, String orgId) {
        // Joins with a hyphen, e.g. key "leave" and org "A" give "leave-A"; a null part becomes
        // the text "null".
        return key + "-" + orgId;
    }

    public static String getUserLogStr()
    {
        UserVo  user = Context.getInstance().securityService.getCurrentUser();
        String ret=null;
        // Returns null when nobody is signed in. A missing role or dept name is passed to the
        // format as an empty string rather than "null".
        if (user !=null )
        {
            String deptname=user.getCurrentDeptName();
            String username=user.getName() ;
            String roleName=user.getCurrentRoleName();
            ret=String.format(WorkFlowConst.LOG_USER_FORMAT,username, null==roleName?"":roleName,null==deptname?"":deptname);
        }
        return ret;
    }



    // 获取当前用户的候选人标识
    public static String getUserAssign()
    {
        String ret=null;
        UserVo  user = Context.getInstance().securityService.getCurrentUser();
        // With no signed-in user this returns null without building anything.
        if (user==null)
            return null;
        ret=getUserAssign(user);
        return ret;
    }

    /**
     * 获取上一个用户任务节点的任务ID
     * @param commandContext
     * @param currentTask
     * @return
     */
    public static String getPrvTaskId(CommandContext commandContext, Task currentTask )  {
        HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

        // Newest start first with an unbounded Page, so the scan in the helper meets the most
        // recent instances first.
        acquery.processInstanceId(currentTask.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc();
        List<HistoricActivityInstance> allActivityList = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
        String currentActivityId = currentTask.getTaskDefinitionKey();
        return getPrvTaskId(commandContext, currentTask, allActivityList, currentActivityId);

    }

    /**
     *
     * @param commandContext
     * @param currentTask
     * @param lists
     * @param currentActivityId
     * @return
     */
    private static String getPrvTaskId(CommandContext commandContext, Task currentTask, List<HistoricActivityInstance> lists, String currentActivityId) {
        String prvTaskId =null;
        // Returns the task id of the first instance, newest to oldest, whose activity differs from
        // the current one, skipping every instance of the current node before it. For [B t3, B t2,
        // A t1] with current B the result is t1. When every instance belongs to the current node,
        // the result is null.
        for (HistoricActivityInstance act : lists) {
            if (!act.getActivityId().equals(currentActivityId)) {
                prvTaskId = act.getTaskId();
                break;
            }
        }
        return prvTaskId;
    }

    /**
     * 获取上一个任务节点的办理人，结果未去重
     * @param currentTask
     */
    public static List<String> getPrevTaskAssigned(Task currentTask)  {
            // Taken from Activiti's thread-bound context, so this must be called while an engine
            // command is executing.
            CommandContext commandContext = org.activiti.engine.impl.context.Context.getCommandContext();
            HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

            acquery.processInstanceId(currentTask.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc();
        List<HistoricActivityInstance> allActivityList = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
            String currentActivityId = currentTask.getTaskDefinitionKey();
            String prvTaskId = getPrvTaskId(commandContext, currentTask, allActivityList, currentActivityId);
            // Widens the previous task to the whole run of adjacent instances of the same
            // activity, so every handler of that step is reported.
            List<HistoricActivityInstance> users = getNeighorActInst(allActivityList, prvTaskId);
            List<String> ret = Lists.newArrayList();
            if (users != null) {
                users.forEach((item) -> {
                    // An unassigned instance contributes the users from its task's identity links,
                    // so one instance can add several ids and an id can appear more than once.
                    if (StringUtils.isNotEmpty(item.getAssignee())) {
                        ret.add(item.getAssignee());
                    }
                    else
                    {
                        BaseProcessService processService =Context.getInstance().getBean(BaseProcessServiceImpl.class);
                        List<String> wfusers=processService.getIdentityLinkListForTask(item.getTaskId());
                        ret.addAll(wfusers);

                    }

                });
            }
            return ret;
    }

    /**
     * 通过任务ID 获取用户ID
     * @param taskId
     */
    public static List<String>  getAssignedsByTaskId(String taskId)  {

        CommandContext commandContext = org.activiti.engine.impl.context.Context.getCommandContext();
        // Loads the historic task by id through the thread-bound command context and hands it on.
        HistoricTaskInstanceEntity  historicTaskInstanceEntity=commandContext.getHistoricTaskInstanceEntityManager().findHistoricTaskInstanceById(taskId);

        return getAssignedsByTask(historicTaskInstanceEntity);
    }


    /**
     * 获取多个代办的用户
     * @param task
     */
    public static List<String>  getAssignedsByTask(HistoricTaskInstance task)  {

        CommandContext commandContext = org.activiti.engine.impl.context.Context.getCommandContext();
        HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

        acquery.processInstanceId(task.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc();
        List<HistoricActivityInstance> allActivityList = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));

        // Unlike getPrevTaskAssigned, this gathers the run around the given task itself, not
        // around the step before it.
        List<HistoricActivityInstance> users = getNeighorActInst(allActivityList, task.getId());
        List<String> ret = Lists.newArrayList();
        if (users != null) {
            users.forEach((item) -> {
                if (StringUtils.isNotEmpty(item.getAssignee())) {
                    ret.add(item.getAssignee());
                }
                else
                {
                    BaseProcessService processService =Context.getInstance().getBean(BaseProcessServiceImpl.class);
                    List<String> wfusers=processService.getIdentityLinkListForTask(item.getTaskId());
                    ret.addAll(wfusers);
                }

            });
        }
        return ret;
    }

    /**
     * 获取多个代办的用户
     * @param actInst
     */
    public static List<String> getAssignedsByActInst(HistoricActivityInstanceEntity actInst)  {

        CommandContext commandContext = org.activiti.engine.impl.context.Context.getCommandContext();
        HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

        acquery.processInstanceId(actInst.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc();
        List<HistoricActivityInstance> allActivityList = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));

        // Matches on the activity instance's task id, so the instance is located through the task
        // it belongs to.
        List<HistoricActivityInstance> users = getNeighorActInst(allActivityList, actInst.getTaskId());
        List<String> ret = Lists.newArrayList();
        if (users != null) {
            users.forEach((item) -> {
                if (StringUtils.isNotEmpty(item.getAssignee())) {
                    ret.add(item.getAssignee());
                }
                else
                {
                    BaseProcessService processService =Context.getInstance().getBean(BaseProcessServiceImpl.class);
                    List<String> wfusers=processService.getIdentityLinkListForTask(item.getTaskId());
                    ret.addAll(wfusers);

                }

            });
        }
        return ret;
    }

    /**
     * 获取用户ACT 的邻居节点（同一节点上相邻的实例）
     *
     * @param list
     * @param taskId
     * @return
     */
    private static List<HistoricActivityInstance> getNeighorActInst(List<HistoricActivityInstance> list, String taskId) {
        // Example on a newest-first list [B t5, A t4, A t3, A t2, C t1] with taskId t3 at index 2:
        // add t3, walk up to t2 and stop at C, then walk down to t4 and stop at B, giving [t3, t2,
        // t4].
        List<HistoricActivityInstance> ret = Lists.newArrayList();
        Integer taskIndex = -1;
        HistoricActivityInstance task = null;
        for (int i = 0; i <= list.size() - 1; i++) {
            HistoricActivityInstance act = list.get(i);
            if (act.getTaskId().equals(taskId)) {
                taskIndex = i;
                task = act;
                break;
            }
        }

        // When the task id is absent, the result is empty. At index 0 nothing is newer, so only
        // the higher-index direction is walked.
        if (taskIndex >= 0) {
            if (taskIndex == 0) {
                ret.add(list.get(taskIndex));
                // 加入前面的节点
                getNextActInst(list, ret, taskIndex, 0, task.getActivityId());
            } else {
                ret.add(list.get(taskIndex));
                // 加入前面的节点
                getNextActInst(list, ret, taskIndex, 0, task.getActivityId());
                // 加入后面的节点
                getNextActInst(list, ret, taskIndex, 1, task.getActivityId());
            }
        }

        return ret;
    }

    /**
     * @param list
     * @param rets      返回的结果
     * @param taskIndex 当前任务所在的下标
     * @param direct    0 下标递增，1 下标递减
     */

    private static void getNextActInst(List<HistoricActivityInstance> list, List<HistoricActivityInstance> rets, Integer taskIndex, Integer direct, String activityId) {
        // Direction 0 moves to higher indexes, which in the newest-first lists are older
        // instances; direction 1 moves to newer ones. taskIndex is a local copy, so the caller's
        // index is unchanged.
        if (direct == 0) {
            if (taskIndex + 1 >= list.size())
                return;
            taskIndex = taskIndex + 1;
            if (taskIndex < 0)
                return;
        } else {
            if (taskIndex - 1 < 0)
                return;
            taskIndex = taskIndex - 1;

        }

        HistoricActivityInstance act = list.get(taskIndex);
        // Activity ids are compared ignoring case, and the first mismatch ends the run.
        if (!act.getActivityId().equalsIgnoreCase(activityId))
            return;
        rets.add(act);
        // Recurses one step at a time, so the recursion depth equals the length of the run.
        getNextActInst(list, rets, taskIndex, direct, activityId);

    }


    /**
     * 获取上一个节点的历史活动实例ID，指定办理人时按办理人匹配
     * @param commandContext
     * @param currentTask
     * @param assigned
     * @return
     */
    public static String getPrvActInst(CommandContext commandContext, Task currentTask, String assigned)
    {
        HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

        acquery.processInstanceId(currentTask.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().desc();
        List<HistoricActivityInstance> acts = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));

        String actId=currentTask.getTaskDefinitionKey();

        // Each change of activity id bumps groupIndex, so repeat visits get separate keys. Newest
        // first [B, B, A, A, B, C] gives B-0 [B, B], A-1 [A, A], B-2 [B] and C-3 [C].
        // LinkedHashMap keeps that newest-first order.
        Map<String,List<HistoricActivityInstance>> actIdGroup=Maps.newLinkedHashMap();
        Boolean actChanged=false;
        // The newest row seeds the first group, so at least one userTask history row must exist.
        String currActId = acts.get(0).getActivityId();
        Integer groupIndex=0;
        for(HistoricActivityInstance act:acts)
        {
            if (!act.getActivityId().equals(currActId))
            {
                currActId=act.getActivityId();
                actChanged=true;
            }
            if (actChanged)
                groupIndex++;
            String key=new StringBuilder().append(currActId).append("-").append(groupIndex).toString();
            if (actIdGroup.containsKey(key))
            {
                actIdGroup.get(key).add(act);
            }
            else
            {
                List<HistoricActivityInstance> item=Lists.newArrayList(act);
                actIdGroup.put(key,item);
            }
            actChanged=false;
        }
        List<HistoricActivityInstance>  historicActivityInstancs=Lists.newArrayList();
        // Keeps only the newest group whose activity differs from the current node; in the example
        // above, with current B, that is A-1.
        for(String key:actIdGroup.keySet())
        {
            if (!actIdGroup.get(key).get(0).getActivityId().equals(actId))
            {
                historicActivityInstancs.addAll(actIdGroup.get(key));
                break;
            }
        }

        // With an assignee, returns the id of the first instance in that group that they handled,
        // or null if none. Without one, returns the newest instance's id. The value is an activity
        // instance id, not a task id.
        if (StringUtils.isNotEmpty(assigned))
        {
            for(HistoricActivityInstance actInst: historicActivityInstancs)
            {
                if (assigned.equals(actInst.getAssignee()))
                    return actInst.getId();
            }
        }
        else
        {
            if (historicActivityInstancs.size() > 0 )
                return historicActivityInstancs.get(0).getId();
        }

        return null ;
    }

    /**
     * 按时间顺序获取当前节点首次出现之前的最后一个历史活动实例ID
     * @param commandContext
     * @param currentTask
     * @return
     */
    public static String getOrgPrvActInst(CommandContext commandContext, Task currentTask)
    {
        HistoricActivityInstanceQueryImpl acquery = new HistoricActivityInstanceQueryImpl();

        // Oldest first here, unlike the other lookups, so the scan follows the order in which
        // nodes were entered.
        acquery.processInstanceId(currentTask.getProcessInstanceId()).activityType("userTask").orderByHistoricActivityInstanceStartTime().asc();
        List<HistoricActivityInstance> acts = commandContext.getHistoricActivityInstanceEntityManager().findHistoricActivityInstancesByQueryCriteria(acquery, new Page(0, Integer.MAX_VALUE));
        if (acts.size()==0)
            return null;
        String actId = currentTask.getTaskDefinitionKey();
        String currActId = null;
        // Stops at the first visit to the current node and returns the instance just before it.
        // Oldest first [A h1, C h2, B h3, A h4, B h5] with current B gives h2. It is null when the
        // current node was entered first.
        for (HistoricActivityInstance act : acts) {
            if (act.getActivityId().equals(actId))
                break;
            currActId = act.getId();
        }

        return currActId;
    }
    
}
