/*
 * Keyed "made" with springBean madeBean: the no-argument constructor gives 构造方法, but from returns
 * 容器 when TestInstanceGet builds it.
 */
package com.dranenex.reflect.services.provided;

import com.dranenex.reflect.annotation.RpcClass;

@RpcClass(value = "made", springBean = "madeBean")
public class MadeService {

	private final String from;

	public MadeService() {
		this("构造方法");
	}

	public MadeService(String from) {
		this.from = from;
	}

	public String from() {
		return from;
	}
}
