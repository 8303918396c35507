/*
 * Single-constant enum whose NOINIT value carries the code -1.
 */
package com.dranenex.reflect.enums;

/**
 * 初始化类型
 *
 */
public enum RpcInitType {
	
	NOINIT(-1)
	
	;
	
	private int value;
	
	private RpcInitType(int code) {
		this.value = code;
	}

	public int getValue() {
		return value;
	}
	
}
