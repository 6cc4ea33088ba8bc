/*
 * Splits the points of LAS files by scan angle, writing the points whose angle lies within a
 * dialog-set range to one LAS file and the rest to another. processDialog (interactive) or
 * processDialogForBatch (from an init file) creates or reuses the single dialog, and process00
 * then runs process01 to process04 in turn. process01 reports a missing license and process02
 * reports the angle range. process03 resolves one input file or a folder of files and their output
 * paths, and process04 reads, splits and writes each file. The dialog field must be set before
 * process00 runs, since every later step reads its settings through it.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
 * LASからScan Angleの内側の点を抜き出す
 */
public class LASGetJustUnder1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASから直下のポイント1";
	
	/**
	 * Created lazily on the first dialog call and reused afterwards, so settings persist between
	 * runs; it stays null until processDialog or processDialogForBatch has run.
	 */
	private LASGetJustUnder1Dialog lasGetJustUnder1Dialog;

	/**
	 * コンストラクター
	 */
	public LASGetJustUnder1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}
	/*
	 * 一部のチェックだけライセンスなしでもできるようにする
	 */
	private void processCheckLicense()
	{
		// Only ever raises hasLicense to true and never clears it, so a license granted at
		// construction is kept even if this check fails.
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}
	/*
	 * Dialog表示
	 * 戻り値：
	 * 		true: OK
	 * 		false: キャンセル
	 */
	public boolean processDialog()
	{
		// Without a license the user must confirm continuing; declining ends the dialog step with
		// false before any dialog is built.
		processCheckLicense();
		
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) return false;
		}

		String checkName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call packs and centres the dialog; later calls just reinitialize it,
		// keeping its position and size.
		if (lasGetJustUnder1Dialog == null)
		{
			lasGetJustUnder1Dialog = new LASGetJustUnder1Dialog(MENU_NAME, checkName,
				null, appMediator);

			lasGetJustUnder1Dialog.initialize();
			lasGetJustUnder1Dialog.pack();
			lasGetJustUnder1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasGetJustUnder1Dialog.initialize();
		}
		// setVisible is expected to block until the dialog closes, since isOK is read straight
		// afterwards to tell OK from cancel.
		lasGetJustUnder1Dialog.setVisible(true);

		// キャンセルだった場合
		if (!lasGetJustUnder1Dialog.isOK()) return false;

		return true;
	}
	/*
	 * バッチ処理用
	 * 		initFile: 初期化ファイル
	 */
	public void processDialogForBatch(File initFile, Reportable reportable)
	{
		// Unlike processDialog, no license confirmation is asked and the dialog is never shown, so
		// batch runs go on unattended with whatever the init file sets.
		processCheckLicense();
		String checkName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (lasGetJustUnder1Dialog == null)
		{
			lasGetJustUnder1Dialog = new LASGetJustUnder1Dialog(MENU_NAME, checkName,
				initFile, appMediator);
			lasGetJustUnder1Dialog.initialize();
			lasGetJustUnder1Dialog.pack();
			lasGetJustUnder1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// ダイアログの中身を書き変える
			lasGetJustUnder1Dialog.updateIni(true, initFile);
			// updateIni reloads the settings from the new init file before initialize, so a reused
			// dialog does not keep the previous batch's values.
			lasGetJustUnder1Dialog.initialize();
		}
	}
	/**
	 * CheckInfo処理
	 */
	public boolean process00(CheckInfo origin, CheckInfo target, Rect3d clipRect)
	{
		// Always returns true; failures inside the chain are only reported, not signalled to the
		// caller.
		process01(origin, target, clipRect);

		return true;
	}

	private void process01(CheckInfo origin, CheckInfo target, Rect3d clipRect)
	{
		// ライセンスが設定されていないとき
		if (!hasLicense)
		{
			String m = menuName + " - ライセンスが設定されていません";
			// A missing license is only reported here; processing continues and hasLicense is
			// passed on to the writer.
			landReport.report(4, m);
		}

		process02(origin, target, clipRect);
	}
	/*
	 * ここから本格的に処理開始
	 */
	private void process02(CheckInfo origin, CheckInfo target, Rect3d clipRect)
	{
		// Scan Angle
		double scanAngleMin = lasGetJustUnder1Dialog.getScanAngleMin();
		double scanAngleMax = lasGetJustUnder1Dialog.getScanAngleMax();
		String m = "Scan Angle 最小角度 = " + scanAngleMin;
		landReport.report(3, m);
		m = "Scan Angle 最大角度 = " + scanAngleMax;
		landReport.report(3, m);

		// The angle range logged here is read again from the dialog in process04 for each file.
		process03(origin, target, clipRect);
	}
	/*
	 * ファイル選択処理
	 */
	private void process03(CheckInfo origin, CheckInfo target, Rect3d clipRect)
	{
		String openLas = lasGetJustUnder1Dialog.getOpenLas();

		// 入力LASが指定されていないとき
		if (openLas == null || openLas.length() == 0)
		{
			// An empty path stops the run before any file or folder is touched.
			String m = "入力のLASが指定されていません";
			landReport.report(4, m);
			return;
		}

		// ディレクトリのとき
		if (!lasGetJustUnder1Dialog.isFileOrFolderFile())
		{
			File openLasDir = new File(openLas);
			// A null result ends the run, and no output folder is checked.
			File[] lasFiles = LASFileFilter.listLasFiles(openLasDir, landReport);
			if (lasFiles == null) return;
			// 入力フォルダ
			String m = "入力フォルダ = " + openLasDir.getAbsolutePath();
			landReport.report(3, m);

			// 出力LASフォルダ
			File saveLasUnderDir = null;
			String saveLasUnder = lasGetJustUnder1Dialog.getSaveLasUnder();
			// An output folder is optional; when given it must already exist, as it is never
			// created, and a missing one ends the whole run.
			if (saveLasUnder != null && saveLasUnder.length() > 0)
			{
				saveLasUnderDir = new File(saveLasUnder);
				if (!saveLasUnderDir.exists())
				{
					m = saveLasUnderDir.getAbsolutePath() + " フォルダがありません";
					landReport.report(4, m);
					return;
				}
				m = "LASの出力フォルダ = " + saveLasUnderDir.getAbsolutePath();
				landReport.report(3, m);
			}
			// 範囲外LASフォルダ
			File saveLasOtherDir = null;
			String saveLasOther = lasGetJustUnder1Dialog.getSaveLasOther();
			if (saveLasOther != null && saveLasOther.length() > 0)
			{
				saveLasOtherDir = new File(saveLasOther);
				if (!saveLasOtherDir.exists())
				{
					m = saveLasOtherDir.getAbsolutePath() + " フォルダがありません";
					landReport.report(4, m);
					return;
				}
				m = "LASの出力フォルダ = " + saveLasOtherDir.getAbsolutePath();
				landReport.report(3, m);
			}
			// 計測の準備
			measureCountAll = lasFiles.length;

			for (int i = 0; i < lasFiles.length; i++)
			{
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + lasFiles.length + " "
					+ lasFiles[i].getName();

				// Each output keeps the input's base name with a .las extension, so every input
				// writes to the same name in both output folders.
				String lasBody = StringUtil.getBodyName(lasFiles[i].getName());
				File saveLasUnderFile = null;
				if (saveLasUnderDir != null)
				{
					saveLasUnderFile = new File(saveLasUnderDir, lasBody + ".las");
				}
				File saveLasOtherFile = null;
				if (saveLasOtherDir != null)
				{
					saveLasOtherFile = new File(saveLasOtherDir, lasBody + ".las");
				}

				process04(lasFiles[i], saveLasUnderFile, saveLasOtherFile, origin, target, clipRect);
				// Cancellation is checked only between files, so the file in progress finishes
				// first.
				if (measureCanceled) return;
			}

			return;
		}
		
		// 単一のLASファイルのとき
		
		File openLasFile = new File(openLas);
		// Existence and file-ness are checked separately so the report tells a missing path from a
		// folder given in single-file mode.
		if (!openLasFile.exists())
		{
			String m = openLas + " ファイルがありません";
			landReport.report(4, m);
			return;
		}
		if (!openLasFile.isFile())
		{
			String m = openLas + " ファイルではありません";
			landReport.report(4, m);
			return;
		}
		// 範囲内の出力
		File saveLasUnder = null;
		String suString = lasGetJustUnder1Dialog.getSaveLasUnder();
		if (suString != null && suString.length() > 0)
		{
			// When the output path is a folder, processSaveIsFolder is handed the input path as
			// well; ".las" is appended only when the result lacks that extension, e.g. "out"
			// becomes "out.las".
			suString = DialogSave.processSaveIsFolder(openLas, suString);
			if (!StringUtil.isSameExtension(suString, "las"))
			{
				suString += ".las";
			}
			saveLasUnder = new File(suString);
		}
		// 範囲外の出力
		File saveLasOther = null;
		String soString = lasGetJustUnder1Dialog.getSaveLasOther();
		if (soString != null && soString.length() > 0)
		{
			soString = DialogSave.processSaveIsFolder(openLas, soString);
			if (!StringUtil.isSameExtension(soString, "las"))
			{
				soString += ".las";
			}
			saveLasOther = new File(soString);
		}
		// 実処理
		process04(openLasFile, saveLasUnder, saveLasOther, origin, target, clipRect);
	}
	/*
	 * LASから点群データを取り出す
	 */
	private void process04(File lasFile, File saveLasUnder, File saveLasOther, CheckInfo origin,
		CheckInfo target, Rect3d clipRect)
	{
		// False is passed as the existence-check flag for readLasFile; in folder mode the files
		// come from the folder listing, and in single-file mode process03 has already checked the
		// path.
		boolean fileExistsCheck = false;
		LandFrame landFrame = appMediator.getLandFrame();
		// LASファイルの読み込み
		LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport,
			fileExistsCheck, landFrame);

		// 点群データ読み込み
		LASPoint[] lasPointList = lasData.getLasPoint();
		// A file whose points cannot be read is logged and skipped, and the folder loop moves on
		// to the next file.
		if (lasPointList == null)
		{
			ErrorLog.println("LASGetJustUnder1Action::process04 null lasPoint for "
				+ lasFile.getAbsolutePath());
			return;
		}

		// Scan Angle処理
		double scanAngleMin = lasGetJustUnder1Dialog.getScanAngleMin();
		double scanAngleMax = lasGetJustUnder1Dialog.getScanAngleMax();
		// Cleared by any point with a non-zero angle; it stays true only when every point reads 0.
		boolean allZeroAngle = true;
		// Both lists are sized to the full point count, because either one may end up holding
		// every point.
		ArrayList<LASPoint> insideList = new ArrayList<LASPoint>(lasPointList.length);
		ArrayList<LASPoint> outsideList = new ArrayList<LASPoint>(lasPointList.length);
		// Header
		LASHeader lasHeader = lasData.getLasHeader();
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		switch (pointDataFormatID)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				for (int i = 0; i < lasPointList.length; i++)
				{
					// Formats 0 to 5 store a whole-degree scan angle rank, compared directly: with
					// min -5 and max 5, a rank of -3 goes inside and 7 goes outside. The range is
					// inclusive at both ends.
					byte scanAngle = lasPointList[i].getScanAngleRank();
					if (scanAngle != 0) allZeroAngle = false;
					if (scanAngleMin <= scanAngle && scanAngle <= scanAngleMax)
					{
						insideList.add(lasPointList[i]);
					}
					else
					{
						outsideList.add(lasPointList[i]);
					}
				}
				break;
			case 6:
			case 7:
			case 8:
				for (int i = 0; i < lasPointList.length; i++)
				{
					short scanAngle = lasPointList[i].getScanAngleShort();
					if (scanAngle != 0) allZeroAngle = false;
					// Formats 6 to 8 store the angle as a short in units of 0.006 degrees, as in
					// the LAS 1.4 standard. For example, raw 500 gives 3.0 degrees, which is
					// inside a range of -5 to 5.
					double scanAngleD = scanAngle * 0.006;
					if (scanAngleMin <= scanAngleD && scanAngleD <= scanAngleMax)
					{
						insideList.add(lasPointList[i]);
					}
					else
					{
						outsideList.add(lasPointList[i]);
					}
				}
				break;
			default:
				// Other formats are only logged; nothing is reported through landReport, and no
				// file is written.
				String m = "LASGetJustUnder1Action::process04 not yet support pointDataFormatID = "
					+ pointDataFormatID;
				ErrorLog.println(m);
				return;
		}
		// すべてScanAngle = 0 のとき
		if (allZeroAngle)
		{
			// Checked after the split, so a file whose angles are all zero writes nothing, even if
			// 0 lies outside the range.
			String m = lasFile.getAbsolutePath() + " 全点の　Scan Angle が 0 です";
			landReport.report(6, m);
			return;
		}
		// すべて範囲内のとき
		if (insideList.size() == lasPointList.length)
		{
			// When every point is inside, nothing is written, not even the inside file.
			String m = lasFile.getAbsolutePath() + " 全点が指定された角度の範囲内に入っています";
			landReport.report(6, m);
			return;
		}
		// 範囲内処理
		if (!insideList.isEmpty())
		{
			// An empty side is skipped entirely, so that side's output file is neither created nor
			// overwritten.
			LASPoint[] saveLasPointList = LASPointUtil.systemArraycopy(insideList);
			// LASの保存
			if (saveLasUnder != null)
			{
				measureString0 = "保存 " + saveLasUnder.getAbsolutePath();
				// The header, generation software and variable-length records are copied from the
				// input, so the output keeps its point format and records.
				byte[] generationSoftware = lasHeader.getGenerationSoftware0();
				long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();
				LASWriter lasWriter = new LASWriter();
				// Only a positive result counts as saved, and the report then gives the saved
				// point count with separators, e.g. "点数=12,345".
				int result = lasWriter.saveLasFile1(lasHeader, saveLasPointList,
					generationSoftware, numberOfVariableLengthRecords, pointDataFormatID,
					variableLengthRecord, saveLasUnder, hasLicense, this);
				// 保存したとき
				if (result > 0) landReport.reportSave(saveLasUnder, "点数=" + Fmt.insertComma(
					saveLasPointList.length));
			}
		}
		// 範囲外処理
		if (!outsideList.isEmpty())
		{
			LASPoint[] saveLasPointList = LASPointUtil.systemArraycopy(outsideList);
			// LASの保存
			if (saveLasOther != null)
			{
				measureString0 = "保存 " + saveLasOther.getAbsolutePath();
				byte[] generationSoftware = lasHeader.getGenerationSoftware0();
				long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();
				LASWriter lasWriter = new LASWriter();
				// The outside points are saved in the same way as the inside points, to the second
				// output path.
				int result = lasWriter.saveLasFile1(lasHeader, saveLasPointList,
					generationSoftware, numberOfVariableLengthRecords, pointDataFormatID,
					variableLengthRecord, saveLasOther, hasLicense, this);
				// 保存したとき
				if (result > 0) landReport.reportSave(saveLasOther, "点数=" + Fmt.insertComma(
					saveLasPointList.length));
			}
		}
	}
}
