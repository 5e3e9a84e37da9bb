/*
 * Declares two export operations, each taking an ExcelModel with the current servlet request and
 * response.
 */
package com.quavora.z1.core.excel;

import com.quavora.z1.core.base.ExcelModel;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExcelService {

    /**
     * Callers need to handle only IOException and InterruptedException here.
     */
    public void executeExport(ExcelModel excelModel,HttpServletRequest request, HttpServletResponse response) throws IOException, InterruptedException;

    /**
     * Declares plain Exception, so callers must catch or rethrow any checked exception.
     */
    public void executeExportUserDef(ExcelModel excelModel,HttpServletRequest request, HttpServletResponse response) throws Exception;

}
