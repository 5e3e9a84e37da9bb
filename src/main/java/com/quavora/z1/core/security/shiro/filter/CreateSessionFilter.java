/*
 * Empty class with no members, no supertype and no behaviour.
 */
package com.quavora.z1.core.security.shiro.filter;

public class CreateSessionFilter {
}
