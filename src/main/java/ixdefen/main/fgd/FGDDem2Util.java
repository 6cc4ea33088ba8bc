package ixdefen.main.fgd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point3d;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.LinearRing;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.AppOpt;
import ixdefen.util.StringUtil;

/**
 * 基盤地図情報 数値標高モデル（JPGIS(GML) の XML）を読む。
 * <ul>
 * <li>範囲は gml:lowerCorner と gml:upperCorner（緯度 経度）、格子の数は gml:high（最大の番号 X Y）。
 * <li>gml:tupleList の1行が1つのセルで「種別,標高」。北西のセルから東へ、次に南の行へ並ぶ
 *     （gml:sequenceRule が +x-y）。gml:startPoint（X Y）より前のセルと、リストの後の足りないセルはデータなし。
 * <li>種別は 地表面、表層面、海水面、内水面、データなし、その他。標高 -9999 は標高なし。
 * <li>格子点はセルの中心。
 * </ul>
 */
public class FGDDem2Util {

	/** メッシュの種類の番号と、type 要素の文字列 */
	static final String[] MESH_TYPE = { "1mメッシュ", "5mメッシュ", "10mメッシュ" };
	static final String KIND_SEA_LEVEL = "海水面";
	static final String KIND_INSIDE_WATER = "内水面";
	static final String KIND_NO_DATA = "データなし";
	/** 標高がないことを表す値 */
	static final double VALUE_NO_DATA = -9999.0;

	private static final Pattern PATTERN_LOWER = Pattern.compile("<gml:lowerCorner>\\s*(\\S+)\\s+(\\S+)\\s*</gml:lowerCorner>");
	private static final Pattern PATTERN_UPPER = Pattern.compile("<gml:upperCorner>\\s*(\\S+)\\s+(\\S+)\\s*</gml:upperCorner>");
	private static final Pattern PATTERN_HIGH = Pattern.compile("<gml:high>\\s*(\\d+)\\s+(\\d+)\\s*</gml:high>");
	private static final Pattern PATTERN_START = Pattern.compile("<gml:startPoint>\\s*(\\d+)\\s+(\\d+)\\s*</gml:startPoint>");
	private static final Pattern PATTERN_TYPE = Pattern.compile("<type>([^<]*)</type>");
	private static final Pattern PATTERN_TUPLE = Pattern.compile("<gml:tupleList>(.*?)</gml:tupleList>", Pattern.DOTALL);

	/**
	 * フォルダの数値標高モデルの XML（またはファイル1つ）のうち、指定の種類のメッシュを読み、1つの格子にまとめる。
	 * @param xmlFileOrFolder XML ファイル、または XML ファイルのあるフォルダ
	 * @param meshKind メッシュの種類 (0 1mメッシュ、1 5mメッシュ、2 10mメッシュ)
	 * @param menuName メニュー名（経過表示の題）
	 * @param isKindSeaLevel 海水面を指定の標高にする（しなければ標高なし）
	 * @param kindSeaLevel 海水面の標高
	 * @param isKindInsideWater 内水面を指定の標高にする（しなければファイルの標高）
	 * @param kindInsideWater 内水面の標高
	 * @param isKindNoData データなしを指定の標高にする（しなければ標高なし）
	 * @param kindNoData データなしの標高
	 * @param isChangeMeasurable 読む間は経過表示をこの読み込みの進み具合にする
	 * @param monitorMulti 経過表示. null でもよい
	 * @param appMediator AppMediator
	 * @return 格子、読めるメッシュがないときは null
	 */
	public static RectGridBL createRectGridBl0(File xmlFileOrFolder, int meshKind, String menuName,
		boolean isKindSeaLevel, double kindSeaLevel, boolean isKindInsideWater, double kindInsideWater,
		boolean isKindNoData, double kindNoData, boolean isChangeMeasurable,
		MonitorMulti monitorMulti, AppMediator appMediator) {

		LandReport landReport = appMediator.getLandReport();
		DemFile[] demFiles = readDemFiles(xmlFileOrFolder, meshKind, menuName, isChangeMeasurable, monitorMulti, landReport);
		if (demFiles == null) {
			return null;
		}
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for (int ii = 0; ii < demFiles.length; ii++) {
			demFiles[ii].addPoint(list, isKindSeaLevel, kindSeaLevel, isKindInsideWater, kindInsideWater, isKindNoData, kindNoData);
		}
		if (list.isEmpty()) {
			landReport.report(4, xmlFileOrFolder.getAbsolutePath() + " 標高値が有効なポイントがありません");
			return null;
		}
		landReport.report(3, MESH_TYPE[meshKind] + " ファイル数=" + demFiles.length + " 標高値が有効なポイント数=" + Fmt.insertComma(list.size()));
		return RectGridBLUtil.createRectGridBl(list.toArray(new Point3d[list.size()]), demFiles[0].getPitchB(), demFiles[0].getPitchL());
	}

	/** 図郭枠のシェープファイル名 */
	static final String NAME_CONFIRM_SHP = "図郭枠.shp";
	/** 図郭枠の DXF の画層名 */
	static final String LAYER_CONFIRM = "図郭枠";
	/** 図郭枠の DXF の色番号（シアン） */
	static final int COLOR_CONFIRM = 4;

	/**
	 * 図郭枠（図郭名、最小標高、最大標高）のシェープ（ポリゴン）をつくる。レコードはまだない。
	 * @param saveFolder 保存するフォルダ
	 */
	public static SHPData createShpDataConfirm(File saveFolder) {
		String[] fieldName = { "図郭", "最小標高", "最大標高" };
		char[] fieldType = { 'C', 'N', 'N' };
		int[] fieldLength = { 16, 12, 12 };
		int[] decimalLength = { 0, 3, 3 };
		File fileShape = new File(saveFolder, NAME_CONFIRM_SHP);
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_5_POLYGON, fileShape.getName(), fileShape.getAbsolutePath(),
			fieldName, fieldType, fieldLength, decimalLength, null, null, null);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * 図郭枠の DXF をつくる。図郭枠の画層だけがある。
	 * @param saveFile 保存する DXF ファイル
	 */
	public static DXFData createDxfDataConfirmFile(File saveFile) {
		DXFData dxfData = new DXFData(new Rect3d(), saveFile.getName(), saveFile.getAbsolutePath());
		dxfData.addLayer(LAYER_CONFIRM, COLOR_CONFIRM, 0);
		return dxfData;
	}

	/**
	 * 図郭の枠をシェープ、DXF、KML に加える。
	 * @param sheetName 図郭名
	 * @param rect2dSheet 図郭の範囲（平面直角座標）
	 * @param rect3dSheet 図郭のTINの範囲（標高の範囲に使う）
	 * @param shpData 図郭枠のシェープ
	 * @param dxfData 図郭枠の DXF. null ならば加えない
	 * @param zone 平面直角座標系の系番号（KMLの緯度経度に使う）
	 * @param kmlFolder KML のフォルダ. null ならば加えない
	 * @param landReport 報告先
	 */
	public static void addConfirmToData(String sheetName, Rect2d rect2dSheet, Rect3d rect3dSheet,
		SHPData shpData, DXFData dxfData, int zone, Folder kmlFolder, LandReport landReport) {

		Polyline3d polyline3d = rect2dSheet.createPolyline3d();
		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
		shpRecord.setAttributeMisc("図郭", sheetName, landReport);
		shpRecord.setAttributeDouble("最小標高", rect3dSheet.minZ);
		shpRecord.setAttributeDouble("最大標高", rect3dSheet.maxZ);
		shpData.addRecord(shpRecord);
		if (dxfData != null) {
			dxfData.addPolyline(polyline3d, LAYER_CONFIRM);
			dxfData.getBoundingBox().expand(rect3dSheet);
		}
		if (kmlFolder != null) {
			Placemark placemark = kmlFolder.createAndAddPlacemark().withName(sheetName);
			LinearRing linearRing = placemark.createAndSetPolygon().createAndSetOuterBoundaryIs().createAndSetLinearRing();
			for (int ii = 0; ii < polyline3d.size(); ii++) {
				if (BL2XY.calcBL(polyline3d.xpoints[ii], polyline3d.ypoints[ii], zone)) {
					linearRing.addToCoordinates(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));
				}
			}
		}
	}

	/**
	 * 図郭枠のシェープ（と DXF）を保存し、シェープを表示する。
	 * @param shpData 図郭枠のシェープ
	 * @param dxfData 図郭枠の DXF. null ならば保存しない
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public static void showConfirm(SHPData shpData, DXFData dxfData, String menuName, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		int count = shpData.getRecordCountAlive();
		if (count == 0) {
			landReport.report(4, menuName + " 保存した図郭がありません");
			return;
		}
		boolean isTrial = !AppOpt.isLicenseOK();
		File fileShape = new File(shpData.getFullName());
		if (SHPWriteUtil.writeShpFile(shpData, fileShape, landReport, "図郭数=" + Fmt.insertComma(count), isTrial)) {
			SHPReadAction.process5(shpData, SHPReadAction.TOOL_MODE_CREATED, shpData.getFileName(), menuName, 0.0f, null, true, null, null, appMediator, false);
			appMediator.updateShpFileTablePanel();
		}
		if (dxfData != null) {
			if (dxfData.writeToFile(dxfData.getFullName(), null, isTrial, landReport)) {
				landReport.reportSave(new File(dxfData.getFullName()), "図郭数=" + Fmt.insertComma(count));
			}
		}
	}

	/**
	 * 指定の種類のメッシュの XML を読む。
	 * @return 読んだメッシュ、1つもないときは null（報告する）
	 */
	static DemFile[] readDemFiles(File xmlFileOrFolder, int meshKind, String menuName, boolean isChangeMeasurable,
		MonitorMulti monitorMulti, LandReport landReport) {

		File[] files;
		if (xmlFileOrFolder.isDirectory()) {
			files = FileFileUtil.listupFileWithExtension(xmlFileOrFolder, "xml", landReport);
			if (files == null) {
				return null;
			}
			files = FileFileUtil.sortFile(files);
		} else {
			files = new File[] { xmlFileOrFolder };
		}
		Progress progress = new Progress(menuName, files.length);
		if (isChangeMeasurable && monitorMulti != null) {
			monitorMulti.changeMeasureable(progress);
		}
		ArrayList<DemFile> list = new ArrayList<DemFile>(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			if (progress.isCanceled) {
				return null;
			}
			progress.current = ii;
			progress.activity = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			DemFile demFile = DemFile.read(files[ii], landReport);
			if (demFile == null) {
				continue;
			}
			if (demFile.type.indexOf(MESH_TYPE[meshKind]) < 0) {
				continue;
			}
			list.add(demFile);
		}
		if (list.isEmpty()) {
			landReport.report(4, xmlFileOrFolder.getAbsolutePath() + " には" + MESH_TYPE[meshKind] + "(標高)がありません");
			return null;
		}
		return list.toArray(new DemFile[list.size()]);
	}

	/**
	 * 数値標高モデルの XML ファイル1つ。
	 */
	static class DemFile {
		final File file;
		final String type;
		final double minB;
		final double minL;
		final double maxB;
		final double maxL;
		/** 東西、南北のセルの数 */
		final int countL;
		final int countB;
		/** 北西から東、南の順のセルの種別と標高 */
		final String[] kind;
		final double[] value;

		DemFile(File file, String type, double minB, double minL, double maxB, double maxL, int countL, int countB, String[] kind, double[] value) {
			this.file = file;
			this.type = type;
			this.minB = minB;
			this.minL = minL;
			this.maxB = maxB;
			this.maxL = maxL;
			this.countL = countL;
			this.countB = countB;
			this.kind = kind;
			this.value = value;
		}

		double getPitchB() {
			return (maxB - minB) / countB;
		}

		double getPitchL() {
			return (maxL - minL) / countL;
		}

		/** 北からの行 row、西からの列 col のセルの中心（x 経度、y 緯度） */
		Point3d getCenter(int row, int col, double z) {
			return new Point3d(minL + (col + 0.5) * getPitchL(), maxB - (row + 0.5) * getPitchB(), z);
		}

		/**
		 * 標高のあるセルの中心を足す（種別に従って標高を決める）。
		 */
		void addPoint(ArrayList<Point3d> list, boolean isKindSeaLevel, double kindSeaLevel,
			boolean isKindInsideWater, double kindInsideWater, boolean isKindNoData, double kindNoData) {
			for (int index = 0; index < kind.length; index++) {
				double z = value[index];
				if (KIND_SEA_LEVEL.equals(kind[index])) {
					if (!isKindSeaLevel) {
						continue;
					}
					z = kindSeaLevel;
				} else if (KIND_INSIDE_WATER.equals(kind[index]) && isKindInsideWater) {
					z = kindInsideWater;
				} else if (KIND_NO_DATA.equals(kind[index]) || z <= VALUE_NO_DATA) {
					if (!isKindNoData) {
						continue;
					}
					z = kindNoData;
				}
				list.add(getCenter(index / countL, index % countL, z));
			}
		}

		/**
		 * XML ファイルを読む。
		 * @return 読んだメッシュ、数値標高モデルでないときは null（報告する）
		 */
		static DemFile read(File file, LandReport landReport) {
			String text;
			try {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				landReport.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
				return null;
			}
			Matcher lower = PATTERN_LOWER.matcher(text);
			Matcher upper = PATTERN_UPPER.matcher(text);
			Matcher high = PATTERN_HIGH.matcher(text);
			Matcher tuple = PATTERN_TUPLE.matcher(text);
			if (!lower.find() || !upper.find() || !high.find() || !tuple.find()) {
				landReport.report(4, file.getAbsolutePath() + " は数値標高モデルのXMLではありません");
				return null;
			}
			Matcher type = PATTERN_TYPE.matcher(text);
			Matcher start = PATTERN_START.matcher(text);
			int countL = Integer.parseInt(high.group(1)) + 1;
			int countB = Integer.parseInt(high.group(2)) + 1;
			int startIndex = start.find() ? Integer.parseInt(start.group(2)) * countL + Integer.parseInt(start.group(1)) : 0;
			String[] kind = new String[countL * countB];
			double[] value = new double[countL * countB];
			java.util.Arrays.fill(kind, KIND_NO_DATA);
			java.util.Arrays.fill(value, VALUE_NO_DATA);
			String[] lines = tuple.group(1).split("\\r?\\n");
			int index = startIndex;
			for (int ii = 0; ii < lines.length && index < kind.length; ii++) {
				String[] item = StringUtil.parseCommaToString(lines[ii].trim());
				if (item.length < 2) {
					continue;
				}
				String number = item[1].trim();
				if (!StringUtil.isNumberExponent(number)) {
					landReport.report(4, file.getAbsolutePath() + " tupleList の" + (ii + 1) + "行目の標高[" + number + "]が数値ではありません");
					return null;
				}
				kind[index] = item[0].trim();
				value[index] = Double.parseDouble(number);
				index++;
			}
			DemFile demFile = new DemFile(file, type.find() ? type.group(1) : "",
				StringUtil.parseDouble(lower.group(1)), StringUtil.parseDouble(lower.group(2)),
				StringUtil.parseDouble(upper.group(1)), StringUtil.parseDouble(upper.group(2)),
				countL, countB, kind, value);
			landReport.reportOpen(file, demFile.type + " " + countL + "×" + countB);
			return demFile;
		}
	}

	/**
	 * XML を読む進み具合。
	 */
	static class Progress implements Measurable {
		private final String title;
		private final int all;
		volatile int current = 0;
		volatile String activity = "";
		volatile boolean isCanceled = false;

		Progress(String title, int all) {
			this.title = title;
			this.all = all;
		}

		@Override
		public int getProgress() {
			return (all <= 0) ? 0 : Math.min(99, current * 100 / all);
		}

		@Override
		public String getActivity() {
			return title + " 数値標高モデルのリード " + activity;
		}

		@Override
		public void stopTask() {
			isCanceled = true;
		}
	}
}
