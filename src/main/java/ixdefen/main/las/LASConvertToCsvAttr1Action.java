/*
 * Converts LAS point cloud files into CSV or text rows, one row per point, either for a single
 * file or for every .las file in a folder. Settings come from a dialog that is shown interactively
 * by processDialog or loaded from an ini file by processDialogForBatch, and one of them must run
 * before process00 because process02 reads every option from that dialog. process00 passes through
 * process01 and process02, which validate paths and pick output names, to process03, which opens
 * the output and writes the header. process04 then lets LASReader call back processLasPoint for
 * each point. The open printStream and printRowCount are shared state between process03 and these
 * callbacks.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Implements LASPointProcessable so the reader can hand each decoded point back to this object,
 * which writes it to the currently open stream.
 */
public class LASConvertToCsvAttr1Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASをCSVに変換(RGB等も)1";

	// ダイアログから読んだ設定
	private boolean isTransformBlToXy = false;
	/**
	 * Only meaningful when isTransformBlToXy is on; process02 forces it to 0 otherwise.
	 */
	private int coordSystemNumber = 0;
	private String separator = ",";
	private boolean isOrderXyz;
	private boolean isOrderYxz;
	/**
	 * Used for both X and Y, so the two plane coordinates always share the same precision.
	 */
	private int decimalPlaceX;
	private int decimalPlaceZ;
	private boolean isReturnNumber;
	private boolean isIntensity;
	private boolean isPointSourceID;
	private boolean isGPSTime;
	private boolean isRGB;
	private boolean isRgbDivide256;

	// 処理のためのフィールド
	private PrintStream printStream = null;
	/**
	 * Counts only point rows actually written, not the header, and is reset for each output file.
	 */
	private int printRowCount = 0;
	/**
	 * Created on first use and kept, so later runs reuse the same dialog and its settings.
	 */
	private LASConvertToCsvAttr1Dialog lasConvertToCsvAttr1Dialog;

	public LASConvertToCsvAttr1Action(boolean inMenuBar, AppMediator inAppMediator) {
		super(MENU_NAME, inMenuBar, inAppMediator);
	}
	
	/**
	 * Sets hasLicense to true if either check passes; nothing here sets it back to false.
	 */
	private void processCheckLicense() {
		if(OptOpt.option_nikken_gcon_co_jp_20221122()) {
			hasLicense = true;//ライセンスを持っている
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;//ライセンスを持っている
		}
	}
	
	@Override
	public boolean processDialog() {
		processCheckLicense();//ライセンスチェック
		if(!hasLicense) {//ライセンスがない場合
			// Without a licence the user may still continue after confirming; cancelling aborts
			// before the dialog is shown.
			if(!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存されません")) {
				return false;
			}
		}
		
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ呼び出し
		if(lasConvertToCsvAttr1Dialog == null) {
			lasConvertToCsvAttr1Dialog = new LASConvertToCsvAttr1Dialog(MENU_NAME, className, null, appMediator);
			lasConvertToCsvAttr1Dialog.initialize();
			lasConvertToCsvAttr1Dialog.pack();
			lasConvertToCsvAttr1Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertToCsvAttr1Dialog.initialize();
		}
		lasConvertToCsvAttr1Dialog.setVisible(true);
		// OKでない場合は終了する
		if(!lasConvertToCsvAttr1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	// バッチ処理版
	public void processDialogForBatch(File iniFile, Reportable inLandReport) {
		processCheckLicense();//ライセンスチェック
		
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ呼び出し
		if(lasConvertToCsvAttr1Dialog == null) {
			lasConvertToCsvAttr1Dialog = new LASConvertToCsvAttr1Dialog(MENU_NAME, className, iniFile, appMediator);
			lasConvertToCsvAttr1Dialog.initialize();
			lasConvertToCsvAttr1Dialog.pack();
			lasConvertToCsvAttr1Dialog.setLocationToCenter(landFrame);
		} else {
			// Reloads settings from the given ini file into the existing dialog before
			// reinitializing it, so each batch run can use a different file.
			lasConvertToCsvAttr1Dialog.updateIni(true, iniFile);
			lasConvertToCsvAttr1Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo inCheckInfo1, CheckInfo inCheckInfo2, Rect3d inBorderCenter) {
		process01(inCheckInfo1, inCheckInfo2, inBorderCenter);
		
		return true;
	}
	// 処理1
	private void process01(CheckInfo inCheckInfo1, CheckInfo inCheckInfo2, Rect3d inBorderCenter) {
		if(!hasLicense) {//ライセンスがない場合
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		// The finally block closes any stream left open if an exception escapes partway through a
		// file.
		try {
			process02(inCheckInfo1, inCheckInfo2, inBorderCenter);
		} finally {
			if(printStream != null) {
				printStream.close();
				printStream = null;
			}
		}
	}
	
	private void process02(CheckInfo inCheckInfo1, CheckInfo inCheckInfo2, Rect3d inBorderCenter) {
		// ダイアログから設定の読み取り
		isTransformBlToXy = lasConvertToCsvAttr1Dialog.isTransformBlToXy();
		if(isTransformBlToXy) {
			coordSystemNumber = lasConvertToCsvAttr1Dialog.getCoordSystemNumber();
		} else {
			coordSystemNumber = 0;
		}
		if(isTransformBlToXy) {
			landReport.report(3, "平面直角座標系への変換 = ON");
			landReport.report(3, "平面直角座標系番号 = " + coordSystemNumber);
		} else {
			landReport.report(3, "平面直角座標系への変換 = OFF");
		}
		isOrderXyz = lasConvertToCsvAttr1Dialog.isOrderXyz();
		isOrderYxz = lasConvertToCsvAttr1Dialog.isOrderYxz();
		isReturnNumber = lasConvertToCsvAttr1Dialog.isReturnNumber();//ReturnNumber/NumberOfReturns
		decimalPlaceX = lasConvertToCsvAttr1Dialog.getDecimalPlaceX();
		decimalPlaceZ = lasConvertToCsvAttr1Dialog.getDecimalPlaceZ();
		isIntensity = lasConvertToCsvAttr1Dialog.isIntensity();
		isPointSourceID = lasConvertToCsvAttr1Dialog.isPointSourceID();
		isGPSTime = lasConvertToCsvAttr1Dialog.isGPSTime();
		isRGB = lasConvertToCsvAttr1Dialog.isRGB();
		isRgbDivide256 = lasConvertToCsvAttr1Dialog.isRgbDivide256();

		consecutiveConfirm = 0;

		// A false result selects folder mode, where every .las file in the input folder is
		// converted.
		if(!lasConvertToCsvAttr1Dialog.isFileOrFolderFile()) {//フォルダー変換
			final String openLas = lasConvertToCsvAttr1Dialog.getOpenLas();
			if(openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			final File openFile = new File(openLas);
			if(!openFile.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]がありません");
				return;
			}
			if(!openFile.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]はフォルダではありません");
				return;
			}

			// LASファイル一覧
			File [] openLasFiles = LASFileUtil.listupLasFiles(openFile, landReport);
			if(openLasFiles == null || openLasFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]に.lasファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + openFile.getAbsolutePath());
			// 保存フォルダー
			String saveCsv = lasConvertToCsvAttr1Dialog.getSaveCsv();
			if(saveCsv == null || saveCsv.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File saveCsvFile = new File(saveCsv);
			if(!saveCsvFile.exists()) {//保存フォルダーが存在しない場合
				appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");
				return;
			} else {
				if(!saveCsvFile.isDirectory()) {//保存先がフォルダーではない場合
					appMediator.showWarningDialog("フォルダ[" + saveCsv + "]はフォルダではありません");
					return;
				}
			}
			landReport.report(3, "出力フォルダ " + saveCsvFile.getAbsolutePath());
			// 保存拡張子
			String saveExtension = ".csv";
			if(lasConvertToCsvAttr1Dialog.isSaveExtensionCsv()) {//csv変換 - 保存拡張子がcsvの場合
				saveExtension = ".csv";
			} else if(lasConvertToCsvAttr1Dialog.isSaveExtensionTxt()) {//csv変換 - 保存拡張子がtxtの場合
				saveExtension = ".txt";
			} else {
				ErrorLog.println("LASConvertToCsvAttr1Action::process02 unknown extension");
			}

			// Progress is zero-based in measureCountCurrent, while the label is one-based, e.g.
			// the second of five files shows "2 / 5 b.las".
			measureCountAll = openLasFiles.length;
			for(int index=0; index<openLasFiles.length; index++) {
				measureCountCurrent = index;
				measureString0 = (index+1) + " / " + openLasFiles.length + " " + openLasFiles[index].getName();
				String bodyName = StringUtil.getBodyName(openLasFiles[index].getName());
				// The output keeps the input's body name with the chosen extension, e.g. b.las
				// becomes b.csv in the output folder.
				File saveFile = new File(saveCsvFile, bodyName + saveExtension);
				process03(openLasFiles[index], saveFile, inCheckInfo1, inCheckInfo2, inBorderCenter);
			}
			
			return;
		}
		
		// In single-file mode the input is only checked for existence, and a bad output path
		// surfaces later as the open failure reported by process03.
		String openLas = lasConvertToCsvAttr1Dialog.getOpenLas();
		if(openLas == null || openLas.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openFile = new File(openLas);
		if(!openFile.exists()) {
			appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
			return;
		}

		String saveCsv = lasConvertToCsvAttr1Dialog.getSaveCsv();
		if(saveCsv == null || saveCsv.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		File saveFile = new File(saveCsv);
		measureString0 = openFile.getName();
		process03(openFile, saveFile, inCheckInfo1, inCheckInfo2, inBorderCenter);
	}

	// LASからCSVに変換
	private void process03(
			File inOpenLas, File inSaveCsv, CheckInfo inCheckInfo1, CheckInfo inCheckInfo2, Rect3d inBorderCenter) {
		try {
			// Creates or truncates the output file; a failure lands in the FileNotFoundException
			// handler below.
			FileOutputStream fileOutputStream = new FileOutputStream(inSaveCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			printStream = new PrintStream(bufferedOutputStream);
			// ヘッダー行
			String header = "";
			if(isOrderXyz) {
				header += "数学X(東西)" + separator + "数学Y(南北)" + separator + "標高";
			} else {
				header += "測量X(南北)" + separator + "測量Y東西()" + separator + "標高";
			}
			if(isIntensity) {
				header += ",Intensity";
			}
			if(isReturnNumber) {
				header += ",Return Number,Number of Returns";
			}
			if(isPointSourceID) {
				header += ",Point Source ID";
			}
			if(isGPSTime) {
				header += ",GPS Time";
			}
			if(isRGB) {
				header += ",R,G,B";
			}
			// The header is always built but written only when the dialog asks for it.
			if(lasConvertToCsvAttr1Dialog.isAddHeader()) {
				printStream.println(header);
			}
			printRowCount = 0;
			
			process04(inOpenLas, inCheckInfo1, inCheckInfo2);
			// Closing here flushes the buffered rows before the save is reported; nulling the
			// field keeps the finally blocks from closing it again.
			printStream.close();
			printStream = null;
			landReport.reportSave(inSaveCsv, "点数=" + Fmt.insertComma(printRowCount));
		} catch(FileNotFoundException e) {
			// Only this file is skipped; in folder mode the loop in process02 goes on to the next
			// file.
			landReport.report(4, inSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
		} finally {
			if(printStream != null) {
				printStream.close();
			}
			printStream = null;
		}
	}

	// LASを読み取る
	private void process04(
			File inOpenFile, CheckInfo inCheckInfo1, CheckInfo inCheckInfo2) {
		// LASファイルの各点をprocessLasPointで出力する
		LASReader lasReader = new LASReader();
		// Without this registration the reader would never call processLasPoint and the output
		// would hold at most a header.
		lasReader.setLasPointProcessable(this);//変換対象としてのこのクラス
		final LandFrame landFrame = appMediator.getLandFrame();
		// A read failure is only logged, so process03 still closes the file and reports whatever
		// rows were written.
		if(!lasReader.readLasFile(inOpenFile, null, landReport, true, landFrame)) {
			ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
			return;
		}
	}

	// LASの点をCSVの1行として出力
	@Override
	public void processLasPoint(LASPoint inLASPoint) {
		double coordX = inLASPoint.getX();
		double coordY = inLASPoint.getY();
		double coordZ = inLASPoint.getZ();
		// 必要に応じて平面直角座標系に変換する
		if(isTransformBlToXy) {//平面直角座標系に変換する場合
			// Results come back through the static fields BL2XY.coordinateX and coordinateY, so
			// they are read right after the call. A failed point is logged and skipped without
			// being counted.
			if(!BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber)) {
				ErrorLog.println("LASConvertToCsvAttr1Action::processLasPoint fail coordSystemNumber="
						+ coordSystemNumber + " coordX=" + coordX + " coordY=" + coordY);
				return;
			}
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}
		String xStr, yStr, zStr;
		// X and Y both use decimalPlaceX, while Z has its own precision.
		xStr = Fmt.fmt(coordX, decimalPlaceX);
		yStr = Fmt.fmt(coordY, decimalPlaceX);
		zStr = Fmt.fmt(coordZ, decimalPlaceZ);

		String pointLine = "";
		// Any other ordering writes Y before X, which matches the survey-style header written in
		// process03.
		if(isOrderXyz) {
			pointLine += xStr + separator + yStr + separator + zStr;
		} else {
			pointLine += yStr + separator + xStr + separator + zStr;
		}
		if(isIntensity) {
			pointLine += "," + inLASPoint.getIntensity();
		}
		if(isReturnNumber) {
			pointLine += ",";
			pointLine += inLASPoint.getReturnNumber();
			pointLine += ",";
			pointLine += inLASPoint.getNumberOfReturns();
		}
		if(isPointSourceID) {
			int pointSourceID = inLASPoint.getPointSourceID();
			pointLine += "," + pointSourceID;
		}
		if(isGPSTime) {
			double gpsTime = inLASPoint.getGPSTimes();
			pointLine += "," + gpsTime;
		}
		if(isRGB) {
			int r = inLASPoint.getR();
			int g = inLASPoint.getG();
			int b = inLASPoint.getB();
			// Integer division truncates, e.g. 65535 becomes 255, 256 becomes 1, and any value
			// below 256 becomes 0.
			if(isRgbDivide256) {//16ビットRGBを8ビットRGBに変換(256で割る)
				r /= 256;
				g /= 256;
				b /= 256;
			}
			pointLine += "," + r + "," + g + "," + b;
		}

		// Reached only for points that passed the coordinate conversion, so printRowCount equals
		// the number of rows written.
		printStream.println(pointLine);
		printRowCount++;
	}
}
