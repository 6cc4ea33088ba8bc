/*
 * Builds a video from a folder of still images: a modal dialog collects the input folder, image
 * extension, output path and resolution, and process00 then runs a chain that checks those
 * settings, lists the images, opens an FFmpegFrameRecorder at 24 fps and writes every frame. The
 * first image is held for 24 frames. Each later image gets 24 blended frames from the previous
 * image, then 24 held frames. The dialog field is shared state: processDialog or
 * processDialogForBatch must have created it before process00 runs. Progress is published through
 * measureCountAll, measureCountCurrent and measureString0 as frames are written.
 */
package ixdefen.main.image;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
 * 画像を読み動画を保存する
 */
public class ImageToVideo0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the dialog, which uses it in its title and as the menuName key that DialogInit
	 * uses for saved settings.
	 */
	private static final String MENU_NAME = "画像から動画作成";

	// 動画フレームレート 24固定
	private static final int FRAME_PER_SECOND = 24;

	/**
	 * Created on first use and then reused across runs, so settings and window position persist;
	 * process02 and process03 read every setting from it and fail on null if no dialog method ran
	 * first.
	 */
	private ImageToVideo0Dialog imageToVideo0Dialog;

	public ImageToVideo0Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}


	/**
	 * Only ever sets hasLicense to true; a failed check leaves whatever value was already there.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//-------------------------------------------------------------------------
	// Dialog Box
	// 戻り値 = true OK押し  false キャンセル押し
	//-------------------------------------------------------------------------
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Passed as classNameAction, the second key (with MENU_NAME) under which the dialog stores
		// its settings.
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, reads the default settings file, packs and centres the dialog;
		// later calls only reset isOK, keeping the widgets' last values and the window's position.
		if (imageToVideo0Dialog == null) {
			imageToVideo0Dialog = new ImageToVideo0Dialog( MENU_NAME, className, null, appMediator);
			imageToVideo0Dialog.initialize();
			imageToVideo0Dialog.pack();								// これがあるとサイズが最適化される
			imageToVideo0Dialog.setLocationToCenter(landFrame);		// ダイアログボックスの位置を画面中心に
		} else {
			imageToVideo0Dialog.initialize();
		}
		// The dialog is modal, so this blocks until OK, Cancel or the window close disposes it.
		imageToVideo0Dialog.setVisible(true);

		// isOK stays false unless the OK button passed checkValid, so closing the window counts as
		// Cancel.
		if (!imageToVideo0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	//-------------------------------------------------------------------------
	// Dialog Box バッチ用
	//-------------------------------------------------------------------------
	public void processDialogForBatch(File file, Reportable report) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Never shows the dialog: settings come from the given file. A new dialog reads it in its
		// constructor, while a reused one must reread it here before initialize.
		if (imageToVideo0Dialog == null) {
			imageToVideo0Dialog = new ImageToVideo0Dialog( MENU_NAME, className, file, appMediator);
			imageToVideo0Dialog.initialize();
			imageToVideo0Dialog.pack();								// これがあるとサイズが最適化される
			imageToVideo0Dialog.setLocationToCenter(landFrame);		// ダイアログボックスの位置を画面中心に
		} else {
			imageToVideo0Dialog.updateIni(true, file);				// 設定読み込み
			imageToVideo0Dialog.initialize();
		}
	}


	@Override
	public boolean process00(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect3d) {
		// The Z range is forced to 0..0 before processing; the method returns true even when
		// process02 stops early with a warning.
		rect3d.minZ = 0;
		rect3d.maxZ = 0;

		process01(checkInfoTarget, checkInfoBase, rect3d);

		return true;
	}

	private void process01(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect3d) {
		process02(checkInfoTarget, checkInfoBase, rect3d);
	}


	private void process02(CheckInfo checkInfoTarget, CheckInfo checkInfoBase, Rect3d rect3d) {
		//-------------------------------------------
		// ファイル指定
		//-------------------------------------------
		String strImageFolder = imageToVideo0Dialog.getOpenImage();
		// An empty input path writes nothing; only a warning is shown.
		if (strImageFolder == null || strImageFolder.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File folderOpen = new File(strImageFolder);
		if (!folderOpen.exists()) {
			appMediator.showWarningDialog("ファイル[" + strImageFolder + "]がありません");
			return;
		}

		//-------------------------------------------
		// 画像ファイル一覧
		//-------------------------------------------
		String strFileExtensionOpen = imageToVideo0Dialog.getFileExtensionOpen();
		File[] aFileListOpen = ImageFileUtil.listupImageFiles(strFileExtensionOpen, folderOpen, landReport);
		// A null list is reported at level 4 and nothing is recorded.
		if (aFileListOpen == null) {
			landReport.report(4, folderOpen.getAbsolutePath() + "に." + strFileExtensionOpen + "がありません");
			return;
		}

		//-------------------------------------------
		// 動画ファイル指定
		//-------------------------------------------
		File saveVideoFile = null;
		String strSaveVideoFile = imageToVideo0Dialog.getSaveVideo();
		// An empty save path leaves saveVideoFile null, and process03 is then skipped without any
		// message.
		if (strSaveVideoFile != null && strSaveVideoFile.length() > 0) {
			saveVideoFile = new File(strSaveVideoFile);
		}

		//-------------------------------------------
		// 動画作成
		//-------------------------------------------
		if (saveVideoFile != null) {
			process03(aFileListOpen, saveVideoFile);
		}
	}

	//-------------------------------------------------------------------------
	// 指定サイズで画像を動画に変換する
	// 静止画を24フレーム 切り替えを24フレームで行う
	//-------------------------------------------------------------------------
	private void process03(File[] aFileListOpen, File saveVideoFile) {
		//-------------------------------------------
		// 保存する動画のサイズ決定
		//-------------------------------------------
		int width = 720;	// 保存する動画の幅
		int height = 480;
		if (imageToVideo0Dialog.isVideoSize0720x0480()) {
			width = 720;
			height = 480;
		} else if (imageToVideo0Dialog.isVideoSize1920x1080()) {
			width = 1920;
			height = 1080;
		} else if (imageToVideo0Dialog.isVideoSizeSameToImage()) {
			// "Same as image" takes the size of the first listed file only; later images are
			// scaled to it in process04.
			BufferedImage bitmapImage = ImageUtil.readImageFile(aFileListOpen[0], landReport);
			width = bitmapImage.getWidth();
			height = bitmapImage.getHeight();
			landReport.report(3, "元画像の幅 = " + width);
			landReport.report(3, "元画像の高さ = " + height);
		} else {
			ErrorLog.println("ImageToVideo0Action::process03 video size");
			width = 720;
			height = 480;
		}

		//-------------------------------------------
		// 保存用ハンドルを作成する
		//-------------------------------------------
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(saveVideoFile, width, height, 0);

		//--- 詳細設定 ---
		recorder.setFormat(StringUtil.getExtension(saveVideoFile.getName()));				// 動画のフォーマットを設定
		recorder.setFrameRate(FRAME_PER_SECOND);											// 動画のフレームレートを設定
		recorder.setVideoOption("preset", "ultrafast");										// エンコードのプリセットを設定
		recorder.setTimestamp(0);															// タイムスタンプを設定

		try {
			recorder.start();
			int countFrame;
			// The inner finally stops the recorder even if process04 throws, so the file is closed
			// before the result is checked.
			try {
				countFrame = process04(aFileListOpen, width, height, recorder);				// 画像をまとめる
			} finally {
				recorder.stop();
			}
			// -1 means a frame failed inside process04; a FrameRecorder.Exception from start or
			// stop goes to the catch below instead.
			if (countFrame < 0) {
				appMediator.showWarningDialog("動画[" + saveVideoFile.getName() + "]の書き込みに失敗しました");
			} else {
				landReport.reportSave(saveVideoFile, "フレーム数=" + Fmt.insertComma(countFrame));
			}
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
			appMediator.showWarningDialog("動画[" + saveVideoFile.getName() + "]の保存に失敗しました");
		}
	}

	//-------------------------------------------------------------------------
	// 画像の読み込みとffmpegへの書き込み
	// 静止画を24フレーム 切り替えを24フレームで行う
	//-------------------------------------------------------------------------
	private int process04(File[] aFileListOpen,
							int width, int height, FFmpegFrameRecorder recorder) {
		// Reads and writes the images in list order and returns the number of frames recorded, or
		// -1 at the first failed frame.
		Chk.wrt( "ImageToVideo0Action::process04 start");

		// Progress total: 24 frames per image, doubled, minus 24. For 3 images this is 24*3*2-24 =
		// 120.
		measureCountAll = FRAME_PER_SECOND * aFileListOpen.length * 2 - FRAME_PER_SECOND;
		// Raised by one for each frame attempted inside the single-frame process04, so on success
		// it ends equal to measureCountAll.
		measureCountCurrent = 0;

		//--------------------------------------------------------------------
		// 先頭のファイル
		//--------------------------------------------------------------------
		int countFrame = 0;

		// 情報処理
		measureString0 = "1" + " / " + aFileListOpen.length + " " + aFileListOpen[0].getName();

		//--- 画像読み込み ---
		BufferedImage inputImage0 = ImageUtil.readImageFile(aFileListOpen[0], landReport);
		// The unlabelled scaled image is kept for blending; the label is drawn only on the object
		// returned by createCopy.
		inputImage0 = ImageUtil.createScaledBufferedImage(inputImage0, width, height);	// 読み込んだ画像に対しスケーリングする

		BufferedImage scaledBufferedImage0 = ImageUtil.createCopy(inputImage0);			// 画像のコピーを作成

		// 画像に文字を書き込み
		processBufferedImage(aFileListOpen[0], scaledBufferedImage0);

		// ffmpegへの書き込み
		for (int i=0; i<FRAME_PER_SECOND; i++) {
			// The first failed frame ends the whole run with -1, which the caller then reports as
			// a failure.
			if (!process04( scaledBufferedImage0, recorder)) { return -1; }
			countFrame++;
		}

		//--------------------------------------------------------------------
		// 2個目以降
		//--------------------------------------------------------------------
		BufferedImage inputImage = inputImage0;	// 1つ前の画像を記憶しておく。
		BufferedImage currentImage = scaledBufferedImage0;

		for (int i=1; i<aFileListOpen.length; i++) {
			// 情報処理
			measureString0 = (i + 1) + " / " + aFileListOpen.length + " " + aFileListOpen[i].getName();

			// 画像の読み込み
			inputImage0 = ImageUtil.readImageFile(aFileListOpen[i], landReport);

			inputImage0 = ImageUtil.createScaledBufferedImage(inputImage0, width, height);	// スケーリングする
			BufferedImage inputImageNew = inputImage0;	// このフレームのイメージ

			BufferedImage scaledBufferedImage = ImageUtil.createCopy(inputImage0);	// スケーリング後の画像のコピーを作成
			currentImage = scaledBufferedImage;		// このフレームにイメージを設定する

			// 画像上に文字を書く
			processBufferedImage(aFileListOpen[i], scaledBufferedImage);

			// 合成中のフレーム
			for (int j=0; j<FRAME_PER_SECOND; j++) {
				// The weight passed runs from 24/24 = 1.0 at j=0 down to 1/24 at j=23, never
				// reaching 0; the held frames that follow show only the new image.
				BufferedImage fadeImage = ImageUtil.createBlendBufferedImage(
						inputImage,
						inputImageNew,
						1.0 * (FRAME_PER_SECOND-j) / FRAME_PER_SECOND);

				if (!process04(fadeImage, recorder)) { return -1; }
				countFrame++;
			}

			// 固定フレーム
			for (int j=0; j<FRAME_PER_SECOND; j++) {
				if (!process04( currentImage, recorder)) { return -1; }
				countFrame++;
			}

			// 次のループの準備
			inputImage = inputImageNew;
		}
		// For n images a full run gives 24 + 48 x (n - 1) frames, e.g. 120 for 3.
		Chk.wrt("ImageToVideo0Action::process04 countFrame = " + countFrame);
		return countFrame;
	}

	//-------------------------------------------------------------------------
	// ffmpegへの書き込み
	//-------------------------------------------------------------------------
	private boolean process04(BufferedImage bufferImage, FFmpegFrameRecorder recorder) {
		boolean result = true;
		opencv_core.IplImage iplImage = opencv_core.IplImage.createFrom(bufferImage);	// IplImageオブジェクトにBufferedImageのコピーを作成
		try {
			// ffmpegへの書き込み
			recorder.record(iplImage);
		} catch (FrameRecorder.Exception e) {
			result = false;
			e.printStackTrace();
		}
		// Counted whether or not the record succeeded, so the progress count includes a frame that
		// failed.
		measureCountCurrent++;
		return result;
	}

	//-------------------------------------------------------------------------
	// 画像に文字を書き込む
	//-------------------------------------------------------------------------
	private void processBufferedImage(File file, BufferedImage bufferImage) {
		// Draws the file name as returned by getBodyName, without the folder path.
		String str = StringUtil.getBodyName(file.getName());

		//--- 画像に文字を書き込み ---
		Graphics2D graphics2d = bufferImage.createGraphics();
		// 24-point bold text at x=10 with baseline y=34, black on a white background so it stays
		// readable on any image.
		Font font = new Font(Font.DIALOG, Font.BOLD, 24);
		AttributedString attrStr = new AttributedString( str);
		attrStr.addAttribute(TextAttribute.FONT, font);
		attrStr.addAttribute(TextAttribute.BACKGROUND, Color.WHITE);
		attrStr.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
		graphics2d.drawString(attrStr.getIterator(), 10, 34);
	}
}
