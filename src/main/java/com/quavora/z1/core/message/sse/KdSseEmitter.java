/*
 * SseEmitter that carries the parsed SseMsg it was opened with, so SseEmitterUtil can filter sends
 * by user or token and remove this exact connection. The package-private constructor limits
 * creation to this package.
 */
package com.quavora.z1.core.message.sse;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class KdSseEmitter extends SseEmitter {

    private  SseEmitterUtil.SseMsg sseMsg;

    KdSseEmitter( long timeout, SseEmitterUtil.SseMsg sseMsg) {
        super(timeout);
        this.setSseMsg(sseMsg);
    }

    public SseEmitterUtil.SseMsg getSseMsg() {
        return sseMsg;
    }

    /**
     * Removal compares SseMsg instances by identity, so replacing this object detaches the emitter
     * from its callbacks' removal.
     */
    public void setSseMsg(SseEmitterUtil.SseMsg sseMsg) {
        this.sseMsg = sseMsg;
    }
}
