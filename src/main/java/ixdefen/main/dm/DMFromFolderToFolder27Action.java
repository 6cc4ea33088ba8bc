/*
 * Moves each point (E5) with class code 7312, read from a folder of DM files, onto its nearest
 * point in a folder of LAS point clouds, optionally moves or rewrites a matching numeric
 * annotation (E7), and saves every DM file under the same name in an output folder. processDialog
 * fills a reused dialog with the settings, and process00 chains through process01 to process03,
 * which read and check the folders before handing off to process04. process04 reads all DM files,
 * gathers the points, builds one DataSet per point, then calls processOpenLas,
 * processIdentifyAnnotation and processMove in that order, because each step reads what the
 * previous one stored in the DataSet array. Every process method reads the dialog field, so
 * processDialog must have returned true first.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPointUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/** 
 * 点(E5)と注記(E7)をLAS点群の最近傍点へ移動する
 * 
 */
public class DMFromFolderToFolder27Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	/** このアクションのタイトル */
	private static final String MENU_NAME = "点(E5)と注記(E7)を移動(LAS参照)";
	
	/** 対象とする分類コード */
	private static final int CLASS_CODE_7312 = 7312;
	
	/** 注記(E7)の数値と点(E5)の標高との許容差 */
	private static final double ZERO_POINT_ZERO_SIX = 0.06;

	/** 注記(E7)の文字列の小数点以下の桁数 */
	private static final int DECIMAL_PLACE_1 = 1;

	/** 確認用ダイアログ */
	private DMFromFolderToFolder27Dialog dmFromFolderToFolder27Dialog;
	
	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator GeoCoach全体とやりとりするためのオブジェクト
	 */
	public DMFromFolderToFolder27Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * ダイアログを表示する前の処理
	 * 
	 * @return true=処理してよい false=処理をしない
	 */
	@Override
	public boolean processDialog() {
		
		//ライセンスを判定する
		if(AppOpt.isLicenseOK()) {
			// The license check can only switch hasLicense on; a false result from AppOpt leaves
			// any earlier value in place.
			this.hasLicense = true;
		}
		
		//ライセンスがある場合はこの先を無条件で処理する
		//なければ処理前に確認する
		if(!this.hasLicense) {
			
			//さらに ok（＝既定の設定）で処理するかどうかを確認する
			final boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素を改変します");
			
			//「NO」の場合は、確認ダイアログを表示せずにここで終わる
			if(!ok) {
				// Declining here returns before the dialog is built or shown, so the settings
				// dialog never opens without a license unless the user accepts the altered output.
				return false;
			}
		}
		
		//本体のフレーム
		final LandFrame landFrame = appMediator.getLandFrame();
		
		//確認用のダイアログの領域を取得する
		if(this.dmFromFolderToFolder27Dialog == null) {
			// The dialog is built, packed and centered only on first use; later runs reuse the
			// same instance and only call initialize again.
			this.dmFromFolderToFolder27Dialog = new DMFromFolderToFolder27Dialog(MENU_NAME, appMediator);
			this.dmFromFolderToFolder27Dialog.initialize();
			this.dmFromFolderToFolder27Dialog.pack();
			this.dmFromFolderToFolder27Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.dmFromFolderToFolder27Dialog.initialize();
		}
		
		//dialogを表示する ユーザーが操作するまでここで停止する
		this.dmFromFolderToFolder27Dialog.setVisible(true);
		
		//dialogの結果を判定する
		final boolean ok = this.dmFromFolderToFolder27Dialog.isOK();
		// isOK is read after setVisible returns, which relies on the dialog blocking until the
		// user closes it, as the comment above says.
		if(!ok) {
			return false;
		}
		
		return true;
	}

	/**
	 * 処理する
	 * 
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 * 
	 * @param viewBox [座標確認時] 表示範囲（単位 m）
	 * 
	 * @return true=処理してよい false=処理をしない
	 */
	@Override
	public boolean process00(CheckInfo traceInfo, CheckInfo moveInfo, Rect3d viewBox) {
		
		// process01 returns nothing, so this method reports true even when a later step warns and
		// stops early.
		process01(traceInfo, moveInfo);
		
		return true;
	}

	/**
	 * 処理する
	 * 
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 */
	private void process01(CheckInfo traceInfo, CheckInfo moveInfo) {
		
		process02(traceInfo, moveInfo);
	}

	/**
	 * 処理する
	 * 
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 */
	private void process02(CheckInfo traceInfo, CheckInfo moveInfo) {
		
		// These dialog values are only written to the report here; processOpenLas and
		// processIdentifyAnnotation read the same getters again when they need them.
		final double horizontalDistance = this.dmFromFolderToFolder27Dialog.getHorizontalDistance();
		final double altitudeDifference = this.dmFromFolderToFolder27Dialog.getAltitudeDifference();

		
		landReport.report(3, "水平距離 = " + horizontalDistance);
		landReport.report(3, "標高差 = " + altitudeDifference);

		
		final boolean isUpdateAnnotationString = this.dmFromFolderToFolder27Dialog.isUpdateAnnotationString();
		final boolean isUpdateAnnotationCoordinate = this.dmFromFolderToFolder27Dialog.isUpdateAnnotationCoordinate();
		
		landReport.report(3, "注記(E7)の文字列を更新する = " + isUpdateAnnotationString);
		landReport.report(3, "注記(E7)の座標を更新する = " + isUpdateAnnotationCoordinate);
		
		//点(E5)から注記(E7)を特定する距離
		final double distanceFromPointToAnnotation = this.dmFromFolderToFolder27Dialog.getDistanceFromPointToAnntation();
		
		landReport.report(3, "点(E5)から注記(E7)までの距離 = " + distanceFromPointToAnnotation);
		
		process03(traceInfo, moveInfo);
	}

	/**
	 * 処理する
	 * 
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 */
	private void process03(CheckInfo traceInfo, CheckInfo moveInfo) {
		
		/** DMファイル入力フォルダ */
		final String openDm = this.dmFromFolderToFolder27Dialog.getOpenDm();
		// Null and empty paths get the same warning; each check returns before any file is read,
		// so a failed check leaves the output folder untouched.
		if (openDm == null) {
			appMediator.showWarningDialog("DM入力ファイルが指定されていません");
			return;
		}

		if (openDm.length() == 0) {
			appMediator.showWarningDialog("DM入力ファイルが指定されていません");
			return;
		}

		final File dmFolder = new File(openDm);
		if (!dmFolder.exists()) {
			appMediator.showWarningDialog("{0} DMファイルのフォルダがありません".replace("{0}", dmFolder.getAbsolutePath()));
			return;
		}

		// 指定されたディレクトリに含まれるファイル一覧を取得する
		final File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
		// A null listing is written to the report at level 4 instead of a warning dialog, unlike
		// the LAS case below.
		if (dmFiles == null) {
			landReport.report(4, "{0}に.dmあるいは.kihがありません".replace("{0}", dmFolder.getAbsolutePath()));
			return;
		}

		/** LAS入力フォルダ */
		final String openLas = this.dmFromFolderToFolder27Dialog.getOpenLas();
		if (openLas == null) {
			appMediator.showWarningDialog("LAS入力ファイルが指定されていません");
			return;
		}

		if (openLas.length() == 0) {
			appMediator.showWarningDialog("LAS入力ファイルが指定されていません");
			return;
		}

		final File lasFolder = new File(openLas);
		if (!lasFolder.exists()) {
			appMediator.showWarningDialog("{0} フォルダがありません".replace("{0}", lasFolder.getAbsolutePath()));
			return;
		}

		// 指定されたディレクトリに含まれるファイル一覧を取得する
		final File[] lasFiles = LASFileUtil.listupLasFiles(lasFolder, landReport);
		if (lasFiles == null) {
			appMediator.showWarningDialog("{0} LASファイルがありません".replace("{0}", openLas));
			return;
		}

		// The output folder is required: an empty path leaves saveFolder null and reaches the
		// warning below, while a path that does not exist warns at once.
		File saveFolder = null;
		{
			final String saveDm = this.dmFromFolderToFolder27Dialog.getSaveDm();
			if (saveDm != null && saveDm.length() > 0) {
				saveFolder = new File(saveDm);
				if (!saveFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveFolder + "]がありません");
					return;
				}
			}
			if (saveFolder == null) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
		}

		// DMファイルの出力オプション
		final DMWriterOption dmWriterOption = this.dmFromFolderToFolder27Dialog.getDmWriterOption();
		
		landReport.report(3, "DM入力フォルダ " + dmFolder.getAbsolutePath());
		landReport.report(3, "LAS入力フォルダ " + lasFolder.getAbsolutePath());
		landReport.report(3, "DM出力フォルダ " + saveFolder.getAbsolutePath());

		// The report's last row is shown after process04 whether it finished or returned early.
		process04(dmFiles, lasFiles, dmWriterOption, saveFolder, traceInfo, moveInfo);

		appMediator.showReportLastRow();
	}

	/**
	 * 処理する
	 * 
	 * @param dmFiles dmファイルの一覧
	 * @param lasFiles lasファイルの一覧
	 * @param dmWriterOption 保存オプション
	 * @param saveFolder 保存先フォルダ
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 */
	private void process04(File[] dmFiles, File[] lasFiles, DMWriterOption dmWriterOption, File saveFolder, CheckInfo traceInfo, CheckInfo moveInfo) {

		// DMデータの読み込み
		final DMData[] dmData = new DMData[dmFiles.length];
		// All DM files are read before any is processed, so dmData[i] stays paired by index with
		// dmFiles[i] for the save step at the end.
		for (int i = 0; i < dmFiles.length; i++) {
			// DMを読み込む
			dmData[i] = DMReadAction.createDmData(dmFiles[i], appMediator);

			//DMデータの読み込みでエラーが発生した場合はここでnullが返って来る
			if (dmData[i] == null) {
				// One failed read ends the whole action, so no DM file is saved, including those
				// read without error.
				return;
			}
		}

		// 点(E5)のリストを作る（分類コード 7312 であることを条件に）
		final ArrayList<DMPoint> dmPointList = new ArrayList<>();
		
		//読み込んだdmファイルのループ
		for (int i = 0; i < dmData.length; i++) {
			// Points from every file go into one list, so the nearest-point search and annotation
			// matching below work across file boundaries.
			final DMPoint[] dmPointArray = dmData[i].getDmPointArray(CLASS_CODE_7312);
			if (dmPointArray != null) {
				
				//配列にあるすべての点(E5)のループ
				for (int j = 0; j < dmPointArray.length; j++) {
					dmPointList.add(dmPointArray[j]);
				}
			}
		}

		// 点(E5)の配列に変換する
		final DMPoint[] dmPoint = DMPointUtil.systemArraycopy(dmPointList);
		// A null array is taken to mean no class 7312 point was found, and nothing further is
		// done.
		if (dmPoint == null) {
			landReport.report(4, "入力のDMファイルに分類コード7312の点(E5)がありません");
			return;
		}
		
		Chk.wrt("DMFromFolderToFolder27Action::process04 dmPoint.length = " + dmPoint.length);

		landReport.report(3, "入力のDMファイルに分類コード7312の点(E5)の総数 = " + Fmt.insertComma(dmPoint.length));
		appMediator.showReportLastRow();

		//メモリの使用状況を表示する
		appMediator.updateMemoryStatus();

		// 異常な点(E5)がないかを確認する
		{
			// 異常な点(E5)が一つでも見つかったか？
			boolean foundDmError = false;

			//すべての点(E5)のループ
			for (int i = 0; i < dmPoint.length; i++) {
				// Any point with an elevation at or below -999 is recorded in traceInfo; the loop
				// keeps going so that every such point is listed before the action stops.
				if (dmPoint[i].getCoordZ() <= -999) {
					
					/**対象の点(E5)*/
					final String message = "標高値が異常な点(E5)" + " " + dmPoint[i].getDmData().getFileName();
					
					final Point3d coordinate = dmPoint[i].createPoint3d();
					
					/**処理番号*/
					consecutiveChecked++;

					traceInfo.addInfo(consecutiveChecked, message, coordinate, coordinate);
					foundDmError = true;
				}
			}
			
			//異常な点(E5)が一つでも見つかったらここで終了する
			if (foundDmError) {
				// Stopping here means no LAS file is read and no DM file is saved while even one
				// such point remains.
				return;
			}
		}

		// LASを読み込む前の準備
		final DataSet[] dataSet = new DataSet[dmPoint.length];
		// Each DataSet keeps the point's original coordinates, so later distance checks and trace
		// lines use the position from before any move.
		for (int i = 0; i < dmPoint.length; i++) {
			dataSet[i] = new DataSet(dmPoint[i]);
		}

		// LASを読み込む その間に距離を取得する
		if (!processOpenLas(lasFiles, dataSet, traceInfo, moveInfo)) {
			// A LAS read failure stops the action before any annotation is matched or any point
			// moved, so nothing is saved.
			return;
		}

		// 注記(E7)を特定する　その間に点(E5)に対応する注記(E7)を設定する。
		processIdentifyAnnotation(dmData, dataSet);
		
		// 移動
		processMove(dataSet, traceInfo, moveInfo);

		// 出力
		for (int i = 0; i < dmData.length; i++) {
			// Every input file is saved, moved points or not, under its own name in saveFolder.
			// The save writes dmData as it stands, which relies on the setXYZ and changeAnnotation
			// calls in processMove being visible through it.
			final String fileName = dmFiles[i].getName();
			final File saveFile = new File(saveFolder, fileName);
			DMWriteUtil.saveDmfile(dmData[i], saveFile, hasLicense, dmWriterOption, landReport);
		}
	}
	
	/**
	 * LASの点データを読み込みことで、点と点までの距離を取得する
	 * その場で計算する
	 * 
	 * @param lasFiles lasファイルの一覧
	 * @param dataSet 点(E5)の情報＋LAS点群に記録される最近傍の点
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 * @return true=読み込みに成功 false=エラー等があった
	 */
	private boolean processOpenLas(File[] lasFiles, DataSet[] dataSet, CheckInfo traceInfo, CheckInfo moveInfo) {
		
		//実行状況
		for (int i = 0; i < lasFiles.length; i++) {
			// The measure fields only feed the progress display; measureCountAll is reset per file
			// and then set to that file's point count.
			measureString0 = "リード" + " " + (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName();
			measureString1 = null;
			measureCountAll = 0;
			
			/**TINのタイル（使用しない）*/
			final TriPointTile triPointTile = null;
			
			//LASファイルを読み込む
			final LandFrame landFrame = appMediator.getLandFrame();
			// LAS files are read one at a time, and the DataSet array outlives each file, so a
			// point's nearest neighbour is the closest across all files, not within one.
			final LASData lasData = LASReaderUtil.readLasFile(lasFiles[i], triPointTile, landReport, false, landFrame);
			if (lasData == null) {
				ErrorLog.println("DMFromFolderToFolder27Action::processOpenLas lasData is null for " + lasFiles[i].getAbsolutePath());
				return false;
			}
			
			/**すべての点群*/
			final LASPoint[] lasPoint = lasData.getLasPoint();
			// Each LAS point is compared with every E5 point, so the work grows as LAS points
			// times E5 points. A file with no point array adds nothing but does not fail.
			if (lasPoint != null) {

				//実行状況
				measureCountAll += lasPoint.length;
				
				//すべてのLAS点群のループ
				for (int j = 0; j < lasPoint.length; j++) {
					//実行状況
					measureString1 = new StringBuilder().append(j + 1).append(" / ").append(lasPoint.length).toString();
					
					for (int k = 0; k < dataSet.length; k++) {
						dataSet[k].processLasCoordinate(lasPoint[j].x, lasPoint[j].y, lasPoint[j].z);
					}
				}
				
				//画面更新
				appMediator.showReportLastRow();
				
				//メモリの使用状況を表示する
				appMediator.updateMemoryStatus();
			}
		}
	
		//最近傍の設定が完了し、処理するのに必要な準備は整った
		
		//実行状況
		super.measureResetStringAndCount();
		
		// The judgement uses horizontal distance and elevation difference as two separate limits,
		// both inclusive. For example, with limits 0.5 and 0.2, a nearest point 0.3 away
		// horizontally and 0.25 higher fails because 0.25 > 0.2.
		final double horizontalDistance = this.dmFromFolderToFolder27Dialog.getHorizontalDistance();
		final double altitudeDifference = this.dmFromFolderToFolder27Dialog.getAltitudeDifference();
		
		for (int i = 0; i < dataSet.length; i++) {
			final double dist = dataSet[i].getHorizontalDistance();
			final double diff = dataSet[i].getAltitudeDifference();
			
			//判定する
			if (dist <= horizontalDistance && diff <= altitudeDifference) {
				// The judgement is stored so that processMove does not compare against the dialog
				// limits again.
				dataSet[i].setJudgement(true);
			}
			else {
				dataSet[i].setJudgement(false);
			}
		}
		
		return true;
	}
	
	/**
	 * 点(E5)に対応する注記(E7)を特定する
	 * 
	 * @param dmData すべてのdmデータ
	 * @param dataSet 特定すべき点(E5)の情報
	 */
	private void processIdentifyAnnotation(DMData[] dmData, DataSet[] dataSet) {
		// Only class 7312 annotations whose text passes isFloatNumberWithDot are candidates, since
		// their text is parsed as an elevation below.
		final ArrayList<DMAnnotation> dmAnnotationArrayList = new ArrayList<>();
		
		//読み込んだdmファイルのループ
		for (int i = 0; i < dmData.length; i++) {
			final DMAnnotation[] dmAnnotationArray = dmData[i].getDmAnnotationArray();
			if (dmAnnotationArray != null) {
				
				//配列にあるすべての注記(E7)のループ
				for (int j = 0; j < dmAnnotationArray.length; j++) {
					
					//分類コード 7312 であることを条件に
					//数字であることを条件に
					if (dmAnnotationArray[j].getClassCode() == CLASS_CODE_7312 &&
							StringUtil.isFloatNumberWithDot(dmAnnotationArray[j].getAnnotation())) {
						dmAnnotationArrayList.add(dmAnnotationArray[j]);
					}
				}
			}
		}

		// 注記(E7)の配列に変換する
		final DMAnnotation[] dmAnnotation = DMAnnotationUtil.systemArraycopy(dmAnnotationArrayList);
		// Returning here leaves every DataSet without an annotation; processMove still moves the
		// points and skips the annotation step.
		if (dmAnnotation == null) {
			landReport.report(4, "入力のDMファイルに分類コード7312の注記(E7)がありません");
			return;
		}
		
		Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation dmAnnotation.length = " + dmAnnotation.length);

		// 点(E5)から注記(E7)までの取得する距離を取得する
		final double distanceFromPointToAnnotation = this.dmFromFolderToFolder27Dialog.getDistanceFromPointToAnntation();

		// Comparing squared distances avoids a square root per pair. For example, a limit of 2.0
		// gives 4.0, and an annotation offset by dx 1.5 and dy 1.0 gives 3.25, which passes.
		final double distanceFromPointToAnnotationSquare = distanceFromPointToAnnotation * distanceFromPointToAnnotation;

		/**対応する注記(E7)を特定できた点(E5)の数*/
		int count = 0;
		
		
		//すべての点(E5)のループ
		for (int i = 0; i < dataSet.length; i++) {
			
			//その点(E5)の座標値を取得する
			final Point3d point = dataSet[i].createPoint3dSrc();
			
			// Matching is greedy in DataSet order: each point takes the first annotation in array
			// order that is near enough and has a close enough value, even if a later one is
			// closer.
			for (int j = 0; j < dmAnnotation.length; j++) {
				if (dmAnnotation[j] == null) {
					//既に他の点(E5)に対応付けられた注記(E7)はnullになっている
					continue;
				}
				//二乗距離の計算
				final double dx = dmAnnotation[j].getCoordX() - point.x;
				final double dy = dmAnnotation[j].getCoordY() - point.y;
				final double dist = dx * dx + dy * dy;
				
				// Only X and Y are used for this distance; the elevation is checked through the
				// annotation text instead.
				if (dist > distanceFromPointToAnnotationSquare) {
					continue;
				}
				
				//注記(E7)の文字列の数値と点(E5)の標高を比べる
				final String string = dmAnnotation[j].getAnnotation();
				// The annotation's number is compared with the point's elevation from before any
				// move, because createPoint3dSrc returns the stored source coordinates.
				final double coordZ = StringUtil.parseDouble(string);
				final double coordZdif = point.z;
				// The tolerance is strict: text "12.34" against an elevation of 12.30 differs by
				// 0.04 and matches, while a difference of exactly 0.06 does not.
				if (Math.abs(coordZ - coordZdif) < ZERO_POINT_ZERO_SIX) {
					Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation match ii = " + i + " E5 " + coordZdif + " E7 " + string);
					dataSet[i].setDmAnnotation(dmAnnotation[j]);
					// Setting the slot to null claims the annotation, so no other point can be
					// paired with it.
					dmAnnotation[j] = null;
					count++;
					break;
				}
			}
		}

		Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation distanceFromPointToAnntation1 = " + distanceFromPointToAnnotation + " count = " + count + " / " + dataSet.length);

		// count includes points whose judgement is false; those keep their annotation but are
		// never moved.
		landReport.report(3, "点(E5)について、対応する注記(E5)が特定できた数 " + count + " / " + dataSet.length);
	}
	
	/**
	 * 移動する 
	 * traceInfo、moveInfoの出力を行う
	 * 
	 * @param dataSet 情報
	 * @param traceInfo トレース記録
	 * @param moveInfo 移動量の記録
	 */
	private void processMove(DataSet[] dataSet, CheckInfo traceInfo, CheckInfo moveInfo) {
		
		// Both switches work on their own: either one, both or neither may apply to each paired
		// annotation.
		final boolean isUpdateAnnotationString = this.dmFromFolderToFolder27Dialog.isUpdateAnnotationString();
		final boolean isUpdateAnnotationCoordinate = this.dmFromFolderToFolder27Dialog.isUpdateAnnotationCoordinate();
		
		//移動する 判定する
		for (int i = 0; i < dataSet.length; i++) {
			final double dist = dataSet[i].getHorizontalDistance();
			final double diff = dataSet[i].getAltitudeDifference();
			
			/**追加の情報*/
			String addInfo = "";
			//追加の情報に水平距離を追加
			addInfo += " " + "水平距離=" + Fmt.fmt(dist, 3);
			//追加の情報に標高差を追加
			addInfo += " " + "標高差=" + Fmt.fmt(diff, 3);
			
			/** 移動前のLINE */
			final Polyline3d beforeLine = dataSet[i].createPolyline3d();
			
			/** 移動前の点 */
			final Point3d beforePoint = dataSet[i].createPoint3dSrc();
			
			// Trace and move entries are numbered i + 1, the point's position in the combined
			// array across all files. A judged point is set to its nearest LAS coordinates,
			// including Z, and the move is written to moveInfo with the line from old to new
			// position.
			if (!dataSet[i].getJudgement()) {
				//移動なし
				traceInfo.addInfo(i + 1, "移動なし" + addInfo, beforeLine, beforePoint, beforeLine);
			}
			else {
				/** 移動前の情報 */
				final Point3d srcPoint3d = dataSet[i].createPoint3dSrc();
				
				/** 移動後の情報 */
				final Point3d dstPoint3d = dataSet[i].createPoint3dDst();

				//移動する
				dataSet[i].getDmPoint().setXYZ(dstPoint3d.x, dstPoint3d.y, dstPoint3d.z, false);
				
				//情報を保存する
				moveInfo.addInfo(i + 1, "点(E5)の移動" + addInfo, beforeLine, beforePoint, beforeLine);
			
				//対応する注記（E7）を取得する
				final DMAnnotation dmAnnotation = dataSet[i].getDmAnnotation();
				
				//文字列を直す
				if (dmAnnotation != null) {
					// The old text is captured before changeAnnotation so the moveInfo entry can
					// show both strings.
					final String oldString = dmAnnotation.getAnnotation();
					
					//移動前の注記(E7)の座標値
					final Point3d srcAnnotation = dmAnnotation.createPoint3d();
					
					// The annotation is shifted by the point's horizontal offset only. For
					// example, a point moving from (10, 20) to (10.3, 19.8) moves its annotation
					// by +0.3 in X and −0.2 in Y, and the annotation's own Z stays as it was.
					final double diffX = dstPoint3d.x - srcPoint3d.x;
					
					final double diffY = dstPoint3d.y - srcPoint3d.y;
					
					final Point3d tmpAnnotation = dmAnnotation.createPoint3d();
					
					//座標値 値により切り替える
					if (isUpdateAnnotationCoordinate) {
						// The last two arguments to setXYZ are passed as false and null; their
						// effect is defined in DMAnnotation.
						dmAnnotation.setXYZ(tmpAnnotation.x + diffX, tmpAnnotation.y + diffY, tmpAnnotation.z, false, null);
					}
					
					//文字列 値により切り替える
					final String newString = Fmt.fmt(dstPoint3d.z, DECIMAL_PLACE_1);
					// The new text is the moved point's elevation formatted by Fmt.fmt with 1 as
					// the digit count, and it is built even when the string switch is off because
					// the trace entry below uses it.
					if (isUpdateAnnotationString) {
						dmAnnotation.changeAnnotation(newString);
						
						Chk.wrt("DMFromFolderToFolder27Action::processMove ii = " + i + " string = " + oldString + " -> " + newString);
					}
					
					//注記に対して処理が発生した場合は、その内容を確認できるようにトレースを保存する。
					if (isUpdateAnnotationString || isUpdateAnnotationCoordinate) {
						// When only the text changes, the after position equals the before
						// position, so the trace line has zero length.
						final Point3d afterAnnotation = dmAnnotation.createPoint3d();
						final Polyline3d afterLine = new Polyline3d(2);
						afterLine.add(srcAnnotation);
						afterLine.add(afterAnnotation);

						String string = "注記(E7)の変更";
						string += " " + "「" + oldString  + "]";
						string += " " + "->";
						string += " " + "「" + newString  + "]";

						moveInfo.addInfo(i + 1, string, afterLine, afterAnnotation, afterLine);
					}
				}
			}
		}
	}

	/**
	 * 作業用クラス LASの点群を読み込むのと並行して、距離を求めておく。
	 * これに合わせて点が移動する
	 */
	private class DataSet {

		/** 点(E5)の元の情報 */
		private final DMPoint dmPoint;
		
		/** 点(E5)の座標値X 移動前の情報 */
		private final double srcX;
		
		/** 点(E5)の座標値Y 移動前の情報 */
		private final double srcY;
		
		/** 点(E5)の座標値Z 移動前の情報 */
		private final double srcZ;

		/** LAS3次元点群のX */
		private double nearX;
		
		/** LAS3次元点群のY */
		private  double nearY;
		
		/** LAS3次元点群のZ */
		private double nearZ;
		
		/**点とLAS点群との二乗距離*/
		private double distance2 = Double.MAX_VALUE;

		/**判定結果*/
		private boolean judgement;
		
		/**
		 * 新しくインスタンスを作成する 
		 * 元のdmPointを保持する
		 * 
		 * @param dmPoint 特定すべき点(E5)
		 */
		DataSet(DMPoint dmPoint) {
			// The DMPoint is held by reference; processMove later calls setXYZ on it, while srcX,
			// srcY and srcZ keep the values copied here.
			this.dmPoint = dmPoint;
			
			this.srcX = dmPoint.getCoordX();
			this.srcY = dmPoint.getCoordY();
			this.srcZ = dmPoint.getCoordZ();
		}
		
		/**
		 * @return 元のDMPoint
		 */
		DMPoint getDmPoint() {
			return this.dmPoint;
		}
		
		/**
		 * LASの点群の座標値を使い、点とLAS点群との二乗距離、最近傍を求める
		 * 
		 * @param nearX
		 * @param nearY
		 * @param nearZ
		 */
		void processLasCoordinate(double nearX, double nearY, double nearZ) {
			
			//すべての点群について二乗距離を求める
			final double x = nearX - srcX;
			final double y = nearY - srcY;
			final double z = nearZ - srcZ;
			// The nearest neighbour is chosen by full 3D squared distance. For example, from (0,
			// 0, 10), a LAS point at (3, 4, 10) gives 25, and a later point at (1, 1, 12) gives 1
			// + 1 + 4 = 6 and replaces it.
			final double distance2 = x * x + y * y + z * z;
			
			// Strict less-than keeps the first LAS point seen when two are equally close.
			// distance2 starts at Double.MAX_VALUE, so the first LAS point always replaces the
			// start value.
			if (distance2 < this.distance2) {
				this.nearX = nearX;
				this.nearY = nearY;
				this.nearZ = nearZ;
				this.distance2 = distance2;
			}
		}
		
		/**
		 * 水平距離を返す 
		 * 前提として、最近傍が見つかっていること
		 * 
		 * @return 水平距離を返す
		 */
		double getHorizontalDistance() {
			// Measured from the stored source coordinates to the nearest point, so the value does
			// not change after processMove moves the DMPoint.
			final double x = nearX - srcX;
			final double y = nearY - srcY;
			final double distance = x * x + y * y;
			return Math.sqrt(distance);
		}
		
		/**
		 * 標高差を返す 
		 * 前提として、最近傍が見つかっていること
		 * 
		 * @return 標高差を返す
		 */
		double getAltitudeDifference() {
			// The absolute value makes the altitude limit apply the same way above and below the
			// point.
			return Math.abs(nearZ - srcZ);
		}

		/**
		 * 引きがねとなる判定を保存する
		 * 
		 * @param judgement
		 */
		void setJudgement(boolean judgement) {
			this.judgement = judgement;
		}

		/**
		 * 引きがねとなる判定を返す
		 * 
		 * @return 判定をそのまま返す
		 */
		boolean getJudgement() {
			return this.judgement;
		}
		
		/**
		 * 移動前の情報
		 * 
		 * @return 移動前の3次元点
		 */
		Point3d createPoint3dSrc() {
			// A new Point3d is built on each call, so callers may change it without touching this
			// DataSet.
			return new Point3d(this.srcX, this.srcY, this.srcZ);
		}							
		
		/**
		 * 移動後の情報
		 * 
		 * @return 移動後の3次元点
		 */
		Point3d createPoint3dDst() {
			// The destination is exactly the nearest LAS coordinate, so a moved point takes on
			// that LAS point's elevation.
			return new Point3d(this.nearX, this.nearY, this.nearZ);
		}							
		
		/**
		 * 移動前と移動後のLINEを取得する
		 * 
		 * @return 移動前と移動後のLINE
		 */
		Polyline3d createPolyline3d() {
			// The line has two vertices, source then nearest, and is used as the trace geometry
			// whether or not the point is moved.
			final Polyline3d result = new Polyline3d(2);

			result.add(this.srcX, this.srcY, this.srcZ);
			result.add(this.nearX, this.nearY, this.nearZ);
			
			return result;
		}							
		
		/** この点(E5)に対応する注記(E7) */
		private DMAnnotation dmAnnotation = null;
		
		/**
		 * この点(E5)に対応する注記(E7)を保存する
		 * 
		 * @param dmAnnotation 保存すべき注記(E7)
		 */
		void setDmAnnotation(DMAnnotation dmAnnotation) {
			// Set only by processIdentifyAnnotation; a null value makes processMove skip the
			// annotation update for this point.
			this.dmAnnotation = dmAnnotation;
		}
		
		/**
		 * この点(E5)に対応する注記(E7)を返す
		 * 
		 * @return この点(E5)に対応する注記(E7)を返す
		 */
		DMAnnotation getDmAnnotation() {
			return this.dmAnnotation;
		}
	}
}
