/*
 * Holds one row of table dbObject as DBManager.query reads it: the user fields first, then the
 * order fields, then the taxi fields and flash color.
 */
package com.lorvazo.android.taxi.db;

public class DBObject {
	public String name;	
	public int gender;
	public String phone_number;
	public int verification;	
	public String token;
	public String orderID;
	public int status;
	public double sLa;
	public double sLo;
	public String startAddress;
	public String destination;
	public double dLa;
	public double dLo;
	
	public String taxiNumber;
	public double taxiLa;
	public double taxiLo;
	
	public String flashColor;
	
	/**
	 * query uses this constructor and fills the fields one by one, so any column it skips stays
	 * null or zero.
	 */
	public DBObject(){}
	
	public DBObject(String name, int gender, String phone_number,
			int verification, String token,
			String orderID, int status, double sLa, double sLo,
			String startAddress, String destination, double dLa, double dLo,
			String taxiNumber, double taxiLa, double taxiLo,
			String flashColor
			) {
		super();
		this.name = name;
		this.gender = gender;
		this.phone_number = phone_number;
		this.verification = verification;
		this.token = token;
		this.orderID = orderID;
		this.status = status;
		this.sLa = sLa;
		this.sLo = sLo;
		this.startAddress = startAddress;
		this.destination = destination;
		this.dLa = dLa;
		this.dLo = dLo;
		
		this.taxiNumber = taxiNumber;
		this.taxiLa = taxiLa;
		this.taxiLo = taxiLo;
		
		this.flashColor = flashColor;
	}
	
	
	
}
