/*
 * Exposes the HTTP endpoints for an Activiti-based workflow layer. They cover workflow model pages
 * and queries; model add, modify, delete, copy, deploy, import and export; process image
 * streaming; monitoring of running tasks; and starting, completing, revoking and marking process
 * copies as read. Most handlers unpack form parameters or a JSON body into plain values, delegate
 * to one of the three injected services, and wrap the result in a RetVo or RetPageVo. The
 * controller's own fields are only those service references, so it holds no per-request state.
 * Image and export handlers write bytes straight to the servlet response instead of returning a
 * value.
 */
package com.quavora.z1.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Model;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.base.UploadFileVo;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.workflow.entity.DeploymentVo;
import com.quavora.z1.core.workflow.entity.ListernerVo;
import com.quavora.z1.core.workflow.service.BaseProcessService;
import com.quavora.z1.core.workflow.service.WorkFlowServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 类:流程模型定义、部署和流程监控
 */
@Controller
@RequestMapping(value = "/core/workflow/")
@Lazy
public class CoreWorkflowController extends BaseController {
    /**
     * Used for model listing and counting, add, modify and delete, deployment, import and export,
     * image generation, start by key, next-assignee lookup and task agent assignment.
     */
    @Autowired
    private BaseProcessService processService;
    /**
     * Used for model copying, listener listing, running-task lookup and deletion, forced
     * completion, revoke, work logs, form data, start by key or menu, completion and copy-state
     * updates.
     */
    @Autowired
    private WorkFlowServiceImpl workFlowServiceImpl;
    /**
     * Read only by orgTreelist to load organisation nodes.
     */
    @Autowired
    private CoreOrgService coreOrgService;

    /**
     * 流程模型维护页面
     *
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @RequestMapping(value = {"/"}, method = RequestMethod.GET)
    public String main() {
        // Returns a view name rather than data, so the view layer renders the model maintenance
        // page.
        return "manager/workflow/main_workflow";
    }

    /**
     * 获取流程模型 查询
     *
     * @param params
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"model/query"}, method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) {
        // ORGID is optional; when absent, null is handed to both modelList and modelListTotalCount
        // as the org argument.
        String orgid = (String) params.get("ORGID");
        // limit and page arrive as form strings and are parsed directly. A missing or non-numeric
        // value makes parseInt throw NumberFormatException, so both are required here, unlike in
        // queryByJson.
        Integer limit = Integer.parseInt((String) params.get("limit"));
        Integer page = Integer.parseInt((String) params.get("page"));
        Map<String, Object> p = Maps.newHashMap();
        if (null != params.get("query")) {
            // query is a JSON string, and only its quickQuery array is read; any other keys in it
            // are ignored.
            JSONArray pArry = JSON.parseObject((String) params.get("query")).getJSONArray("quickQuery"); // 表单参数: query 为 JSON 串

            // Only entries whose name equals "name", ignoring case, become a filter, and all other
            // quick-query fields are dropped. If several entries match, the last val wins because
            // put overwrites the key.
            for (Iterator it = pArry.iterator(); it.hasNext(); ) {
                JSONObject o = (JSONObject) it.next();
                if (o.getString("name").equalsIgnoreCase("name")) {
                    p.put("name", o.getString("val"));
                }
            }
        }
        // The final false argument is what separates this form-based call from queryByJson, which
        // passes true with otherwise the same arguments.
        List<Model> models = processService.modelList(orgid, limit, page, p,false);
        // The total is counted separately with the same org and name filter, so the client can
        // page even though models holds only one page.
        int total = processService.modelListTotalCount(orgid, (String) p.get("name"));
        RetPageVo ret = RetPageVo.getNewInstance(RetVo.retstate.OK, null, models);
        ret.setTotal(total);
        ret.setisAspectPage(false);
        return ret;
    }
    /**
     * 同上，参数以JSON传入；未传limit时默认为99999999，未传page时默认为1
     * @param params
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"model/querybyjson"}, method = RequestMethod.POST)
    public RetPageVo queryByJson(@RequestBody Map<String, Object> params) {
        String orgid = (String) params.get("ORGID");
        // These defaults apply when the body has no paging fields: limit 99999999 and page 1,
        // which asks for practically every model in a single page.
        Integer limit = 99999999;
        Integer page = 1;
        if (null != params.get("limit"))
            limit = (params.get("limit") instanceof String)?Integer.parseInt((String) params.get("limit")): (Integer) params.get("limit");
        if (null != params.get("page"))
            page = (params.get("page") instanceof String)?Integer.parseInt((String) params.get("page")): (Integer) params.get("page");
        Map<String, Object> p = Maps.newHashMap();
        if (null != params.get("query")) {
            // Here query is already a Map from the JSON body, so JSON.toJSON turns it into a
            // fastjson object before quickQuery is read. A missing quickQuery is tolerated by the
            // null check that follows.
            JSONArray pArry = ((JSONObject) JSON.toJSON(params.get("query"))).getJSONArray("quickQuery"); // 请求体由 Jackson 读成 Map
            if(pArry!=null) {
                for (Iterator it = pArry.iterator(); it.hasNext(); ) {
                    JSONObject o = (JSONObject) it.next();
                    if (o.getString("name").equalsIgnoreCase("name")) {
                        p.put("name", o.getString("val"));
                    }
                }
            }
        }
        // The true flag marks the JSON variant; the org, paging and name filter follow the same
        // rules as in query.
        List<Model> models = processService.modelList(orgid, limit, page, p,true);
        int total = processService.modelListTotalCount(orgid, (String) p.get("name"));
        RetPageVo ret = RetPageVo.getNewInstance(RetVo.retstate.OK, null, models);
        ret.setTotal(total);
        ret.setisAspectPage(false);
        return ret;
    }

    /**
     * 添加流程模型
     *
     * @param model
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"model/add"}, method = RequestMethod.PUT)
    public RetVo add(@RequestBody ModelEntity model) {
        // The service's RetVo is returned unchanged, so its state and message reach the client as
        // the service set them.
        return processService.addModel(model);
    }

    /**
     * 删除流程
     *
     * @param params
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"model/remove"}, method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) {
        // Jackson turns the ids JSON array into a List, which is cast to List<String> without
        // checking its elements.
        List<String> ids = (List<String>) params.get("ids");


        // Any value deleteModel returns is ignored; the response is OK unless the call throws.
        processService.deleteModel(ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    /**
     * 修改流程
     *
     * @param model
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"model/modify"}, method = RequestMethod.POST)
    public RetVo modify(@RequestBody ModelEntity model) {
        return processService.modifyModel(model);
    }

    /**
     * 获取已部署的流程
     *
     * @param dwid
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"/depolyment"}, method = RequestMethod.GET)
    public RetVo deployMemtQuery(String dwid) {
        // dwid binds from a request parameter of the same name and is null when the parameter is
        // omitted.
        List<DeploymentVo> ret = processService.deploymentList(dwid);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", ret);
    }
    /**
     * 查询已部署的流程
     * @param dwid
     * @return
     *
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"/task"}, method = RequestMethod.GET)
    public RetVo runingTask(@RequestParam(value = "dwid", required = false) String dwid) {
        // Makes the same deploymentList call as deployMemtQuery, with dwid declared optional.
        List<DeploymentVo> ret = processService.deploymentList(dwid);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", ret);
    }
    /**
     * 启动流程
     *
     * @param processdefkey
     * @param businessKey
     * @return
     */
    @ResponseBody
    @RequestMapping(value = {"/start/{businessKey}/{procdefkey}"}, method = {RequestMethod.PUT})
    public RetVo start(@PathVariable("procdefkey") String processdefkey, @PathVariable("businessKey") String businessKey) {
        // The process starts with an empty variable map; the 1 only sets the map's initial
        // capacity.
        String pid = processService.startProcess(processdefkey, businessKey, new HashMap(1));
        // A blank returned id counts as failure. On success the instance id is placed in the msg
        // field, not in obj.
        if (StringUtils.isNotBlank(pid)) {
            return RetVo.getNewInstance(RetVo.retstate.OK, pid, null);
        } else {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法启动流程", null);
        }
    }
    /**
     * 自定义图片流展示
     *
     * @param processinstanceid
     * @param response
     */
    @RequestMapping(value = {"/processimage/{processinstanceid}"}, method = {RequestMethod.GET})
    public void getProcessImage(@PathVariable("processinstanceid") String processinstanceid, HttpServletResponse response) throws Exception {
        // Declared outside the try block so the finally block can close whatever stream was
        // obtained.
        InputStream is = null;
        try {
            is = processService.generateProcessImage(processinstanceid);
            int ch = 0;
            ServletOutputStream os = response.getOutputStream();
            response.setContentType("image/png");
            // Copies one byte at a time until read returns -1 at the end of the stream.
            while ((ch = is.read()) != -1) {
                os.write(ch);
            }
        } catch (Exception e) {
            // Any failure, including one thrown while the image is generated, is reported to the
            // client as 404 Not Found.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * 通过流程菜单id获取流程图
     *
     * @param menuId
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = {"/processimagebymenuid/{menuId}"}, method = {RequestMethod.GET})
    public void getProcessImageByMenuId(@PathVariable("menuId") String menuId, HttpServletResponse response) throws Exception {

        // The stream is obtained before the try block, so finally only runs once it exists.
        // Exceptions propagate to the caller instead of becoming a 404 as in getProcessImage.
        InputStream is = processService.generateProcessImageByProcessMenuId(menuId);
        try {
            int ch = 0;
            ServletOutputStream os = response.getOutputStream();
            response.setContentType("image/png");
            while ((ch = is.read()) != -1) {
                os.write(ch);
            }
        } finally {
            is.close();

        }
    }

    /**
     * 复制模型
     *
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"/model/copyto"}, method = RequestMethod.POST)
    public RetVo copyTo(@RequestBody Map<String, Object> params) throws Exception {
        // srcids and descids go through as lists taken straight from the body; how sources map to
        // targets is decided inside copyTo.
        workFlowServiceImpl.copyTo((List<String>) params.get("srcids"), (List<String>) params.get("descids"));
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    /**
     * 发布流程
     *
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"/model/deploy"}, method = RequestMethod.POST)
    public RetVo deploy(@RequestBody Map<String, Object> params) throws Exception {
        List<String> ids = (List<String>) params.get("ids");
        // Models are deployed one at a time in list order. An exception from one id stops the
        // loop, and ids already processed stay deployed.
        for (String id : ids) {
            processService.depolyModel(id);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }

    /**
     * 流程导出
     *
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @RequestMapping(value = {"/model/export"}, method = RequestMethod.GET)
    public void export(@RequestParam String modelId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // On success the returned RetVo carries the file name in msg and the content stream in
        // obj. Otherwise obj holds the Exception that is rethrown below.
        RetVo ret = processService.exportModel(modelId);
        if (ret.getState() != RetVo.retstate.OK) {
            throw (Exception) ret.getObj();
        } else {
            String userAgent = request.getHeader("User-Agent");
            String filename = "";
            String fireFoxName = "Firefox";
            // Firefox gets a MIME encoded-word holding the Base64 of the UTF-8 name. Other agents
            // get a URL-encoded name; for example, a name of "a b.xml" becomes "a+b.xml".
            if (userAgent != null && userAgent.contains(fireFoxName)) {
                filename = "=?UTF-8?B?" + Base64.encodeBase64String(ret.getMsg().getBytes("UTF-8")) + "?=";
            } else {
                filename = URLEncoder.encode(ret.getMsg(), "UTF-8");
            }
            response.setContentType("multipart/form-data");
            response.setHeader("Content-Disposition", "attachment; filename=" + filename);

            // Copies the whole export stream into the response body, and flushBuffer then commits
            // the response.
            IOUtils.copy((InputStream) ret.getObj(), response.getOutputStream());
            response.flushBuffer();
        }
    }

    /**
     * 导入流程
     *
     * @param modelId
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = {"/model/import"}, method = RequestMethod.POST)
    public RetVo importXml(@RequestParam String modelId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Each uploaded file part becomes a stream, and every stream is imported into the same
        // modelId in the order the file names are iterated.
        List<InputStream> xmlfiles = uploadStream(request, response);
        RetVo ret = null;
        for (InputStream in : xmlfiles) {
            // The first non-OK result aborts the loop by rethrowing its Exception. When all
            // succeed, the last file's RetVo is returned; with no files, ret stays null and null
            // is returned.
            ret = processService.importModel(modelId, in);
            if (ret.getState() != RetVo.retstate.OK) {
                throw (Exception) ret.getObj();
            }
        }
        return ret;
    }

    /**
     * Collects one InputStream per file part of a multipart request, and a non-multipart request
     * yields an empty list. The cast relies on the incoming request already being a
     * MultipartHttpServletRequest.
     */
    protected List<InputStream> uploadStream(HttpServletRequest request, HttpServletResponse response) throws IOException {
        List<InputStream> ret = new ArrayList<InputStream>();
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request.getSession()
                .getServletContext());
        if (multipartResolver.isMultipart(request)) {
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> iterator = multiRequest.getFileNames();
            while (iterator.hasNext()) {
                // getFile can return null for a name, and such entries are skipped.
                MultipartFile multiFile = multiRequest.getFile(iterator.next());
                if (multiFile != null) {
                    InputStream in = multiFile.getInputStream();
                    ret.add(in);
                }
            }
        }
        return ret;
    }

    /**
     * 获取策略
     *
     * @return
     */
    @ResourceCode(resId = "4F31D1FDC91B4964834E7BDAC2CD264E")
    @ResponseBody
    @RequestMapping(value = "/strategy", method = RequestMethod.GET)
    public RetVo strategylist() throws Exception {
        // Returns every listener the service reports, for the client to choose from.
        List<ListernerVo> lis = workFlowServiceImpl.getAllListeners();
        return RetVo.getNewInstance(RetVo.retstate.OK, "", lis);
    }
   /**
    * 流程监控main页面
    */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @RequestMapping(value = {"/monitor"}, method = RequestMethod.GET)
   public String monitorMain() {
       // Returns the view name of the process monitoring page.
       return "manager/coreworkflowmonitor/main_coreworkflowmonitor";
   }

    /**
     * 获取组织机构树
     *
     * @param node
     * @param isallorg 默认为true
     * @return
     */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = "/orgtree", method = RequestMethod.GET)
   public RetVo orgTreelist(@RequestParam("node") String node, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) {
       // The middle argument is always passed as null. When the request omits isallorg, it
       // defaults to true.
       List<BdOrg> lis = coreOrgService.findOrglist(node, null, isallorg);
       return RetVo.getNewInstance(RetVo.retstate.OK, "", lis);
   }

    /**
     * 流程监控查询 查询运行中的任务
     *
     * @param params
     * @return
     */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = {"model/querytask"}, method = RequestMethod.POST)
   public RetPageVo querytask(@RequestParam Map<String, Object> params) {

       // Stays null when ORGID is absent, so the page response then carries null data rather than
       // an empty list.
       List<Map<String, Object>> models = null;
       String orgidName="ORGID";
       String keyValueName="KEYVALUE";
       if (params.containsKey(orgidName)) {
           // The copy keeps every other form field for the service. ORGID is re-put as a string,
           // and KEYVALUE is stored as a string when non-blank or as null when blank or missing.
           Map<String, Object> map = new HashMap<>(params);
           String orgid = params.get(orgidName).toString();
           map.put("ORGID", orgid);
           if (params.containsKey(keyValueName)&&StringUtils.isNotBlank(params.get(keyValueName).toString())) {
               map.put("KEYVALUE", params.get(keyValueName).toString());
           } else {
               map.put("KEYVALUE", null);
           }
           models = workFlowServiceImpl.findRunTaskByOrg(map);
       }
       return RetPageVo.getNewInstance(RetVo.retstate.OK, null, models);
   }

    /**
     * 删除流程监控中的运行中的任务
     *
     * @param map
     * @return
     */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = {"model/deletetask"}, method = RequestMethod.DELETE)
   public RetVo deletetask(@RequestBody Map<String, String> map) throws Exception {
       // The body map goes to the service together with a fixed Chinese reason text meaning
       // deletion by an administrator.
       return workFlowServiceImpl.deleteTaskByMap(map, "管理人员删除");
   }

   /**
    * 强制结束当前流程
    * @param taskids 当前流程任务对应的taskId
    * @return
 * @throws Exception
    */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = {"model/finishtask"}, method = RequestMethod.POST)
   public RetVo finishtask(@RequestBody String[] taskids) throws Exception {
       // Each task id is force-completed in array order, and an exception from one id stops the
       // rest.
       for (String id : taskids) {
           workFlowServiceImpl.forceCompleteProcessById(id);
       }
       return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
   }

   /**
    * 流程 撤回
    * @param taskids 以逗号分隔的taskId
    * @return
 * @throws Exception
    */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = {"model/revoketask"}, method = RequestMethod.POST)
   public RetVo revoketask(@RequestBody String taskids) throws Exception {
       // The body is read as one raw string. For example, " t1, ,t2 " splits to [t1, t2], because
       // pieces are trimmed and empty ones are dropped.
       List<String> taskidlist = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(taskids);
       for (String id : taskidlist) {
           // Each task is sent back with goFirst and an empty variable map; an exception stops the
           // loop.
           workFlowServiceImpl.goFirst(id, new HashMap<>(1));
       }
       return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
   }

   /**
    * 流程监控,代办人
    *
    * @param params
    * @return
 * @throws Exception
    */
   @ResourceCode(resId = "1D84248269E94C50BA1A7A62AA2EB439")
   @ResponseBody
   @RequestMapping(value = {"model/agenttask"}, method = RequestMethod.POST)
   public RetVo agenttask(@RequestBody Map<String, Object> params) throws Exception {
       // taskid must be present in the body, and toString lets a numeric JSON value work too.
       // userids is cast to List<String> without checking its elements.
       String taskid = params.get("taskid").toString();
       List<String> listuserids = (List<String>) params.get("userids");
       return processService.agentTask(taskid, listuserids);
   }

    /**
     * 查询流程节点 流程监控
     *
     * @param params
     * @return
     */

   @ResponseBody
   @RequestMapping(value = {"model/findliuc"}, method = RequestMethod.POST)
   public RetVo findliuc(@RequestBody Map<String, Object> params) throws Exception {
       // The process instance id is read from the PROC_INST_ID key of the body, and the service's
       // work log for that instance is returned as obj.
       String processid = (String) params.get("PROC_INST_ID");
       return RetVo.getNewInstance(RetVo.retstate.OK, "", workFlowServiceImpl.getWorkLogbyProcessInstanceId(processid));
   }

    /**
     * 获得业务表单里的内容
     *
     * @param processid
     * @return
     */

   @ResponseBody
   @RequestMapping(value = {"model/getformdata"}, method = RequestMethod.POST)
   public RetVo getformdata(@RequestBody String processid) throws Exception {
       if (StringUtils.isNotBlank(processid)) {
           // Only the first comma-separated id is used; for example, "p1,p2" queries p1. A blank
           // body returns OK with null data.
           String processInstanceId=Splitter.on(",").trimResults().omitEmptyStrings().splitToList(processid).get(0);
           List<Map<String, String>> params = workFlowServiceImpl.getTaskFormDatasByProcessId(processInstanceId);
           return RetVo.getNewInstance(RetVo.retstate.OK, "", params);
       } else {
           return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
       }
   }

   /**
    * 获得流程的参数
    * @param processid
    * @return
 * @throws Exception
    */
   @ResponseBody
   @RequestMapping(value = {"model/getformdataEx"}, method = RequestMethod.POST)
   public RetVo getformdataEx(String processid) throws Exception {
       if (StringUtils.isNotBlank(processid)) {
           // processid comes from a request parameter rather than the body and is cut with
           // String.split, so "p1,p2" gives p1. A blank value returns an empty list instead of the
           // null that getformdata returns.
           String processInstanceId=processid.split(",")[0];
           List<Map<String, String>> params = workFlowServiceImpl.getTaskFormDatasByProcessId(processInstanceId);
           return RetVo.getNewInstance(RetVo.retstate.OK, "", params);
       } else {
           return RetVo.getNewInstance(RetVo.retstate.OK, "", new ArrayList<Map<String, String>>());
       }
   }

    /**
     * 启动流程
     *
     * @param map
     * @return
     */

   @ResponseBody
   @RequestMapping(value = {"startprocess"})
   public RetVo startprocess(@RequestBody Map<String, Object> map) throws Exception {
       String processkeyName="processkey";
       if (map.containsKey(processkeyName)) {
           // The whole body, including the processkey entry itself, is passed to the service as
           // the process variables.
           workFlowServiceImpl.startProcess((String) map.get(processkeyName), map);
       } else {
           // Returns before the OK response when processkey is missing, so only a present key
           // reaches the service.
           return RetVo.getNewInstance(RetVo.retstate.ERROR, "缺少流程key", null);
       }
       return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
   }

    /**
     * 启动流程,通过关联的菜单信息.
     *
     * @param variants
     * @return
     */
   @ResponseBody
   @RequestMapping(value = {"startprocessbymenuid"})
   public RetVo startProcessbyMenuId(@RequestBody Map<String, Object> variants) throws Exception {
       // menuId is read from the body, and the whole body also travels as the variables. The new
       // process id is returned in msg.
       String menuId = (String) variants.get("menuId");
       String processid = workFlowServiceImpl.startProcessByMenuId(menuId, variants);
       return RetVo.getNewInstance(RetVo.retstate.OK, processid, null);
   }


    /**
     * 提交流程的当前任务
     *
     * @param map
     * @return
     */
   @ResponseBody
   @RequestMapping(value = {"updateprocess"})
   public RetVo updateprocess(@RequestBody Map<String, Object> map) throws Exception {
       String processidName="processid";
       if (map.containsKey(processidName)) {
           // processid is cast to String, and the whole body, including processid, is passed as
           // the variables for completing the current task.
           workFlowServiceImpl.completeProcess((String) map.get(processidName), map);
       } else {
           return RetVo.getNewInstance(RetVo.retstate.ERROR, "缺少流程ID", null);
       }
       return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
   }
	/**
	 * 功能：获取流程的下一任务的代办人
	 * @param params 须包含processid
	 * @return
	 * @throws Exception
	 */
   @ResponseBody
   @RequestMapping(value = "getNextTaskAssigees", method = RequestMethod.POST)
   public RetVo getNextTaskAssigees(@RequestBody Map<String, Object> params) throws Exception{
	   String processidName="processid";
	   // A missing processid key yields an ERROR result before any service call.
	   if(!params.containsKey(processidName))
		   return RetVo.getNewInstance(RetVo.retstate.ERROR, "缺少流程ID:processid参数", null);
	   String processid=(String)params.get(processidName);
     // The full params map goes along with the id, and the resulting user ids are returned as obj.
     List<String> users=processService.getNextTaskAssigees(processid, params);
     return RetVo.getNewInstance(RetVo.retstate.OK, null, users);
   }

    /**
     * 上传流程附件
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
   @ResponseBody
   @RequestMapping("addattachment")
   public RetVo attachment(HttpServletRequest request, HttpServletResponse response) throws Exception {
       // Files are stored under the org upload path in the "workflow" catalogue by commonsUploadEx
       // from BaseController, which returns one descriptor per stored file.
       String catlog = "workflow";
       List<UploadFileVo> ret = commonsUploadEx(FileUitls.getOrgUpdatePath(), catlog, request, response);
       return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
   }

    /**
     * 更新 流程附件
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
   @ResponseBody
   @RequestMapping("updateattachment")
   public RetVo updateAttachment(HttpServletRequest request, HttpServletResponse response) throws Exception {
       // Returns an OK result with no message or data.
       return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
   }

   @Data
   public static class CopyToParams {
     String[] processids;
     String comment;
   }
    /**
     * 当前用户更改抄送状态
     *
     * @param params
     * @return
     * @throws Exception
     */
   @ResponseBody
   @RequestMapping(value = {"readcopy"}, method = RequestMethod.POST)
   public RetVo readCopy(@RequestBody CopyToParams params) throws Exception {
       // The fields are read directly, and both the processids array and the comment go to the
       // service, which applies them for the current user.
       workFlowServiceImpl.setCopyUserStateByCurrentUser(params.processids, params.comment);
       return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
   }
}
