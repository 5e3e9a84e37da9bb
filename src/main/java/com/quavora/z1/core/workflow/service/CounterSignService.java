/*
 * Decides who takes part in a counter-sign task and when that task is finished. getUsers merges
 * the candidates configured on the user task with assignees carried in the "cxt" process variable,
 * checks them and stores the final list in cxt under __singAssignee. isComplete asks a
 * CounterSignVoteResult picked by type to judge the votes, writes the outcome into cxt as
 * "confirm" and clears the temporary keys, including the __singAssignee entry that getUsers
 * writes. getAgreeVoteCount and getRefuseVoteCount count the stored vote comments by outcome.
 */
package com.quavora.z1.core.workflow.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import org.activiti.bpmn.model.ActivitiListener;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FieldExtension;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.activiti.engine.task.Comment;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.impl.CoreOrgServiceImpl;
import com.quavora.z1.core.workflow.entity.WorkFlowCommet;
import com.quavora.z1.core.workflow.listerner.WfContext;
import com.quavora.z1.core.workflow.service.impl.QuanbtyVoteResult;
import com.quavora.z1.core.workflow.service.impl.TongyrsVoteResult;
import com.quavora.z1.core.workflow.service.impl.TongyrsbfbVoteResult;
import com.quavora.z1.core.workflow.service.impl.YipfjVoteResult;
import com.quavora.z1.core.workflow.util.WorkFlowConst;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 会签服务，可以增加一些自定义的会签实现方法
 *
 */
public class CounterSignService {

    public static enum csType {
        quanbty, // 会签参与者全部通过就算通过
        tongyrs, // 按同意人数判断
        tongybfb, // 按同意的百分比判断，参数指定百分比
        yipfj, // 一票否决
        zidy // 自定义类
    }

    /**
     * Defaults to quanbty, so an instance made with the no-argument constructor judges by that
     * rule.
     */
    private csType type = csType.quanbty;
    /**
     * Handed unchanged to whichever vote-result constructor buildResult calls.
     */
    private Object param;
    /**
     * Read only when type is zidy, as the class name to load by reflection.
     */
    private String resultClassName;

    public CounterSignService() {
        super();
    }

    public CounterSignService(csType type, Object param) {
        super();
        setType(type);
        this.param = param;
    }

    public CounterSignService(csType type, String resultClassName, Object param) {
        super();
        setType(type);
        this.resultClassName = resultClassName;
        this.param = param;
    }

    /**
     * Builds the participant list from two sources: candidates from the task's listener field, and
     * chosen assignees held in cxt.
     */
    public List<String> getUsers(ActivityExecution execution) throws Exception {
        List<String> userIds = Lists.newArrayList();
        BpmnModel model = execution.getEngineServices().getRepositoryService().getBpmnModel(execution.getProcessDefinitionId());
        WfContext<String, Object> cxt = (WfContext<String, Object>) execution.getVariable("cxt", WfContext.class);
        if (model != null) {
            // The current activity is assumed to be a UserTask; another element type here fails
            // the cast.
            UserTask userTask = (UserTask) model.getMainProcess().getFlowElement(execution.getActivity().getId());
            List<ActivitiListener> list = userTask.getTaskListeners();
            // Candidates are read only when the task has exactly one listener with exactly one
            // field; otherwise userIds stays empty.
            if (list.size() == 1) {// 只有一个任务监听器
                List<FieldExtension> listF = list.get(0).getFieldExtensions();
                if (listF.size() == 1) { // 就只有一个参数
                    String condition = listF.get(0).getStringValue();
                    if (condition != null && condition.trim().startsWith("USERID")) { // 直接指定了USERID('',)格式
                        // For a value such as USERID('a_b_c_d','e_f_g_h'), the text between the
                        // first "(" and first ")" has its quotes removed and is split on commas,
                        // giving two ids.
                        int startindex = condition.indexOf("(");
                        int endindex = condition.indexOf(")");
                        userIds = Splitter.on(",").trimResults().omitEmptyStrings()
                                .splitToList(condition.substring(startindex + 1, endindex).replaceAll("'", ""));
                    } else if (condition != null) {//没有直接指定，就按条件解析
                        // Any other condition is resolved to user ids by CoreOrgServiceImpl, using
                        // the current cxt.
                        CoreOrgService service = Context.getApplicationContext()
                                .getBean(CoreOrgServiceImpl.class);
                        userIds = service.getUsersEx(condition, cxt);
                    }
                }
            }
        }
        // Key priority is __getBackAssigned, then __goBackAssigned, then __singAssignee, then
        // __assignee; only the first present one is used.
        Object assignObj = null;
        if (cxt.containsKey("__getBackAssigned")) {
            String users = (String) cxt.get("__getBackAssigned");
            assignObj = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(users);
        } else if (cxt.containsKey("__goBackAssigned")) {
            String users = (String) cxt.get("__goBackAssigned");
            assignObj = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(users);
        } else {
            if (cxt.containsKey("__singAssignee")) {
                assignObj = cxt.get("__singAssignee");
            } else if (cxt.containsKey("__assignee")) {
                assignObj = cxt.get("__assignee");
            }
            // __assignee is dropped whenever neither back key is set, so it is consumed by one
            // call.
            cxt.remove("__assignee");
        }
        List<String> assignees = Lists.newArrayList();
        if (assignObj != null) {
            // Rejects a String or JSONArray value holding any id that is not in the four-part
            // form.
            checkUser(assignObj);
        }
        // A String value is split on commas without trimming, so "x, y" keeps the leading space in
        // " y".
        if (assignObj instanceof String) {
            assignees.addAll(Splitter.on(",").splitToList((String) assignObj));
        } else if (assignObj instanceof JSONArray) {
            assignees.addAll((Collection<? extends String>) assignObj);
        } else if (assignObj instanceof Collection) {
            assignees.addAll((Collection<? extends String>) assignObj);
        }
        // Fails below if both lists are empty; otherwise one of the two return paths is taken.
        if (assignees != null && assignees.size() != 0 || userIds.size() != 0) {
            // When both sources are present, the chosen assignees must be a subset of the
            // configured candidates, and the assignees win.
            if (assignees != null && assignees.size() > 0 && userIds.size() > 0) {
                for (String userid : assignees) {
                    // For example, with userIds [a, b] and assignees [b, c], c is not found and
                    // the task is refused.
                    if (userIds.indexOf(userid) == -1) {
                        throw new ActivitiException("参与者无权参与会签");
                    }
                }
                cxt.put("__singAssignee", assignees);
                execution.setVariable("cxt", cxt);
                return assignees;
            }
            // With only one source present, that source becomes the result: assignees when given,
            // else userIds.
            if (assignees.size() > 0) {
                userIds = assignees;
            }
            // The list is saved back into the process variable so the next call finds it under
            // __singAssignee.
            cxt.put("__singAssignee", userIds);
            execution.setVariable("cxt", cxt);
            return userIds;
        }
        throw new Exception("会签的参与者数量零,无法完成操作");
    }

    /**
     * Validates participant ids: each comma-separated String part must split into exactly four
     * pieces on "_".
     */
    private void checkUser(Object wfUserId) throws Exception {
        if (wfUserId instanceof String) {
            for (String id : ((String) wfUserId).split(",")) { // 可以是逗号分隔的多个参与者
                // For example, "a_b_c_d" passes and "a_b" throws. Since split drops trailing empty
                // pieces, "a_b_c_" gives three pieces and throws too.
                if (id.split("_").length != 4)
                    throw new Exception("错误的流程参与者格式:wfUserId");
            }
        } else if (wfUserId instanceof JSONArray) {
            // Each JSONArray element is checked by the same rules through recursion.
            JSONArray arr = (JSONArray) wfUserId;
            for (Object uid : arr) {
                checkUser(uid);
            }
        }
    }

    /**
     * Returns true when the vote rule chosen by type says the counter-sign is finished.
     */
    public boolean isComplete(ActivityExecution execution) throws Exception {
        WfContext<String, Object> cxt = (WfContext<String, Object>) execution.getVariable("cxt", WfContext.class);
        CounterSignVoteResult voteResult = buildResult(execution);
        boolean isCompleted = voteResult.getIsComplete();
        WorkFlowConst.ConfirmResult signResult = voteResult.getSignResult();
        if (isCompleted) {
            cxt.remove("__singAssignee");
            // The outcome is stored as the ordinal of the ConfirmResult value, not its name.
            cxt.put("confirm", signResult.ordinal());
            execution.setVariable("cxt", cxt);
        }
        // Both back-assignment keys are removed whatever the outcome, so they affect only one
        // round of participant selection.
        cxt.remove("__getBackAssigned");
        cxt.remove("__goBackAssigned");
        return isCompleted;
    }

    /**
     * Compares two lists as multisets, ignoring order. Null on either side gives false, and so
     * does null on both.
     */
    public Boolean equalsList(List<String> list1, List<String> list2) {
        if ((list1 == null && list2 != null) || (list1 != null && list2 == null) || (list1 == null && list2 == null))
            return false; // 列表一个是空，一个非空，或者都是空，判断为不相同
        if (list1.size() != list2.size())
            return false; // 长度不相等 也是不相同
        // Sorting arrays keeps duplicate counts: [a, b, a] versus [a, b, b] becomes [a, a, b]
        // versus [a, b, b] and is unequal.
        String[] arr1 = list1.toArray(new String[0]);
        String[] arr2 = list2.toArray(new String[0]);
        // 排序
        Arrays.sort(arr1);
        Arrays.sort(arr2);
        return Arrays.equals(arr1, arr2);
    }


    /**
     * Counts the votes with the given result across every comment of the whole process instance.
     */
    Integer getVoteCount(ActivityExecution execution, WorkFlowConst.ConfirmResult result) {
        Integer ret = 0;
        List<Comment> comments = execution.getEngineServices().getTaskService()
                .getProcessInstanceComments(execution.getProcessInstanceId());
        for (Comment comment : comments) {
            // Only comments of type AddComment are taken as votes; any other comment type is
            // skipped.
            if (comment.getType().equalsIgnoreCase("AddComment")) {
                // The comment's full message is parsed as JSON into a WorkFlowCommet to read its
                // audit value.
                WorkFlowCommet cmm = JSON.parseObject(comment.getFullMessage(), WorkFlowCommet.class);
                // A vote counts when its audValue equals the result's ordinal; for example, three
                // comments holding cfTongy's ordinal make getAgreeVoteCount return 3.
                if (null != cmm.getAudValue() && cmm.getAudValue() == result.ordinal()) // 统计指定结果的数量
                    ret++;
            }
        }
        return ret;
    }

    Integer getAgreeVoteCount(ActivityExecution execution) {
        return getVoteCount(execution, WorkFlowConst.ConfirmResult.cfTongy);
    }

    Integer getRefuseVoteCount(ActivityExecution execution) {
        return getVoteCount(execution, WorkFlowConst.ConfirmResult.cfButy);
    }

    /**
     * Maps each csType to its result class. All five values are handled, so the final fallback is
     * reached only when type is null.
     */
    private CounterSignVoteResult buildResult(ActivityExecution execution) throws Exception {
        if (type == csType.quanbty) {
            return new QuanbtyVoteResult(execution, param);
        } else if (type == csType.tongyrs) {
            return new TongyrsVoteResult(execution, param);
        } else if (type == csType.tongybfb) {
            return new TongyrsbfbVoteResult(execution, param);
        } else if (type == csType.yipfj) {
            return new YipfjVoteResult(execution, param);
        } else if (type == csType.zidy) {
            // The named class needs a public (ActivityExecution, Object) constructor and must
            // implement CounterSignVoteResult, or loading, lookup or the cast throws.
            Class<?> clazz = Class.forName(resultClassName);
            Constructor<?> constructor = clazz.getConstructor(ActivityExecution.class, Object.class);
            return (CounterSignVoteResult) constructor.newInstance(execution, param);
        }
        return new QuanbtyVoteResult(execution, param);
    }


    public csType getType() {
        return type;
    }

    public void setType(csType type) {
        this.type = type;
    }


}
