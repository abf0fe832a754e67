/*
 * Carries one shop's display name as parsed by ShopInfoParser.
 */
package com.velreren.info;

/**
 * 商店信息
 */
public class ShopInfo {

	public String name;
}
