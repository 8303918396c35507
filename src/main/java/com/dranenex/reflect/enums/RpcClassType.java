package com.dranenex.reflect.enums;

/**
 * 本地服务类型
 */
public enum RpcClassType {
	
	/**
	 * 单例
	 */
	Singleton,
	
	/**
	 * 多例
	 */
	Multiton
}
