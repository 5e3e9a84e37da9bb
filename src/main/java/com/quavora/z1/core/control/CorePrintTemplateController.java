package com.quavora.z1.core.control;

import com.quavora.z1.core.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Maps /PrintTemplate; this class declares no handlers of its own, so it serves only what
 * BaseController provides.
 */
@Controller
@RequestMapping("/PrintTemplate")
public class CorePrintTemplateController extends BaseController{
}
