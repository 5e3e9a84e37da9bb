/*
 * Paging interceptor hooked into StatementHandler.prepare. Building an instance registers one
 * processor per supported database with the shared PluginProcessorBuilder registry. Each
 * intercepted call reads the database type from the connection metadata and hands the whole
 * invocation to the processor registered for that type. The static defaults are public and
 * mutable, so a change made by any caller is shared by every thread.
 */
package com.quavora.z1.core.mybatis;

import com.quavora.z1.core.mybatis.processor.DM;
import com.quavora.z1.core.mybatis.processor.DbPluginProcessorBase;
import com.quavora.z1.core.mybatis.processor.JC;
import com.quavora.z1.core.mybatis.processor.MsSql;
import com.quavora.z1.core.mybatis.processor.MySql;
import com.quavora.z1.core.mybatis.processor.Oracle;
import com.quavora.z1.core.mybatis.processor.PG;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.springframework.stereotype.Component;

/**
 * MyBatis 分页拦截器：拦截 StatementHandler.prepare，按当前连接的数据库类型
 * 取 PluginProcessorBuilder 中注册的处理器（mysql/oracle/pg/sqlserver/dm/jc）完成分页
 */
@Component
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class PagingPluginEx extends PagingPlugin {

	/** 默认页码 */
	public static Integer defaultPage = 1;
	/** 默认每页条数 */
	public static Integer defaultPageSize = 10;
	/** 默认是否检查页码超出总页数 */
	public static Boolean defaultCheckFlag = false;
	/** 默认统计总数时是否去掉 order by */
	public static Boolean defaultCleanOrderBy = true;

	public PagingPluginEx() {
		DbPluginProcessorBase[] processors = { new MySql(), new Oracle(), new PG(), new MsSql(), new DM(), new JC() };
		for (DbPluginProcessorBase processor : processors) {
			// Each processor gets a back-reference to this interceptor before it is registered, so
			// the registry only holds processors that can reach their plugin.
			processor.setPlugin(this);
			PluginProcessorBuilder.regeditProcessor(processor);
		}
	}

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Connection connection = (Connection) invocation.getArgs()[0];
		String dbType = UtilServiceImpl.getDBType(connection.getMetaData());
		// Dispatch works only if a processor was registered under the exact type string that
		// getDBType returns for this connection.
		return PluginProcessorBuilder.getProcessor(dbType).intercept(invocation);
	}
}
