/*
 * Builds an idempotency key by evaluating the annotation's key as a SpEL expression. Each argument
 * of the intercepted method is bound as a variable under its parameter name. The parser and the
 * name discoverer are shared static instances. Every call creates a fresh evaluation context,
 * parses the expression again and converts the result to String.
 */
package com.quavora.z1.core.security.idempotence;

import com.quavora.z1.core.annotation.Idempotent;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 默认 Key 解析器: 以方法参数为变量计算 @Idempotent.key 的 SpEL 表达式
 */
public class ExpressionResolver implements KeyResolver {

	private static final SpelExpressionParser PARSER = new SpelExpressionParser();

	private static final ParameterNameDiscoverer DISCOVERER = new DefaultParameterNameDiscoverer();

	@Override
	public String resolver(Idempotent idempotent, JoinPoint joinPoint) {
		Object[] arguments = joinPoint.getArgs();
		Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
		// Names can be null when they cannot be discovered; then no variables are bound and any
		// #name in the expression evaluates to null.
		String[] params = DISCOVERER.getParameterNames(method);
		StandardEvaluationContext context = new StandardEvaluationContext();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				context.setVariable(params[i], arguments[i]);
			}
		}
		// Example: key "#userId + ':' + #orderNo" with arguments ("u1", "42") yields "u1:42".
		Expression expression = PARSER.parseExpression(idempotent.key());
		return expression.getValue(context, String.class);
	}
}
