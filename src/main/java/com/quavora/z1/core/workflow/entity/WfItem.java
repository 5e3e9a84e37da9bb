/*
 * Pairs a process key with a string-to-string map of process opinions, created empty.
 */
package com.quavora.z1.core.workflow.entity;

import java.util.HashMap;

public class  WfItem{
 public String   processkey;/**流程key**/
 public HashMap<String,String>  confirms=new HashMap<String,String>();/***流程意见集合***/
}
