/*
 * Registered as the "sm2" password service, it encrypts with the public key and decrypts with the
 * private key through SM2Util. Both keys are injected from the security.sm2 configuration
 * properties.
 */
package com.quavora.z1.core.psw.impl;

import com.quavora.z1.core.psw.CorePswDesService;
import com.quavora.z1.core.util.SM2Util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("sm2")
public class CoreSm2DesServiceImpl implements CorePswDesService {
    @Value("${security.sm2.privatekey}")
    public String sm2_privatekey;// 私钥

    @Value("${security.sm2.publickey}")
    public String sm2_publickey;// 公钥

    @Override
    public String decode(String psw) throws Exception {
        return SM2Util.decrypt(psw, sm2_privatekey);
    }

    @Override
    public String encode(String psw) throws Exception {
        return SM2Util.encrypt(psw, sm2_publickey);
    }
}
