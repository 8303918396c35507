/*
 * An RpcClass without a value, so loading keys it by its full class name.
 */
package com.dranenex.reflect.services.calc;

import com.dranenex.reflect.annotation.RpcClass;

@RpcClass
public class NoNameService {
}
