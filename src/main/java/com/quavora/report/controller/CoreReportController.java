/*
 * Spring MVC controller under manager/corereport that keeps report records and serves their files
 * and rendered output. CRUD and search calls go to CoreReportService. For search, quick and
 * advanced conditions from the body are flattened into plain map entries first. Upload picks the
 * matching platform entry from a dictionary, builds the record's access URL from that entry's JSON
 * templates and stores the uploaded file's bytes on the record. Download streams those bytes back,
 * or reads a file under the upload directory when no bytes are stored. Rendering either streams
 * the output directly or returns a PDF viewer page whose URL points back to getreportfile, which
 * streams the same output.
 */
package com.quavora.report.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.manager.entity.AdvQueryItem;
import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.report.entity.CoreReport;
import com.quavora.report.service.CoreReportReader;
import com.quavora.report.service.CoreReportServerService;
import com.quavora.report.service.CoreReportService;
import com.quavora.report.service.impl.CoreReportDbReaderImpl;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.util.CookieUtil;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping(value = "manager/corereport")
public class CoreReportController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreReportController.class);
    @Autowired
    CoreReportService coreReportService;

    @Autowired
    CoreDictionaryService coreDictionaryService;

    @Autowired
    CoreReportReader coreReportReader;
    /**
     * Key inside the nested query object for the quick-search list; only the first item's value is
     * used.
     */
    static final String QUICK_QUERY_KEY = "quickQuery";
    static final String QUICK_QUERY_PARAM_VALUE = "likeValue";
    static final String SORT = "sort";
    static final String SORT_CUSTOM = "__custom";

    /**
     * Key of the nested object in the request body that holds both quick and advanced conditions.
     */
    static final String QUERY_KEY = "query";
    static final String ADVANCE_QUERY_KEY = "advQuery";
    //帆软报表
    public final String DICT_REPORT = "EBB0373768D8465E8B946F5099028CA9";
    /**
     * Compared with REP_PINP in downLoad; a match adds ".cpt" to a file name that has no suffix.
     */
    public final String FINE_REPORT = "385D6FF9B8344D2D86F17BF98218B74A";
    //报表类型，输入类型报表
    public final String REPORT_TYPE_INPUT = "D910CAB4442F4E9AB0B3D63D7980CF6A";

    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        return "manager/corereport/main_corereport";
    }

    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreReport table) throws Exception {
        coreReportService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreReport table) throws Exception {
        CoreReport ret = coreReportService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * Expects "ids" as one comma-separated string; a blank value returns ERROR without calling the
     * service.
     */
    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        String ids = (String) params.get("ids");
        if (StringUtils.isBlank(ids)) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择需要删除的报表", null);
        }
        // Example: "a,b" becomes [a, b], and "a,,b" keeps an empty middle id. The removed count is
        // only logged, so zero removals still return OK.
        String[] rwids = ids.split(",");
        int nCount = coreReportService.removeByIds(Arrays.asList(rwids));
        logger.info("删除报表：count = {},rwids = {}", nCount, ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * Form parameters go to findList as they arrive, with no quick or advanced query handling.
     */
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        List<CoreReport> ret = coreReportService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "queryex", method = RequestMethod.POST)
    public RetPageVo queryEx(@RequestBody Map<String, Object> params) throws Exception {

        List<AdvQueryItem> advParams = new ArrayList<>();
        List<AdvQueryItem> quickQueryParams = new ArrayList<>();

        // The two lists are filled as a side effect; the search below reads only the params map
        // that this call enriches.
        prcessQuickAndAdvQuery(params, advParams, quickQueryParams);
        List<CoreReport> ret = coreReportService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * Flattens the nested "query" object into top-level entries of params, so findList sees simple
     * name/value filters. A missing "query" object leaves params unchanged.
     */
    private void prcessQuickAndAdvQuery(Map<String, Object> params, List<AdvQueryItem> advParams, List<AdvQueryItem> quickQueryParams) throws Exception {
        //快速搜索条件
        Map<String, Object> querysParams = (Map<String, Object>) params.get(QUERY_KEY);
        if (querysParams != null && querysParams.containsKey(QUICK_QUERY_KEY)) {
            // JSON.toJSON turns the deserialized list into a JSONArray so the items can be
            // converted to AdvQueryItem.
            JSONArray likeFields = (JSONArray) JSON.toJSON(querysParams.get(QUICK_QUERY_KEY));
            if (likeFields != null) {
                quickQueryParams.addAll(likeFields.toJavaList(AdvQueryItem.class));
                if (quickQueryParams.size() > 0) {
                    // Two quick items with values "sales" and "x" set REP_MINGC to "sales"; the
                    // rest are ignored.
                    params.put("REP_MINGC", quickQueryParams.get(0).getVal());
                }
            }
        }

        //高级搜索条件
        if (querysParams != null) {
            JSONArray eqParams = (JSONArray) JSON.toJSON(querysParams.get(ADVANCE_QUERY_KEY));
            if (eqParams != null) {
                List<AdvQueryItem> advItems = eqParams.toJavaList(AdvQueryItem.class);
                //转换为key-value格式
                for (AdvQueryItem item : advItems) {
                    // Each advanced item becomes name → value. This runs after the quick step, so
                    // an item named REP_MINGC replaces the quick-search value. A later item with
                    // the same name replaces an earlier one.
                    params.put(item.getName(), item.getVal());
                }
            }
        }

    }

    /**
     * Returns the stream of the first non-null uploaded file and appends its extension, dot
     * included, to suffix. "a.v2.cpt" gives ".cpt"; a name without a dot appends nothing. Returns
     * null for a non-multipart request or one with no files, and the caller must close the stream.
     */
    protected InputStream getfileInputStream(HttpServletRequest request,
                                             HttpServletResponse response, StringBuilder suffix) throws IOException {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
                request.getSession().getServletContext());
        if (multipartResolver.isMultipart(request)) {
            // The cast needs the request to be wrapped as a multipart request before this method
            // runs.
            MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
            Iterator<String> iterator = multiRequest.getFileNames();
            while (iterator.hasNext()) {
                MultipartFile multiFile = multiRequest.getFile(iterator
                        .next());
                if (multiFile != null) {
                    String fileName = multiFile.getOriginalFilename();
                    if (fileName.contains(".")) {
                        suffix.append(fileName.substring(fileName.lastIndexOf(".")));
                    }
                    return multiFile.getInputStream();
                }
            }
        }
        return null;
    }

    private String getReportParentNames(String reportId) throws Exception {
        CoreReport entity = coreReportService.getEntity(reportId);
        if (StringUtils.isBlank(entity.getSYS_PARENTID())) {
            return entity.getREP_MINGC();
        }
        return getReportParentNames(entity.getSYS_PARENTID()) + FileUitls.SEPARATOR + entity.getREP_MINGC();
    }


    /**
     * Writes either the report file or a JSON or text error body to the response. Nothing is
     * returned through the view layer.
     */
    @ResponseBody
    @RequestMapping(value = "download", method = RequestMethod.GET)
    public void downLoad(@RequestParam String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        CoreReport report = coreReportService.getEntity(id);
        RetVo retVo = RetVo.getNewInstance(RetVo.retstate.ERROR, "下载失败", null);
        boolean isIE = WebUtils.isIEBrowser(request);
        // The error content type is set first so each early-exit branch below writes its message
        // with it. IE gets plain text and other browsers get JSON.
        setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
        // A missing record and a blank id both end here with an error message.
        if (null == report || StringUtils.isBlank(id)) {
            logger.error("无法获取报表信息：id = {}", id);
            retVo.setMsg("导出失败：无法获取报表信息");
            writeJsonToResponse(response, retVo);
            return;
        } else {    //下载服务器文件
            File file = null;
            // Stored bytes take precedence; the file path is resolved and checked only when
            // REP_FILEDATA is null.
            if (report.getREP_FILEDATA() == null) {
                if (StringUtils.isBlank(report.getREP_WENJLJ())) {
                    retVo.setMsg("报表文件未导入，无法导出");
                    writeJsonToResponse(response, retVo);
                    return;
                }
                // REP_WENJLJ is a path relative to the upload directory.
                String fullFileName = FileUitls.getUploadDirRealPath(report.getREP_WENJLJ());
                file = new File(fullFileName);
                if (!file.exists() || !file.isFile()) {
                    retVo.setMsg("导出失败：报表文件不存在");
                    writeJsonToResponse(response, retVo);
                    return;
                }
            }
            InputStream is = null;
            byte[] bytes = report.getREP_FILEDATA();
            if (bytes != null) {
                is = new ByteArrayInputStream(bytes);
            } else {
                is = new FileInputStream(file);
            }
            try {
                String downloadId = request.getParameter("_downloadid");
                String suffix = report.getREP_SUFFIX() == null ? "" : report.getREP_SUFFIX();
                // Example: name "Sales" with suffix ".xlsx" gives "Sales.xlsx". With no suffix and
                // platform FINE_REPORT it gives "Sales.cpt".
                String fileName = report.getREP_MINGC() + suffix;
                //fanruan 报表前端编辑无后缀或者有 .cpt
                if (FINE_REPORT.equals(report.getREP_PINP())) {
                    if (StringUtils.isBlank(suffix)) {
                        fileName += ".cpt";
                    }
                }
                response.setHeader("Content-Disposition", "attachment; filename="
                        + WebUtils.getEncodeFileName(fileName));
                // Once the file is about to be sent, the type switches to octet-stream, with
                // status 201 for non-IE browsers and 200 for IE.
                setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM, isIE ? HttpStatus.OK : HttpStatus.CREATED);
                if (StringUtils.isNotBlank(downloadId)) {
                    // When the request carries _downloadid, a cookie named "_downloadid" plus that
                    // id is set, holding the id.
                    String cookieName = "_downloadid" + downloadId;
                    CookieUtil.setCookie(cookieName, downloadId, 5, request, response);
                }
                IOUtils.copyLarge(is, response.getOutputStream());
                // Clearing the reference after close keeps the finally block from closing the
                // stream a second time.
                is.close();
                is = null;
                response.flushBuffer();
            } catch (Exception e) {
                logger.error("报表导出异常：rwid = {}", id, e);
                retVo.setMsg("报表导出异常");
                // On failure the error content type is restored before the JSON message is
                // written.
                setResponseContentTypeAndStatus(response, isIE ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON_UTF8, HttpStatus.OK);
                writeJsonToResponse(response, retVo);
                return;
            } finally {
                if (null != is) {
                    is.close();
                }
            }
        }
    }

    /**
     * Attaches an uploaded file and an access URL to an existing report record identified by the
     * "id" parameter, then saves the whole record.
     */
    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @ResponseBody
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    public RetVo upload(@RequestParam Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = request.getParameter("id");
        CoreReport entity = coreReportService.getEntity(id);
        List<BaseKeyValue> pp = coreDictionaryService.getDictionary(new HashMap<String, Object>(1) {{
            put("RWID", DICT_REPORT);
        }});

        InputStream ins = null;
        String url = "";
        for (BaseKeyValue p : pp) {
            // Dictionary keys are matched case-insensitively against the record's platform; the
            // first match wins and the loop stops.
            if (p.getDCMX_KEY().equalsIgnoreCase(entity.getREP_PINP())) {
                if (entity.getREP_LEIX().equalsIgnoreCase(REPORT_TYPE_INPUT)) {
                    // The dictionary value is a JSON object whose "input" and "report" strings are
                    // format templates. A template ending in "%s" has the record's RWID put in its
                    // place.
                    url = String.format(((JSONObject)JSON.parse(p.getZDZ_ZIDZ())).getString("input"), entity.getRWID());
                } else {
                    url = String.format(((JSONObject)JSON.parse(p.getZDZ_ZIDZ())).getString("report"), entity.getRWID());
                }
                StringBuilder suffix = new StringBuilder();
                // The file is read only when a platform matches, so an upload for an unmatched
                // platform stores no bytes.
                ins = getfileInputStream(request, response, suffix);
                if (StringUtils.isNotBlank(suffix.toString())) {
                    entity.setREP_SUFFIX(suffix.toString());
                }
                break;
            }
        }
        // With no dictionary match the URL is saved as an empty string.
        entity.setREP_LUJ(url);

        // 将文件内容放入数据库
        if (ins != null) {
            entity.setREP_FILEDATA(IOUtils.toByteArray(ins));
        }

        coreReportService.modify(entity);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, entity);
    }

    /**
     * Browsers below IE11, and any format other than pdf, get the report output streamed as a
     * download. All other requests get the PDF viewer view, with a URL to getreportfile.
     */
    @RequestMapping("reportserver")
    public String seportServer(@RequestParam("reportid") String reportid,
                             @RequestParam(value = "filename", required = false) String filename,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {
        if (StringUtils.isBlank(reportid)) {
            throw new Exception("缺少报表Id");
        }
        boolean islessIE11 = isBelowIE11(request);

        Map<String, Object> params = getRequestMap(request);

        String format = (String) params.get("format");
        //IE11 以下浏览器，或者 format 为 xls、xlsx 等非 pdf 格式时直接下载
        boolean isdownload = islessIE11 || (format != null && !"pdf".equals(format));
        if (isdownload) {
            boolean isIE = WebUtils.isIEBrowser(request);
            setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM, isIE ? HttpStatus.OK : HttpStatus.CREATED);
            coreReportServerService.show(reportid, filename, params, response);
            // A null view name leaves the already written response as it is.
            return null;//"下载文件"
        } else {
            // The viewer URL carries the current user's token and every other request parameter.
            // reportid and tokenId are skipped case-insensitively because they are already at the
            // front.
            StringBuffer url = new StringBuffer("getreportfile?reportid=" + reportid + "&tokenId=" + Context.getInstance().securityService.getCurrentUser().getTokenId());
            for (String key : params.keySet()) {
                if (!"reportid".equalsIgnoreCase(key) && !"tokenId".equalsIgnoreCase(key)) {
                    url.append("&" + key + "=" + params.get(key));
                }
            }
            request.setAttribute("url",url.toString());

            // The report's own name is the page title unless a filename parameter is given.
            CoreReportDbReaderImpl.RetReport rp = coreReportReader.createReport(reportid);
            String fname = rp.getReportName();

            if (StringUtils.isNotEmpty(filename)) {
                fname = filename;
            }
            request.setAttribute("title", fname);
            return "manager/pdf/viewer";
        }
    }

    /**
     * Target of the viewer URL built in seportServer; streams the output with the same content
     * type and status rules as the download branch.
     */
    @RequestMapping("getreportfile")
    public void getreportfile(@RequestParam String reportid,
                               @RequestParam(value = "filename", required = false) String filename,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        if (StringUtils.isBlank(reportid)) {
            throw new Exception("缺少参数报表Id");
        }
        boolean isIE = WebUtils.isIEBrowser(request);
        setResponseContentTypeAndStatus(response, MediaType.APPLICATION_OCTET_STREAM, isIE ? HttpStatus.OK : HttpStatus.CREATED);
        Map<String, Object> params = getRequestMap(request);
        coreReportServerService.show(reportid, filename, params, response);
    }

    @Autowired
    CoreReportServerService coreReportServerService;

    /**
     * Returns report content as a string in the RetVo data instead of streaming it.
     */
    @ResponseBody
    @RequestMapping("/reportservercontent")
    public RetVo reportServerBase64(@RequestBody Map<String, Object> requestParams,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {

        Map<String, Object> params = getRequestMap(request);
        // Body values replace query-string values that share a key, because they are added last.
        params.putAll(requestParams);
        String reportid = (String) params.get("reportid");
        if (StringUtils.isBlank(reportid)) {
            throw new Exception("缺少参数报表Id");
        }
        String ret = coreReportServerService.getReportContent(reportid,params);
        return RetVo.getNewInstance(RetVo.retstate.OK, "", ret);
    }

    /**
     * IE11 identifies itself with "trident" and "rv:11.0" and has no "msie". Older IE versions
     * include "msie". Other browsers match neither check, so the method returns false for them.
     */
    private boolean isBelowIE11(HttpServletRequest request) {
        String useragent = request.getHeader("User-Agent").toLowerCase();
        String ieName = "msie";

        // IE11
        boolean isIE11 = useragent.contains("trident") && useragent.contains("rv:11.0");
        if (isIE11) {
            return false;
        }else{
            if (useragent.contains(ieName)) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Flattens parameters to one string each, joining repeated values with commas: a=1&a=2 gives
     * "1,2".
     */
    private Map<String, Object> getRequestMap(HttpServletRequest request) {
        Map<String, Object> ret = new HashMap<>(16);
        Map<String, String[]> paramMap = request.getParameterMap();
        for (Map.Entry<String, String[]> e : paramMap.entrySet()) {
            String key = e.getKey();
            String[] v = e.getValue();
            ret.put(key, StringUtils.join(v, ","));
        }
        return ret;
    }

    /**
     * The body must hold "srcids" and "desorgid" as lists and "sourceorgid" as a string; the casts
     * fail on other types.
     */
    @ResponseBody
    @ResourceCode(resId = "7FEF1A6CF1EA4EC498D7E40375D4806C")
    @RequestMapping(value = "/copyto", method = RequestMethod.POST)
    public RetVo copyTo(@RequestBody Map<String, Object> params) throws Exception {
        coreReportService.copyTo((List<String>) params.get("srcids"), (List<String>) params.get("desorgid"), (String) params.get("sourceorgid"));
        return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
    }
}
