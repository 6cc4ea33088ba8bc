/*
 * Opens one or more CSV inspection-result files, takes a coordinate from each row whose code it
 * recognizes, and shows those rows in the app. processDialog (or processDialogForBatch) builds a
 * file chooser with a settings accessory panel. process00 then reads the chooser's selected files
 * and the panel's flags through process01 to process04. Each located row can go to the report, the
 * CheckInfo list, a DXF text entity and a point SHP record. The DXF and SHP data are built once
 * for all files and then shown once at the end.
 */
package ixdefen.main.csv;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVファイルの検査結果(CSV)のオープン処理
 */
public class CSVOpenVerifiedResult0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Each menu name picks its own last-folder key in LastFolder (1000 to 1003). Names are
	 * compared ignoring case, and any name other than the last three uses key 1000.
	 */
	public static final String MENU_NAME_0 = "開く CSV(検査結果)";
	public static final String MENU_NAME_1 = "開く CSV(検査結果) 1";
	public static final String MENU_NAME_2 = "開く CSV(検査結果) 2";
	public static final String MENU_NAME_3 = "開く CSV(検査結果) 3";

	/**
	 * Built lazily once by createFileChooser. process02 reads its selected files, so a chooser
	 * must exist before process00 runs.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Accessory panel holding the output flags, elevation and text height that process02 and
	 * process04 read. It is null until createFileChooser has run.
	 */
	private CSVOpenVerifiedResult0Panel csvOpenVerifiedResult0Panel;

	public CSVOpenVerifiedResult0Action(
			String name,
			AppMediator am) {
		super(name, am);
	}

	private void processCheckLicense() {
	}

	public boolean processDialog() {
		return processDialog(null);
	}
	
	/**
	 * Returns true only when the user approves with a selected file. The actual reading happens
	 * later in process00.
	 */
	public boolean processDialog(DragAndDropInfo ddi) {
		processCheckLicense();
		// ＜ファイルチューザの生成＞
		createFileChooser(null);

		// ＜プレドロップ情報の設定＞
		if (ddi != null) {
			// A drop opens the chooser in the first dropped file's folder and preselects every
			// dropped file.
			File[] files = ddi.getSelectedFile();
			if (files != null && 0 < files.length) {
				File file = files[0];
				File parent = file.getParentFile();
				jFileChooser.setCurrentDirectory(parent);
				jFileChooser.setSelectedFiles(files);
			}
		}

		// ＜ダイアログ表示＞
		LandFrame frame = appMediator.getLandFrame();
		int ret = jFileChooser.showOpenDialog(frame);

		// ＜キャンセル＞
		if (ret != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		// getSelectedFile is only a guard here; process02 reads getSelectedFiles, because
		// multi-selection is on.
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}

		// ＜INIファイルの更新＞
		csvOpenVerifiedResult0Panel.updateIni(false, null);

		// ＜ケースによって後処理＞
		if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
			LastFolder.setFolderName(file, 1001, null);

		} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
			LastFolder.setFolderName(file, 1002, null);

		} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
			LastFolder.setFolderName(file, 1003, null);

		} else {
			LastFolder.setFolderName(file, 1000, null);
		}

		return true;
	}

	/**
	 * Builds the chooser and panel for a batch file without showing any dialog.
	 */
	public void processDialogForBatch(File file, Reportable rep) {
		processCheckLicense();
		// ＜ファイルチューザの生成＞
		createFileChooser(file);
	}

	/**
	 * Only the first call does anything. A fileForBatch passed later is ignored, because the panel
	 * built on the first call keeps the file it was given.
	 */
	private void createFileChooser(File fileForBatch) {

		// ＜ファイルチューザの生成(ＣＳＶファイル)＞
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			String title = menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応";
			jFileChooser.setDialogTitle(title);

			// ＜開く位置（ディレクトリ）＞
			if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1001);

			} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1002);

			} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1003);

			} else {
				LastFolder.updateCurrentDirectory(jFileChooser, 1000);
			}

			CSVFileFilter fileFilter = new CSVFileFilter();
			jFileChooser.setFileFilter(fileFilter);

			jFileChooser.setMultiSelectionEnabled(true);

			// ＜AccessoryPanelの生成＞
			String classname = Util.getClassName();
			
			csvOpenVerifiedResult0Panel = new CSVOpenVerifiedResult0Panel(menuName, classname, fileForBatch, jFileChooser, appMediator);
			// ＜パネルの初期化＞
			csvOpenVerifiedResult0Panel.initialize();
			// ＜右側に設定パネルを表示＞
			jFileChooser.setAccessory(csvOpenVerifiedResult0Panel);
		}
	}

	/**
	 * 一括処理メソッド
	 * @param checkInfo 精度情報
	 */
	public boolean process00(CheckInfo checkInfo,CheckInfo checkInfoForCsv, Rect3d rect) {

		process01(checkInfo, rect);

		return true;
	}

	/**
	 * 前処理メソッド
	 */
	private void process01(CheckInfo checkInfo, Rect3d rect) {
		// ＜以前の２Ｄ範囲の取得＞
		Rect3d box = appMediator.getTotalDataBox();
		// ＜主処理＞
		process02(checkInfo, rect);
		// ＜２Ｄ範囲が変化したなら＞　リフレッシュが走っているので再描画は不要
		boolean doDraw = (box == null);
		if (appMediator.update2DArea(doDraw)) {
			return;
		}
		// ２Ｄ範囲が変化していないなら再描画
		appMediator.draw2D();
	}

	/**
	 * 主処理メソッド
	 */
	private void process02(CheckInfo checkInfo, Rect3d rect) {

		// ＜ＤＸＦデータの生成＞
		DXFData dxfData = null;
		// The DXF data starts from an empty Rect3d and gets one text entity per located row in
		// process04.
		if (csvOpenVerifiedResult0Panel.isToDxf()) {
			File tmpDir = Util.getCurrentDirectory();
			File file = new File(tmpDir, "検査結果.dxf");
				Rect3d r3d = new Rect3d();
				dxfData = new DXFData(r3d, file.getName(), file.getAbsolutePath());
			}		// ＜ＳＨＰデータ(ポイントに変換)の生成＞
		SHPData shpData = null;
		if (csvOpenVerifiedResult0Panel.isToShpPoint()) {
			File tmpDir = Util.getCurrentDirectory();
			File file = new File(tmpDir, "検査結果.shp");
			// ＜フィールド情報の生成＞
			String[] fieldNames = new String[4];
			char[] fieldTypes = new char[4];
			int[] fieldLengths = new int[4];
			int[] fieldDecimals = new int[4];
			int[] reserved12s = new int[4];
			int[] reserved16s = new int[4];
			for (int ii = 0; ii < 4; ii++) {
				fieldNames[ii] = "ROW_" + (ii + 1);
				fieldTypes[ii] = 'C';
				fieldLengths[ii] = 254;
			}
			shpData = new SHPData(11, file.getName(), file.getAbsolutePath(), fieldNames, fieldTypes,
					fieldLengths, fieldDecimals, reserved12s, reserved16s, landReport);
		}
		// ＜選択されているすべてのファイルを処理＞
		File[] files = jFileChooser.getSelectedFiles();
		int iok = 0;
		for (int ii = 0; ii < files.length; ii++) {
			int kk = process03(files[ii], dxfData, shpData, checkInfo);
			// iok counts files with at least one located row, not rows.
			if (0 <kk) {
				iok++;
			}
		}
		// ＜ＤＸＦの表示＞
		if (dxfData != null && dxfData.hasEntity()) {
			processDisplayDxf(dxfData);
		}
		// ＜ＳＨＰの表示＞
		if (shpData != null) {
			processDisplayShp(shpData);
		}

		if (0 < iok) {
			String str = "検査結果を特定したファイルの数 = " + Fmt.insertComma(iok);
			landReport.report(3, str);
		}
	}

	/**
	 * エントリ処理メソッド
	 * @param file 座標抽出対象のＣＳＶファイル
	 * @param dxfData DXF出力用のデータ Nullでもよい
	 * @param checkInfo 精度情報
	 */
	private int process03(
			File file,
			DXFData dxfData,
			SHPData shpData,
			CheckInfo checkInfo) {
		CSVData csvData = new CSVData();
		// Returns 0 for a file that fails to read or has no rows, so it does not count toward iok.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
			return 0;
		}
		if (csvData.getRowCount() <= 0) {
			return 0;
		}
		return process04(file, csvData, dxfData, shpData, checkInfo);
	}

	/**
	 * 主処理メソッド
	 * @param file 座標抽出対象のＣＳＶファイル
	 * @param csvData CSVデータ
	 * @param dxfData DXF出力用のデータ Nullでもよい
	 * @param checkInfo 精度情報
	 */
	private int process04(
			File file,
			CSVData csvData,
			DXFData dxfData,
			SHPData shpData,
			CheckInfo checkInfo) {

		// Default Z for every row; only LS0407 and LS0513 rows override it.
		double elevation = csvOpenVerifiedResult0Panel.getElevation();

		String string0;
		String string1;
		String string2;
		String string3;
		int count = csvData.getRowCount();
		// Reset per file, so CheckInfo numbering starts again at 1 for each file. It only advances
		// for rows added to CheckInfo.
		this.consecutiveChecked = 0;
		int countChecked = 0;
		for (int ii = 0; ii < count; ii++) {
			int jj = csvData.getColumnCount(ii);
			// Rows with fewer than three columns cannot hold a code and its text, so they are
			// skipped.
			if (jj < 3) {
				continue;
			}
			string0 = csvData.getString(ii, 0);
			// Field1
			string1 = csvData.getString(ii, 1);
			if (string1 == null || string1.length() == 0) {
				continue;
			}
			// Field2
			string2 = csvData.getString(ii, 2);
			if (string2 == null || string2.length() == 0) {
				// A row whose text starts with 総数 and has an empty column 2 is reported as it is
				// rather than dropped silently.
				if (string1.indexOf("総数") == 0) {
					landReport.report(3, file.getName() + " " + (ii + 1) + "行1列= 「" + string1 + "」");
				}
				continue;
			}
			string3 = null;
			// Field3
			if (3 <= jj) {
				string3 = csvData.getString(ii, 3);
			}

			double x = 0;
			double y = 0;
			double z = elevation;
			boolean isLocalized = false;
			// The LS0306 and LS0309 codes are accepted but give no coordinate. Such rows stay
			// unlocated and are skipped at the isLocalized check, like LS0508, LS0725 and LS0726.
			// LS0309 and LS0407 are matched on column 0, the other codes on column 1.
			if (string1.compareToIgnoreCase("LS0306") == 0
					|| (string0 != null && string0.compareToIgnoreCase("LS0309") == 0)) {

			} else if (string0 != null && string0.compareToIgnoreCase("LS0407") == 0) {
					// Column 3 supplies X, Y and Z. If parsing fails, the row is only written to
					// the Chk log and skipped.
					Point3d point3d = Point3dUtil.parseString0(string3);
					if (point3d != null) {
						x = point3d.x;
						y = point3d.y;
						z = point3d.z;
						isLocalized = true;
					} else {
						Chk.wrt("CSVOpenVerifiedResult0Action::process04 ii = " + ii + " string3 = " + string3);
					}
			} else if (string1.compareToIgnoreCase("LS0508") == 0) {


			} else if (string1.compareToIgnoreCase("LS0511") == 0) {
				// Needs at least three parts after splitting; parts 1 and 2 become X and Y. For
				// example, a split of ["p","10","20"] gives x=10, y=20.
				String[] sa = StringUtil.parseColonToString(string2);
				if (2 < sa.length) {
					// LS0511
					if (StringUtil.isNumber(sa[1]) && StringUtil.isNumber(sa[2])) {
						x = StringUtil.parseDouble(sa[1]);
						y = StringUtil.parseDouble(sa[2]);
						isLocalized = true;
					}
				}

			} else if (string1.compareToIgnoreCase("LS0513") == 0) {
				// Splits on the "[:]" pattern and needs at least four numeric parts. Parts 1 to 3
				// give X, Y and Z, so Z replaces the elevation.
				String[] sa = StringUtil.parseAnyToString(string2, "[:]");
				if (3 < sa.length) {
					if (StringUtil.isNumber(sa[1])
							&& StringUtil.isNumber(sa[2]) && StringUtil.isNumber(sa[3])) {
						x = StringUtil.parseDouble(sa[1]);
						y = StringUtil.parseDouble(sa[2]);
						z = StringUtil.parseDouble(sa[3]);
						isLocalized = true;
					}
				}

			} else if (string1.compareToIgnoreCase("LS0609") == 0) {
				// ＜ＣＳＶ＝＞
				int kk = string2.indexOf("CSV=");
				// The text after "CSV=" must not be at position 0. For "ab CSV=10:20", kk=3, the
				// substring from 7 is "10:20", so x=10 and y=20.
				if (0 < kk) {
					String[] sa = StringUtil.parseColonToString(string2.substring(kk + 4,string2.length()));
					if (1 < sa.length) {
						if (StringUtil.isNumber(sa[0]) && StringUtil.isNumber(sa[1])) {
							x = StringUtil.parseDouble(sa[0]);
							y = StringUtil.parseDouble(sa[1]);
							isLocalized = true;
						}
					}
				}

			} else if (string1.compareToIgnoreCase("LS0725") == 0
					|| string1.compareToIgnoreCase("LS0726") == 0) {

			} else if (string1.compareToIgnoreCase("LS0728") == 0) {
				// Uses the second bracketed item and splits it by colon. Its first two numeric
				// parts become X and Y.
				String[] sa = StringUtil.getInsideSquareBracket(string2);
				if (sa != null && 2 <= sa.length) {
					String[] saa = StringUtil.parseColonToString(sa[1]);
					if (1 < saa.length) {
						if (StringUtil.isNumber(saa[0]) && StringUtil.isNumber(saa[1])) {
							x = StringUtil.parseDouble(saa[0]);
							y = StringUtil.parseDouble(saa[1]);
							isLocalized = true;
						}
					}
				}

			} else {
				// An unknown code is logged and reported, and the row is skipped.
				Chk.wrt("CSVOpenVerifiedResult0Action::process04 not yet "
						+ file.getName() + " ii=" + ii + " " + string1 + " [" + string2 + "]");
				landReport.report(6, file.getName() + " 未対応のエラーコードです " + string1);
				continue;
			}

			if (!isLocalized) {
				continue;
			}
			
			countChecked++;
			// The label is the file name, the 1-based row number and the row joined with commas.
			// The same label is used for the report, CheckInfo and the DXF text.
			String string = csvData.getStringWithComma(ii);
			string = file.getName() + " " + (ii + 1) + "行 " + string;
			if (csvOpenVerifiedResult0Panel.isToReport()) {
				landReport.report(3, string);
			}
			// ＜精度調査用のリストに追加＞
			if (csvOpenVerifiedResult0Panel.isToCheckInfo()) {
				Point3d point3d = new Point3d(x, y, z);
				this.consecutiveChecked++;
				// The same point is passed twice to addInfo.
				checkInfo.addInfo(this.consecutiveChecked, string, point3d, point3d);
			}
			if (dxfData != null) {
				double height = csvOpenVerifiedResult0Panel.getDxfTextHeight();
				// Text is placed at the row's X/Y/Z, with the panel's height used for both height
				// arguments.
				dxfData.addText(string, "STANDARD", x, y, z, height, height, 0, false, "0", 256);
			}
			if (shpData != null) {
				SHPRecord shpRecord = shpData.createNewRecord();
				// string3 may be null when the row has no fourth value.
				shpRecord.setAttributeString(0, string0);
				shpRecord.setAttributeString(1, string1);
				shpRecord.setAttributeString(2, string2);
				shpRecord.setAttributeString(3, string3);
				// ＜ＳＨＰレコードにポイントの座標値を設定＞
				SHPRecordUtil.addPoint3d(shpRecord, new Point3d(x, y, z));
				shpData.addRecord(shpRecord);
			}
		}
		// Reports the number of located rows per file; this count is also returned to process02.
		landReport.reportOpen(file, "検査結果を特定した行数 = " + Fmt.insertComma(countChecked));
		return countChecked;
	}

	/** ＤＸＦの表示 */
	private void processDisplayDxf(DXFData dxfData) {
		// Cloned so the Z edits below do not change the DXF data's own bounding box.
		Rect3d dataBox = (Rect3d)(dxfData.getBoundingBox()).clone();
		if (!dataBox.isValidZ()) {
			dataBox.minZ = -999.0;
			dataBox.maxZ = -999.0;
		}

		// ＜ＤＸＦシーンを生成＞
		DXFScene dxfScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene no 3D scene is built, and the mediator is registered with a null
		// scene.
		if (trunkScene != null) {
			trunkScene.addMapRectangle(dataBox, false);
			Vector3d vec = trunkScene.getOffsetVector();
			try {
				DXFLoader loader = new DXFLoader();
				double elevation = appMediator.getElevation2D();
				dxfScene = loader.load(dxfData, false, vec, elevation, true,
						true, true, 0.0d, null);
				trunkScene.addMapGroup(dxfScene.getSceneGroup());
				dxfData.setDxfScene(dxfScene);
			} catch (OutOfMemoryError e) {
				System.gc();
				String msg = "メモリ不足で処理を中断しました";
				landReport.report(4, msg);
				landReport.report(2, null);
				appMediator.showWarningDialog(msg);
				return;
			}
		}
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		appMediator.addDxfMediator(dxfMediator);
		appMediator.getDataManager().addDxfNode(dxfData.getFileName(), dxfMediator);

	}

	/** ＳＨＰの表示 */
	private void processDisplayShp(SHPData shpData) {
		// Nothing is shown if no record holds a live shape, for example when no row was located.
		if (!shpData.hasAliveShape()) {
			return;
		}
		Color color = null;
		CheckInfo checkInfo = null;
		SHPReadPanel shpPanel = null;
		// The edit count is raised before handing the data to SHPReadAction as a newly created
		// layer named after the menu.
		shpData.incrementEditCount();
		SHPReadAction.process5(shpData, SHPReadAction.TOOL_MODE_CREATED, shpData.getFileName(),
				menuName, 0.0F, color, true, checkInfo, shpPanel,
				appMediator, false);
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
	}

}
