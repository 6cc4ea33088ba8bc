/*
 * Compares elevations between LEM grid files and text point files whose names match apart from the
 * extension, and registers each differing cell as a check result. processDialog collects the input
 * paths through a dialog that is built on first use. process00 through process03 validate those
 * paths, list the files on each side and pair them by body name. process04 reads one pair into two
 * RectGridXY grids at the LEM pitch and records both extents in rangeInfo. The two process05
 * methods then walk each grid against the other, adding mismatches to diffInfo numbered by the
 * inherited consecutiveChecked counter.
 */
package ixdefen.main.lem;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

///////////////////////////////////////////////////////////////////////
//グリッドTxtとLEMの比較用クラス

public class LEMDiffFromGridTxt0Action extends WelraTroAction {

	//****************************
	// フィールド
	//****************************
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the action's menu label and also as the title of the dialog and of the license
	 * warning.
	 */
	private final static String MENU_NAME = "グリッド(.txt)とLEMを比較";
	/**
	 * Created on the first run and then kept, so later runs reuse the same dialog instance.
	 */
	private LEMDiffFromGridTxt0Dialog lemDiffFromGridTxt0Dialog;

		//****************************
		// コンストラクタ
		//****************************
	public LEMDiffFromGridTxt0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}//Constructor

	//****************************
	// メソッド
	//****************************

	//==============================================================================
	@Override
	public boolean processDialog() {
		// ライセンス関係
		if(AppOpt.isLicenseOK() == false) {
			// Only shows a warning; processing continues whether or not the license check passes.
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centers the dialog on the main frame, while later calls
		// only re-initialize it and keep its size and position.
		if(lemDiffFromGridTxt0Dialog == null) {
			lemDiffFromGridTxt0Dialog = new LEMDiffFromGridTxt0Dialog(MENU_NAME, appMediator);
			lemDiffFromGridTxt0Dialog.initialize();
			lemDiffFromGridTxt0Dialog.pack();
			lemDiffFromGridTxt0Dialog.setLocationToCenter(landFrame);

		} else {
			lemDiffFromGridTxt0Dialog.initialize();

		}

		lemDiffFromGridTxt0Dialog.setVisible(true);
		// Returns false when the dialog was not confirmed, so no comparison runs.
		if(lemDiffFromGridTxt0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}//processDialog()

//==============================================================================
	//計測処理の入口
	@Override
	public boolean process00(
		CheckInfo diffInfo,		//CheckInfo
		CheckInfo rangeInfo,	//CheckInfo
		Rect3d dMapRect			//Rect
	) {
		// Always reports success; failures further down show up as warnings or empty results,
		// never as a false return.
		process01(diffInfo, rangeInfo);

		return true;
	}//process00()

//==============================================================================
	/**計測処理(main)<BR>
	 *
	 *[概要]<BR>
	 * 計測処理本体(process02)を呼び出す。<BR>
	 *
	 * @param diffInfo	CheckInfo
	 * @param rangeInfo	CheckInfo
	 */
	public void process01(CheckInfo diffInfo, CheckInfo rangeInfo) {

		// *** 計測処理本体を呼び出します ***
		process02(diffInfo, rangeInfo);

		return;
	}//process01()

//==============================================================================
	/**計測処理の流れ(main)<BR>
	 *
	 *[概要]<BR>
	 * processDialog()で入力した、LEMとTXTグリッドの標高の差異をチェックする。<BR>
	 *
	 * @param diffInfo 		結果を格納するためのCheckInfoオブジェクト
	 * @param rangeInfo 		範囲を格納するためのCheckInfoオブジェクト
	 */
	public void process02(CheckInfo diffInfo, CheckInfo rangeInfo) {

		//----------------
		// ダイアログから入力パラメータの取得
		//----------------
		//開くファイル・フォルダ
		String openLemStr = lemDiffFromGridTxt0Dialog.getOpenLem();
		// Each input check below shows a warning and returns before any file is read, leaving
		// diffInfo and rangeInfo untouched.
		if(openLemStr == null || openLemStr.length() == 0 ) {
			appMediator.showWarningDialog("入力LEMファイルが指定されていません");
			return;
		}

		File openLemFile = new File(openLemStr);
		if(openLemFile.exists() == false) {
			appMediator.showWarningDialog("ファイル[" + openLemStr + "]がありません");
			return;
		}

		String openTxtStr = lemDiffFromGridTxt0Dialog.getOpenTxt();
		if(openTxtStr == null || openTxtStr.length() == 0 ) {
			appMediator.showWarningDialog("入力フTXTァイルが指定されていません");
			return;
		}

		File openTxtFile = new File(openTxtStr);
		if(openTxtFile.exists() == false) {
			appMediator.showWarningDialog("ファイル[" + openTxtStr + "]がありません");
			return;
		}

		//保存ファイル・フォルダ
		String saveStr = lemDiffFromGridTxt0Dialog.getSaveLem();
		// The save path is only wrapped in a File and passed on to process03.
		File saveFile = new File(saveStr);

		process03(openLemFile, openTxtFile, saveFile, diffInfo, rangeInfo);

		return;
	}//process02()

//==============================================================================
	/**計測処理の流れ(main)<BR>
	 *
	 *[概要]<BR>
	 * 指定されたLEMファイル(フォルダ)に含まれる全LEMファイルに対して、
	 * 拡張子を除いた名前が同じtxtファイル内のデータとの比較を行う。<BR>
	 *
	 * @param openLemFile			LEMファイル・フォルダ
	 * @param openTxtFile        txtファイル・フォルダ
	 * @param saveFile        保存先(未使用)
	 * @param diffInfo 			演算結果を格納するためのCheckInfoオブジェクト
	 * @param rangeInfo 		範囲を格納するためのCheckInfoオブジェクト
	 */
	private void process03(File openLemFile, File openTxtFile, File saveFile,
							CheckInfo diffInfo, CheckInfo rangeInfo) {

		//------------------------------------------------------
		/* 導入部  ファイルの取得	*/
		//------------------------------------------------------
		//指定項目より指定フォルダ以下のlemファイルをすべて取得。複数ある場合すべてが対象となる。
		File[] lemFile = LEMFileUtil.listupLemFiles(openLemFile, landReport);
		// listupLemFiles receives the file or folder chosen in the dialog; an empty or null list
		// ends the run here without a message from this method.
		if(lemFile == null || lemFile.length == 0) {
			return;
		}

		//指定項目より指定フォルダ以下のtxtファイルをすべて取得。複数ある場合すべてが対象となる。
		File[] txtFile = TXTFileUtil.listupTxtFiles(openTxtFile, landReport);
		if(txtFile == null || txtFile.length == 0) {
			return;
		}

		//------------------------------------------------------
		// * 計測処理	全てのlemファイルに対してtxtファイルとの
		//　比較を行う。
		//------------------------------------------------------
		for(int ii=0; ii<lemFile.length; ii++) { //1 LEM			*****LOOP******LOOP******LOOP******LOOP*****
			//処理経過
			measureString0 = (ii+1) + " / " + lemFile.length + " " + lemFile[ii].getName();

			String LEMStr = lemFile[ii].getName();
			String LEMName = StringUtil.getBodyName(LEMStr);

			for(int hh=0; hh<txtFile.length; hh++) {//2 txt

				// Body names must be exactly equal (compareTo returns zero); every matching text
				// file is processed, so two text files with the same body name are each compared
				// against one LEM file.
				if (LEMName.compareTo(StringUtil.getBodyName(txtFile[hh].getName())) == 0) { //LEMファイルとtxtファイルの名前が一致する場合以下の処理
					//------------------------------------------------------
					// 測定処理　　LEMとtxtとの比較　拡張子を除いた名前が
					//等しいファイル同士が処理の対象。
					//------------------------------------------------------
					process04(lemFile[ii], txtFile[hh], diffInfo, rangeInfo);

				}
			}//2:txt

			//計測中断処理
			if(measureCanceled == true) {
				// Cancellation is checked only after a LEM file has finished against all its text
				// partners, so a cancel takes effect between LEM files.
				return;
			}
		} //1:LEM

	}//process03()

//==============================================================================
	/**計測処理の流れ(main)<BR>
	 *
	 *[概要]<BR>
	 * LEMファイルとtxtファイルをそれぞれグリッドとして読み込み、標高を相互に比較する。<BR>
	 *
	 * @param lemFile 		対象LEMファイル
	 * @param txtFile 		対象TXTファイル
	 * @param diffInfo 			演算結果を格納するためのCheckInfoオブジェクト
	 * @param rangeInfo 		対象範囲を格納するためのCheckInfoオブジェクト
	 */
	private void process04(File lemFile, File txtFile, CheckInfo diffInfo, CheckInfo rangeInfo) {
		//------------------------------------------------------
		// ・LEMファイルを読み込み。
		//------------------------------------------------------
		RectGridXY rectGridXYLem = LEMReadUtil.readLemFileToRectGridXY(lemFile, true, true, true, LEMFileUtil.ALTITUDE_METER_MINUS_8888, LEMFileUtil.ALTITUDE_METER_MINUS_9999, landReport);
		// A null grid means nothing is recorded for this pair, not even its range.
		if(rectGridXYLem == null) {
			return;
		}
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 " + "read " + lemFile.getAbsolutePath());

		//チェックフィルターに表示するデータ
		Rect3d rect3dLem = rectGridXYLem.getRect3d();
		Point3d centerPointLem = rect3dLem.createPoint3d();
		Polyline3d polyline3dLemVue = rect3dLem.createPolyline3dBox1();
			// Incremented once per file pair, so the LEM and text range entries below share the
			// same number.
			consecutiveConfirm ++;
		rangeInfo.addInfo(consecutiveConfirm, "標高値が定義されているポイントの範囲" + lemFile.getName(),
												polyline3dLemVue, centerPointLem, polyline3dLemVue);

		// The LEM pitch is used both for the text read and for the text grid build, so the two
		// grids share a cell size and can be probed at the same XY.
		double pitchX = rectGridXYLem.getPitchX();

		// ** テキストファイルからポイントデータを読み込み ---------------------------*
		Point3s point3d[] = TXTReadPointUtil.readPointFile0(
								txtFile,
								1,		//x 列番号
								2,		//y
								3,		//z
								true,
								pitchX,
								0,
								this,
								landReport);	//LandReport

		// A null read stops this pair after its LEM range has already been added to rangeInfo.
		if(point3d == null) {
			return;
		}
		appMediator.showReportLastRow();
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 " + "point3d.length=" + Fmt.insertComma(point3d.length));

		// Builds the text grid from the point array at the LEM pitch; a null result is logged and
		// the pair is skipped.
		RectGridXY rectGridXy = RectGridXY.createRectGridXY(point3d, pitchX);
		if(rectGridXy == null){
				Chk.wrt("DEMToFlowingDown3Action::process3 "
						+ "null rectGridXyTxt");
				return   ;
		}
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 " + "ok rectGridXyTxt");

		//チェックフィルターに表示するデータ
		Rect3d rect3dTxt = rectGridXy.getRect3d();
		Point3d centerPointTxt = rect3dTxt.createPoint3d();
		Polyline3d polyline3dTxtVue = rect3dTxt.createPolyline3dBox1();
		// The label appends the text point count with thousands separators, for example 12,345.
		rangeInfo.addInfo(consecutiveConfirm, "標高値が定義されているポイントの範囲" + txtFile.getName() + "点数=" + Fmt.insertComma(point3d.length),
												polyline3dTxtVue, centerPointTxt, polyline3dTxtVue);

		//------------------------------------------------------
		// * 測定処理
		//------------------------------------------------------

		for(int ii=0; ii< 2; ii++) { //LOOP
			// Runs two passes, one per direction: LEM cells against the text grid, then text cells
			// against the LEM grid, so the same difference can be reported once from each side.
			if(ii == 0) {
				process05_lem_txt(lemFile, txtFile, rectGridXYLem, rectGridXy, diffInfo, rangeInfo);

			} else {
				process05_txt_lem(lemFile, txtFile, rectGridXYLem, rectGridXy, diffInfo, rangeInfo);

			}
		}

	}//process04()

//==============================================================================
	  /** LEMグリッドの各点について、TXTグリッドの同じ位置の標高と比較する。<BR>
		 * 標高が異なる点をdiffInfoへ登録する。
		  */
	//==============================================================================
		private void process05_lem_txt(File openLemFile, File openTxtFile, RectGridXY rectGridXYLem, RectGridXY rectGridXyTxt,
								   CheckInfo diffInfo, CheckInfo rangeInfo ) {

		// The loop bounds come from the LEM grid's own extent; text values are looked up at the
		// same coordinates.
		int numberX = rectGridXYLem.getNumberX();
		int numberY = rectGridXYLem.getNumberY();
			Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt "
					+ "numberX = " + numberX);
			Chk.wrt( "LEMDiffFromGridTxt0Action::process05_lem_txt "
					+ "numberY = " + numberY);
		// Both probe points are reused for every cell, and a new Point3d is created only when a
		// mismatch is recorded.
		Point3d linkPointLem = new Point3d();

		Point3d linkPointTxt = new Point3d();

		int countCh = 0;
		int countOk = 0;
			for(int yy=0; yy < numberY; yy++) {

					for(int xx=0; xx < numberX; xx++) {
							linkPointLem.x = rectGridXYLem.getCoordX(xx);
							linkPointLem.y = rectGridXYLem.getCoordY(yy);

							// The text probe takes the LEM cell's coordinates, so both lookups hit
							// the same XY.
							linkPointTxt.x = rectGridXYLem.getCoordX(xx);
							linkPointTxt.y = rectGridXYLem.getCoordY(yy);

							// A cell counts only when the LEM grid returns an altitude there that
							// is not -999.0 under Geom3d.isSameZ. Cells where the text grid has no
							// value add to countCh, but to neither countOk nor diffInfo.
							if(rectGridXYLem.getAltitudeJust(linkPointLem)
									&& Geom3d.isSameZ(linkPointLem.z, -999.0) == false) {
									countCh++;

									// TXTグリッドの同じ位置の標高
									if(rectGridXyTxt.getAltitudeJust(linkPointTxt)) {
											// Equality goes through Geom3d.isSameZ rather than ==,
											// so any tolerance is decided there.
											if (Geom3d.isSameZ(linkPointLem.z, linkPointTxt.z)){
												countOk++;

											}else{
													Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt "
															+ "not match elev for xx=" + xx + " yy=" + yy
															+ " elevLem=" + linkPointLem.z + " " + linkPointTxt.z);

												// Example: a LEM value of 12.35 and a text value of
												// 12.30 put a difference of 0.05 in the message,
												// provided isSameZ treats them as unequal.
												double distanceZ = Math.abs(linkPointLem.z - linkPointTxt.z);

												// The marker sits at the LEM point; the polyline
												// joins the LEM and text points at the same XY, so
												// it is a vertical segment of length distanceZ.
												Point3d linkPoint3dTxt = new Point3d(linkPointLem.x, linkPointLem.y, linkPointLem.z);
												Polyline3d polyline3dTxt = new Polyline3d(2);
												polyline3dTxt.add( linkPointLem.x, linkPointLem.y, linkPointLem.z);
												polyline3dTxt.add( linkPointTxt.x, linkPointTxt.y, linkPointTxt.z);
											// This counter is shared across both directions and
											// all file pairs, so each mismatch gets its own
											// number.
											consecutiveChecked ++;
												diffInfo.addInfo( consecutiveChecked, openTxtFile.getName() + "lemと異なるZ値があります "
																					+ "Z値の差=" + distanceZ, polyline3dTxt, linkPoint3dTxt, polyline3dTxt);
												}
										}
									}
							}
					}
			// countCh and countOk go only to the log; countCh minus countOk equals the mismatches
			// plus the cells the text grid could not answer.
			Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt "
							+ "countCh = "
							+ Fmt.insertComma(countCh));

			Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt "
							+ "countOk = "
							+ Fmt.insertComma(countOk));
	}//process05_lem_txt()

//==============================================================================
	/** TXTグリッドの各点について、LEMグリッドの同じ位置の標高と比較する。<BR>
	 * 標高が異なる点をdiffInfoへ登録する。
	 */
	//==============================================================================
	private void process05_txt_lem(File openLemFile, File openTxtFile, RectGridXY rectGridXYLem, RectGridXY rectGridXyTxt,
			 CheckInfo diffInfo, CheckInfo rangeInfo ) {

		// Mirrors process05_lem_txt but walks the text grid's extent and probes the LEM grid.
		int numberX = rectGridXyTxt.getNumberX();
		int numberY = rectGridXyTxt.getNumberY();
			Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem "
			+ "numberX = " + numberX);
			Chk.wrt( "LEMDiffFromGridLem0Action::process05_txt_lem "
			+ "numberY = " + numberY);
		Point3d linkPointLem = new Point3d();

		Point3d linkPointTxt = new Point3d();

		int countCh = 0;
		int countOk = 0;
		for(int yy=0; yy < numberY; yy++) {

			for(int xx=0; xx < numberX; xx++) {
					// The chained assignment puts both probes on the same text cell coordinates.
					linkPointTxt.x = linkPointLem.x = rectGridXyTxt.getCoordX(xx);
					linkPointTxt.y = linkPointLem.y = rectGridXyTxt.getCoordY(yy);

					if(rectGridXyTxt.getAltitudeJust(linkPointTxt)) {
						// Txt属性を取得する
						String txtAttribute = rectGridXyTxt.getAttribute(xx, yy);

					// The attribute string is split on commas; a fifth field equal to "-9999" only
					// writes a log line and does not change the comparison.
					if( txtAttribute != null) {

						String[] attribute =  StringUtil.parseCommaToString(txtAttribute); //カンマで区切った文字を取得
						//Water
						if(attribute.length >= 5 && attribute[4].compareTo("-9999") == 0) {// 5番目の属性が-9999のとき
							Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem " + "water");
					}
					}

					// In this pass the -999.0 screen applies to the text altitude; the LEM value
					// is not screened for it.
					if (Geom3d.isSameZ(linkPointTxt.z, -999.0) == false)  {
						countCh++;

								// LEMグリッドの同じ位置の標高
						if(rectGridXYLem.getAltitudeJust(linkPointLem)) {
									if (Geom3d.isSameZ(linkPointTxt.z, linkPointLem.z)){
										countOk++;

									}else{
										Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem " + "not match elev for xx=" + xx + " yy=" + yy
												+ " elevTxt=" + linkPointTxt.z + " " + linkPointLem.z);

										double distanceZ = Math.abs(linkPointLem.z - linkPointTxt.z);

										// Here the marker sits at the text point and the message
										// names the LEM file, the reverse of the first pass.
										Point3d linkPoint3dTxt = new Point3d(linkPointTxt.x, linkPointTxt.y, linkPointTxt.z);
										Polyline3d polyline3dTxt = new Polyline3d(2);
										polyline3dTxt.add( linkPointTxt.x, linkPointTxt.y, linkPointTxt.z);
										polyline3dTxt.add( linkPointLem.x, linkPointLem.y, linkPointLem.z);

										consecutiveChecked ++;
										diffInfo.addInfo( consecutiveChecked, openLemFile.getName() + " txtと異なるZ値があります "
														+ "Z値の差=" + distanceZ, polyline3dTxt, linkPoint3dTxt, polyline3dTxt);
											}
						}
									}
							}
						}
		}
				// These counts cover only this direction and start from zero on each call.
				Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem "
								+ "countCh = "
								+ Fmt.insertComma(countCh));

				Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem "
									+ "countOk = "
									+ Fmt.insertComma(countOk));
			}//process05_txt_lem()

}//class
