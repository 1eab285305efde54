/*
 * Mutable name and value pair with public fields and no checks.
 */
package com.lorvazo.android.taxi.entity;

/**
 * 系统参数：名称与取值。
 */
public class ParameterVO {
	public String name;
	public String value;
}
