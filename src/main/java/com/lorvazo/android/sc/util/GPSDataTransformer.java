/*
 * Shifts coordinate pairs by small per-cell offsets read from a binary classpath resource: encode
 * adds the offset and decode subtracts it. The constructor reads only the index header into
 * segments. The first lookup that misses valueMap calls loadSegment, which reopens the resource,
 * skips to that segment's records and caches all of them in valueMap. createKey picks the fine
 * cell for a point, and toIntegerKey rounds that cell down to the coarser key the index uses.
 * valueMap keeps growing across segments until clearCache empties it.
 */
package com.lorvazo.android.sc.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GPSDataTransformer {
	
	private static GPSDataTransformer instance = null;
	
	/**
	 * Builds the instance on the first call only; if the constructor throws, instance stays null
	 * and the next call tries again.
	 */
	public static GPSDataTransformer getTransformerForBaiduMap() throws Exception{
		if( null == instance ){
			instance = new GPSDataTransformer("baidu_gps_bin.dat");
		}
		return instance;
	}
	
	private final String resource;
	private final int segmentCount;
	private final HashMap<Integer, IndexItem> segments = new HashMap<Integer, IndexItem>();
	/**
	 * Maps a fine cell key to its packed offsets: offsetLo sits in the high 16 bits and offsetLa
	 * in the low 16 bits.
	 */
	private final HashMap<Integer, Integer> valueMap = new HashMap<Integer, Integer>(2000);
	
	private GPSDataTransformer(String resource) throws IOException {
		this.resource = resource;
		InputStream in = GPSDataTransformer.class.getClassLoader().getResourceAsStream(this.resource);
		DataInputStream dis = new DataInputStream(in);
		// Header layout is one int segment count, then 16 bytes per segment: an int key, a long
		// byte position and an int record count.
		segmentCount = dis.readInt();
		for( int i = 0 ; i < segmentCount ; ++i ){
			int key = dis.readInt();
			long dataPos = dis.readLong();
			int recordCount = dis.readInt();
			segments.put(key, new IndexItem(dataPos, recordCount));
		}
		dis.close();
		System.out.println("loaded "+segments.size()+" segment indexes.");
	}

	private void loadSegment(int key) throws IOException{
		// Segments are indexed by the coarse key, so the fine key is rounded down first.
		int intKey = toIntegerKey(key);
		IndexItem indexItem = segments.get(intKey);
		if( indexItem != null ){
			System.out.println("IndexItem["+indexItem.toString()+"] for key "+key);
			InputStream in = GPSDataTransformer.class.getClassLoader().getResourceAsStream(resource);
			DataInputStream dis = new DataInputStream(in);
			// A freshly opened stream starts at byte 0, so dataPos is an absolute position in the
			// resource.
			skip(dis, indexItem.dataPos);
			for( int i = 0 ; i < indexItem.recordCount; ++i ){
				// Each record is 8 bytes: an int fine key, then two signed short offsets.
				int index = dis.readInt();
				short offsetLo = dis.readShort();
				short offsetLa = dis.readShort();
				int value = offsetLo;
				value <<= 16;
				// The mask stops offsetLa's sign extension from overwriting the high half; for
				// example offsetLo -3 and offsetLa 5 pack to 0xFFFD0005.
				value = value | (0xffff & offsetLa);
				valueMap.put(index, value);
			}
			dis.close();
			System.out.println("Loaded "+indexItem.recordCount+" records with key "+intKey);
		}
	}
	
	private void skip(DataInputStream in, long bytesToSkip) throws IOException{
		// skip may consume fewer bytes than requested, so it is repeated until the full count is
		// reached.
		long actSkipped = in.skip(bytesToSkip);
		while( actSkipped < bytesToSkip ){
			actSkipped += in.skip(bytesToSkip-actSkipped);
		}
		System.out.println("Skipped "+actSkipped+" bytes.");
	}
	
	public double[] encode(double loIn, double laIn){
		double loOut;
		double laOut;
		double[] result;
		int key = createKey(laIn, loIn);
		Integer cachedValue = valueMap.get(key);
		// A miss loads the whole segment; a load failure is only printed and is then treated like
		// a missing point.
		if( null == cachedValue ){
			try {
				loadSegment(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Integer entry = valueMap.get(key);
		if( null == entry ){
			System.out.println("Cannot find point by key "+key);
			// When there is no offset, the input is returned unchanged.
			result = new double[]{loIn, laIn};
		}else{
			// The arithmetic shift and the short casts restore both signs: 0xFFFD0005 gives -3 and
			// 5.
			short offsetLo = (short)(entry >> 16);
			short offsetLa = (short)(entry & 0xffff);
			// Offsets are in millionths, so an offset of 5 moves the value by 0.000005.
			loOut = loIn + offsetLo/1000000d;
			laOut = laIn + offsetLa/1000000d;
			result = new double[]{loOut, laOut};
		}
		return result;
	}
	
	public double[] decode(double loIn, double laIn){
		double loOut;
		double laOut;
		double[] result;
		int key = createKey(laIn, loIn);
		Integer cachedValue = valueMap.get(key);
		if( null == cachedValue ){
			try {
				loadSegment(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Integer entry = valueMap.get(key);
		if( null == entry ){
			System.out.println("Cannot find point by key "+key);
			result = new double[]{loIn, laIn};
		}else{
			short offsetLo = (short)(entry >> 16);
			short offsetLa = (short)(entry & 0xffff);
			// Mirrors encode, subtracting the same offsets instead of adding them.
			loOut = loIn - offsetLo/1000000d;
			laOut = laIn - offsetLa/1000000d;
			result = new double[]{loOut, laOut};
		}
		return result;
	}
	
	private int createKey(double laIn, double loIn){
		// Takes (la, lo) while results are returned as {lo, la}. Shifting by 180 and 90 makes both
		// parts non-negative, then they are scaled by 10 and rounded: lo 120.3 and la 31.5 give
		// 3003 and 1215, so the key is 3003<<16 | 1215 = 196805823.
		return ((int)((loIn+180)*10+0.5)<<16)|(int)((laIn+90)*10+0.5);
	}
	
	private static int toIntegerKey(int key){
		// Reverses createKey and truncates to whole units: key 196805823 yields 31 and 120, which
		// re-encode as 3000<<16 | 1210.
		int keyLa = (int) (((key & 0xffff) - 0.5d)/10 - 90);
		int keyLo = (int) ((((key >>> 16) & 0xffff) - 0.5d)/10 - 180);
		return ((int)((keyLo+180)*10+0.5)<<16)|(int)((keyLa+90)*10+0.5);
	}
	
	public void clearCache(){
		// The next lookup rereads its segment from the resource.
		valueMap.clear();
	}
	
	/**
	 * Index entry for one segment: the byte offset of its records from the start of the resource,
	 * and how many 8-byte records follow.
	 */
	private static class IndexItem{
		long dataPos;
		int recordCount;
		
		IndexItem(long dataPos, int recordCount){
			this.dataPos = dataPos;
			this.recordCount = recordCount;
		}
		public String toString(){
			return "DataPosition: "+dataPos+", RecordCount: "+recordCount;
		}
	}
}
