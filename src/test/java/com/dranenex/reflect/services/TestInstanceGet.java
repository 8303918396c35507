package com.dranenex.reflect.services;

import com.dranenex.reflect.client.ReflectInstanceGet;
import com.dranenex.reflect.services.provided.MadeService;

/**
 * The caller's container: it makes the service whose springBean is "madeBean", and no other.
 */
public class TestInstanceGet extends ReflectInstanceGet {

	@Override
	public Object get(String rpcName, Class<?> clazz) {
		return "madeBean".equals(rpcName) ? new MadeService("容器") : null;
	}
}
