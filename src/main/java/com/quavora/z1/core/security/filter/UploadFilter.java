/*
 * Servlet filter that rejects multipart uploads whose file extensions are not in a list set by the
 * "exts" init parameter. init fills the list once. doFilter then lets non-multipart requests
 * through, or every request when the list holds "*". Otherwise it resolves the request through the
 * MultipartResolver bean and checks each named file with checkUploadFileExt before passing the
 * request on.
 */
package com.quavora.z1.core.security.filter;

import com.google.common.base.Splitter;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.FileUitls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;

/**
 * 上传文件扩展名检查
 *
 */
public class UploadFilter implements Filter {

    // 允许上传的文件扩展名
    private List<String> exts = new ArrayList<String>();

    public UploadFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String extsStr = filterConfig.getInitParameter("exts");
        // Splitting " doc, , pdf " yields [doc, pdf], because items are trimmed and empty ones
        // dropped; this trimming is also what lets a configured " * " match the "*" test in
        // doFilter.
        exts.addAll(Splitter.on(',').trimResults().omitEmptyStrings().splitToList(extsStr));
    }

    /**
     * Returns true only when the extension FileUitls extracts from fileName equals some configured
     * entry, ignoring case, so "DOC" and "doc" are treated alike; an empty list makes every file
     * fail.
     */
    public Boolean checkUploadFileExt(String fileName) {
        String ext = FileUitls.getFileNameExt(fileName);
        for (String s : exts) {
            if (s.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        if (exts.contains("*")) {
            chain.doFilter(request, response);
            return;
        }

        // Only HTTP requests with multipart content are inspected; forms without files and
        // non-HTTP requests skip the resolver.
        if (!(request instanceof HttpServletRequest) || !ServletFileUpload.isMultipartContent((HttpServletRequest) request)) { // 不是上传请求，不校验，交给下一个filter
            chain.doFilter(request, response);
            return;
        }

        MultipartResolver resolver = Context.getInstance().getBean(MultipartResolver.class);
        MultipartHttpServletRequest multiRequest = resolver.resolveMultipart((HttpServletRequest) request);
        Iterator<String> iterator = multiRequest.getFileNames();
        while (iterator.hasNext()) {
            MultipartFile multiFile = multiRequest.getFile(iterator.next());
            // A file field left empty has a blank original name and is skipped rather than
            // rejected.
            if (multiFile != null && StringUtils.isNotBlank(multiFile.getOriginalFilename())) {
                if (!checkUploadFileExt(multiFile.getOriginalFilename())) {
                    // Thrown before chain.doFilter, so a single disallowed file aborts the whole
                    // request.
                    throw new ServletException("上传的文件类型不在服务器的白名单内。请联系系统管理员");
                }
            }
        }
        // The original request, not the resolved multipart wrapper, is what goes down the chain.
        chain.doFilter(request, response);
    }

}
