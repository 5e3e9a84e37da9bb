/*
 * Reads a motherboard serial number and a CPU identifier from the local machine, choosing the
 * route by operating system. On Windows each lookup writes a short VBScript that queries WMI to a
 * temp file, runs it through cscript and joins what it prints. On every other system it runs
 * dmidecode through execLinuxCmd, and getSerialNumberLinux picks the value out of the first
 * matching output line. The methods share no state, so they may be called in any order, but each
 * call starts an external process and depends on cscript or dmidecode being runnable.
 */
package com.quavora.z1.core.util;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 硬件信息获取工具类
 *
 */
public class ComputerInfoUtils {
    /**
     * Used only for the Windows board-serial warning and for the failed-lookup error in
     * getSerialNumberLinux.
     */
    private static final Logger logger = LoggerFactory.getLogger(ComputerInfoUtils.class);

    /**
     * is windows
     *
     * @return
     */
    public static boolean isWindows() {
        // commons-lang3 sets this from the os.name system property when SystemUtils loads, so it
        // stays fixed for the life of the JVM.
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    /**
     * 获取主板信息
     *
     * @return
     * @throws Exception
     */
    public static String getMainBord() throws Exception {
        // Any non-Windows system, not just Linux, takes the dmidecode route. The Windows branch
        // returns null when nothing is read, while the other branch throws.
        if (isWindows()) {
            return getMainBordIdWindows();
        } else {
            return getMainBordIdLinux();
        }

    }

    /**
     * 获取cpu序列号
     *
     * @return
     * @throws Exception
     */
    public static String getCpuId() throws Exception {
        // Unlike the board lookup, both branches here throw an Exception when no value is found.
        if (isWindows()) {
            return getCpuIdWindows();
        } else {
            return getCpuIdLinux();
        }

    }

    /**
     * 通过临时vbs脚本获取windows的主板序列号，获取不到时返回null
     *
     * @return
     * @throws Exception
     */
    private static String getMainBordIdWindows() throws Exception {
        String prefix = "zl_mainbordid";
        String suffix = ".vbs";
        // A new temp file per call keeps concurrent calls from sharing one script. deleteOnExit is
        // a fallback for when an exception skips the explicit delete below.
        final File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        FileWriter fw = new java.io.FileWriter(file);

        String vbs =
                "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                        +
                        "Set colItems = objWMIService.ExecQuery _ \n"
                        +
                        "   (\"Select * from Win32_BaseBoard\") \n"
                        +
                        "For Each objItem in colItems \n"
                        +
                        "    Wscript.Echo objItem.SerialNumber \n"
                        +
                        "    exit for  ' do the first cpu only! \n" +
                        "Next \n";

        fw.write(vbs);
        // The writer must be closed before cscript starts, otherwise the script text may not yet
        // be flushed and cscript would run an empty or partial file.
        fw.close();


        // //NoLogo suppresses cscript's banner, so stdout carries only the echoed SerialNumber.
        // The script stops after the first Win32_BaseBoard item.
        Process p = Runtime.getRuntime().exec("cscript //NoLogo " + URLDecoder.decode(file.getPath(), Charsets.UTF_8.name()));
        BufferedReader input =
                new BufferedReader
                        (new InputStreamReader(p.getInputStream()));
        String line = null;
        String mainBordId = "";
        // Lines are joined without separators and the result is trimmed, so one echoed line such
        // as '  ABC ' becomes 'ABC'.
        while ((line = input.readLine()) != null) {
            mainBordId += line;
        }
        input.close();
        // Removed as soon as the output has been read. If an exception occurs earlier, the file
        // stays until JVM exit through deleteOnExit.
        FileUtils.deleteQuietly(file);
        mainBordId = mainBordId.trim();
        // Empty output means no value: this method logs a warning and returns null rather than
        // throwing, so on Windows callers of getMainBord must handle null.
        if (mainBordId.length() <= 0) {
            logger.warn("无法获取到主板序列号");
            return null;
        } else {
            return mainBordId;
        }
    }

    /**
     * 通过临时vbs脚本获取windows的cpu序列号
     *
     * @return
     * @throws Exception
     */
    private static String getCpuIdWindows() throws Exception {
        String prefix = "zl_cupid";
        String suffix = ".vbs";
        final File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        FileWriter fw = new java.io.FileWriter(file);

        String vbs =
                "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                        +
                        "Set colItems = objWMIService.ExecQuery _ \n"
                        +
                        "   (\"Select * from Win32_Processor\") \n"
                        +
                        "For Each objItem in colItems \n"
                        +
                        "    Wscript.Echo objItem.ProcessorId \n"
                        +
                        "    exit for  ' do the first cpu only! \n" +
                        "Next \n";

        fw.write(vbs);
        fw.close();
        // Same cscript pattern as the board lookup, but it queries Win32_Processor.ProcessorId and
        // echoes only the first processor.
        Process process = Runtime.getRuntime().exec("cscript //NoLogo " + URLDecoder.decode(file.getPath(), Charsets.UTF_8.name()));
        BufferedReader input = new BufferedReader
                (new InputStreamReader(process.getInputStream()));
        String line = null;
        String cpuid = "";

        while ((line = input.readLine()) != null) {
            cpuid += line;
        }
        input.close();
        FileUtils.deleteQuietly(file);
        cpuid = cpuid.trim();
        // Unlike the board serial, an empty CPU id is treated as an error.
        if (cpuid.length() <= 0) {
            throw new Exception("无法获取CPU序列号");
        } else {
            return cpuid;
        }
    }

    /**
     * 获取linux的主板序列号
     *
     * @return
     */
    private static String getMainBordIdLinux() throws Exception {
        // 不经过shell执行，按行过滤由getSerialNumberLinux完成
        String mainboardNumber = getSerialNumberLinux("dmidecode", "Serial Number", ":");
        // Holds the text after the first ':' on the first line of plain dmidecode output that
        // contains 'Serial Number', whatever section that line belongs to, with its leading space
        // kept.
        return mainboardNumber;
    }

    /**
     * 获取cpu id
     *
     * @return
     * @throws Exception
     */
    private static String getCpuIdLinux() throws Exception {
        // 不经过shell执行，按行过滤由getSerialNumberLinux完成
        String cpuid = getSerialNumberLinux("dmidecode -t processor", "ID", ":");
        // 'ID' is matched as a substring, so the first line of 'dmidecode -t processor' that
        // contains those two letters anywhere is used.
        return cpuid;
    }

    /**
     * 执行linux的命令并返回结果
     *
     * @param cmd
     * @return
     */
    public static String execLinuxCmd(String cmd) throws Exception {
        String result = "";
        Runtime runtime = Runtime.getRuntime();
        // Runtime.exec(String) splits cmd on whitespace and starts the program directly, so
        // quotes, pipes or redirections in cmd reach it as literal arguments.
        Process process = runtime.exec(cmd);
        // 获取命令的正常输出
        InputStream in = process.getInputStream();
        StringBuffer buffer = new StringBuffer();
        // 读取结果字节
        byte b[] = new byte[8192];
        int len = -1;
        // Reads stdout to end of stream in 8192-byte chunks, decoding each chunk with the platform
        // default charset. stderr is not read here.
        while ((len = in.read(b)) != -1) {
            buffer.append(new String(b, 0, len));
        }
        // in输入完毕后，关闭流
        in.close();
        // 杀掉进程
        process.destroy();
        // The exit status is never consulted, so a command that fails returns whatever it wrote to
        // stdout, possibly an empty string.
        result = buffer.toString();
        return result;
    }


    /**
     * 通过cmd指令获取设备的序列号信息
     *
     * @param record      记录所在的哪一行的信息
     * @param splitSymbol 获取record位置之后的值
     * @return
     * @throws Exception
     */
    public static String getSerialNumberLinux(String cmd, String record, String splitSymbol) throws Exception {
        String result = execLinuxCmd(cmd);
        // Output is split on '\n' and each line is trimmed, which also removes a trailing '\r'.
        String[] arr = result.split("\n");
        for (String str : arr) {
            String tmp = str.trim();
            // The first line containing record is taken, and splitSymbol is a regular expression.
            // For example, 'Serial Number: ABC' split on ':' gives ['Serial Number', ' ABC'], and
            // ' ABC' is returned untrimmed. A line such as 'Serial Number:' splits to one element,
            // so the search moves on to later lines.
            if (tmp.indexOf(record) != -1) {
                String[] sn = tmp.split(splitSymbol);
                if (sn.length > 1) {
                    return sn[1];
                }
            }
        }
        logger.error("cmd = {}, record = {}, splitSymbol = {},无法获取指定的序列号", cmd, record, splitSymbol);

        // Reached only when no line matched with a value after the separator.
        throw new Exception("无法获取指定的序列号信息");
    }

    /**
     * Manual check that times both lookups together and prints them. On Windows a missing board
     * serial prints as 'null', while a missing CPU id goes to the stack trace.
     */
    public static void main(String[] args) {
        try {
            long startTime = System.currentTimeMillis();
            String mainBordId = getMainBord();
            String cpuId = getCpuId();
            long endTime = System.currentTimeMillis();
            System.out.println("main bord id:" + mainBordId);
            System.out.println("cpu id:" + cpuId);
            System.out.println("cost time = " + (endTime - startTime) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
