/*
 * Single-method contract by which worker threads hand their finished result string back.
 */
package com.welnonia.online;

public interface CallBackable {

	public void callback(String result);
}
