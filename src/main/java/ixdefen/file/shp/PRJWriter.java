package ixdefen.file.shp;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ixdefen.geometry.BL2XY;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルの座標系ファイル(.prj)を書き出す。
 * 座標系は日本測地系2011 (JGD2011) の経緯度、または平面直角座標系（第1系～第19系）。
 */
public class PRJWriter {

	/** JGD2011 の経緯度の座標系 */
	private static final String GEOGCS_JGD2011 = "GEOGCS[\"GCS_JGD_2011\","
			+ "DATUM[\"D_JGD_2011\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],"
			+ "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";

	/** 系の数 */
	private static final int ZONE_COUNT = 19;

	/**
	 * JGD2011 の経緯度の .prj を書き出す
	 * @param shpFullName .shp のフルパス
	 * @param reportable 報告先
	 * @return 書き出せたら true
	 */
	public static boolean writePrjFileJgd2011(String shpFullName, Reportable reportable) {
		return writePrj(shpFullName, GEOGCS_JGD2011, "JGD2011 経緯度", reportable);
	}

	/**
	 * JGD2011 の平面直角座標系の .prj を書き出す
	 * @param shpFullName .shp のフルパス
	 * @param coordSystemNumber 系番号 (1～19、0 ならば経緯度)
	 * @param reportable 報告先
	 * @return 書き出せたら true
	 */
	public static boolean writePrjFile(String shpFullName, int coordSystemNumber, Reportable reportable) {
		if (coordSystemNumber == 0) {
			return writePrjFileJgd2011(shpFullName, reportable);
		}
		if (coordSystemNumber < 0 || coordSystemNumber > ZONE_COUNT || !BL2XY.calcBL(0.0, 0.0, coordSystemNumber)) {
			reportable.report(4, shpFullName + " 平面直角座標系の系番号 " + coordSystemNumber + " は不正です");
			return false;
		}
		// 系の原点（座標 0,0）の経緯度
		double latitude = Math.toDegrees(BL2XY.radianB);
		double longitude = Math.toDegrees(BL2XY.radianL);
		String projcs = "PROJCS[\"JGD_2011_Japan_Zone_" + coordSystemNumber + "\"," + GEOGCS_JGD2011 + ","
				+ "PROJECTION[\"Transverse_Mercator\"],"
				+ "PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],"
				+ "PARAMETER[\"Central_Meridian\"," + round(longitude) + "],"
				+ "PARAMETER[\"Scale_Factor\",0.9999],"
				+ "PARAMETER[\"Latitude_Of_Origin\"," + round(latitude) + "],"
				+ "UNIT[\"Meter\",1.0]]";
		return writePrj(shpFullName, projcs, "JGD2011 平面直角座標系 第" + coordSystemNumber + "系", reportable);
	}

	/** 度を小数10桁に丸めた文字列 */
	private static String round(double degree) {
		return Double.toString(Math.round(degree * 1.0e10) / 1.0e10);
	}

	private static boolean writePrj(String shpFullName, String wkt, String memo, Reportable reportable) {
		File prjFile = new File(StringUtil.getChangedExtension(shpFullName, "prj"));
		try {
			PrintStream out = new PrintStream(prjFile, "UTF-8");
			out.print(wkt);
			out.close();
			if (out.checkError()) {
				throw new IOException(prjFile.getAbsolutePath());
			}
		} catch (IOException e) {
			reportable.report(4, prjFile.getAbsolutePath() + " 保存に失敗しました");
			return false;
		}
		reportable.reportSave(prjFile, memo);
		return true;
	}

	/**
	 * 元のシェープファイルの .prj を、書き出したシェープファイルの .prj として写す
	 * @param shpFileSrc 元の .shp
	 * @param shpFileDst 書き出した .shp
	 * @param reportable 報告先
	 * @return 写せたら true、元の .prj が無ければ false
	 */
	public static boolean copyPrjFile(File shpFileSrc, File shpFileDst, Reportable reportable) {
		File prjSrc = new File(StringUtil.getChangedExtension(shpFileSrc.getAbsolutePath(), "prj"));
		if (!prjSrc.isFile()) {
			Chk.wrt("PRJWriter::copyPrjFile no file " + prjSrc.getAbsolutePath());
			return false;
		}
		File prjDst = new File(StringUtil.getChangedExtension(shpFileDst.getAbsolutePath(), "prj"));
		if (prjSrc.getAbsoluteFile().equals(prjDst.getAbsoluteFile())) {
			return true;
		}
		try {
			Files.copy(prjSrc.toPath(), prjDst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			reportable.report(4, prjDst.getAbsolutePath() + " 保存に失敗しました");
			return false;
		}
		reportable.reportSave(prjDst, null);
		return true;
	}
}
