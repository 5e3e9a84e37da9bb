/*
 * Collects the string keys, labels and enum shared by the workflow code: names for the starting
 * and current user's ids and codes, assignee and go-back flags, form permission keys, and the
 * ConfirmResult outcomes. ConfirmResult ordinals are what the vote rules compare with the audValue
 * field of stored comments, so the order of its constants is tied to data already saved.
 */
package com.quavora.z1.core.workflow.util;

public class WorkFlowConst {
    /**
     * Four %s slots joined by a bar: String.format(LOG_FORMAT, "a", "b", "c", "d") gives a|b|c|d.
     */
    public static final String LOG_FORMAT = "%s|%s|%s|%s";
    /**
     * Three %s slots: String.format(LOG_USER_FORMAT, "x", "y", "z") gives x(yz), with the last two
     * run together inside the parentheses.
     */
    public static final String LOG_USER_FORMAT = "%s(%s%s)";

    /*当一个流程没有业务关键字时,就会使用下面符号生成默认业务关键字*/
    public static final String FLAG_BUSSKEYKEY_SPLIT = "-";

    /**
     * Each start_ key differs from its KEY_CURRENT_ counterpart only by the start_ prefix, e.g.
     * start_userid against userid.
     */
    public static final String KEY_START_USER_ID = "start_userid";
    public static final String KEY_START_ROLE_ID = "start_roleid";
    public static final String KEY_START_DEPT_ID = "start_deptid";
    public static final String KEY_START_ORG_ID = "start_orgid";

    public static final String KEY_START_ORG_CODE = "start_orgcode";
    public static final String KEY_START_DEPT_CODE = "start_deptcode";
    public static final String KEY_START_ROLE_CODE = "start_rolecode";
    public static final String KEY_START_USER_CODE = "start_usercode";

    public static final String KEY_CURRENT_USER_ID = "userid";
    public static final String KEY_CURRENT_ROLE_ID = "roleid";
    public static final String KEY_CURRENT_DEPT_ID = "deptid";
    public static final String KEY_CURRENT_ORG_ID = "orgid";

    public static final String KEY_CURRENT_ORG_CODE = "orgcode";
    public static final String KEY_CURRENT_DEPT_CODE = "deptcode";
    public static final String KEY_CURRENT_ROLE_CODE = "rolecode";
    public static final String KEY_CURRENT_USER_CODE = "usercode";
    public static final String KEY_CURRENT_ROLE_LEV = "rolelev";
    public static final String KEY_PARAMS = "cxt";
    public static final String KEY_ASSIGNEE = "__assignee";
    public static final String KEY_COPYTO = "__copyto";
    /**
     * These plain keys hold the same strings as the KEY_CURRENT_ ones above (userid, roleid,
     * deptid, orgid and the four codes), so either constant names one and the same key.
     */
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_ROLE_ID = "roleid";
    public static final String KEY_DEPT_ID = "deptid";
    public static final String KEY_ORG_ID = "orgid";
    public static final String KEY_ORG_CODE = "orgcode";
    public static final String KEY_DEPT_CODE = "deptcode";
    public static final String KEY_ROLE_CODE = "rolecode";
    public static final String KEY_USER_CODE = "usercode";
    public static final String KEY_CONFIRM = "confirm";
    /**
     * Comment type read by getVoteCount through getProcessInstanceComments; a vote saved under any
     * other type is not counted.
     */
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_ISGETBACK = "__isGetBack";
    public static final String KEY_GETBACK_ASSIGNED = "__getBackAssigned";
    public static final String KEY_ISGOBACK = "__isGoBack";
    public static final String KEY_GOBACK_ASSIGNED = "__goBackAssigned";
    public static final String KEY_ISRETRACEMENT = "__isRetracemen";
    public static final String KEY_RETRACEMENT_ASSIGNED = "__retracemenAssigned";
    public static final String KEY_COPY_ASSIGNEE = "__copyAssignee";
    public static final String KEY_SING_ASSIGNEE = "__singAssignee";
    public static final String KEY_OPERATE = "operate";
    public static final String KEY_AUDNAME = "AUDNAME";
    public static final String KEY_ROLE_IDS = "roleIds";
    public static final String KEY_ROLE_CODES = "rolenCodes";
    public static final String KEY_DEPT_IDS = "deptIds";
    public static final String KEY_DEPT_CODES = "deptCodes";

    /**
     * Ten entries, as many as ConfirmResult has constants.
     */
    public static final String[] CONFIRMRESULTTEXT = new String[]{"\u9000\u56de", "\u63d0\u4ea4/\u9001\u5ba1", "\u4e0d\u540c\u610f", "\u540c\u610f", "\u53d6\u56de", "\u5b8c\u6210", "\u5f00\u59cb", "\u90e8\u5206\u540c\u610f", "\u5f85\u5904\u7406", "\u539f\u8def\u9000\u56de"};
    /**
     * Unlike the other constants it is not final, so any code can reassign it and every later
     * reader sees the new value.
     */
    public static String FWENCODING = "UTF-8";
    /**
     * Ordinals run 0 to 9 in declaration order; getVoteCount matches audValue against ordinal(),
     * so cfButy counts as 2 and cfTongy as 3, and inserting or moving a constant changes which
     * stored votes match.
     */
    public static enum ConfirmResult {
        cfTuih,//0 退回
        cfTij,//1 提交,送审
        cfButy,//2 不同意
        cfTongy,//3 同意
        cfQuhui,//4 取回
        cfWanc,//5 完成
        cfKais,//6 开始
        cfBufty,//7 部分同意
        cfDaicl,//8 待处理
        cfYuanlth// 9 原路退回
    }

    public static final String FRM_CANTUIHUI = "canTuih";
    public static final String FRM_CANSONGS = "canSongs";
    public static final String FRM_CANTONGY = "canTongy";
    public static final String FRM_CANBUTY = "canButy";
    public static final String FRM_CANTUIHUI_ORG = "canTuihOrg";

    public static final String KEY_USERS = "users";
    public static final String AUTOCOMPLETEFIRST = "__AUTOCOMPLETEFIRST";
    public static final String START_PROCESS = "__STARTPROCESS";

    /**
     * 流程意见
     */
    public static final String AUDIT_MEMO = "__AUDITMEMO";
    /**
     * 附件
     */
    public static final String ATTACHMENT = "__ATTACHMENT";
    /**
     * 审批人 (给人审批流程中使用)
     */
    public static final String AUD_NAME = "__AUDNAME";
    /**
     * 审批人标志(给人审批流程中使用)
     */
    public static final String AUDN_FLAG = "__AUDNFLAG";
    /**
     * 给人审批
     */
    public static final String AUDN_TB = "__YWTB";
    /**
     * 节点配置信息
     */
    public static final String CONFIG_PROCESS = "__CONFIGPROCESS";

    /**
     * 前端流程设计器画布id
     */
    public static final String SYS_PID = "SYS_PID";


    public static final String KEY_CURRENT_USER_WF_ID = "USERWFID";
}
