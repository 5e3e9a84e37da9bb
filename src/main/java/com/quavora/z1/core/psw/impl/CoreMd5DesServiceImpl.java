/*
 * Registered as the "md5" password service. encode returns the MD5 hex digest in upper case,
 * always 32 characters, and decode returns null because a hash cannot be reversed.
 */
package com.quavora.z1.core.psw.impl;

import com.quavora.z1.core.psw.CorePswDesService;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Service;

@Service("md5")
public class CoreMd5DesServiceImpl implements CorePswDesService {
    @Override
    public String decode(String psw) throws Exception {
        return null;
    }

    @Override
    public String encode(String psw) throws Exception {
        return DigestUtils.md5Hex(psw).toUpperCase();
    }
}
