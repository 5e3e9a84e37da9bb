/*
 * Runs before either logout controller method and queues a logout record holding the current user
 * and a fixed model id, with no data-collection entity. When the collection switch in config is
 * not "1", it stops the DcQueue instead. Spring ignores the return value of before-advice, so null
 * is returned.
 */
package com.quavora.z1.core.common.aspect;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.dataconllection.util.DcQueue;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class AspectLogout {
	@Before("execution(* com.quavora.z1.web.controller.CoreWebHomeController.logOutToLogin(..))|| "
			+ "execution( * com.quavora.manager..CoreManagerHomeController.logOut(..))") // 退出之前: 退出后已取不到当前用户和机构
	public RetVo afterLogout(JoinPoint join) throws Exception {
		// 判断一下是否为关闭状态
		if(!"1".equals(Context.getInstance().config.getConfig("1FE75FB5DC5B40B6B6C2F378EA0A92DF"))) {
			//取消
			DcQueue.stopQueue();
			return null;
		}
		//这个相对简单就是直接记录退出了
		Map<String, Object> map = new HashMap<String,Object>(3);
		// No entity is built for logout; only the user and model id are queued.
		map.put("DC", null);
		map.put("USERVO", Context.getInstance().securityService.getCurrentUser()); //具体用户类型需要强制类型转换
		map.put("MODELID", "1D929715BB6F4330838F811D979622FE");
		DcQueue.addQueue(map);
		return null;
	}
}
