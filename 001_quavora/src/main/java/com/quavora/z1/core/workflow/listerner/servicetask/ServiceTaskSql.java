package com.quavora.z1.core.workflow.listerner.servicetask;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.impl.el.FixedValue;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.workflow.listerner.TaskListenerBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class ServiceTaskSql extends TaskListenerBase {

    private static final long serialVersionUID = 1L;
    public static final String DESC = "[自动任务]-通过sql选择会签人员的策略";
    public static final String HELP = "通过sql选择会签人员的策略";;

    @Override
    public void doJavaDelegate(DelegateExecution execution) {
        String sqlText = (String) sql.getValue(execution);
        for(String key : execution.getVariables().keySet()){
            String varname = "#{"+key+"}";
            if(sqlText.contains(varname)){
                sqlText = sqlText.replace("'"+varname+"'", varname).replace(varname, ":"+key);  // 变量值作为参数绑定
            }
        }
        // 同 CoreOrgService.getVaAssignByExecSql：第一列的列名 -> 各行第一列的值
        final Multimap<String, String> assigneds = ArrayListMultimap.create();
        new NamedParameterJdbcTemplate(Context.getApplicationContext().getBean(JdbcTemplate.class)).query(sqlText, execution.getVariables(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                assigneds.put(rs.getMetaData().getColumnName(1), rs.getString(1));
            }
        });
        for(String variableName : assigneds.keySet()){
            execution.setVariable(variableName, Lists.newArrayList(assigneds.get(variableName)));  // 能序列化保存的列表
        }
    }

    private FixedValue sql;

    public FixedValue getSql() {
        return sql;
    }

    public void setSql(FixedValue sql) {
        this.sql = sql;
    }

}
