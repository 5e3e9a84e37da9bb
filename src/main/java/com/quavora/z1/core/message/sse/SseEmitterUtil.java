/*
 * Manages server-sent event connections in a static two-level map, from message identifier (MSG)
 * to a map from user key to emitter. Every entry point takes a target string that SseMsg.paser
 * reads as JSON, as MSG:userId[:tokenId], or as a bare MSG. connect stores the new emitter under
 * getUserTokenString. The send methods encode the content and deliver it to the emitters of that
 * MSG, filtered by token, then by user, or to all. Completion, timeout, error and failed sends
 * remove a connection by identity of its SseMsg, while MSG groups stay in the map once created.
 */
package com.quavora.z1.core.message.sse;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.EncrptUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class SseEmitterUtil {


    private static final Logger log = LoggerFactory.getLogger(SseEmitterUtil.class);
    /**
     * Parsed form of a target string. The same instance is stored in the emitter and captured by
     * its callbacks, and removal matches on that instance.
     */
    static class SseMsg{
        String  MSG;
        String userId;
        String tokenId;

        /**
         * A string containing '{' is read as JSON, and when it names a token but no user, the user
         * id is resolved from the active sessions and stored. Otherwise a colon means split, and
         * anything else is a bare MSG. A null argument throws NullPointerException.
         */
        public static SseMsg paser(String msgContext){
            SseMsg msg = new SseMsg();
            if(msgContext.contains("{")){
                msg = JSON.parseObject(msgContext,SseMsg.class);
                if(StringUtils.isNotBlank(msg.tokenId) && StringUtils.isBlank(msg.getUserId()))
                    msg.setUserId(msg.getUserIdByTokenId(msg.getTokenId()));
            }else if(msgContext.contains(":")){
                // 空段保留，"MSG::tokenId" 表示未指定用户
                List<String> mss =  Splitter.on(":").trimResults().splitToList(msgContext);
                // Because the string contains ':', there are at least two segments, so index 1
                // always exists; segments past the third are ignored. Example: 'chat:u1:t9' gives
                // MSG 'chat', userId 'u1' and tokenId 't9'.
                msg.setMSG(mss.get(0));
                msg.setUserId( mss.get(1));
                if(mss.size()>2){
                    msg.setTokenId(mss.get(2));
                }
            }else{
                msg.setMSG(msgContext);
            }
            return msg;
        }

        public String getMSG() {
            return MSG;
        }

        public void setMSG(String MSG) {
            this.MSG = MSG;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTokenId() {
            return tokenId;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        @Override
        public String toString(){
            // Null fields print as 'null', for example 'chat:null:null' for a bare MSG.
            return MSG+":"+userId+":"+tokenId;
        }
        /**
         * Key under which connect stores an emitter. User u1 with token t9 gives 'u1:t9', and u1
         * alone gives 'u1'. Token t9 alone is resolved through the sessions to 'u1:t9', or to null
         * when no session matches, and the resolved id is not written back to userId. With
         * neither, the key is MSG itself, so 'chat' is stored under 'chat'. A null key means
         * nothing is stored.
         */
        String getUserTokenString(){
            if(StringUtils.isNotEmpty(this.userId) && StringUtils.isNotEmpty(this.tokenId)){
                return this.userId+":"+this.tokenId;
            }
            else if(StringUtils.isNotEmpty(this.userId) && StringUtils.isEmpty(this.tokenId)){
                return this.userId;
            }
            else if(StringUtils.isEmpty(this.userId) && StringUtils.isNotEmpty(this.tokenId)){
                String uid = getUserIdByTokenId(this.tokenId);
                if(StringUtils.isNotEmpty(uid)){
                    return uid+":"+this.tokenId;
                }else{
                    return null;
                }
            }
            else if(StringUtils.isNotEmpty(this.MSG)){
                return this.MSG;
            }
            else{
                return null;
            }
        }

        /**
         * Fetches the Shiro session manager bean by name, casts it to DefaultWebSessionManager and
         * scans every active session for an id equal to the token, ignoring case. It returns the
         * id of the matching session's 'currentUser' attribute, scans on past matches with no
         * user, and returns null when nothing matches. The cost grows with the number of active
         * sessions.
         */
        String getUserIdByTokenId(String tokenId){
            SessionManager sessionManager  = Context.getInstance().getBean("shirosessionmanager");
            Collection<Session> sessions =((DefaultWebSessionManager) sessionManager).getSessionDAO().getActiveSessions();
            for(Session session:sessions){
                if(tokenId.equalsIgnoreCase(session.getId().toString())){
                    UserVo user = (UserVo) session.getAttribute("currentUser");
                    if(user!=null) return user.getId();
                }
            }
            return null;
        }
    }

    // 按消息标识分组，保存各用户（令牌）对应的SseEmitter
    private static Map<String, Map<String,KdSseEmitter>> sseEmitterMap = new ConcurrentHashMap<>();

    /**
     * 创建用户连接并返回 SseEmitter
     *
     * @param msgId 消息标识
     * @return SseEmitter
     */
    public static SseEmitter connect(String msgId, Integer timeOut) {
        SseMsg msg = SseMsg.paser(msgId);
        // timeOut is in seconds, so 30 gives an emitter timeout of 30000 ms; a null timeOut throws
        // NullPointerException on unboxing.
        KdSseEmitter sseEmitter =  new KdSseEmitter(timeOut*1000l,msg);
        // 注册回调
        sseEmitter.onCompletion(completionCallBack(msg));
        sseEmitter.onError(errorCallBack(msg));
        sseEmitter.onTimeout(timeoutCallBack(msg));
        // Creates the MSG group on first use. This happens even when the key below is blank and
        // null is returned, so such a group still counts in getIds and getUserCount.
        Map<String,KdSseEmitter> userSses = sseEmitterMap.get(msg.MSG);
        if(userSses == null){
            sseEmitterMap.put(msg.MSG, Maps.newConcurrentMap());
        }
        userSses =  sseEmitterMap.get(msg.MSG);
        String userKey = msg.getUserTokenString();
        if(StringUtils.isNotBlank(userKey) ){
            // A connection with the same key replaces the earlier emitter in the group, and the
            // earlier one is not completed here.
            userSses.put(userKey  ,sseEmitter);
            log.debug("创建新的sse连接，当前用户：{}:{} msgIdCount: {}  timeOut {}", msgId, userSses.size() ,sseEmitterMap.size(), timeOut);
            return sseEmitter;
        }
        else return null;
    }

    /**
     * Collects distinct non-empty userId values over all groups in first-seen order. A connection
     * opened as 'MSG::token' keeps an empty userId and does not appear. A JSON target that gives
     * only a token does appear, because paser stores the resolved id.
     */
    public static List<String> getOnlineUserIds(){
        List<String> ret = Lists.newArrayList();
        //遍历用户
        for(Map<String,KdSseEmitter> users : sseEmitterMap.values()){
            if(users!=null&&users.size()>0){
                //遍历客户端
                for(KdSseEmitter u : users.values()){
                    String userId = u.getSseMsg().userId;
                    if(StringUtils.isNotEmpty(userId) && ! ret.contains(userId)) ret.add(userId);
                }
            }
        }
        return ret;
    }
    /**
     * 给指定用户发送信息
     */
    public static void sendMessage(String msgId, String msgContext) {
        // The delivery result from innerSendMessage is dropped.
        innerSendMessage(msgId,msgContext);
    }
    /**
     * 给指定用户发送信息
     */
    public static boolean sendMessageToUser(String userId, String MSG,String msgContext) {
        // Builds 'MSG:userId', so every connection of that user in the group receives it, whatever
        // its token. Connections opened with only a token in colon form have an empty userId and
        // are skipped.
        return innerSendMessage(MSG+":"+userId,msgContext);
    }
    /**
     * 给指定令牌发送信息
     */
    public static boolean sendMessageToToken(String tokenId, String MSG,String msgContext) {
        // Builds 'MSG::tokenId'. The empty middle segment leaves userId empty, so only connections
        // whose tokenId matches, ignoring case, receive it.
        return innerSendMessage(MSG+"::"+tokenId,msgContext);
    }


    /**
     * Synchronized on the class, so sends through this method run one at a time across all
     * threads; batchSendMessage(String) does not take this lock. Returns true when at least one
     * emitter accepted the message. Returns false when encoding fails, when the group is missing
     * or empty, or when nothing matched.
     */
    private synchronized static boolean  innerSendMessage(String msgId,String msgContext){
        String msgContextBase64=null;
        boolean ret = false;
        try{
            // Encoded once with EncrptUtils.encryptByBase64 before the target is parsed, and the
            // same text goes to every emitter.
            msgContextBase64 = EncrptUtils.encryptByBase64(msgContext);
        }catch(Exception e){
            log.error("用户[{}]推送解码异常:{} ", msgId,e.getMessage());
            ret = false;
            return ret;
        }
        // Example: 'chat:u1' selects group 'chat' and sends to each emitter there whose userId
        // equals 'u1', ignoring case.
        SseMsg m = SseMsg.paser(msgId);
        Map<String,KdSseEmitter> users = sseEmitterMap.get(m.MSG);
        if(users!=null && users.size()>0){
            for(KdSseEmitter u : users.values()){
                try {
                    //判断是否有tokenId，如果有，则另外处理
                    if(StringUtils.isNotBlank(m.getTokenId())){
                        if(m.getTokenId().equalsIgnoreCase(u.getSseMsg().getTokenId())){
                            u.send(msgContextBase64, MediaType.APPLICATION_JSON);
                            ret = true;
                        }
                    }
                    //判断是否有userId，如果有，则另外处理
                    else if(StringUtils.isNotBlank(m.getUserId())){
                        if(m.getUserId().equalsIgnoreCase(u.getSseMsg().getUserId())){
                            u.send(msgContextBase64, MediaType.APPLICATION_JSON);
                            ret = true;
                        }
                    }
                    //都不是，则全部推送
                    else{
                        u.send(msgContextBase64, MediaType.APPLICATION_JSON);
                        ret = true;
                    }
                } catch (Exception e) {
                    // A failed send drops only that connection from the map without completing it.
                    // Removing while iterating is allowed because the group is a concurrent map,
                    // and the loop goes on with the other emitters.
                    log.error("用户[{}]推送异常:{}", u, e.getMessage());
                    removeUser(u);
                }
            }
        }
        return ret;
    }

    public static Boolean live(String msgId) {
        // "MSG" 看该消息下是否还有连接，"MSG:userId[:tokenId]" 看该用户（令牌）的连接
        SseMsg msg = SseMsg.paser(msgId);
        Map<String,KdSseEmitter> users = sseEmitterMap.get(msg.MSG);
        String userKey = msg.getUserTokenString();
        // When the target names no user or token, userKey equals MSG and any connection in the
        // group counts. Otherwise only an exact key match counts, so 'chat:u1' is false when u1 is
        // connected only as 'u1:t9'. An unknown MSG gives false.
        return users != null && (msg.MSG.equals(userKey) ? !users.isEmpty() : userKey != null && users.containsKey(userKey));
    }

    /**
     * 群发
     *
     */
    public static void batchSendMessage(String msg, List<String> ids) {
        // Each id goes through innerSendMessage in list order, taking its lock once per id, and
        // the results are dropped.
        ids.forEach(msgId -> innerSendMessage(msgId, msg));
    }

    public static void batchSendMessage(String msg) {
        // Sends to every connection in every group with no filtering. The text is encoded again
        // for each group, and a failed send removes only that emitter.
        sseEmitterMap.forEach((k, v) -> {
            try {
                String messageBase64 = EncrptUtils.encryptByBase64(msg);
                for(KdSseEmitter u : v.values()){
                    try {
                        u.send(messageBase64, MediaType.APPLICATION_JSON);
                    } catch (Exception e) {
                        log.error("用户[{}]推送异常:{}", u, e.getMessage());
                        removeUser(u);
                    }
                }
            } catch (Exception e) {
                log.error("用户[{}]推送异常:{}", k, e.getMessage());
                // removeUser(k) parses the group key as a bare MSG, so it reaches only a
                // connection stored under that same key, if there is one.
                removeUser(k);
            }
        });
    }

    /**
     * 移除用户连接
     *
     */
    public static void removeUser(String msgId) {
        // Finds the connection stored under the parsed target's key, removes it by its own SseMsg
        // and completes it. When none is stored, the freshly parsed SseMsg matches no entry by
        // identity and the map is unchanged. If the completion callback runs afterwards, its
        // removal finds nothing.
        SseMsg msg = SseMsg.paser(msgId);
        Map<String,KdSseEmitter> users = sseEmitterMap.get(msg.MSG);
        KdSseEmitter sseEmitter = users == null || msg.getUserTokenString() == null ? null : users.get(msg.getUserTokenString());
        innerRemoveUser(sseEmitter == null ? msg : sseEmitter.getSseMsg());
        if (sseEmitter != null) {
            sseEmitter.complete();// 结束该连接
        }

    }
    /**
     * Removes this connection from its group without completing the emitter; within this class it
     * follows a failed send.
     */
    public static void removeUser(KdSseEmitter sseEmitter) {
        SseMsg msg = sseEmitter.getSseMsg();
        innerRemoveUser(msg);

    }
    private static void innerRemoveUser(SseMsg msg) {
        // Empty groups are left in place for the next connect under the same MSG to reuse.
        Map<String,KdSseEmitter> user = sseEmitterMap.get(msg.MSG);
        if(user!=null){
            // 按连接移除：令牌的会话失效后取不到键，同键的新连接也不被旧连接的回调移除
            user.values().removeIf(u -> u.getSseMsg() == msg);
            log.debug("移除用户连接：{}:{} count:{}", msg.MSG, msg.userId,sseEmitterMap.get(msg.MSG).size());
        }
    }
    /**
     * 获取当前消息标识列表
     */
    public static List<String> getIds() {
        // Returns a copy of the group keys, so later connects do not change the list; empty groups
        // are included.
        return new ArrayList<>(sseEmitterMap.keySet());
    }

    /**
     * 获取当前消息标识数量
     */
    public static int getUserCount() {
        // Counts MSG groups, not connections, so many users under one MSG count once.
        return sseEmitterMap.size();
    }

    /**
     * The three callbacks differ only in their log text. Each closes over the SseMsg passed to
     * connect, which is the same instance stored in the emitter.
     */
    private static Runnable completionCallBack(SseMsg msg) {
        return () -> {
            log.debug("结束连接：{}", msg.userId);
            innerRemoveUser(msg);
        };
    }

    private static Runnable timeoutCallBack(SseMsg msg) {
        return () -> {
            log.debug("连接超时：{}", msg.userId);
            innerRemoveUser(msg);
        };
    }

    private static Consumer<Throwable> errorCallBack(SseMsg msg) {
        return throwable -> {
            log.debug("连接异常：{}", msg.userId);
            innerRemoveUser(msg);
        };
    }
}
