/*
 * Carries the user columns that DBManager writes into row 1; updatePersonStatus reads only token
 * and verification from it.
 */
package com.lorvazo.android.taxi.db;

public class Person {
	public String name;	
	public int gender;
	public String phone_number;
	public int verification;	
	public String token;
	
	public Person(){}
	
	public Person(String name, int gender, String phone_number,
			int verification, String token) {
		super();
		this.name = name;
		this.gender = gender;
		this.phone_number = phone_number;
		this.verification = verification;
		this.token = token;
	}
	
}
