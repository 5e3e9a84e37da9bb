package com.quavora.z1.core.excel;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Functions exposed to JEXL template expressions. ExcelServiceImpl registers an instance under the
 * prefix "jx".
 */
public class CustomFunctions {
	/**
	 *
	 * @param b  boolea 表达式
	 * @param o1  表达式为true，输出o1
	 * @param o2  表达式为false，输出o2
	 * @return
	 */
	public  Object ifelse(boolean b, Object o1, Object o2){
		return b?o1:o2;
	}

	public static final String CUSTOM_TAG_NAME = "jx"; // 自定义函数的标签名

	/**
	 * 两数相乘
	 * @param o1  被乘数
	 * @param o2  乘数
	 * @return
	 */
	public BigDecimal niczjz(BigDecimal o1, BigDecimal o2){

		// Both values are rebuilt from their string form, so scale is kept: 2.50 × 3 = 7.50.
		BigDecimal a1 = new BigDecimal(o1.toString());
		BigDecimal b1 = new BigDecimal(o2.toString());
		return a1.multiply(b1);
	}

	/**
	 * 拼接字符串，str2 用括号包裹后接在 str1 后面
	 * @param str1
	 * @param str2
	 * @param tags  括号，不写默认就是（）
	 * @return
	 */
	public  String getCompString(String str1, String str2, String tags){
		String result = "";
		if (StringUtils.isBlank(str1)){
			return result;
		}
		if (StringUtils.isBlank(tags)){
			tags = "()";
		}
		if (StringUtils.isNotBlank(str2)){ // 如果str2不为空，那么返回str1(str2)
			// tags needs at least two characters: the first opens and the second closes. For
			// example, "a", "b", "[]" gives "a[b]".
			char[] tag = tags.toCharArray();
			result = str1 + tag[0] + str2 + tag[1];
		}else {
			result = str1; // str2 为空时不加括号
		}
		return result;
	}
}
