/*
 * Exports SQL query results to CSV files and reads CSV files back. The select methods borrow a
 * connection from the Spring-managed DataSource, run the query and pass the ResultSet to the
 * three-argument overloads, which all funnel into the five-argument resultSetToCSVFile. That
 * method converts each column by its JDBC type, can drop the last column or append an MD5 column,
 * and returns the generated path and row count. The parse methods use univocity to read a file
 * into string rows or beans, and writeCsvFile writes a list of maps through a title-to-key column
 * map.
 */
package com.quavora.z1.core.util;

import com.quavora.z1.core.context.Context;
import com.univocity.parsers.common.processor.BeanListProcessor;
import com.univocity.parsers.common.processor.RowListProcessor;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class CsvUtils {
	/**
	 * Header name of the extra column written when isMd5 is true.
	 */
	private final static String MD5_COLUMNNAME = "MD5";
	
	/**
	 * 执行SQL返回一个CSV文件
	 * @param sql
	 * @param outFileDir
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> selectToCSVFile(String sql, String outFileDir, String encoding) throws SQLException, IOException{
		Statement stmt = null;
		Connection con=null;
		DataSource dataSource = null;
		try {
			// The DataSource is looked up from the application context on every call.
			// DataSourceUtils returns the connection bound to the current Spring transaction if
			// there is one, otherwise a new one.
			dataSource=Context.getApplicationContext().getBean(DataSource.class);
			con=DataSourceUtils.getConnection(dataSource);
			stmt=con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			return resultSetToCSVFile(outFileDir, rs,encoding);
		} finally{
			// Closing the statement also closes its ResultSet. The connection is released only
			// when the bean lookup succeeded, because releaseConnection needs the DataSource that
			// supplied it.
			JdbcUtils.closeStatement(stmt);
			//从ConnectionHolder中线程变量中释放连接
			if(dataSource!=null)
				DataSourceUtils.releaseConnection(con, dataSource);
		}
		
	}
	/**
	 * Same as selectToCSVFile, except that the last result column is left out of the file (isPage
	 * = true).
	 */
	public static Map<String, Object> selectToCSVFilePage(String sql, String outFileDir, String encoding) throws SQLException, IOException{
		Statement stmt = null;
		Connection con=null;
		DataSource dataSource = null;
		try {
			dataSource=Context.getApplicationContext().getBean(DataSource.class);
			con=DataSourceUtils.getConnection(dataSource);
			stmt=con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			return resultSetToCSVFilePage(outFileDir, rs,encoding);
		} finally{
			JdbcUtils.closeStatement(stmt);
			//从ConnectionHolder中线程变量中释放连接
			if(dataSource!=null)
				DataSourceUtils.releaseConnection(con, dataSource);
		}
		
	}

	
	public static Map<String, Object> resultSetToCSVFile(String outFileDir,
			ResultSet rs,String encoding) throws SQLException, IOException{
		return resultSetToCSVFile(outFileDir,rs,encoding,false,false);
	}
	
	public static Map<String, Object> resultSetToCSVFilePage(String outFileDir,
			ResultSet rs,String encoding) throws SQLException, IOException{
		return resultSetToCSVFile(outFileDir,rs,encoding,false,true);
	}
	
	/**
	 * Variant that appends an MD5 column computed from each row's converted cell values.
	 */
	public static Map<String, Object> resultSetToCSVFileMd5(String outFileDir,
			ResultSet rs,String encoding) throws SQLException, IOException{
		return resultSetToCSVFile(outFileDir,rs,encoding,true,false);
	}
	
	/**
	 * ResultSet转为CSV
	 * @param outFileDir 导出CSV文件目录
	 * @param rs DB结果集
	 * @param encoding CSV文件编码
	 * @param isMd5 是否追加MD5列
	 * @param isPage 是否忽略最后一列
	 * @return { file:文件路径，rows:总记录数 }
	 * @throws SQLException
	 * @throws IOException
	 */
	public static Map<String, Object> resultSetToCSVFile(String outFileDir,
			ResultSet rs,String encoding,Boolean isMd5,Boolean isPage) throws SQLException, IOException{
		// Each call writes a new UUID-named file under outFileDir. The directory must already
		// exist, since FileOutputStream does not create it.
		String path = outFileDir + FileUitls.SEPARATOR + UtilServiceImpl.getUUID() +".csv";
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path),encoding);
		CsvWriter writer=null;
		Map<String, Object> ret = new HashMap<String, Object>(2);
		int rows = 0;
		try {
			CsvWriterSettings settings = new CsvWriterSettings();
			writer = new CsvWriter(out,settings);
			// Write the record headers of this file
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			// isPage drops the final column: a query returning 5 columns yields 4 headers and 4
			// cells per row. isPage and isMd5 are unboxed here, so passing null throws
			// NullPointerException.
			if (isPage) {
				count = count - 1;
			}
			List<String> headList = new ArrayList<String>();
			for(int i=0;i<count;i++){
				headList.add(rsmd.getColumnName(i+1));
			}
			if(isMd5) headList.add(MD5_COLUMNNAME);
			
			writer.writeHeaders(headList);
			
			// Write the data
			while(rs.next()){
				List<String> rList = new ArrayList<String>();
				for(int i=0;i<count;i++){
					int index = i + 1;
					int dType= rsmd.getColumnType(index);
					// getLong returns 0 for SQL NULL, so l is never null and a NULL integer is
					// written as '0'.
					if(dType == Types.INTEGER || dType == Types.BIGINT){
						Long l = rs.getLong(index);
						rList.add(l==null ? "0" : l.toString());
					}else if(dType == Types.FLOAT || dType == Types.DOUBLE){
						BigDecimal b = rs.getBigDecimal(index);
						rList.add(b==null ? "0.00" : SqlUtils.format(b));
					}else if(dType == Types.DATE || dType == Types.TIME || dType == Types.TIMESTAMP){
						// DATE and TIME columns are also read as timestamps, and NULL becomes an
						// empty cell.
						Timestamp t = rs.getTimestamp(index);
						rList.add(t==null ? "" : DateUtils.format(t));
					}else if(dType == Types.CHAR || dType == Types.VARCHAR ||dType == Types.NCHAR
							|| dType == Types.NVARCHAR ){
						String v = rs.getString(index);
						rList.add(v == null ? "" : v);
					}else if(dType == Types.NUMERIC){
						// A NUMERIC column with display size 4 or less is treated as an integer,
						// so a size-3 column holding 12 writes '12'. Wider columns go through
						// SqlUtils.format as decimals, and NULL there becomes '0.00'.
						if (rsmd.getColumnDisplaySize(index) <=4) {
							Long v = rs.getLong(index);
							rList.add(v==null ? "0" : v.toString());
						}else {
							BigDecimal v = rs.getBigDecimal(index);
							rList.add(v==null ? "0.00" : SqlUtils.format(v));
						}
						
					}else{
						// Any other type falls back to toString, and a NULL stays null in the row
						// rather than becoming an empty string.
						Object o = rs.getObject(index);
						rList.add(o == null ? null : o.toString());
					}
				}
				// The MD5 is taken over the cells already converted above, before its own column
				// is added, so it covers exactly the exported text of the row.
				if(isMd5){
					//计算MD5值并追加到行尾
					String m = UtilServiceImpl.md5(rList.toArray(new String[0]));
					rList.add(m);
				}
				String[] rStr = new String[0];
				rStr = rList.toArray(rStr);
				writer.writeRow(rStr);
				rows ++;
			}
			
			// 'file' holds the path and 'rows' holds the number of data rows written, header
			// excluded.
			ret.put("file", path);
			ret.put("rows", rows);
		}finally {
			// The writer is closed even when reading fails. In that case the exception propagates
			// and the partly written file stays on disk.
			if(writer != null){
				writer.close();
			}
		}
		return ret;
	}

	/**
	 * 返回CSV文件和记录集合
	 * @return
	 */
	public static List<Object> resultSetToCSVFileExForTest(String outFileDir,
			ResultSet rs,String encoding) throws SQLException, IOException{
		// Returns a two-element list: the file path first, then every row as read. Unlike
		// resultSetToCSVFile, all columns are read with getString and kept in memory, with no type
		// conversion, MD5 or column dropping.
		ArrayList<Object> ret = new ArrayList<Object>();
		
		
		List<String[]> datas = new ArrayList<String[]>();
		
		
		
		String path = outFileDir + FileUitls.SEPARATOR + UtilServiceImpl.getUUID() +".csv";
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path),encoding);
		CsvWriter writer=null;
		try {
			CsvWriterSettings settings = new CsvWriterSettings();
			writer = new CsvWriter(out,settings);
			// Write the record headers of this file
			ResultSetMetaData rsmd = rs.getMetaData();
			
			int count = rsmd.getColumnCount();
			String[] headers = new String[count];
			for(int i=0;i<count;i++){
				headers[i] = rsmd.getColumnName(i+1);
			}
			
			writer.writeHeaders(headers);
			// Write the data
			
			while(rs.next()){
				String[] row = new String[count];
				for(int i=0;i<count;i++){
					// A SQL NULL stays null both in the returned rows and in the written row.
					row[i] = rs.getString(i+1);
				}
				datas.add(row);
				writer.writeRow(row);
			}
		}finally {
			if(writer != null){
				writer.close();
			}
		}
		
		ret.add(path);
		ret.add(datas);
		return ret;
	}
	
	/**
	 * 解析文件,返回每一行的数据
	 * @param fileName
	 * @return
	 */
	public static List<String[]> parserCsv(String fileName) throws IOException{
		File file = new File(fileName);
		// FileReader decodes the file with the platform default charset.
		FileReader reader = new FileReader(file);
		
		CsvParserSettings settings = new CsvParserSettings();
		RowListProcessor rowProcessor = new RowListProcessor();
		
		// Line endings are detected from the input, and the first line is consumed as headers, so
		// it is not among the returned rows.
		settings.setLineSeparatorDetectionEnabled(true);
		settings.setHeaderExtractionEnabled(true);
		settings.setProcessor(rowProcessor);
		settings.getFormat().setLineSeparator("\n");
		
		CsvParser parser = new CsvParser(settings);
		parser.parse(reader);
		
		// Each array is one data row, in file order.
		return rowProcessor.getRows();
	}
	
	/**
	 * 解析Csv文件返回JavaBean
	 * @param fileName 
	 * @param clazz 
	 * @return
	 * @throws IOException
	 */
	public static <T> List<T> parserCsvBean(String fileName,Class<T> clazz) throws IOException{
		File file = new File(fileName);
		FileReader reader = new FileReader(file);
		
		CsvParserSettings settings = new CsvParserSettings();
		// BeanListProcessor builds one instance of clazz per data row, matching columns to fields
		// through the class's univocity annotations and the extracted header.
		BeanListProcessor<T> rowProcessor = new BeanListProcessor<T>(clazz);
		
		settings.setLineSeparatorDetectionEnabled(true);
		settings.setHeaderExtractionEnabled(true);
		settings.getFormat().setLineSeparator("\n");
		settings.setProcessor(rowProcessor);
		
		CsvParser parser = new CsvParser(settings);
		parser.parse(reader);
		
		return rowProcessor.getBeans();
	}

	/**
	 * 导出CSV文件
	 * @param outFile 输出文件路径
	 * @param dataList list列表
	 * @param cloumMap 数据导出字段=>数据映射关系
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void writeCsvFile(String outFile, List<Map<String,Object>> dataList, Map<String, String> cloumMap) throws SQLException, IOException{
		// The file is always written in GBK, whatever encoding the other export methods are given.
		FileOutputStream fos = new FileOutputStream(new File(outFile));
		OutputStreamWriter out = new OutputStreamWriter(fos,"GBK");
		CsvWriter writer=null;
		List<String> titleList = new ArrayList<String>();
		List<String> cList= new ArrayList<String>();
		try {
			writer = new CsvWriter(out,new CsvWriterSettings());
			//写入列标题
			for(String key : cloumMap.keySet()){
				titleList.add(key);
				cList.add(cloumMap.get(key));
			}
			writer.writeHeaders(titleList);
			
			for(Map<String, Object> map : dataList){
				List<String> rList = new ArrayList<String>();
				for(String key: cList){
					// A missing key and a null value both produce a null cell.
					if(map.containsKey(key)){
						if(map.get(key)!=null){
							rList.add(map.get(key).toString());
						}else{
							rList.add(null);
						}
							
					}else{
						rList.add(null);
					}
				}
				String[] rStr = new String[0];
				rStr = rList.toArray(rStr);
				writer.writeRow(rStr);
			}
		}finally {
			if(writer != null){
				writer.close();
			}
		}
		
	}
}
