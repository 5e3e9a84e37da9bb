/*
 * Exposes HTTP endpoints under admin/coreorg for maintaining and browsing organization records
 * (BdOrg). Apart from the page view, each handler makes one call on the injected CoreOrgService
 * and wraps the result in a RetVo or RetPageVo envelope. The write handlers (add, modify, drag,
 * remove) read JSON request bodies, while the query handlers read form or query-string parameters.
 * The controller keeps no request state of its own. Every handler except queryorgtree lets service
 * exceptions propagate to Spring's error handling.
 */
package com.quavora.admin.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.excel.ExcelService;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.OrgDeptTreeNode;
import com.quavora.z1.core.security.permission.ResourceCode;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.util.tree.TreeUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "admin/coreorg")
public class CoreOrgController extends BaseController {
    /**
     * Injected by Spring and used by every data handler below; the controller holds no other state
     * that handlers share.
     */
    @Autowired
    public CoreOrgService coreOrgService;
    @Autowired
    ExcelService excelService;


    /**
     * Returns a view name, not data, so the body is the rendered page template rather than JSON.
     */
    @ResourceCode(resId = "73EBEC07002340DBB927C9BF9F45ECEA")
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String index(HttpServletRequest request) {
        return "admin/coreorg/main_coreorg";
    }


    /**
     * 修改部门
     *
     * @param table
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "6C98A99C59694E868A8D5EC96B33177B")
    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody BdOrg table) throws Exception {
        // Only success is reported: the reply carries no data, so a client that needs the stored
        // record must query again.
        coreOrgService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 新增部门
     *
     * @param table
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "42757BEDBF48457192C8D5758D3B869F")
    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody BdOrg table) throws Exception {
        // Unlike modify, the object returned by addEntity is sent back, so the client receives
        // what the service returned for the new record rather than an echo of its own input.
        BdOrg ret = coreOrgService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }


    @ResourceCode(resId = "B2A06B755C2342B1B6E4F002C6D393BA")
    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        // The ids value is serialized back to JSON and parsed as a string list, so the service
        // always receives List<String>, whatever element type the body deserializer produced, for
        // example numbers in [1, 2] become "1" and "2".
        List<String> list = JSONObject.parseArray(JSONObject.toJSONString(params.get("ids")), String.class);
        coreOrgService.removeByIds(list);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 查询部门
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "73EBEC07002340DBB927C9BF9F45ECEA")
    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.POST)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // Binding @RequestParam to a Map collects every request parameter by name, keeping the
        // first value of each, and the whole map goes to the service unchanged.
        List<BdOrg> ret = coreOrgService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 查询部门部门树
     *
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "queryorgdepttreelistbyparentid", method = RequestMethod.POST)
    public RetVo queryorgdepttreelistbyparentid(@RequestParam(value = "RWID", required = false) String parentId,
                                                @RequestParam(value = "keyvalue", required = false) String keyvalue,
                                                @RequestParam(value = "startflag", required = false) String startFlag, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) throws Exception {
        // RWID, keyvalue and startflag may each be null when absent, while isallorg becomes true
        // unless the client sends it. Returning a RetPageVo from a method typed RetVo compiles
        // only because RetPageVo is a subtype of RetVo.
        List<OrgDeptTreeNode> ret = coreOrgService.findorgDeptListByParentId(parentId, keyvalue, startFlag, isallorg);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 查询部门部门树
     *
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "queryorgdepttree", method = RequestMethod.POST)
    public RetVo queryorgdepttree(@RequestParam(value = "keyvalue", required = false) String keyvalue, @RequestParam(value = "isnotuseddept", required = false) Boolean isnotuseddept, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) throws Exception {
        // isnotuseddept has no default, so it reaches the service as null when omitted, whereas
        // isallorg falls back to true.
        List<OrgDeptTreeNode> ret = coreOrgService.findorgDeptListByKeyValue(keyvalue, isnotuseddept, isallorg);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 部门弹窗树
     *
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/queryOrgddata", method = RequestMethod.GET)
    public RetVo queryOrgddata(@RequestParam(value = "resid", required = false) String resid, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) {
        // The parent id is fixed to "root", so this always loads from the top of the tree. The
        // message is an empty string rather than null.
        return RetVo.getNewInstance(RetVo.retstate.OK, "", coreOrgService.findOrglist("root", resid, isallorg));
    }

    /**
     * 查询部门 树
     *
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "6C98A99C59694E868A8D5EC96B33177B")
    @ResponseBody
    @RequestMapping(value = "queryorgtreelistbyparentid", method = RequestMethod.POST)
    public RetVo queryorgtreelistbyparentid(@RequestParam(value = "RWID", required = false) String parentId,
                                            @RequestParam(value = "resId", required = false) String resid, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) throws Exception {
        // Makes the same service call as queryOrgddata, but the parent comes from RWID, so a
        // request without it passes null. The resource id is read from a parameter spelled resId,
        // and request parameter names are case-sensitive.
        List<BdOrg> ret = coreOrgService.findOrglist(parentId, resid, isallorg);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    /**
     * 根据部门id获取部门及下级部门详细信息
     *
     * @param params
     * @return
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "querydetail", method = RequestMethod.POST)
    public RetPageVo querydetail(@RequestParam Map<String, Object> params) throws Exception {
        // Every request parameter is forwarded as one map, and the service decides which key holds
        // the parent id.
        List<BdOrg> list = coreOrgService.findAllBdOrgsByPid(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    /**
     * 查询部门
     *
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "queryorgtree", method = RequestMethod.GET)
    public String queryorgtree(@RequestParam(value = "node") String node, @RequestParam(value = "isallorg", required = false, defaultValue = "true") Boolean isallorg) {

        // node is required, so Spring rejects a request without it before this runs. The handler
        // returns a raw string instead of an envelope, so on success the body is the tree JSON
        // that TreeUtil builds from the flat list.
        try {
            List<BdOrg> lis = coreOrgService.findOrglist(node, null, isallorg);
            return TreeUtil.buildTreeJson(lis, BdOrg.class);
        } catch (Exception e) {
            // Any failure is caught here, and the body becomes the string form of an ERROR
            // envelope holding the exception text. The client therefore gets a normal reply whose
            // content is not tree JSON and must check for this shape.
            return RetVo.getNewInstance(RetVo.retstate.ERROR, e.toString(), null).toString();
        }
    }

    /**
     * 拖拽节点
     *
     * @param bdOrg
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "6C98A99C59694E868A8D5EC96B33177B")
    @ResponseBody
    @RequestMapping(value = "drag", method = RequestMethod.POST)
    public RetVo drag(@RequestBody BdOrg bdOrg) throws Exception {
        // The dragged node arrives as a BdOrg body, and the service works out the move from it.
        // The reply carries no data.
        coreOrgService.modifyDeptOnDrag(bdOrg);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    /**
     * 获取用户下的机构
     *
     * @param param
     * @return
     * @throws Exception
     */
    @ResourceCode(resId = "6C98A99C59694E868A8D5EC96B33177B")
    @ResponseBody
    @RequestMapping(value = "queryorgbyuser", method = RequestMethod.POST)
    public RetVo queryOrgByUser(@RequestParam String param) throws Exception {
        // param is required and passed on as a single string, in whatever format findOrgByUser
        // reads.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, coreOrgService.findOrgByUser(param));
    }


}
