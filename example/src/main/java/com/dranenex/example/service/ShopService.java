/*
 * Registered under key "shop"; Main calls total with numbers, and order with a bean and a list of
 * beans parsed from JSON.
 */
package com.dranenex.example.service;

import com.dranenex.reflect.annotation.RpcClass;
import com.dranenex.reflect.annotation.RpcMethod;

import java.util.List;

@RpcClass(value = "shop", desc = "商店")
public class ShopService {

	@RpcMethod(desc = "计算总价")
	public int total(int price, int count) {
		return price * count;
	}

	@RpcMethod(desc = "下单")
	public String order(Item item, List<Item> gifts) {
		// Main's JSON gives "茶 x2，赠品1件".
		return item.getName() + " x" + item.getCount() + "，赠品" + gifts.size() + "件";
	}
}
