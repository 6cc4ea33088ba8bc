/*
 * Splits shapefiles into one output shapefile per distinct value of a chosen attribute field.
 * processDialog (interactive) or processDialogForBatch (ini-driven) prepares a single reused
 * dialog, then process00 runs process01, process02 and process04 in turn, all reading the field
 * name, input path and save folder from that dialog. process04 marks records of one loaded SHPData
 * as deleted or kept for each value before writing it, and the license flag picks the writer mode.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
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

public class SHPSeparateByRecordValue0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	public static final String MENU_NAME = "シェープをフィールド値別に分割";

	/**
	 * Created on the first dialog call and reused afterwards; process02 and process04 read
	 * settings from it, so a dialog method must run before process00.
	 */
	private SHPSeparateByRecordValue0Dialog shpSeparateByRecordValue0Dialog;

	public SHPSeparateByRecordValue0Action(boolean flag, AppMediator appMediator) {
		super(MENU_NAME, flag, appMediator);
	}

	/**
	 * Licenseのチェックを行う。
	 */
	private void processCheckLicense() {
		if (OptOpt.option_fukken_co_jp_20190201())
			this.hasLicense = true;
		if (AppOpt.isLicenseOK())
			this.hasLicense = true;
	}

	/**
	 * ダイアログを表示させる。
	 */
	public boolean processDialog() {

		processCheckLicense();
		// Without a license the user may still continue after confirming; declining returns false
		// before the dialog is built.
		if (!this.hasLicense) {
			if (!this.appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を出力しません"))
				return false;
		}

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only reinitialize it.
		if (this.shpSeparateByRecordValue0Dialog == null) {
			this.shpSeparateByRecordValue0Dialog =
					new SHPSeparateByRecordValue0Dialog(MENU_NAME, className,
							null, appMediator);
			this.shpSeparateByRecordValue0Dialog.initialize();
			this.shpSeparateByRecordValue0Dialog.pack();
			this.shpSeparateByRecordValue0Dialog.setLocationToCenter(landFrame);
		} else {
			this.shpSeparateByRecordValue0Dialog.initialize();
		}

		this.shpSeparateByRecordValue0Dialog.setVisible(true);
		if (!this.shpSeparateByRecordValue0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチからダイアログ処理を行う。
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {

		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		// Same lifecycle as processDialog but nothing is shown; on reuse the ini file is reloaded
		// via updateIni before initialize so batch settings replace earlier ones.
		if (this.shpSeparateByRecordValue0Dialog == null) {
			this.shpSeparateByRecordValue0Dialog =
					new SHPSeparateByRecordValue0Dialog(MENU_NAME, className,
							iniFile, appMediator);
			this.shpSeparateByRecordValue0Dialog.initialize();
			this.shpSeparateByRecordValue0Dialog.pack();
			this.shpSeparateByRecordValue0Dialog.setLocationToCenter(landFrame);
		} else {
			this.shpSeparateByRecordValue0Dialog.updateIni(true, iniFile);
			this.shpSeparateByRecordValue0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems go to landReport instead.
	 */
	public boolean process00(CheckInfo info, CheckInfo info1, Rect3d rect3d) {
		process01(info, info1, rect3d);
		return true;
	}

	private void process01(CheckInfo info, CheckInfo info1, Rect3d rect3d) {

		// A missing license is only reported; processing continues.
		if (!hasLicense)
			this.landReport.report(4, menuName + " - " + "ライセンスが設定されていません");
		process02(info, info1, rect3d);
	}

	private void process02(CheckInfo info, CheckInfo info1, Rect3d rect3d) {

		this.landReport.report(3,
				"フィールド名 = 「" +
						this.shpSeparateByRecordValue0Dialog.getFieldName() + "」");

		// シェープファイルの保存フォルダを取得する。
		String folderShpFile = this.shpSeparateByRecordValue0Dialog.getSaveShp();
		// フォルダが設定されていない場合は処理を終了する。
		if (folderShpFile == null || folderShpFile.length() == 0) {
			this.landReport.report( 4,
					"シェープファイルの保存フォルダが指定されていません" );
			return;
		}
		// The save folder must already exist; it is not created here.
		File saveFolder = new File( folderShpFile );
		if ( ! saveFolder.exists() ) {
			this
				.landReport
				.report(
					4,
					saveFolder.getAbsolutePath() + "がありません" );
			return;
		}
		// ファイルリストから設定かチェックを行う。
		if (this.shpSeparateByRecordValue0Dialog.isFileOrFolderFile() == false) {
			// ファイルリストが設定されている場合は、ファイルリストを処理を行う。
			String pathOpenShpFile = this.shpSeparateByRecordValue0Dialog.getOpenShp();
			if (pathOpenShpFile == null || pathOpenShpFile.length() == 0)
				return;
			File openFile = new File( pathOpenShpFile );
			if ( ! openFile.exists() ) {
				this
					.landReport
					.report(
						4,
						openFile.getAbsolutePath() + "がありません" );
				return;
			}
			File[] fileArray = SHPUtil.listupShpFiles(openFile, this.landReport);
			if (fileArray == null)
				return;
			for ( int i = 0; i < fileArray.length; i++ ) {
				// 進捗表示用の文字列を設定する。
				this.measureString0 =
					( i+1 ) + " / " + fileArray.length + " "
							+ fileArray[ i ].getName();
				process04(fileArray[i], saveFolder, info, info1, rect3d);
				this.appMediator.showReportLastRow();
			}
		} else {
			// ファイルが設定されている場合は、そのファイルを処理を行う。
			String filepathShpFile = this.shpSeparateByRecordValue0Dialog.getOpenShp();
			if (filepathShpFile == null || filepathShpFile.length() == 0) {
				this.landReport.report( 4, "入力のTIN(.txt)ファイルが指定されていません" );
				return;
			}
			File inputShpFile = new File(filepathShpFile);
			if (!inputShpFile.exists()) {
				this.landReport.report( 4,
						"ファイル[" + filepathShpFile + "]がありません" );
				return;
			}
			if ( ! inputShpFile.isFile() ) {
				this.landReport.report( 4,
						"ファイル[" + filepathShpFile + "]はファイルではありません" );
				return;
			}
			// 進捗表示用の文字列を設定する。
			this.measureString0 = inputShpFile.getName();
			process04(inputShpFile, saveFolder, info, info1, rect3d);
		}
	}

	private void process04(File shpFile, File saveFolder, CheckInfo info, CheckInfo info1, Rect3d rect3d) {
		// シェープファイルを読み込む。
		// シェープデータを取得する。
		SHPData data = SHPReadAction.readShpFile( shpFile, this.appMediator );
		if (data == null)
			return;
		String fieldName = this.shpSeparateByRecordValue0Dialog.getFieldName();
		if ( ! data.hasFieldName( fieldName ) ) {
			this
				.landReport
				.report(
					4,
					data.getFullName() + "にはフィールド「" + fieldName
							+ "」がありません" );
			return;
		}
		// Only alive records are used; their deleted flags are set below so the writer outputs the
		// matching subset.
		SHPRecord[] shpRecordArray = data.getRecordArrayAlive();
		if ( null == shpRecordArray ) {
			this
				.landReport
				.report( 4, data.getFullName() + "にはレコードがありません" );
			return;
		}
		// Distinct values, where null stands for records with no value; each becomes one output
		// file.
		String[] stringArray =
			SHPRecordUtil.getFieldValueWithoutDuplicatin( fieldName, data );
		if ( ( null == stringArray ) || ( 0 == stringArray.length ) ) {
			this
				.landReport
				.report(
					4, shpFile.getAbsolutePath()
							+ " フィールド値の一覧が取得できません" );
			return;
		}

		this.landReport.report(3, "フィールド " + fieldName +
				" の値 (組数=" + Fmt.insertComma( stringArray.length ) + ")");
		for ( int m = 0; m < stringArray.length; m++ ) {
			if ( stringArray[ m ] == null ) {
				this.landReport.report(3, " (空白)" );
			} else {
				this.landReport.report(3, " " + stringArray[m] );
			}
		}
		// Each pass rewrites the flag of every alive record, so earlier values leave no trace. A
		// non-empty value keeps records whose attribute equals it; an empty or null value keeps
		// records whose attribute is null or empty. E.g. values "A" and null over attributes "A",
		// "", "B": pass "A" keeps one record, pass null keeps the "" record.
		for ( int j = 0; j < stringArray.length; j++ ) {
			int countRecord = 0;
			String string0 = stringArray[ j ];
			for ( int i = 0; i < shpRecordArray.length; i++ ) {
				String string1 =
					shpRecordArray[ i ].getAttributeString( fieldName );
				boolean isDelete = true;
				if ( ( string0 != null ) && ( string0.length() > 0 ) ) {
					if (( string1 != null ) && ( string1.length() > 0 )) {
						if ( string1.compareTo( string0 ) == 0 ) {
							isDelete = false;
							countRecord++;
						}
					}
				} else if ( ( ( string0 == null ) || ( string0.length() == 0 ) ) && ( ( string1 == null ) || ( string1.length() == 0 ) ) ) {
					isDelete = false;
					countRecord++;
				}
				shpRecordArray[ i ].setDeleted( isDelete );
			}
			// A value matching no record produces no file, only an error log line.
			if ( countRecord == 0 ) {
				String logString = "SHPSeparateByRecordValue0Action::process04 countRecord is zero for string0 = " + string0;
				ErrorLog.println( logString );
				continue;
			}
			// Cross-checks the kept count against records reporting alive elements; on a mismatch
			// the value is skipped.
			int countTmp = 0;
			for ( int i = 0; i < shpRecordArray.length; i++ )
				if ( shpRecordArray[ i ].hasAliveElem() )
					countTmp++;
			if ( countTmp != countRecord ) {
				String logString = "SHPSeparateByRecordValue0Action::process04 countRecord=" + countRecord + " countTmp=" + countTmp;
				ErrorLog.println( logString );
				continue;
			}
			// 出力ファイル名の文字列を作成する。
			String notExtension = StringUtil.getBodyName( shpFile.getName() );
			// Output name is the input body name, an underscore, then the value with characters
			// removed by StringUtil.deleteCharForFileName; an empty value yields just the body
			// name and underscore.
			String shpFileName = notExtension + "_";
			// フィールド値が空でない場合はファイル名に付加する。
			if ( ( string0 != null ) && ( string0.length() > 0 ) ) {
				String string2 =
					StringUtil.deleteCharForFileName( string0 );
				if (string2 != null) {
					shpFileName += string2;
				}
			}
			// 出力ファイル名の文字列を保存フォルダに連結する。
			File filepath = new File( saveFolder, shpFileName + ".shp" );
			// The unlicensed state is passed to the writer as its isCAD mode.
			boolean isCAD = !this.hasLicense;
			// The record count goes to the writer as a text string, and the .prj is copied only
			// when writing succeeded.
			if ( SHPWriteUtil.writeShpFile(
				data,
				filepath,
				this.landReport,
				"レコード数=" + Fmt.insertComma( countRecord ),
				isCAD ) )
				PRJWriter.copyPrjFile( shpFile, filepath, this.landReport );

		}
	}
}
