/*
 * Converts each wrl TIN file in an input folder into a txt, obj or dxf file of the same base name
 * in an output folder. processDialog, or processDialogForBatch, creates or reinitializes the
 * dialog held in a field. process00 then runs the chain process01 to process05, and each step
 * reads its options from that dialog, so the dialog must exist first. process03 checks both
 * folders and loops over the files, process04 reads one file into a TriPoint array, and process05
 * writes the chosen format and records the triangles' bounding box in the result info.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.file.wrl.WRLFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIN(標高データ; Triangulated Irregular Network)をフォーマット変換.
 * <pre>
 * 入力フォルダに在るwrlファイルを読み取り、
 * テキスト(*.txt)、obj形式(*.obj)、DXF形式(*.dxf)のいずれかに変換して出力フォルダへ保存する。
 * </pre>
 */
public class TINFormatConversion1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名	 */
	private static final String MENU_NAME = "TINをフォーマット変換(wrlから)";

	/**
	 * Created on first use and kept for later runs; process02 to process05 read every option from
	 * it, so it must be non-null before process00 is called.
	 */
	private TINFormatConversion1Dialog tinFormatConversion1Dialog;

	/**
	 * コンストラクタ
	  * @param penabled	使用可なら true
	 * @param pappEx	アプリケーション情報
	 */
	public TINFormatConversion1Action(boolean penabled, AppMediator pappEx) {
		super(MENU_NAME, penabled, pappEx);
	}
	/**
	 * ライセンスを設定.
	 */
	private void processCheckLicense(){
		// ライセンスを設定しているか？
		if (AppOpt.isLicenseOK()) {
			// Only ever raises the inherited flag and never clears it, so once a license is found
			// it stays set for the life of this action.
			hasLicense = true;
		}
	}
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user is asked to accept altered output; declining returns false,
		// just like pressing cancel.
		if (!hasLicense) {
			String title = MENU_NAME;
			String msg = "ライセンスが設定されていないので、一部の情報を改変します";
			boolean b = appMediator.showConfirmDialog(title, msg);
			if (!b) return false;
		}
		String className = Util.getClassName();

		final LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the frame; later calls only
		// reinitialize it, keeping the previous size and position.
		if (null == tinFormatConversion1Dialog) {
			tinFormatConversion1Dialog = new TINFormatConversion1Dialog(MENU_NAME, className, null, appMediator);
			tinFormatConversion1Dialog.initialize();
			tinFormatConversion1Dialog.pack();
			tinFormatConversion1Dialog.setLocationToCenter(landFrame);
		} else {
			tinFormatConversion1Dialog.initialize();
		}
		tinFormatConversion1Dialog.setVisible(true);
		// The method reports success only when the dialog was closed with OK.
		if (tinFormatConversion1Dialog.isOK() == true) {
		} else {
			return false;	// キャンセル
		}
		return true;
	}
	/**
	 * Batch variant: it shows no confirmation and no dialog, and passes wrkFile to the dialog; a
	 * reused dialog first gets updateIni(true, wrkFile) so it picks up that file before
	 * initialize.
	 */
	public void processDialogForBatch(File wrkFile, Reportable ireporter) {
		processCheckLicense();
		String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (null == tinFormatConversion1Dialog) {
			tinFormatConversion1Dialog = new TINFormatConversion1Dialog(menuName, className, wrkFile, appMediator);
			tinFormatConversion1Dialog.initialize();
			tinFormatConversion1Dialog.pack();
			tinFormatConversion1Dialog.setLocationToCenter(landFrame);
		} else {
			tinFormatConversion1Dialog.updateIni(true, wrkFile);
			tinFormatConversion1Dialog.initialize();
		}
	}
	@Override
	public boolean process00(CheckInfo pcheckInfoDebug,
			CheckInfo presultInfo, Rect3d pinputRect3d) {
		// Always returns true; problems in the chain are only written to landReport.
		process01(pcheckInfoDebug, presultInfo, pinputRect3d);
		return true;
	}
	public void process01(CheckInfo pcheckInfoDebug,
			CheckInfo presultInfo, Rect3d pinputRect3d) {
		// A missing license only logs a warning and the run continues; the license state is later
		// passed to the writers.
		if (!hasLicense) {
			String emsg = this.menuName + " - ライセンスが設定されていません";
			landReport.report(4, emsg);
		}

		process02(pcheckInfoDebug, presultInfo, pinputRect3d);
	}
	private void process02(CheckInfo pcheckInfoDebug,
			CheckInfo presultInfo, Rect3d pinputRect3d) {

		// These options are only logged here; process04 reads them again for each file.
		boolean isCoordRotate = tinFormatConversion1Dialog.isCoordRotate();
		boolean isCoordReverse = tinFormatConversion1Dialog.isCoordReverse();
		boolean isCoordMath = tinFormatConversion1Dialog.isCoordMath();
		landReport.report(3, "座標軸回転(x,y,z)⇒(X,Z,Y) = " + isCoordRotate);
		landReport.report(3, "南北符号反転(x,y,z)⇒(Y,Z,-X) = " + isCoordReverse);
		landReport.report(3, "数学座標(x,y,z)⇒(Y,X,Z) = " + isCoordMath);

		boolean isRotationCounterClockwise = tinFormatConversion1Dialog.isRotationCounterClockwize();
		boolean isRotationClockwise = tinFormatConversion1Dialog.isRotationClockwize();
		landReport.report(3, "反時計回り(左回り) = " + isRotationCounterClockwise);
		landReport.report(3, "時計回り(右回り) = " + isRotationClockwise);

		process03(pcheckInfoDebug, presultInfo, pinputRect3d);
	}
	private void process03(CheckInfo pcheckInfoDebug,
			CheckInfo presultInfo, Rect3d pinputRect3d) {
		String folderNameWrl =  tinFormatConversion1Dialog.getOpenWrl();
		// A null or empty path ends the whole run before any file is listed.
		if (null == folderNameWrl || false == (folderNameWrl.length() != 0)) {
			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}
		File wrlFolder = new File(folderNameWrl);		// 入力フォルダ
		if (wrlFolder.exists() == false) {
			landReport.report(4, wrlFolder.getAbsolutePath()  + " フォルダがありません");
			return;
		}
		if (wrlFolder.isDirectory() == false) {
			landReport.report(4, wrlFolder.getAbsolutePath()  + " フォルダではありません");
			return;
		}

		File fileWRLs[] = WRLFileUtil.listupWrlFiles(wrlFolder, landReport);
		// A null listing ends the run with nothing written.
		if (fileWRLs == null) return;

		String folderNameSaveTxt =  tinFormatConversion1Dialog.getSaveTxt();
		if (null == folderNameSaveTxt
				|| false == (folderNameSaveTxt.length() != 0)) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}
		File folderSaveTxt = new File(folderNameSaveTxt);		// 出力フォルダ
		if (folderSaveTxt.exists() == false) {
			landReport.report(4, folderSaveTxt.getAbsolutePath()  + " フォルダがありません");
			return;
		}
		if (folderSaveTxt.isDirectory() == false) {
			landReport.report(4, folderSaveTxt.getAbsolutePath()  + " フォルダではありません");
			return;
		}

		// Files are converted one by one; an early return in process04 skips only that file, not
		// the rest.
		for (int ii = 0; ii < fileWRLs.length; ii++) {
			process04(fileWRLs[ii], folderSaveTxt, pcheckInfoDebug, presultInfo);
		}
	}
	private void process04(File readWRL, File folderSaveTxt,
			CheckInfo pcheckInfoDebug, CheckInfo presultInfo) {
		
		boolean isCoordRotate = tinFormatConversion1Dialog.isCoordRotate();
		boolean isCoordReverse = tinFormatConversion1Dialog.isCoordReverse();
		boolean isCoordMath = tinFormatConversion1Dialog.isCoordMath();
		boolean isRotationCounterClockwise = tinFormatConversion1Dialog.isRotationCounterClockwize();
		tinFormatConversion1Dialog.isRotationClockwize();
		// 座標順番決定
		int coordOrderType = 2;		// 数学
		// Rotation wins over sign reversal, which wins over math order, and with none checked the
		// type stays 2; for example, rotate and reverse both checked gives 0.
		if (isCoordRotate) coordOrderType = 0;	// 座標軸回転
		else if (isCoordReverse) coordOrderType = 1;	// 南北符号反転
		else if (isCoordMath) coordOrderType = 2;	// 数学
		
		TINWrlReader2 tinWrl = new TINWrlReader2();
		Monitor monitorTinWrl = null;

		final LandFrame landFrame = appMediator.getLandFrame();
		// A progress monitor is shown only when a frame exists, so a run without a frame reads
		// silently.
		if (landFrame != null) {
			monitorTinWrl = new Monitor(tinWrl, readWRL.getName());
			monitorTinWrl.spawn(landFrame);
		}

		boolean toBeContinue = tinWrl.readWrlFile(readWRL.getAbsolutePath(), coordOrderType,
				isRotationCounterClockwise, landReport);
		// A false result from the reader stops this file only.
		if (false == toBeContinue) return;
		if (tinWrl.getCount() <= 0) {
			landReport.report(4, readWRL.getAbsolutePath() + " 三角ポリゴンがありません");
			return;
		}

		TriPoint triPointAry[] = tinWrl.getTriPoint();
		// A zero count and a null array are both reported as a file without triangles.
		if (triPointAry == null) {
			landReport.report(4, readWRL.getAbsolutePath() + " 三角ポリゴンがありません");
			return;
		}
		
		landReport.reportOpen(readWRL, "三角ポリゴン数=" + Fmt.insertComma(triPointAry.length));
		Chk.wrt("TINFormatConversion1Action::process04 triPoint.length = " + Fmt.insertComma(triPointAry.length));
		if (triPointAry != null && triPointAry.length > 0) { 
			process05(readWRL, triPointAry, folderSaveTxt, pcheckInfoDebug, presultInfo);
		}
	}
	private void process05(File readWRL, TriPoint triPointAry[], File folderSaveTxt,
			CheckInfo pcheckInfoDebug, CheckInfo presultInfo) {
		boolean isSaveExtensionTxt = tinFormatConversion1Dialog.isSaveExtensionTxt();
		boolean isSaveExtensionObj = tinFormatConversion1Dialog.isSaveExtensionObj();
		boolean isSaveExtensionDxf = tinFormatConversion1Dialog.isSaveExtensionDxf();
		
		String body = StringUtil.getBodyName(readWRL.getName());	// 拡張子を除いたファイル名
		boolean noLicense = !hasLicense;		// ライセンスがないとtrue
		// Exactly one format is written, checked in the order txt, obj, dxf; with none selected
		// only an error is logged, but the result info below is still added.
		if (isSaveExtensionTxt) {
			File fileTxt = new File(folderSaveTxt, body + ".txt");
			// The txt writer takes hasLicense, while the obj and dxf writers below take the
			// inverted noLicense.
			TINTxtWriterUtil.saveTinTxt(triPointAry, fileTxt, hasLicense, landReport);
		} else if (isSaveExtensionObj) {
			File fileObj = new File(folderSaveTxt, body + ".obj");
			// The OBJ writer is built with the 2D extent of all triangles, so the extent is
			// computed before any triangle is added.
			Rect2d rect2d = new Rect2d();
			rect2d.expand(triPointAry);
			OBJWriter objWriter = new OBJWriter((Rect2d) rect2d.clone(), triPointAry.length);
			for (int ii = 0; ii < triPointAry.length; ii++) {
				objWriter.addTriPoint(triPointAry[ii]);
			}
			objWriter.writeObjFile(fileObj.getAbsolutePath(), landReport, "三角ポリゴン数=" + Fmt.insertComma(triPointAry.length), noLicense);
		} else if (isSaveExtensionDxf) {
			File fileDxf = new File(folderSaveTxt, body + ".dxf");
			TINDxfWriter dxfWriter = new TINDxfWriter(triPointAry.length);
			dxfWriter.addTriPoint(triPointAry);
			
			// Only this branch reports the save here, and only when the writer returns true.
			boolean saved = dxfWriter.writeDxfFile(fileDxf.getAbsolutePath(), 1, false, null, landReport, noLicense);
			if (saved) {
				landReport.reportSave(fileDxf, "三角ポリゴン数=" + Fmt.insertComma(triPointAry.length));
			}
		} else {
			ErrorLog.println("TINFormatConversion1Action::process05 unknown");
		}

		// 最終
		Rect3d rect3d = new Rect3d();
		// The 3D extent of the triangles gives a box outline and a point for the result entry.
		rect3d.expand(triPointAry);
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();
		// The counter is raised before use, so each file's entry gets the next number, continuing
		// from earlier files and runs.
		consecutiveConfirm++;
		presultInfo.addInfo(consecutiveConfirm, 
				body + " 三角ポリゴン数=" + Fmt.insertComma(triPointAry.length),
				polyline3d, point3d, polyline3d);
	}

}
