/*
 * Gives scripts a case-insensitive variable map pre-filled with the current user's identity, plus
 * helper methods that script code can call. The helpers cover string and number tests, aggregate
 * math over arrays, dates, SQL through lazily fetched SqlExecutor or JdbcTemplate beans,
 * master–detail grouping, QR and URL byte fetching, code generation, command execution, file
 * downloads into the current servlet response and reflective API calls. The constructor reads the
 * user from the security service once, so a context reflects the user at the moment it was
 * created. The download methods record on a per-thread flag that they wrote the response body.
 */
package com.quavora.z1.core.script;

import com.google.common.collect.Maps;
import com.google.zxing.WriterException;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.code.CodeService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.FileUitls;
import com.quavora.z1.core.util.QrCodeUtil;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;
import com.quavora.z1.core.util.WebUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriUtils;

/**
 * Extending CaseInsensitiveMap makes every key lookup ignore case, so get("UserId") finds the
 * "userid" entry put by the constructor and scripts need not match the exact spelling.
 */
public class ScriptContext extends CaseInsensitiveMap<String, Object> {
	
	private static final long serialVersionUID = 933747753127097596L;
	
	 /**
	  * Both are fetched from Context on first use by the SQL methods and then reused for the life
	  * of this context object.
	  */
	 private JdbcTemplate jdbcTemplate;  
	 private SqlExecutor sqlExecutor;
	 public ScriptContext(){
		 this.initDefaultValue();
	 }
	 /**
	  * When getCurrentUser returns null nothing is put, so every user getter below returns null;
	  * keys are stored with the spelling written here, and the case-insensitive map makes that
	  * spelling irrelevant on read.
	  */
	 private void initDefaultValue() {
		 UserVo user = Context.getInstance().securityService.getCurrentUser();
		 if (null!=user) {
			this.put("userid", user.getId());
			this.put("roleid", user.getCurrentRoleId());
			this.put("deptid",user.getCurrentDeptId());
			this.put("orgid",user.getCurrentOrgId());
			
			this.put("orgcode", user.getCurrentOrgCode());
			this.put("deptcode", user.getCurrentDeptCode());
			this.put("rolecode", user.getCurrentRoleCode());
			this.put("rolelev", user.getCurrentRoleLev());
			this.put("usercode", user.getCurrentUserCode());
			
			this.put("roleIds",user.getRoleIds());
			this.put("rolenCodes",user.getRoleCodes());
			this.put("deptIds",user.getDetptIds());
			this.put("deptCodes", user.getDetptCodes());
		 }
	 }
	 /**
	  * Each user getter casts the stored value to String, so a non-String value under that key
	  * would throw ClassCastException.
	  */
	 public String getUserId() {
	 	return (String) this.get("userid");
	 }
	 public String getUserDeptId() {
		 return (String) this.get("deptid");
	 }
	 public String getUserDeptCode() {
		 return (String) this.get("deptcode");
	 }
	 public String getUserOrgId() {
		 return (String) this.get("orgid");
	 }
	 public String getUserRoleId() {
		 return (String) this.get("roleid");
	 }
	
	 public String getUserCode() {
		 return (String) this.get("usercode");
	 }
	 public String getUserOrgCode() {
		 return (String) this.get("orgcode");
	 }
	 public String getUserRoleCode() {
		 return (String) this.get("rolecode");
	 }

	/**
	 * 判断是否为空
	 *
	 * @param value
	 * @return
	 */
	public boolean isBank(String value) {
		// Blank means null, empty or only whitespace, so "  " counts as empty.
		return StringUtils.isBlank(value);
	}
	public boolean isBank(Object value) {
		return com.quavora.z1.core.util.StringUtils.isEmpty(value);
	}
	/**
	 * 判断是否为数字
	 *
	 * @param value
	 * @return
	 */
	public boolean isNumber(String value) {
		// Any parse failure, including NumberFormatException and the NullPointerException from a
		// null argument, yields false; Double.valueOf accepts surrounding whitespace, exponents
		// such as "1e3" and the text "NaN".
		try {
			Double.valueOf(value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 转换为数字
	 *
	 * @param value
	 * @return
	 */
	public Double toNumber(String value) {
		// Unlike isNumber this catches nothing: invalid text throws NumberFormatException back to
		// the script.
		return Double.valueOf(value);
	}

	/**
	 * 判断prefix是不是source的前缀
	 *
	 * @param source
	 * @param prefix
	 * @return
	 */
	public boolean startWith(String source, String prefix) {
		// The string helpers from here to equalsIgnoreCase delegate straight to String methods and
		// throw NullPointerException when the first argument is null.
		return source.startsWith(prefix);
	}

	/**
	 * 判断suffix是不是source的后缀
	 *
	 * @param srcStr
	 * @param suffix
	 * @return
	 */
	public boolean endWith(String srcStr, String suffix) {
		return srcStr.endsWith(suffix);
	}

	/**
	 * 取字符串在源串的位置
	 *
	 * @param srcStr
	 * @param decStr
	 * @return
	 */
	public int indexOf(String srcStr, String decStr) {
		return srcStr.indexOf(decStr);
	}

	/**
	 * 判断字符串是否存在
	 *
	 * @param srcStr
	 * @param decStr
	 * @return
	 */
	public boolean contains(String srcStr, String decStr) {
		return srcStr.contains(decStr);
	}

	/**
	 * 大写
	 *
	 * @param srcStr
	 * @return
	 */
	public String toUpper(String srcStr) {
		return srcStr.toUpperCase();
	}

	/**
	 * 小写
	 *
	 * @param srcStr
	 * @return
	 */
	public String toLow(String srcStr) {
		return srcStr.toLowerCase();
	}

	/**
	 * 判断是否相等
	 *
	 * @param srcStr
	 * @param decStr
	 * @return
	 */
	public boolean equals(String srcStr, String decStr) {
		return srcStr.equals(decStr);
	}

	/**
	 * 判断是否相等，忽略大小写
	 *
	 * @param srcStr
	 * @param decStr
	 * @return
	 */
	public boolean equalsIgnoreCase(String srcStr, String decStr) {
		return srcStr.equalsIgnoreCase(decStr);
	}

	/**
	 * 生成全局唯一GUID
	 *
	 * @return
	 */
	public String getGuid() {
		return UtilServiceImpl.getUUID();
	}

	/**
	 * 获取字符长度
	 *
	 * @param source
	 * @return
	 */
	 public int length(String source){
		 // Whitespace-only text counts as blank, so length("   ") is 0, not 3.
		 if(StringUtils.isBlank(source))
			 return  0;
	    return source.length();
	  }

	 /**
	  * 去掉前后空格
	  * @param source
	  * @return
	  */
	 public String trim( String source){
		 // Blank input returns null rather than an empty string.
		 if(StringUtils.isBlank(source))
			 return  null;
		 return  source.trim();
	 }
	 
	/**
	 * 带正则表达式的文本替换
	 *
	 * @param source
	 * @return
	 */
	 public String replaceAll(String source, String regx, String tag) {
		 // regx is a Java regular expression and in tag the characters $ and \ refer to groups or
		 // escapes; blank source returns null.
		 if(StringUtils.isBlank(source))
			 return  null;
		 return source.replaceAll(regx, tag);
	}

	/**
	 * 格式化数字
	 * @param source
	 * @param length 保留几位小数
	 * @param showPermil 千分符
	 * @return
	 */
	 public String format(String source, int length ,boolean showPermil) {
	      // Text that does not parse as a double comes back unchanged instead of raising an error.
	      double temp ;
		  try {
			  temp = Double.valueOf(source);
		  }catch (Exception e){
		      return source ;
		  }
	      // Minimum and maximum fraction digits are both set to length, so the output has exactly
	      // that many decimals, and separators follow the JVM default locale; format("1234.5", 2,
	      // true) gives "1,234.50" in a locale that groups with commas, and "1234.50" with
	      // showPermil false.
	      NumberFormat nf = NumberFormat.getInstance();
	      nf.setMinimumFractionDigits(length);
	      nf.setMaximumFractionDigits(length);
	      nf.setGroupingUsed(showPermil);
	      nf.setRoundingMode(RoundingMode.HALF_UP);
	     return  nf.format(temp);
 }

	/**
	 * 数组求和cacl(num1 ,num2 , .... numn)。
	 * @param  object参数集合
	 * @return sum返回指定数量的参数求和
	 */
	public  double sum(double[] object){
		// An empty array sums to 0.0.
		double sum=0.0;
		//总和
		for(double temp: object){
			sum +=temp;
		}
		return sum;
	}

	/**
	 * 数组均值 ，求平均值cacl(num1,num2,...num-n)
	 * @param  object参数集合
	 * @return sum返回指定数量的参数的平均值
	 */
	public  double avg(double[] object){
		double sum=0.0;
		int index =0;//参数个数
		// An empty array returns 0.0 here, which also avoids dividing by zero.
		if(object.length==0){
			return 0.0;
		}
		for(double temp: object){
			sum +=temp;index++;
		}
		double returnValue=sum/index;
		// The mean is rounded to two decimals by formatting with DecimalFormat, whose default
		// rounding is half-even, and parsing the text back; {1, 2, 2} averages 1.666… and returns
		// 1.67.
		DecimalFormat df=new DecimalFormat("#.00");
		return Double.parseDouble(df.format(returnValue));// 要求返回的是一个double类型的数字，则value保留两位小数
	}
	/**
	 * 数组最大值 ，
	 * cacl(num1,num2,...num-n)
	 * @param  object参数集合
	 * @return sum返回指定数量的参数中的最大值
	 */
	public  double max(double[] object){
		// An empty array gives 0.0; otherwise the scan starts from the first element, so
		// all-negative input such as {-3, -1} returns -1.
		double temp = 0.0;
		if(object.length==0){return  temp;}//参数为空时候，返回0.0
		temp=object[0];
		for(double tempobject:object){
			if(tempobject>temp){//比较的大小的方法
				temp=tempobject;

			}
		}
		return temp;
	}
	/**
	 * 数组最小值 ，
	 * cacl(num1,num2,...num-n)
	 * @param  object参数集合
	 * @return sum返回指定数量的参数中的最小值
	 */
	public  double min(double[] object){
		// Same scheme as max: 0.0 for empty input, otherwise seeded with the first element so {4,
		// 7} returns 4.
		double temp = 0.0;
		if(object.length==0){return  temp;}
		temp=object[0];
		for(double tempobject:object){
			if(tempobject<temp){//比较的大小的方法
				temp=tempobject;
			}
		}
		return temp;
	}
	/**
	 *乘积
	 * cacl(num1,num2,...num-n)
	 * @param  object参数集合
	 * @return sum返回指定数量的参数的乘积，参数为空时返回0.0
	 */
	public  double product(double[] object) {
		// Empty input returns 0.0, not the multiplicative identity 1; otherwise the loop
		// multiplies from index 1 onto the first element, so {2, 3, 4} gives 24.
		double total = 0.0;
		if (object.length==0) {
			return total;
		} else {
			total=object[0];
			for (int i = 1; i <= object.length - 1; i++) {
				total *= object[i];
			}
		}
		return total;
	}

	/**
	 * if语句 if(表达式，语句A,语句B),如果表达式结果为true,推送语句A,否则，推送语句B。
	 * @param value 比较值
	 * @param trueValue 如果为true返回的结果
	 * @param falseValue 如果为false返回的结果
	 * @return
	 */
	public  Object ifValue(boolean value, Object trueValue, Object falseValue) {
		// Java evaluates both trueValue and falseValue before the call, so only the choice of
		// which to return is conditional, not their evaluation.
		if (value) {
			return trueValue;
		} else {
			return falseValue;
		}

	}
	/**
	 * and 与逻辑。所有参数都为true,返回true.否则，返回false。
	 */
public  boolean and(boolean[] args){
			// An empty array yields false rather than true; otherwise the first false ends the
			// loop.
			if(args.length==0){
				return false;
			}
			for(boolean temp:args){
				if(!temp){
					return false;
				}
			}
		return true;
}
/**
 *or或 逻辑至少有一个参数为true,就返回true.否则返回false
 */
public  boolean or(boolean[] args){
	// Stops at the first true; empty input yields false.
	if(args.length==0){
		return false;
	}
	for(boolean temp:args){
		if(temp){
			return true;
		}
	}
	return false;
}
/**
 * 如果参数都为空，返回空,否则返回第一个不为空的参数
 */
public Object nvl(Object[] arg){
	// Emptiness is decided by the project's StringUtils.isEmpty and the first value that passes is
	// returned as is; a null array throws NullPointerException.
	for(Object temp:arg){
		if(!com.quavora.z1.core.util.StringUtils.isEmpty(temp)){
			return temp;
		}
	}

		return null;
}
/**
 * 日期函数--取当前日期格式yyyy-MM-dd
 * @return
 */
public  String date(){
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the date is
		// in the JVM default time zone.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
	return df.format(new Date());
}
/**
 * 日期函数--取当前日期的时间戳格式yyyy-MM-dd HH:mm:ss
 * @return
 */
public  String datetime(){
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	return df.format(new Date());
}

	/**
	 * 日期函数--取当前时间
	 * @return
	 */
	public  Date now(){
		return new Date();
	}

/**
 * 根据自定义格式化样式，格式化时间格式，格式化类型为字符串格式。
 * @param date
 * @param format
 * @return
 */
public  String dateFormat(Date date,String format ){
    // format is a SimpleDateFormat pattern such as "yyyyMMdd"; an invalid pattern throws
    // IllegalArgumentException.
    SimpleDateFormat df=new SimpleDateFormat(format);
    return  df.format(date);
}
	/**
	 * 执行自定义select sql,无参数绑定
	 * @param sql
	 * @return
	 */
	public  List<Map>  exceSelectSql(String sql){
		// The SqlExecutor bean is looked up only while the field is still null; later calls on
		// this context reuse it.
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		return sqlExecutor.selectList(sql, Map.class);
	}
	/**
	 * 执行自定义select sql,带参数绑定
	 * @param sql
	 * @return
	 */
	public  List<Map>  exceSelectSql(String sql ,Object variants){
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		Object obj = sqlExecutor.selectList(sql, variants);
		return (List<Map>) obj;
	}
	public  Integer  exceUpdateSql(String sql ,Object variants){
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		return sqlExecutor.update(sql, variants);
	}



	/**
	 * Attaches each detail row to the master whose primaryKey value equals the detail's relateKey
	 * value, collecting them in a list stored on the master under detailAlias. Masters
	 * [{id:"1"},{id:"2"}] with details [{pid:"1"},{pid:"1"}], relateKey "pid" and alias "items"
	 * leave master 1 with two items and master 2 with an empty list. Masters are scanned linearly
	 * for every detail row.
	 */
	public void masterDetial(List<Map<String, Object>> masters,String primaryKey,List<Map<String, Object>> details ,String relateKey,String detailAlias) throws Exception {
		for (Map<String, Object> detailRow : details) {
			
			// A detail row without the key, or with a blank value, aborts the call with an
			// exception; rows already attached to masters stay attached.
			if(!detailRow.containsKey(relateKey)) {
				throw  new Exception("masterDetial：不存在的外键【"+relateKey+"】，检查details的是否包含有该键值。");
			}
			// 外键
			String fkValue = (String) detailRow.get(relateKey);
			if(StringUtils.isBlank(fkValue)) {
				throw new Exception("masterDetial：关联数据时候，存在外键为空的数据");
			}
			// Details whose key matches no master are skipped without error.
			Map<String, Object> m=findMasterList(masters,primaryKey,fkValue);
			if (m != null) {
				if (!m.containsKey(detailAlias)) {
					m.put(detailAlias, new ArrayList<>());
				} else if (!(m.get(detailAlias) instanceof List)) {
					throw new Exception("从表数据被包含有非List类型的数据，请修改detailAlias 名");
				}
				ArrayList<Map<String, Object>> childs = (ArrayList<Map<String, Object>>) m.get(detailAlias);
				childs.add(detailRow);
			}
			
		}
		// This second pass guarantees every master carries detailAlias, empty when nothing
		// matched, so scripts can iterate it without a null check.
		for (Map<String, Object> row : masters) {
			if (!row.containsKey(detailAlias)) {
				row.put(detailAlias, new ArrayList<>());
			}
		}

	}

	private Map<String, Object> findMasterList(List<Map<String, Object>> masters,String primaryKey,String  primaryKeyValue){
			for(Map<String, Object> r:masters) {
				// String.equals means a master key stored as a non-String such as an Integer never
				// matches; when keys repeat, the first master wins.
				if (primaryKeyValue.equals(r.get(primaryKey))) {
					return r;
				}
			}
			return null;
	}


	public byte[] CreateQrCode(String content ,int qrCodeSize ,String imageFormat) throws Exception{
		// The QR image is written into an in-memory buffer and returned as raw bytes in the
		// requested image format.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		QrCodeUtil.createQrCode(out, content,qrCodeSize,imageFormat);
		return out.toByteArray();
	}
	private  final String DEFAULT_CHARSET="utf-8";
	/**
	 * 1000 × 60 × 5 = 300000 ms, five minutes, applied as the read timeout in getImageFromUrl.
	 */
	private  final int DEFAULT_TIME_OUT=1000*60*5;

	public byte[]  getImageFromUrl( String urlStr)throws WriterException,IOException {
		InputStream  is=null;
		ByteArrayOutputStream os=null;
		byte b[] =new byte[1024 ];
		int len=0;
		try{
			// 只编码网址中不允许的字符(空格、中文等), 查询串与已编码的 %XX 保持原样
			URL url=new URL(Pattern.compile("[^\\w\\-.~:/?#@!$&'()*+,;=%]+").matcher(urlStr).replaceAll(r -> UriUtils.encode(r.group(),DEFAULT_CHARSET)));
			HttpURLConnection conn=(  HttpURLConnection )url.openConnection();
			conn.setRequestProperty("Content-Type", "plain/text;charset="+DEFAULT_CHARSET );
			conn.setRequestProperty("charset", DEFAULT_CHARSET );
			//设置是否从HttpURLConnection输入，默认值为true
			conn.setDoInput( true );
			//设置是否向HttpURLConnection输出
			conn.setDoOutput( true );
			//设置请求方式为GET
			conn.setRequestMethod("GET");
			//设置此 URLConnection 的读取超时时间，单位为毫秒
			conn.setReadTimeout( DEFAULT_TIME_OUT );
			conn.connect();

			//得到输入流
			is = conn.getInputStream();
			//获取字节数组
			os = new ByteArrayOutputStream();


			 // Copies the body in 1024-byte chunks until read returns -1.
			 while ((len = is.read(b))!= -1){
				os.write( b, 0, len );
			}

			return  os.toByteArray();

		}catch(IOException e){
			// Any IOException, including the one HttpURLConnection raises for HTTP error statuses,
			// returns null instead of propagating, so callers must check for null.
			return  null ;
		}finally {
			if( is != null ){
				try {
					is.close();
				} catch (IOException e ){
				}
			}

			if(os != null){
				try{
					os.close();
				}catch(IOException e  ){
				}
			}
		}



	}

	/**
	 * 执行统计sql，返回整数结果
	 * @param sql
	 * @return
	 */
	public  Integer  exceTotalSql(String sql){
		// Returns the single value selected by sql as an Integer; exceSelectIntSql below does the
		// same.
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		return sqlExecutor.selectOneResult( sql, Integer.class);
	}
	public  Integer  exceSelectIntSql(String sql){
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		return sqlExecutor.selectOneResult( sql, Integer.class);
	}

	/**
	 * 获取数据库类型
	 * @return 小写的数据库类型，获取失败时返回null
	 */
public String getDbType(){
		try {
			// A non-blank type is lower-cased, a blank one is returned unchanged, and a
			// SQLException from the lookup gives null.
			String dbType= Context.getInstance().utilService.getDBType();
			if (com.quavora.z1.core.util.StringUtils.isNotBlank(dbType)) {
				dbType=dbType.toLowerCase();
			}
			return  dbType;
		} catch (SQLException e) {
			return  null;
		}
}
	/**
	 * 执行带参数的自定义sql
	 * sql = update t where id = ? and a = ?
	 * @param sql
	 * @param params
	 */
	public void excelSql(String sql,Object params) {
		if (sqlExecutor == null) {
			sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		}
		sqlExecutor.execSqlJdbc(sql,params);
	}
	/**
	 * 直接执行sql
	 * @param sql
	 */
	public void excelSql(String sql) {
		if (jdbcTemplate  == null) {
			jdbcTemplate = Context.getInstance().getBean(JdbcTemplate.class);
		}
		// JdbcTemplate.execute(String) runs the text as one statement with no parameter binding
		// and returns nothing.
		jdbcTemplate.execute(sql);
	}

	/**
	 * 批量执行sql
	 * @param sqlList
	 */
	public void excelSqlBatch(String[] sqlList) {
		if (jdbcTemplate  == null) {
			jdbcTemplate = Context.getInstance().getBean(JdbcTemplate.class);
		}
		// Runs all statements as one JDBC batch; the per-statement update counts returned by
		// batchUpdate are discarded.
		jdbcTemplate.batchUpdate(sqlList);
	}

	/**
	 * 获取编码
	 * @param format
	 * @return
	 * @throws Exception
	 */
	public String getCode(String format) throws Exception{
		// Uses the org id stored by the constructor, which is null when no user was logged in.
		String orgid = getUserOrgId();
		return getCode(format,orgid);
	}
	/**
	 * 获取编码
	 * @param format
	 * @param orgId
	 * @return
	 * @throws Exception
	 */
	public String getCode(String format,String orgId) throws Exception {
		// CodeService is looked up on every call rather than cached in a field.
		CodeService codeService = Context.getInstance().getBean(CodeService.class);
		return codeService.getCode(format, orgId);
	}
	/**
	 * 执行命令
	 * @param cmd
	 * @param charSet
	 * @param timeOut
	 * @return
	 * @throws Exception
	 */
	public static Boolean exeCmd(String cmd,String charSet,Integer timeOut) throws Exception {
		// Passes null for the path and dir arguments of the five-argument form and returns only
		// the result code of the run.
		CommandUtil.ExeInfo ret = CommandUtil.execute(cmd,null,null,  charSet, timeOut);
		return ret.getResultCode();
	}
	public static Boolean exeCmd(String cmd,String path, String  dir,String charSet,Integer timeOut) throws Exception {
		CommandUtil.ExeInfo ret = CommandUtil.execute(cmd,path,dir,charSet,timeOut);
		return ret.getResultCode();
	}
	/**
	 * 以GBK编码、超时30执行命令
	 * @param cmd
	 * @return
	 * @throws Exception
	 */
	public static Boolean exeCmd(String cmd) throws Exception {
		// Supplies "GBK" as the charset and 30 as the timeout argument.
		return exeCmd(cmd,"GBK",30);
	}
	public static void downloadLocal(String filePath) throws IOException {
		// Needs a servlet request bound to the current thread; outside one getRequestAttributes
		// returns null and this line throws NullPointerException.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();
		HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getResponse();
		boolean isIE = WebUtils.isIEBrowser(request);
		String fileName = FileUitls.extractFileNameWithExt(filePath);
		String downloadFileName = WebUtils.getEncodeFileName(fileName);
		response.setHeader("Content-Disposition", "attachment; filename=" + downloadFileName);
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM.toString());
		// The status is 200 for browsers WebUtils detects as IE and 201 for all others.
		response.setStatus(isIE ? HttpStatus.OK.value() : HttpStatus.CREATED.value());
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filePath));
			IOUtils.copyLarge(is, response.getOutputStream());
			// Set only after the full copy succeeds; an exception skips it, and the finally block
			// still closes the file.
			isMultipartResponse.set(true);
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
	}
	/*
	 * 相对于类路径的下载路径
	 */
	public static void downloadRelative(String relativefilePath) throws IOException {
		// The path is resolved relative to the class path, then served exactly like downloadLocal.
		String fileName = FileUitls.getClassRealPath(relativefilePath);
		downloadLocal(fileName);
	}
	/**
	 * Unlike downloadLocal this is an instance method and sets no headers or status; the remote
	 * body is streamed straight into the current response.
	 */
	public  void downloadNet(String urlPath) throws IOException {
		HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getResponse();
		URL url = new URL(urlPath);
		URLConnection conn = url.openConnection();
		InputStream is = null;
		try {
			is = conn.getInputStream();
			IOUtils.copyLarge(is, response.getOutputStream());
			isMultipartResponse.set(true);
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
	}
	/**
	 * Starts false on every thread and the download methods set it to true; because a ThreadLocal
	 * outlives one request on pooled threads, the value stays true until something calls
	 * set(false) or remove().
	 */
	public static ThreadLocal<Boolean> isMultipartResponse = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return false;
		}
	};

	/**
	 * These read the role and department collections stored by the constructor under roleIds,
	 * rolenCodes, deptIds and deptCodes, cast to String.
	 */
	public String getUserRoleIds() {
	    return (String) this.get("roleIds");
	}
    public String getUserRoleCodes() {
		return (String) this.get("rolenCodes");
	}

	public String getUserDeptIds() {
		return (String) this.get("deptIds");
	}

	public String getUserDeptCodes() {
		return (String) this.get("deptCodes");
	}
	public RetVo runApi(String apiUrl, Map<String,Object> variants) throws Exception{
		// The service class is loaded by name and called through reflection, so this class has no
		// compile-time dependency on it; invoke wraps any exception from the callee in
		// InvocationTargetException.
		Class<?> beanClass = Class.forName("com.quavora.z1.core.api.service.impl.CoreApiServiceImpl");
		//这段代码获取了一个名为"runApi"的public方法，该方法接受两个参数：String和Map<String,Object>，然后返回RetVo对象
		Method method = beanClass.getMethod("runApi", String.class, Map.class);
		//这段代码从Spring上下文中获取一个名为"coreApiServiceImpl"的bean，并将其赋值给beanInstance
		Object beanInstance= Context.getInstance().getBean("coreApiServiceImpl");
		// A null map is replaced by an empty HashMap so the callee always receives a map.
		if(variants == null) {
			variants=Maps.newHashMap();
		}
		//调用beanInstance的runApi方法，参数为apiUrl和variants，并返回其结果
		return (RetVo) method.invoke(beanInstance,apiUrl,variants);
	}

	public RetVo runApi(String apiUrl) throws Exception{
		Class<?> beanClass = Class.forName("com.quavora.z1.core.api.service.impl.CoreApiServiceImpl");
		//这段代码获取了一个名为"runApi"的public方法，该方法接受两个参数：String和Map<String,Object>，然后返回RetVo对象
		Method method = beanClass.getMethod("runApi", String.class, Map.class);
		//这段代码从Spring上下文中获取一个名为"coreApiServiceImpl"的bean，并将其赋值给beanInstance
		Object beanInstance= Context.getInstance().getBean("coreApiServiceImpl");
		return (RetVo) method.invoke(beanInstance,apiUrl,Maps.newHashMap());
	}
	public String getBody(HttpServletRequest request) throws IOException {
		StringBuilder body = new StringBuilder();
		BufferedReader reader = request.getReader();
		String line;
		// readLine strips line terminators and nothing is added back, so "a\nb" comes back as
		// "ab"; the servlet reader can be taken only once per request and not after
		// getInputStream.
		while ((line = reader.readLine()) != null) {
			body.append(line);
		}
		return body.toString();
	}

}
