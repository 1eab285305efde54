/*
 * Wraps the app's SQLite database as a single-record store. Every update writes only the row whose
 * _id is 1 in table dbObject, and query reads that table back into one DBObject. The constructor
 * opens a writable database through DBHelper and keeps it open until closeDB, so one instance
 * serves all calls. Each update method touches its own subset of columns and leaves the rest of
 * the row as it was. If row 1 does not exist, the updates change nothing and add no row.
 */
package com.lorvazo.android.taxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBManager {
	private DBHelper helper;
	/**
	 * Opened once in the constructor; every method uses it, and none can run after closeDB.
	 */
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		this.helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void add(List<Person> persons) 
	{
	}
	
	/**
	 * 
	 *  更新用户的状态
	 */
	public void updatePersonStatus(Person person)
	{
		ContentValues cv = new ContentValues();  
		cv.put("verification", person.verification);  
		cv.put("token", person.token);  
        // Writes only token and verification; name and phone number stay, so WelcomeActivity's
        // queryUser still finds them.
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 
	 *  更新用户的状态
	 */
	public void updateVerification(Person person)
	{
		ContentValues cv = new ContentValues();  
		cv.put("verification", person.verification);  
        // Touches only verification, leaving the token in place.
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 
	 * 更新用户信息
	 *  
	 */
	public void updatePerson(Person person)
	{
		ContentValues cv = new ContentValues();  
		cv.put("name", person.name);
		cv.put("gender", person.gender);
		cv.put("phone_number", person.phone_number);
		cv.put("verification", person.verification);  
		cv.put("token", person.token);  
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 
	 *  更新订单
	 */
	public void updateOrder(Order order)
	{
		ContentValues cv = new ContentValues();  
		cv.put("orderID", order.orderID);
		cv.put("status", order.status);
		// SQLite column names are case-insensitive, so "sla" here and "sLa" in query name the same
		// column.
		cv.put("sla", order.sLa);
		cv.put("slo", order.sLo);
		cv.put("startAddress", order.startAddress);
		cv.put("destination", order.destination);
		cv.put("dla", order.dLa);
		cv.put("dlo", order.dLo);
	    cv.put("flashColor", order.flashColor);
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 更新 订阅的订单
	 */
	public void updateDispatchedOrderStreamline(Order order){
		ContentValues cv = new ContentValues();  
		cv.put("orderID", order.orderID);
		cv.put("status", order.status);
		// Only status, orderID and the taxi position change; the trip's addresses and coordinates
		// stay as last written.
		cv.put("taxiLa", order.taxiLa);
		cv.put("taxiLo", order.taxiLo);
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 更新 订阅的订单
	 */
	public void updateDispatchedOrder(Order order)
	{
		ContentValues cv = new ContentValues();  
		cv.put("orderID", order.orderID);
		cv.put("status", order.status);
		cv.put("sla", order.sLa);
		cv.put("slo", order.sLo);
		cv.put("startAddress", order.startAddress);
		cv.put("destination", order.destination);
		cv.put("dla", order.dLa);
		cv.put("dlo", order.dLo);
		cv.put("taxiNumber", order.taxiNumber);
		cv.put("taxiLa", order.taxiLa);
		cv.put("taxiLo", order.taxiLo);
		cv.put("flashColor", order.flashColor);
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 
	 *  清空所有数据
	 */
	public void removeAll()
	{
		ContentValues cv = new ContentValues();  
		cv.put("name", "");  
		cv.put("gender", "");  
		cv.put("phone_number", "");
		cv.put("verification", "");  
		cv.put("token", "");  
		
		cv.put("orderID", "");
		cv.put("status", "");
		cv.put("sLa", "");
		cv.put("sLo", "");
		cv.put("startAddress","");
		cv.put("destination", "");
		cv.put("dLa", "");
		cv.put("dLo", "");
		
		cv.put("taxiNumber", "");
		cv.put("taxiLa","");
		cv.put("taxiLo", "");
		cv.put("flashColor","");
		
        // Puts an empty string into every column, numeric ones included; name and phone number
        // become "" rather than null.
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	/**
	 * 
	 *  取消订单
	 */
	public void removeOrder()
	{
		ContentValues cv = new ContentValues();  
		// orderID and the personal columns are not in this set, so they keep their values.
		cv.put("status", "");
		cv.put("sLa", "");
		cv.put("sLo", "");
		cv.put("startAddress","");
		cv.put("destination", "");
		cv.put("dLa", "");
		cv.put("dLo", "");
		
		cv.put("taxiNumber", "");
		cv.put("taxiLa","");
		cv.put("taxiLo", "");
		cv.put("flashColor","");
		
        db.update("dbObject", cv, "_id = ?", new String[]{String.valueOf(1)}); 
	}
	
	
	public void deleteOldPerson(Person person) 
	{
	}
	
	/**
	 * 查询个人信息
	 * @return
	 */
	public DBObject query()
	{
		DBObject dbObject = new DBObject();
		Cursor c = queryTheCursor();
		// With several rows, each pass overwrites the fields and the last row read wins; with no
		// rows, every field keeps its Java default.
		while (c.moveToNext()) {
			dbObject.name			= c.getString(c.getColumnIndex("name"));
			dbObject.gender			= c.getInt(c.getColumnIndex("gender"));
			dbObject.phone_number 	= c.getString(c.getColumnIndex("phone_number"));
			dbObject.verification 	= c.getInt(c.getColumnIndex("verification"));
			dbObject.token 			= c.getString(c.getColumnIndex("token"));
			
			dbObject.orderID		= c.getString(c.getColumnIndex("orderID"));
			dbObject.status			= c.getInt(c.getColumnIndex("status"));
			dbObject.sLa			= c.getDouble(c.getColumnIndex("sLa"));
			dbObject.sLo			= c.getDouble(c.getColumnIndex("sLo"));
			dbObject.startAddress	= c.getString(c.getColumnIndex("startAddress"));
			dbObject.destination	= c.getString(c.getColumnIndex("destination"));
			dbObject.dLa			= c.getDouble(c.getColumnIndex("dLa"));
			dbObject.dLo			= c.getDouble(c.getColumnIndex("dLo"));
			dbObject.taxiNumber		= c.getString(c.getColumnIndex("taxiNumber"));
			dbObject.taxiLa			= c.getDouble(c.getColumnIndex("taxiLa"));
			dbObject.taxiLo			= c.getDouble(c.getColumnIndex("taxiLo"));
			dbObject.flashColor     = c.getString(c.getColumnIndex("flashColor"));
		}
		// Closed before returning so the cursor does not outlive the call; callers of
		// queryTheCursor must close their cursor themselves.
		c.close();
		return dbObject;
	}
	
	public Cursor queryTheCursor()
	{
		return db.rawQuery("SELECT * FROM dbObject", null);
	}
	
	
	public void closeDB()
	{
		db.close();
	}
	
}
