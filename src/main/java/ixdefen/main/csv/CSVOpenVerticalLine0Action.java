/*
 * Reads point CSV files picked in a file chooser, either directly or by walking folders
 * recursively. For each row it builds a two-vertex vertical polyline from the base point (X, Y and
 * Z_BAS columns) to a second elevation taken from the Z_REF column, used as given or added to the
 * base Z. The lines go into a new editable shape dataset named after the CSV, which is handed to
 * SHPReadAction.process5. processDialog or processDialogForBatch must run first, because
 * createFileChooser builds the chooser and option panel that readCsvFile reads its column indexes
 * and flags from. process00 then walks the selection through processDirectory and processCsvFile
 * to readCsvFile, and measureCanceled stops the walk between entries.
 */
package ixdefen.main.csv;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CSVOpenVerticalLine0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The menu name given at construction picks one of four directory slots (310 to 313) for
	 * restoring and saving the last directory; a name matching none of these skips both steps.
	 */
	public static final String MENU_NAME_0 = "開く CSV(複数のZ)";
	public static final String MENU_NAME_1 = "開く CSV(複数のZ) 1";
	public static final String MENU_NAME_2 = "開く CSV(複数のZ) 2";
	public static final String MENU_NAME_3 = "開く CSV(複数のZ) 3";

	/**
	 * Top elevation used when a row has no numeric Z_REF value, so such rows still produce a
	 * two-vertex line.
	 */
	private static final double ELEVATION_REF = -999.;

	/**
	 * Created on the first dialog and then reused, so the selection and the accessory panel
	 * persist between invocations.
	 */
	private JFileChooser jFileChooser;

	private CSVOpenVerticalLine0Panel csvOpenVerticalLine0Panel;

	/**
	 *
	 * @param menuName String
	 * @param appMediator AppMediator
	 */
	public CSVOpenVerticalLine0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	private void processCheckLicense() {

	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 *
	 * @param dragAndDropInfo DragAndDropInfo
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		processCheckLicense();

		createFileChooser(null);
		// createFileChooser builds only once, so the panel is re-initialized here on every call.
		csvOpenVerticalLine0Panel.initialize();

		// Dropped files are preselected, and the chooser opens in the parent folder of the first
		// dropped file.
		if (dragAndDropInfo != null) {
			File[] ff = dragAndDropInfo.getSelectedFile();
			if (ff != null && ff.length > 0) {
				jFileChooser.setCurrentDirectory(ff[0].getParentFile());
				jFileChooser.setSelectedFiles(ff);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		int ret = this.jFileChooser.showOpenDialog(landFrame);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		File workFile = jFileChooser.getSelectedFile();
		if (workFile == null) {
			return false;
		}
		// A failed panel check aborts even after the user approved the dialog.
		if (!csvOpenVerticalLine0Panel.checkValid()) {
			return false;
		}

		if (menuName.compareTo(MENU_NAME_0) == 0) {
			appMediator.setDirectory(workFile, 310, null);

		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			appMediator.setDirectory(workFile, 311, null);

		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			appMediator.setDirectory(workFile, 312, null);

		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			appMediator.setDirectory(workFile, 313, null);
		}

		// 現在の画面内容を設定情報ファイルに保存します
		csvOpenVerticalLine0Panel.updateIni(false, null);
		return true;
	}

	/**
	 * Prepares the chooser and panel with the batch file but shows no dialog; reading happens
	 * later through process00.
	 */
	public void processDialogForBatch(File file, Reportable report) {
		processCheckLicense();

		createFileChooser(file);
		csvOpenVerticalLine0Panel.initialize();
	}

	/**
	 *
	 * @param forBatchFile File
	 */
	private void createFileChooser(File forBatchFile) {
		// Setup runs once only, so the panel keeps the forBatchFile from the first call.
		if (jFileChooser == null) {
			String className = Util.getClassName();

			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setFileFilter(new CSVFileFilter());

			csvOpenVerticalLine0Panel = new CSVOpenVerticalLine0Panel(menuName, className, forBatchFile, jFileChooser, landReport);
			// On a tablet the panel is wrapped before being attached as the chooser accessory.
			if (RunEnvironment.isTablet()) {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, csvOpenVerticalLine0Panel));
			} else {
				jFileChooser.setAccessory(csvOpenVerticalLine0Panel);
			}
			csvOpenVerticalLine0Panel.setJFrame(appMediator.getLandFrame());
			csvOpenVerticalLine0Panel.setJFileChooser(jFileChooser);

			SwingUtil.increaseFileChooserHeight(jFileChooser);

			// 前回のカレント・ディレクトリを設定します
			if (menuName.compareTo(MENU_NAME_0) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 310);

			} else if (menuName.compareTo(MENU_NAME_1) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 311);

			} else if (menuName.compareTo(MENU_NAME_2) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 312);

			} else if (menuName.compareTo(MENU_NAME_3) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 313);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		processFiles(checkInfo, confirmInfo, rect3d);
		return true;
	}

	private void processFiles(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		readSelectedFiles(checkInfo);
	}

	private void readSelectedFiles(CheckInfo checkInfo) {
		// 登録済みのTIN 1つもない場合はtrue
		Rect3d totalRect3d = appMediator.getTotalDataBox();
		int readCount = 0;

		File selectedFiles[] = jFileChooser.getSelectedFiles();
		// Entries that are neither directory nor file are logged and skipped.
		for (int i=0; i<selectedFiles.length; i++) {
			if (selectedFiles[i].isDirectory()) {
				readCount += processDirectory(selectedFiles[i], checkInfo);

			} else if (selectedFiles[i].isFile()) {
				boolean ret = processCsvFile(selectedFiles[i], checkInfo);
				if (ret) {
					readCount ++;
				}

			} else {
				ErrorLog.println("CSVOpenVerticalLine0Action::process1 unknown file " + selectedFiles[i].getAbsolutePath());
			}

			// Cancellation is checked after each entry, so the current file always finishes.
			if (measureCanceled) {
				break;
			}
		}

		if (! appMediator.update2DArea(totalRect3d == null)) {
			appMediator.draw2D();
		}

		// readCount counts files whose read returned true.
		if (readCount > 0) {
			appMediator.updateShpFileTablePanel(); // SHPファイルリストを更新します
			landReport.report(3, readCount + "個のCSVファイルをリードしました");

		} else {
			landReport.report(4, "CSVファイルをリードできませんでした");
		}
	}

	/**
	 *
	 * @param selectedDirectory File
	 * @return int CSVファイルの読み込み個数
	 */
	private int processDirectory(File selectedDirectory, CheckInfo checkInfo) {
		int readCount = 0;
		File fileList[] = selectedDirectory.listFiles();
		// listFiles gives null on an I/O error or for a non-directory.
		if (fileList == null) {
			return 0;
		}
		int listSize = fileList.length;
		if (listSize == 0) {
			return 0;
		}

		for (int i=0; i<listSize; i++) {
			if (fileList[i].isDirectory()) {
				readCount += processDirectory(fileList[i], checkInfo); // 再帰(Recursion)

			} else if (fileList[i].isFile()) {
				// Inside folders only .csv files are read; directly chosen files are filtered
				// again in processCsvFile.
				if (Util.isSameExtension(fileList[i], "csv")) {
					boolean ret = processCsvFile(fileList[i], checkInfo);
					if (ret) {
						readCount ++;
					}
				}
			}

			if (measureCanceled) {
				break;
			}
		}
		return readCount;
	}

	private boolean processCsvFile(File selectedFile, CheckInfo checkInfo) {
		String fileNameWithoutExtension = selectedFile.getName();
		// The name still carries its extension, so this filter also applies to files chosen
		// directly.
		if (!StringUtil.isSameExtension(fileNameWithoutExtension, "csv")) {
			return false;
		}

		return readCsvFile(selectedFile, checkInfo);
	}

	/**
	 *
	 * @param fileOpenTCP File
	 * @return boolean
	 */
	private boolean readCsvFile(File fileOpenTCP, CheckInfo checkInfo) {
		measureString0 = new StringBuilder().append("リード ").append(fileOpenTCP.getAbsolutePath()).toString();

		int iX0 = csvOpenVerticalLine0Panel.getColumnIndexX0();
		int iY0 = csvOpenVerticalLine0Panel.getColumnIndexY0();
		int iZ0bas = csvOpenVerticalLine0Panel.getColumnIndexZ0();
		int iZ1ref = csvOpenVerticalLine0Panel.getColumnIndexZ1();
		// A null result means the read was canceled; each Point3s keeps its source row text, which
		// is used below for attributes and Z_REF.
		Point3s point3s0[] = TXTReadPointUtil.readPointFile0(fileOpenTCP, iX0, iY0, iZ0bas, true, 0., csvOpenVerticalLine0Panel.getHaderRow(), this, landReport);
		if (point3s0 == null) { // キャンセルが押された場合
			return false;
		}
		appMediator.showReportLastRow(); // 進捗レポートの最終行を表示
		Chk.wrt("CSVOpenVerticalLine0Action::process05 point3s0.length = " + Fmt.insertComma(point3s0.length));

		if (csvOpenVerticalLine0Panel.isTransformToXy()) {
			// Converting before the lines are built means both vertices use the converted X and Y.
			Point3sUtil.transformToXY(point3s0, csvOpenVerticalLine0Panel.getCoordSystemNumber()); // 平面直角座標 XY 座標
		}

		// 出力するSHP-FeildNameを作成します
		int fldCnt = csvOpenVerticalLine0Panel.getRowCount();
		// The field count is the largest of the panel row count, each column index plus one, and
		// the number of measured columns. Example: row count 3 and iZ1ref 4 give 5; six measured
		// columns then raise it to 6.
		if (iX0 >= fldCnt) {
			fldCnt = iX0 + 1;
		}
		if (iY0 >= fldCnt) {
			fldCnt = iY0 + 1;
		}
		if (iZ0bas >= fldCnt) {
			fldCnt = iZ0bas+ 1;
		}
		if (iZ1ref >= fldCnt) {
			fldCnt = iZ1ref+ 1;
		}
		int[] attLen = Point3sUtil.getMaxColumnByte(point3s0);
		if (attLen.length > fldCnt) {
			fldCnt = attLen.length;
		}

		String fieldNames[]   = new String[fldCnt]; // フィールド名
		for (int i=0; i<fieldNames.length; i++) {
			fieldNames[i] = "FIELD_" + (i+1);
		}
		// The fixed names replace the defaults, and header items can overwrite them again.
		fieldNames[iX0] = "X";
		fieldNames[iY0] = "Y";
		fieldNames[iZ0bas] = "Z_BAS";
		fieldNames[iZ1ref] = "Z_REF";

		// ヘッダ行があります
		int headerRow = csvOpenVerticalLine0Panel.getHaderRow(); // CSVファイルのヘッダ行数
		// Header items replace field names by position, so a later header line wins; items beyond
		// the field count are dropped, and checkFieldName adjusts each name for the DBF table.
		if (headerRow > 0) {
			String[] aRow = TXTFileUtil.readTxtFileHeader(fileOpenTCP, headerRow, landReport);
			for (int i=0; i<aRow.length; i++) {
				if (aRow[i] == null || aRow[i].length() <= 0) {
					continue;
				}
				String[] aItem = StringUtil.parseAnyToString(aRow[i], ", ");
				if (aItem == null) {
					continue;
				}
				for (int j=0; j<aItem.length && j<fieldNames.length; j++) {
					if (aItem[j] == null || aItem[j].length() <= 0) {
						continue;
					}
					fieldNames[j] = DBFDataUtil.checkFieldName(aItem[j], null);
				}
			}
		}

		char fieldTypes[] = new char[fldCnt]; // フィールド型('C','N','F','L','D','M')
		int widths[]      = new int[fldCnt]; // フィールド幅
		int precisions[]  = new int[fldCnt]; // 少数点以下桁数

		int reserved1[] = null;
		int reserved2[] = null;

		// Every field is character type with no decimals.
		for (int i=0; i<fldCnt; i++) {
			fieldTypes[i] = 'C';
			widths[i] = 1;
			// Each field takes its measured width; fields beyond the measured columns keep
			// width 1.
			if (i < attLen.length) {
				widths[i] = attLen[i];
			}
			precisions[i] = 0;
		}

		boolean relativeHeight1 = csvOpenVerticalLine0Panel.isRelativeHeight1(); // 比高

		File dir          = fileOpenTCP.getParentFile();
		String name       = StringUtil.getBodyName(fileOpenTCP.getName());
		// The output path is the CSV path with a .shp extension; the dataset is built in memory
		// here.
		File fileOpenShpPolyline = new File(dir, name + ".shp");

		SHPData shpData = new SHPData(13, fileOpenShpPolyline.getName(), fileOpenShpPolyline.getAbsolutePath(), fieldNames, fieldTypes, widths, precisions, reserved1, reserved2, landReport);
		shpData.setEditable();

		Chk.wrt("CSVOpenVerticalLine0Action::process05 fileOpenShpPolyline = " + fileOpenShpPolyline.getAbsolutePath());

		Polyline3d pl3d; // 垂直ライン
		for (int i=0; i<point3s0.length; i++) {
			Point3s point3s        = point3s0[i];
			// Reset for each row, so a row without a usable Z_REF gets ELEVATION_REF.
			double elevationHeight = ELEVATION_REF;

			// 属性をミシン目毎にスプリット
			SHPRecord shpRecord = shpData.createNewRecord();
			String source = (String) point3s.getSource();
			String[] attCsv = null;
			// The whole row is copied into the record's attributes by column position.
			if (source != null) {
				attCsv = StringUtil.parseAnyToString(source, ", ");
				if (attCsv != null) {
					for (int j=0; j<attCsv.length; j++) {
						shpRecord.setAttributeMisc(j, attCsv[j], landReport);
					}
				}
				// Example: base z 10.0 and Z_REF "2.5" give 12.5 when relative height is on, and
				// 2.5 when it is off; an empty or non-numeric value keeps ELEVATION_REF.
				if (attCsv.length > iZ1ref) {
					String sZ1ref = attCsv[iZ1ref];
					if (sZ1ref != null && sZ1ref.length() > 0) {
						if (StringUtil.isNumber(sZ1ref)) {
							double dZ1ref = StringUtil.parseDouble(sZ1ref);
							if (relativeHeight1) {
								elevationHeight = point3s.z + dZ1ref;
							} else {
								elevationHeight = dZ1ref;
							}
						}
					}
				}
			}

			// Both vertices share the point's X and Y, so the line is vertical from the base Z to
			// the computed elevation.
			pl3d = new Polyline3d(2);
			pl3d.add(point3s.x, point3s.y, point3s.z);
			pl3d.add(point3s.x, point3s.y, elevationHeight);

			SHPRecordUtil.addPolyline3d(shpRecord, pl3d);
			shpData.addRecord(shpRecord, true);

			// Record numbers are 1-based in point order and are set after the record is added.
			shpRecord.setRecordNumber(i+1);
		}

		// Only a non-empty dataset is passed on, but the method still returns true, so a CSV
		// yielding no records counts as read.
		if (shpData.getRecordSize() > 0) {
			int toolMode = SHPReadAction.TOOL_MODE_CREATED;
			float pointSize = 0f;
			Color newColor = null;
			CheckInfo shpReadPanel = null;
			SHPReadPanel mainFormShpReadPanel = null;
			boolean showBox = csvOpenVerticalLine0Panel.isShowBox();
			// The dataset is passed with zero point size, no color and no read panels.
			SHPReadAction.process5(shpData, toolMode, shpData.getFileName(), menuName, pointSize, newColor, showBox, shpReadPanel, mainFormShpReadPanel, appMediator, false);
			appMediator.updateShpFileTablePanel();
		}

		return true;
	}
}
