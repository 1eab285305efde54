/*
 * Models a reserved taxi order as a mutable bean with its own status enum and a record of where
 * each address came from. The JSON constructor fills fields from snake_case keys through the
 * inherited getter helpers. It keeps the USER_INPUT address-source default whenever pa_type or
 * da_type is null. The no-argument constructor leaves every field at its declared default for the
 * setters to fill. Many keys, such as order_id, order_status, pickup_la and estimated_time, are
 * the same ones TaxiOrder reads.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import java.util.Date;

import org.json.JSONObject;

public class TaxiReservedOrder extends BaseEntity {

	/**
	 * Constant names are matched exactly against the pa_type and da_type strings by valueOf, so a
	 * renamed constant breaks parsing of payloads that still send the old name.
	 */
	public enum AddressSource {
		USER_INPUT, CITYMARK, CONTACT, GEOCODING
	}

	/**
	 * A separate, shorter status set than TaxiOrder.OrderStatus. Names such as DISPATCHING or FAIL
	 * throw IllegalArgumentException when parsed here, so the two enums are not interchangeable.
	 */
	public enum ReservedOrderStatus {
		NEW, ACCEPTED, RUNNING, CANCELLED, NO_OFFER, FINISHED
	}

	/**
	 * Read from order_id, the same key that fills TaxiOrder.mobileOrderId; it stays null on an
	 * instance built with the no-argument constructor.
	 */
	private Integer reservedOrderId;
	private String passengerName;
	/**
	 * The defaults on male and orderStatus last only for the no-argument constructor, because the
	 * JSON constructor overwrites both. The two address-source defaults survive whenever their
	 * type key is null.
	 */
	private boolean male = true;
	private String mobilePhone;
	private String pickupAddress;
	private AddressSource pickupAddressSource = AddressSource.USER_INPUT;
	private String destination;
	private AddressSource destinationAddressSource = AddressSource.USER_INPUT;
	private Date taxiRequestTime;
	private double pickupLa;
	private double pickupLo;
	private double destinationLa;
	private double destinationLo;
	private ReservedOrderStatus orderStatus = ReservedOrderStatus.NEW;
	private Integer userId;
	private String cityArea;
	private Date createdTime;
	private String note;
	private double estimatedDistance;
	private double estimatedFee;
	private double estimatedTimeInMinutes;
	private String apikey;
	private String taxiNumber;
	private String driverName;
	private String driverPhone;
	private Date orderAcceptedTime;
	private Date cancelledTime;

	public TaxiReservedOrder() {
		super(null);
	}

	/**
	 * Fields are read in declaration order. This payload carries no dispatch ids, actual pickup
	 * point or taxi position. Its only times are request, creation, acceptance and cancellation.
	 */
	public TaxiReservedOrder(JSONObject obj) {
		super(obj);
		this.reservedOrderId = this.getIntegerValue("order_id", obj);
		this.passengerName = this.getStringValue("passenger_name", obj);
		this.male = this.getBooleanValue("is_male", obj);
		this.mobilePhone = this.getStringValue("mobile_phone", obj);
		this.pickupAddress = this.getStringValue("pickup_address", obj);
		// The null check keeps USER_INPUT when pa_type is null. A present but unknown name such as
		// "GPS" still reaches valueOf and throws IllegalArgumentException. The getter is called
		// twice, once to test and once to convert.
		if (this.getStringValue("pa_type", obj) != null) {
			this.pickupAddressSource = AddressSource.valueOf(this.getStringValue("pa_type", obj));
		}
		this.destination = this.getStringValue("destination", obj);
		// The same guard applies to the destination: with da_type null, destinationAddressSource
		// stays USER_INPUT.
		if (this.getStringValue("da_type", obj) != null) {
			this.destinationAddressSource = AddressSource.valueOf(this.getStringValue("da_type", obj));
		}
		this.taxiRequestTime = this.getDateValue("request_time", obj);
		this.pickupLa = this.getDoubleValue("pickup_la", obj);
		this.pickupLo = this.getDoubleValue("pickup_lo", obj);
		this.destinationLa = this.getDoubleValue("dest_la", obj);
		this.destinationLo = this.getDoubleValue("dest_lo", obj);
		// Unlike the address sources, order_status has no null guard. If the getter yields null,
		// valueOf throws NullPointerException, and any name outside ReservedOrderStatus throws
		// IllegalArgumentException.
		this.orderStatus = ReservedOrderStatus.valueOf(this.getStringValue("order_status", obj));
		this.userId = this.getIntegerValue("user_id", obj);
		this.cityArea = this.getStringValue("city_area", obj);
		this.createdTime = this.getDateValue("created_time", obj);
		this.note = this.getStringValue("note", obj);
		this.estimatedDistance = this.getDoubleValue("estimated_distance", obj);
		this.estimatedFee = this.getDoubleValue("estimated_fee", obj);
		// estimated_time is read as an integer and widened to double, so a parsed value of 25 is
		// stored as 25.0 and never carries a fraction.
		this.estimatedTimeInMinutes = this.getIntegerValue("estimated_time", obj);
		this.apikey = this.getStringValue("apikey", obj);
		this.taxiNumber = this.getStringValue("taxi_number", obj);
		this.driverName = this.getStringValue("driver_name", obj);
		this.driverPhone = this.getStringValue("driver_phone", obj);
		this.orderAcceptedTime = this.getDateValue("accepted_time", obj);
		this.cancelledTime = this.getDateValue("cancelled_time", obj);
	}

	public Integer getReservedOrderId() {
		return reservedOrderId;
	}

	public void setReservedOrderId(Integer reservedOrderId) {
		this.reservedOrderId = reservedOrderId;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public AddressSource getPickupAddressSource() {
		return pickupAddressSource;
	}

	/**
	 * Accepts null, which replaces the USER_INPUT default; the JSON path never stores null here,
	 * since valueOf either returns a constant or throws.
	 */
	public void setPickupAddressSource(AddressSource pickupAddressSource) {
		this.pickupAddressSource = pickupAddressSource;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public AddressSource getDestinationAddressSource() {
		return destinationAddressSource;
	}

	public void setDestinationAddressSource(AddressSource destinationAddressSource) {
		this.destinationAddressSource = destinationAddressSource;
	}

	public Date getTaxiRequestTime() {
		return taxiRequestTime;
	}

	public void setTaxiRequestTime(Date taxiRequestTime) {
		this.taxiRequestTime = taxiRequestTime;
	}

	public double getPickupLa() {
		return pickupLa;
	}

	public void setPickupLa(double pickupLa) {
		this.pickupLa = pickupLa;
	}

	public double getPickupLo() {
		return pickupLo;
	}

	public void setPickupLo(double pickupLo) {
		this.pickupLo = pickupLo;
	}

	public double getDestinationLa() {
		return destinationLa;
	}

	public void setDestinationLa(double destinationLa) {
		this.destinationLa = destinationLa;
	}

	public double getDestinationLo() {
		return destinationLo;
	}

	public void setDestinationLo(double destinationLo) {
		this.destinationLo = destinationLo;
	}

	public ReservedOrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(ReservedOrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getCityArea() {
		return cityArea;
	}

	public void setCityArea(String cityArea) {
		this.cityArea = cityArea;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getEstimatedDistance() {
		return estimatedDistance;
	}

	public void setEstimatedDistance(double estimatedDistance) {
		this.estimatedDistance = estimatedDistance;
	}

	public double getEstimatedFee() {
		return estimatedFee;
	}

	public void setEstimatedFee(double estimatedFee) {
		this.estimatedFee = estimatedFee;
	}

	public double getEstimatedTimeInMinutes() {
		return estimatedTimeInMinutes;
	}

	public void setEstimatedTimeInMinutes(double estimatedTimeInMinutes) {
		this.estimatedTimeInMinutes = estimatedTimeInMinutes;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getTaxiNumber() {
		return taxiNumber;
	}

	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public Date getOrderAcceptedTime() {
		return orderAcceptedTime;
	}

	public void setOrderAcceptedTime(Date orderAcceptedTime) {
		this.orderAcceptedTime = orderAcceptedTime;
	}

	public Date getCancelledTime() {
		return cancelledTime;
	}

	public void setCancelledTime(Date cancelledTime) {
		this.cancelledTime = cancelledTime;
	}
}
