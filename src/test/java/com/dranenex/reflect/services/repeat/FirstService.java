/*
 * Shares key "same" with SecondService, so loading this package fails on a duplicate.
 */
package com.dranenex.reflect.services.repeat;

import com.dranenex.reflect.annotation.RpcClass;

@RpcClass("same")
public class FirstService {
}
