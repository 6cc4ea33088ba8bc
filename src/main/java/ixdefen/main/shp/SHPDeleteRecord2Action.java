/*
 * Filters the records of one SHP file or of every SHP file in a folder, keeping only those whose
 * chosen field is blank, falls in a numeric range, or matches one of a list of strings, and
 * marking the rest deleted. processDialog or processDialogForBatch first creates or refreshes the
 * shared dialog, which holds every setting. process00 then runs the steps process01 to process05
 * in a chain. Files with surviving records can be written to a new SHP file, with the PRJ file
 * copied beside it.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SHPファイルのレコードのうち、条件に合うレコードを残し、それ以外を削除する
 */
public class SHPDeleteRecord2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "シェープのレコードを残す";
	/**
	 * Created on the first dialog call and reused afterwards; process02 to process05 read all
	 * their settings from it, so one of the dialog methods must run before process00.
	 */
	private SHPDeleteRecord2Dialog shpDeleteRecord2Dialog;

	/**
	 * コンストラクタ
	 * @param debug デバッグモードならtrue
	 * @param appMediator 総合管理クラス
	 */
	public SHPDeleteRecord2Action(boolean debug, AppMediator appMediator) {
		super(MENU_NAME, debug, appMediator);
	}

	/**
	 * ライセンスの確認処理
	 */
	private void processCheckLicense() {
		// Either check can set hasLicense to true, and nothing here sets it back to false, so once
		// granted it stays true for this instance.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			this.hasLicense = true; //ライセンス確認済
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true; //ライセンス確認済
		}
	}

	/**
	 * ダイアログを処理する。
	 * @return OKボタンが押された(処理をする)ならtrue、キャンセルボタンが押された(処理をしない)ならfalse
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense(); //ライセンスの確認処理
		// Declining stops the action; continuing without a license makes process01 report it and
		// makes process04 pass hasSaveNumbers = true to the writer.
		if (this.hasLicense == false) {
			boolean isContinue = this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません");
			if (isContinue == false) {
				return false;
			}
		}

		//ダイアログを処理する。
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centres the dialog; later calls just reload the
		// ini values, so the dialog keeps its place.
		if (this.shpDeleteRecord2Dialog == null) {
			this.shpDeleteRecord2Dialog = new SHPDeleteRecord2Dialog(MENU_NAME, className, null, this.appMediator);
			this.shpDeleteRecord2Dialog.initialize();
			this.shpDeleteRecord2Dialog.pack();
			this.shpDeleteRecord2Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.shpDeleteRecord2Dialog.initialize(); //iniファイルの値で初期化
		}

		this.shpDeleteRecord2Dialog.setVisible(true);

		if (this.shpDeleteRecord2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 表示のないダイアログを処理する。
	 * ダイアログのiniファイルの内容を変更する。
	 * @param callerFile 呼び出しファイル名
	 * @param landReport レポートウィンドウ
	 */
	public void processDialogForBatch(File callerFile, Reportable landReport) {
		// Unlike processDialog, this asks no confirmation when the license is missing and shows no
		// dialog.
		processCheckLicense(); //ライセンスの確認処理
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (this.shpDeleteRecord2Dialog == null) {
			this.shpDeleteRecord2Dialog = new SHPDeleteRecord2Dialog(MENU_NAME, className, callerFile, this.appMediator);
			this.shpDeleteRecord2Dialog.initialize();
			this.shpDeleteRecord2Dialog.pack();
			this.shpDeleteRecord2Dialog.setLocationToCenter(landFrame);
		}
		else {
			// callerFile reaches the constructor only on first creation, so later calls must pass
			// it through updateIni before initialize reloads the values.
			this.shpDeleteRecord2Dialog.updateIni(true, callerFile); //iniファイルの内容を変更する
			this.shpDeleteRecord2Dialog.initialize(); //iniファイルの値で初期化
		}
	}

	/**
	 * バッチ処理
	 * @param checkInfo 設定情報
	 * @param confirmInfo 設定情報
	 * @param landRect 範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d landRect) {
		// Returns true even when no file was processed; problems are only written to the report.
		process01(checkInfo, confirmInfo, landRect);
		return true;
	}

	/**
	 * バッチ処理(ライセンスの報告)
	 * @param checkInfo 設定情報
	 * @param confirmInfo 設定情報
	 * @param landRect 範囲
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d landRect) {

		if (this.hasLicense == false) {
			this.landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, confirmInfo, landRect);
	}

	/**
	 * バッチ処理(条件の報告)
	 * @param checkInfo 設定情報
	 * @param confirmInfo 設定情報
	 * @param landRect 範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d landRect) {

		// The settings are echoed to the report before any file is touched, so the log records
		// what was applied.
		this.landReport.report(3, "フィールド名 = 「" + this.shpDeleteRecord2Dialog.getFieldName() + "」");

		boolean isBlankSpace = this.shpDeleteRecord2Dialog.isBlankSpace();
		this.landReport.report(3, "フィールドの内容が空白 = " + isBlankSpace);

		boolean isMinMax = this.shpDeleteRecord2Dialog.isMinMax();
		this.landReport.report(3, "フィールドの値の範囲 = " + isMinMax);
		if (isMinMax == true) {
			this.landReport.report(3, " 最小値 =" + this.shpDeleteRecord2Dialog.getMinMaxMin());
			this.landReport.report(3, " 最大値 =" + this.shpDeleteRecord2Dialog.getMinMaxMax());
		}

		boolean isSameString = this.shpDeleteRecord2Dialog.isSameString();
		this.landReport.report(3, "文字列が一致 = " + isSameString);
		if(isSameString == true) {
			String[] strs = this.shpDeleteRecord2Dialog.getSameString();
			if(strs != null && strs.length > 0) {
				for(int i = 0; i < strs.length; i++) {
					this.landReport.report(3, " 「" + strs[i] + "」");
				}
			}
		}

		process03(checkInfo, confirmInfo, landRect);
	}

	/**
	 * バッチ処理(入力と出力のファイルを決める)
	 * @param checkInfo 設定情報
	 * @param confirmInfo 設定情報
	 * @param landRect 範囲
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d landRect) {
		// In folder mode openShp names a folder and every SHP file listed in it is processed; an
		// empty openShp returns without a report.
		if (this.shpDeleteRecord2Dialog.isFileOrFolderFile() == false) {
			String openShp = this.shpDeleteRecord2Dialog.getOpenShp(); //表示されている値を取得する。
			if (openShp == null || openShp.length() == 0) {
				return;
			}
			File openFolder = new File(openShp);
			if (openFolder.exists() == false) {
				this.landReport.report(4, openFolder.getAbsolutePath() + "がありません");
				return;
			}

			//フォルダのSHPファイル一覧
			File[] fileArray = SHPUtil.listupShpFiles(openFolder, this.landReport);
			if (fileArray == null) {
				//フォルダの中には、SHPファイルはありません。
				return;
			}

			//新しく保存する場所
			File saveFolder = null;
			String saveShp = this.shpDeleteRecord2Dialog.getSaveShp(); //表示されている値を取得する。
			// An empty save path leaves saveFolder null, so files are still read and filtered but
			// nothing is written.
			if (saveShp != null && saveShp.length() > 0) {
				saveFolder = new File(saveShp);
				if (saveFolder.exists() == false) {
					this.landReport.report(4, saveFolder.getAbsolutePath() + "がありません");
					return;
				}
			}

			for (int i = 0; i < fileArray.length; i++) {
				//作業中メッセージを設定する
				this.measureString0 = "" + (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();
				String body = StringUtil.getBodyName(fileArray[i].getName());

				File saveFile = null;
				if (saveFolder != null) {
					// The output takes the input's body name, so a.shp is saved as a.shp inside
					// saveFolder.
					saveFile = new File(saveFolder, body + ".shp"); //新しく保存するSHPファイル
				}
				process04(fileArray[i], saveFile, checkInfo, confirmInfo, landRect);
				this.appMediator.showReportLastRow(); //レポートウィンドウの最後の行を表示する
			}
		}
		else {
			String openShp = this.shpDeleteRecord2Dialog.getOpenShp(); //表示されている値を取得する。
			if (openShp == null || openShp.length() == 0) {
				this.landReport.report(4, "入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			File openFile = new File(openShp);
			if (openFile.exists() == false) {
				this.landReport.report(4, "ファイル[" + openShp + "]がありません");
				return;
			}
			if (openFile.isFile() == false) {
				this.landReport.report(4, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			//新しく保存する場所
			File saveFile = null;
			String saveShp = this.shpDeleteRecord2Dialog.getSaveShp(); //表示されている値を取得する。
			if (saveShp != null && saveShp.length() > 0) {
				String ext = StringUtil.getExtension(saveShp);
				// The comparison ignores case, so "out.SHP" is kept as it is, while "out" becomes
				// "out.shp".
				if (ext == null || ext.compareToIgnoreCase("shp") != 0) {
					saveShp = saveShp + ".shp"; //拡張子を付ける
				}
				saveFile = new File(saveShp);
			}

			this.measureString0 = openFile.getName();
			process04(openFile, saveFile, checkInfo, confirmInfo, landRect);
		}
	}

	/**
	 * バッチ処理(1つのSHPファイルを処理する)
	 * @param openShpFile 入力のSHPファイル
	 * @param saveShpFile 出力のSHPファイル(保存しない場合はnull)
	 * @param checkInfo 設定情報
	 * @param confirmInfo 設定情報
	 * @param landRect 範囲
	 */
	private void process04(File openShpFile, File saveShpFile, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d landRect) {
		//SHPファイルを読み込む
		SHPData shpData = SHPReadAction.readShpFile(openShpFile, appMediator);
		// A null result means the file could not be read, and this file is skipped.
		if (shpData == null) {
			return;
		}

		//フィールド名
		String fieldName = this.shpDeleteRecord2Dialog.getFieldName();
		if (shpData.hasFieldName(fieldName) == false) {
			this.landReport.report(4, shpData.getFullName() + "にはフィールド「" + fieldName + "」がありません");
			return;
		}
		SHPRecord[] recArray = shpData.getRecordArrayAlive();
		if (recArray == null) {
			this.landReport.report(4, shpData.getFullName() + "にはレコードがありません");
			return;
		}

		//フィールドの内容を判断する
		int aliveCount = process05(recArray);
		if (shpData.hasAliveShape() == false) {
			this.landReport.report(6, shpData.getFullName() + " レコードが残りません");
			return;
		}

		if (saveShpFile != null) {
			//SHPファイルを出力する
			shpData.getRecordCountAlive(); //残ったレコード数を計算する
			// The flag is true only when no license was found.
			boolean hasSaveNumbers = !hasLicense;
			// For example, with 10 original records and 7 kept, the text reports 10 kept as
			// original, 7 saved and 3 deleted.
			String elementCountText = "元のレコード数=" + Fmt.insertComma(recArray.length);
			elementCountText += " 保存したレコード数=" + Fmt.insertComma(aliveCount);
			elementCountText += " 削除したレコード数=" + Fmt.insertComma(recArray.length - aliveCount);
			boolean successFlag = SHPWriteUtil.writeShpFile(shpData, saveShpFile, this.landReport, elementCountText, hasSaveNumbers);
			// The PRJ file is copied only after the SHP file was written successfully.
			if (successFlag == true) {
				//SHPファイルと同じフォルダに、PRJファイルを出力する。
				PRJWriter.copyPrjFile(openShpFile, saveShpFile, this.landReport);
			}
		}
	}

	/**
	 * SHPレコードを調べ、条件に合わないレコードを削除する
	 * @param shpRecordArray SHPレコード配列
	 * @return 残ったレコード数
	 */
	private int process05(SHPRecord[] shpRecordArray) {

		//フィールド名
		String fieldName = this.shpDeleteRecord2Dialog.getFieldName();

		//フィールドの内容が空白
		boolean isBlankSpace = this.shpDeleteRecord2Dialog.isBlankSpace();

		//フィールドの値の範囲
		boolean isMinMax = this.shpDeleteRecord2Dialog.isMinMax();
		// The 0.0 values are never compared, because the range test runs only when isMinMax is
		// true.
		double minMaxMin = (isMinMax ? this.shpDeleteRecord2Dialog.getMinMaxMin() : 0.0);
		double minMaxMax = (isMinMax ? this.shpDeleteRecord2Dialog.getMinMaxMax() : 0.0);

		//文字列が一致
		boolean isSameString = this.shpDeleteRecord2Dialog.isSameString();
		String[] sameStringArray = (isSameString ? this.shpDeleteRecord2Dialog.getSameString() : null);

		//フィールドの内容を判断する
		int aliveCount = 0;
		// The conditions are combined with OR: a record is kept if any enabled condition matches,
		// and with no condition enabled every record is deleted.
		for (int i = 0; i < shpRecordArray.length; i++) {
			boolean keepOK = false; //残すならtrue
			String fieldValue = shpRecordArray[i].getAttributeString(fieldName);

			// A missing attribute (null) counts as blank, the same as an empty string.
			if (isBlankSpace == true) {
				//フィールドの内容が空白ならtrue
				if (fieldValue == null || fieldValue.length() == 0) {
					keepOK = true; //残す
				}
			}
			// The range and string tests apply only to non-empty values, so a blank value can
			// survive only through isBlankSpace.
			if (fieldValue != null && fieldValue.length() > 0) {

				if (isMinMax == true) {
					//フィールドの値の範囲
					if (StringUtil.isNumber(fieldValue) == true) {
						double fieldValue2 = StringUtil.parseDouble(fieldValue); //文字列を実数に変換する
						if (minMaxMin <= fieldValue2 && fieldValue2 <= minMaxMax) {
							keepOK = true; //残す
						}
					}
				}

				if (isSameString == true && sameStringArray != null) {
					//文字列が一致
					for (int j = 0; j < sameStringArray.length; j++) {
						// The match is on the whole string and ignores case: "Road" matches
						// "ROAD", but "Roads" does not match.
						if (fieldValue.compareToIgnoreCase(sameStringArray[j]) == 0) {
							keepOK = true; //残す
							break;
						}
					}
				}
			}

			// Rejected records stay in the array and are only flagged; aliveCount counts the kept
			// ones and feeds the counts in process04.
			if (keepOK == true) {
				//残す
				aliveCount++;
			}
			else {
				//削除する
				shpRecordArray[i].setDeleted(null);
			}

		}
		return aliveCount;
	}

}
