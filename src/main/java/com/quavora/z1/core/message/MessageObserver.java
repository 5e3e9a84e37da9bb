/*
 * Marker for java.util.Observer callbacks that MessageServiceImpl dispatches messages to by
 * Integer code.
 */
package com.quavora.z1.core.message;

import java.util.Observer;

public interface MessageObserver extends Observer {

}
