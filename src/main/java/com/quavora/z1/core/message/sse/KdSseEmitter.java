package com.quavora.z1.core.message.sse;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class KdSseEmitter extends SseEmitter {

    private  SseEmitterUtil.SseMsg sseMsg;

    KdSseEmitter( long timeout, SseEmitterUtil.SseMsg msgId) {
        super(timeout);
        this.setSseMsg(msgId);
    }

    public SseEmitterUtil.SseMsg getSseMsg() {
        return sseMsg;
    }

    public void setSseMsg(SseEmitterUtil.SseMsg msgId) {
        this.sseMsg = msgId;
    }
}
