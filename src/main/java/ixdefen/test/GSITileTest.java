/*
 * Exercises tile helpers by printing results through Chk instead of asserting, so a wrong value
 * shows up as "NG" output and does not fail the test. setUp sends Chk output to standard out
 * before each test. test000 converts one coordinate pair to tile numbers and compares them with
 * fixed expected values. test001 reads one tile from a URL and, if a file object comes back,
 * writes it out as KML.
 */
package ixdefen.test;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.TestCase;

import ixdefen.file.gsi.tile.GSITileElevFile;
import ixdefen.file.gsi.tile.GSITileElevFileUtil;
import ixdefen.file.gsi.tile.GSITileUtil;
import ixdefen.util.Chk;
import ixdefen.util.SimpleReport;

public class GSITileTest extends TestCase {

	public GSITileTest(String name) {
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
		
	}

	public void test000(){
		Chk.wrt("GSITileTest::test000 start");
		int valueE, valueN;
		valueE = GSITileUtil.calcTileNumberEast(8, 134.8309138);
		valueN = GSITileUtil.calcTileNumberNorth(8, 34.658519);
		if(valueE == 223){
			Chk.wrt("GSITileTest::test000 valueE = " + valueE + " OK");
		}else{
			Chk.wrt("GSITileTest::test000 valueE = " + valueE + " NG");
		}
		if(valueN == 101){
			Chk.wrt("GSITileTest::test000 valueN = " + valueN + " OK");
		}else{
			Chk.wrt("GSITileTest::test000 valueN = " + valueN + " NG must be 101");
		}
		
	}
	/**
	 * The three integers passed to readGsiTileElevCsv0 repeat the last three path segments of
	 * urlStr. A null result skips the KML save. A malformed URL is only printed.
	 */
	public void test001(){
		Chk.wrt("GSITileTest::test001 start");
		String str = System.getProperty("java.version");
		Chk.wrt("GSITileTest::test001 java version string=[" + str + "]");
		String urlStr = "https://cyberjapandata.gsi.go.jp/xyz/dem_png/14/14547/6463.png";
		try {
			URL url = new URL(urlStr);
			final SimpleReport sRep = new SimpleReport();
			GSITileElevFile elevFile = GSITileElevFileUtil.readGsiTileElevCsv0(14, 14547, 6463, url, false, 9, sRep);
			if(elevFile != null){
				File kmlFile = new File("D:\\temp\\test.kml");
				elevFile.saveKmlFile(kmlFile, 9, sRep);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
}
