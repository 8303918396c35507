/*
 * Multiton: self returns its instance, showing each call gets a new one.
 */
package com.dranenex.reflect.services.calc;

import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.enums.RpcClassType;

@RpcClass(value = "multi", type = RpcClassType.Multiton)
public class MultiService {

	public Object self() {
		return this;
	}
}
