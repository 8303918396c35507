package com.dranenex.reflect.enums;

/**
 * 方法耗资源类型
 */
public enum RpcMethodSystemType {
	
	/**
	 * 非密集型
	 */
	Normal,
	
	/**
	 * cpu密集型
	 */
	Cpu,
	
	/**
	 * 内存密集型
	 */
	Memory,
	
	/**
	 * io密集
	 */
	Io,
	
	/**
	 * 网络IO密集型
	 */
	Network
	
}
