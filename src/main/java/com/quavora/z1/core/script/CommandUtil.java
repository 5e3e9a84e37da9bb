/*
 * Runs one command line through cmd /c on Windows or /bin/sh -c elsewhere, then gathers its
 * output. execute logs the command, sets an optional working directory and extra Path entry,
 * starts the process, and drains stdout and stderr on two threads while waiting up to the timeout.
 * A timed-out process is killed. Every failure, including the time-out, reaches the caller wrapped
 * in one generic exception that keeps the original as its cause.
 */
package com.quavora.z1.core.script;

import com.quavora.z1.core.context.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 命令执行类的简单封装 CommandUtil.java
 *
 */
public class CommandUtil {
    /**
     * When returned by execute, isSuccess is always true, because the time-out path throws instead
     * of returning; a non-zero exit code does not change it.
     */
    public static class ExeInfo {
        private String info;
        private boolean isSuccess;
        private String error;

        ExeInfo(String info, String err, boolean isSuccess) {
            this.info = info;
            this.isSuccess = isSuccess;
            this.error = err;
        }

        public boolean getResultCode() {
            return isSuccess;
        }

        public void setResultCode(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getOutputMessage() {
            return info.toString();
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }

    /**
     * 执行命令行
     *
     * @param command 命令行
     * @return ExeInfo
     * @throws Exception e
     */
    public static ExeInfo execute(String command) throws Exception {
        // Uses no extra Path entry, the current working directory, GBK decoding and a 30-second
        // timeout.
        return execute(command, null, null, "GBK", 30);
    }

    /**
     * 执行命令行
     *
     * @param command 命令行
     * @param path    命令行PATH参数
     * @param dir     执行命令行的路径
     * @param chartSet    读取内容的字符集
     * @param timeOut 超时时间(秒)
     * @return ExeInfo
     */
    public static ExeInfo execute(String command, String path, String dir, String chartSet, Integer timeOut) throws Exception {
        String[] commands = new String[3];
        // Detection checks whether os.name contains WIN in any case; for example, "Windows 10"
        // selects cmd /c.
        if (System.getProperty("os.name").toUpperCase().contains("WIN")) {
            commands[0] = "cmd";
            commands[1] = "/c";
        } else {
            commands[0] = "/bin/sh";
            commands[1] = "-c";
        }
        // The whole command is passed as one argument, so the shell, not ProcessBuilder, splits it
        // and handles pipes and redirections.
        commands[2] = command;
        ProcessBuilder pbuilder = new ProcessBuilder(commands);
        Context.getInstance().logService.log("执行命令:[" + command + "]", "", "", (short) 1);

        if (dir != null) {
            File dirfile = new File(dir);
            pbuilder.directory(dirfile);
        }
        if (path != null && !path.trim().isEmpty()) {
            // Appends after the inherited Path value with a semicolon: C:\bin plus D:\tools gives
            // C:\bin;D:\tools. If the Path key is absent, the front becomes the text null.
            pbuilder.environment().put("Path", String.format("%s;%s", pbuilder.environment().get("Path"), path));
        }
        final Process process = pbuilder.start();
        boolean isSuccess = false;
        String errsb,infosb;
        try {
            // 两个输出流同时读取, 以免一方写满管道时进程与调用方互相等待; 超时按 waitFor 计, 超时即结束进程
            FutureTask<String> err = new FutureTask<>(() -> getError(process, chartSet));
            FutureTask<String> info = new FutureTask<>(() -> getResult(process, chartSet));
            new Thread(err).start();
            new Thread(info).start();
            isSuccess = process.waitFor(timeOut, TimeUnit.SECONDS);
            if (!isSuccess) {
                process.destroyForcibly();
                throw new Exception("命令执行超时");
            }
            errsb = err.get();
            infosb = info.get();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("命令执行发生错误", e);
        }
        return new ExeInfo(infosb, errsb, isSuccess);
    }


    /**
     * Keeps whole lines while the buffer holds fewer than 2000 characters, so the result can
     * overrun by one line. At 1990 characters, a 50-character line is still added, giving 2041.
     */
    static String getResult(Process process,String chartSet) throws IOException, InterruptedException {
        StringBuffer info = new StringBuffer();
        InputStream inputStream = process.getInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, chartSet);
        BufferedReader rd = new BufferedReader(inputStreamReader);
        String line;
        while ((line = rd.readLine()) != null) {
            // 输出只保留前约2000个字符,其余内容仍读取以免进程阻塞
            if (info.length() < 2000)
                info.append(line).append("\n");
        }
        return info.toString();
    }
    /**
     * Keeps all of stderr with no cap and joins lines without a separator, so line breaks are
     * lost.
     */
    static String getError(Process process,String chartSet) throws IOException, InterruptedException {
        BufferedReader input = new BufferedReader(new InputStreamReader(process.getErrorStream(),chartSet));
        StringBuffer errsb = new StringBuffer();
        String line = null;
        while ((line = input.readLine()) != null) {
            errsb.append(line);
        }
        return errsb.toString();
    }
}
