package ixdefen.file.dem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.nio.file.Files;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.j3d.loaders.ParsingErrorException;

import ixdefen.util.SimpleReport;

public class DEMDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void saveInSurveyOrderReadBackAndMalformedLine() throws Exception {
		DEMData demData = new DEMData(2);
		demData.addPoint(100.0, 200.0, 3.25);
		demData.addPoint(101.5, 202.0, 4.0);
		File file = new File(folder.getRoot(), "a.dem");
		assertTrue(demData.saveFileDem(file.getAbsolutePath(), true, 3, new SimpleReport()));
		assertEquals("200.000,100.000,3.250", Files.readAllLines(file.toPath()).get(0));

		DEMData read = new DEMData();
		new DEMReader().read(new LineNumberReader(new StringReader("1,100.0,200.0,3.25\n\n101.5 202.0 4.0\n")), read);
		Point3d[] points = read.getPoints();
		assertEquals(2, points.length);
		assertEquals(200.0, points[0].y, 1e-9);
		assertEquals(4.0, points[1].z, 1e-9);
		try {
			new DEMReader().read(new LineNumberReader(new StringReader("1.0,2.0\n")), new DEMData());
			fail("short line");
		} catch (ParsingErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("1行目"));
		}
	}
}
