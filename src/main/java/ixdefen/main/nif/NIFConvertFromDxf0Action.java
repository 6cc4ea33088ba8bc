/*
 * Converts DXF drawings into NIF2 files with a ".dat" extension, one input file or every DXF file
 * in a folder. Before process00 runs, processDialog (interactive) or processDialogForBatch
 * (launcher batch) must create the settings dialog, because process02 to process04 read the scale,
 * flags and paths from that shared dialog field. Control flows process00 → process01 → process02 →
 * process03 → process04 → process05. On the way, an optional CSV table maps DXF layer names to
 * NIFLayer codes. Each file is read, converted into NIFData and written by NIFWriter. The
 * inherited hasLicense flag decides whether the writer saves in free mode.
 */
package ixdefen.main.nif;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFLayer;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DXFからNIF2に変換するアクションクラス
 */
public class NIFConvertFromDxf0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー文字列 */
	private static final String MENU_NAME = "DXFからNIF2に変換";

	/** DXFからNIF2に変換のダイアログ */
	private NIFConvertFromDxf0Dialog nifConvertFromDxf0Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param  hasLicense   ライセンス有効
	 * @param  appMediator  アプリケーションの処理をとりまとめるメディエータ
	 */
	public NIFConvertFromDxf0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// hasLicense is an inherited field; processCheckLicense can later raise it to true but
		// never lowers it.
		this.hasLicense = hasLicense;
	}

	/**
	 * 処理 : ライセンスと設定条件のチェック
	 */
	private void processCheckLicense() {
		// ライセンスチェック
		if (AppOpt.isLicenseOK()) {
			// Only ever sets true, so once the license check passes it stays true for the life of
			// this action.
			hasLicense = true;
		}
	}

	/**
	 * 処理 : ダイアログ
	 *
	 * @return  処理継続可の場合はtrue、中断の場合はfalse
	 */
	@Override
	public boolean processDialog() {
		// ライセンスと設定条件のチェック 
		processCheckLicense();
		// Without a license the user may still continue after confirming; the partial save happens
		// in process05 through the isFree flag.
		if (!hasLicense) {
			String title = MENU_NAME;
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
			boolean isOK = appMediator.showConfirmDialog(title, message);
			if (!isOK) {
				return false;
			}
		}
		String name = Util.getClassName();
		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused; only the first call packs and centers it, and later
		// calls just re-initialize it, so it keeps its position.
		if (nifConvertFromDxf0Dialog == null) {
			// DXFからNIF2に変換のダイアログを生成
			nifConvertFromDxf0Dialog = new NIFConvertFromDxf0Dialog(MENU_NAME, name, null, appMediator);
			nifConvertFromDxf0Dialog.initialize();
			nifConvertFromDxf0Dialog.pack();
			nifConvertFromDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			nifConvertFromDxf0Dialog.initialize();
		}
		// ダイアログを表示する
		nifConvertFromDxf0Dialog.setVisible(true);
		// Returns false when the user closes the dialog without confirming, which stops the
		// action.
		if (!nifConvertFromDxf0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 処理 : ランチャのバッチ処理の場合、ダイアログを作成(ダイアログは表示しない)
	 *
	 * @param  file      DXFからNIF2への設定ファイル
	 * @param  landDlog  ユーザへのレポートと中断指示可能なアプリケーションのダイアログ
	 */
	public void processDialogForBatch(File file, Reportable landDlog) {
		// ライセンスと設定条件のチェック 
		processCheckLicense();
		String name = Util.getClassName();
		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is created but never shown; its input values come from the
		// given settings file.
		if (nifConvertFromDxf0Dialog == null) {
			// DXF形式からNIF2形式に変換の設定ダイアログを生成
			nifConvertFromDxf0Dialog = new NIFConvertFromDxf0Dialog(MENU_NAME, name, file, appMediator);
			nifConvertFromDxf0Dialog.initialize();
			// ダイアログをパックする
			nifConvertFromDxf0Dialog.pack();
			nifConvertFromDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			// 設定ファイルから入力値を更新
			nifConvertFromDxf0Dialog.updateIni(true, file);
			// ダイアログを初期化する
			nifConvertFromDxf0Dialog.initialize();
		}
	}

	/**
	 * 処理 00
	 *
	 * @param   landDlog               アプリケーションのダイアログ
	 * @param   measureCollectGroup    計測コレクショングループ
	 * @param   measureCollectCommand  計測対象となる包囲体
	 * @return  常にtrue
	 */
	@Override
	public boolean process00(CheckInfo landDlog, CheckInfo measureCollectGroup, Rect3d measureCollectCommand) {
		// The result is always true whatever happens below; failures are reported only through
		// landReport.
		process01(landDlog, measureCollectGroup, measureCollectCommand);
		return true;
	}

	/**
	 * 処理 01
	 *
	 * @param  landDlog               アプリケーションのダイアログ
	 * @param  measureCollectGroup    計測コレクショングループ
	 * @param  measureCollectCommand  計測対象となる包囲体
	 */
	private void process01(CheckInfo landDlog, CheckInfo measureCollectGroup, Rect3d measureCollectCommand) {
		// A missing license does not stop the conversion here; it only logs a level-4 message.
		if (!hasLicense) {
			String title = menuName;
			String message = title + " - ライセンスが設定されていません";
			landReport.report(4, message);
		}
		process02(landDlog, measureCollectGroup, measureCollectCommand);
	}

	/**
	 * 処理 02
	 *
	 * @param  landDlog               アプリケーションのダイアログ
	 * @param  measureCollectGroup    計測コレクショングループ
	 * @param  measureCollectCommand  計測対象となる包囲体
	 */
	public void process02(CheckInfo landDlog, CheckInfo measureCollectGroup, Rect3d measureCollectCommand) {
		// These options are read here only to report them; process04 reads them again for each
		// file.
		int scale = nifConvertFromDxf0Dialog.getScale();
		boolean isZeroLine = nifConvertFromDxf0Dialog.isZeroLine();
		boolean isZeroPoint = nifConvertFromDxf0Dialog.isZeroPoint();
		landReport.report(3,  "スケール = " + scale);
		landReport.report(3,  "Z値が0.0のラインは２次元の線分に変換する = " + isZeroLine);
		landReport.report(3,  "Z値が0.0のポイントエンティティは２次元のシンボルに変換する = " + isZeroPoint);
		// 変換表CSVを開くの場合
		HashMap hash = null;
		// hash stays null when no CSV is chosen; process03 and convertToNif then receive null,
		// which means the default codes.
		if (nifConvertFromDxf0Dialog.isOpenCsv()) {
			// 変換表CSVを取得
			String openCsv = nifConvertFromDxf0Dialog.getOpenCsv();
			// An empty CSV path ends the whole action with no report message and no conversion.
			if (openCsv == null || openCsv.length() == 0) {
				return;
			}
			File csvFile = new File(openCsv);
			if (!csvFile.exists()) {
				String message = csvFile.getAbsolutePath() + " 設定ファイルがありません";
				landReport.report(4, message);
				return;
			}
			// processOpenCsv returns null for an unreadable or empty table, and conversion still
			// continues with that null.
			hash = processOpenCsv(csvFile);
			// 変換表CSVが無効な場合はデフォルトのコードで変換を続ける
		}
		// 現在のDXF設定ファイルでの処理の続きを行う
		process03(hash, landDlog, measureCollectGroup, measureCollectCommand);
	}

	/**
	 * 処理 03
	 *
	 * @param  hash                   変換表CSVのデータ
	 * @param  landDlog               アプリケーションのダイアログ
	 * @param  measureCollectGroup    計測コレクショングループ
	 * @param  measureCollectCommand  計測対象となる包囲体
	 */
	public void process03(HashMap hash, CheckInfo landDlog, CheckInfo measureCollectGroup, Rect3d measureCollectCommand) {
		// When the dialog is not in single-file mode, the path is treated as a folder and every
		// DXF file in it is converted.
		if (!nifConvertFromDxf0Dialog.isFileOrFolderFile()) {
			// 入力フォルダを取得
			String openDxf = nifConvertFromDxf0Dialog.getOpenDxf();
			if (openDxf == null || openDxf.length() == 0) {
				String message = "入力フォルダが指定されていません";
				landReport.report(4, message);
				return;
			}
			File dxfFolder = new File(openDxf);
			if (!dxfFolder.exists()) {
				String message = openDxf + " フォルダがありません";
				landReport.report(4, message);
				return;
			}
			if (!dxfFolder.isDirectory()) {
				String message = openDxf + " はフォルダではありません";
				landReport.report(4, message);
				return;
			}
			// DXFファイルリスト取得
			File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFolder, landReport);
			if (dxfFiles == null || dxfFiles.length == 0) {
				String message = openDxf + " DXFフォルダにファイルがありません";
				landReport.report(4, message);
				return;
			}
			// 入力フォルダ
			String message = "入力フォルダ " + dxfFolder.getAbsolutePath();
			landReport.report(3,  message);
			// 保存NIF2フォルダを取得
			String saveNif = nifConvertFromDxf0Dialog.getSaveNif();
			// In folder mode the save path names the output folder; only its existence is checked
			// before any file is written.
			File nifFolder = new File(saveNif);
			if (!nifFolder.exists()) {
				message = nifFolder.getAbsolutePath() + "出力のフォルダがありません";
				landReport.report(4, message);
				return;
			}
			// DXFファイルをNIFに変換
			for (int i = 0; i < dxfFiles.length; i++) {
				// measureCanceled is an inherited flag checked before each file, so a cancel stops
				// the remaining files but not the one being converted.
				if (measureCanceled) {
					return;
				}
				String baseName = StringUtil.getBodyName(dxfFiles[i].getName());
				// Each output takes the base name from getBodyName plus ".dat" inside the output
				// folder, so inputs whose base names match write to the same output file.
				File nifFile = new File(nifFolder, baseName + ".dat");
				// 現在のDXFをNIFに変換する
				process04(dxfFiles[i], hash, nifFile, landDlog, measureCollectGroup, measureCollectCommand);
			}
			if (measureCanceled) {
				return;
			}
			return;
		}
		// 入力ファイルを取得
		String openDxf = nifConvertFromDxf0Dialog.getOpenDxf();
		if (openDxf == null || openDxf.length() == 0) {
			String message = "入力ファイルが指定されていません";
			landReport.report(4, message);
			return;
		}
		File dxfFile = new File(openDxf);
		if (!dxfFile.exists()) {
			String message = openDxf + " ファイルがありません";
			landReport.report(4, message);
			return;
		}
		if (!dxfFile.isFile()) {
			String message = openDxf + " はファイルではありません";
			landReport.report(4, message);
			return;
		}
		// 入力ファイル
		String message = "入力ファイル " + dxfFile.getAbsolutePath();
		landReport.report(3,  message);
		// 保存NIF2ファイルを取得
		String saveNif = nifConvertFromDxf0Dialog.getSaveNif();
		// In single-file mode a save path without the dat extension gets ".dat" appended, for
		// example "out" becomes "out.dat".
		if (!StringUtil.isSameExtension(saveNif, "dat")) {
			saveNif = saveNif + ".dat";
		}
		// 現在のDXFをNIFに変換する
		File nifFile = new File(saveNif);
		process04(dxfFile, hash, nifFile, landDlog, measureCollectGroup, measureCollectCommand);
	}

	/**
	 * 処理 04
	 *
	 * @param  dxfFile                DXFファイル
	 * @param  hash                   変換表CSVのデータ
	 * @param  nifFile                NIF2で保存するファイル
	 * @param  landDlog               アプリケーションのダイアログ
	 * @param  measureCollectGroup    計測コレクショングループ
	 * @param  measureCollectCommand  計測対象となる包囲体
	 */
	private void process04(File dxfFile, HashMap hash, File nifFile, CheckInfo landDlog, CheckInfo measureCollectGroup, Rect3d measureCollectCommand) {
		// 作業リスト
		measureString0 = "リード " + dxfFile.getAbsolutePath();
		// DXF形式のファイルを表示無しで読み込む
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, true, appMediator);
		// A file that cannot be read is skipped without a message here, and the folder loop goes
		// on to the next file.
		if (dxfData == null) {
			return;
		}
		landReport.reportOpen(dxfFile);
		int scale = nifConvertFromDxf0Dialog.getScale();
		boolean isZeroLine = nifConvertFromDxf0Dialog.isZeroLine();
		boolean isZeroPoint = nifConvertFromDxf0Dialog.isZeroPoint();
		// DXF包囲体をNIF包囲体に変換
		Rect3d boundBox3d = dxfData.getBoundingBox();
		// The Z range is dropped; the NIF sheet rectangle is only the XY extent of the DXF
		// bounding box.
		Rect2d boundBox = new Rect2d(boundBox3d.minX, boundBox3d.minY, boundBox3d.maxX, boundBox3d.maxY);
		// NIFデータを生成
		NIFData nifData = new NIFData(nifFile.getAbsolutePath(), nifFile.getName());
		nifData.setSheetRect(boundBox);
		// The single dialog scale is used for both axes.
		nifData.setScale(scale, scale);
		// DXFデータをNIFデータに変換
		int num = dxfData.convertToNif(hash, isZeroLine, isZeroPoint, nifData, landReport);
		if (num == 0) {
			String message = dxfFile.getName() + " DXFデータに変換できるエンティティがありません";
			landReport.report(4, message);
			return;
		}
		String message = num + "個のエンティティを変換しました";
		landReport.report(3,  message);
		// NIFデータを保存する
		process05(nifFile, nifData);
	}

    /**
     * NIFデータを保存する
     *
     * @param  nifFile   NIF2で保存するファイル
     * @param  nifData   NIFデータ
     */
    private void process05(File nifFile, NIFData nifData) {
		LandReport landReport = appMediator.getLandReport();
		// ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// NIFファイルを書き込む
		NIFWriter writer = null;
		writer = new NIFWriter();
		// モニタを表示
		Monitor monitor = new Monitor(writer, nifFile.getName());
		monitor.spawn(landFrame);
		try {
			// An unlicensed run writes in free mode, which is the partial save the user was warned
			// about in processDialog.
			boolean isFree = !hasLicense;
			boolean saved = writer.writeNifFile(nifFile.getAbsolutePath(), nifData, landReport, isFree);
			// A true result means the file was saved. The writer has already reported through landReport.
			if(saved) {
				return;
			}
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			landReport.report(4, nifFile.getAbsolutePath() + " が書き込めません " + e.getMessage());
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			landReport.report(4, nifFile.getAbsolutePath() + " が書き込めません " + e.getMessage());
		} catch (OutOfMemoryError ex) {
			System.gc();
			String message = "メモリ不足で処理を中断しました";
			landReport.report(4, message);
			landReport.report(2, null);
			writer = null;
			return;
		} finally {
			writer = null;
		}
    }

	/**
	 * CSVファイルを開く
	 *
	 * @param   csvFile  CSVファイル
	 * @return  変換表CSVのデータ
	 */
	final HashMap processOpenCsv(File csvFile) {
		// This local landReport comes from the mediator and hides the inherited field inside this
		// method.
		LandReport landReport = appMediator.getLandReport();
		// CSV形式のファイルを読み込む
		CSVData csvData = new CSVData();
		boolean isRead = csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport);
		if (!isRead) {
			// The message tells the user that the defaults layer=0, key code=0 and line type=0
			// will be used instead.
			String message = "変換表CSV[" + csvFile.getAbsolutePath() + "]" + "がリードできませんでした\n" +
									"以下の設定でNIFファイルを保存します\n" + " レイヤ=0\n" + " キーコード=0\n" + " ラインタイプ=0";
			landReport.report(4, message);
			// A null return makes process02 convert with the default codes.
			return null;
		}
		// CSVデータより以下の識別文字列=HashMapにセットする
		HashMap hash = new HashMap();
		// Row 0 is treated as a header, so the loop starts at row index 1.
		int rowNum = csvData.getRowCount();
		// 2行目からループ
		for (int i = 1; i < rowNum; i++) {
			// 列数が不正
			int columnNum = csvData.getColumnCount(i);
			// Rows with fewer than four columns are skipped without any report.
			if (columnNum < 4) {
				continue;
			}
			String codeNameDxf = csvData.getString(i, 0);
			String layerStr = csvData.getString(i, 1);
			String keyStr = csvData.getString(i, 2);
			String typeStr = csvData.getString(i, 3);
			// どれかのセルが無い
			if (codeNameDxf == null || codeNameDxf.length() == 0 || layerStr == null || layerStr.length() == 0 ||
					!StringUtil.isIntegerNumber(layerStr) || keyStr == null || keyStr.length() == 0 || !StringUtil.isIntegerNumber(keyStr) ||
					typeStr == null || typeStr.length() == 0 || !StringUtil.isIntegerNumber(typeStr)) {
				continue;
			}
			int layerCode = StringUtil.parseInt(layerStr);
			long keyCode = StringUtil.parseInt(keyStr);
			int typeCode = StringUtil.parseInt(typeStr);
			boolean isOK = true;
			// Layer and line type must be 0 to 999 and the key code 0 to Integer.MAX_VALUE; each
			// failure is reported with a 1-based row number (index 4 is shown as row 5), and the
			// row is skipped.
			if (layerCode < 0 || 999 < layerCode) {
				String message = csvFile.getName() + " " + (i + 1) + "行2列のレイヤコード=" + layerCode + "が範囲外です";
				landReport.report(4, message);
				isOK = false;
			}
			if (keyCode < 0 || (long) Integer.MAX_VALUE < keyCode) {
				String message = csvFile.getName() + " " + (i + 1) + "行3列のレイヤコード=" + keyCode + "が範囲外です";
				landReport.report(4, message);
				isOK = false;
			}
			if (typeCode < 0 || 999 < typeCode) {
				String message = csvFile.getName() + " " + (i + 1) + "行4列のレイヤコード=" + typeCode + "が範囲外です";
				landReport.report(4, message);
				isOK = false;
			}
			if (!isOK) {
				continue;
			}
			// The map key is the DXF layer name from column 0; if a name appears again, the later
			// row replaces the earlier one through put.
			NIFLayer nifLayer = new NIFLayer(StringUtil.parseInt(layerStr), StringUtil.parseInt(keyStr), StringUtil.parseInt(typeStr));
			hash.put(codeNameDxf, nifLayer);
			String message = "変換設定 レイヤ=" + nifLayer.getLayerCode() + " キーコード=" + nifLayer.getKeyCode() + " ラインタイプ=" +
										nifLayer.getLineType() + " : DXFレイヤ=[" + codeNameDxf + "]";
			landReport.report(3,  message);
		}
		// データがない場合
		if (hash.isEmpty()) {
			String message = "変換表CSV[" + csvFile.getAbsolutePath() + "]" + "に有効な指定がありませんでした\n" +
									"以下の設定でNIFファイルを保存します\n" + " レイヤ=0\n" + " キーコード=0\n" + " ラインタイプ=0";
			landReport.report(4, message);
			return null;
		}
		return hash;
	}
}
