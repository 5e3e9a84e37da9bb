/*
 * Validates a license file against the local machine and offers further checks based on its
 * contents. getLicenseEntry loads license.lic and quavora.cer from the class path. It decrypts the
 * license with the certificate's public key, verifies a trailing 32-character MD5 signature and
 * parses the rest as JSON into a License, which the other checks use. checkLicense compares the
 * license's machine code with codes built by getMachineCode from the MAC, main board and CPU
 * identifiers. It then accepts permanent licenses or tests the expiry time. getMachineCode caches
 * its codes in static fields until reset clears them.
 */
package com.quavora.z1.core.security.license;

import com.alibaba.fastjson.JSON;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.BdOrg;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.License;
import com.quavora.z1.core.security.service.CoreOrgService;
import com.quavora.z1.core.security.service.CoreUserService;
import com.quavora.z1.core.util.CertificateUtils;
import com.quavora.z1.core.util.ComputerInfoUtils;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.codec.Charsets;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseService {
    private static final Logger logger = LoggerFactory.getLogger(LicenseService.class);
    public static final String ZL_PUBLIC_CER = "quavora.cer";
    public static final String ZL_LICENSE = "license.lic";

    /**
     * Count of trailing characters of the decrypted license that hold its MD5 signature;
     * everything before them is the JSON body.
     */
    private static final int SIGN_LENGTH = 32;// 签名字符串长度md5 长度

    /**
     * Set to null by reset; no other method here reads or writes it.
     */
    public static Boolean bLicense = null;

    /**
     * Dash-grouped hash of the MAC, main board and CPU identifiers, filled by getMachineCode;
     * checkLicense reads this field directly, so getMachineCode has to run first.
     */
    private static String globalMachineCode = null;

    /**
     * Second hash, assigned after globalMachineCode and returned by getMachineCode; once it is
     * non-blank, later calls return it without touching the hardware.
     */
    private static String globalMachineCodeExceptMac = null;

    /**
     * 获取license内容
     */
    public static InputStream getLicenseInfo() {
        return  null;
    }

    /**
     * 检查license
     */
    public static boolean checkLicenseB() {
        // A null path makes getLicenseEntry fall back to license.lic on the class path.
        RetVo retVo = checkLicense(null);
        if (RetVo.retstate.OK == retVo.getState()) {
            return true;
        }
        return false;
    }

    /**
     * Reports failures as an ERROR RetVo instead of throwing. A missing or tampered file, a
     * hardware lookup error or an unparseable expiry all end in the catch block, with the
     * exception message appended.
     */
    public static RetVo checkLicense(String licpath) {
        String msg = null;
        try {
            License license = getLicenseEntry(licpath);
            // Only a type equal to "free", ignoring case, skips the machine binding; a null type
            // is checked like any paid license.
            if (license.getType() == null || !license.getType().equalsIgnoreCase("free")) {
                // 检查机器码
                String machineCode = LicenseService.getMachineCode();
                // The call to getMachineCode also fills globalMachineCode, which the right-hand
                // test reads. By Java precedence the condition is (code differs and exceptMac is
                // false) or (globalMachineCode differs).
                if (!machineCode.equals(license.getMachineCode()) && !license.isExceptMac()
                        || !globalMachineCode.equals(license.getMachineCode())) {
                    msg = "5o6I5p2D5aSx6LSl77ya5py65Zmo56CB5LiN5LiA6Ie0";
                    return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
                }
            }
            // 永久授权 1
            String licensePermanence = "1";
            // A licenseType of "1" returns OK before the expiry field is read, so such a license
            // needs no expiry time.
            if (null != license.getLicenseType() && licensePermanence.equals(license.getLicenseType())) {
                msg = "bGljZW5zZeaOiOadg+mAmui/hw==";
                return RetVo.getNewInstance(RetVo.retstate.OK, EncrptUtils.decryptByBase64(msg) + " [" + license.getTypeStr() + "]",
                        null);
            }

            // 检查失效日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The expiry text must follow the pattern above; any other format, or a null value,
            // throws and is reported through the catch block.
            Date date = sdf.parse(license.getLicenseExpireTime());
            Date now = new Date();

            // An expiry equal to the current millisecond already counts as expired.
            if (date.getTime() <= now.getTime()) {
                msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7blt7Lov4fmnJ8=";
                return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);

            }
            // The OK message names the license type, or "common" when the type is null.
            String licType = "common";
            if (license.getType() != null) {
                licType = license.getType();
            }
            msg = "bGljZW5zZeaOiOadg+mAmui/hw==";
            return RetVo.getNewInstance(RetVo.retstate.OK, EncrptUtils.decryptByBase64(msg) + "[" + licType + "]", null);

        } catch (Exception e) {
            msg = "5o6I5p2D5aSx6LSl77ya5o6I5p2D6aqM6K+B5Y+R55Sf5byC5bi4";
            // Decoding can fail as well; in that case msg keeps its encoded text without the
            // cause, and the decoding error is logged.
            try {
                msg = EncrptUtils.decryptByBase64(msg) + " " + e.getMessage();
            } catch (Exception e2) {
                logger.error("curlicense", e2);
            }
            return RetVo.getNewInstance(RetVo.retstate.ERROR, msg, null);
        }

    }

    /**
     * 获取本机Mac地址
     * 
     * @return mac string
     * @throws Exception
     */
    public static String getMac() throws Exception {
        // Takes the first interface that is neither loopback nor virtual and has a hardware
        // address, so the result depends on the order NetworkInterface lists them. The hex string
        // is cut into pairs, for example "0a1b2c3d4e5f" becomes "0A-1B-2C-3D-4E-5F". Returns null
        // when no interface qualifies.
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // 排除回环接口和虚拟接口
                if (networkInterface.isLoopback() || networkInterface.isVirtual()) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (null != mac && mac.length > 0) {
                    String hexStr = StringUtils.bytesToHexStr(mac);
                    String macAddr = getSplitString(hexStr, "-", 2);
                    return macAddr.toUpperCase();
                }
            }
            // 找不到正确的mac地址
            return null;
        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception whose message ends with the cause's
            // message.
            String msg = "6I635Y+W5pyN5Yqh5ZmoTWFj5Zyw5Z2A5byC5bi477ya";
            throw new Exception(EncrptUtils.decryptByBase64(msg) + e.getMessage());
        }
    }

    /**
     * @param str 要拼接的字符串
     * @param split 分隔符
     * @param length 每length位一组
     * @return
     * @desc 获取机器拼接后的机器码
     */
    private static String getSplitString(String str, String split, int length) {
        // Inserts the separator every length characters and then keeps only full-length groups, so
        // a short tail is dropped. For example, "abcdefghij" with length 4 becomes "abcd-efgh-ij"
        // and then "abcd-efgh".
        int len = str.length();
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i % length == 0 && i > 0) {
                temp.append(split);
            }
            temp.append(str.charAt(i));
        }
        // String.split treats split as a regular expression, which works for "-" as used by both
        // callers.
        String[] attrs = temp.toString().split(split);
        StringBuilder finalMachineCode = new StringBuilder();
        for (String attr : attrs) {
            if (attr.length() == length) {
                finalMachineCode.append(attr).append(split);
            }
        }
        // Strips the final separator; when no group reaches full length, for example an input
        // shorter than length, the builder is empty and substring(0, -1) throws.
        String result = finalMachineCode.toString().substring(0, finalMachineCode.toString().length() - 1);
        return result;
    }

    /**
     * 获取机器码
     */
    public static synchronized String getMachineCode() throws Exception {
        // The cache test uses the code assigned last, so a non-blank value means both codes have
        // already been computed.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(globalMachineCodeExceptMac)) {
            return globalMachineCodeExceptMac;
        }
        // A HashSet drops duplicate identifiers, and its toString order, not insertion order, is
        // the text that gets hashed; a null MAC is added as an element too.
        Set<String> result = new HashSet<String>();
        String mac = getMac();
        result.add(mac);

        // Only the main board and CPU lookups are timed; the duration goes to the debug log.
        long start = System.currentTimeMillis();

        String mainBordId = ComputerInfoUtils.getMainBord();
        String cpuId = ComputerInfoUtils.getCpuId();

        long end = System.currentTimeMillis();

        logger.debug("======cost = {}ms=======", end - start);

        // A blank main board id is left out, while the CPU id is added whatever its value.
        if (StringUtils.isNotBlank(mainBordId)) {
            result.add(mainBordId);
        }
        result.add(cpuId);

        String code = EncrptUtils.md5CodeForLicense(result.toString());
        // Groups the hash in fours, so a 32-character MD5 becomes eight four-character groups
        // joined by dashes.
        globalMachineCode = getSplitString(code, "-", 4);

        result.remove(0);

        code = EncrptUtils.md5CodeForLicense(result.toString());
        globalMachineCodeExceptMac = getSplitString(code, "-", 4);

        // 系统初始化过程中，记录机器码信息
        if (Context.getInstance().utilService.isSystemInit()) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("Mac:").append(mac).append(";");
            msgBuilder.append("mainBordId:").append(mainBordId).append(";");
            msgBuilder.append("cpuId:").append(cpuId).append(";");
            msgBuilder.append("machineCode:").append(globalMachineCode);
            Context.getInstance().logService.log(msgBuilder.toString(), "机器码信息", "License授权", (short) 1);
        }

        return globalMachineCodeExceptMac;
    }

    /**
     * Clears every cached value so the next getMachineCode call recomputes from the hardware;
     * being synchronized like getMachineCode, it cannot interleave with a computation.
     */
    public static synchronized void reset() {
        bLicense = null;
        globalMachineCode = null;
        globalMachineCodeExceptMac = null;
    }

    /**
     * 检查所属系统
     * 
     * @param suosxt
     * @return
     * @throws Exception
     */
    public static RetVo checkLicenseSuosxt(String suosxt) throws Exception {
        // A blank system name is an error. A license with blank content accepts any name.
        // Otherwise the name must appear as a substring of the content, ignoring case, so content
        // "ABC,XYZ" accepts "xy".
        if (org.apache.commons.lang3.StringUtils.isBlank(suosxt)) {
            String msg = "5qCh6aqM5YaF5a655LiN6IO95Li656m6";
            return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
        }
        // Unlike checkLicense, file, decryption and signature failures propagate to the caller as
        // exceptions.
        License license = getLicenseEntry(null);
        String content = license.getContent();
        // 授权内容为空时不校验
        if (org.apache.commons.lang3.StringUtils.isBlank(content)) {
            return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
        }
        // 检查所属系统
        if (!content.toUpperCase().contains(suosxt.toUpperCase())) {
            String msg = "bGlj5o6I5p2D5YaF5a655LiN6YCa6L+H";
            return RetVo.getNewInstance(RetVo.retstate.ERROR, EncrptUtils.decryptByBase64(msg), null);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);

    }

    private void doScript(String script, Map<String, Object> objects) throws Exception {
        Context.getInstance().scriptEngineService.evalGroovyScript(script, objects);
    }

    /**
     * Returns sysName unchanged unless the license type is exactly "free" (case-sensitive here,
     * unlike checkLicense), which replaces it with a fixed decoded name. A license that fails to
     * load also replaces it.
     */
    public static String getSysName(String sysName) {
        String ret = sysName;
        try {
            License lic = getLicenseEntry(null);
            if (lic.getType() != null && lic.getType().equals("free")) {
                ret = EncrptUtils.decryptByBase64("5b+r5pCt56eR5oqA5bmz5Y+w6K+V55So54mI");
            }

        } catch (Exception e) {
            try {
                ret = EncrptUtils.decryptByBase64("快搭平台试用版-授权未通过");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Skipped when the license has no type or no org limit. The count from CoreOrgService must
     * exceed the limit plus one to throw: with a limit of 10, a count of 11 passes and 12 throws.
     */
    public static void checkAddOrg(BdOrg org) throws Exception {
        License lic = getLicenseEntry(null);
        if (lic.getType() == null || lic.getMaxOrg() == null) {
            return;
        }
        CoreOrgService coreOrgService = Context.getInstance().getBean(CoreOrgService.class);
        Integer orgCount = coreOrgService.getOrgTotalCount();
        if (lic.getMaxOrg() != null && orgCount > lic.getMaxOrg() + 1) {
            throw new Exception(lic.getTypeStr() + EncrptUtils.decryptByBase64("5o6I5p2D5LiN5YWB6K646LaF6L+H5py65p6E5pWwOg==") + lic.getMaxOrg());
        }
    }

    /**
     * Same rule as checkAddOrg, applied to the user total from CoreUserService and the license's
     * user limit; with a limit of 5, a count of 7 throws.
     */
    public static void checkAddUser(CoreUser user) throws Exception {
        License lic = getLicenseEntry(null);
        if (lic.getType() == null || lic.getMaxUser() == null) {
            return;
        }
        CoreUserService coreUserService = Context.getInstance().getBean(CoreUserService.class);
        Integer userCount = coreUserService.getUserTotalCount();
        if (lic.getMaxUser() != null && userCount > lic.getMaxUser() + 1) {
            throw new Exception(lic.getTypeStr() + EncrptUtils.decryptByBase64("5o6I5p2D5LiN5YWB6K646LaF55So5oi35pWwOg==") + lic.getMaxUser());
        }
    }

    /**
     * A null entity, type or allowModSysIcon skips the check. Otherwise property k is read through
     * BeanUtils. For the three fixed keys below, any allowModSysIcon value other than 1 throws;
     * every other key passes.
     */
    public static void checkModifySysOpt(Object coreSysOptEnt) throws Exception {
        License lic = getLicenseEntry(null);
        if (lic.getType() == null || lic.getAllowModSysIcon() == null || coreSysOptEnt == null) {
            return;
        }
        String key = BeanUtils.getProperty(coreSysOptEnt, "k");

        if ("CAAB580980C74A169D8AFEB418ABB5AA".equalsIgnoreCase(key) || "D9D9033598B54FD794995DA742A58A40".equalsIgnoreCase(key)
                || "A6C43516126647FABF74AF223AFC9F1B".equalsIgnoreCase(key)) {
            if (lic.getAllowModSysIcon() != null && lic.getAllowModSysIcon() != 1) {
                throw new Exception(EncrptUtils.decryptByBase64("5pys5o6I5p2D5LiN5YWB6K645L+u5pS555m75b2V6IOM5pmvLOezu+e7n+Wbvuaghyzns7vnu5/lkI3np7A="));
            }
        }

    }

    /**
     * A blank licpath falls back to license.lic, resolved in the same way as the certificate. Both
     * must be existing regular files, or an exception is thrown before anything is read.
     */
    public static License getLicenseEntry(String licpath) throws Exception {
        // 获取证书和授权文件路径
        String cerFilePath = FileUitls.getClassRealPath(ZL_PUBLIC_CER);
        if (org.apache.commons.lang3.StringUtils.isBlank(licpath)) {
            licpath = FileUitls.getClassRealPath(ZL_LICENSE);
        }

        File cerFile = new File(cerFilePath);
        File licenseFile = new File(licpath);
        String msg = "";
        if (!cerFile.exists() || cerFile.isDirectory()) {
            msg = "5o6I5p2D5aSx6LSl77yaemhlbGluZy5wdWJrZXnlhazpkqXor4HkuabkuI3lrZjlnKg=";
            throw new Exception(EncrptUtils.decryptByBase64(msg));
        }
        if (!licenseFile.exists() || licenseFile.isDirectory()) {
            msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7bkuI3lrZjlnKg=";
            throw new Exception(EncrptUtils.decryptByBase64(msg));
        }

        // 开始读取license.lic文件
        String encrptContent = FileUtils.readFileToString(licenseFile, Charsets.UTF_8);
        // 使用公钥证书解密
        String decryptLicenseContent = CertificateUtils.decryptByPublicKey(encrptContent, cerFilePath);
        // 签名字符串长度为32
        int index = decryptLicenseContent.length() - SIGN_LENGTH;
        // The decrypted text must be longer than the signature. With 100 characters, index 68
        // splits it into a 68-character body and a 32-character signature. Text of 32 characters
        // or fewer is rejected.
        if (index <= 0) {
            msg = "5o6I5p2D5aSx6LSl77yabGljZW5zZS5saWPmjojmnYPmlofku7blt7LmjZ/lnY8=";
            throw new Exception(EncrptUtils.decryptByBase64(msg));
        }
        String sign = decryptLicenseContent.substring(index);
        String licenseContent = decryptLicenseContent.substring(0, index);
        // The signature must equal the MD5 of the body exactly, including letter case.
        if (!sign.equals(EncrptUtils.md5CodeForLicense(licenseContent))) {
            msg = "5o6I5p2D5aSx6LSl77ya562+5ZCN5LiN5LiA6Ie0";
            throw new Exception(EncrptUtils.decryptByBase64(msg));
        }

        // The verified body is JSON, mapped onto License by fastjson.
        return JSON.parseObject(licenseContent, License.class);

    }

}
