/*
 * Rewrites each DM file in an input folder so that its contour coordinates use 2D or 3D records,
 * and writes it under the same name into an output folder. processDialog checks the license, shows
 * the dialog, and checks that the input and output paths exist. process01 repeats those path
 * checks and reports the options. process02 walks the listed files, updating the inherited
 * progress fields and stopping once measureCanceled is set. process04 reads each file, skips
 * extended work-rule DM, and hands the rest to DMWriter with format flags taken from the input.
 * The hasLicense value set in processDialog is passed to the writer negated.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 等高線の二次元・三次元座標レコードを書き替え。
 入力フォルダのDMを出力フォルダに書き出す。
 */
public class DMFromFolderToFolder10Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private final static String MENU_NAME = 
	  "等高線の二次元・三次元座標レコード";

	/** ダイアログ */
	private DMFromFolderToFolder10Dialog dmFromFolderToFolder10Dialog;


	/**
	 コンストラクタ。
	 @param appMediator アプリから
	 */
	public DMFromFolderToFolder10Action(final AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}


	/**
	 ダイアログ。
	 @return false 何もしない
	 */
	public boolean processDialog() {
		// ライセンス
		if (AppOpt.isLicenseOK()) this.hasLicense = true;
		else {
			// Without a license the user may still go on, with hasLicense set to false; declining
			// cancels the whole action.
			final boolean taiou = appMediator.showConfirmDialog(MENU_NAME, 
			  "ライセンスが設定されていないので、一部の要素が保存されません");
			if (!taiou) return false;

			this.hasLicense = false;
		}

		// フレーム
		final LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (dmFromFolderToFolder10Dialog == null) {
			dmFromFolderToFolder10Dialog =
			  new DMFromFolderToFolder10Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder10Dialog.initialize();
			dmFromFolderToFolder10Dialog.pack();
			dmFromFolderToFolder10Dialog.setLocationToCenter(landFrame);
		}
		else dmFromFolderToFolder10Dialog.initialize();
		dmFromFolderToFolder10Dialog.setVisible(true);


		if (!dmFromFolderToFolder10Dialog.isOK()) return false;


		// Both paths must be non-blank and must exist; otherwise a warning is shown and nothing is
		// processed.
		final String inputDmStr = dmFromFolderToFolder10Dialog.getOpenDm();
		if (inputDmStr == null || inputDmStr.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		final File inputDmFile = new File(inputDmStr);
		if (!inputDmFile.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + inputDmFile + "]が" +
			  "ありません");
			return false;
		}

		final String outputDmStr = dmFromFolderToFolder10Dialog.getSaveDm();
		if (outputDmStr == null || outputDmStr.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		final File outputDmFile = new File(outputDmStr);
		if (!outputDmFile.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + outputDmFile + "]が" +
			  "ありません");
			return false;
		}

		return true;
	}




	/**
	 メインの処理。
	 @param prev 前のチェックの結果情報、使ってなし
	 @param info   我々のチェック
	 @param edit 使ってなし
	 */
	@Override
	public boolean process00(
			final CheckInfo prev, final CheckInfo info,
			final GeoStateEdit edit) {
		process01();
		return true;
	}

	/**
	 実行。
	 */
	private void process01() {
		// 入力DMファイル。
		final String inputDmStr = dmFromFolderToFolder10Dialog.getOpenDm();
		// The paths are read from the dialog again here, so the same checks are repeated before
		// any file is touched.
		if (inputDmStr == null || inputDmStr.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		final File inputDmFolder = new File(inputDmStr);
		if (!inputDmFolder.exists()) {
			appMediator.showWarningDialog("ファイル[" + inputDmStr + "]が" +
			  "ありません");
			return;
		}

		// 出力DMフォルダ
		File outputDm = null;
		// outputDm stays null when the field is blank, and the next check reports that case.
		String outputDmStr = dmFromFolderToFolder10Dialog.getSaveDm();
		if (outputDmStr != null && outputDmStr.length() > 0) {
			outputDm = new File(outputDmStr);
			if (!outputDm.exists()) {
				appMediator.showWarningDialog("フォルダ[" + outputDm + "]が" +
				  "ありません");
				return;
			}
		}
		if (outputDm == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		// オプション
		final DMWriterOption dmWriterOption =
		  dmFromFolderToFolder10Dialog.getDmWriterOption();


		landReport.report(3,
		  "入力フォルダ " + inputDmFolder.getAbsolutePath());
		// isRecordTo2D selects the target record form; false means 3D.
		if (dmFromFolderToFolder10Dialog.isRecordTo2D()) {
			landReport.report(3,
			  "二次元座標レコードにする");
		}
		else {
			landReport.report(3,
			  "三次元座標レコードにする");
		}
		landReport.report(3,
		  "出力フォルダ " + outputDm.getAbsolutePath());

		// ファイルを一つずつ
		process02(inputDmFolder, dmWriterOption, outputDm);
		appMediator.showReportLastRow();
	}

	/**
	 ファイルを選択中。
	 @param inputDmFolder  入力のフォルダ
	 @param dmWriterOption オプション
	 @param outputDmFolder 出力のフォルダ
	 */
	private void process02(
	    final File inputDmFolder, final DMWriterOption dmWriterOption,
		final File outputDmFolder) {
		// 一つずつ選択
		final File[] dmFiles = DMFileUtil.listupDmFiles(inputDmFolder, landReport);
		if (dmFiles == null) {
			landReport.report(4,
			  inputDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		// measureCountAll, measureCountCurrent and measureString0 feed the inherited progress
		// display; for example, the third of 12 files shows "3 / 12  name". measureCanceled, which
		// process04 sets when memory runs out, stops the loop after the current file.
		measureCountAll = dmFiles.length;
		for (int i = 0; i < dmFiles.length; i++) {
			measureCountCurrent  = i;
			measureString0 = (i+1) + " / " + dmFiles.length +
				" " + " " + dmFiles[i].getName();

			landReport.report(2, null);
			// ファイルを選択して処理
			process03(dmFiles[i], dmWriterOption, outputDmFolder);
			if (measureCanceled) break;
		}

	}

	/**
	 書き込み中。
	 @param inputDmFile  入力DMのファイル。
	 @param dmWriterOption ライタのオプション
	 @param outputDm 出力のDMフォルダ
	 */
	private void process03(
	     final File inputDmFile, final DMWriterOption dmWriterOption,
		 final File outputDm) {
		process04(inputDmFile, dmWriterOption, outputDm);
		appMediator.showReportLastRow();
	}

	/**
	 書き込み中、phase2。
	 @param inputDmFile  入力DMのファイル。
	 @param option ライタのオプション
	 @param outputDm 出力のDMフォルダ
	 */
	private void process04(
	      final File inputDmFile, final DMWriterOption option,
	      final File outputDm) {
		// 入力のDM
		final DMData inputDmData =
		  DMReadAction.createDmData(inputDmFile, appMediator);
		if (inputDmData == null) return;
		// DM read as extended work-rule DM is reported and skipped, so the from value computed
		// below is 0 for every file that reaches the writer.
		if (inputDmData.isFromExtendDm()) {
			landReport.report(4,
			  inputDmData.getFileName() + "は作業規程の準則のDMで、" +
			  "対象外です");
			return;
		}

		// 出力のファイル
		final File outputDmFile = new File(outputDm, inputDmFile.getName());

		// 座標レコードの変換
		boolean to3d;
		// The four cases differ only in their report line, and to3d depends only on the dialog
		// choice. For example, 3D data with 2D chosen is reported as changed and written with to3d
		// false.
		final boolean dataIs3D = inputDmData.getContourIs3DRecord();
		if (dmFromFolderToFolder10Dialog.isRecordTo2D()) {
			to3d = false;
			if (dataIs3D) {
				landReport.report(3,
				 inputDmData.getFileName() + " 三次元レコードから二次元レコードに変更");
			}
			else {
				landReport.report(3,
				  inputDmData.getFileName() + " 二次元レコードのまま");
			}
		}
		else {
			to3d = true;
			if (dataIs3D) {
				landReport.report(3,
				 inputDmData.getFileName() + " 三次元レコードのまま");

			}
			else {
				landReport.report(3,
				 inputDmData.getFileName() + " 二次元レコードから三次元レコードに変更");
			}
		}

		// ライタへ
		final boolean pType =
		  inputDmData.getPointHasCoordRecord();
		final boolean zero =
		  inputDmData.getTypicalPointZero();
		final boolean attributeValueHasSpace =
		  inputDmData.getAttributeValueSpace();
		final DMWriter dmWriter = new DMWriter(
		  inputDmData, to3d, pType, zero, attributeValueHasSpace);
		dmWriter.setUp();

		try {
			final int from = (inputDmData.isFromExtendDm())? 1: 0;
			final boolean hasLi = !hasLicense;
			final boolean b = dmWriter.writeDmFile(
			  outputDmFile.getAbsolutePath(), from, option, landReport,
			  hasLi);
			// A false result from the writer ends work on this file without a save report or an
			// edit-count reset.
			if (!b) return;

			// ログにセーブ
			landReport.reportSave(outputDmFile);

			// エディットカウントクリア
			inputDmData.resetEditCount();
			appMediator.updateEditStatus();
		}
		catch (IncorrectFormatException e) {
			// Format and parsing errors only print a stack trace, and the loop moves on to the
			// next file.
			e.printStackTrace();
		}
		catch (ParsingErrorException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			// When memory runs out, measureCanceled is set so process02 stops after this file, and
			// the user is warned both in the report and by a dialog.
			System.gc();
			measureCanceled = true;
			landReport.report(4,
			  "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		}
	}

}
