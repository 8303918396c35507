/*
 * Keyed "local"; http = false makes calls with the HTTP flag true fail.
 */
package com.dranenex.reflect.services.calc;

import com.dranenex.reflect.annotation.RpcClass;

@RpcClass(value = "local", http = false)
public class LocalService {

	public String ping() {
		return "pong";
	}
}
