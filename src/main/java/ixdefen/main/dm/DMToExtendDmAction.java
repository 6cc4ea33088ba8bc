/*
 * Converts the loaded DM data toward extended DM by applying up to six optional edits chosen in a
 * dialog. The edits are: rotating direction (E6) elements by 90 degrees, changing figure kinds,
 * giving contour annotations the class code of the contour they sit on, giving decimal elevation
 * annotations the class code of a nearby 73xx point, writing annotation elevations into attribute
 * values, and replacing annotations with points from a CSV table. actionPerformed gathers
 * class-code counts and shows the dialog. The work then runs on a child thread through process0,
 * process1, process2 (logging the settings) and process3, which applies the edits in a fixed
 * order. Every edit stores prior state into one GeoStateEdit, which is registered as a single undo
 * step at the end. Changes go to the confirm list and unresolved cases to the unconfirmed list.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 既存DMを拡張DMに変更するアクション
 * 入力ダイアログで指定された変更を子スレッドで実行する
 */
public class DMToExtendDmAction extends MeasurableAction {
	/**
	 * Serialization version for this Swing action.
	 */
	private static final long serialVersionUID = 1L;

// 定数
	/** メニュー名 */
	private final static String MENU_NAME = "拡張DM化";

// DMから拡張DMへの入力ダイアログ
	private DMToExtendDmDialog dmToExtendDmDialog;

// 注記の標高値と標高点の標高差の許容範囲(メートル)
	private final static double ANNOTATION_ELEVATION_DIFFERENCE_011 = 0.11;

// メインステータスオブジェクト
	private AppMediator appMediator;
	
// 処理件数
	/* 未確認情報に追加した件数 */
	private int consecutiveChecked;
	/* 確認情報に追加した件数 */
	private int consecutiveConfirm;

/**
 * コンストラクタ
 * @param appMediator メインステータスオブジェクト
 */
public DMToExtendDmAction(AppMediator appMediator) {
	// メニュー名を指定
	super(MENU_NAME + "...");

	// Kept so every later step can reach the DM data, reports, dialogs and undo manager.
	this.appMediator = appMediator;
}

/**
 * イベント処理 既存DMを拡張DMに変更するための入力ダイアログを表示して
 * OKなら子スレッドで処理
 * @param e イベントデータ
 */
@Override
public void actionPerformed(ActionEvent e) {
	// 計測処理の初期化
	super.measureInitialize();

	// DMデータがあるか
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// The number of loaded DM data sets decides whether the command can run at all.
	int dmDataCount = dmMediatorList.size();
	// With nothing loaded, only the help dialog is shown: no report panel is popped and no dialog
	// is built.
	if (dmDataCount == 0) {
		OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
			"DMToExtendDmDialog", appMediator.getLandFrame());
		return;
	}

	// レポートパネルをポップして可視化
	appMediator.popReportPanel();

	// 分類コード別の幾何要素の数を求める
	int[] polylineCountA = new int[10000];
	// Each array is indexed directly by class code, so class codes from 0 to 9999 fit; a larger
	// code would throw ArrayIndexOutOfBoundsException. The A and B arrays are filled in pairs by
	// the DMData count methods.
	int[] polylineCountB = new int[10000];
	int[] directionCountA = new int[10000];
	int[] directionCountB = new int[10000];
	int[] annotationCountA = new int[10000];
	int[] annotationCountB = new int[10000];
	int[] elemCountA = new int[10000];
	int[] elemCountB = new int[10000];
	// The same arrays are passed for every DMData, so the dialog receives figures gathered across
	// all loaded files rather than from one.
	for (int i = 0; i < dmDataCount; i++) {
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
		dmData.getClassCodeCountPolyline(polylineCountA, polylineCountB, true, true);
		dmData.getClassCodeCountDirection(directionCountA, directionCountB);
		dmData.getClassCodeCountAnnotation(annotationCountA, annotationCountB);
		dmData.getClassCodeCountElem(elemCountA, elemCountB);
	}

	// 拡張DMかどうか
	boolean isExtendDm = appMediator.isExtendDm();

	// LandFrameを取り出す
	LandFrame landFrame = appMediator.getLandFrame();

	// 初回起動かそうでないか
	if (dmToExtendDmDialog == null) {
		// ダイアログを生成
		dmToExtendDmDialog = new DMToExtendDmDialog(MENU_NAME,
			polylineCountA, polylineCountB, directionCountA, directionCountB,
			annotationCountA, annotationCountB, elemCountA, elemCountB, isExtendDm,
			landFrame, appMediator);
		// 各画面部品に初期値を与える
		dmToExtendDmDialog.initialize(polylineCountA, polylineCountB, directionCountA, directionCountB,
			annotationCountA, annotationCountB, elemCountA, elemCountB, isExtendDm);
		// ダイアログのサイズを確定する
		dmToExtendDmDialog.pack();
		// ダイアログをLandFrame GUIの中央辺りに配置する
		dmToExtendDmDialog.setLocationToCenter(landFrame);
	} else {
		// On later runs the existing dialog is reused and only its contents are refreshed with the
		// new counts. Packing and centering are done only when the dialog is first created.
		dmToExtendDmDialog.initialize(polylineCountA, polylineCountB, directionCountA, directionCountB,
			annotationCountA, annotationCountB, elemCountA, elemCountB, isExtendDm);
	}

	// ダイアログを表示する
	dmToExtendDmDialog.setVisible(true);

	// OKボタンが押されなかったならば処理しない
	if (!dmToExtendDmDialog.isOK()) {
		// isOK is read right after setVisible returns; any other way of closing the dialog stops
		// the command here.
		return;
	}

	// ステータスバーの文字列を消去
	appMediator.messageToStatusbar(null);

	// 子スレッドで拡張DMへの変更処理実行
	spawn();
}

/**
 * 指定された拡張DMへの変更に関する設定で処理を実行する子スレッドを生成して開始する
 */
private void spawn() {
	// Runnableを生成する匿名内部クラス
	Runnable task = new Runnable() {
		// The anonymous Runnable only forwards to process0, so all conversion work leaves the
		// event dispatch thread.
		@Override
		public void run() {
			// process0 handles the cursor, the progress monitor and out-of-memory errors around
			// the real work.
			process0();
		}
	};

	// Threadを生成して開始する
	Thread thread = new Thread(task);
	// actionPerformed returns as soon as the thread starts; the finally block in process0 marks
	// completion for the progress monitor.
	thread.start();
}

/**
 * 拡張DMへの変更処理の事前処理と事後処理
 * 実行処理を呼び出す
 */
private void process0() {
	// LandFrameを取り出す
	LandFrame landFrame = appMediator.getLandFrame();
	// カーソルを取り出す
	Cursor cursor0 = landFrame.getCursor();
	// カーソルを変更
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	// 処理開始
	try {
		// 進捗モニタを開始
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

		// The progress monitor is already running at this point; it reads measureString0,
		// measureCountAll and measureCountCurrent, which the processing steps update.
		process1();

	// OutOfMemoryErrorならば
	} catch (OutOfMemoryError e) {
		// JVMのごみ回収をする
		System.gc();

		// レポートに記載
		LandReport landReport = appMediator.getLandReport();
		// Out-of-memory is reported and the method returns, but the finally block still restores
		// the saved cursor and sets measureProcessDone, so the monitor can close.
		landReport.report(4,
			"メモリ不足のため拡張DM化が実行できませんでした");
		landReport.report(2, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		// Edits already made before the error keep their stored state, but process1 never reaches
		// undo registration on this path.
		return;

	// 実行終了
	} finally {
		// カーソルを元に戻す
		landFrame.setCursor(cursor0);
		
		// 計測処理の完了を印す
		measureProcessDone = true;
	}
}

/**
 * 拡張DMへの変更処理
 */
private void process1() {
	// レポートパネルにレポートを記載
	LandReport landReport = appMediator.getLandReport();
	// process1 owns the result containers; process2 and process3 only fill them.
	landReport.report(3, "拡張DM化開始...");
	// ステータスバーにメッセージを表示
	appMediator.messageToStatusbar("拡張DM化開始...");

	// 確認情報を生成
	CheckInfo checkInfoChecked1 = new CheckInfo(1000);
	// Both lists start with a capacity of 1000 entries. The single GeoStateEdit created below
	// collects the pre-change state of every edit from all steps, so one undo reverts the whole
	// command.
	CheckInfo checkInfoConfirm = new CheckInfo(1000);

	// DMSceneのシーン座標系の原点
	Vector3d originOffset = appMediator.getOffsetVector();

	// 幾何的な状態変化の記録
	GeoStateInfo geoStateInfo = new GeoStateInfo(originOffset);
	// 最初は登録しないで最後に登録する
	GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

	// 処理１
	process2(checkInfoChecked1, checkInfoConfirm, geoStateEdit);

	// 既知確認情報をリセット
	appMediator.setCheckInfoChecked2(null);
	// 未確認情報をセット
	appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
	// 確認情報をセット
	appMediator.setCheckInfoConfirm(checkInfoConfirm);

	// 確認情報があるならば表示画面更新
	if (checkInfoConfirm.size() > 0) {
		// The view is redrawn only when at least one element was actually changed.
		appMediator.updateDraw();
	}

	// レポートパネルに終了を記載
	landReport.report(3, MENU_NAME + "終了");
	// Level 2 with a null message follows the finishing message, as it does after the
	// out-of-memory report.
	landReport.report(2, null);

	// ステータスバーに終了を表示
	appMediator.messageToStatusbar(MENU_NAME + "終了");

	// 次に調べる情報をポップ
	// 未確認情報を優先的に表示
	if (checkInfoChecked1.size() > 0) {
		// 未確認情報
		appMediator.popCoordListPanelChecked1();
	} else if (checkInfoConfirm.size() > 0) {
		// 確認情報
		appMediator.popCoordListPanelConfirm();
	}

// 状態変化があればundoに登録
	if (geoStateEdit != null) {
		// end() is called before the edit is handed to the undo manager. An empty edit, where no
		// step stored any state, is not registered at all.
		if (!geoStateEdit.isEmpty()) {
			// 自分自身に終了を通知
			geoStateEdit.end();
			// UndoManagerに登録
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
	}

	// レポートパネルを報告結果が表示できる位置までスクロールする
	appMediator.showReportLastRow();

	// 選択情報を更新
	appMediator.getSelectManager().updateInfo();
}

/**
 * 拡張DMへの変更処理 設定をレポートに記載
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void process2(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// レポートインターフェイス
	LandReport landReport = appMediator.getLandReport();

	// 方向(E6)の方向を回転するか
	boolean isRotateDirection = dmToExtendDmDialog.isRotateDirection();
	// process2 writes each dialog setting to the report before anything is changed, so the log
	// records the options used for this run.
	landReport.report(3,
		"方向(E6)の方向を回転する = " + isRotateDirection);
	// 選択された分類コード
	if (isRotateDirection) {
		// Filled by the dialog with true at each class code chosen for rotation; each true index
		// is then reported.
		boolean[] isSelected = new boolean[10000];
		dmToExtendDmDialog.getRotateDirection(isSelected);
		// The loop scans all 10000 slots, so the reported codes come out in ascending order.
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				landReport.report(3,
					" 分類コード = " + i);
			}
		}
		// 左周り90度
		boolean isRotateDirectionLeft = dmToExtendDmDialog.isRotateDirectionLeft();
		landReport.report(3,
			" 左周り90度 = " + isRotateDirectionLeft);
		// 右周り90度
		boolean isRotateDirectionRight = dmToExtendDmDialog.isRotateDirectionRight();
		landReport.report(3,
			" 右周り90度 = " + isRotateDirectionRight);
	}

	// 図形区分を変更するか
	boolean isChangeFigure = dmToExtendDmDialog.isChangeFigure();
	landReport.report(3,
		"図形区分を変更する = " + isChangeFigure);
	// 選択された分類コード
	if (isChangeFigure) {
		boolean[] isSelected = new boolean[10000];
		dmToExtendDmDialog.getChangeFigure(isSelected);
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				landReport.report(3,
					" 分類コード = " + i);
			}
		}
		// 図形区分(変換元)
		int figureKind0 = dmToExtendDmDialog.getFigureKind0();
		landReport.report(3,
			" 図形区分(変換元) = " + figureKind0);
		// 図形区分(変換先)
		int figureKind1 = dmToExtendDmDialog.getFigureKind1();
		landReport.report(3,
			" 図形区分(変換先) = " + figureKind1);
	}

	// 等高線注記の分類コードを71##にするか
	boolean isContourAnnotation = dmToExtendDmDialog.isContourAnnotation();
	landReport.report(3,
		"等高線注記の分類コードを71##にする = " + isContourAnnotation);
	// 選択された分類コード
	if (isContourAnnotation) {
		boolean[] isSelected = new boolean[10000];
		dmToExtendDmDialog.getContourAnnotation(isSelected);
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				landReport.report(3,
					" 分類コード = " + i);
			}
		}
	}

	// 注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更するか
	boolean isAnnotationTo73xx = dmToExtendDmDialog.isAnnotationTo73xx();
	landReport.report(3,
		"注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する = " + isAnnotationTo73xx);
	// 選択された分類コード
	if (isAnnotationTo73xx) {
		boolean[] isSelected = new boolean[10000];
		dmToExtendDmDialog.getAnnotationTo73xx(isSelected);
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				landReport.report(3,
					" 分類コード = " + i);
			}
		}
		// 水平距離
		double distanceAnnotationTo73xx = dmToExtendDmDialog.getDistanceAnnotationTo73xx();
		landReport.report(3,
			" 水平距離(メートル) = " + distanceAnnotationTo73xx);
	}

	// 注記(等高線数値と基準点等)の属性数値に標高値を記録するか
	boolean isAnnotationAlti = dmToExtendDmDialog.isAnnotationAlti();
	landReport.report(3,
		"注記(等高線数値と基準点等)の属性数値に標高値を記録する = " + isAnnotationAlti);
	// 注記(E7)を点(E5)に変更するか
	boolean isAnnotation2Point = dmToExtendDmDialog.isAnnotation2Point();
	landReport.report(3,
		"注記(E7)を点(E5)に変更する = " + isAnnotation2Point);
	// The CSV file name is only reported when the annotation-to-point step is selected.
	if (isAnnotation2Point) {
		// 入力ファイル名
		String inputCsvFile = dmToExtendDmDialog.getInputCsvFile();
		// Only the name is logged here; whether the file exists is checked later in
		// processAnnotation2Point0.
		landReport.report(3,
			"注記を点への変換対応表.csvる = " + inputCsvFile);
	}

	// The settings are read again from the dialog in process3, so they must not change between
	// these two calls.
	process3(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
}

/**
 * 拡張DMへの変更処理
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void process3(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// 方向(E6)の方向を回転するか
	if (dmToExtendDmDialog.isRotateDirection()) {
		// メッセージ
		measureString0 = "方向(E6)の回転";
		// Each step sets measureString0 for the progress monitor before running. The steps always
		// run in this order, so later steps see the results of earlier ones. For example,
		// annotations recoded to 71xx or 73xx here are then picked up by the 7101–7108 and 73xx
		// filter of processAnnotationAlti1.
		processRotateDirection0(checkInfoConfirm, geoStateEdit);
	}

	// 図形区分を変更するか
	if (dmToExtendDmDialog.isChangeFigure()) {
		// メッセージ
		measureString0 = "図形区分の変更";
		processChangeFigure0(checkInfoConfirm, geoStateEdit);
	}

	// 等高線注記の分類コードを71##にするか
	if (dmToExtendDmDialog.isContourAnnotation()) {
		// メッセージ
		measureString0 = "等高線注記の分類コードを71##にする";
		processContourAnnotation0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}

	// 注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更するか
	if (dmToExtendDmDialog.isAnnotationTo73xx()) {
		// メッセージ
		measureString0 = "注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する";
		// Runs after the contour step, so annotations already moved to 71xx are matched against
		// their new class codes in the dialog selection.
		processAnnotationTo73xx0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}

	// 注記の属性数値に標高値を記録するか
	if (dmToExtendDmDialog.isAnnotationAlti()) {
		// メッセージ
		measureString0 = "注記の属性数値";
		// The attribute step has no class-code selection from the dialog; processAnnotationAlti1
		// uses its own fixed list of codes.
		processAnnotationAlti0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}

	// 注記(E7)を点(E5)に変更するか
	if (dmToExtendDmDialog.isAnnotation2Point()) {
		// メッセージ
		measureString0 = "注記(E7)を点(E5)に変更";
		// Runs last, so annotations it deletes have already been through every earlier step in
		// this run.
		processAnnotation2Point0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}
}

/**
 * 方向(E6)の方向を回転処理
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processRotateDirection0(
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// 分類コード別の処理対象を取得
	boolean[] classCodeBoolean = new boolean[10000];
	// Only the class codes marked true here are rotated.
	dmToExtendDmDialog.getRotateDirection(classCodeBoolean);

	// Only the left flag is consulted: when it is false the rotation is clockwise, whatever the
	// right flag holds.
	boolean isRotateDirectionLeft = dmToExtendDmDialog.isRotateDirectionLeft();

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// measureCountCurrent advances once per file, so the monitor shows progress by file, not by
	// element.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 方向(E6)を回転
		processRotateDirection1(classCodeBoolean, isRotateDirectionLeft,
			dmData, checkInfoConfirm, geoStateEdit);
	}
}

/**
 * DMデータ内の方向(E6)を90度回転
 * @param classCodeBoolean 分類コード別の処理対象T/F
 * @param isRotateDirectionLeft 左周り90度
 * @param dmData DMデータ
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processRotateDirection1(
	boolean[] classCodeBoolean, boolean isRotateDirectionLeft,
	DMData dmData, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

	// A file without direction elements adds nothing, and no per-file report line is written for
	// it.
	DMDirection[] dmDirection = dmData.getDmDirectionArray();
	if (dmDirection == null) {
		return;
	}

	// 分類コードごとの回転処理
	int count = 0;
	for (int j = 0; j < dmDirection.length; j++) {

		// The class code is used directly as an index into the 10000-entry selection array.
		if (!classCodeBoolean[dmDirection[j].getClassCode()]) {
			continue;
		}

		// 回転前の状態を状態管理クラスに保存
		dmDirection[j].storeState(geoStateEdit.getPreState());

		// 回転処理
		if (isRotateDirectionLeft) {
			// A positive angle of Math.toRadians(90.0), about 1.5708 radians, turns
			// counterclockwise; the else branch passes the negative angle.
			dmDirection[j].rotateAny(Math.toRadians(90.0));
		} else {
			dmDirection[j].rotateAny(Math.toRadians(-90.0));
		}

		// 非表示判定
		AppOpt.hide(count);

		// 確認情報 回転された方向(E6)を追加
		count++;
		// count is incremented before the entry is added, so numbering starts at 1 for each file
		// and restarts for the next file.
		checkInfoConfirm.addInfo("(" + count + ") 方向(E6)を90度回転 " +
			dmData.getFileName() +
			" " + DMInfo.getMessage(dmDirection[j], false),
			dmDirection[j],
			dmDirection[j].getReferPoint());
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// The per-file total is reported even when it is zero.
	landReport.report(3,
		dmData.getFileName()
		+ " 90度回転した方向(E6)の数=" + count);
}

/**
 * 図形区分を変更
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processChangeFigure0(
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// 分類コード別の処理対象を取得
	boolean[] classCodeBoolean = new boolean[10000];
	// The same selection array is reused for every file.
	dmToExtendDmDialog.getChangeFigure(classCodeBoolean);

	// Only elements whose current figure kind equals figureKind0 are changed to figureKind1.
	int figureKind0 = dmToExtendDmDialog.getFigureKind0();
	int figureKind1 = dmToExtendDmDialog.getFigureKind1();

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// Figure kinds are changed file by file, with progress counted per file.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 図形区分を変更
		processChangeFigure1(classCodeBoolean, figureKind0, figureKind1,
			dmData, checkInfoConfirm, geoStateEdit);
	}
}

/**
 * 図形区分を変更
 * @param classCodeBoolean 分類コード別の処理対象T/F
 * @param figureKind0 変換元
 * @param figureKind1 変換先
 * @param dmData DMデータ
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processChangeFigure1(
	boolean[] classCodeBoolean, int figureKind0, int figureKind1,
	DMData dmData, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

	// getDmElemArray covers every element kind, so polylines, tuples and other elements are all
	// candidates.
	DMElem[] dmElem = dmData.getDmElemArray();
	if (dmElem == null) {
		return;
	}

	// 分類コードごとの変更処理
	int count = 0;
	// Both a selected class code and a matching figure kind are needed before anything is changed.
	for (int j = 0; j < dmElem.length; j++) {

		// 分類コードが対象ではない場合
		if (!classCodeBoolean[dmElem[j].getClassCode()]) {
			continue;
		}

		// 図形区分が変換元と違う場合
		if (dmElem[j].getFigureKind() != figureKind0) {
			// For example, with a source kind of 1 and a target of 2, an element of kind 1 becomes
			// 2, while elements of kind 3 or 2 are left untouched.
			continue;
		}

		// 変更前の状態を状態管理クラスに保存
		dmElem[j].storeState(geoStateEdit.getPreState());

		// 変更処理
		dmElem[j].setFigureKind(figureKind1);

		// 参照点の取り出し
		Point3d referPoint = null;
		// The reference point for the confirm entry depends on the element type; an element that
		// is neither a DMPolyline nor a DMTuple is listed with a null reference point.
		if (dmElem[j] instanceof DMPolyline) {
			referPoint = ((DMPolyline) dmElem[j]).getReferPoint(false);

		} else if (dmElem[j] instanceof DMTuple) {
			referPoint = ((DMTuple) dmElem[j]).getReferPoint();

		} else {
			referPoint = null;

		}

		// 非表示判定
		AppOpt.hide(count);

		// 確認情報 変更された要素を追加
		count++;
		// The message records both the source and the target figure kind.
		checkInfoConfirm.addInfo("(" + count + ") 図形区分を" +
			figureKind0 + "から" + figureKind1 + "に変更 " +
			dmData.getFileName() +
			" " + DMInfo.getMessage(dmElem[j], false),
			dmElem[j],
			referPoint);
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// Reports how many elements of this file were changed.
	landReport.report(3,
		dmData.getFileName()
		+ " 図形区分を変更した要素数=" + count);
}

/**
 * 等高線注記の分類コードを71##にする
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processContourAnnotation0(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// 各DMデータの等高線を集積
	CheckSegmentTile checkSegmentTile = createCheckSegmentTileContour();
	// When no contour exists in any file, the whole step is skipped silently and no per-file
	// counts are reported.
	if (checkSegmentTile == null) {
		return;
	}

	// 分類コード別の処理対象を取得
	boolean[] classCodeBoolean = new boolean[10000];
	// The contour tile is built once and shared by every file, so an annotation can match a
	// contour from a neighbouring file.
	dmToExtendDmDialog.getContourAnnotation(classCodeBoolean);

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// Each file is processed against the same CheckSegmentTile.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 等高線注記の分類コードを変更
		processContourAnnotation1(classCodeBoolean, dmData,
			checkSegmentTile,
			checkInfoChecked1, checkInfoConfirm, geoStateEdit);

	}
}

/**
 * 等高線注記の分類コードを71##にする
 * @param classCodeBoolean 分類コード別の処理対象T/F
 * @param dmData DMデータ
 * @param checkSegmentTile 各DMデータの等高線を集積したもの
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processContourAnnotation1(
	boolean[] classCodeBoolean, DMData dmData,
	CheckSegmentTile checkSegmentTile,
	CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

	// The shared consecutive counters are reset only after this null check, so they count per
	// file; processContourAnnotation2 also increments consecutiveChecked.
	DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
	if (dmAnnotation == null) {
		return;
	}

	// 件数をリセット
	// 未確認情報の件数
	consecutiveChecked = 0;
	// 確認情報の件数
	consecutiveConfirm = 0;

	// 分類コードごとの変更処理
	for (int j = 0; j < dmAnnotation.length; j++) {
		// The annotation's original class code is kept for comparison and for the report message.
		int classCode0 = dmAnnotation[j].getClassCode();

		// 指定された分類コード
		if (!classCodeBoolean[classCode0]) {
			continue;
		}

		// 注記文字列を取り出す
		String annotation = dmAnnotation[j].getAnnotation();
		// 文字列がないか長さが0の場合
		if (annotation == null) {
			continue;
		}
		// Empty and null strings, and text that is not a pure integer, are skipped because the
		// contour value is matched as an integer.
		if (annotation.length() == 0) {
			// 処理を行わない
			continue;
		}

		// 文字列が整数だけか
		if (!StringUtil.isIntegerNumber(annotation)) {
			// 処理を行わない
			continue;
		}

		// 整数に変換
		int zAnnotation = StringUtil.parseInt(annotation);

		// 変更後の分類コードを求める
		int classCode71xx = processContourAnnotation2(dmAnnotation[j],
			zAnnotation, checkSegmentTile, checkInfoChecked1);

		// 変更する必要がないか
		if (classCode71xx < 0) {
			// A value of -1 means no contour with this elevation was confirmed; any unconfirmed
			// case has already been listed inside processContourAnnotation2.
			continue;
		}

		// 変更する必要はあるが現在と同じか
		if (classCode0 == classCode71xx) {
			// When the annotation already has the contour's class code, nothing is stored or
			// listed, so repeated runs make no changes.
			continue;
		}

		// 変更される前にDMAnnotationを状態管理クラスに保存
		dmAnnotation[j].storeState(geoStateEdit.getPreState());

		// 変更処理
		dmAnnotation[j].changeClassCode(classCode71xx, false);

		// 非表示判定
		AppOpt.hide(consecutiveConfirm);
	
		// Counted before the entry is added, so confirm numbering starts at 1.
		consecutiveConfirm++;

		// 確認情報 変更された注記を追加
		checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") " +
			"分類コードを" + classCode0 + "から" + classCode71xx + "に変更 " +
			dmData.getFileName() +
			" " + DMInfo.getMessage(dmAnnotation[j], false),
			dmAnnotation[j],
			dmAnnotation[j].getReferPoint());
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// Reports only the number of annotations actually recoded in this file.
	landReport.report(3,
		dmData.getFileName()
		+ " 分類コードを71##にした注記の数=" + consecutiveConfirm);
}

/**
 * 注記の外接矩形と交わる同じ標高の等高線から分類コードを求める
 * 同じ分類コードの等高線と2回交わったときにその分類コードを返す
 *
 * @param dmAnnotation 変更される前DMAnnotation
 * @param zAnnotation 注記文字列から変換した標高値
 * @param checkSegmentTile 各DMデータの等高線を集積したもの
 * @param checkInfoChecked1 未確認情報
 * @return 変更する必要がないならば-1
 */
private int processContourAnnotation2(DMAnnotation dmAnnotation,
	int zAnnotation, CheckSegmentTile checkSegmentTile, CheckInfo checkInfoChecked1) {

	// 注記の外接矩形を取得
	Polyline3d polyline3d = dmAnnotation.getRegionPolyline();
	// The annotation's outline is tested edge by edge: vertex 0 to 1, 1 to 2, up to (n-2) to
	// (n-1). For example, five vertices give four segments.
	int count = polyline3d.size();

	// 点列
	double[] x = polyline3d.getX();
	double[] y = polyline3d.getY();

	// 交点
	ArrayList modelPointList = new ArrayList(100);

	// 最初に見つかった同じ標高の等高線の分類コード 未定ならば-1
	int classCodeContour = -1;

	// 注記の外接線分計算
	// 点列0-1, 点列1-2, ... , 点列(n-2)-(n-1) の線分
	boolean isIntersect = false;
	// The two indices advance together, so j is always i plus 1.
	for (int i = 0, j = 1; j < count; i++, j++) {
		int classCode1;
	
		// 線分と等高線の交点を取得
		int resultCount = checkSegmentTile
			.getAllIntersection1(x[i], y[i], x[j], y[j], null, modelPointList);
		// 交わるならば記録
		if (resultCount > 0) {
			// isIntersect is set on any crossing, even with a contour of a different elevation, so
			// such an annotation is still listed as unconfirmed.
			isIntersect = true;
		}

		// 複数の交点について調べる
		for (int k = 0; k < resultCount; k++) {

			// 交点に対応付けられた幾何要素の取り出し
			DMPolyline dmPolyline =
				(DMPolyline) ((Point3s) modelPointList.get(k)).getSource();

			// 注記の標高値が等高線の標高値と等しいか
			if (!Geom3d.isSameZ(dmPolyline.getFirstZ(), zAnnotation)) {
				// Only contours whose first vertex elevation equals the annotation's integer value
				// count as matches.
				continue;
			}

			classCode1 = dmPolyline.getClassCode();

			// 最初の有効等高線の分類コードを代入
			if (classCodeContour == -1) {
				// A single crossing is not enough: the first match only records its class code.
				// The result is returned on a second crossing with the same code. For example,
				// annotation "120" crossing a 120 m contour of code 7101 on both the left and
				// right edges returns 7101 at the second hit.
				classCodeContour = classCode1;
			} else {
				// 同じ分類コードの等高線と再び交わったならば確定
				if (classCodeContour == classCode1) {
					// Crossings are pooled across all edges, so the two hits may come from one
					// contour passing through the outline or from two separate contours.
					return classCodeContour;
				}
				// A different class code at the same elevation does not replace the first one;
				// scanning continues, hoping for a second crossing with the first code.
				Chk.wrt("DMToExtendDmAction::processContourAnnotation2 diff classCode");
			}

		} // 複数の交点について調べる

	} // 外接線分のループ

	// 等高線と交わったが分類コードが決まらなかった注記を未確認情報に追加
	if (isIntersect) {
		// 非表示判定
		AppOpt.hide(consecutiveChecked);
		// The counter is a field, so numbering continues across annotations of the same file.
		consecutiveChecked++;

		// Only annotations that crossed some contour but never got two matching hits reach here;
		// annotations with no crossing at all are not listed.
		checkInfoChecked1.addInfo("(" + consecutiveChecked + ") " +
			"等高線と交わっても" +
			"分類コードが変更できなかった注記 " +
			dmAnnotation.getDmData().getFileName() +
			" " + DMInfo.getMessage(dmAnnotation, false),
			dmAnnotation,
			dmAnnotation.getReferPoint());
	}

	// 変更する必要がない
	return -1;
}

/**
 * 全DMデータの等高線を集積して返す
 * @return 等高線の集積 等高線がなければnull
 */
private CheckSegmentTile createCheckSegmentTileContour() {

	// DMデータの取り出し
	DMData[] dmData = appMediator.getDmDataArray();
	// Without any DM data there is nothing to collect, and the step is skipped.
	if (dmData == null) {
		return null;
	}

	// DMデータの頂点数
	int count = 0;

	// 全DMデータの図郭を囲む領域
	Rect2d rect2d = new Rect2d();
	// The tile extent is the union of all sheet rectangles. The total vertex count across all
	// files sizes the tile, whether or not those vertices belong to contours.
	for (int i = 0; i < dmData.length; i++) {
		rect2d.expand(dmData[i].getSheetRect());
		count += dmData[i].getVertexCount(false);
	}
	// DMデータ中の図郭を覆う領域
	CheckSegmentTile checkSegmentTile =
		new CheckSegmentTile(rect2d, count);

	// 等高線の抽出
	count = 0;
	for (int i = 0; i < dmData.length; i++) {
		// DMデータの線要素
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		// Files without polylines add nothing to the tile.
		if (dmPolyline == null) {
			continue;
		}

		// Every polyline is checked; only those whose class code DMInfo treats as a contour are
		// added.
		for (int j = 0; j < dmPolyline.length; j++) {

			// 等高線のみ
			if (!DMInfo.isContour(dmPolyline[j].getClassCode())) {
				// Non-contour polylines are skipped here, so later intersection tests see only
				// contours.
				continue;
			}

			// The DMPolyline is passed as the source, which processContourAnnotation2 reads back
			// through Point3s.getSource to get the class code and elevation.
			checkSegmentTile.addPolyline(
				dmPolyline[j].getCount(),
				dmPolyline[j].getX(),
				dmPolyline[j].getY(),
				dmPolyline[j].getZ(),
				dmPolyline[j]);

			// 等高線の数
			count++;
		}
	}

	// A tile holding no contour is discarded, so the caller can tell that nothing was found.
	if (count == 0) {
		return null;
	}

	return checkSegmentTile;
}

/**
 * 図化機測定による標高点(分類コード=7312)等に変更
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotationTo73xx0(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// Unlike the contour step, a missing point set is reported to the user.
	LandReport landReport = appMediator.getLandReport();

// 各DMデータの分類コード73??の点を集積
	PointChecker pointChecker73xx = createPointChecker73xx();
	// 分類コード73??の点がない
	if (pointChecker73xx == null) {
		// Without any 73xx point in any file, no annotation can be matched, so the step ends here.
		landReport.report(6,
			" 分類コード=73??の点(E5)がありません");
		return;
	}

	// 分類コード別の処理対象を取得
	boolean[] classCodeBoolean = new boolean[10000];
	// The dialog's chosen class codes limit which annotations are examined.
	dmToExtendDmDialog.getAnnotationTo73xx(classCodeBoolean);

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// One shared PointChecker serves all files, so an annotation may take the class code of a
	// point from another file.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 注記の分類コードを変更
		processAnnotationTo73xx1(classCodeBoolean, dmData,
			pointChecker73xx,
			checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}
}

/**
 * 図化機測定による標高点(分類コード=7312)等に変更
 * @param classCodeBoolean 分類コード別の処理対象T/F
 * @param dmData DMデータ
 * @param pointChecker73xx 各DMデータの分類コード73??の点を集積したもの
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotationTo73xx1(
	boolean[] classCodeBoolean, DMData dmData,
	PointChecker pointChecker73xx,
	CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

	// A file without annotations is skipped, and no report line is written for it.
	DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
	if (dmAnnotation == null) {
		return;
	}

	// デバッグ時の確認
	Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx1" +
		" dmAnnotation.length = " + dmAnnotation.length);

	// 件数をリセット
	// 未確認情報の件数
	consecutiveChecked = 0;
	// 確認情報の件数
	consecutiveConfirm = 0;

	// 分類コードごとの変更処理
	for (int i = 0; i < dmAnnotation.length; i++) {
		// The class code doubles as the selection array index, so it must be between 0 and 9999.
		int classCode0 = dmAnnotation[i].getClassCode();

		// 指定された分類コード
		if (!classCodeBoolean[classCode0]) {
			continue;
		}

		// 注記文字列を取り出す
		String annotation0 = dmAnnotation[i].getAnnotation();
		// 文字列がないか長さが0の場合
		if (annotation0 == null) {
			continue;
		}
		if (annotation0.length() == 0) {
			// 処理を行わない
			continue;
		}

		// 文字列が整数形式ならば対象外
		// 小数点付きの実数形式のみ対象
		if (StringUtil.isIntegerNumber(annotation0)) {
			// 処理を行わない
			continue;

		}
		// Only decimal text with a point qualifies. For example, "123.45" is processed, while
		// "123" is dropped by the integer check just above it.
		if (!StringUtil.isFloatNumberWithDot(annotation0)) {
			// 処理を行わない
			continue;

		}

		// デバッグ時の確認
		Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx1" +
			" classCode0 = " + classCode0 + " string = " + annotation0);

		// 実数に変換
		double zAnnotation = StringUtil.parseDouble(annotation0);

		// 変更後の分類コードを求める
		int classCode73xx = processAnnotationTo73xx2(dmAnnotation[i],
			zAnnotation, pointChecker73xx, checkInfoChecked1);

		// 変更する必要がないか
		if (classCode73xx < 0) {
			// -1 means no nearby point with a matching elevation was found.
			continue;
		}

		// 変更する必要はあるが現在と同じか
		if (classCode0 == classCode73xx) {
			// An annotation that already carries the point's code is left unchanged and is not
			// recorded.
			continue;
		}

		// 変更される前にDMAnnotationを状態管理クラスに保存
		dmAnnotation[i].storeState(geoStateEdit.getPreState());

		// 変更処理
		dmAnnotation[i].changeClassCode(classCode73xx, false);

		// 非表示判定
		AppOpt.hide(consecutiveConfirm);
	
		// Counted before the message is built, so numbering starts at 1 per file.
		consecutiveConfirm++;

		// 確認情報 変更された注記を追加
		String string = "(" + consecutiveConfirm + ")";
		// The message carries the old and new class codes, the file name and the element details.
		string += " 分類コードを" + classCode0 + "から" + classCode73xx + "に変更";
		string += " " + dmData.getFileName();
		string += " " + DMInfo.getMessage(dmAnnotation[i], false);

		checkInfoConfirm.addInfo(string,
			dmAnnotation[i],
			dmAnnotation[i].getReferPoint());
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// Reports how many annotations of this file received a 73xx code.
	landReport.report(3,
		dmData.getFileName()
		+ " 注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等にした注記の数 = " + consecutiveConfirm);
}

/**
 * 注記の近くに標高の一致する73xxの点(E5)があるならば
 * 最も近い点の分類コードを返す
 *
 * @param dmAnnotation 変更される前DMAnnotation
 * @param zAnnotation 注記文字列から変換した標高値
 * @param pointChecker73xx 各DMデータの分類コード73??の点を集積したもの
 * @param checkInfoChecked1 未確認情報
 * @return 変更する必要がないならば-1
 */
private int processAnnotationTo73xx2(DMAnnotation dmAnnotation,
	double zAnnotation,
	PointChecker pointChecker73xx, CheckInfo checkInfoChecked1) {

	// ダイアログの値を得る
	double distanceAnnotationTo73xx = dmToExtendDmDialog.getDistanceAnnotationTo73xx();

	// 注記の外接矩形を取得
	Polyline3d polyline3d = dmAnnotation.getRegionPolyline();
	// The search radius is read from the dialog on every call, so it holds for all annotations in
	// this run.
	int count = polyline3d.size();

	// 点列
	double[] x = polyline3d.getX();
	// The loop below stops at count - 1, so the last vertex of the outline is not searched.
	double[] y = polyline3d.getY();

	// 最小の水平距離の2乗
	double minDxy = Double.MAX_VALUE;
	// 分類コードを一致させるべき点
	DMPoint dmPoint73xx = null;

	// 外接矩形の各頂点(最後の点を除く)の近くの点を調べる
	for (int j = 0; j < count - 1; j++) {
	
		// 頂点から指定距離内の点を取得
		Point3s[] neighbor3s = pointChecker73xx
			.listInCircle(x[j], y[j], distanceAnnotationTo73xx);

		// No point within the radius of this vertex means the next vertex is tried.
		if (neighbor3s == null) {
			continue;
		}

		for (int l = 0; l < neighbor3s.length; l++) {

			// 注記と点の距離の2乗
			double dx = neighbor3s[l].x - x[j];
			// The squared distance is compared directly, without a square root, since ordering is
			// all that matters.
			double dy = neighbor3s[l].y - y[j];
			// dxy is measured from this outline vertex, not from the annotation's centre.
			double dxy = dx * dx + dy * dy;

			// 最小ではないならば比較しない
			if (dxy >= minDxy) {
				// Only candidates strictly closer than the best match so far are examined. minDxy
				// changes only when a point's elevation also matches, so a closer point with the
				// wrong elevation does not block farther matching ones.
				continue;
			}

			// The difference is signed; Math.abs is applied in the comparison below.
			double dzAbs = neighbor3s[l].z - zAnnotation;

			// 標高差が許容範囲未満
			if (Math.abs(dzAbs) < ANNOTATION_ELEVATION_DIFFERENCE_011) {

				// 点の標高が注記の標高に等しい
				minDxy = dxy;
				// For example, annotation 52.34 with a point at 52.40 differs by 0.06, under 0.11,
				// and is accepted. A point at 52.50 differs by 0.16 and is rejected.
				dmPoint73xx = (DMPoint) neighbor3s[l].getSource();

				int classCode73xx = dmPoint73xx.getClassCode();

				// デバッグ時の確認
				Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx2" +
					" classCode = " + classCode73xx + 
					" dz = " + dzAbs
				);
			}
		} // 近くの点について調べる

	} // 頂点のループ

	// 注記の近くに73xxの点がない
	if (dmPoint73xx == null) {
		// No point with a matching elevation was found within the radius of any vertex.
		Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx2 no near E5");
		// The caller then leaves the annotation's class code unchanged; nothing is added to the
		// unconfirmed list.
		return -1;
	}

	// 最も近い点(E5)の分類コードを返す
	return dmPoint73xx.getClassCode();
}

/**
 * 全DMデータから分類コード73??の点を抽出
 * @return 分類コード73??の点の集積 点がなければnull
 */
private PointChecker createPointChecker73xx() {

	// DMデータの取り出し
	DMData[] dmData = appMediator.getDmDataArray();
	// No DM data means no point set can be built.
	if (dmData == null) {
		return null;
	}

	// 点の数
	int count = 0;

	// 全DMデータの図郭を囲む領域
	Rect2d rect2d = new Rect2d();
	// Every sheet rectangle enlarges the extent, even for files without points.
	for (int i = 0; i < dmData.length; i++) {
		rect2d.expand(dmData[i].getSheetRect());
		DMPoint[] dmPoint = dmData[i].getDmPointArray();
		if (dmPoint == null) {
			continue;
		}

		// All points are counted, not only 73xx ones, so the capacity given to PointChecker is an
		// upper bound.
		count += dmPoint.length;
	}

	// デバッグ時の確認
	Chk.wrt("DMToExtendDmAction::createPointChecker73xx" +
		" count0 = " + Fmt.insertComma(count));

	// 要素なし
	if (count == 0) {
		// Without any point there is no reason to build the checker.
		return null;
	}

	// DMデータ中の図郭を覆う領域
	PointChecker pointChecker73xx =
		new PointChecker(rect2d, count);

	// 分類コード73??の抽出
	count = 0;
	for (int i = 0; i < dmData.length; i++) {
		DMPoint[] dmPoint = dmData[i].getDmPointArray();
		if (dmPoint == null) {
			continue;
		}

		for (int j = 0; j < dmPoint.length; j++) {
			int classCode = dmPoint[j].getClassCode();
			// The inclusive range 7300–7399 selects the points; for example, 7312 qualifies and
			// 7400 does not.
			if (!(
				(7300 <= classCode && classCode <= 7399)
			)) {
				continue;
			}

			// The DMPoint is stored as the source so processAnnotationTo73xx2 can take its class
			// code from a neighbour.
			pointChecker73xx.addPoint(
				dmPoint[j].getCoordX(),
				dmPoint[j].getCoordY(),
				dmPoint[j].getCoordZ(),
				dmPoint[j],
				true);

			// 分類コード73??の点の数
			count++;
		}
	}

	// デバッグ時の確認
	Chk.wrt("DMToExtendDmAction::createPointChecker73xx" +
		" count1 = " + Fmt.insertComma(count));

	// Points existed, but none had a 73xx code, so the caller reports that none are available.
	if (count == 0) {
		return null;
	}

	return pointChecker73xx;
}

/**
 * 注記(等高線数値と基準点等)の属性数値に標高値を記録
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotationAlti0(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// Every file is processed; there is no class-code selection from the dialog for this step.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 属性数値を記録
		processAnnotationAlti1(dmData, checkInfoChecked1, checkInfoConfirm, geoStateEdit);

	}
}

/**
 * 注記の数値と属性数値の差が1mm以上なら属性数値を注記の数値で書き換える
 * @param dmData DMデータ
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotationAlti1(
	DMData dmData,
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// Files without annotations produce neither changes nor a report line.
	DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
	if (dmAnnotation == null) {
		return;
	}

	// 件数をリセット
	// 未確認情報の件数
	consecutiveChecked = 0;
	// 確認情報の件数
	consecutiveConfirm = 0;

	// 分類コードごとの変更処理
	for (int j = 0; j < dmAnnotation.length; j++) {
		// Only annotations with the listed codes are processed.
		int classCode = dmAnnotation[j].getClassCode();

		// 対象の分類コード 7101-7108, 7301-7309, 7311, 7312
		switch (classCode) {
		case 7101:
		case 7102:
		case 7103:
		case 7104:
		case 7105:
		case 7106:
		case 7107:
		case 7108:
		case 7301:
		case 7302:
		case 7303:
		case 7304:
		case 7305:
		case 7306:
		case 7307:
		case 7308:
		case 7309:
		case 7311:
		case 7312:
			break;
		// Inside the switch, break only leaves the switch and keeps this annotation; continue in
		// the default case moves the for loop to the next annotation.
		default:
			continue;
		}

		// 注記文字列を取り出す
		String annotation = dmAnnotation[j].getAnnotation();
		// 文字列がないか長さが0の場合
		if (annotation == null) {
			continue;
		}
		// Null, empty and non-numeric annotation text cannot give an elevation, so it is skipped.
		if (annotation.length() == 0) {
			// 処理を行わない
			continue;
		}

		// 文字列が数値
		if (!StringUtil.isNumber(annotation)) {
			// 処理を行わない
			continue;
		}

		// 実数に変換
		double zAnnotation = StringUtil.parseDouble(annotation);

		// 属性数値を取り出す
		String attributeString = dmAnnotation[j].getAttributeString();

		// 属性数値が有効な場合
		if (attributeString != null) {
			// 属性数値が整数形式の数か
			if (StringUtil.isIntegerNumberWithSpace(attributeString)) {
				// 比較のため整数を実数値に変換
				double zAttribute = StringUtil.parseDouble(attributeString);
				// 属性数値(ミリメートル単位)と注記の数値の差が1mm未満ならば
				// 変更しないで次に移る
				if (Math.abs(zAnnotation - zAttribute / 1000) < 0.001) {
					// The attribute holds millimetres and the annotation metres. For example,
					// annotation "123.45" with attribute "123450" differs by 0, so nothing
					// changes. A null or non-integer attribute falls through and is overwritten.
					continue;
				}
			}
		}

		// BigDecimal.valueOf starts from the value's shortest decimal text, and movePointRight(3)
		// shifts it exactly, turning metres into millimetres; the int cast then drops any fraction
		// below a millimetre.
		String attribute = Fmt.fmt((int) BigDecimal.valueOf(zAnnotation).movePointRight(3).doubleValue(), 7);
	
		// 7文字の長さでないか欠測値ならば未確認情報に追加
		if (attribute.length() != 7 || attribute.compareTo("9999999") == 0) {
			AppOpt.hide(consecutiveChecked);

			consecutiveChecked++;

			// 未確認情報に加えて次へ移る
			checkInfoChecked1.addInfo(consecutiveChecked, 
				"注記の文字列の値がミリメートル単位で7桁以上 " +
				"分類コード=" + classCode +
				" 注記文字列[" + annotation + "]" +
				" " + dmData.getFileName(),
				dmAnnotation[j],
				dmAnnotation[j].getReferPoint());

			// Listed annotations keep their old attribute and elevation, and no state is stored
			// for them.
			continue;
		}

		// 変更される前にDMAnnotationを
		// 状態管理クラスに保存
		dmAnnotation[j].storeState(geoStateEdit.getPreState());

		// 変更処理
		dmAnnotation[j].setAttributeValueString(attribute);
		// 標高を設定する前に3次元化
		dmAnnotation[j].setTo3D();
		// 注記の数値で標高を設定
		dmAnnotation[j].setZ(
			zAnnotation,
			true, appMediator.getOffsetVector());

		// 非表示判定
		AppOpt.hide(consecutiveConfirm);
	
		// The state was stored before the attribute and Z changes, so one undo restores the
		// attribute text, the dimension and the elevation together; setTo3D comes before setZ.
		consecutiveConfirm++;

		// 確認情報 変更された要素を追加
		checkInfoConfirm.addInfo(
			consecutiveConfirm,
			"注記の属性数値を変更 " +
			"分類コード=" + classCode +
			" 注記文字列[" + annotation + "]" +
			" 属性数値[" + attributeString + "]" +
			"->[" + attribute + "]" +
			" " + dmData.getFileName(),
			dmAnnotation[j],
			dmAnnotation[j].getReferPoint());
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// Reports the number of annotations whose attribute was rewritten in this file.
	landReport.report(3,
		dmData.getFileName()
		+ " 属性数値を変更した注記の数=" + consecutiveConfirm);
}

/**
 * 指定されたcsvファイルの変換対応表に従って注記を点に変更する
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotation2Point0(
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// The table is read and fully checked before any annotation is converted.
	LandReport landReport = appMediator.getLandReport();

// 変換対応表.csvの読み込み 
	// 入力ファイル名
	String inputCsvFile = dmToExtendDmDialog.getInputCsvFile();
	// ファイルが存在するか
	File file = new File(inputCsvFile);
	// A missing file is reported, and no annotation is changed.
	if (!file.exists()) {
		landReport.report(4,
			"ファイル「" + inputCsvFile + "」がありません");
		return;
	}

	// csvデータ読み込み
	CSVData csvData = new CSVData();
	// A read failure ends the step without further messages from this method.
	if (!csvData.readCsvFile(
		file.getAbsolutePath(),
		file.getName(),
		landReport)) {
		return;
	}
	// csvデータ行数
	int rowCount = csvData.getRowCount();
	// データは2行目より始まるため1以下ならば終了
	if (rowCount < 2) {
		// The first row is a header, so at least two rows are needed to hold any mapping.
		landReport.report(4,
			"ファイル「" + inputCsvFile + "」の行数は" + rowCount + "です");
		return;
	}

	// 対応表
	// 注記の分類コード 注記文字列 -> 点の分類コード
	HashMap map = new HashMap(rowCount - 1);

	// isOk collects errors over every row, so all bad rows are reported before the step stops and
	// leaves every file untouched.
	boolean isOk = true;

// 変換対応表.csvから読み込み部分
	for (int i = 1; i < rowCount; i++) {
		// csvファイルで各行の列数
		int colCount = csvData.getColumnCount(i);
		// 最低でも3列あるか
		if (colCount < 3) {
			// Rows with fewer than three columns, or with any of the first three fields empty, are
			// skipped silently rather than treated as errors.
			continue;
		}

		String string0 = csvData.getString(i, 0);
		String string1 = csvData.getString(i, 1);
		String string2 = csvData.getString(i, 2);
		// 3項目ある
		if (string0 == null || string0.length() == 0) {
			continue;
		}
		if (string1 == null || string1.length() == 0) {
			continue;
		}
		if (string2 == null || string2.length() == 0) {
			continue;
		}

		// 一文字目シングルクォート(')ならばスキップ
		if (string0.charAt(0) == '\'') {
			// A first field starting with a single quote marks a row that is skipped.
			continue;
		}

		// 列1=注記の分類コードが整数形式か
		if (!StringUtil.isIntegerNumber(string0)) {
			// The reported row number is i + 1, so rows count from 1 as in a spreadsheet.
			landReport.report(4,
				file.getAbsolutePath() + " " + (i + 1) + "行1列目の「" + string0 +
				"」は整数ではありません"
			);
			// Only the first and third columns must be integers; the second is matched as plain
			// text.
			isOk = false;
			continue;
		}
		// 列3=点の分類コードが整数形式か
		if (!StringUtil.isIntegerNumber(string2)) {
			landReport.report(4,
				file.getAbsolutePath() + " " + (i + 1) + "行3列目の「" + string2 +
				"」は整数ではありません"
			);
			isOk = false;
			continue;
		}

		// 文字列が整数形式
		int rawClassCode = StringUtil.parseInt(string0);

		// 列1-列2の組み合わせ
		String key = createKeyString(rawClassCode, string1);
		
		// 組み合わせの重複は不可
		if (map.containsKey(key)) {
			// Keys come from createKeyString. For example, code 8173 with the text "abc" becomes
			// "[8173]-[abc]", and a second row with the same pair is an error.
			landReport.report(4,
				file.getAbsolutePath() + " " + (i + 1) + "行の1列と2列の組み合わせは既にあります"
			);
			isOk = false;
			continue;
		}

		// 列1-列2をマップに登録 値は列3 点の分類コード
		map.put(key, string2);

		// Each accepted mapping is written to the report with its row and three column values.
		landReport.report(3,
			file.getName() +
			" " + (i + 1) +
			"行 1列=「" + rawClassCode + "」" +
			" 2列=「" + string1 + "」" +
			" 3列=「" + string2 + "」"
		);
	}

	// 入力ファイルにエラーがある場合
	if (!isOk) {
		// Any invalid row in the file cancels the whole conversion.
		return;
	}

	// 処理対象のデータ
	ArrayList dmMediatorList = appMediator.getDmMediatorList();
	// 処理対象のデータ数
	int dmDataCount = dmMediatorList.size();
	// プログレスモニタ用の全数
	measureCountAll = dmDataCount;

	// Conversion runs file by file with the same map.
	for (int i = 0; i < dmDataCount; i++) {
		// プログレスモニタ用
		measureCountCurrent = i;

		// データを取り出す
		DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();

		// 注記を点に変換
		processAnnotation2Point1(dmData, map,
			checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}
}

/**
 * DMデータ内の対応表に該当する注記を点に変換
 * @param dmData DMデータ
 * @param map 対応表 注記の分類コード 注記文字列 -> 点の分類コード
 * @param checkInfoChecked1 未確認情報
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotation2Point1(
	DMData dmData,
	HashMap map,
	CheckInfo checkInfoChecked1,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

	// Counters are reset per file; processAnnotation2Point2 increments consecutiveConfirm for each
	// conversion.
	DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
	if (dmAnnotation == null) {
		return;
	}

	// 件数をリセット
	// 未確認情報の件数
	consecutiveChecked = 0;
	// 確認情報の件数
	consecutiveConfirm = 0;

	// 注記ごとの変換処理
	for (int i = 0; i < dmAnnotation.length; i++) {

		// 列1=注記の分類コード
		int classCode1 = dmAnnotation[i].getClassCode();
		// 列2=注記文字列
		String string2 = dmAnnotation[i].getAnnotation();

		// The key is built the same way as when the table was loaded, so the annotation text must
		// match the CSV second column exactly.
		String key = createKeyString(classCode1, string2);

		// The value is the third CSV column, already checked to be an integer when the table was
		// loaded.
		String value = (String) map.get(key);

		// 変換対応表に該当ない
		if (value == null) {
			// Annotations not in the table are left as they are.
			continue;
		}
 
		// デバッグ時の確認
		Chk.wrt("DMToExtendDmAction::processAnnotation2Point1" +
			" find classCode0=" + classCode1 +
			" [" + string2 + "]" +
			" classCode1=" + value);

		// 点の分類コードを整数に変更
		int classCode3 = StringUtil.parseInt(value);

		// 変換処理 注記(E7)を点(E5)に変更
		processAnnotation2Point2(dmAnnotation[i], classCode3,
			checkInfoConfirm, geoStateEdit);
	}

	// レポートパネルに報告文字列を追加
	LandReport landReport = appMediator.getLandReport();
	// The count covers conversions done in this file only.
	landReport.report(3,
		dmData.getFileName()
		+ " 注記(E7)から点(E5)に変換した要素の数=" + consecutiveConfirm);
}

/**
 * 注記(E7)を点(E5)に変更
 * @param dmAnnotation 変更される前DMAnnotation
 * @param classCode3 点(E5)の分類コード
 * @param checkInfoConfirm 確認情報
 * @param geoStateEdit 状態変化の記録
 */
private void processAnnotation2Point2(
	DMAnnotation dmAnnotation,
	int classCode3,
	CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit) {

// 新規に点を追加
	// 既存の注記を基に修正箇所だけ文字列変更
	String elementRecord = dmAnnotation.getElementRecord();
	// The new point's record is a copy of the annotation's record. Index 1 becomes '5', matching
	// the E5 element it now describes, and positions 27 to 34 get fixed values. The record must be
	// at least 35 characters long, or setCharAt throws.
	StringBuffer buffer = new StringBuffer(elementRecord);
	buffer.setCharAt(1, '5');
	buffer.setCharAt(27, ' ');
	buffer.setCharAt(28, ' ');
	buffer.setCharAt(29, ' ');
	buffer.setCharAt(30, '0');
	buffer.setCharAt(31, ' ');
	buffer.setCharAt(32, ' ');
	buffer.setCharAt(33, ' ');
	buffer.setCharAt(34, '0');
	String string = buffer.toString();

	// The new point belongs to the same DMData as the annotation it replaces.
	DMData dmData = dmAnnotation.getDmData();
	// 注記の矩形の中心
	Point3d point3d = dmAnnotation.getRectangleCenter();
	// ファイル名
	String fileName = dmData.getFileName();
	// mapLevel地図情報レベル
	int mapLevel = dmData.getMapLevel();

	// 地図情報レベルの記号リスト
	ArrayList[][] symbol = appMediator.getSymbolList(mapLevel);
	// 注記の図形区分を代用
	int figureKind = dmAnnotation.getFigureKind();
	// The symbol lookup uses the point's class code, the map level and the annotation's figure
	// kind. The point is placed at the annotation rectangle's centre and is marked 3D only when z
	// is above -999.0; for example, a z of -999.0 gives a 2D point.
	Polyline2d[] pointSymbol = DMInfo
		.getPointSymbol(classCode3, figureKind, mapLevel, symbol);

	// 点を作成
	DMPoint dmPoint = new DMPoint(string,
		classCode3,
		point3d.x, point3d.y, point3d.z, (point3d.z > -999.0),
		pointSymbol, dmData);

	// DMデータに点を追加
	dmData.addElement(dmPoint, dmPoint.getDateGet(), dmPoint.getPreciseKind0());

	// 新しい要素の線と記号のProxyを生成して設定
	DMScene dmScene = dmPoint.getDmScene();
	// The scene offset shifts the new point into the scene coordinate system.
	Vector3d originOffset = appMediator.getOffsetVector();
	// 次元
	int dimension = (dmPoint.is3D()) ? 3 : 2;
	// Display objects are built only when the point has a scene; otherwise the point is added to
	// the data without them.
	if (dmScene != null) {
		DMColorTable dmColorTable = dmData.getDmColorTable();

		dmPoint.setLinesProxy(
			dmScene.addPoint(
				dmPoint.getCoordX(),
				dmPoint.getCoordY(),
				dmPoint.getCoordZ(),
				dmPoint.getUpShift(),
				classCode3,
				dimension,
				dmColorTable,
				originOffset));

		// 記号
		Polyline3d[] polyline3d = dmPoint.getSymbolPolyline3D();
		// A symbol proxy is created only when the point has symbol polylines.
		if (polyline3d != null) {
			dmPoint.setSymbolProxy(
				dmScene.addSymbol(
					polyline3d, classCode3,
					dimension,
					dmColorTable));
		}

		dmPoint.setDmScene(dmScene);
	}

	// The reference point is built from the new point's coordinates, not from the annotation.
	Point3d referPoint = new Point3d(
		dmPoint.getCoordX(),
		dmPoint.getCoordY(),
		dmPoint.getCoordZ());

	// 分類コードの名前
	String className = DMInfo.getCodeName(dmPoint);

	// 隠すか
	boolean isHidden = AppOpt.hide(consecutiveConfirm);

	// isHidden decides whether the coordinates are shown in the text, and whether the confirm
	// entry links to the element and its reference point or to null.
	consecutiveConfirm++;

	// 座標値の文字列
	String localCoordinate = Fmt.getCoord(referPoint, isHidden);

	// 確認情報 変換された点を追加
	String message = "(" + consecutiveConfirm + ") " + fileName;
	message += " : 注記(E7)を点(E5)に変換";
	message += " 注記の分類コード=" + dmAnnotation.getClassCode();
	message += " 注記の文字列=[" + dmAnnotation.getAnnotation() + "]";
	message += " 点の分類コード=" + classCode3;
	message += " 点の名称=[" + className + "]";
	message += " " + localCoordinate;

	// Hidden entries carry no element or point, so they cannot be used to jump to the location.
	checkInfoConfirm.addInfo(message,
		isHidden ? null : dmPoint,
		isHidden ? null : referPoint);

// 注記を削除
	// 状態を保存
	dmAnnotation.storeState(geoStateEdit.getPreState());
	// The state is stored before deletion, so undo brings the annotation back.
	dmAnnotation.setDeleted(true);

// 点が新規追加される
	// 削除状態で状態を保存してから表示する
	dmPoint.setDeleted(true);
	dmPoint.storeState(geoStateEdit.getPreState());
	dmPoint.setDeleted(false);
}

/**
 * 分類コード・注記用キー文字列生成
 * @param classCode 分類コード
 * @param string 文字列
 * @return キー文字列
 */
private String createKeyString(int classCode, String string) {

	// Brackets around both parts keep keys distinct. For example, code 81 with text "73x" gives
	// "[81]-[73x]", which cannot collide with code 817 and text "3x".
	return "[" + classCode + "]-[" + string + "]";
}
}
