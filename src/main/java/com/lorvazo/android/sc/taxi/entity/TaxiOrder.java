/*
 * Models a taxi order as a mutable bean holding ids, passenger details, pickup, destination and
 * taxi coordinates, a status from the nested OrderStatus enum, driver and dispatch data, several
 * timestamps and trip estimates. The JSON constructor fills every field from snake_case keys
 * through the inherited getter helpers. The no-argument constructor leaves fields at their
 * declared defaults for the setters to fill. OrderStateWithTaxiLocation parses the same status
 * names into this enum, so both classes depend on its constants.
 */
package com.lorvazo.android.sc.taxi.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import java.util.Date;

import org.json.JSONObject;

public class TaxiOrder extends BaseEntity {

	/**
	 * Constant names must match the order_status strings exactly, because both JSON constructors
	 * map them with valueOf; renaming or removing a constant breaks parsing of any payload that
	 * still sends the old name. Three constants end in _MDRIVER and mirror NEW, DISPATCHING and
	 * DISPATCHED by name.
	 */
	public enum OrderStatus {
		NEW, DISPATCHING, DISPATCHED, CANCELLED, NO_OFFER, FINISHED, FAIL, NO_SERVICE, NEW_MDRIVER, DISPATCHING_MDRIVER, DISPATCHED_MDRIVER
	}

	/**
	 * mobileOrderId is read from order_id and dispatchOrderId from dispatch_order_id. Being
	 * Integer, both are null on an order built with the no-argument constructor.
	 */
	private Integer mobileOrderId;
	private Integer dispatchOrderId;

	private String passengerName;
	/**
	 * The true default here, the NEW status and the Unknown server id below hold only for the
	 * no-argument constructor; the JSON constructor overwrites all three with whatever the payload
	 * yields.
	 */
	private boolean male = true;
	private String mobilePhone;
	private String pickupAddress;
	private String destination;
	private Date taxiRequestTime;
	private double pickupLa;
	private double pickupLo;
	private double destinationLa;
	private double destinationLo;
	/**
	 * Kept apart from pickupLa and pickupLo, so the requested point and the actual point are both
	 * available; they come from act_pickup_la and act_pickup_lo.
	 */
	private double actualPickupLa;
	private double actualPickupLo;

	private OrderStatus orderStatus = OrderStatus.NEW;
	private int retryCount = 0;
	private String taxiNumber;
	private String driverName;
	private String driverPhone;
	private Integer userId;
	private String dispatchingServerId = "Unknown";
	private String cityArea;

	/**
	 * Timestamps come from created_time, dispatch_time, cancelled_time, pickup_time, accepted_time
	 * and nooffer_time. The getters return the stored Date itself, so a caller that mutates it
	 * changes this order.
	 */
	private Date createdTime;
	private Date dispatchTime;
	private Date cancelledTime;
	private Date pickupTime;
	private Date orderAcceptedTime;
	private Date noOfferTime;

	private String note;
	/**
	 * Taxi position uses the taxi_la and taxi_lo keys, the same ones OrderStateWithTaxiLocation
	 * reads, so its values can be copied here through the setters.
	 */
	private double taxiLa;
	private double taxiLo;
	private double estimatedDistance;
	private double estimatedFee;
	private double estimatedTimeInMinutes;

	private String flashColor;
	private String driverBusinessId;
	private String rating;

	public TaxiOrder() {
		super(null);
	}

	/**
	 * Each field is read by key, and the key often differs from the field name: order_id feeds
	 * mobileOrderId, driver_id feeds driverBusinessId and accepted_time feeds orderAcceptedTime. A
	 * renamed key must therefore be changed here too.
	 */
	public TaxiOrder(JSONObject obj) {
		super(obj);
		this.passengerName = this.getStringValue("passenger_name", obj);
		this.taxiRequestTime = this.getDateValue("request_time", obj);
		this.pickupLa = this.getDoubleValue("pickup_la", obj);
		this.pickupLo = this.getDoubleValue("pickup_lo", obj);
		this.male = this.getBooleanValue("is_male", obj);
		this.mobilePhone = this.getStringValue("mobile_phone", obj);
		this.pickupAddress = this.getStringValue("pickup_address", obj);
		this.destination = this.getStringValue("destination", obj);
		this.mobileOrderId = this.getIntegerValue("order_id", obj);
		this.dispatchOrderId = this.getIntegerValue("dispatch_order_id", obj);
		this.destinationLa = this.getDoubleValue("dest_la", obj);
		this.destinationLo = this.getDoubleValue("dest_lo", obj);
		this.actualPickupLa = this.getDoubleValue("act_pickup_la", obj);
		this.actualPickupLo = this.getDoubleValue("act_pickup_lo", obj);
		// valueOf requires an exact constant name. An order_status of "DISPATCHED" maps to
		// OrderStatus.DISPATCHED. A lowercase or unknown name throws IllegalArgumentException, and
		// a null one throws NullPointerException, aborting the whole construction.
		this.orderStatus = OrderStatus.valueOf(this.getStringValue(
				"order_status", obj));
		this.retryCount = this.getIntegerValue("retry_count", obj);
		this.taxiNumber = this.getStringValue("taxi_number", obj);
		this.driverName = this.getStringValue("driver_name", obj);
		this.driverPhone = this.getStringValue("driver_phone", obj);
		this.userId = this.getIntegerValue("user_id", obj);
		this.dispatchingServerId = this.getStringValue("dispatch_server_id",
				obj);
		this.cityArea = this.getStringValue("city_area", obj);
		this.createdTime = this.getDateValue("created_time", obj);
		this.dispatchTime = this.getDateValue("dispatch_time", obj);
		this.cancelledTime = this.getDateValue("cancelled_time", obj);
		this.pickupTime = this.getDateValue("pickup_time", obj);
		this.orderAcceptedTime = this.getDateValue("accepted_time", obj);
		this.noOfferTime = this.getDateValue("nooffer_time", obj);
		this.note = this.getStringValue("note", obj);
		this.taxiLa = this.getDoubleValue("taxi_la", obj);
		this.taxiLo = this.getDoubleValue("taxi_lo", obj);
		this.estimatedDistance = this.getDoubleValue("estimated_distance",
				obj);
		this.estimatedFee = this.getDoubleValue("estimated_fee", obj);
		// estimated_time is read as an integer and widened to double. An order parsed from JSON
		// therefore holds a whole number of minutes, for example 12 stored as 12.0, even though
		// the setter accepts fractions.
		this.estimatedTimeInMinutes = this.getIntegerValue("estimated_time",
				obj);
		this.flashColor = this.getStringValue("flash_color", obj);
		this.driverBusinessId = this.getStringValue("driver_id", obj);
		this.rating = this.getStringValue("rating", obj);
	}

	public Integer getMobileOrderId() {
		return mobileOrderId;
	}

	public void setMobileOrderId(Integer mobileOrderId) {
		this.mobileOrderId = mobileOrderId;
	}

	public Integer getDispatchOrderId() {
		return dispatchOrderId;
	}

	public void setDispatchOrderId(Integer dispatchOrderId) {
		this.dispatchOrderId = dispatchOrderId;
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

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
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

	public double getActualPickupLa() {
		return actualPickupLa;
	}

	public void setActualPickupLa(double actualPickupLa) {
		this.actualPickupLa = actualPickupLa;
	}

	public double getActualPickupLo() {
		return actualPickupLo;
	}

	public void setActualPickupLo(double actualPickupLo) {
		this.actualPickupLo = actualPickupLo;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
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

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getDispatchingServerId() {
		return dispatchingServerId;
	}

	public void setDispatchingServerId(String dispatchingServerId) {
		this.dispatchingServerId = dispatchingServerId;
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

	public Date getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(Date dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public Date getCancelledTime() {
		return cancelledTime;
	}

	public void setCancelledTime(Date cancelledTime) {
		this.cancelledTime = cancelledTime;
	}

	public Date getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(Date pickupTime) {
		this.pickupTime = pickupTime;
	}

	public Date getOrderAcceptedTime() {
		return orderAcceptedTime;
	}

	public void setOrderAcceptedTime(Date orderAcceptedTime) {
		this.orderAcceptedTime = orderAcceptedTime;
	}

	public Date getNoOfferTime() {
		return noOfferTime;
	}

	public void setNoOfferTime(Date noOfferTime) {
		this.noOfferTime = noOfferTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getTaxiLa() {
		return taxiLa;
	}

	public void setTaxiLa(double taxiLa) {
		this.taxiLa = taxiLa;
	}

	public double getTaxiLo() {
		return taxiLo;
	}

	public void setTaxiLo(double taxiLo) {
		this.taxiLo = taxiLo;
	}

	public double getEstimatedDistance() {
		return estimatedDistance;
	}

	/**
	 * This float overload widens its argument to double, so 0.1f is stored as about 0.10000000149.
	 * An int argument such as 5 also resolves here, because float is the more specific match,
	 * while a double argument goes to the overload further down.
	 */
	public void setEstimatedDistance(float estimatedDistance) {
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

	/**
	 * A double argument always lands in this overload; float and int arguments resolve to the
	 * float version above.
	 */
	public void setEstimatedDistance(double estimatedDistance) {
		this.estimatedDistance = estimatedDistance;
	}

	public String getFlashColor() {
		return flashColor;
	}

	public void setFlashColor(String flashColor) {
		this.flashColor = flashColor;
	}

	public String getDriverBusinessId() {
		return driverBusinessId;
	}

	public void setDriverBusinessId(String driverBusinessId) {
		this.driverBusinessId = driverBusinessId;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
