/*
 * Converts polygon SHP records into a CityGML building model, one Building per live record, and
 * writes it as a UTF-8 GML file. processDialog (interactive) or processDialogForBatch (INI file)
 * prepares the cached dialog, whose settings the later steps read again and again. process00 then
 * chains process01, process02, process04, the per-file process02, process05 and process06.
 * process04 picks one file or every SHP file in a folder, the per-file process02 reads and checks
 * the SHP, process05 owns the writer, and process06 builds LOD 0 roof edges or LOD 1 solids from
 * each record's converted outlines. A dialog must exist before process00 runs, since the steps
 * from process02 on dereference it.
 */
package jp.co.welratro.application.citygml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.Interior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.util.bbox.BoundingBoxOptions;
import org.citygml4j.util.gmlid.DefaultGMLIdManager;
import org.citygml4j.util.gmlid.GMLIdManager;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

/**
 * SHPファイル(ポリゴン)をCityGML(建築物 面データ)に変換
 */
public class CityGmlFromShp1Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1;
	/** メニュー名称 */
	private static final String MENU_NAME = "SHPからCityGML(Building)";

	/** 処理ダイアログ */
	private CityGmlFromShp1Dialog cityGmlFromShp1Dialog = null;

	/**
	 * コンストラクタ
	 * @param coreEnabled 親クラスへ渡す有効フラグ
	 * @param appMediator アプリケーションメディエイター
	 */
	public CityGmlFromShp1Action(boolean coreEnabled, AppMediator appMediator) {
		super(MENU_NAME, coreEnabled, appMediator);
	}

	/**
	 * ライセンスをチェックする
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// 判定結果にかかわらずライセンスありとする
		hasLicense = true;
	}

	/**
	 * ダイアログを表示して処理条件を入力する
	 * @return 処理実行ならtrue、処理キャンセルならfalseを返す
	 */
	@Override
	public boolean processDialog() {
		// ライセンスチェックを行う
		processCheckLicense();
		if (!hasLicense) {
			// Declining the confirmation cancels the run by returning false before any dialog is
			// created.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") == true) {
				return false;
			}
		}

		String menuPath = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and kept in the field, so later runs reuse it and keep its
		// state after re-applying the INI settings.
		if (null == cityGmlFromShp1Dialog) {
			cityGmlFromShp1Dialog = new CityGmlFromShp1Dialog(menuName, menuPath, null, appMediator);
			cityGmlFromShp1Dialog.initialize();
			cityGmlFromShp1Dialog.pack();
			// The new dialog is centered on the application's main frame.
			cityGmlFromShp1Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromShp1Dialog.initialize(); // INIファイルを適用し直す
		}
		cityGmlFromShp1Dialog.setVisible(true); // ダイアログを表示する
		// isOK is read right after the dialog is shown, so the user's choice decides whether
		// process00 is reached.
		if (false == cityGmlFromShp1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを表示せずに処理条件を設定してダイアログ内容を取得する
	 * @param file BATCH INIファイル
	 * @param reportable レポート用インターフェース(未使用)
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		// ライセンスチェックを行う
		processCheckLicense();

		String menuPath = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Batch mode builds the same dialog from the given INI file but never shows it; only
		// initialize runs, so the settings come from the file alone.
		if (null == cityGmlFromShp1Dialog) {
			cityGmlFromShp1Dialog = new CityGmlFromShp1Dialog(MENU_NAME, menuPath, file, appMediator);
			cityGmlFromShp1Dialog.initialize();
			cityGmlFromShp1Dialog.pack();
			cityGmlFromShp1Dialog.setLocationToCenter(landFrame);
		} else {
			// updateIni must come before initialize so that initialize reads the new batch file
			// and not the settings of the previous run.
			cityGmlFromShp1Dialog.updateIni(true, file); // INIファイルを更新する
			cityGmlFromShp1Dialog.initialize(); // INIファイルを適用し直す
		}
	}

	/**
	 * 変換処理を実行する
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo targetCheckInfo, CheckInfo patternCheckInfo, Rect3d mapFrameRect) {
		// Success is always returned; failures in later steps are only reported or shown as
		// warnings, so the caller cannot tell whether a file was written.
		process01(targetCheckInfo, patternCheckInfo, mapFrameRect);
		return true;
	}

	/**
	 * ライセンスの有無を報告して次の処理に移る
	 */
	private void process01(CheckInfo targetCheckInfo, CheckInfo patternCheckInfo, Rect3d mapFrameRect) {
		// Level 4 is the level this class uses for problems such as missing files and fields; the
		// run still goes on.
		if (!hasLicense) { // ライセンス未入力の場合
			landReport.report(4,
					menuName + " - ライセンスが設定されていません");
		}
		process02(targetCheckInfo, patternCheckInfo, mapFrameRect);
		return;
	}

	/**
	 * ダイアログに入力された情報を表示する
	 * @param targetCheckInfo 確認対象情報
	 * @param patternCheckInfo 基準情報
	 * @param mapFrameRect マップフレーム矩形
	 */
	private void process02(CheckInfo targetCheckInfo, CheckInfo patternCheckInfo, Rect3d mapFrameRect) {
		//--------------------------------------------------
		//  ダイアログに入力された情報を取得してログ出力する
		//--------------------------------------------------
		// 平面直角座標系番号を取得する
		int coordSystemNumber = cityGmlFromShp1Dialog.getCoordSystemNumber();
		// These values are only logged here; process06 reads them from the dialog again, so the
		// log matches what the conversion uses while the dialog stays unchanged.
		landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);

		// 出力するCityGMLのLOD取得
		boolean isLodNumber0 = cityGmlFromShp1Dialog.isLodNumber0();
		boolean isLodNumber1 = cityGmlFromShp1Dialog.isLodNumber1();
		landReport.report(3, "出力するCityGMLのLOD 0 = " + isLodNumber0);
		landReport.report(3, "出力するCityGMLのLOD 1 = " + isLodNumber1);

		// ビルの上面のZ値
		boolean isElevationUpperValue = cityGmlFromShp1Dialog.isElevationUpperValue();
		landReport.report(3, "ビルの上面のZ値 Z値指定= " + isElevationUpperValue);
		// The fixed value and the field flags are logged separately because both may be on;
		// process06 then lets the field win.
		if (isElevationUpperValue) {
			double elevationUpperValue = cityGmlFromShp1Dialog.getElevationUpperValue();
			landReport.report(3, "ビルの上面のZ値 Z値指定= " + elevationUpperValue);
		}
		boolean isElevationUpperField = cityGmlFromShp1Dialog.isElevationUpperField();
		landReport.report(3, "ビルの上面のZ値 フィールド名指定= " + isElevationUpperField);
		if (isElevationUpperField) {
			String elevationUpperField = cityGmlFromShp1Dialog.getElevationUpperField();
			landReport.report(3, "ビルの上面のZ値 フィールド名指定= " + elevationUpperField);
		}

		// ビルの下面のZ値
		boolean isElevationLowerValue = cityGmlFromShp1Dialog.isElevationLowerValue();
		landReport.report(3, "ビルの下面のZ値 Z値指定= " + isElevationLowerValue);
		if (isElevationLowerValue) {
			double elevationLowerValue = cityGmlFromShp1Dialog.getElevationLowerValue();
			landReport.report(3, "ビルの下面のZ値 Z値指定= " + elevationLowerValue);
		}
		boolean isElevationLowerField = cityGmlFromShp1Dialog.isElevationLowerField();
		landReport.report(3, "ビルの下面のZ値 フィールド名指定= " + isElevationLowerField);
		if (isElevationLowerField) {
			String elevationLowerField = cityGmlFromShp1Dialog.getElevationLowerField();
			landReport.report(3, "ビルの下面のZ値 フィールド名指定= " + elevationLowerField);
		}

		process04(targetCheckInfo, patternCheckInfo, mapFrameRect);
		return;
	}

	/**
	 * 読み込むファイルと出力するファイルを決める
	 * @param targetCheckInfo 確認対象情報
	 * @param patternCheckInfo 基準情報
	 * @param mapFrameRect マップフレーム矩形
	 */
	private void process04(CheckInfo targetCheckInfo, CheckInfo patternCheckInfo, Rect3d mapFrameRect) {
		boolean isFileOrFolderFile = cityGmlFromShp1Dialog.isFileOrFolderFile();
		// A false flag means folder mode: every SHP file in the folder is converted to its own GML
		// file.
		if (false == isFileOrFolderFile) { // 入力をフォルダ指定する

			String strInputFolder = cityGmlFromShp1Dialog.getOpenShp();
			// An empty path ends folder mode silently, unlike file mode, which shows a warning.
			if (null == strInputFolder || strInputFolder.length() == 0) {
				return;
			}
			File inputFolder = new File(strInputFolder);
			if (false == inputFolder.exists()) {
				landReport.report(4, inputFolder.getAbsolutePath() + "がありません");
				return;
			}

			// A null list ends the run; the helper gets landReport so it can report why.
			File[] shpFiles = SHPUtil.listupShpFiles(inputFolder, landReport);
			if (null == shpFiles) {
				return;
			}

			String strOutputFolder = cityGmlFromShp1Dialog.getSaveGml();
			if (null == strOutputFolder || strOutputFolder.length() == 0) {
				return;
			}
			File outputFolder = new File(strOutputFolder);
			// The output folder must already exist; it is not created here.
			if (false == outputFolder.exists()) {
				landReport.report(4, outputFolder.getAbsolutePath() + "がありません");
				return;
			}

			for (int ii = 0; ii < shpFiles.length; ++ii) {
				// Holds the position, total and file name, for example "2 / 5 a.shp" for the
				// second of five files.
				measureString0 = (ii + 1) + " / " + shpFiles.length + " " + shpFiles[ii].getName();

				String body = StringUtil.getBodyName(shpFiles[ii].getName());
				// The output name is the input's body name plus .gml, so a.shp becomes a.gml in
				// the output folder.
				File outputFile = new File(outputFolder, body + ".gml");
				// Calls the file-level overload of process02, which takes the input and output
				// files.
				process02(shpFiles[ii], outputFile, targetCheckInfo, patternCheckInfo, mapFrameRect);
			}
			return;
		}

		String strInputFile = cityGmlFromShp1Dialog.getOpenShp();
		if (null == strInputFile || strInputFile.length() == 0) {
			appMediator.showWarningDialog("入力のファイルが指定されていません");
			return;
		}
		File inputFile = new File(strInputFile);
		if (false == inputFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + strInputFile + "]がありません");
			return;
		}
		// A path that exists but is a directory is rejected here.
		if (false == inputFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + strInputFile + "]はファイルではありません");
			return;
		}

		String strOutputFile = cityGmlFromShp1Dialog.getSaveGml();
		if (null == strOutputFile || strOutputFile.length() == 0) {
			return;
		}
		// The extension is appended when missing, so "out" becomes "out.gml" and "out.xml" becomes
		// "out.xml.gml".
		if (false == StringUtil.isSameExtension(strOutputFile, "gml")) {
			strOutputFile = strOutputFile + ".gml";
		}
		// The parent folder is not checked here; a failure to create the file is reported in
		// process05.
		File outputFile = new File(strOutputFile);

		measureString0 = inputFile.getName();
		process02(inputFile, outputFile, targetCheckInfo, patternCheckInfo, mapFrameRect);
		return;
	}

	/**
	 * ファイルの読み込みを行う
	 * @param inputFile 入力ファイル
	 * @param outputFile 出力ファイル
	 * @param targetCheckInfo 確認対象情報
	 * @param patternCheckInfo 基準情報
	 * @param mapFrameRect マップフレーム矩形
	 */
	private void process02(File inputFile, File outputFile, CheckInfo targetCheckInfo, CheckInfo patternCheckInfo, Rect3d mapFrameRect) {
		// A null result ends this file without any report from this method.
		SHPData shpData = SHPReadAction.readShpFile(inputFile, appMediator);
		if (null == shpData) {
			return;
		}
		// Z値を取るフィールド名があるかチェックする
		if (cityGmlFromShp1Dialog.isElevationUpperField()) {
			String elevationUpperField = cityGmlFromShp1Dialog.getElevationUpperField();
			if (!shpData.hasFieldName(elevationUpperField)) {
				landReport.report(4, inputFile.getAbsolutePath() + "　フィールド「" + elevationUpperField + "」がありません");
				return;
			}
		}
		// Z値を取るフィールド名があるかチェックする
		if (cityGmlFromShp1Dialog.isElevationLowerField()) {
			String elevationLowerField = cityGmlFromShp1Dialog.getElevationLowerField();
			if (!shpData.hasFieldName(elevationLowerField)) {
				landReport.report(4, inputFile.getAbsolutePath() + "　フィールド「" + elevationLowerField + "」がありません");
				return;
			}
		}

		// Only alive records are used; null means none are left and no GML is written.
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (null == shpRecordArray) {
			landReport.report(4, inputFile.getAbsolutePath() + "　レコードがありません");
			return;
		}
		landReport.report(3, "レコード数 = " + Fmt.insertComma(shpRecordArray.length));

		process05(shpRecordArray, outputFile);
		return;
	}

	/**
	 * CityGMLファイルを書き出す
	 * @param shpRecordArray SHPレコード
	 * @param citygmlOutFile 出力ファイル
	 */
	private void process05(SHPRecord[] shpRecordArray, File citygmlOutFile) {
		// A builder failure prints the stack trace only; nothing goes to landReport.
		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder;
		try {
			builder = ctx.createCityGMLBuilder();
		} catch (CityGMLBuilderException e) {
			e.printStackTrace();
			return;
		}

		// The same DEFAULT version is used for the factory, prefixes and schema locations, so they
		// stay consistent.
		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		CityGMLWriter writer;
		try {
			// The writer and its file are created before the model is built, which is why a failed
			// build deletes the file below.
			writer = out.createCityGMLWriter(citygmlOutFile, "UTF-8");
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			landReport.report(4, citygmlOutFile.getAbsolutePath() + "を作成できません");
			return;
		}

		CityModel cityModel = new CityModel();
		int count = process06(shpRecordArray, cityModel);
		// A negative count means process06 failed; the writer is closed first so the file is
		// released, then the partial file is removed.
		if (count < 0) {
			try {
				writer.close();
			} catch (CityGMLWriteException e) {
				e.printStackTrace();
			}
			citygmlOutFile.delete();
			return;
		}

		// Prefixes and schema locations are set before write so they appear in the written
		// document.
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);
		// Maps the urban object, CityGML 2.0 and GML 3.1.1 namespaces to their schema files.
		writer.setSchemaLocation("https://www.geospatial.jp/iur/uro/2.0", "../../schemas/iur/uro/2.0/urbanObject.xsd");
		writer.setSchemaLocation("http://www.opengis.net/citygml/2.0", "http://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd");
		writer.setSchemaLocation("http://www.opengis.net/gml", "http://schemas.opengis.net/gml/3.1.1/base/gml.xsd");
		writer.setIndentString("  ");


		// Kept as a flag so that close runs even after a failed write.
		boolean isWritten = true;
		try {
			// A failed write is reported and the save is not. The writer is still closed below.
			writer.write(cityModel);
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			landReport.report(4, citygmlOutFile.getAbsolutePath() + " 書き込みに失敗しました");
			isWritten = false;
		}

		try {
		    writer.close();
			// The save is reported only if the write and close succeed.
			if (isWritten) {
				// The save report carries the building count with separators, for example 12345
				// becomes "建物の数=12,345".
				landReport.reportSave(citygmlOutFile, "建物の数=" + Fmt.insertComma(count));
			}
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * SHPレコードから建物を作成してCityModelに追加する
	 * @param shpRecordArray SHPレコード
	 * @param cityModel 追加先
	 * @return 追加した建物の数、エラーなら-1
	 */
	private int process06(SHPRecord[] shpRecordArray, CityModel cityModel) {
		// Settings are read from the dialog again for each file, as process02 only logged them.
		int coordSystemNumber = cityGmlFromShp1Dialog.getCoordSystemNumber();

		// ビルの上面のZ値
		boolean isElevationUpperValue = cityGmlFromShp1Dialog.isElevationUpperValue();
		// When no option is chosen both heights stay 0, so a LOD 1 solid has zero height.
		double elevationUpperValue = 0;
		if (isElevationUpperValue) {
			elevationUpperValue = cityGmlFromShp1Dialog.getElevationUpperValue();
		}
		boolean isElevationUpperField = cityGmlFromShp1Dialog.isElevationUpperField();
		String elevationUpperField = null;
		if (isElevationUpperField) {
			elevationUpperField = cityGmlFromShp1Dialog.getElevationUpperField();
		}

		// ビルの下面のZ値
		boolean isElevationLowerValue = cityGmlFromShp1Dialog.isElevationLowerValue();
		double elevationLowerValue = 0;
		if (isElevationLowerValue) {
			elevationLowerValue = cityGmlFromShp1Dialog.getElevationLowerValue();
		}
		boolean isElevationLowerField = cityGmlFromShp1Dialog.isElevationLowerField();
		String elevationLowerField = null;
		if (isElevationLowerField) {
			elevationLowerField = cityGmlFromShp1Dialog.getElevationLowerField();
		}

		GMLGeometryFactory fac = new GMLGeometryFactory();

		// The shared id manager gives UUIDs to wall and bottom polygons; top faces and LOD 0 roof
		// edges get none.
		GMLIdManager idmgr = DefaultGMLIdManager.getInstance();

		// Counts only records that reach addCityObjectMember; skipped records are not counted.
		int count = 0; // 出力した数
		// The inherited fields receive the total and the current record index while the loop runs.
		measureCountAll = shpRecordArray.length;
		for (int ii = 0; ii < shpRecordArray.length; ++ii) {
			measureCountCurrent = ii;

			// Records without an alive polyline are skipped and not counted.
			if (null == shpRecordArray[ii].getShpPolylineAlive()) {
				continue;
			}

			// Each element is an outer outline with its holes; null skips the record.
			PolygonOutside[] polygonOutsideArray = shpRecordArray[ii].createPolygonOutside();
			if (null == polygonOutsideArray) {
				continue;
			}
			// More than one outline is only logged; all of them are still processed.
			if (polygonOutsideArray.length != 1) {
				Chk.wrt("CityGmlFromShp1Action::process06 polygonOutside.length = " + polygonOutsideArray.length);
			}
			// 平面直角座標を変換する
			PolygonOutsideUtil.transformXY2BL(polygonOutsideArray, coordSystemNumber, landReport);

			// 建物の基本情報
			Building building = new Building();

			// ビルの上面のZ値
			double elevationUpper = 0.0;
			// The field is applied after the fixed value, so with both on the attribute wins:
			// value 10 and field 25.5 give 25.5.
			if (isElevationUpperValue) {
				elevationUpper = elevationUpperValue;
			}
			if (isElevationUpperField) {
				elevationUpper = shpRecordArray[ii].getAttributeDouble(elevationUpperField);
			}
			// ビルの下面のZ値
			double elevationLower = 0.0;
			if (isElevationLowerValue) {
				elevationLower = elevationLowerValue;
			}
			if (isElevationLowerField) {
				// Same order for the bottom: the attribute value replaces the fixed lower value
				// when both are on.
				elevationLower = shpRecordArray[ii].getAttributeDouble(elevationLowerField);
			}

			// Every outline of the record adds its roof edge or its surfaces to the same lists, so
			// the building keeps all parts of a multi-part polygon.
			List<AbstractSurface> roofEdgeList = new ArrayList<>();
			// The lists are new for each record, so buildings never share surfaces.
			List<SurfaceProperty> surfacePropertyList = new ArrayList<>();
			try {
				for (int kk = 0; kk < polygonOutsideArray.length; ++kk) {

					// LOD 0 is tested first, so with both LOD flags on only roof edges are built;
					// with neither, the else branch fails the file.
					if (cityGmlFromShp1Dialog.isLodNumber0()) { // LOD 0
						// 屋根
						Polyline3d outsidePolyline3d = polygonOutsideArray[kk].createPolyline3d();
						// Only the outer ring is reversed for the roof edge; its holes below keep
						// their original order.
						outsidePolyline3d.reverse(); // GMLでは反時計回りのようだ
						int size = outsidePolyline3d.size();
						double x_clock[] = outsidePolyline3d.getX();
						double y_clock[] = outsidePolyline3d.getY();
						outsidePolyline3d.getZ();

						// Each vertex is packed as Y, X, then Z, with Z the top height; 4 vertices
						// fill 12 doubles.
						double pos[] = new double[size * 3];
						int index = 0;
						for (int ll = 0; ll < size; ++ll) {
							pos[index] = y_clock[ll];
							++index;
							pos[index] = x_clock[ll];
							++index;
							pos[index] = elevationUpper;
							++index;
						}
						// A DimensionMismatchException here is caught by the outer catch, which
						// fails the whole file with -1.
						Polygon polygon = fac.createLinearPolygon(pos, 3); // SrsDimensionは3

						// Holes become interiors with the same Y, X, Z layout at the top height.
						int insideSize = polygonOutsideArray[kk].getInsideSize();
						if (insideSize > 0) {
							for (int jj = 0; jj < insideSize; ++jj) {
								LinearRing linearRing = new LinearRing();
								Polyline3d insidePolyline3d = polygonOutsideArray[kk].createInsidePolyline3d(jj);
								size = insidePolyline3d.size();
								x_clock = insidePolyline3d.getX();
								y_clock = insidePolyline3d.getY();

								pos = new double[size * 3];
								index = 0;
								for (int ll = 0; ll < size; ++ll) {
									pos[index] = y_clock[ll];
									++index;
									pos[index] = x_clock[ll];
									++index;
									pos[index] = elevationUpper;
									++index;
								}
								linearRing.setPosList(fac.createDirectPositionList(pos, 3)); // SrsDimensionは3
								polygon.addInterior(new Interior(linearRing));
							}
						}
						roofEdgeList.add(polygon);
						// The property is set again after each outline with the list so far; after
						// the last outline it holds every roof edge.
						building.setLod0RoofEdge(new MultiSurfaceProperty(new MultiSurface(roofEdgeList)));

					} else if (cityGmlFromShp1Dialog.isLodNumber1()) { // LOD 1
						// The surfaces of each outline are collected in this order: top, outer walls,
						// inner walls, bottom. Those of all outlines form the shell of one solid.

						// 上面
						Polyline3d outsidePolyline3d = polygonOutsideArray[kk].createPolyline3d();
						// The top ring is not reversed, while the bottom ring is reversed below,
						// so top and bottom run in opposite directions.
						int size = outsidePolyline3d.size();
						double x_clock[] = outsidePolyline3d.getX();
						double y_clock[] = outsidePolyline3d.getY();

						double pos[] = new double[size * 3];
						int index = 0;
						for (int ll = 0; ll < size; ++ll) {
							pos[index] = y_clock[ll];
							++index;
							pos[index] = x_clock[ll];
							++index;
							pos[index] = elevationUpper;
							++index;
						}
						Polygon polygon = fac.createLinearPolygon(pos, 3); // SrsDimensionは3

						int insideSize = polygonOutsideArray[kk].getInsideSize();
						if (insideSize > 0) {
							for (int jj = 0; jj < insideSize; ++jj) {
								LinearRing linearRing = new LinearRing();
								Polyline3d insidePolyline3d = polygonOutsideArray[kk].createInsidePolyline3d(jj);
								// Holes of the top face are reversed; holes of the bottom face are
								// not.
								insidePolyline3d.reverse(); // GMLでは反時計回りのようだ

								size = insidePolyline3d.size();
								x_clock = insidePolyline3d.getX();
								y_clock = insidePolyline3d.getY();

								pos = new double[size * 3];
								index = 0;
								for (int ll = 0; ll < size; ++ll) {
									pos[index] = y_clock[ll];
									++index;
									pos[index] = x_clock[ll];
									++index;
									pos[index] = elevationUpper;
									++index;
								}
								linearRing.setPosList(fac.createDirectPositionList(pos, 3)); // SrsDimensionは3
								polygon.addInterior(new Interior(linearRing));
							} // interior loop
						} // insideSize
						SurfaceProperty surfaceProperty = new SurfaceProperty();
						surfaceProperty.setGeometry(polygon);
						surfacePropertyList.add(surfaceProperty);

						// 外周側面
						outsidePolyline3d = polygonOutsideArray[kk].createPolyline3d();
						size = outsidePolyline3d.size();
						x_clock = outsidePolyline3d.getX();
						y_clock = outsidePolyline3d.getY();
						// One wall per pair of neighbouring vertices, in the order lower at ll-1,
						// lower at ll, upper at ll, upper at ll-1; a ring of 5 points gives 4
						// walls.
						for (int ll = 1; ll < size; ++ll) {
							// With vertices (x 0, y 0) and (x 5, y 0) and heights 0 and 10, the
							// array becomes 0,0,0, 0,5,0, 0,5,10, 0,0,10 in Y, X, Z order.
							pos = new double[12];
							index = 0;
							pos[index] = y_clock[ll - 1];
							++index;
							pos[index] = x_clock[ll - 1];
							++index;
							pos[index] = elevationLower;
							++index;

							pos[index] = y_clock[ll];
							++index;
							pos[index] = x_clock[ll];
							++index;
							pos[index] = elevationLower;
							++index;

							pos[index] = y_clock[ll];
							++index;
							pos[index] = x_clock[ll];
							++index;
							pos[index] = elevationUpper;
							++index;

							pos[index] = y_clock[ll - 1];
							++index;
							pos[index] = x_clock[ll - 1];
							++index;
							pos[index] = elevationUpper;
							++index;

							// A failing wall returns -1 at once, dropping the whole model and so
							// the whole file.
							try {
								polygon = fac.createLinearPolygon(pos, 3); // SrsDimensionは3
								polygon.setId(idmgr.generateUUID());

								surfaceProperty = new SurfaceProperty();
								surfaceProperty.setGeometry(polygon);
								surfacePropertyList.add(surfaceProperty);
							} catch (DimensionMismatchException e) {
								e.printStackTrace();
								return -1;
							}
						} // 外周側面 loop

						// 内周側面
						insideSize = polygonOutsideArray[kk].getInsideSize();
						// Hole walls use the same quad layout on the reversed hole rings.
						if (insideSize > 0) {
							LinearRing linearRing = new LinearRing();
							for (int jj = 0; jj < insideSize; ++jj) {
								Polyline3d insidePolyline3d = polygonOutsideArray[kk].createInsidePolyline3d(jj);
								insidePolyline3d.reverse(); // GMLでは反時計回りのようだ

								size = insidePolyline3d.size();
								x_clock = insidePolyline3d.getX();
								y_clock = insidePolyline3d.getY();

								for (int ll = 1; ll < size; ++ll) {
									pos = new double[12];
									index = 0;
									pos[index] = y_clock[ll - 1];
									++index;
									pos[index] = x_clock[ll - 1];
									++index;
									pos[index] = elevationLower;
									++index;

									pos[index] = y_clock[ll];
									++index;
									pos[index] = x_clock[ll];
									++index;
									pos[index] = elevationLower;
									++index;

									pos[index] = y_clock[ll];
									++index;
									pos[index] = x_clock[ll];
									++index;
									pos[index] = elevationUpper;
									++index;

									pos[index] = y_clock[ll - 1];
									++index;
									pos[index] = x_clock[ll - 1];
									++index;
									pos[index] = elevationUpper;
									++index;

									try {
										polygon = fac.createLinearPolygon(pos, 3); // SrsDimensionは3
										polygon.setId(idmgr.generateUUID());

										surfaceProperty = new SurfaceProperty();
										surfaceProperty.setGeometry(polygon);
										surfacePropertyList.add(surfaceProperty);
									} catch (DimensionMismatchException e) {
										e.printStackTrace();
										return -1;
									}
								} // 線 loop

							} // インサイドポリライン loop
						} // insideSize

						// 底面
						outsidePolyline3d = polygonOutsideArray[kk].createPolyline3d();
						// The bottom face uses the reversed outer ring at the lower height.
						outsidePolyline3d.reverse(); // GMLでは反時計回りのようだ
						size = outsidePolyline3d.size();
						x_clock = outsidePolyline3d.getX();
						y_clock = outsidePolyline3d.getY();

						pos = new double[size * 3];
						index = 0;
						for (int ll = 0; ll < size; ++ll) {
							pos[index] = y_clock[ll];
							++index;
							pos[index] = x_clock[ll];
							++index;
							pos[index] = elevationLower;
							++index;
						} // 底面 loop
						polygon = fac.createLinearPolygon(pos, 3); // SrsDimensionは3

						// Holes of the bottom face keep their original order and the lower height.
						insideSize = polygonOutsideArray[kk].getInsideSize();
						if (insideSize > 0) {
							for (int jj = 0; jj < insideSize; ++jj) {
								LinearRing linearRing = new LinearRing();
								Polyline3d insidePolyline3d = polygonOutsideArray[kk].createInsidePolyline3d(jj);
								size = insidePolyline3d.size();
								x_clock = insidePolyline3d.getX();
								y_clock = insidePolyline3d.getY();

								pos = new double[size * 3];
								index = 0;
								for (int ll = 0; ll < size; ++ll) {
									pos[index] = y_clock[ll];
									++index;
									pos[index] = x_clock[ll];
									++index;
									pos[index] = elevationLower;
									++index;
								} // 線 loop
								linearRing.setPosList(fac.createDirectPositionList(pos, 3)); // SrsDimensionは3
								polygon.addInterior(new Interior(linearRing));
							} // interiorSize loop
						} // insideSize

						// Only the bottom face gets an id here; the top face added earlier has
						// none.
						polygon.setId(idmgr.generateUUID());
						surfaceProperty = new SurfaceProperty();
						surfaceProperty.setGeometry(polygon);
						surfacePropertyList.add(surfaceProperty);

						// 面をまとめる CompositeSurface
						CompositeSurface compositeSurface = new CompositeSurface();
						// The composite is rebuilt after each outline from the whole list, and
						// setLod1Solid replaces the previous solid, so the last one holds every
						// surface of all outlines.
						compositeSurface.setSurfaceMember(surfacePropertyList);
						SurfaceProperty exterior = new SurfaceProperty(compositeSurface);
						// ソリッドの作成 Solid
						Solid solid = new Solid();
						solid.setExterior(exterior);

						// Solidを建物にセットする
						building.setLod1Solid(new SolidProperty(solid));

					} else {
						// Neither LOD chosen: the error is logged and -1 makes process05 delete
						// the output file.
						ErrorLog.println("CityGmlFromShp1Action::process06 unknown lod number");
						return -1;
					}
				} // polygonOutsideArrayのループ

			} catch (DimensionMismatchException e1) { // this exception occurs when creating a linear ring failed
				// Catches failures from the top, bottom and roof-edge polygons and their hole
				// rings; the file is abandoned.
				e1.printStackTrace();
				return -1;
			}

			// The building is added only after all its outlines succeeded; any failure returns
			// before this point.
			cityModel.addCityObjectMember(new CityObjectMember(building));

			++count;
		} // shpRecordのループ
		// The envelope is computed after the loop so it covers every building added.
		cityModel.setBoundedBy(cityModel.calcBoundedBy(BoundingBoxOptions.defaults()));

		// A count of 0 is not an error; process05 still writes a model with no buildings.
		return count;
	}
}
