/*
 * Empty base for SSO controllers that only inherits BaseController.
 */
package com.quavora.z1.core.sso.common;

import com.quavora.z1.core.base.BaseController;

public class SsoClientController extends BaseController {

}
