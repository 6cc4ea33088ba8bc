/*
 * Parses an SL2 file into an array of SL2Point objects. readSl2File0 calls readSl2File1, which
 * skips an 8-byte header and then decodes fixed-layout records in an endless loop until the stream
 * throws EOFException, adding one point per record and advancing an optional progress counter.
 * DataInputStream reads every multi-byte field big-endian, and the helpers then swap the bytes, so
 * each value is taken as little-endian. toLongitude and toLatitude turn the integer projected
 * coordinates into degrees.
 */
package ixdefen.file.sl2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class SL2ReadUtil {
	/**
	 * Multiplies radians into degrees, about 57.2958 per radian.
	 */
	private static final double RAD_CONVERSION = 180.0 / Math.PI;
	/**
	 * Sphere radius that divides the projected integer coordinates in toLongitude and toLatitude.
	 */
	private static final double EARTH_RADIUS = 6.3567523142E06;
	private static final float FEET_TO_METERS = 0.3048f;
	private static final float KNOTS = 1.852f; // Knots in km/Hr
	
	/**
	 * SL2 ファイルから点を読み込み、配列に保存して返す。
	 * @param file
	 * @param measurableAction
	 * @param reportable
	 * @return
	 */
	public static SL2Point[] readSl2File0(File file, MeasurableAction measurableAction, Reportable reportable) {
		// A capacity of one million saves repeated growth on large files; the raw list only ever
		// receives SL2Point instances.
		ArrayList arrayListSl2Point = new ArrayList(1 * 1000 * 1000);
		try {
			// readSl2File1 never returns normally; the end of the file surfaces as EOFException,
			// so the empty catch below is the normal exit and keeps every point read so far.
			SL2ReadUtil.readSl2File1(file, arrayListSl2Point, measurableAction, reportable);
		} catch (EOFException e) {
		} catch (IOException e) {
			ErrorLog.println("SL2ReadUtil::readSl2File0 IOException " + e.toString());
			e.printStackTrace();
			// Returns null on a read failure and also when no complete record was read, so callers
			// must check for null.
			return null;
		}
		if (arrayListSl2Point.isEmpty()) {
			ErrorLog.println("SL2ReadUtil::readSl2File0 arrayListSl2Point is empty");
			return null;
		}
		// toArray gives Object[], so the elements are copied into a typed SL2Point array.
		Object[] oaSl2Point = arrayListSl2Point.toArray(); 
		SL2Point[] slPoint = new SL2Point[oaSl2Point.length];
		System.arraycopy(oaSl2Point, 0, slPoint, 0, oaSl2Point.length);
		Chk.wrt("SL2ReadUtil::readSl2File0 slPoint.length = " + Fmt.insertComma(slPoint.length));
		
		// reportable is optional here and is only used to announce the point count.
		if (reportable != null) {
			reportable.reportOpen(file, "点数=" + Fmt.insertComma(slPoint.length));
		}
		
		return slPoint;
	}
	
	/**
	 * SL2 ファイルから点を読み込み、リストに追加する。
	 * ファイル末尾に達すると EOFException で終了する。
	 * @param file
	 */
	private static void readSl2File1(File sl2File, ArrayList arrayListSl2Point, MeasurableAction ma, Reportable reportable) throws IOException {
		if (ma != null) {
			// Progress is counted in bytes: the total is the file length, and each record adds a
			// fixed step at the end of the loop.
			ma.measureCountAll = sl2File.length();
			ma.measureCountCurrent = 0;
		}
		DataInputStream dis = new DataInputStream(new FileInputStream(sl2File));
		try {
			byte[] ba = new byte[4096];
			// Skips the 8-byte file header; none of its contents are used.
			dis.read(ba, 0, 8); // FileHeader

			int wrnCounter = 0;
			long timeFirst = -1;
			
			int counter = 0;

			while (true) {
				// Each unsigned short is read big-endian and then swapped: file bytes 34 12 are
				// read as 0x3412 and become 0x1234.
				int sl2RecordLength = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int sl2RecordID = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int pointSize2FixedFieldLength = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int fixedFieldID = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int pointSize = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int pointSize2Offset = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int dataFieldSize = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int dataTypeSize = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int dataFieldOffset = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int linkID = SL2ReadUtil.toBigEndianShort(dis.readShort());
				int fixState = SL2ReadUtil.toBigEndianShort(dis.readShort());
				int fixAccuracy = SL2ReadUtil.toBigEndianShort(dis.readShort());
				int numberOfEphemerisTime = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int differentialAge = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int diffGSID = SL2ReadUtil.toBigEndianShort(dis.readShort());
				int diffBaseStationID = SL2ReadUtil.toBigEndianShort(dis.readShort());
				short pointType = SL2ReadUtil.toBigEndianShort(dis.readShort());
				short pointCount = SL2ReadUtil.toBigEndianShort(dis.readShort());
				int utc = SL2ReadUtil.toBigEndianInt(dis.readInt());

				// Floats are read as four raw bytes, joined little-endian by
				// toBigEndianInt(byte[], int), and then reinterpreted with intBitsToFloat.
				dis.read(ba, 0, 4);
				float deltaR = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float deltaX = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				int week = SL2ReadUtil.toBigEndianInt(dis.readInt());
				int deltaTmTagOffset = SL2ReadUtil.toBigEndianInt(dis.readInt());
				int ephemerisDataSetID = dis.readByte();
				byte numberOfData = dis.readByte();
				int pdop = dis.readByte();
				int wSequenceNumber = dis.readByte();
				int tmTagOffset = SL2ReadUtil.toBigEndianInt(dis.readInt());
				dis.read(ba, 0, 4);
				// Height is scaled from feet to meters at the time it is read.
				float H = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0)) * FEET_TO_METERS;
				int unused1 = SL2ReadUtil.toBigEndianInt(dis.readInt());
				int pdm = SL2ReadUtil.toBigEndianShortAsInt(dis.readShort());
				int dataPoints = SL2ReadUtil.toBigEndianInt(dis.readInt());
				int dataRate = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				dis.read(ba, 0, 4);
				float latitude = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float longitude = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float epe = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float U = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				int year = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int day = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				dis.read(ba, 0, 4);
				float EL = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float course = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				// The stored position comes from these integer projected coordinates, not from the
				// float latitude and longitude fields above.
				double lon = SL2ReadUtil.toLongitude(SL2ReadUtil.toBigEndianInt(dis.readInt()));
				double lat = SL2ReadUtil.toLatitude(SL2ReadUtil.toBigEndianInt(dis.readInt()));
				dis.read(ba, 0, 4);
				float H15k = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				dis.read(ba, 0, 4);
				float E15k = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				double degreesE15k = Math.toDegrees(E15k);
				dis.read(ba, 0, 4);
				float N15k = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				float speed = N15k * FEET_TO_METERS; // meters second?
				dis.read(ba, 0, 4);
				float U15k = Float.intBitsToFloat(SL2ReadUtil.toBigEndianInt(ba, 0));
				// U15k is treated as radians and converted to degrees; the result is computed but
				// not passed to SL2Point.
				double direction = Math.toDegrees(U15k);
				int naa = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int ALT = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int deltaTime = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int frReport = SL2ReadUtil.toBigEndianShortAsInt(dis.readUnsignedShort());
				int currentTime = SL2ReadUtil.toBigEndianInt(dis.readInt());
				// Skips pointCount bytes before the next record; the value must lie between 0 and
				// 4096 to fit the buffer.
				dis.read(ba, 0, pointCount); // pad bytes
				if (pointType == 0) {
					for (int i = 0; i < pointCount; ++i) {
					}
					wrnCounter ++;
					if ((wrnCounter % 8) == 0) {
					}
				}
		
				// The time tag is in seconds and becomes milliseconds: a tmTagOffset of 10 gives
				// 10000.
				long offsetMillis = tmTagOffset * 1000L;
				long current = offsetMillis;
				
				// The first record fixes timeFirst. If a later offset is smaller, the raw seconds
				// value is added to timeFirst as milliseconds: with timeFirst 10000 and
				// tmTagOffset 4, the result is 10004. If it is larger, the value is logged and
				// used unchanged.
				if (timeFirst < 0) {
					timeFirst = offsetMillis;
					current = offsetMillis;
				} else {
					if (offsetMillis == timeFirst) {
						current = offsetMillis;
					} else if (offsetMillis < timeFirst) {
						current = timeFirst + tmTagOffset;
					} else {
						ErrorLog.println("SL2ReadUtil::readSl2File1 unknwon tmpTmp=" + offsetMillis + " timeFirst=" + timeFirst);
						current = offsetMillis;
					}
				}
				// Date treats current as milliseconds since the epoch.
				Date tmTag = new Date(current);
				

				// Only these decoded fields are kept; every other header value is discarded after
				// this record.
				SL2Point sl2Point = new SL2Point(pointType, numberOfData, tmTag, H, course, lon, lat, speed, naa);
				arrayListSl2Point.add(sl2Point);
				++counter;
				if (counter % 10000 == 0) {
					Chk.wrt("SL2ReadUtil::readSl2File1 counter = " + Fmt.insertComma(counter));
				}
				if (ma != null) {
					// Adds a fixed step per record to the byte-based progress count.
					ma.measureCountCurrent += 2118L;
				}
			}
		} finally {
			// Runs on EOFException as well, because that exception passes through this finally.
			dis.close();
		}
	}
	
	/**
	 * Swaps the two low bytes and drops higher bits, so 0x1234 becomes 0x3412 and the result stays
	 * in 0..65535.
	 */
	private static int toBigEndianShortAsInt(int value) {
		return (0x0000FF00 & value) >> 8 & 0x000000FF | (0x000000FF & value) << 8 & 0x0000FF00;
	}
	
	/**
	 * Same swap, but the cast to short makes a high result negative: 0x0080 becomes 0x8000, which
	 * is -32768.
	 */
	private static short toBigEndianShort(short value) {
		return (short)((0x0000FF00 & value) >> 8 & 0x000000FF | (0x000000FF & value) << 8 & 0x0000FF00);
	}
	
	private static long toBigEndianLong(int value) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(value);
		bb.flip();
		bb.order(ByteOrder.LITTLE_ENDIAN);
	    return bb.getLong();
	}
	
	/**
	 * Writes the int big-endian and reads it back little-endian, which reverses all four bytes:
	 * 0x11223344 becomes 0x44332211.
	 */
	private static int toBigEndianInt(int value) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(value);
		bb.flip();
		bb.order(ByteOrder.LITTLE_ENDIAN);
	    return bb.getInt();
	}
	
	/**
	 * Joins four bytes with ary[offset] as the low byte, so bytes 01 02 03 04 give 0x04030201.
	 */
	private static int toBigEndianInt(byte[] ary, int offset) {
		return (0xFF000000 & (ary[offset+3] << 24)) 
			| (0x00FF0000 & (ary[offset+2] << 16)) 
			| (0x0000FF00 & (ary[offset+1] << 8))
			| (0x000000FF & ary[offset]);
	}	
	
	private static long toBigEndianLong(byte[] ary, int offset) {
		return (0xFF000000 & (ary[offset+3] << 24)) 
			| (0x00FF0000 & (ary[offset+2] << 16)) 
			| (0x0000FF00 & (ary[offset+1] << 8))
			| (0x000000FF & ary[offset]);
	}	
	
	/**
	 * Divides by the radius to get radians, then converts to degrees; a value equal to
	 * EARTH_RADIUS gives about 57.2958.
	 */
	private static double toLongitude(int value) {
		return RAD_CONVERSION * (value / EARTH_RADIUS);
	}
	
	/**
	 * Inverse Mercator: 2·atan(exp(y/R)) − π/2 gives latitude in radians, so a value of 0 maps to
	 * 0 degrees.
	 */
	private static double toLatitude(int value) {
		return RAD_CONVERSION * (2.0 * Math.atan(Math.exp( value / EARTH_RADIUS))
			- Math.PI / 2.0);
	}
	
}
