/*
 * REST endpoints under /core/sse that manage server-sent-event connections keyed by a message id,
 * with all connection state held in SseEmitterUtil. A client opens a stream with connect, can
 * probe it with live, and is dropped with close. push broadcasts to every connection and push_one
 * targets one id; both first pass the request body through EncrptUtils.decryptByBase64.
 */
package com.quavora.z1.core.message.sse.controller;

import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.message.sse.SseEmitterUtil;
import com.quavora.z1.core.util.EncrptUtils;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/core/sse")
public class SseController {
	@GetMapping("/connect/{msgid}/{timeout}")
	public SseEmitter connect(@PathVariable(name="msgid") String msgId,@PathVariable(name="timeout") Integer timeOut){
		// Returning the emitter lets Spring MVC keep the response open as an event stream; the
		// timeout segment must convert to Integer or binding fails.
		return SseEmitterUtil.connect(msgId,timeOut);
	}
	@GetMapping("/live/{msgid}")
	public RetVo live(@PathVariable(name="msgid") String msgId){
		// A false result is reported through RetVo.error with "dead" rather than through an HTTP
		// error status.
		if(SseEmitterUtil.live(msgId)){
			 return RetVo.success("living",null);
		}else{
			return RetVo.error("dead",null);
		}
	}
	@PostMapping("/push")
	public RetVo push(@RequestBody String message) throws Exception{
		// The success reply is sent only if decryption and sending both complete; any exception
		// propagates out of the handler.
		SseEmitterUtil.batchSendMessage(EncrptUtils.decryptByBase64(message));
		return RetVo.success("发送成功！",null);
	}
	@PostMapping("/push_one/{msgid}")
	public RetVo pushOne(@PathVariable(name="msgid") String msgId,@RequestBody String message) throws Exception{
		SseEmitterUtil.sendMessage(msgId, EncrptUtils.decryptByBase64(message));
		return RetVo.success("推送消息给"+msgId,null);
	}
	@GetMapping("/close/{msgid}")
    public RetVo close(@PathVariable("msgid") String msgId){
        SseEmitterUtil.removeUser(msgId);
        return RetVo.success("连接关闭",null);
    }
}
