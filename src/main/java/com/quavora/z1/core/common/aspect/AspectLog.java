/*
 * Writes a readable audit entry after service-layer add, modify and delete calls on entities. For
 * adds and edits it walks the entity's non-static fields, calls each field's getter and keeps only
 * fields that have a label in a model map loaded from CoreSyslogService. The same map also holds
 * the table's display name under the raw table name. Deletes find the table name from the
 * service's generic type argument and log either each entity's labelled fields or the raw ID.
 * Entries are skipped when no function name or no model metadata is found.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.admin.entity.CoreRightRes;
import com.quavora.z1.core.base.BaseEntity;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.service.CoreSyslogService;

import java.beans.IntrospectionException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class AspectLog {

	/**
	 * Class.toString() of a runtime object starts with "class ", so this prefix test matches any
	 * object argument.
	 */
	private static String CLASSNAME = "class";
	/**
	 * Used to recognise a String argument by its class description.
	 */
	private static String CLASSFULLNAME = "class java.lang.String";

	@After("(execution(* com.quavora..*.*ServiceImpl.addEntity(..))"
			+ "||execution(* com.quavora..*.*ServiceImpl.add(..))) && !execution(* com.quavora.manager.service.impl.CoreSyslogServiceImpl.addEntity(..))")
	public void entityAddLog(JoinPoint joinPoint) throws Exception {
		// Only calls with exactly one argument are logged.
		if (joinPoint.getArgs().length == 1 && joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSNAME) > -1) {
			dologwithEntity(joinPoint.getArgs()[0], "add");
		}
	}

	private void dologwithEntity(Object object, String type) throws Exception {
		// 功能名称
		String functionname = getFunctionName(object);
		// No function name means the entity is not a BaseEntity, there is no current user, or the
		// user lacks that right, so nothing is logged.
		if (StringUtils.isBlank(functionname)) {
			return;
		}
		// 操作对象
		Class<?> targetClass = object.getClass();
		// 操作表
		String tablename = getTableName(object);
		// 表或者字段码值对应信息
		Map<String, String> modelMap = getTableModelMap(tablename);
		// An empty map means no metadata is known for the table, so no message can be labelled.
		if (modelMap.size() == 0) {
			return;
		}
		StringBuffer miaos = new StringBuffer();
		StringBuffer errorlog = new StringBuffer();
		String addtypeString = "add";
		// Any type other than "add" takes the modify wording, which is how the "edit" calls from
		// entityModifyLog are worded.
		if (addtypeString.equals(type)) {
			miaos.append("新增" + modelMap.get(tablename) + ":");
		} else {
			miaos.append("修改" + modelMap.get(tablename) + ":");
		}
		// 获取这个对象的类型方法变量
		Field[] fields = targetClass.getDeclaredFields();
		for (Field temField : fields) {
			String temFieldName = temField.toString();
			// Field.toString() includes the modifiers, so this text test leaves out static fields.
			if (temFieldName.indexOf("static") == -1) {
				try {
					// The getter name is "get" plus the field name exactly as declared, e.g. field
					// RWID needs getRWID(). A missing getter lands in the catch below and only
					// adds to the error text.
					Method m = targetClass.getMethod("get" + temField.getName());
					int i = m.getModifiers();
					if (Modifier.isPublic(i)) {
						// Turns e.g. "private java.lang.String a.b.Cls.NAME" into "NAME", the key
						// used in the model map.
						temFieldName = temFieldName.substring(temFieldName.lastIndexOf(".") + 1, temFieldName.length());
						Object value = m.invoke(object);
						if (!isEmpty(value)) {
							String val = value.toString();
							if (modelMap.containsKey(temFieldName)) {
								if ("add".equals(type)) {
									miaos.append("【" + modelMap.get(temFieldName) + "】为【" + val + "】,");
								} else {
									miaos.append("【" + modelMap.get(temFieldName) + "】修改为" + val + ",");
								}
							}
						}
					}
				} catch (Exception e) {
					// The first error gets the reason prefix, and later errors are appended with
					// commas, so one entry carries all field failures.
					if (errorlog.length() == 0) {
						errorlog.append("记录日志出错原因：" + e.toString());
					} else {
						errorlog.append("," + e.toString());
					}
				}
			}
		}
		// Removes the trailing comma, or the colon when no labelled field had a value.
		miaos.deleteCharAt(miaos.length() - 1);
		dolog(miaos, functionname);

		// Field errors go into a separate entry after the description.
		if (errorlog.length() > 0) {
			dolog(errorlog, functionname);
		}
	}

	// 记录日志
	private void dolog(StringBuffer miaos, String functionname) {
		try {
			// Exceptions from the log service are printed, not rethrown, so a logging failure does
			// not fail the advised call.
			Context.getInstance().logService.log(miaos.toString(), functionname, functionname, (short) 1);
		} catch (Exception e) {
			System.out.println("记录日志出错：" + e.getMessage());
		}
	}

	// 获取表或者字段码值对应信息
	private Map<String, String> getTableModelMap(String tablename) {
		CoreSyslogService coreSyslogService = Context.getInstance().getBean("CoreSyslogService");
		List<Map<String, String>> listMap = coreSyslogService.findTableModel(tablename);
		Map<String, String> resultMap = new HashMap<String, String>(16);
		for (Map<String, String> temp : listMap) {
			// Each row maps a field code (MXZD_BIANH) to its display label (MXZD_MINGC).
			resultMap.put(temp.get("MXZD_BIANH"), temp.get("MXZD_MINGC"));
		}
		String tablecname = coreSyslogService.findTableName(tablename);
		if (tablecname != null) {
			String key = "表";
			// A trailing "表" is cut so messages read e.g. "用户" rather than "用户表".
			if (tablecname.endsWith(key)) {
				tablecname = tablecname.substring(0, tablecname.length() - 1);
			}
			// The table label shares the map with the field labels, keyed by the raw table name.
			resultMap.put(tablename, tablecname);
		}
		return resultMap;
	}

	@After("execution(* com.quavora..*.*ServiceImpl.modify(..))")
	public void entityModifyLog(JoinPoint joinPoint) throws Exception {
		if (joinPoint.getArgs().length == 1 && joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSNAME) > -1) {
			dologwithEntity(joinPoint.getArgs()[0], "edit");
		}
	}

	@After("execution(* com.quavora..*.*ServiceImpl.removeById(..))"
			+ "||execution(* com.quavora..*.*ServiceImpl.removeByIds(..))")
	public void entityDelLog(JoinPoint joinPoint) throws Exception {
		// Blank when the service's superclass has no entity type argument, or the entity has no
		// table-name getter; nothing is logged then.
		String tableName = getDelTableName(joinPoint);
		if (StringUtils.isBlank(tableName)) {
			return;
		}
		// A single non-String, non-Number argument is treated as an entity or a list. Otherwise
		// the first argument is logged as an ID.
		if (joinPoint.getArgs().length == 1
				&& joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSFULLNAME) == -1
				&& !(joinPoint.getArgs()[0] instanceof Number)) {
			dologwithEntityDel(joinPoint.getArgs()[0], tableName);
		} else {
			// 表或者字段码值对应信息
			Map<String, String> modelMap = getTableModelMap(tableName);
			StringBuffer miaos = new StringBuffer();
			// Falls back to the raw table name when there is no display label.
			tableName = modelMap.get(tableName) == null ? tableName : modelMap.get(tableName);
			miaos.append("删除" + tableName + ":ID为【" + joinPoint.getArgs()[0].toString() + "】");
			dolog(miaos, "");
		}
	}

	// 获取操作的表名
	private String getDelTableName(JoinPoint joinPoint)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String tableName = "";
		// Only the service class's direct superclass is examined, and it must be parameterized,
		// e.g. SomeBase<Entity>.
		Type superclass = joinPoint.getTarget().getClass().getGenericSuperclass();
		ParameterizedType parameterizedType = null;
		if (superclass instanceof ParameterizedType) {
			parameterizedType = (ParameterizedType) superclass;
			Type[] typeArray = parameterizedType.getActualTypeArguments();
			if (typeArray != null && typeArray.length > 0) {
				// The first type argument is taken as the entity class and built through its
				// no-arg constructor, only so the getter can be invoked.
				Class<?> t = (Class<?>) typeArray[0];
				// 创建实体实例
				Object obj = t.newInstance();
				// 获取这个对象的类型方法变量
				Method[] methods = t.getDeclaredMethods();
				for (Method method : methods) {
					// Method.toString() is the full signature, so a substring test finds the
					// getter by name.
					if (method.toString().indexOf("getMAINTABLENAME_ZLFW") > -1) {
						// 找到了getMAINTABLENAME_ZLFW
						tableName = (String) method.invoke(obj);
						return tableName;
					}
				}
				return tableName;
			} else {
				return tableName;
			}
		} else {
			return tableName;
		}
	}

	// 删除实体日志
	private void dologwithEntityDel(Object object, String tablename) throws Exception {
		Class<?> targetClass = object.getClass();
		String functioname = "";
		Map<String, String> modelMap = null;
		String listname = "List";
		// Lists are recognised by "List" in the class name, e.g. java.util.ArrayList.
		if (targetClass.toString().contains(listname)) {
			List<Object> list = (List<Object>) object;
			for (int i = 0; i < list.size(); i++) {
				Object oi = list.get(i);
				// 表或者字段码值对应信息
				if (modelMap == null) {
					// The model map is loaded once, for the first element. An empty map stops the
					// whole delete log.
					modelMap = getTableModelMap(tablename);
					if (modelMap.size() == 0) {
						return;
					}
				}
				StringBuffer miaos = new StringBuffer();
				miaos.append("删除" + modelMap.get(tablename) + ":");
				// String or Number elements are IDs. Other elements are described field by field.
				if (oi instanceof String || oi instanceof Number) {
					miaos.append("ID为【" + oi.toString() + "】");
				} else {
					joinmiaos(oi, modelMap, miaos);
				}
				// Each element gets its own entry, with an empty function name.
				dolog(miaos, functioname);
			}
		} else {
			// The non-list path handles single entities only, so a lone String is not logged here.
			if (targetClass.toString().contains(CLASSNAME) && !targetClass.toString().contains(CLASSFULLNAME)) {
				// 功能名称
				functioname = getFunctionName(object);
				functioname = functioname == null ? "" : functioname;
				// 表或者字段码值对应信息
				modelMap = getTableModelMap(tablename);
				if (modelMap.size() == 0) {
					return;
				}
				StringBuffer miaos = new StringBuffer();
				miaos.append("删除" + modelMap.get(tablename) + ":");
				joinmiaos(object, modelMap, miaos);
				dolog(miaos, functioname);
			}
		}

	}

	// 校验是否为空
	private boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}

		// A whitespace-only String counts as empty.
		if (obj instanceof String) {
			return StringUtils.isBlank((String) obj);
		}

		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}

		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}

		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// An Object array is empty when it has no elements or all of them are empty, recursively;
		// e.g. {null, " "} is empty. Primitive arrays fall through as not empty.
		if (obj instanceof Object[]) {
			Object[] object = (Object[]) obj;
			if (object.length == 0) {
				return true;
			}
			boolean empty = true;
			for (int i = 0; i < object.length; i++) {
				if (!isEmpty(object[i])) {
					empty = false;
					break;
				}
			}
			return empty;
		}
		return false;
	}

	// 获取功能名称
	private String getFunctionName(Object obj) {
		try {
			if (obj == null || !(obj instanceof BaseEntity)) {
				return null;
			}
			// The function id on the entity is looked up among the current user's rights, and that
			// right's OBJNAME becomes the function name.
			String functionid = ((BaseEntity) obj).getFUNCTIONID_ZLFW();
			UserVo user = Context.getInstance().securityService.getCurrentUser();
			if (user == null) {
				return null;
			}
			CoreRightRes coreRightRes = user.getExistRightRes(functionid);
			if (coreRightRes == null)
				return null;
			else
				return coreRightRes.getOBJNAME();
		} catch (Exception e) {
			// Lookup errors are written as a log entry under a fixed function name and treated as
			// no function name.
			dolog(new StringBuffer().append("获取功能信息出错" + e.getMessage()), "日志记录功能");
			return null;
		}

	}

	// 获取实体表名
	private String getTableName(Object obj)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException,
			SecurityException, NoSuchMethodException {
		if (obj != null) {
			Class<?> targetClass = obj.getClass();
			// 获取这个对象的类型方法变量
			Method[] methods = targetClass.getDeclaredMethods();
			for (Method method : methods) {
				if (method.toString().indexOf("getMAINTABLENAME_ZLFW") > -1) {
					// 找到了getMAINTABLENAME_ZLFW
					return (String) method.invoke(obj);
				}
			}
		}
		return null;
	}

	/**
	 * Appends "label为【value】," for each labelled non-empty field. Unlike the add path there is no
	 * catch here, so a field without a public getter throws to the advice.
	 */
	private void joinmiaos(Object object, Map<String, String> modelMap, StringBuffer miaos)
			throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Class<?> temptargetClass = object.getClass();
		Field[] fields = temptargetClass.getDeclaredFields();
		for (Field temField : fields) {
			String temFieldName = temField.toString();
			if (temFieldName.indexOf("static") == -1) {
				Method m = temptargetClass.getMethod("get" + temField.getName());
				temFieldName = temFieldName.substring(temFieldName.lastIndexOf(".") + 1, temFieldName.length());
				Object value = m.invoke(object);
				if (!isEmpty(value)) {
					String val = value.toString();
					if (modelMap.containsKey(temFieldName)) {
						miaos.append(modelMap.get(temFieldName) + "为【" + val + "】,");
					}
				}
			}
		}
		// Removes the trailing comma, or the colon when nothing was appended.
		miaos.deleteCharAt(miaos.length() - 1);
	}
}
