/*
 * Result of an SMS send: state, message, an optional payload and the SMS code, with toString
 * producing fastjson output. The shorter constructors chain down to the four-argument one and
 * leave the omitted smsCode and obj null.
 */
package com.quavora.z1.core.sms.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.util.serialize.Serializer;
import com.quavora.z1.core.util.serialize.imp.FastJsonSerializeImp;

import java.io.Serializable;

/**
 * @description 接口调用结果
 *
 */
public class SendSmsResVo implements Serializable{


    private static final long serialVersionUID = 1L;
    private RetVo.retstate state;
    /**
     * Excluded from fastjson output, so the code stays in the object but never appears in its JSON
     * form.
     */
    @JSONField(serialize = false)
    private String smsCode;
    private String msg;
    /**
     * Ordinal 3 fixes obj's place in the fastjson field order.
     */
    @JSONField(ordinal = 3)
    private Object obj;

    public SendSmsResVo() {

    }

    public SendSmsResVo(RetVo.retstate state, String msg) {
        this(state, msg, null);
    }

    public SendSmsResVo(RetVo.retstate state, String msg, String smsCode) {
        this(state, msg, smsCode, null);
    }

    public SendSmsResVo(RetVo.retstate state, String msg, String smsCode, Object obj) {
        this.state = state;
        this.msg = msg;
        this.smsCode = smsCode;
        this.obj = obj;
    }

    public RetVo.retstate getState() {
        return state;
    }

    public void setState(RetVo.retstate state) {
        this.state = state;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * A serialization failure is printed and yields an empty string instead of an exception.
     */
    @Override
    public String toString() {
        String ret = "";
        try {
            ret =  toString(defaultSerizlizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String toString(Serializer serizlizer) throws Exception {
        return (String) serizlizer.serialize(this);
    }

    /**
     * Shared by the toString() of every instance, so replacing it changes the output of all of
     * them.
     */
    public static Serializer defaultSerizlizer = new FastJsonSerializeImp();

}
