/*
 * Merges per-sheet DM files from an input folder into larger output sheets at map level 2500 or
 * 5000. processDialog collects the folders and options in a dialog that later steps keep
 * re-reading, so it must run before process00. The process00 to process06 chain reads every input
 * file and builds the target sheet grid from the union of the input sheet rectangles. It then
 * groups inputs by which grid sheet holds their center and merges each group into a clone of its
 * first member. After merging, each result gets the sheet numbers of its eight neighbours, is
 * registered in rangeInfo if given, is saved as a .dm file, and is optionally listed in a KML
 * file.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * 図郭別のDMファイルを統合する
 */
public class DMFromFolderToFolder23Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "図郭別のファイルを統合(ファイル名参照)";

	private static final int MAP_LEVEL_2500 = 2500;
	private static final int MAP_LEVEL_5000 = 5000;

	/**
	 * Created on the first processDialog call and reused afterwards; process03, process05,
	 * process06 and processSaveKml all read options from it, so it is null until the dialog has
	 * been shown once.
	 */
	private DMFromFolderToFolder23Dialog dmFromFolderToFolder23Dialog;

	/**
	 * コンストラクタ
	 * @param isAdmin
	 * @param appMediator
	 */
	public DMFromFolderToFolder23Action(boolean isAdmin, AppMediator appMediator)
	{
		super(MENU_NAME, isAdmin, appMediator);
	}

	/**
	 * オプション選択ダイアログ 
	 * @return
	 */
	@Override
	public boolean processDialog()
	{
		//ライセンスの確認
		if(AppOpt.isLicenseOK())
			this.hasLicense = true;
		// hasLicense is set to true here but never set back to false in this class, and it is
		// later passed to DMWriteUtil.saveDmfile for every saved file; without a license the user
		// must confirm or the action stops.
		if(!hasLicense)
		{
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します"))
				return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so the window keeps its current position.
		if(this.dmFromFolderToFolder23Dialog == null)
		{
			//オプションダイアログの生成
			this.dmFromFolderToFolder23Dialog = new DMFromFolderToFolder23Dialog(MENU_NAME, appMediator);
			this.dmFromFolderToFolder23Dialog.initialize();
			this.dmFromFolderToFolder23Dialog.pack();
			this.dmFromFolderToFolder23Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			//オプションの再設定
			this.dmFromFolderToFolder23Dialog.initialize();
		}
		//オプションを選択させる
		this.dmFromFolderToFolder23Dialog.setVisible(true);
		//オプションを取得する
		if(!dmFromFolderToFolder23Dialog.isOK())
			return false;
		//「入力フォルダ」が選択されているか確認
		String inputDm = dmFromFolderToFolder23Dialog.getOpenDm();
		if(inputDm == null || inputDm.length() == 0)
		{
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File fileInputDm = new File(inputDm);
		if(!fileInputDm.exists())
		{
			appMediator.showWarningDialog(fileInputDm + " 入力フォルダがありません");
			return false;
		}
		//「出力フォルダ」が選択されているか確認
		String outputDm = dmFromFolderToFolder23Dialog.getSaveDm();
		if(outputDm == null || outputDm.length() == 0)
		{
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File fileOutputDm = new File(outputDm);
		if(!fileOutputDm.exists())
		{
			appMediator.showWarningDialog(fileOutputDm + " 出力フォルダがありません");
			return false;
		}
		return true;
	}

	/**
	 * 連続処理したい場合はtrueを返す
	 * @param checkedInfo
	 * @param rangeInfo
	 * @param range
	 * @return
	 */
	@Override
	public boolean process00(CheckInfo checkedInfo, CheckInfo rangeInfo, Rect3d range)
	{
		//連続計測
		process01(checkedInfo, rangeInfo, range);
		// Returns true even when process03 stopped early after reporting a problem, so a failed
		// run does not end the continuous mode.
		return true;
	}

	/**
	 * 連続計測なのでメソッドを分割する
	 * @param checkedInfo
	 * @param rangeInfo
	 * @param range
	 */
	private void process01(CheckInfo checkedInfo, CheckInfo rangeInfo, Rect3d range) 
	{
		try
		{
			// The finally block restores the default map tolerance of Geom2d even if an exception
			// escapes from the merge.
			process02(checkedInfo, rangeInfo, range);
		}
		finally
		{
			//最後に許容値を既定に戻す
			Geom2d.setMapToleranceDefault();
		}
	}

	/**
	 * 連続計測なのでメソッドを分割する
	 * @param checkedInfo
	 * @param rangeInfo
	 * @param range
	 */
	private void process02(CheckInfo checkedInfo, CheckInfo rangeInfo, Rect3d range) 
	{
		process03(checkedInfo, rangeInfo, range);
	}

	/**
	 * 入出力フォルダを確認して統合処理を行う
	 * @param checkedInfo
	 * @param rangeInfo
	 * @param range
	 */
	private void process03(CheckInfo checkedInfo, CheckInfo rangeInfo, Rect3d range) 
	{
		//入力フォルダ
		String inputDm = dmFromFolderToFolder23Dialog.getOpenDm();
		// Repeats the checks from processDialog, but here failures go to the report at level 4
		// instead of a warning dialog.
		if(inputDm == null || inputDm.length() == 0)
		{
			landReport.report(4, "入力フォルダが指定されていません");
			return ;
		}
		File fileInputDm = new File(inputDm);
		if(!fileInputDm.exists())
		{
			landReport.report(4, inputDm + " 入力フォルダがありません");
			return ;
		}
		//出力フォルダ
		String outputDm = dmFromFolderToFolder23Dialog.getSaveDm();
		if(outputDm == null || outputDm.length() == 0)
		{
			landReport.report(4, "出力フォルダが指定されていません");
			return ;
		}
		File fileOutputDm = new File(outputDm);
		if(!fileOutputDm.exists())
		{
			landReport.report(4, fileOutputDm + " 出力フォルダがありません");
			return ;
		}

		landReport.report(3, "入力フォルダ " + fileInputDm.getAbsolutePath());
		boolean processFrom00500To02500 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean processFrom00500To05000 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();
		landReport.report(3, "500 から 2500 = " + processFrom00500To02500);
		landReport.report(3, "500 から 5500 = " + processFrom00500To05000);
		landReport.report(3, "平面直角座標系番号 = " + this.dmFromFolderToFolder23Dialog.getCoordSystemNumber());
		landReport.report(3, "出力フォルダ " + fileOutputDm.getAbsolutePath());
		appMediator.showReportLastRow();

		//図郭別のDMを統合する
		process04(fileInputDm, fileOutputDm, checkedInfo, rangeInfo, range);

		appMediator.showReportLastRow();
	}

	/**
	 * 「入力フォルダ」はフォルダなので配下の.dmと.kihを列挙する。
	 * @param inputDm 
	 */
	private void process04(File inputDm, File outputDm, CheckInfo checkedInfo, CheckInfo rangeInfo, Rect3d range) 
	{
		//取り込むファイル配列
		File[] inputDmFiles = DMFileUtil.listupDmFiles(inputDm, landReport);
		//エラー（ファイルがない）
		if(inputDmFiles == null)
		{
			landReport.report(4, inputDm.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return ;
		}
		//DMDataのリスト化
		DMData[] arrayDmData = new DMData[inputDmFiles.length];
		for(int ii=0;ii<inputDmFiles.length;++ii)
		{
			// Progress text for the superclass, e.g. the third of twelve files gives "3 / 12
			// name.dm" (two spaces before the name).
			measureString0 = (ii + 1) + " / " + inputDmFiles.length + " " + " " + inputDmFiles[ii].getName();
			//DMを読み込む
			arrayDmData[ii] = DMReadAction.createDmData(inputDmFiles[ii], appMediator);
			//エラー
			if(arrayDmData[ii] == null)
			{
				landReport.report(4, inputDmFiles[ii].getAbsolutePath() + " リードできません");
				// One unreadable file aborts the whole run before any output is written.
				return ;
			}
			//DMの地図情報レベルを取得
			int mapLevel = arrayDmData[ii].getMapLevel();
			//reportする
			super.landReport.reportOpen(inputDmFiles[ii], "地図情報レベル = " + mapLevel);
		}

		//主処理
		DMData[] arrayDmDataSave = process05(inputDmFiles, arrayDmData, checkedInfo, rangeInfo);
		//失敗
		if(arrayDmDataSave == null)
			return ;

		//四方の図郭を更新する。
		processUpdateSheet0(arrayDmDataSave);

		//範囲情報が指定されたなら、保存するDMの範囲を登録する
		if(rangeInfo != null)
		{
			// The numbering of range entries restarts at 1 for each run, unlike consecutiveChecked
			// in process05.
			consecutiveConfirm = 0;
			for(int ii=0;ii<arrayDmDataSave.length;++ii)
			{
				Rect3d rectTmp = (Rect3d)arrayDmDataSave[ii].getBoundingBox().clone();
				if(! rectTmp.isValidZ())
				{
					//高さがないので、Z座標を-999にする。
					rectTmp.minZ = -999.0;
					rectTmp.maxZ = -999.0;
				}
				//直方体
				Polyline3d polyline3dTmp = rectTmp.createPolyline3dBox1();
				// 計測
				Point3d start = rectTmp.createPoint3d();
				consecutiveConfirm++;
				rangeInfo.addInfo(consecutiveConfirm, "地図情報レベル250のDMの範囲 " + arrayDmDataSave[ii].getSheetNumber(), polyline3dTmp, start, polyline3dTmp);
			}
		}

		//保存
		for(int ii=0;ii<arrayDmDataSave.length;++ii)
		{
			String sheetNumber = arrayDmDataSave[ii].getSheetNumber();
			//不要な半角空白を削除する
			sheetNumber = StringUtil.removeSpace(sheetNumber);
			// The file name is the sheet number with spaces removed plus ".dm", written into the
			// output folder.
			File arrayDmFileSave = new File(outputDm, sheetNumber + ".dm");
			DMWriteUtil.saveDmfile(arrayDmDataSave[ii], arrayDmFileSave, hasLicense, landReport);
		}

		//kmlの出力
		processSaveKml(arrayDmDataSave);
	}

	/**
	 * 主処理 
	 * @param inputDmFiles
	 * @param ArrayDmData
	 */
	private DMData[] process05(
			File[] inputDmFiles,
			DMData[] ArrayDmData,
			CheckInfo checkedInfo, 
			CheckInfo rangeInfo)
	{
		//既設データの矩形の統合
		Rect2d rect2dOpen = new Rect2d();
		//中心点
		Point2d[] point2dCenterOpen = new Point2d[inputDmFiles.length];
		//既設のDMから矩形の統合
		for(int ii=0;ii<ArrayDmData.length;++ii)
		{
			// The union of all input sheet rectangles decides the grid extent; each center, e.g.
			// (200,150) for a sheet from (0,0) to (400,300), later decides which output sheet
			// takes the input.
			Rect2d rectTmp = ArrayDmData[ii].getSheetRect();
			rect2dOpen.expand(rectTmp);
			//中心点
			double centerX = (rectTmp.minX + rectTmp.maxX) / 2;
			double centerY = (rectTmp.minY + rectTmp.maxY) / 2;
			point2dCenterOpen[ii] = new Point2d(centerX, centerY);
			//直方体
			Polyline3d polyline3dTmp = rectTmp.createPolyline3d();
			// 計測
			Point3d start = rectTmp.createPoint3d();
			// consecutiveChecked is not reset here, so numbering continues from its current value
			// in the superclass.
			consecutiveChecked++;
			checkedInfo.addInfo(consecutiveChecked, inputDmFiles[ii].getName(), polyline3dTmp, start, polyline3dTmp);
		}

		//出力する地図情報レベル（2500か5000）
		boolean processFrom00500To02500 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean processFrom00500To05000 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();
		//標準の地図縮尺
		int mapLevelSave = MAP_LEVEL_2500;
		if(processFrom00500To02500)
			mapLevelSave = MAP_LEVEL_2500;
		else if(processFrom00500To05000)
			mapLevelSave = MAP_LEVEL_5000;

		//保存したい図郭の矩形の配列を既設のデータから生成する。
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(
				dmFromFolderToFolder23Dialog.getCoordSystemNumber(),
				mapLevelSave,
				false,
				false,
				rect2dOpen.minX,
				rect2dOpen.minY,
				rect2dOpen.maxX,
				rect2dOpen.maxY,
				this.landReport
				);
		//失敗
		if(sheetSet == null)
		{
			ErrorLog.println("DMFromFolderToFolder23Action::process04 fail get sheet for rect2dOpen " + rect2dOpen);
			return null;
		}
		Chk.wrt("DMFromFolderToFolder23Action::process04 sheetSet.length = " + sheetSet.length);
		//保存するDmData
		ArrayList<DMData> arrayListDmDataSave = new ArrayList<DMData>();
		//図郭
		for(int ii=0;ii<sheetSet.length;++ii)
		{
			Rect2d rect2dSheet = sheetSet[ii].getRect2dSheet();

			//図郭の中に一つ以上の既設DMが存在するなら処理する
			ArrayList<DMData> arrayListDmDataTmp = new ArrayList<DMData>();
			//既設DMを上から取得する
			for(int jj=0;jj<ArrayDmData.length;++jj)
			{
				//この図郭の中にDMの中心が入っていれば、保存の対象と見なす
				if(rect2dSheet.isInside(point2dCenterOpen[jj].x, point2dCenterOpen[jj].y))
				{
					arrayListDmDataTmp.add(ArrayDmData[jj]);
				}
			}
			Chk.wrt("DMFromFolderToFolder23Action::process04 ii = " + ii + " arrayListDmDataTmp.size = " + arrayListDmDataTmp.size());

			if(arrayListDmDataTmp.size() > 0)
			{
				//保存のDmDataを生成する
				DMData[] arrayDmDataTmp = DMDataUtil.systemArraycopy(arrayListDmDataTmp);
				//保存する
				DMData dmDataTmp = process06(sheetSet[ii], arrayDmDataTmp, checkedInfo, rangeInfo);
				if(dmDataTmp != null)
					arrayListDmDataSave.add(dmDataTmp);
			}
		}
		//エラー（そもそもデータがなかった）
		if(arrayListDmDataSave.isEmpty())
		{
			ErrorLog.println("DMFromFolderToFolder23Action::process05 arrayListDmDataSave is empty");
			return null;
		}
		//配列化
		return DMDataUtil.systemArraycopy(arrayListDmDataSave);
	}

	/**
	 * 図郭内のDMを1つのDMに統合する
	 * @param sheetSet 保存する図郭
	 * @param arrayDmData 図郭内の既設DM
	 * @return 統合したDM
	 */
	private DMData process06(SheetSet sheetSet, DMData[] arrayDmData, CheckInfo checkedInfo, CheckInfo rangeInfo)
	{
		// The merged output takes the union of its inputs' sheet rectangles, not the rectangle of
		// the grid sheet, while its number and name come from the grid sheet.
		String sheetNumberSave = sheetSet.getSheetName();
		Chk.wrt("DMFromFolderToFolder23Action::process06 sheetNameSave = " + sheetNumberSave);

		//矩形を統合する
		Rect2d rect2dSave = new Rect2d();
		for(int ii=0;ii<arrayDmData.length;++ii)
		{
			Rect2d rectNow = arrayDmData[ii].getSheetRect();
			rect2dSave.expand(rectNow);
		}

		//基図はコピーなので1つ目にする
		DMData JupDmDataBase = (DMData)arrayDmData[0].clone();
		//標準の地図縮尺
		//出力する地図情報レベル（2500か5000）
		boolean processFrom00500To02500 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To02500();
		boolean processFrom00500To05000 = this.dmFromFolderToFolder23Dialog.isProcessFrom00500To05000();
		int mapLevelSave = MAP_LEVEL_2500;
		if(processFrom00500To02500)
			mapLevelSave = MAP_LEVEL_2500;
		else if(processFrom00500To05000)
			mapLevelSave = MAP_LEVEL_5000;
		//地図縮尺の変更
		JupDmDataBase.changeMapLevel(mapLevelSave);
		//図郭番号を8桁にする
		String sheetNumberFixed = Fmt.pad(8, sheetNumberSave);
		JupDmDataBase.setSheetNumber(sheetNumberFixed);
		//図郭名称を全角にして10文字にそろえる
		String sheetNumberSaveTmp = StringUtil.getFullString(sheetNumberSave, false);
		int sheetNumberLength = sheetNumberSaveTmp.length();
		boolean isFromExtendDm = arrayDmData[0].isFromExtendDm();
		String sheetNumberSaveNow = sheetNumberSaveTmp;
		if(sheetNumberLength < 10)
		{
			//拡張DMの場合は1文字につき半角空白2つで埋める
			if(isFromExtendDm)
			{
				for(int ii=sheetNumberLength;ii<10;++ii)
				{
					sheetNumberSaveNow += " ";
					sheetNumberSaveNow += " ";
				}
			}
			//それ以外は全角空白で埋める
			else
			{
				for(int ii=sheetNumberLength;ii<10;++ii)
				{
					sheetNumberSaveNow += "　";
				}
			}
		}
		//１０文字を超えるものは１０文字とする
		else if(sheetNumberLength > 10)
		{
			sheetNumberSaveNow = sheetNumberSaveNow.substring(0, 10);
		}
		JupDmDataBase.setSheetName(sheetNumberSaveNow);

		//地図縮尺の変更
		JupDmDataBase.changeMapLevel(mapLevelSave);

		//矩形の変更
		JupDmDataBase.changeSheetRect(rect2dSave);
		//データ範囲の再計算
		JupDmDataBase.setDataRect3d();

		//基図でないものをコピーして移動していく
		for(int ii=1;ii<arrayDmData.length;++ii)
		{
			//コピー
			DMData JupDmDataMove = (DMData)arrayDmData[ii].clone();
			//移動してベースのDMに加える
			JupDmDataBase.moveAllElement(JupDmDataMove);
		}
		//再度データ範囲の再計算
		JupDmDataBase.setDataRect3d();
		//要素を適切なグループに移動する
		JupDmDataBase.moveToProperGroup();
		//図形要素を classCode の昇順、グループコードの昇順に並べ替えます。
		JupDmDataBase.sortByClassCode();
		JupDmDataBase.sortByGroupCode();

		//report
		for(int ii=0;ii<arrayDmData.length;++ii)
			landReport.report(3, arrayDmData[ii].getFileName());
		landReport.report(3, " -> " + sheetNumberSave);
		return JupDmDataBase;
	}

	/**
	 * 四方の図郭を更新する。
	 */
	private void processUpdateSheet0(DMData[] arrayDmData)
	{
		Rect2d rect2dSave = new Rect2d();
		for(int ii=0;ii<arrayDmData.length;++ii)
		{
			Rect2d rectNow = arrayDmData[ii].getSheetRect();
			rect2dSave.expand(rectNow);
		}

		// Every merged result is registered with itself as the source, so a lookup by point
		// returns the neighbouring DMData directly.
		RectChecker rectChecker = new RectChecker(rect2dSave, arrayDmData.length);
		for(int ii=0;ii<arrayDmData.length;++ii)
		{
			Rect2d rectNow = arrayDmData[ii].getSheetRect();
			rectChecker.addRect(rectNow.minX, rectNow.minY, rectNow.maxX, rectNow.maxY, arrayDmData[ii]);
		}
		for(int ii=0;ii<arrayDmData.length;++ii)
			processUpdateSheet1(arrayDmData[ii], rectChecker);
	}

	private void processUpdateSheet1(DMData dataBase, RectChecker rectChecker)
	{
		// Probe points lie one full sheet width or height from the center, which finds neighbours
		// only if they have the same size. Example: a sheet from (0,0) to (2000,1500) has center
		// (1000,750), and direction 1 probes (-1000,2250).
		Rect2d databaseRect = dataBase.getSheetRect();
		double centerX = (databaseRect.minX + databaseRect.maxX) / 2;
		double centerY = (databaseRect.minY + databaseRect.maxY) / 2;
		double width  = databaseRect.maxX - databaseRect.minX;
		double height = databaseRect.maxY - databaseRect.minY;

		//一つ目の方向用の基点	左上
		processUpdateSheet2(1, centerX - width, centerY + height, rectChecker, dataBase);
		//２つ目の方向用の基点	上
		processUpdateSheet2(2, centerX + 0,     centerY + height, rectChecker, dataBase);
		//３つ目の方向用の基点	右上
		processUpdateSheet2(3, centerX + width, centerY + height, rectChecker, dataBase);
		//４つ目の方向用の基点	右
		processUpdateSheet2(4, centerX + width, centerY + 0,      rectChecker, dataBase);
		//５つ目の方向用の基点	右下
		processUpdateSheet2(5, centerX + width, centerY - height, rectChecker, dataBase);
		//６つ目の方向用の基点	下
		processUpdateSheet2(6, centerX + 0,     centerY - height, rectChecker, dataBase);
		//７つ目の方向用の基点	左下
		processUpdateSheet2(7, centerX - width, centerY - height, rectChecker, dataBase);
		//８つ目の方向用の基点	左
		processUpdateSheet2(8, centerX - width, centerY + 0,      rectChecker, dataBase);
	}

	/**
	 * Directions run 1 to 8 clockwise from top-left. A return code of 0 means no registered sheet
	 * holds the probe point; otherwise the first match's source supplies the neighbour sheet
	 * number.
	 */
	private void processUpdateSheet2(int direction, double startPointX, double startPointY, RectChecker rectChecker, DMData dataBase)
	{
		ArrayList<Rect2s> arrayList = new ArrayList<Rect2s>();
		int returnCode = rectChecker.getRectByPoint(startPointX, startPointY, arrayList);
		//存在しなかった
		if(returnCode == 0)
		{
			//隣接する図郭がなければ半角空白8桁とする
			String sheetNumberTmp = "";
			for(int ii=0;ii<8;++ii)
				sheetNumberTmp += ' ';
			// The missing-neighbour value is exactly eight half-width spaces, matching the
			// eight-digit sheet number width.
			dataBase.setNextSheet(direction, sheetNumberTmp);
		}
		//存在した
		else
		{
			//矩形から.dmデータを取得する。
			DMData nextDmData = (DMData)arrayList.get(0).getSource();
			String nextSheetNumber = nextDmData.getSheetNumber();
			dataBase.setNextSheet(direction, nextSheetNumber);
		}
	}

	/**
	 * kmlの出力
	 */
	private void processSaveKml(DMData[] arrayDmData)
	{
		//出力ファイル
		String outputKml = this.dmFromFolderToFolder23Dialog.getSaveKml();
		// The KML output is optional and is skipped when no path is given. "out" becomes
		// "out.kml", while names already ending in kml or kmz are kept as they are.
		if(outputKml == null || outputKml.length() == 0)
			return ;
		//kmlでなければ拡張子をつける（kmlかkmzならそのままとする。）
		if(!StringUtil.isSameExtension(outputKml, "kml") && !StringUtil.isSameExtension(outputKml, "kmz"))
			outputKml += ".kml";
		String[] sheetNumberArray   = new String[arrayDmData.length];
		Rect3d[] rect3dArray        = new Rect3d[arrayDmData.length];
		for(int ii=0;ii<arrayDmData.length;++ii)
		{
			sheetNumberArray[ii] = arrayDmData[ii].getSheetNumber();
			// Each entry uses the data bounding box rather than the sheet rectangle.
			rect3dArray[ii]      = arrayDmData[ii].getBoundingBox();
		}
		File outputKmlFile = new File(outputKml);
		//保存
		KMLSaveUtil.saveKmlFile(sheetNumberArray, rect3dArray, dmFromFolderToFolder23Dialog.getCoordSystemNumber(), outputKmlFile, landReport);
	}
}
