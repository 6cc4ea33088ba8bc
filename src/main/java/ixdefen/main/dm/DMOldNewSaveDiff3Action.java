/*
 * Compares DM map files pairwise between a target folder and a reference folder, and for each side
 * writes a DM file holding the elements that the other side lacks. processDialog or
 * processDialogForBatch must run first, because process00 and every step below it read the dialog
 * field for folders and options. The numbered steps then check the folders, list the DM files,
 * pair files by name regardless of case, read both files of a pair, and run process08 in each
 * requested direction. process08 groups reference elements under keys from processCreateKey and
 * matches target polylines through LineSubtract and point-like records through PointChecker. It
 * sorts the elements it examines into a same list and a diff list; only the diff list is cloned
 * into a fresh DMData by processCopyElements and written by DMWriter.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class DMOldNewSaveDiff3Action extends WelraTroAction {

	private static final long	serialVersionUID = 1L;
	private static final String MENU_NAME = "DMとDMを比較(CityGML)";

	/**
	 * Tolerance on the difference in 2D length between a target polyline and its single matching
	 * reference piece, in the data's own length units; a difference of 0.0005 counts as the same
	 * line, 0.002 does not.
	 */
	private static final double LENGTH_1_MM = 1.0e-3;
	/**
	 * Angle tolerance passed to DMDirection.isSamePointsAngle when the dialog selects the
	 * one-degree option for direction records.
	 */
	private static final double	DEGREE_ONE = 1.0;
	private static final double	DEGREE_FIVE = 5.0;
	
	/**
	 * Created lazily on the first dialog call and reused afterwards; the comparison steps and
	 * processCreateKey read their options from it, so it must exist before process00 runs.
	 */
	private DMOldNewSaveDiff3Dialog dmOldNewSaveDiff3Dialog;

	/****************************
	 * コンストラクタ
	 */
	public DMOldNewSaveDiff3Action(boolean isOptionEnabled,AppMediator appMediator) {
		super(MENU_NAME,isOptionEnabled,appMediator);
	}

	/**
	 * ライセンスの確認
	 */
	private void processCheckLicense() {

		// Only ever sets the inherited flag to true, so a license found once stays in effect for
		// this action's lifetime.
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}

	/******************************
	 * 実行ダイアログ
	 */
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		// Without a license the run still goes ahead; the flag later makes DMWriter write in
		// simple mode.
		if (!hasLicense) {
			String message = "ライセンスが設定されていないので一部の情報しか保存しません";
			appMediator.showWarningDialog(MENU_NAME,message);
		}

		String clsName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls just re-initialize the
		// existing instance so earlier choices are refreshed rather than rebuilt.
		if (dmOldNewSaveDiff3Dialog == null) {
			dmOldNewSaveDiff3Dialog = new DMOldNewSaveDiff3Dialog(MENU_NAME,clsName,null,appMediator);
			dmOldNewSaveDiff3Dialog.initialize();
			dmOldNewSaveDiff3Dialog.pack();
			dmOldNewSaveDiff3Dialog.setLocationToCenter(landFrame);
		}
		else {
			dmOldNewSaveDiff3Dialog.initialize();
		}

		dmOldNewSaveDiff3Dialog.setVisible(true);

		// Returns false when the user cancels, which the caller takes as a signal not to run
		// process00.
		if (!dmOldNewSaveDiff3Dialog.isOK()) return false;

		return true;
	}
	
	/******************************
	 * バッチ時に実行オプションダイアログをセットアップする
	 */
	public void processDialogForBatch(File fileIni,Reportable report) {
		
		processCheckLicense();

		String clsName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Batch setup mirrors processDialog but never shows the dialog; its options come from the
		// given ini file instead of user input.
		if (dmOldNewSaveDiff3Dialog == null) {
			dmOldNewSaveDiff3Dialog = new DMOldNewSaveDiff3Dialog(MENU_NAME,clsName,fileIni,appMediator);
			dmOldNewSaveDiff3Dialog.initialize();
			dmOldNewSaveDiff3Dialog.pack();
			dmOldNewSaveDiff3Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog is first pointed at the new ini file so that initialize loads that
			// file's settings rather than the previous run's.
			dmOldNewSaveDiff3Dialog.updateIni(true,fileIni);
			dmOldNewSaveDiff3Dialog.initialize();
		}
		return;
	}

	/****************************
	 * メイン処理
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo info,CheckInfo refPrm,Rect3d refBBox) {

		// Always returns true; failures along the way are reported through landReport instead of
		// through the return value.
		process01(info,refPrm,refBBox);
		return true;
	}

	/**
	 * メイン処理
	 */
	private void process01(CheckInfo info,CheckInfo refPrm,Rect3d refBBox) {

		// A missing license is only reported at level 4; processing continues with reduced output.
		if (!hasLicense) {
			landReport.report(4,menuName + " - ライセンスが設定されていません");
		}
		
		process02(info,refPrm,refBBox);
		return;
	}
	
	/**
	 * メイン処理
	 */
	private void process02(CheckInfo info,CheckInfo refPrm,Rect3d refBBox) {

		// Each option is echoed to the report for the record only; processCreateKey and
		// processCheckPoint read the same flags straight from the dialog again.
		boolean diffRegionClass = dmOldNewSaveDiff3Dialog.isDiffRegionClass();
		landReport.report(3,"地域分類 = " + diffRegionClass);
		boolean diffInfoClass = dmOldNewSaveDiff3Dialog.isDiffInfoClass();
		landReport.report(3,"情報分類 = " + diffInfoClass);
		boolean diffLayerLevel = dmOldNewSaveDiff3Dialog.isDiffLayerLevel();
		landReport.report(3,"階層レベル = " + diffLayerLevel);
		boolean diffRealDataKind = dmOldNewSaveDiff3Dialog.isDiffRealDataKind();
		landReport.report(3,"実データ区分 = " + diffRealDataKind);

		boolean diffPreciseKind = dmOldNewSaveDiff3Dialog.isDiffPreciseKind();
		landReport.report(3,"精度区分 = " + diffPreciseKind);
		boolean diffAnnotationKind = dmOldNewSaveDiff3Dialog.isDiffAnnotationKind();
		landReport.report(3,"注記区分 = " + diffAnnotationKind);
		boolean diffShiftKind = dmOldNewSaveDiff3Dialog.isDiffShiftKind();
		landReport.report(3,"転位区分 = " + diffShiftKind);

		boolean diffHidden = dmOldNewSaveDiff3Dialog.isDiffHidden();
		landReport.report(3,"間断区分 = " + diffHidden);

		boolean diffAttribute = dmOldNewSaveDiff3Dialog.isDiffAttribute();
		landReport.report(3,"属性数値 = " + diffAttribute);
		boolean diffAttributeClassification = dmOldNewSaveDiff3Dialog.isDiffAttributeClassification();
		landReport.report(3,"属性区分 = " + diffAttributeClassification);
		boolean diffAttributeDataFormat = dmOldNewSaveDiff3Dialog.isDiffAttributeDataFormat();
		landReport.report(3,"属性データの書式 = " + diffAttributeDataFormat);

		boolean diffDateGet = dmOldNewSaveDiff3Dialog.isDiffDateGet();
		landReport.report(3,"取得年月 = " + diffDateGet);
		boolean diffDateUpdate = dmOldNewSaveDiff3Dialog.isDiffDateUpdate();
		landReport.report(3,"更新の取得年月 = " + diffDateUpdate);
		boolean diffDateDelete = dmOldNewSaveDiff3Dialog.isDiffDateDelete();
		landReport.report(3,"消去年月 = " + diffDateDelete);

		boolean diffFreeSpace = dmOldNewSaveDiff3Dialog.isDiffFreeSpace();
		landReport.report(3,"空き領域 = " + diffFreeSpace);

		// These three flags choose how direction records (type 6) are matched; processCheckPoint
		// applies them in the order same coordinate, then one degree, then five degrees.
		boolean isTypeE6SameCoordinate   = dmOldNewSaveDiff3Dialog.isTypeE6SameCoordinate();
		boolean isTypeE6DegreeLessThanOne  = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanOne();
		boolean isTypeE6DegreeLessThanFive = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanFive();
		
		landReport.report(3,"方向を示す座標が同じ = " + isTypeE6SameCoordinate);
		landReport.report(3,"方向を示す座標の角度の差が１度以下 = " + isTypeE6DegreeLessThanOne);
		landReport.report(3,"方向を示す座標の角度の差が5度以下 = " + isTypeE6DegreeLessThanFive);

		process03(info,refPrm,refBBox);
	}
	
	/**
	 * 入力フォルダ(DF)・参照フォルダ(DF)、保存フォルダ(対象を保存・参照以外を保存 DF) を調べる。総当たりで処理する。
	 */
	private void process03(CheckInfo info,CheckInfo refPrm,Rect3d refBBox) {

		// 入力フォルダ(DF)の存在を確認
		String strDirTarget = dmOldNewSaveDiff3Dialog.getOpenDmTarget();
		// The input and reference folders are mandatory, and a missing one stops the run with a
		// level 4 report.
		File dirTarget = new File(strDirTarget);
		if (!dirTarget.exists()) {
			landReport.report(4,dirTarget.getAbsolutePath() + " フォルダがありません");
			return;
		}

		// 参照フォルダ(DF)の存在を確認
		String strDirRefer = dmOldNewSaveDiff3Dialog.getOpenDmRefer();
		File dirRefer = new File(strDirRefer);
		if (!dirRefer.exists()) {
			landReport.report(4,dirRefer.getAbsolutePath() + "フォルダがありません");
			return;
		}

		// 保存フォルダ(対象を保存 DF)の存在を確認
		File dirSaveTarget = null;
		// A null or empty save path is allowed and means the target-side comparison is skipped;
		// only a path that is given but missing aborts.
		String strDirSaveTarget = dmOldNewSaveDiff3Dialog.getSaveDmTarget();
		if (strDirSaveTarget != null && strDirSaveTarget.length() > 0) {
			dirSaveTarget = new File(strDirSaveTarget);
			if (!dirSaveTarget.exists()) {
				landReport.report(4,dirSaveTarget.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		// 保存フォルダ(参照以外を保存 DF)の存在を確認
		File dirSaveRefer = null;
		// Same rule for the reference side: no path means the reference-side diff is never
		// computed or written.
		String strDirSaveRefer = dmOldNewSaveDiff3Dialog.getSaveDmRefer();
		if (strDirSaveRefer != null && strDirSaveRefer.length() > 0) {
			dirSaveRefer = new File(strDirSaveRefer);
			if (!dirSaveRefer.exists()) {
				landReport.report(4,dirSaveRefer.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		process04(dirTarget,dirRefer,dirSaveTarget,dirSaveRefer,info,refPrm);
	}
	
	/**
	 * DMファイルの有無を確認
	 */
	private void process04(File dirTarget,File dirRefer,File dirSaveTarget,File dirSaveRefer,CheckInfo info,CheckInfo refPrm) {
		
		// A null or empty listing in either folder ends the run, since there is nothing to pair.
		File[] dmTargetArray = DMFileUtil.listupDmFiles(dirTarget,landReport);
		if (dmTargetArray == null || dmTargetArray.length == 0) {
			landReport.report(4,dirTarget.getAbsolutePath() + " フォルダにはDMファイルがありません");
			return;
		}

		// 参照フォルダのDMファイルを調べる
		File[] dmReferArray = DMFileUtil.listupDmFiles(dirRefer,landReport);
		if (dmReferArray == null || dmReferArray.length == 0) {
			landReport.report(4,dirRefer.getAbsolutePath() + " フォルダにはDMファイルがありません");
			return;
		}
		
		// Updates the inherited progress fields so the caller can show, for example, "3 / 10
		// name.dm" while the third of ten files is processed.
		measureCountAll = dmTargetArray.length;
		for (int ii = 0; ii < dmTargetArray.length; ++ii) {
			measureCountCurrent = ii;
			measureString0 = (ii+1) + " / " + dmTargetArray.length + " " + dmTargetArray[ii].getName();
			process05(dmTargetArray[ii],dirRefer,dmReferArray,dirSaveTarget,dirSaveRefer,info,refPrm);
		}
	}
	
	/**
	 * DMファイルの中から参照ファイルを探す
	 */
	private void process05(File dmTargetFile,File dirRefer,File[] dmReferArray,File dirSaveTarget,File dirSaveRefer,CheckInfo info,CheckInfo refPrm) {

		String targetName = dmTargetFile.getName();
		
		// Linear search over the reference listing; the first name equal to the target name
		// ignoring case is used, so A.DM pairs with a.dm.
		for (int ii = 0; ii < dmReferArray.length; ++ii) {
			String referName = dmReferArray[ii].getName();
			if (referName.compareToIgnoreCase(targetName) != 0) continue;

			// The early return after the first match means a second file with the same name in
			// another case is never compared.
			process06(dmTargetFile,dmReferArray[ii],dirSaveTarget,dirSaveRefer,info,refPrm); // 一致した
			return;
		}

		// 一度も一致しなかった
		landReport.report(4,"フォルダ " + dirRefer.getAbsolutePath() + " には " + targetName + " がありません");
	}
	
	/**
	 * 2つの独立したDMファイルを処理する
	 */
	private void process06(File dmTargetFile,File dmReferFile,File dirSaveTarget,File dirSaveRefer,CheckInfo info,CheckInfo refPrm) {
		
		// 入力ファイルを読み込み
		DMData targetDmData = DMReadAction.createDmData(dmTargetFile,appMediator);
		// A file that cannot be read skips just this pair; the loop in process04 moves on to the
		// next target file.
		if (targetDmData == null) return;
		
		// 参照ファイルを読み込み
		DMData referDmData = DMReadAction.createDmData(dmReferFile,appMediator);
		if (referDmData == null) return;

		// チェックラインを作成
		Rect3d bbox = targetDmData.getBoundingBox();
		// The check line is the outline of the target's bounding box, registered in info so the
		// result list shows which file each comparison belongs to.
		Polyline3d line = bbox.createPolyline3dBox1();
		Point3d refPoint = bbox.createPoint3d();
		
		// チェックラインをセットする
		++consecutiveChecked;
		info.addInfo(consecutiveChecked,"比較 " + targetDmData.getFileName(),line,refPoint,line);

		process07(targetDmData,referDmData,dirSaveTarget,dirSaveRefer,info,refPrm);
	}

	/**
	 * ２つのDMファイルを処理する
	 */
	private void process07(DMData targetDmData,DMData referDmData,File dirSaveTarget,File dirSaveRefer,CheckInfo info,CheckInfo refPrm) {

		// 結果表示をする
		landReport.report(2,"");
		landReport.report(3,"対象DMデータファイル(入力) : " + targetDmData.getFullName());
		landReport.report(3,"参照DMデータファイル(入力) : " + referDmData.getFullName());

		// 保存確認
		if (dirSaveTarget != null) {
			
			// The target-side comparison runs only when a target save folder was given; it finds
			// target elements with no equal in the reference.
			ArrayList targetSameList = new ArrayList();
			ArrayList targetDiffList = new ArrayList();
			process08(targetDmData,referDmData,targetSameList,targetDiffList,info); // 対象に対して

			// Record-format flags are taken from the source file so the written diff file keeps
			// the same layout as the file it came from.
			boolean is3DRecord   		= targetDmData.getContourIs3DRecord();
			boolean isHasCoordRecord  	= targetDmData.getPointHasCoordRecord();
			boolean isZeroTypicalPoint  = targetDmData.getTypicalPointZero();
			boolean isAttributeValueSpace = targetDmData.getAttributeValueSpace();

			if (targetDiffList.isEmpty()) {
				landReport.report(3,"対象について、参照にない要素はありません");
			}
			else {
				// createForTin gives an empty DMData carrying the source's settings; the diff
				// elements are cloned into it so the original data stays untouched.
				DMData targetDiffData = targetDmData.createForTin();
				processCopyElements(targetDiffList,targetDiffData,null);
				
				int outputCount = targetDiffData.getElementCount();
				
				// The output keeps the input's file name inside the save folder, so an existing
				// file of that name there is overwritten by the writer.
				File saveFile = new File(dirSaveTarget,targetDmData.getFileName());
				String saveName = saveFile.getAbsolutePath();
				
				DMWriter dmWriter = new DMWriter(targetDiffData,is3DRecord,isHasCoordRecord,isZeroTypicalPoint,isAttributeValueSpace);
				// Passed to the writer as 1 when the source was read as extended DM and 0
				// otherwise.
				int extendDmFlag = targetDmData.isFromExtendDm() ? 1 : 0;
				boolean isOutputSimple = (hasLicense) ? false : true;
				boolean success = dmWriter.writeDmFile(saveName,extendDmFlag,landReport,isOutputSimple);
				if (!success) {
					String message = saveFile + " 保存できませんでした";
					landReport.report(3,message);
				}
				else {
					landReport.reportSave(saveFile,"要素数=" + Fmt.insertComma(outputCount));
				}
			}
		}

		// 保存確認
		if (dirSaveRefer != null) {
			
			ArrayList referSameList = new ArrayList();
			ArrayList referDiffList = new ArrayList();
			// The roles are swapped here: the reference is scanned against the target, so this
			// list holds reference elements that the target lacks.
			process08(referDmData,targetDmData,referSameList,referDiffList,info);  // 参照に対して

			boolean is3DRecord   		= referDmData.getContourIs3DRecord();
			boolean isHasCoordRecord  	= referDmData.getPointHasCoordRecord();
			boolean isZeroTypicalPoint  = referDmData.getTypicalPointZero();
			boolean isAttributeValueSpace = referDmData.getAttributeValueSpace();

			if (referDiffList.isEmpty()) {
				landReport.report(3,"参照について、対象にない要素はありません");
			}
			else {
				DMData referDiffData = referDmData.createForTin();
				processCopyElements(referDiffList,referDiffData,null);
				
				int outputCount = referDiffData.getElementCount();
				
				File saveFile = new File(dirSaveRefer,referDmData.getFileName());
				String saveName = saveFile.getAbsolutePath();
				
				DMWriter dmWriter = new DMWriter(referDiffData,is3DRecord,isHasCoordRecord,isZeroTypicalPoint,isAttributeValueSpace);
				int extendDmFlag = referDmData.isFromExtendDm() ? 1 : 0;
				boolean isOutputSimple = (hasLicense) ? false : true;
				boolean success = dmWriter.writeDmFile(saveName,extendDmFlag,landReport,isOutputSimple);
				if (!success) {
					String message = saveFile + " 保存できませんでした";
					landReport.report(3,message);
				}
				else {
					landReport.reportSave(saveFile,"要素数=" + Fmt.insertComma(outputCount));
				}
			}
		}
		
		return;
	}
		
	/**
	 * 2つのDMファイルを比較する
	 */
	public void process08(DMData targetDmData,DMData referDmData,ArrayList targetSameList,ArrayList targetDiffList,CheckInfo info) {
		
		// 線
		HashMap hashPoly = processCreateLineSubtract(referDmData);
		processCheckPolyline0(targetDmData,hashPoly,targetSameList,targetDiffList,info);
		
		// 点
		processCheckPoint(3,targetDmData,referDmData,info,targetSameList,targetDiffList);
		processCheckPoint(4,targetDmData,referDmData,info,targetSameList,targetDiffList);
		processCheckPoint(5,targetDmData,referDmData,info,targetSameList,targetDiffList);
		processCheckPoint(6,targetDmData,referDmData,info,targetSameList,targetDiffList); //方向点
		processCheckPoint(7,targetDmData,referDmData,info,targetSameList,targetDiffList); //文字列
	}
	
	/****************************
	 * 線の引き算
	 */
	private void processCheckPolyline0(DMData targetDmData,HashMap hashPoly,ArrayList targetSameList,ArrayList targetDiffList,CheckInfo info) {

		String targetName = targetDmData.getFileName();

		Object[] targetArray = targetDmData.getElementArray();
		// A null element array leaves both lists unchanged for polylines.
		if (targetArray == null) return; // 本来は無いはず

		int	targetSize = targetArray.length;
		for (int ii = 0; ii < targetSize; ++ii) {

			if (!(targetArray[ii] instanceof DMPolyline)) continue;

			DMPolyline targetPoly = (DMPolyline) targetArray[ii];
			// Deleted polylines are placed in neither list, so they never reach the saved diff
			// file.
			if (targetPoly.isDeleted()) continue;				// 削除はカウントしない

			String keyString = processCreateKey(targetPoly);
			LineSubtract polylineSubtract = (LineSubtract) hashPoly.get(keyString);
			// No reference line with the same key means the target line is new or changed in some
			// keyed attribute, so the whole line counts as a difference.
			if (polylineSubtract == null) {
				targetDiffList.add(targetPoly);
				Chk.wrt("DMOldNewSaveDiff3Action::processCheckPolyline0 no match element record");
				continue;
			}
			
			processCheckPolyline1(targetPoly,polylineSubtract,targetName,targetSameList,targetDiffList,info);
		}

		return;
	}

	/****************************
	 * 線が参照の線と同じかをチェック
	 */
	private void processCheckPolyline1(DMPolyline inPolyline,LineSubtract referSub,String targetName,ArrayList targetSameList,ArrayList targetDiffList,CheckInfo info) {
		
		int numCoord = inPolyline.getCount();
		// Polylines with zero or one vertex are dropped from both lists and therefore never
		// written.
		if (numCoord <= 1) {
			Chk.wrt("DMOldNewSaveDiff3Action::)processCheckPolyline1 skip coordN = " + numCoord);
			return;
		}

		double[] oldInX = inPolyline.getX();
		double[] oldInY = inPolyline.getY();
		double[] oldInZ = inPolyline.getZ();
		
		// ２頂点の構造線の場合は点なのでチェックから外す
		if (numCoord == 2) {
			// Two vertices at the same X and Y are treated as a point and skipped even if their Z
			// values differ; such a line also lands in neither list.
			if (oldInX[0] == oldInX[1] && oldInY[0] == oldInY[1]) {
				Chk.wrt("DMOldNewSaveDiff3Action::)processCheckPolyline1 skip coordN is two and same");
				return;
			}
		}
		
		ArrayList arraySubtract = new ArrayList();
		ArrayList arrayOneSame = new ArrayList(); // 同じ線はここに登録される
		boolean isCalcZ = true;
		// Subtracts the reference lines under this key from the target line, with Z included;
		// pieces left over land in arraySubtract, and a fully matched reference line lands in
		// arrayOneSame.
		boolean isSuccess = referSub.getSubtractPolyline(numCoord,oldInX,oldInY,oldInZ,isCalcZ,arraySubtract,arrayOneSame);
		// If the subtraction cannot be done, the line is conservatively treated as different.
		if (!isSuccess) {
			targetDiffList.add(inPolyline);
			return;
		}
		
		boolean isSame = false;
		// Any remaining piece means part of the target line is not covered by the reference, so
		// the line counts as different.
		if (arraySubtract.size() > 0) { // 線を引き算した結果線分が残った
			isSame = false;
		}
		else if (arrayOneSame.size() == 1) {		// 同じ線があった
			Polyline3d onePolyline = (Polyline3d) arrayOneSame.get(0); // 同じ線があった

			double length2DPart = onePolyline.getLength2D();
			double length2DAll = inPolyline.getLength2D();
			double difference = Math.abs(length2DPart - length2DAll);
			if (difference < LENGTH_1_MM) isSame = true;
		}
		
		// Falls through to the diff list whenever isSame stayed false, including when arrayOneSame
		// is empty or holds more than one line.
		if (isSame) {
			targetSameList.add(inPolyline);
			return;
		}
		
		Chk.wrt("DMOldNewSaveDiff3Action::processCheckPolyline1 different part for " + inPolyline.getClassCode());
		targetDiffList.add(inPolyline);
	}

	/**
	 * 点を検査する
	 * @param typeWanted レコード種別
	 * @param targetDmData 対象DMデータ
	 * @param referDmData　参照DMデータ
	 * @param info チェック線チェッカ
	 */
	private void processCheckPoint(int typeWanted,DMData targetDmData,DMData referDmData,CheckInfo info,ArrayList targetSameList,ArrayList targetDiffList) {

		// Built once per call from the reference elements of this record type only, keyed the same
		// way as the target tuples looked up below.
		HashMap hashPoly = processCreatePointChecker(typeWanted,referDmData);
		
		String targetName = targetDmData.getFileName();
		Object[] targetArray = targetDmData.getElementArray();

		boolean isSameCoordinate = dmOldNewSaveDiff3Dialog.isTypeE6SameCoordinate();
		boolean isDegreeOne = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanOne();
		boolean isDegreeFive = dmOldNewSaveDiff3Dialog.isTypeE6DegreeLessThanFive();

		int	targetSize = targetArray.length;

		for (int ii = 0; ii < targetSize; ++ii) {

			if (!(targetArray[ii] instanceof DMTuple)) continue;

			DMTuple targetTuple = (DMTuple) targetArray[ii];
			if (targetTuple.isDeleted()) continue;				// 削除はカウントしない

			// With process08 passing only 3 to 7, this switch always breaks; any other value would
			// skip every tuple.
			switch (typeWanted) {
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				break;
			default :
				Chk.wrt("DMOldNewSaveDiff3Action::processCheckPoint recordType=" + typeWanted);
				continue;
			}

			// Only tuples of the requested record type are classified here; the others wait for
			// their own call from process08.
			if (targetTuple.getRecordType() != typeWanted) continue;

			String keyString = processCreateKey(targetTuple);
			PointChecker pointChecker = (PointChecker) hashPoly.get(keyString);
			if (pointChecker == null) {
				targetDiffList.add(targetTuple);
				Chk.wrt("DMOldNewSaveDiff3Action::)processCheckPoint no match element record");
				continue;
			}

			// PointChecker returns the reference tuples it holds for this coordinate, or null when
			// it has none, in which case the target tuple counts as different.
			Object[] chkObj = pointChecker.pickSourceArray(targetTuple.getCoordX(),targetTuple.getCoordY(),targetTuple.getCoordZ());
			if (chkObj == null) {
				targetDiffList.add(targetTuple);
				continue;
			}

			boolean isHit = false;
			// Every candidate is checked without stopping early; one successful comparison is
			// enough to mark the tuple as the same.
			for (int jj = 0; jj < chkObj.length; ++jj) {
				switch (typeWanted) {
				// Record types 3 and 4 are both cast to DMArc and must have the same defining
				// points.
				case 3 :
				case 4 :
					Chk.wrt("DMOldNewSaveDiff3Action::processCheckPoint circle jj=" + jj);
					DMArc tuple4 = (DMArc) targetTuple;
					DMArc check4 = (DMArc) chkObj[jj];
					if (tuple4.isSamePoints(check4)) 			isHit = true;
					break;
				case 6 :	// 方向点
					DMDirection tuple6 = (DMDirection) targetTuple;
					DMDirection check6 = (DMDirection) chkObj[jj];
					// The dialog options are checked in a fixed order, so when several are set,
					// the exact-coordinate test wins over the one-degree test, and that one over
					// the five-degree test.
					if (isSameCoordinate) {
						if (tuple6.isSamePoints(check6))		isHit = true;
					}
					else if (isDegreeOne) {
						if (tuple6.isSamePointsAngle(check6,DEGREE_ONE)) isHit = true;
					}
					else if (isDegreeFive) {
						if (tuple6.isSamePointsAngle(check6,DEGREE_FIVE)) isHit = true;
					}
					else {
						ErrorLog.println("DMOldNewSaveDiff3Action::processCheckPoint unknown");
						// With none of the three options set, the whole method returns at once, so
						// this tuple and the rest of this type go into neither list.
						return;
					}
					break;
				case 7 :	// 文字タイプ
					DMAnnotation tupleT = (DMAnnotation) targetTuple;
					DMAnnotation checkT = (DMAnnotation) chkObj[jj];
					// Annotations (type 7) rely on DMAnnotation.isSame for the comparison.
					if (tupleT.isSame(checkT)) 					isHit = true;
					break;
				default :
					// Type 5 reaches here, so a type 5 tuple counts as the same as soon as at
					// least one candidate exists under its key; an empty candidate array leaves
					// isHit false.
					isHit = true;
					break;
				}
			}

			if (isHit) {
				targetSameList.add(targetTuple);
				continue;
			}

			targetDiffList.add(targetTuple);
		}

		return;
	}
	
	/**
	 * 点の整理クラスをつくる
	 * @param typeWanted 点のタイプ
	 * @param referDmData 参照DMデータ
	 * @return HashMap
	 */
	private HashMap processCreatePointChecker(int typeWanted,DMData referDmData) {
		
		// Every PointChecker is sized with the reference's total vertex count and its 2D bounding
		// box, whatever the number of points it will actually receive.
		int numTotal = referDmData.getVertexCount(false);

		Rect3d referDmDataBBox = referDmData.getBoundingBox();
		Rect2d referDmDataBBox2 = new Rect2d( referDmDataBBox.minX, referDmDataBBox.minY,referDmDataBBox.maxX,referDmDataBBox.maxY);
		
		HashMap	pointHash = new HashMap();

		Object[] targetArray = referDmData.getElementArray();
		int	targetSize = targetArray.length;
		for (int ii = 0; ii < targetSize; ++ii) {

			if (!(targetArray[ii] instanceof DMTuple)) continue;

			DMTuple targetTuple = (DMTuple) targetArray[ii];
			// Deleted reference tuples are not registered, so a target tuple matching only a
			// deleted one is reported as different.
			if (targetTuple.isDeleted()) continue;				// 削除はカウントしない

			switch (typeWanted) {
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				break;
			default				: 
				Chk.wrt("DMOldNewSaveDiff3Action::processCreatePointChecker recordType=" + typeWanted );
				continue;
			}

			if (targetTuple.getRecordType() != typeWanted) continue;

			String keyString = processCreateKey(targetTuple);
			// The first tuple seen under a key creates that key's checker; later tuples with the
			// same key are added to it.
			PointChecker pointChecker = (PointChecker) pointHash.get(keyString);
			if (pointChecker == null) {
				pointChecker = new PointChecker(referDmDataBBox2,numTotal);
				pointHash.put(keyString,pointChecker);
			}
			
			// 点を登録するのみ
			pointChecker.addPoint(targetTuple.getCoordX(),targetTuple.getCoordY(),targetTuple.getCoordZ(),targetTuple,true);
		}

		return pointHash;
	}

	/**
	 * targetに複写する
	 */
	private void processCopyElements(ArrayList sourceElemList,DMData targetDmData,CheckInfo info) {
		
		int numList = sourceElemList.size();
		// An empty list adds nothing to the target data.
		if (numList == 0) return;
		
		// Snapshots taken once before the loop, so elements added during the loop are not found by
		// the class-code search below.
		Object[] oldPolylineArray = targetDmData.getPolylineArray();
		Object[] oldPointArray	= targetDmData.getPointArray();
		Object[] oldTupleArray 	= targetDmData.getTupleArray();

		ArrayList	annoList = new ArrayList(100);

		for (int ii = 0; ii < numList; ++ii) {

			DMElem oldElem = (DMElem) sourceElemList.get(ii);
			int oldClassCode = oldElem.getClassCode();
			DMElem sameClassElem = null;

			if (oldElem instanceof DMPolyline) {
				if (oldPolylineArray != null) {
					// Scans from the end, so the last existing element of the same class code in
					// the matching category is chosen as the insertion anchor.
					for (int jj = oldPolylineArray.length - 1; jj >= 0; --jj) {
						DMElem checkElem = (DMElem) oldPolylineArray[jj];
						int checkClassCode = checkElem.getClassCode();
						if (checkClassCode == oldClassCode) {
							sameClassElem = checkElem;
							break;
						}
					}
				}
			}
			else if (oldElem instanceof DMPoint) {
				if (oldPointArray != null) {
					for (int jj = oldPointArray.length - 1; jj >= 0; --jj) {
						DMElem checkElem = (DMElem) oldPointArray[jj];
						int checkClassCode = checkElem.getClassCode();
						if (checkClassCode == oldClassCode) {
							sameClassElem = checkElem;
							break;
						}
					}
				}
			}
			else {
				// Anything that is neither a polyline nor a point is searched for among the
				// tuples.
				if (oldTupleArray != null) {
					for (int jj = oldTupleArray.length - 1; jj >= 0; --jj) {
						DMElem checkElem = (DMElem) oldTupleArray[jj];
						int checkClassCode = checkElem.getClassCode();
						if (checkClassCode == oldClassCode) {
							sameClassElem = checkElem;
							break;
						}
					}
				}
			}

			DMPolyline oldPolyline = null;
			DMPoint oldPoint = null;
			DMElem newElem = null;
			Point3d refNewPoint = null;

			if (oldElem instanceof DMPolyline) {
				oldPolyline = (DMPolyline) oldElem;
				// Each element is cloned before insertion, and the clone is re-pointed at the
				// target data below, so the source DMData keeps its own element objects.
				DMPolyline newPolyline = (DMPolyline) oldPolyline.clone();
				int oldSceneKind = oldPolyline.getSceneType();
				boolean oldHiddenKind0 = (oldPolyline.getHiddenKind() == 0) ? true : false;
				boolean is3D = oldPolyline.is3D();
				newElem = newPolyline;
				newPolyline.getReferPoint(true);
			}
			else if (oldElem instanceof DMPoint) {
				oldPoint = (DMPoint) oldElem;
				DMPoint newPoint = (DMPoint) oldPoint.clone();
				int oldSceneKind = newPoint.getSceneType();
				boolean is3D = oldPoint.is3D();
				newElem = newPoint;
				refNewPoint = new Point3d(newPoint.getCoordX(),newPoint.getCoordY(),newPoint.getCoordZ());
			}
			else if (oldElem instanceof DMDirection) {
				DMDirection oldTuple = (DMDirection) oldElem;
				DMDirection newTuple = (DMDirection) oldTuple.clone();
				int oldSceneKind = newTuple.getSceneType();
				boolean is3D = oldTuple.is3D();
				newElem = newTuple;
				refNewPoint = new Point3d(newTuple.getCoordX(),newTuple.getCoordY(),newTuple.getCoordZ());
			}
			else if (oldElem instanceof DMArc) {
				DMArc oldArc = (DMArc) oldElem;
				DMArc newArc = (DMArc) oldArc.clone();
				Polyline3d oldArcPolyline = newArc.getApproxPolyline();
				int numCoord = oldArcPolyline.size();
				double[] oldInX = oldArcPolyline.getX();
				double[] oldInY = oldArcPolyline.getY();
				double[] oldInZ = oldArcPolyline.getZ();

				boolean oldHiddenKind0 = (newArc.getHiddenKind() == 0) ? true : false;

				newElem = newArc;
				refNewPoint = new Point3d(newArc.getCoordX(),newArc.getCoordY(),newArc.getCoordZ());
			}
			else if (oldElem instanceof DMAnnotation) {
				DMAnnotation oldTuple = (DMAnnotation) oldElem;
				DMAnnotation newTuple = (DMAnnotation) oldTuple.clone();

				newElem = newTuple;
				refNewPoint = new Point3d(newTuple.getCoordX(),newTuple.getCoordY(),newTuple.getCoordZ());
				annoList.add(newTuple);
			}
			else {
				// An element of an unknown kind is logged and skipped instead of stopping the
				// copy.
				ErrorLog.println("DMOldNewSaveDiff3Action::append3DTo2D unknown elem");
				continue;
			}

			// The clone must belong to the new DMData before addElement, since both addElement
			// variants place it in that data.
			newElem.setDmData(targetDmData);
			String dateString = newElem.getDateGet();
			int preciseKind0 = newElem.getPreciseKind0();

			// Insertion next to an element of the same class code is tried first; if that fails or
			// no such element exists, the element is added using its acquisition date and first
			// precision kind instead.
			if (sameClassElem != null) {
				boolean success = targetDmData.addElement(newElem,sameClassElem);
				if (!success) {
					ErrorLog.println("DMOldNewSaveDiff3Action::append3DTo2D fail addElement");
					targetDmData.addElement(newElem,dateString,preciseKind0);
				}
			}
			else {
				targetDmData.addElement(newElem,dateString,preciseKind0);
			}
		}
		

		return;
	}

	/**
	 * DMElemのキーを作る。ダイアログで選択された項目をキーに含める
	 */
	private String processCreateKey(DMElem oldElem) {

		// Record type, class code and figure kind are always part of the key; each enabled dialog
		// option appends one more field after an underscore. With every option off, record type 2,
		// class code 1234 and figure kind 0 give "2_1234_0"; with the layer level option on and
		// level 3, the key becomes "2_1234_0_3".
		int recordType = oldElem.getRecordType();
		int classCode = oldElem.getClassCode();

		StringBuffer sbuf = new StringBuffer();
		sbuf.append(recordType);
		sbuf.append('_');
		sbuf.append(classCode);

		// Two elements match only when every enabled field is equal, so turning on more options
		// makes more elements count as different.
		if (dmOldNewSaveDiff3Dialog.isDiffRegionClass()) {
			String regionCode = oldElem.getRegionClass();
			sbuf.append('_');
			sbuf.append(regionCode);
		}

		if (dmOldNewSaveDiff3Dialog.isDiffInfoClass()) {
			String infoCode = oldElem.getInfoClass();
			sbuf.append('_');
			sbuf.append(infoCode);
		}

		int figureKind = oldElem.getFigureKind();
		sbuf.append('_');
		sbuf.append(figureKind);

		// 階層レベル
		if (dmOldNewSaveDiff3Dialog.isDiffLayerLevel()) {
			int layerLevel = oldElem.getLayerLevelInt();
			sbuf.append('_');
			sbuf.append(layerLevel);
		}
		
		// 実データ区分
		if (dmOldNewSaveDiff3Dialog.isDiffRealDataKind()) {
			char realDataKind = oldElem.getRealDataKindChar();
			sbuf.append('_');
			sbuf.append(realDataKind);
		}

		if (dmOldNewSaveDiff3Dialog.isDiffPreciseKind()) {
			String preciseKind = oldElem.getPreciseKind();
			sbuf.append('_');
			sbuf.append(preciseKind);
		}

		// 注記区分
		if (dmOldNewSaveDiff3Dialog.isDiffAnnotationKind()) {
			String strAnnotationKind = oldElem.getAnnotationKindString();
			sbuf.append('_');
			sbuf.append(strAnnotationKind);
		}

		// 転位区分
		if (dmOldNewSaveDiff3Dialog.isDiffShiftKind()) {
			String strShiftKind = oldElem.getShiftKindString();
			sbuf.append('_');
			sbuf.append(strShiftKind);
		}

		// 間断区分
		if (dmOldNewSaveDiff3Dialog.isDiffHidden()) {
			int hiddenKind = oldElem.getHiddenKind();
			sbuf.append('_');
			sbuf.append(hiddenKind);
		}

		// 属性数値
		if (dmOldNewSaveDiff3Dialog.isDiffAttribute()) {
			String attributeLink = oldElem.getAttributeString();
			sbuf.append('_');
			sbuf.append(attributeLink);
		}

		// 属性区分
		if (dmOldNewSaveDiff3Dialog.isDiffAttributeClassification()) {
			String attributeClassification = oldElem.getAttributeClassification();
			sbuf.append('_');
			sbuf.append(attributeClassification);
		}

		// 属性データの書式
		if (dmOldNewSaveDiff3Dialog.isDiffAttributeDataFormat()) {
			String attributeDataFormat = oldElem.getAttributeDataFormat();
			sbuf.append('_');
			sbuf.append(attributeDataFormat);
		}

		// 取得年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateGet()) {
			String dateGet = oldElem.getDateGet();
			sbuf.append('_');
			sbuf.append(dateGet);
		}

		// 更新の取得年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateUpdate()) {
			String dateUpdate = oldElem.getDateUpdate();
			sbuf.append('_');
			sbuf.append(dateUpdate);
		}

		// 消去年月
		if (dmOldNewSaveDiff3Dialog.isDiffDateDelete()) {
			String dateDelete = oldElem.getDateDelete();
			sbuf.append('_');
			sbuf.append(dateDelete);
		}

		// 空き領域
		if (dmOldNewSaveDiff3Dialog.isDiffFreeSpace()) {
			String freeSpace = oldElem.getFreeSpace();
			sbuf.append('_');
			sbuf.append(freeSpace);
		}

		// The same method builds keys for both reference grouping and target lookup, so the dialog
		// options must not change between building the maps and scanning the target.
		return sbuf.toString();
	}
	
	/**
	 * Groups the reference's non-deleted polylines into one LineSubtract per key built by
	 * processCreateKey, each sized with the reference's total vertex count and 2D bounding box,
	 * for processCheckPolyline0 to look up.
	 */
	private HashMap processCreateLineSubtract(DMData referDmData) {
		
		int numTotal = referDmData.getVertexCount(false);

		Rect3d referDmDataBBox = referDmData.getBoundingBox();
		Rect2d referDmDataBBox2 = new Rect2d( referDmDataBBox.minX, referDmDataBBox.minY,referDmDataBBox.maxX,referDmDataBBox.maxY);
		
		HashMap	polyHash = new HashMap();

		Object[] elemArray = referDmData.getElementArray();
		int	numElem = elemArray.length;
		for (int ii = 0; ii < numElem; ++ii) {

			if (!(elemArray[ii] instanceof DMPolyline)) continue;

			DMPolyline elem = (DMPolyline) elemArray[ii];
			if (elem.isDeleted()) continue;	// 削除はカウントしない

			int classCode = elem.getClassCode();
			// Only class codes from 0 to 9999 are registered; a line outside that range is logged
			// and left out, so a target line with the same class code finds no entry and goes into
			// the diff list.
			if (0 <= classCode && classCode < 10000) {
				String keyString = processCreateKey(elem);
				LineSubtract polylineSubtract = (LineSubtract) polyHash.get(keyString);
				if (polylineSubtract == null) {
					polylineSubtract = new LineSubtract(referDmDataBBox2,numTotal,true);
					polyHash.put(keyString,polylineSubtract);
				}
				// The polyline feeds its own coordinates into the subtractor, so later calls to
				// getSubtractPolyline compare against every line added under this key.
				elem.sendPolylineToProcessor(polylineSubtract);
			}
			else {
				ErrorLog.println("DMOldNewSaveDiff3Action::processCreateLineSubtract classCode=" + classCode);
			}
		}

		return polyHash;
	}
}
