package ixdefen.main.gml.city;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import ixdefen.main.AppFixture;
import ixdefen.main.AppMediator;

/**
 * CityGMLのBuildingをOBJに変換(テクスチャ): 屋根の面はテクスチャ座標付きで、画像は OBJ の横にコピーする。
 */
public class CityGmlToObjBuilding1ActionTest {

	private static String polygon(String id, String posList) {
		return "<gml:surfaceMember><gml:Polygon gml:id=\"" + id + "\"><gml:exterior><gml:LinearRing gml:id=\"" + id + "_r\">"
				+ "<gml:posList>" + posList + "</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember>";
	}

	@Test
	public void texturedRoof() throws Exception {
		AppMediator appMediator = AppFixture.getAppMediator();
		File folder = AppFixture.createFolder("gmlobjtex");
		File appearance = new File(folder, "tex_appearance");
		appearance.mkdir();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(appearance, "roof.jpg"));
		String gml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" "
				+ "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\" "
				+ "xmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\">\n"
				+ "<gml:boundedBy><gml:Envelope srsName=\"http://www.opengis.net/def/crs/EPSG/0/6677\" srsDimension=\"3\">"
				+ "<gml:lowerCorner>100 200 0</gml:lowerCorner><gml:upperCorner>110 210 5</gml:upperCorner></gml:Envelope></gml:boundedBy>\n"
				+ "<core:cityObjectMember><bldg:Building gml:id=\"b1\"><bldg:lod2Solid><gml:Solid><gml:exterior><gml:CompositeSurface>"
				+ polygon("roof", "100 200 5 100 210 5 110 210 5 110 200 5 100 200 5")
				+ polygon("wall", "100 200 0 100 210 0 100 210 5 100 200 5 100 200 0")
				+ "</gml:CompositeSurface></gml:exterior></gml:Solid></bldg:lod2Solid></bldg:Building></core:cityObjectMember>\n"
				+ "<app:appearanceMember><app:Appearance><app:surfaceDataMember><app:ParameterizedTexture>"
				+ "<app:imageURI>tex_appearance/roof.jpg</app:imageURI><app:target uri=\"#roof\"><app:TexCoordList>"
				+ "<app:textureCoordinates ring=\"#roof_r\">0 0 1 0 1 1 0 1 0 0</app:textureCoordinates>"
				+ "</app:TexCoordList></app:target></app:ParameterizedTexture></app:surfaceDataMember></app:Appearance></app:appearanceMember>\n"
				+ "</core:CityModel>\n";
		File fileGml = new File(folder, "tex.gml");
		Files.write(fileGml.toPath(), gml.getBytes(StandardCharsets.UTF_8));
		File out = new File(folder, "out");
		out.mkdir();
		CityGmlToObjBuilding1Action action = new CityGmlToObjBuilding1Action(true, appMediator);
		action.processDialogForBatch(AppFixture.writeIni(new File(folder, "a.ini"), "jRadioButtonFileOrFolderFile", "true",
				"jRadioButtonFileOrFolderFolder", "false", "jTextFieldOpenGml", fileGml.getAbsolutePath(), "jComboBoxCoordSystemNumber", "8",
				"jRadioButtonTextureFileExtensionJpg", "true", "jRadioButtonTextureFileExtensionTif", "false",
				"jRadioButtonTextureDestinationCurrent", "true", "jRadioButtonTextureDestinationChild", "false",
				"jCheckBoxSaveFaceWhole", "false", "jTextFieldSaveObjEach", out.getAbsolutePath()), appMediator.getLandReport());
		action.processBatch();
		String obj = new String(Files.readAllBytes(new File(out, "tex.obj").toPath()), StandardCharsets.UTF_8);
		// 頂点(東 200 北 110)は (0,1)、(東 200 北 100)は (0,0)、(東 210 北 100)は (1,0)
		assertTrue(obj, obj.contains("v 200.000 110.000 5.000\nv 200.000 100.000 5.000\nv 210.000 100.000 5.000\n"
				+ "vt 0.000000 1.000000\nvt 0.000000 0.000000\nvt 1.000000 0.000000\n"));
		assertTrue(obj, obj.contains("f 1/1 2/2 3/3"));
		assertTrue(obj, obj.contains("usemtl"));
		String mtl = new String(Files.readAllBytes(new File(out, "tex.mtl").toPath()), StandardCharsets.UTF_8);
		assertTrue(mtl, mtl.contains("map_Kd"));
		assertTrue(new File(out, "tex_roof.jpg").isFile());
	}
}
