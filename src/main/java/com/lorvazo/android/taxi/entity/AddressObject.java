/*
 * Result holder for one address lookup: threads fill address, count failures and record the
 * request number.
 */
package com.lorvazo.android.taxi.entity;

public class AddressObject {
	public int currentNumber;// 第几次选择请求发出地址对象
	public String address = "";// 所要获取的地址
	public int failures;// 没有查到地址的线程数

	public AddressObject() {

	}

	public AddressObject(String address, int currentNumber) {
		this.address = address;
		this.currentNumber = currentNumber;
	}
}
