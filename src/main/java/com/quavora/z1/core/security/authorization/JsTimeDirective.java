/*
 * A FreeMarker directive that writes the url attribute followed by "?t=" and the last-modified
 * time of the matching file, so that browsers refetch a script or stylesheet after it changes.
 * Each url is resolved to a filesystem path once and remembered in a per-instance map.
 */
package com.quavora.z1.core.security.authorization;

import com.google.common.collect.Maps;
import com.quavora.z1.core.util.FileUitls;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 返回js或css地址拼接的时间戳（通过js或css时间的长整形）
 * <@kdy.jstime url='/js'></@kdy.jstime>
 * <script src="${scriptpath}/jquery/jquery-1.9.1.min.js<@kdy.jstime url='/js/jquery/jquery-1.9.1.min.js'></@kdy.jstime>"></script>
 */
public class JsTimeDirective implements TemplateDirectiveModel {

    /**
     * This maps a url to its resolved file path. It grows with each distinct url and is never
     * cleared, so a path resolved once is reused even if the file later moves.
     */
    private  Map<String,String> cachePaths = Maps.newHashMap();

    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars,
                        TemplateDirectiveBody body) throws TemplateException, IOException {
        // The url attribute is required; the string is taken from the model's toString.
        String jsPath = params.get("url").toString();
        String filePath = "";
        // The current time is kept only when resolving or reading the file throws.
        long time = System.currentTimeMillis();
        try {
            if(cachePaths.containsKey(jsPath)){
                filePath = cachePaths.get(jsPath);
            }else{
                filePath = FileUitls.getClassRealPath(jsPath);
                cachePaths.put(jsPath, filePath);
            }
            File f = new File(filePath);
            // lastModified returns 0 for a missing file without throwing, so an unresolvable file
            // gives "?t=0", not the current time.
            time = f.lastModified();
        }catch (Exception e){
            e.printStackTrace();
        }

        Writer write = env.getOut();
        // Example: url '/js/a.js' with lastModified 1700000000000 writes
        // "/js/a.js?t=1700000000000". The url itself is part of the output.
        write.write(jsPath+"?t="+String.valueOf(time));
        if (body != null) body.render(write);
    }

}
