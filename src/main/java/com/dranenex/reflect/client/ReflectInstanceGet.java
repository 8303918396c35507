package com.dranenex.reflect.client;

import com.dranenex.myqdp.server.utils.exception.CustomException;

/**
 * 
 * 描述：服务实例生产类的接口
 */
public abstract class ReflectInstanceGet {

	/**
	 * 
	 * get:(获取服务的实例).
	 * @param rpcName
	 * @param clazz
	 * @return
	 * @throws CustomException
	 *
	 */
	public abstract Object get(String rpcName, Class<?> clazz) throws CustomException;
}
