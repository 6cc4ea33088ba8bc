/*
 * Converts every TIN text file in a chosen folder into a .wrl file in an output folder, and can
 * attach a matching georeferenced ortho image to each result. processDialog (interactive) or
 * processDialogForBatch (no dialog shown) first sets hasLicense and creates or refreshes the
 * single reused dialog. process00 then runs process01 through process05 in a chain, and each step
 * reads its folders and axis flags from that dialog, so the dialog must already exist. Errors go
 * to landReport and stop only the current step. The inherited counters consecutiveChecked and
 * consecutiveConfirm number the entries added to the check and confirm lists across all files.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.wrl.TINWrlWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIN をフォーマット変換して、 .wrl 形式で保存するアクションクラス
 *
 */
public class TINFormatConversion2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名。*/
	private static final String MENU_NAME = "TINをフォーマット変換(wrlへ)";

	/** TIN をフォーマット変換して、 .wrl 形式で保存するダイアログクラス */
	private TINFormatConversion2Dialog tinFormatConversion2Dialog;

	/**
	 * コンストラクタ
	 * @param enabled
	 * @param appMediator
	 */
	public TINFormatConversion2Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * Either check is enough to set hasLicense to true; this method never sets it back to false.
	 */
	private void processCheckLicense() {

		if(OptOpt.option_wakuni_com_20181111()) {
			hasLicense = true;
		}

		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示する。
	 * @return true:OKボタンが押された場合、 false:キャンセルボタンが押された場合
	 */
	@SuppressWarnings("restriction")
	@Override
	public boolean processDialog() {

		processCheckLicense();

		//ライセンスが無い場合には警告文表示
		if(!hasLicense) {
			// Declining the warning ends the action before the dialog is shown; accepting it
			// continues, and the output is later altered through isGradient in process05.
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		//リフレクションのユーティリティクラスを使う
		final String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once, then reused; later calls only re-run
		// initialize, so it keeps its size and position.
		if(tinFormatConversion2Dialog == null) {

			// No preselected folder is passed in interactive mode; the batch path passes its dir
			// here instead.
			tinFormatConversion2Dialog =
				new TINFormatConversion2Dialog(MENU_NAME, className, null, appMediator);

			tinFormatConversion2Dialog.initialize();
			// Packing first gives the dialog its final size, so centring on the frame uses real
			// dimensions.
			tinFormatConversion2Dialog.pack();

			//ダイアログ同士がかぶさらないように初期位置を親のランドフレームの中心へ
			tinFormatConversion2Dialog.setLocationToCenter(landFrame);

		}else{

			tinFormatConversion2Dialog.initialize();
		}

		//ダイアログを表示
		tinFormatConversion2Dialog.setVisible(true);

		//OKボタンが押されたかどうか
		if(!tinFormatConversion2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ実行用にダイアログを準備する（表示はしない）。
	 * 任意のフォルダを事前に選択する。
	 * @param dir　選択されたフォルダ
	 */
	public void processDialogForBatch(File dir, Reportable landReport) {

		// The batch path neither asks for confirmation nor shows the dialog; a missing licence is
		// still reported later by process01.
		processCheckLicense();

		//リフレクションのユーティリティクラスを使う
		final String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if(tinFormatConversion2Dialog == null) {

			tinFormatConversion2Dialog =
				new TINFormatConversion2Dialog(menuName, className, dir, appMediator);

			tinFormatConversion2Dialog.initialize();
			tinFormatConversion2Dialog.pack();

			//ダイアログ同士がかぶさらないように初期位置を親のランドフレームの中心へ
			tinFormatConversion2Dialog.setLocationToCenter(landFrame);

		}else{

			// For a reused dialog, the new folder is passed through updateIni before initialize
			// runs again.
			tinFormatConversion2Dialog.updateIni(true, dir);	//iniからの変更点はなし、フォルダの変更はあり。

			tinFormatConversion2Dialog.initialize();
		}

	}

	/**
	 * TIN をフォーマット変換して、 .wrl 形式で保存する。
	 * @param checkInfo　読み取り用チェックインフォメーション
	 * @param confirmInfo　確認用チェックインフォメーション
	 * @param scope　読み取り範囲
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d scope) {

		// The result is true even when nothing was converted; failures appear only as landReport
		// messages.
		process01(checkInfo, confirmInfo, scope);

		return true;
	}

	/**
	 * TIN をフォーマット変換して、 .wrl 形式で保存する。
	 * @param checkInfo　読み取り用チェックインフォメーション
	 * @param confirmInfo　確認用チェックインフォメーション
	 * @param scope　読み取り範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d scope) {

		//ライセンスが無い場合には警告文
		if(!hasLicense) {
			// This only reports the missing licence; processing continues with altered output.
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, confirmInfo, scope);

	}

	/**
	 * TIN をフォーマット変換して、 .wrl 形式で保存する。<br>
	 *　チェック項目で読み取った値を下に処理を進める
	 * @param checkInfo　読み取り用チェックインフォメーション
	 * @param confirmInfo　確認用チェックインフォメーション
	 * @param scope　読み取り範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d scope) {

		// These flags are read here only to be logged; process05 reads them again from the dialog
		// when writing.
		boolean isCoordRotate = tinFormatConversion2Dialog.isCoordRotate();
		boolean isCoordReverse = tinFormatConversion2Dialog.isCoordReverse();

		landReport.report(3,   "座標軸回転(x,y,z)⇒(X,Z,Y) = " + isCoordRotate);
		landReport.report(3,   "南北符号反転(x,y,z)⇒(Y,Z,-X) = " + isCoordReverse);

		//TIN の.wrl 形式で保存
		process03(checkInfo, confirmInfo, scope);

	}

	/**
	 * TIN をフォーマット変換して、 .wrl 形式で保存する。<br>
	 *
	 * @param checkInfo　読み取り用チェックインフォメーション
	 * @param confirmInfo　確認用チェックインフォメーション
	 * @param scope　読み取り範囲
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d scope) {

		//TXT ファイルフォルダ
		String openTxt = tinFormatConversion2Dialog.getOpenTxt();

		// Each input and output check reports and returns before any file is processed, so a bad
		// folder setting produces no output at all.
		if(openTxt == null || openTxt.length() == 0) {

			landReport.report(4, "入力フォルダが指定されていません");
			return;
		}

		//TXT ファイルフォルダ
		File openTxtFolder = new File(openTxt);

		if(!openTxtFolder.exists()) {

			landReport.report(4, openTxtFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}

		if(!openTxtFolder.isDirectory()) {

			landReport.report(4, openTxtFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}

		//TXTのファイルリストアップ
		File[] txtFileList = TXTFileUtil.listupTxtFiles(openTxtFolder, landReport);
		// A null list ends the run; an empty array simply leaves the loop below with nothing to
		// do.
		if(txtFileList == null) {
			return;
		}

		//ジオリファレンスの必要で、ＪＰＧを開くフォルダ設定。設定されていなければ、変換無し。
		File openJpgFolder = null;
		String openJpg = tinFormatConversion2Dialog.getOpenJpg();
		// A null or empty path leaves openJpgFolder null, which turns off image attachment in
		// process05.
		if(openJpg != null && openJpg.length() > 0) {

			//オルソ画像を開く
			openJpgFolder = new File(openJpg);
			if(!openJpgFolder.exists()) {
				landReport.report(4, openJpgFolder.getAbsolutePath() + " オルソ画像のフォルダがありません");
				return;
			}
			if(!openJpgFolder.isDirectory()) {
				landReport.report(4, openJpgFolder.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}

		//出力フォルダ
		String saveWrl = tinFormatConversion2Dialog.getSaveWrl();
		if(saveWrl == null || saveWrl.length() == 0) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}

		//ＴＩＮ出力フォルダ
		File saveWrlFolder = new File(saveWrl);
		if(!saveWrlFolder.exists()) {
			landReport.report(4, saveWrlFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}
		if(!saveWrlFolder.isDirectory()) {
			landReport.report(4, saveWrlFolder.getAbsolutePath() + " フォルダではありません");
			return;
		}

		// Files are converted one at a time; a file that fails returns from its own steps without
		// stopping the rest.
		for(int txtFileNo = 0; txtFileNo < txtFileList.length; txtFileNo++) {

			process04(txtFileList[txtFileNo], openJpgFolder, saveWrlFolder, checkInfo, confirmInfo);
		}
	}

	/**
	 * TIN をフォーマット変換して、 .wrl 形式で保存する。<br>
	 *
	 * @param txtFile TIN の .txt 形式の情報を持つファイル
	 * @param openJpgFolder オルソ画像を開くフォルダ
	 * @param saveWrlFolder TIN の.wrl 形式の情報を出力するフォルダ
	 * @param checkInfo　読み取り用チェックインフォメーション
	 * @param confirmInfo　確認用チェックインフォメーション
	 */
	private void process04(File txtFile, File openJpgFolder, File saveWrlFolder, CheckInfo checkInfo, CheckInfo confirmInfo) {

		boolean isCoordRotate = tinFormatConversion2Dialog.isCoordRotate();
		boolean isCoordReverse = tinFormatConversion2Dialog.isCoordReverse();

		//TIN の.txt ファイルを読み取り、ＸＹＺデータを配列にする。
		TriPoint[] triPointList = TINTxtReaderUtil.createTriPointArray(txtFile, landReport, true);
		// An unreadable or empty file is skipped here with no extra report; the reader is given
		// landReport for its own messages.
		if(triPointList == null || triPointList.length <= 0) {
			return;
		}

		//TIN の.wrl 形式で保存
		process05(txtFile, openJpgFolder, triPointList, saveWrlFolder, checkInfo, confirmInfo);
	}

	/**
	 * TIN の.wrl 形式で保存
	 * @param txtFile TIN の .txt 形式の情報を持つファイル
	 * @param openJpgFolder オルソ画像を開くフォルダ
	 * @param triPointList　点群データ、ＴＩＮ構成点セット
	 * @param saveWrlFolder TIN の.wrl 形式の情報を出力するフォルダ
	 */
	private void process05(File txtFile, File openJpgFolder, TriPoint[] triPointList, File saveWrlFolder, CheckInfo checkInfo, CheckInfo confirmInfo) {

		boolean isCoordRotate = tinFormatConversion2Dialog.isCoordRotate();
		boolean isCoordReverse = tinFormatConversion2Dialog.isCoordReverse();

		//拡張子無しファイル名
		String bodyName = StringUtil.getBodyName(txtFile.getName());	//拡張子の手前までの部分を取り出す、"aaa.txt"ならば"aaa"だけ取り出す。

		//ライセンスが無い場合は出力内容の一部を改変する
		boolean isGradient = !hasLicense;

		// The points are copied into a list for the writer while the loop below grows the XY
		// bounding rectangle, whose corners are also passed to the writer.
		ArrayList<TriPoint> pointList = new ArrayList<TriPoint>(triPointList.length);

		//ＸＹ範囲矩形範囲
		Rect2d boundRect = new Rect2d();

		for(int i = 0; i < triPointList.length; i++) {

			pointList.add(triPointList[i]);

			//ＸＹ範囲矩形範囲
			boundRect.expand(triPointList[i]);
		}

		//出力ファイルＴＩＮ
		File outTinWrlFile = new File(saveWrlFolder, bodyName + ".wrl");

		//保存
		TINWrlWriter out = new TINWrlWriter(pointList, boundRect.minX, boundRect.minY, boundRect.maxX, boundRect.maxY);

		//モニター
		LandFrame parent = appMediator.getLandFrame();
		// The progress monitor is started only when a frame exists, so a run without a frame
		// writes without one.
		if(parent != null) {
			new Monitor(out, outTinWrlFile.getName()).spawn(parent);
		}

		//オルソ画像を３Ｄデータにくっつける場合に、画像ファイル名。呼び出されない場合にはnull。
		String orthoImageFileName = null;

		Rect2d jpgRect = null;

		//------------------------------------
		//オルソ画像をＴＩＮに合わせる
		//------------------------------------

		//オルソ画像を開くフォルダが設定されているとき
		if(openJpgFolder != null) {

			//オルソ画像ファイル
			File jpgFile = new File(openJpgFolder, bodyName + ".jpg");
			File jgwFile = new File(openJpgFolder, bodyName + ".jgw");

			// Both the image and its world file must exist; otherwise the mesh is written without
			// an image and the warning below is issued.
			if(jpgFile.exists() && jgwFile.exists()){

					//ワールドファイル読み取り
					TFWData tfwData = new TFWData();
					if(tfwData.readWorldFile(jgwFile.getAbsolutePath(), landReport)){

						//ジオリファレンス結果
						Rect2d areaRect = tfwData.getWorldRectangle(jpgFile);
						// A null rectangle from the world file also leaves orthoImageFileName null
						// and leads to the same warning.
						if(areaRect != null){

							landReport.report(3, jpgFile.getAbsolutePath() + " " + "オルソ画像");
							landReport.report(3, jgwFile.getAbsolutePath() + " " + "ワールドファイル");

							//画像コピー処理
							//フォルダが異なる場合のみコピー
							File wrlImageFile = new File(saveWrlFolder, jpgFile.getName());

							//ＴＩＮファイルと同じフォルダに全てのデータを置いてしまうパターン
							File wrlJgwFile = new File(saveWrlFolder, jgwFile.getName());

							//ジオリファレンス済画像の保存フォルダがＴＩＮと異なる場合には、画像とワールドファイルのコピー
							if(openJpgFolder.compareTo(saveWrlFolder) != 0) {

								if(Util.copyFileCmd(jpgFile, wrlImageFile) == 0) {
									landReport.report(3, "コピー " + wrlImageFile.getAbsolutePath());
								}

								if(Util.copyFileCmd(jgwFile, wrlJgwFile)== 0) {
									landReport.report(3, "コピー " + wrlJgwFile.getAbsolutePath());
								}
							}

							// Only the bare file name goes into the .wrl, which is why the image
							// is placed beside the output file.
							orthoImageFileName = wrlImageFile.getName();	// 出力されるファイル名は、画像のみ。
							jpgRect = areaRect;								//WRLの中に画像範囲情報を書き込む


							//確認用
							Polyline3d polygonXYZ = jpgRect.createPolyline3d();
							Point3d labelXYZ = jpgRect.createPoint3d();

							// Incrementing before addInfo gives each image-range entry its own
							// number in the check list.
							consecutiveChecked++;
							checkInfo.addInfo	(consecutiveChecked, jpgFile.getName() + " " + jgwFile.getName() + " 範囲", polygonXYZ, labelXYZ, polygonXYZ);

						}

					}
				}

				// This is reached only when an image folder was given but no usable image and
				// world file pair was found for this base name.
				if(orthoImageFileName == null) {
					landReport.report(6, txtFile.getAbsolutePath() + "　に対応するオルソ画像が特定できません");
				}

		}

		//ＴＩＮ構成点セットから、ＴＩＮファイルを作成してフォルダに保存
		if(!out.writeWrlFile
			( outTinWrlFile.getAbsolutePath()	//ファイル名
			, orthoImageFileName				//オルソ画像を使う場合、画像ファイル名入れる。
			, jpgRect							//オルソ画像を使う場合に、ＴＩＮの範囲を合わせるための範囲矩形情報
			, isCoordRotate						//座標軸回転(x,y,z)⇒(X,Z,Y)
			, isCoordReverse					//南北符号反転(x,y,z)⇒(Y,Z,-X)
			, landReport						//報告クラス
			, isGradient)						//ライセンス無しの場合の改変
		) {
			// If the write fails, the save log and the confirm-list entry for this file are both
			// skipped.
			landReport.report(4, outTinWrlFile.getAbsolutePath() + " 保存できません");
			return;
		}

		//オブジェクトWrite ログ
		landReport.reportSave(outTinWrlFile, "三角形の数=" + Fmt.insertComma(triPointList.length));

		//確認リスト
		Rect3d boundRect3d = new Rect3d();
		// The 3D bounding box over all points gives the box outline and label point for the
		// confirm entry.
		boundRect3d.expand(triPointList);

		Polyline3d polygon3d = boundRect3d.createPolyline3dBox1();
		Point3d point3d = boundRect3d.createPoint3d();

		// This counter is separate from consecutiveChecked, so confirm entries are numbered on
		// their own.
		consecutiveConfirm++;
		confirmInfo.addInfo	(consecutiveConfirm, bodyName + " " + "三角ポリゴン数=" + Fmt.insertComma(triPointList.length), polygon3d, point3d, polygon3d);

	}
}
