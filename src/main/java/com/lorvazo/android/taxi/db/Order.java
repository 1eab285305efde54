/*
 * Carries the order columns that DBManager's updateOrder and updateDispatched methods copy into
 * row 1, matching DBObject's order and taxi fields without the user data.
 */
package com.lorvazo.android.taxi.db;

public class Order {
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
	
	public Order(){}

	public Order(String orderID, int status, double sLa, double sLo,
			String startAddress, String destination, double dLa, double dLo,
			String taxiNumber, double taxiLa, double taxiLo, String flashColor) {
		super();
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
