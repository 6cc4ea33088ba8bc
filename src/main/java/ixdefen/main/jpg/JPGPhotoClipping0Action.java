/*
 * Crops 1920x1080 JPEG images to a centered 1620x1080 (3:2) or 1440x1080 (4:3) region, for either
 * one file or every JPEG listed in an input folder. The dialog holds the crop choice and the input
 * and output paths. processDialog sets it up for interactive use and processDialogForBatch for
 * batch use, and one of them must run before process00. process00 then chains process01 to
 * process04: a license report, a log of the chosen options, path checks, and the crop and save of
 * each image. Path problems are reported to landReport at level 4 and end the run, while image
 * problems skip only that image.
 */
package ixdefen.main.jpg;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ＪＰＧ画像をクリッピングする　処理するクラス
 **/
public class JPGPhotoClipping0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "JPEGをクリッピング";

	// ＪＰＧ画像をクリッピングする ダイアログ
	private JPGPhotoClipping0Dialog jpgPhotoClipping0Dialog;

	/** コンストラクタ */
	public JPGPhotoClipping0Action(boolean bLicense, AppMediator appMediator) {
		super(MENU_NAME, bLicense, appMediator);
	}

	// ライセンスが有効ならフラグを立てる
	private void processCheckLicense() {
		// Only ever sets hasLicense to true and never clears it, so the flag stays set for later
		// runs of this instance.
		if( AppOpt.isLicenseOK() ) {
			this.hasLicense = true;
		}
	}

	/**
	 * このアクションで処理するのに必要なダイアログを表示する.
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// When there is no license the user must confirm. Declining returns false, so the action
		// does not run.
		if( !hasLicense ) {
			// 例外
			if( ! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") ) {
				return false;
			}
		}

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use. Later calls re-run
		// initialize on the same instance, which keeps its earlier state.
		if(jpgPhotoClipping0Dialog==null) {
			this.jpgPhotoClipping0Dialog = new JPGPhotoClipping0Dialog(MENU_NAME, classNameAction, null, appMediator);
			this.jpgPhotoClipping0Dialog.initialize();
			this.jpgPhotoClipping0Dialog.pack();
			this.jpgPhotoClipping0Dialog.setLocationToCenter(landFrame);
		} else {
			this.jpgPhotoClipping0Dialog.initialize();
		}

		// ＪＰＧ画像をクリッピングのダイアログを表示させる
		this.jpgPhotoClipping0Dialog.setVisible(true);

		// 入力結果が正常でない場合は、処理の実行を中断するためfalseを返します
		if (false == jpgPhotoClipping0Dialog.isOK()) return false;

		return true;
	}

	/**
	 * このアクションで処理するのに必要なダイアログを準備する.
	 * ダイアログは表示しない
	 * バッチ処理で利用する
	 */
	public void processDialogForBatch(File batchFileIni, Reportable reportable){
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first batch call passes the batch ini file to the constructor. Later calls apply it
		// through updateIni before initialize, so the new ini file is used.
		if(jpgPhotoClipping0Dialog==null) {
			this.jpgPhotoClipping0Dialog = new JPGPhotoClipping0Dialog(MENU_NAME, classNameAction, batchFileIni, appMediator);
			this.jpgPhotoClipping0Dialog.initialize();
			this.jpgPhotoClipping0Dialog.pack();
			this.jpgPhotoClipping0Dialog.setLocationToCenter(landFrame);
		} else {
			this.jpgPhotoClipping0Dialog.updateIni(true, batchFileIni);
			this.jpgPhotoClipping0Dialog.initialize();
		}
	}

	/**
	 * このアクションの処理を実行する.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo _checkInfo, Rect3d _extentRect3d) {
		// The outcome of the processing chain is not examined, so this returns true whether or not
		// any image was written.
		process01(checkInfo, _checkInfo, _extentRect3d);
		return true;
	}

	private void process01(CheckInfo eInfo, CheckInfo eCompareInfo, Rect3d _extentRect3d) {
		// An unlicensed run is only reported and still goes on to process02.
		if( !hasLicense ) {
			// 例外
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process02(eInfo, eCompareInfo, _extentRect3d);

	}

	private void process02(CheckInfo eInfo, CheckInfo eCompareInfo, Rect3d _extentRect3d) {
		// The two crop flags are only logged here. process04 reads them again from the dialog for
		// each image.
		boolean is_from_1920_1080_to_1620_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1620_1080();
		boolean is_from_1920_1080_to_1440_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1440_1080();

		landReport.report(3, "画像サイズを 1920 x 1080 を 1620 x 1080 に変更（ 16:9 から 3:2 ） = " + is_from_1920_1080_to_1620_1080);
		landReport.report(3, "画像サイズを 1920 x 1080 を 1440 x 1080 に変更（ 16:9 から 4:3） = " + is_from_1920_1080_to_1440_1080);
		this.appMediator.showReportLastRow();

		process03(eInfo, eCompareInfo, _extentRect3d);
	}

	private void process03(CheckInfo eInfo, CheckInfo eCompareInfo, Rect3d _extentRect3d) {
		// A false value from isFileOrFolderFile means folder mode: each JPEG listed in the input
		// folder is cropped into the output folder.
		if(!jpgPhotoClipping0Dialog.isFileOrFolderFile()) {
			// フォルダ

			String fileNameOpen = jpgPhotoClipping0Dialog.getOpenJpg();
			if (fileNameOpen == null || fileNameOpen.length() == 0) {
				// 例外
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File fileOpen = new File(fileNameOpen);
			if (!fileOpen.exists()) {
				// 例外
				landReport.report(4, fileNameOpen + " フォルダがありません");
				return;
			} else if (!fileOpen.isDirectory()) {
				// 例外
				landReport.report(4, fileNameOpen + " フォルダではありません");
				return;
			}
			// A null list ends the run before the output folder is checked.
			File[] listJpgs = JPGFileUtil.listupJpgFiles(fileOpen, landReport);
			if (listJpgs == null) {
				landReport.report(4, fileNameOpen + " フォルダにJPGファイルがありません");
				return;
			}

			landReport.report(3, "JPG入力フォルダ " + fileOpen.getAbsolutePath());
			String fileNameSave = jpgPhotoClipping0Dialog.getSaveJpg();
			if (fileNameSave == null || fileNameSave.length() == 0) {
				// 例外
				landReport.report(4, "JPG出力フォルダが指定されていません");
				return;
			}
			File fileSave = new File(fileNameSave);
			if (!fileSave.exists()) {
				// 例外
				landReport.report(4, fileNameSave + " JPG出力フォルダがありません");
				return;
			} else if (!fileSave.isDirectory()) {
				// 例外
				landReport.report(4, fileNameSave + " フォルダではありません");
				return;
			}

			landReport.report(3, "JPG出力フォルダ " + fileSave.getAbsolutePath());

			// measureCountCurrent is zero-based while the text is one-based. For example, the
			// third of 10 files sets measureCountCurrent to 2 and shows "3 / 10 name".
			this.measureCountAll = listJpgs.length;
			for (int i = 0; i < listJpgs.length; i++) {
				this.measureCountCurrent = i;
				this.measureString0 = (i + 1) + " / " + listJpgs.length + " " + listJpgs[i].getName();

				String bodyJPGName = StringUtil.getBodyName(listJpgs[i].getName());

				// The output name is the input's body name plus .jpg, placed in the output folder.
				// Two inputs with the same body name therefore map to the same output file.
				String fileNameSave2 = bodyJPGName + ".jpg";
				File fileSave2 = new File(fileSave, fileNameSave2);

				process04(listJpgs[i], fileSave2);
			}
		}
		else {
			// １つのファイル

			String fileNameOpen = jpgPhotoClipping0Dialog.getOpenJpg();
			if (fileNameOpen == null || fileNameOpen.length() == 0) {
				// 例外
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileOpen = new File(fileNameOpen);
			if (!fileOpen.exists()) {
				// 例外
				landReport.report(4, fileNameOpen + " ファイルがありません");
				return;
			}
			else if(!fileOpen.isFile()) {
				// 例外
				landReport.report(4, fileNameOpen + " ファイルではありません");
				return;
			}

			String fileNameSave = jpgPhotoClipping0Dialog.getSaveJpg();
			if (fileNameSave == null || fileNameSave.length() == 0) {
				// 例外
				landReport.report(4, "JPG出力ファイルが指定されていません");
				return;
			}

			// If StringUtil does not see a jpg extension, .jpg is appended, so "out" becomes
			// "out.jpg".
			if (!StringUtil.isSameExtension(fileNameSave, "jpg")) {
				fileNameSave += ".jpg";
			}
			File fileSave2 = new File(fileNameSave);

			process04(fileOpen, fileSave2);
		}
	}

	private void process04(File fileOpenJpg, File fileSaveJpg) {
		// An unreadable image is logged only to ErrorLog and this image is skipped. In folder mode
		// the loop then moves on to the next file.
		BufferedImage bufferedImage0 = ImageUtil.readImageFile(fileOpenJpg, landReport);
		if(bufferedImage0==null) {
			ErrorLog.println("JPGPhotoClipping0Action::process04 bufferedImage0 is null");
			return;
		}
		boolean is_from_1920_1080_to_1620_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1620_1080();
		boolean is_from_1920_1080_to_1440_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1440_1080();

		int width = bufferedImage0.getWidth();
		int height = bufferedImage0.getHeight();
		// Only images of exactly 1920x1080 are cropped. Any other size is reported with its width
		// and height and skipped.
		if(width!=1920 || height!=1080){
			// 未サポート
			landReport.report(4, fileOpenJpg.getAbsolutePath() + "未サポートです" + " 幅=" + width + " 高=" +height);
			return;
		}
		BufferedImage bufferedImage1 = null;
		int width1 = 0;
		int height1 = 0;
		// If both flags are set, the 1620x1080 crop is used. If neither is set, the image is
		// skipped.
		if(is_from_1920_1080_to_1620_1080){
			width1 = 1620;
			height1 = 1080;
		}
		else if(is_from_1920_1080_to_1440_1080){
			width1 = 1440;
			height1 = 1080;
		}
		else{
			// 例外
			ErrorLog.println("JPGPhotoClipping0Action::process04 not yet from 1020x1080");
			return;
		}
		// 中央からの矩形
		int minx = (width-width1) / 2;
		// The crop is centered. For a width of 1620, minx = (1920-1620)/2 = 150; for 1440 it is
		// 240. miny is 0 because both heights are 1080.
		int miny = (height-height1) / 2;

		// getSubimage shares the pixel raster of bufferedImage0 rather than copying it, so the
		// crop is only valid while the source image's data is intact.
		bufferedImage1 = bufferedImage0.getSubimage(minx, miny, width1, height1);

		// ＪＰＧ（イメージファイル）の保存
		ImageUtil.saveImageFile(bufferedImage1, fileSaveJpg, landReport);

		// Both images are flushed only after the save, so that any cached resources are released
		// once the cropped data has been written.
		bufferedImage0.flush();
		bufferedImage1.flush();
	}
}
