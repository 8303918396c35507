/*
 * canNull on an int parameter, which building its ClassMeta refuses; outside the calc package.
 */
package com.dranenex.reflect.services.primitive;

import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.annotation.RpcParam;

@RpcClass("primitive")
public class PrimitiveService {

	public int count(@RpcParam(canNull = true) int count) {
		return count;
	}
}
