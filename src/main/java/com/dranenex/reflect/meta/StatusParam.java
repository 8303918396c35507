/*
 * Status marker strings; ClassMeta and MethodMeta start with endable.
 */
package com.dranenex.reflect.meta;

public final class StatusParam {
	
	public static final String endable = "启用";
	
	public static final String disable = "禁用";

}
