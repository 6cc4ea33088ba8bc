package ixdefen.file.gsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.j3d.loaders.ParsingErrorException;

import ixdefen.geometry.Polyline2d;

public class GsiReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void arcsElevationPointsAndShortArc() throws Exception {
		File arc = folder.newFile("road.arc");
		Files.write(arc.toPath(), Arrays.asList("H road", "L 1 3", "0.0 0.0", "10.0,0.0", "10.0 5.0", "L 2 1", "3.0 3.0"));
		File atr = folder.newFile("point.atr");
		Files.write(atr.toPath(), Arrays.asList("ID X Y H", "1 2.0 3.0 45.6"));
		GsiData gsiData = new GsiData();
		new ArcReader().readArcFile(arc.getAbsolutePath(), gsiData);
		new AtrReader().readAtrFile(atr.getAbsolutePath(), gsiData);
		// 1点の線は加えない
		assertEquals(1, gsiData.getArcList().size());
		assertEquals(3, ((Polyline2d)gsiData.getArcList().get(0)).npoints);
		assertEquals(45.6, ((Point3d)gsiData.getElevationList().get(0)).z, 1e-9);
		assertEquals(10.0, gsiData.getRect3d().maxX, 1e-9);

		File bad = folder.newFile("bad.arc");
		Files.write(bad.toPath(), Arrays.asList("L 1 3", "0.0 0.0"));
		try {
			new ArcReader().readArcFile(bad.getAbsolutePath(), new GsiData());
			fail("short arc");
		} catch (ParsingErrorException e) {
			assertEquals(true, e.getMessage().contains("3行目"));
		}
	}
}
