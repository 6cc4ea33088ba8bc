/*
 * Collects each DM element whose figure-kind code is ticked in the dialog into the CheckInfo
 * result list. processDialog shows the dialog, and then process00 steps down through process01 to
 * process03. process03 picks the DM source: either a folder whose files are read one by one, or
 * the DM data already open in the application. For each DMData, process10 walks the top-level
 * groups and one level of sub-groups. process11 adds each matching polyline or tuple to info and
 * numbers the entries with the inherited consecutiveChecked counter. processDialog has to run
 * first, because every later step reads the dialog field it creates.
 */
package ixdefen.main.dm;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
  図の0図形区分要素のチェッククラス。
 */
public class DMFigureKindCheck0Action extends WelraTroAction {
	  private static final long serialVersionUID = 1L;
	  private final static String MENU_NAME = "図形区分チェック";

	  /** 図形区分チェックダイアログ */
	  private DMFigureKindCheck0Dialog dmFigureKindCheck0Dialog;


	  /**
	   * 図形区分のチェッククラス。
	   * @param hasLicense ライセンスあればtrue
	   * @param appMediator アプリから
	   */
	  public DMFigureKindCheck0Action(final boolean hasLicense, final AppMediator appMediator) {
		    super(MENU_NAME, hasLicense, appMediator);
	  }


	  /**
	    ダイアログ。
	    @return OKのとき true
	   */
	  public boolean processDialog() {
		  // フレーム
		  final LandFrame landFrame = appMediator.getLandFrame();

		  // ダイアログ
		  if (dmFigureKindCheck0Dialog == null) {
			  // The dialog is built, packed and centred only on first use; later calls only
			  // re-initialize it, so the same window is shown again.
			  dmFigureKindCheck0Dialog =
				  new DMFigureKindCheck0Dialog(menuName, appMediator);
			  dmFigureKindCheck0Dialog.initialize();
			  dmFigureKindCheck0Dialog.pack();
			  dmFigureKindCheck0Dialog.setLocationToCenter(landFrame);
		  }
		  else dmFigureKindCheck0Dialog.initialize();
		  dmFigureKindCheck0Dialog.setVisible(true);

		  // Any close other than OK cancels the check.
		  if (!dmFigureKindCheck0Dialog.isOK())  return false;
		  return true;
	  }


	  /**
	    メインの処理。
	    @param prev 前のチェックの結果情報、使ってなし
	    @param info   我々のチェック
	    @param rect 全体の矩形
	  */
	  @Override
	  public boolean process00(
		   final CheckInfo prev, final CheckInfo info,
		   final Rect3d rect) {
			// prev and rect are not used, and the result is true no matter what the check finds.
			process01(prev, info);
			return true;
	  }

	  /**
	    メインの処理。
	    @param prev 前のチェックの結果情報、使ってなし
	    @param info   我々のチェック
	  */
	  private void process01(final CheckInfo prev, final CheckInfo info) {
		  process02(prev, info);
	  }


	  /**
	    選択されたオプションの表示。
	   */
	  private void process02(final CheckInfo prev, final CheckInfo info) {
		  // DMファイルを指定した場合
		  final boolean dmDataStorage = dmFigureKindCheck0Dialog.isDmDataStorage();

		  // 開いてあるDMか、dmFileableか
		  final boolean dmDataMemory = dmFigureKindCheck0Dialog.isDmDataMemory();

		  // Level 3 records the chosen options; level 4 is used below for problems that stop the
		  // check.
		  landReport.report(3,
			"フォルダ指定 = " + dmDataStorage);
		  landReport.report(3,
			"開いているDM = " + dmDataMemory);

		  // 図形区分
		  final boolean[] figureKinds = new boolean[100];
		  dmFigureKindCheck0Dialog.getFigureKind(figureKinds);
		  for (int i = 0; i < figureKinds.length; i++) {
			  if (!figureKinds[i]) continue;
			  final String figureName = DMInfo.getFigureName(i);
			  landReport.report(3,
                   "対象の図形区分 = " + i + " " + figureName);
		  }

		  process03(info);
	  }



	  /**
	    二番目。
	   */
	  private void process03(final CheckInfo info) {
		  // フォルダを指定した場合
		  final boolean dmDataStorage = dmFigureKindCheck0Dialog.isDmDataStorage();

		  // 開いてあるDMか、dmFileableか
		  dmFigureKindCheck0Dialog.isDmDataMemory();

		  // In folder mode each .dm or .kih file is read fresh; a file that fails to load (null)
		  // is skipped without any report line.
		  if (dmDataStorage) {
			  final String openDm = dmFigureKindCheck0Dialog.getOpenDm();
			  if (openDm == null || openDm.length() == 0) {
				  landReport.report(4,
					"DMの入力ファイルが指定されていません");
				  return;
			  }
			  final File folder = new File(openDm);
			  if (!folder.exists()) {
					  landReport.report(4,
						openDm + "　ファイルがありません");
					  return;
			   }
			  // ファイルを一つずつ
			  final File[] dmFiles = DMFileUtil.listupDmFiles(folder, landReport);
			  if (dmFiles == null) {
				  landReport.report(4,
					folder.getAbsolutePath() + "に.dmあるいは.kihがありません");
				  return;
			  }
			  for (int i = 0; i < dmFiles.length; i++) {
					final DMData dmData = DMReadAction.createDmData(
						 dmFiles[i], appMediator);
					if (dmData == null) continue;
					landReport.report(3,
					"リード " + dmFiles[i].getAbsolutePath());
					process04(dmData, info);
			  }
		  }
		  else { // DMDataArrayから
			  // In memory mode every DM already open in the application is checked, in array
			  // order.
			  final DMData[] dmDataArray = appMediator.getDmDataArray();
			  if (dmDataArray == null || dmDataArray.length == 0) {
				  landReport.report(4,
				  "開いてあるDMデータがありません");
				  return;
			  }
			  for (int i = 0; i < dmDataArray.length; i++) {
					landReport.report(3,
					"チェック " + dmDataArray[i].getFileName());
					process04(dmDataArray[i], info);

			  }
		  }
	  }


	  /**
	    ３番目。
	   */
	  private void process04(final DMData dmData, final CheckInfo info) {
		  process10(dmData, info);
	  }


	  /**
	    要素のphase1。
	   */
	  private void process10(final DMData dmData, final CheckInfo info) {
		  // The selection is read again for every DMData, so this method behaves the same whether
		  // it is called from folder mode or memory mode.
		  final boolean[] figureKinds = new boolean[100];
		  dmFigureKindCheck0Dialog.getFigureKind(figureKinds);

		  final DMGroup[] dmGroups = dmData.getDmGroupArrayShallow();
		  if (dmGroups == null || dmGroups.length == 0) return;

		  // Result numbering restarts at zero for each DMData, so entry numbers are unique only
		  // within one file.
		  consecutiveChecked = 0;
		  int elemCount = 0;
		  // Only two levels are visited: the elements of each top-level group and those of its
		  // direct sub-groups. Groups nested deeper than that are not entered.
		  for (int itr = 0; itr < dmGroups.length; itr++) {
			 final DMElem[] dmElems = dmGroups[itr].getDmElemArrayShallow();
			 if (dmElems != null) {
				  for (int jtr = 0; jtr < dmElems.length; jtr++) {
					 final int figureKind = dmElems[jtr].getFigureKind();
					 if (figureKinds[figureKind]) {
						process11(dmData, dmGroups[itr], dmElems[jtr], info);
					    elemCount++;
					 }
				  }
			 }

			 final DMGroup[] dmSubGroups = dmGroups[itr].getDmGroupArrayShallow();
			 if (dmSubGroups != null) {
				  for (int jtr = 0; jtr < dmSubGroups.length; jtr++) {
					 final DMElem[] dmSubElems = dmSubGroups[jtr].getDmElemArrayShallow();
					 if (dmSubElems == null) continue;
					 for (int ktr = 0; ktr < dmSubElems.length; ktr++) {
						 final int figureKind = dmSubElems[ktr].getFigureKind();
						 if (figureKinds[figureKind]) {
							process11(dmData, dmSubGroups[jtr], dmSubElems[ktr], info);
							elemCount++;
						}
					 }
				  }
			 }
		  }
		  // The count line is written only when at least one element matched.
		  if (elemCount > 0) {
		     landReport.report(3,
			 " 該当する要素数 = " + Fmt.insertComma(elemCount));
		  }
	 }



	 /**
	  実行、座標の変換。
	  */
	 private void process11(
		 				 final DMData dmData,
		                 final DMGroup dmGroup, final DMElem dmElem,
		                 final CheckInfo info) {
		dmFigureKindCheck0Dialog.isDmDataStorage();
		final boolean dmDataMemory = dmFigureKindCheck0Dialog.isDmDataMemory();
		final int classCode  = dmElem.getClassCode();
		final int layerLevel = dmElem.getLayerLevelInt();
		final int figureKind = dmElem.getFigureKind();

		// The label joins the file name, class code, layer level and figure kind with its DMInfo
		// name, so the user can find the element in the result list.
		String name = "要素";
		name += " " + dmData.getFileName();
		name += " 分類コード=" + classCode;
		name += " 階層レベル=" + layerLevel;
		name += " 図形区分=" + figureKind;
		name += " " + DMInfo.getFigureName(figureKind);

		if (dmElem instanceof DMPolyline) {
			final DMPolyline dmPolyline = (DMPolyline)dmElem;
			final Polyline3d polyline = dmPolyline.createPolyline3d();
			final Point3d start = dmPolyline.getFirstPoint3d();

			// In memory mode the DMPolyline itself is registered, tying the entry to the open
			// data; in folder mode the newly built Polyline3d is registered instead. The first
			// point and the polyline are passed as well.
			consecutiveChecked++;
		    info.addInfo(consecutiveChecked, name, 
		      (dmDataMemory)? dmPolyline: polyline,
			   start, polyline);
		}

		else if (dmElem instanceof DMTuple) {
			final DMTuple dmTuple = (DMTuple)dmElem;
			final Point3d point   = dmTuple.createPoint3d();

			// Tuples follow the same rule, with the created Point3d passed in place of the tuple
			// in folder mode.
			consecutiveChecked++;
		    info.addInfo(consecutiveChecked, name,
			  (dmDataMemory)? dmTuple: point, point); 
		}
		else {
			// Any other element kind is not added to info; only a message is written through Chk.
			Chk.wrt("DMFigureKindCheck0Action::process10 not yet dmElem " + dmElem);
		}
	}
}
