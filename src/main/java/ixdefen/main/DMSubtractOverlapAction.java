/*
 * Removes overlapping parts of DM lines in every open DM data set after the user picks class codes
 * in a dialog. In same-code mode each DM and each selected code get their own subtraction domain:
 * lines enter longest first, and each line loses whatever parts lie on lines already in the
 * domain. In different-code mode the reference-code lines form the domain, and target-code lines
 * are trimmed against it. processPolyline deletes, shortens or splits each line, stores its
 * before-state in the shared GeoStateEdit and adds an entry to CheckInfo. processMain then reports
 * those entries and registers the edit for undo.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

/**
 * 点群データ重複削除機能
 */
public class DMSubtractOverlapAction extends AbstractAction{
	private static final long serialVersionUID = 1;
	/**
	 * Class codes index the per-code count and selection arrays directly, so every code must lie
	 * from 0 to 9999.
	 */
	private static final int CLASS_CODE_COUNT = 10000;
	public static final String MENU_NAME = "重複削除";

	public DMSubtractOverlapAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent ae){
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int count = dmMediatorList.size();

		if(count <= 0){
			OkHelpDialog.showDialog("重複削除", "開いて表示されているDMデータがありません",
					DMSubtractOverlapDialog.class.getSimpleName(),
					appMediator.getLandFrame());
			return;
		}

		//	処理対象となる線の数を分類コード数の配列に取得する
		final int[] countOpen = new int[CLASS_CODE_COUNT];
		// Open and closed line counts per code are summed over every open DM into these arrays and
		// shown in the dialog's code lists.
		final int[] countClose = new int[CLASS_CODE_COUNT];
		DMData dmData;
		for(int i = 0; i < count; i++){
			dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
			dmData.getClassCodeCountPolyline(countOpen, countClose, true, true);
		}

		appMediator.popReportPanel();

		boolean extendDm = appMediator.isExtendDm();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused; later runs just
		// reinitialise it with fresh counts.
		if(dmSubtractOverlapDialog == null){
			dmSubtractOverlapDialog
				= new DMSubtractOverlapDialog(MENU_NAME, countOpen, countClose, extendDm,
				landFrame, appMediator);
			dmSubtractOverlapDialog.initialize(countOpen, countClose, extendDm);
			dmSubtractOverlapDialog.pack();
			dmSubtractOverlapDialog.setLocationToCenter(landFrame);
		}else{
			dmSubtractOverlapDialog.initialize(countOpen, countClose, extendDm);
		}
		dmSubtractOverlapDialog.setVisible(true);

		// Cancelling the dialog leaves every DM untouched.
		if(dmSubtractOverlapDialog.isOK() == false) return;

		appMediator.messageToStatusbar(null);

		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			processMain();
		}catch(OutOfMemoryError e){
			// Running out of memory is reported and shown as a warning instead of being thrown;
			// the finally block still restores the cursor.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(4, "メモリ不足のため重複削除が実行できませんでした");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(cursor);
		}
	}

	private AppMediator appMediator;
	private DMSubtractOverlapDialog dmSubtractOverlapDialog;

	/**
	 * メイン処理（重複削除）
	 */
	private void processMain(){
		LandReport landReport = appMediator.getLandReport();

		landReport.report(3, "重複削除開始...");
		appMediator.messageToStatusbar("重複削除開始...");

		Vector3d offsetVector = appMediator.getOffsetVector();

		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// One edit collects the before-states of every line changed in this run, across all DMs.
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		CheckInfo checkInfo = new CheckInfo(1000);

		// Same-code mode uses one selection array; otherwise target codes and reference codes are
		// chosen separately.
		if(dmSubtractOverlapDialog.isSameCode()){
			final boolean[] targetSelected = new boolean[CLASS_CODE_COUNT];
			dmSubtractOverlapDialog.getSelectedCodeSameTarget(targetSelected);

			processSame0(targetSelected, checkInfo, edit, appMediator);
		}else{
			final boolean[] targetSelected = new boolean[CLASS_CODE_COUNT];
			final boolean[] referSelected = new boolean[CLASS_CODE_COUNT];
			dmSubtractOverlapDialog.getSelectedCodeDiffTarget(targetSelected);
			dmSubtractOverlapDialog.getSelectedCodeDiffRefer(referSelected);

			processDiff0(targetSelected, referSelected, checkInfo, edit);
		}

		appMediator.setCheckInfoConfirm(checkInfo);

		if(dmSubtractOverlapDialog.isReport()) checkInfo.report(landReport);

		if(checkInfo.size() > 0){
			landReport.report(3, checkInfo.size()+"個の重なりを処理しました");
		}

		landReport.report(3, "重複削除終了");
		landReport.report(2, null);
		appMediator.messageToStatusbar("重複削除終了");

		if(checkInfo.size() > 0) appMediator.popCoordListPanelConfirm();

		appMediator.updateDraw();
		// The edit is ended and put on the undo stack only when at least one line was changed.
		if(edit.isEmpty() == false){
			edit.end();
			appMediator.addUndoableEdit(edit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 指定されたＤＭ：同一fileNoの処理
	 * @param selected 選択コード
	 * @param checkInfo チェック情報
	 * @param edit ゲオステート編集情報
	 * @param appMediator アプリケーションメディエータ
	 */
	static void processSame0(boolean[] selected, CheckInfo checkInfo, GeoStateEdit edit,
			AppMediator appMediator){
		// Comparing the size before and after tells whether any DM produced an overlap entry; if
		// none did, a single notice is reported.
		final int saveSize = checkInfo.size();	//	重なりチェック情報

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int count = dmMediatorList.size();
		for(int i = 0; i < count; i++){
			DMMediator mediator = (DMMediator)dmMediatorList.get(i);
			processSame1(mediator.getDmData(), selected, checkInfo, edit, appMediator);
		}

		if(saveSize == checkInfo.size()){
			appMediator.getLandReport().report(5,
				"指定された分類コードそれぞれについて線の重複はありません");
		}
	}

	/**
	 * 指定ＤＭの処理
	 * @param data ＤＭデータ
	 * @param selected 選択コード
	 * @param checkInfo チェック情報
	 * @param edit ゲオステート編集情報
	 * @param appMediator アプリケーションメディエータ
	 */
	static void processSame1(DMData data, boolean[] selected,
			CheckInfo checkInfo, GeoStateEdit edit, AppMediator appMediator){
		int pointCount = data.getVertexCount(false);
		if(pointCount < 4) return;

		// Numbering of overlap entries restarts for each DM data set.
		consecutiveNumber = 0;

		Rect3d boundingBox = data.getBoundingBox();

		for(int classCode = 0; classCode < selected.length; classCode++){
			if(selected[classCode]){
				// A fresh rectangle here and a fresh domain in processSame2 for each code keep
				// lines of different codes from cutting each other.
				processSame2(classCode, data, pointCount,
						new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY),
						checkInfo, edit, appMediator);
			}
		}
	}

	/**
	 * 指定されたＤＭ：指定された分類コード、座標の処理
	 */
	static void processSame2(int classCode, DMData dmData, int pointCount,
		Rect2d rect2d, CheckInfo checkInfo, GeoStateEdit editInfo, AppMediator appMediator){
		LineSubtract lineSubtract
				= new LineSubtract(rect2d, pointCount, true);

		//	開いた線を先に、閉じた線(12)を後に処理する
		processSame3(false, classCode, dmData, lineSubtract, checkInfo, editInfo, appMediator);
		// Both passes share one domain, so closed lines (figure kind 12) are cut by open lines of
		// the same code, while open lines are never cut by closed ones.
		processSame3(true, classCode, dmData, lineSubtract, checkInfo, editInfo, appMediator);
	}

	/**
	 * 指定ＤＭ：指定分類コード：path(12:閉)／他(開)を分けて処理
	 */
	static void processSame3(boolean close,
			int classCode, DMData dmData, LineSubtract lineSubtract,
			CheckInfo checkInfo, GeoStateEdit editInfo, AppMediator appMediator){
		DataSet dataSet;
		ArrayList<DataSet> dataSetArrayList = new ArrayList<DataSet>(1000);
		DMPolyline dmPolyline;
		int figureKind;

		//collectDataSetList
		Object[] objArray = dmData.getPolylineArray();
		for(int loop = 0, loopMax = objArray.length; loop < loopMax; loop++){
			if((objArray[loop] instanceof DMPolyline) == false) continue;
			dmPolyline = (DMPolyline)objArray[loop];
			if(dmPolyline.getClassCode() != classCode) continue;
			// Lines already deleted, whether by the user or by an earlier pass, take no part.
			if(dmPolyline.isDeleted()) continue;
			figureKind = dmPolyline.getFigureKind();

			if(close){
				if(figureKind != 12) continue;
			}else{
				if(figureKind == 12) continue;
			}
			dataSet = new DataSet(dmPolyline);
			dataSetArrayList.add(dataSet);
		}
		if(dataSetArrayList.size() == 0) return;

		//	降順（length3D：大）にソートする
		objArray = dataSetArrayList.toArray();
		// Sorting longest first means a long line enters the domain whole and shorter lines lose
		// the shared stretch: with lengths 100 and 40 overlapping, the 100 line is kept and the 40
		// line is trimmed. Arrays.sort on objects is stable, so lines of equal length keep their
		// array order.
		Arrays.sort(objArray);

		for(int loop = 0; loop < objArray.length; loop++){
			dataSet = (DataSet)objArray[loop];
			processPolyline(dataSet.dmPolyline, dmData, lineSubtract, true,
					checkInfo, editInfo, appMediator);
		}
	}

	/**DMポリラインから重なり部分を引き算して処理する
	 * 完全に重なる場合は削除され、複数に分割される場合は新しいポリラインが追加される
	 * @param dmPolyline DMポリライン
	 * @param dmData ＤＭデータ
	 * @param lineSubtract 引き算される側の引き算後領域
	 * @param append 引き算後の領域に線を加える
	 * @param checkInfo チェック情報
	 * @param editInfo ゲオステート編集情報
	 * @param appMediator アプリケーションメディエータ
	 */
	public static void processPolyline(DMPolyline dmPolyline, DMData dmData,
			LineSubtract lineSubtract, boolean append,
			CheckInfo checkInfo, GeoStateEdit editInfo, AppMediator appMediator){
		int pointCount = dmPolyline.getCount();
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		double[] z = dmPolyline.getZ();

		// A null list means no overlap, an empty list means the whole line lies on the domain, and
		// otherwise it holds the remaining pieces.
		ArrayList subtractPolylineList = lineSubtract.getSubtractPolyline(pointCount, x, y, z);
		//	重なりがない場合
		if(subtractPolylineList == null){
			if(append) appendToLineSubtract(lineSubtract, dmPolyline);
			return;
		}

		// The before-state is stored before any geometry or deleted flag changes, so the edit
		// holds the line as it was.
		dmPolyline.storeState(editInfo.getPreState());

		// The counter is read before it is raised, so the first overlap in a DM asks AppOpt.hide
		// about 0 but is recorded under number 1.
		boolean isOtherLayer = AppOpt.hide(consecutiveNumber++);

		String fileName = dmData.getFileName();
		int splitCount = subtractPolylineList.size();

		Point3d point3d;
		Polyline3d polyline3d;

		// A fully covered line is only marked deleted, not removed from the data, and is not
		// appended, so it cuts nothing later.
		if(splitCount == 0){
			point3d = dmPolyline.getReferPoint(true);
			polyline3d = dmPolyline.createPolyline3d();
			checkInfo.addInfo(consecutiveNumber,
					fileName+" : 完全に重なり削除 "
					+DMInfo.getMessage(dmPolyline, false)+" "
					+Fmt.getCoord(point3d, dmPolyline.is3D(), isOtherLayer),
					polyline3d, isOtherLayer ? null : point3d, polyline3d);
			dmPolyline.setDeleted(true);
			return;	// 完全に削除される
		}
		int initialCapacity = splitCount;
		ArrayList deletedArrayList = new ArrayList(initialCapacity);
		ArrayList keepArrayList = new ArrayList(initialCapacity+1);

		// This second call fills the kept and removed parts; only the first removed part is used,
		// to place the report at the overlap.
		lineSubtract.getSubtractPolyline(
			pointCount, x, y, z, true, keepArrayList, deletedArrayList);

		if(splitCount == 1){
			dmPolyline.setPolyline((Polyline3d)subtractPolylineList.get(0));
			if(append) appendToLineSubtract(lineSubtract, dmPolyline);

			Polyline3d intersection;
			if(deletedArrayList.isEmpty()) intersection = null;
			else intersection = (Polyline3d)deletedArrayList.get(0);

			point3d = (intersection != null)
				? intersection.getReferPoint(true) : dmPolyline.getReferPoint(true);
			// When AppOpt.hide is true for this entry, no point or overlap shape goes into the
			// check entry, and the coordinate text is formatted with that flag.
			checkInfo.addInfo(consecutiveNumber,
					fileName+" : 一部重なり、一部削除 "
					+DMInfo.getMessage(dmPolyline, false)+" "
					+Fmt.getCoord(point3d, dmPolyline.is3D(), isOtherLayer),
					null, isOtherLayer ? null : point3d, isOtherLayer ? null :intersection);
			return;
		}

		// With two or more pieces, the original element keeps the first one, so the before-state
		// stored above stays tied to it.
		dmPolyline.setPolyline((Polyline3d)subtractPolylineList.get(0));
		if(append) appendToLineSubtract(lineSubtract, dmPolyline);

		Polyline3d intersection;
		if(deletedArrayList.isEmpty()) intersection = null;
		else intersection = (Polyline3d)deletedArrayList.get(0);

		point3d = (intersection != null)
			? intersection.getReferPoint(true) : dmPolyline.getReferPoint(true);
		checkInfo.addInfo(consecutiveNumber,
			fileName+" : 一部重なり、"+splitCount+" 個に分割 "
			+DMInfo.getMessage(dmPolyline, false)+" "
			+Fmt.getCoord(point3d, dmPolyline.is3D(), isOtherLayer),
			null, isOtherLayer ? null : point3d, isOtherLayer ? null : intersection);

		boolean hidden;
		double upShift;
		Vector3d offsetVector;
		DMScene dmScene;
		DMPolyline newDmPolyline;
		DMColorTable dmColorTable;

		// These settings of the original line are reused for every new piece, so each piece is
		// drawn with the same code, hidden kind, shift and colours.
		hidden = dmPolyline.getHiddenKind() != 0;
		offsetVector = appMediator.getOffsetVector();
		dmScene = dmPolyline.getDmScene();
		upShift = dmPolyline.getUpShift();
		dmColorTable = dmData.getDmColorTable();

		for(int loop = 1; loop < splitCount; loop++){
			polyline3d = (Polyline3d)subtractPolylineList.get(loop);
			// Each further piece is a clone of the original with only its geometry replaced; it
			// gets scene lines only when the original has a scene.
			newDmPolyline = (DMPolyline)dmPolyline.clone();
			newDmPolyline.setPolyline(polyline3d);
			if(append) appendToLineSubtract(lineSubtract, newDmPolyline);
			if(dmScene != null){
				newDmPolyline.setLinesProxy(dmScene.addPolyline(
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ(),
						upShift,
						dmPolyline.getClassCode(), 3,
						hidden, dmColorTable, offsetVector));
				newDmPolyline.setDmScene(dmScene);
			}
			dmData.addElement(newDmPolyline, dmPolyline);
			// Storing the before-state while the piece is marked deleted records it in the edit as
			// absent; the piece is revived right after.
			newDmPolyline.setDeleted(true);
			newDmPolyline.storeState(editInfo.getPreState());
			newDmPolyline.setDeleted(false);
		}
	}

	/**
	 * lineSubtractオブジェクトにDMポリラインを加える
	 * @param lineSubtract 引き算される側
	 * @param dmPolyline 追加される側
	 */
	static void appendToLineSubtract(LineSubtract lineSubtract, DMPolyline dmPolyline){
		int vertexCount = dmPolyline.getCount();
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		double[] z = dmPolyline.getZ();
		lineSubtract.addPolyline(vertexCount, x, y, z, dmPolyline);
	}

	/**
	 * 指定されたＤＭ：異なるfileNoの処理
	 * @param targetCode 対象
	 * @param referCode 基準
	 * @param checkInfo チェック情報
	 * @param edit ゲオステート編集情報
	 */
	void processDiff0(boolean[] targetCode, boolean[] referCode,
			CheckInfo checkInfo, GeoStateEdit edit){
		// As in processSame0, an unchanged size means no target line was trimmed in any DM.
		int countOld = checkInfo.size();	//	重なりチェック情報

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int count = dmMediatorList.size();
		for(int i = 0; i < count; i++){
			DMMediator mediator = (DMMediator)dmMediatorList.get(i);
			processDiff1(mediator.getDmData(), targetCode, referCode, checkInfo, edit);
		}

		int countNew = checkInfo.size();
		if(countOld == countNew){
			appMediator.getLandReport().report(5,
				"指定された分類コードの組み合わせで削除された線はありません");
		}
	}

	/**
	 * 指定ＤＭの処理
	 * @param dmData ＤＭデータ
	 * @param targetCode 対象
	 * @param referCode 基準
	 * @param checkInfo チェック情報
	 * @param edit ゲオステート編集情報
	 */
	void processDiff1(DMData dmData, boolean[] targetCode, boolean[] referCode,
			CheckInfo checkInfo, GeoStateEdit edit){
		int pointCount = dmData.getVertexCount(false);
		if(pointCount < 4) return;

		// Numbering restarts for each DM, and a single domain spans all codes in that DM.
		consecutiveNumber = 0;

		Rect3d boundingBox = dmData.getBoundingBox();
		Rect2d rect2d = new Rect2d(
				boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);

		// create subtract domain

		LineSubtract lineSubtract
				= new LineSubtract(rect2d, pointCount, true);

		DMPolyline dmPolyline;
		Object[] objArray = dmData.getPolylineArray();
		int loopMax = objArray.length;
		for(int loop = 0; loop < loopMax; loop++){
			if((objArray[loop] instanceof DMPolyline) == false) continue;
			dmPolyline = (DMPolyline)objArray[loop];
			if(dmPolyline.isDeleted()) continue;
			// All live reference-code lines go in first, and targets are then processed with append
			// false. Targets are cut only by reference lines, never by each other.
			if(referCode[dmPolyline.getClassCode()]) appendToLineSubtract(lineSubtract, dmPolyline);
		}
		for(int loop = 0; loop < loopMax; loop++){
			if((objArray[loop] instanceof DMPolyline) == false) continue;
			dmPolyline = (DMPolyline)objArray[loop];
			if(dmPolyline.isDeleted()) continue;
			// A line whose code is both a target and a reference code is already in the domain
			// when it is processed.
			if(targetCode[dmPolyline.getClassCode()]){
				processPolyline(dmPolyline, dmData, lineSubtract, false, checkInfo, edit, appMediator);
			}
		}
	}

	/**
	 * Static counter shared by every method here; it is reset at the start of each DM and raised
	 * once per overlapping line, numbering that DM's check entries.
	 */
	private static int consecutiveNumber = 0;

	/**
	 * Data content
	 */
	private static class DataSet implements Comparable{
		/**
		 * コンストラクタ
		 * @param dmPolyline DMポリライン
		 */
		DataSet(DMPolyline dmPolyline){
			this.dmPolyline = dmPolyline;
			// The 3D length is taken once, at construction, so sorting does not recompute it.
			length3D = dmPolyline.getLength3D();
		}

		/**
		 * 比較
		 */
		public int compareTo(Object o){
			DataSet other = (DataSet)o;
			// Longer lines sort first, and equal lengths compare as 0.
			if(length3D > other.length3D) return -1;
			if(length3D < other.length3D) return 1;
			return 0;
		}

		DMPolyline dmPolyline;
		double length3D;
	}
}
