package ixdefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NMEA0183 の GGA 文: 度分から度、南緯・西経は負、品質 0 は測位なし、
 * チェックサムの違う文と GGA でない文は読まない。
 */
public class NMEA0183Test {

	@Test
	public void readsGgaAndRejectsBadSentences() {
		NMEA0183 gga = new NMEA0183(0, null);
		assertTrue(gga.processString("$GPGGA,012345.00,3540.1234,N,13945.6789,E,1,08,0.9,12.3,M,39.5,M,,*5F"));
		assertTrue(gga.isValid());
		assertEquals("012345.00", gga.getTime());
		assertEquals(35.0 + 40.1234 / 60.0, gga.getLatitude(), 1e-9);
		assertEquals(139.0 + 45.6789 / 60.0, gga.getLongitude(), 1e-9);
		assertEquals(8, gga.getSatellites());
		assertEquals(12.3, gga.getAltitude(), 1e-9);
		assertEquals(39.5, gga.getGeoidHeight(), 1e-9);

		NMEA0183 south = new NMEA0183(1, null);
		assertTrue(south.processString("$GNGGA,235959.00,3330.0000,S,07030.0000,W,0,00,,,M,,M,,*64"));
		assertEquals(-33.5, south.getLatitude(), 1e-9);
		assertEquals(-70.5, south.getLongitude(), 1e-9);
		assertFalse(south.isValid());

		NMEA0183 bad = new NMEA0183(2, null);
		assertFalse(bad.processString("$GPGGA,012345.00,3540.1234,N,13945.6789,E,1,08,0.9,12.3,M,39.5,M,,*5E"));
		assertFalse(bad.processString("$GPRMC,012345.00,A,3540.1234,N,13945.6789,E,0.0,0.0,010120,,,A"));
		assertFalse(bad.processString("GPGGA,012345.00"));
		assertFalse(bad.isValid());
	}
}
