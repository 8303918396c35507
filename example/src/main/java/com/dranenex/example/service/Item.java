/*
 * Plain bean that the JSON call in Main fills as ShopService.order's item and gifts.
 */
package com.dranenex.example.service;

public class Item {

	private String name;

	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
