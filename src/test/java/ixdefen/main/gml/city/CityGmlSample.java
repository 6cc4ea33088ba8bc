package ixdefen.main.gml.city;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * テスト用の小さな CityGML(平面直角座標、posList は「北 東 標高」の順)。
 * 建物1つ(lod0 の足形 10m×10m、lod1 の立体 高さ5m、measuredHeight 5.0)と、
 * 地形(三角形2つ)、面積の小さい建物1つ(1m×1m)、問題のある面(細い三角形、平面でない四角形、ねじれた四角形)を持つ建物1つ。
 * 緯度経度の版は、北・東のメートルを 9系の原点付近の緯度・経度に置き換えたもの。
 */
public final class CityGmlSample {

	private CityGmlSample() {
	}

	/** 緯度経度で書くか */
	private static boolean isBl;

	/** 北 n メートル、東 e メートルを座標の文字列「北 東」にする */
	private static String ne(double n, double e) {
		if (!isBl) return n + " " + e;
		return (36.0 + n / 111000.0) + " " + (139.8333333 + e / 90000.0);
	}

	/** 北 n0..n1、東 e0..e1、高さ z の水平な輪 */
	private static String ring(double n0, double e0, double n1, double e1, double z) {
		return ne(n0, e0) + " " + z + " " + ne(n0, e1) + " " + z + " " + ne(n1, e1) + " " + z + " " + ne(n1, e0)
				+ " " + z + " " + ne(n0, e0) + " " + z;
	}

	private static String polygon(String id, String posList) {
		return "<gml:surfaceMember><gml:Polygon gml:id=\"" + id + "\"><gml:exterior><gml:LinearRing gml:id=\"" + id
				+ "_r\"><gml:posList>" + posList + "</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember>\n";
	}

	/** 箱(北 n0..n1、東 e0..e1、高さ 0..h)の立体 */
	private static String box(String id, double n0, double e0, double n1, double e1, double h) {
		StringBuilder sb = new StringBuilder();
		sb.append("<bldg:lod1Solid><gml:Solid><gml:exterior><gml:CompositeSurface>\n");
		sb.append(polygon(id + "_b", ring(n0, e0, n1, e1, 0).replace(" ", " ")));
		sb.append(polygon(id + "_t", ring(n0, e0, n1, e1, h)));
		double[][] side = { { n0, e0, n0, e1 }, { n0, e1, n1, e1 }, { n1, e1, n1, e0 }, { n1, e0, n0, e0 } };
		for (int ii = 0; ii < side.length; ii++) {
			double[] s = side[ii];
			String pos = ne(s[0], s[1]) + " 0 " + ne(s[2], s[3]) + " 0 " + ne(s[2], s[3]) + " " + h + " " + ne(s[0], s[1])
					+ " " + h + " " + ne(s[0], s[1]) + " 0";
			sb.append(polygon(id + "_s" + ii, pos));
		}
		sb.append("</gml:CompositeSurface></gml:exterior></gml:Solid></bldg:lod1Solid>\n");
		return sb.toString();
	}

	private static String building(String id, double n0, double e0, double n1, double e1, double h) {
		return "<core:cityObjectMember><bldg:Building gml:id=\"" + id + "\"><gml:name>" + id + "</gml:name>"
				+ "<bldg:measuredHeight uom=\"m\">" + h + "</bldg:measuredHeight>\n"
				+ "<bldg:lod0FootPrint><gml:MultiSurface>" + polygon(id + "_f", ring(n0, e0, n1, e1, 0))
				+ "</gml:MultiSurface></bldg:lod0FootPrint>\n" + box(id, n0, e0, n1, e1, h)
				+ "</bldg:Building></core:cityObjectMember>\n";
	}

	/** 問題のある面だけを持つ建物 */
	private static String badBuilding() {
		String sliver = ne(140, 200) + " 0 " + ne(140, 210) + " 0 " + ne(140.01, 205) + " 0 " + ne(140, 200) + " 0";
		String notPlane = ne(150, 200) + " 0 " + ne(150, 210) + " 0 " + ne(160, 210) + " 3 " + ne(160, 200) + " 0 " + ne(150, 200) + " 0";
		String bowtie = ne(170, 200) + " 0 " + ne(180, 210) + " 0 " + ne(170, 210) + " 0 " + ne(180, 200) + " 0 " + ne(170, 200) + " 0";
		return "<core:cityObjectMember><bldg:Building gml:id=\"bldg3\"><bldg:lod2MultiSurface><gml:MultiSurface>"
				+ polygon("bad_sliver", sliver) + polygon("bad_notplane", notPlane) + polygon("bad_bowtie", bowtie)
				+ "</gml:MultiSurface></bldg:lod2MultiSurface></bldg:Building></core:cityObjectMember>\n";
	}

	/** 緯度経度で、壁が交わる建物2つ(10m×10m を北・東に 5m ずらす、立体の高さ 10m、measuredHeight 12.0) */
	public static File writeCrossing(File folder, String name) throws IOException {
		isBl = true;
		String gml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" "
				+ "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\">\n"
				+ "<gml:boundedBy><gml:Envelope srsName=\"http://www.opengis.net/def/crs/EPSG/0/6697\" srsDimension=\"3\"><gml:lowerCorner>"
				+ ne(100, 200) + " 0</gml:lowerCorner><gml:upperCorner>" + ne(115, 215) + " 10</gml:upperCorner></gml:Envelope></gml:boundedBy>\n"
				+ building("c1", 100, 200, 110, 210, 10.0) + building("c2", 105, 205, 115, 215, 10.0) + "</core:CityModel>\n";
		File file = new File(folder, name);
		Files.write(file.toPath(), gml.replace(">10.0</bldg:measuredHeight>", ">12.0</bldg:measuredHeight>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** 平面直角座標(9系)で書く */
	public static File write(File folder, String name) throws IOException {
		return write(folder, name, false);
	}

	/**
	 * @param bl 緯度経度(EPSG 6697)で書く場合true
	 */
	public static File write(File folder, String name, boolean bl) throws IOException {
		isBl = bl;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" xmlns:gml=\"http://www.opengis.net/gml\" "
				+ "xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\" xmlns:dem=\"http://www.opengis.net/citygml/relief/2.0\">\n");
		sb.append("<gml:boundedBy><gml:Envelope srsName=\"http://www.opengis.net/def/crs/EPSG/0/" + (bl ? "6697" : "6677")
				+ "\" srsDimension=\"3\"><gml:lowerCorner>" + ne(100, 200) + " 0</gml:lowerCorner><gml:upperCorner>" + ne(180, 230)
				+ " 5</gml:upperCorner></gml:Envelope></gml:boundedBy>\n");
		sb.append(building("bldg1", 100, 200, 110, 210, 5.0));
		sb.append(building("bldg2", 120, 220, 121, 221, 3.0));
		sb.append(badBuilding());
		sb.append("<core:cityObjectMember><dem:ReliefFeature gml:id=\"dem1\"><dem:reliefComponent><dem:TINRelief gml:id=\"tin1\">"
				+ "<dem:tin><gml:TriangulatedSurface><gml:trianglePatches>\n");
		sb.append("<gml:Triangle><gml:exterior><gml:LinearRing><gml:posList>" + ne(100, 200) + " 1 " + ne(100, 230) + " 2 "
				+ ne(130, 230) + " 3 " + ne(100, 200) + " 1</gml:posList>"
				+ "</gml:LinearRing></gml:exterior></gml:Triangle>\n");
		sb.append("<gml:Triangle><gml:exterior><gml:LinearRing><gml:posList>" + ne(100, 200) + " 1 " + ne(130, 230) + " 3 "
				+ ne(130, 200) + " 4 " + ne(100, 200) + " 1</gml:posList>"
				+ "</gml:LinearRing></gml:exterior></gml:Triangle>\n");
		sb.append("</gml:trianglePatches></gml:TriangulatedSurface></dem:tin></dem:TINRelief></dem:reliefComponent></dem:ReliefFeature>"
				+ "</core:cityObjectMember>\n");
		sb.append("</core:CityModel>\n");
		File file = new File(folder, name);
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
