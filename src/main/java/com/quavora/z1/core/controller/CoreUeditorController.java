/*
 * Serves the backend endpoint of the UEditor rich-text editor under the editor's static path, for
 * both GET and POST. It resolves the web app's /WEB-INF/ directory on disk and passes that path,
 * together with the request, to the library's ActionEnter, whose result string is returned as the
 * response body.
 */
package com.quavora.z1.core.controller;

import com.baidu.ueditor.ActionEnter;
import com.quavora.z1.core.base.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("static/libs/ueditor/jsp")
public class CoreUeditorController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(CoreUeditorController.class);


    @ResponseBody
    @RequestMapping(value = "/getconfig", method = { RequestMethod.GET,
            RequestMethod.POST })
    public String config(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // getRealPath can return null when the app is not served from an unpacked directory.
        String rootPath = request.getSession().getServletContext().getRealPath( "/WEB-INF/" );

        String strUeditor = new ActionEnter( request, rootPath ).exec();
        logger.debug("ueditor返回值 = "+strUeditor);
        return strUeditor;
    }
}
