/*
 * Extracts still images from a video file chosen in ImageFromMp4Dialog and saves them as numbered
 * JPEG and/or PNG files in chosen folders. processDialog or processDialogForBatch builds or
 * reinitializes the dialog and checks the license. process00 then runs process01, which validates
 * the paths and dispatches to the jcodec path (process10) or the JavaCV path (process20),
 * depending on two boolean fields. The JavaCV path reads the file twice: once to count image
 * frames for a progress total, and once in process21 to save every samp-th image frame. Progress
 * and cancellation go through inherited measure fields.
 */
package ixdefen.main.image;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.api.JCodecException;

public class ImageFromMp4Action extends WelraTroAction {

	private final static long serialVersionUID = 1L;

	private static final String MENU_NAME = "MP4,MTSを画像ファイルに変換";

	/**
	 * Width passed to Fmt.fmtZero when building output file names from the 1-based saved-image
	 * number.
	 */
	public static final int FILE_NAME_PLACE = 6;

	/**
	 * With these initial values, process01 runs only process20.
	 */
	private boolean useJcodec = false; // jcodec ライブラリを使う
	private boolean useJavaCV = true; // JavaCV ライブラリを使う


	private ImageFromMp4Dialog imageFormMp4Dialog;




	//
	// コンストラクタ
	//
	public ImageFromMp4Action(boolean hasAll, AppMediator mediator) {
		super(MENU_NAME, hasAll, mediator);
	}




	/**
	 * Only ever sets hasLicense to true and never back to false, so a license found once stays in
	 * effect for later runs.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}




	//
	// GUIダイアログを表示
	//
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user may still continue after confirming; answering no aborts
		// before the dialog opens.
		if (!hasLicense) {
			boolean yes = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部改変します");
			if (!yes) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, sized and centred on the main frame once, then reused; later calls
		// only reinitialize it.
		if (imageFormMp4Dialog == null) {
			imageFormMp4Dialog = new ImageFromMp4Dialog(MENU_NAME, className, null, appMediator);
			imageFormMp4Dialog.initialize();
			imageFormMp4Dialog.pack();
			imageFormMp4Dialog.setLocationToCenter(landFrame);
		} else {
			imageFormMp4Dialog.initialize();
		}

		imageFormMp4Dialog.setVisible(true);

		if (!imageFormMp4Dialog.isOK()) {
			return false;
		}


		// process01 repeats these input checks, and processDialogForBatch performs none of them.
		String mp4Path = imageFormMp4Dialog.getOpenMp4();
		if (mp4Path == null || mp4Path.length() == 0) {
			landReport.report(4, "入力ファイルが指定されていません");
			return false;
		}


		File mp4File = new File(mp4Path);
		if (!mp4File.exists()) {
			landReport.report(4, mp4Path + " ファイルがありません");
			return false;
		}

		return true;

	}




	//
	// バッチ処理用にダイアログを準備
	//
	public void processDialogForBatch(
		File fileIni,
		Reportable reportable
		) {

		// Same dialog setup as processDialog, but with no license prompt, no visible dialog and no
		// input checks.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (imageFormMp4Dialog == null) {
			imageFormMp4Dialog = new ImageFromMp4Dialog(MENU_NAME, className, fileIni, appMediator);
			imageFormMp4Dialog.initialize();
			imageFormMp4Dialog.pack();
			imageFormMp4Dialog.setLocationToCenter(landFrame);
		} else {
			// The fileIni passed in reaches an existing dialog only through updateIni, because the
			// constructor takes it only when the dialog is first created.
			imageFormMp4Dialog.updateIni(true, fileIni);
			imageFormMp4Dialog.initialize();
		}

	}




	//
	// 処理00
	//
	@Override
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit undoEdit
		) {


		// Always reports success, even when process01 stops on a missing file or folder; those
		// failures appear only in landReport.
		process01();

		return true;
	}




	//
	// 処理01 (サブルーチン)
	//
	private void process01() {


		// A missing license is only reported here; extraction still continues.
		if (!hasLicense) {
			landReport.report(4, menuName
				+ " - ライセンスが設定されていません");
		}


		String mp4Path = imageFormMp4Dialog.getOpenMp4();
		if (mp4Path == null || mp4Path.length() == 0) {
			landReport.report(4, "入力ファイルが指定されていません");
			return;
		}


		File mp4File = new File(mp4Path);
		if (!mp4File.exists()) {
			landReport.report(4, mp4Path + " ファイルがありません");
			return;
		}


		// Each output folder is optional, but when given it must already exist, because it is not
		// created. A folder left null is skipped by the writers.
		File jpgFolder = null;
		String jpgPath = imageFormMp4Dialog.getSaveJpg();
		if (jpgPath != null && jpgPath.length() > 0) {
			jpgFolder = new File(jpgPath);
			if (!jpgFolder.exists()) {
				landReport.report(4, jpgFolder + " フォルダがありません");
				return;
			}
		}


		File pngFolder = null;
		String pngPath = imageFormMp4Dialog.getSavePng();
		if (pngPath != null && pngPath.length() > 0) {
			pngFolder = new File(pngPath);
			if (!pngFolder.exists()) {
				landReport.report(4, pngFolder + " フォルダがありません");
				return;
			}
		}


		// At least one of the two output formats must be selected.
		if (jpgFolder == null && pngFolder == null) {
			landReport.report(4, "出力フォルダが指定されていません");
			return;
		}


		//
		// コマ送り
		//
		int samp = imageFormMp4Dialog.getSamplingPitch();
		landReport.report(3, "動画から画像を取得する間隔 = " + samp);


		// process10 ignores samp and saves every frame it reads.
		if (useJcodec) {
			process10(mp4File, jpgFolder, pngFolder);
		}

		if (useJavaCV) {
			process20(mp4File, jpgFolder, pngFolder);
		}


		landReport.report(3, "動画から画像を取得する間隔 = " + samp);
		appMediator.showReportLastRow();


	}




	//
	// 処理10 (サブルーチン)
	//
	private void process10(
		File mp4File,
		File jpgFolder,
		File pngFolder
		) {

		// Declared outside the try so the catch blocks and the final report can show how far
		// extraction got.
		int frameNumber = 0;

		try {

			// Caps the loop at 10101 frames; a shorter video ends the loop through the exceptions
			// below. If frame 250 throws, frameNumber stays 250, which is the number of frames
			// saved.
			for (frameNumber = 0; frameNumber < 10101; frameNumber++) { // 無限ループ防止

				BufferedImage bufImage = AWTFrameGrab.getFrame(mp4File, frameNumber);

				// Names are 1-based, so frame 0 is saved under the number 1.
				String strFrameNumber = Fmt.fmtZero(frameNumber + 1, FILE_NAME_PLACE);

				if (jpgFolder != null) {
					File output = new File(jpgFolder, strFrameNumber + ".jpg");
					ImageIO.write(bufImage, "jpg", output);
					landReport.report(3, "保存 " + output.getAbsolutePath());
				}

				if (pngFolder != null) {
					File output = new File(pngFolder, strFrameNumber + ".png");
					ImageIO.write(bufImage, "png", output);
					landReport.report(3, "保存 " + output.getAbsolutePath());
				}

				appMediator.showReportLastRow();

				// Cancelling returns at once and skips the frame-count report.
				if (measureCanceled) {
					return;
				}

			}

		} catch (ArrayIndexOutOfBoundsException iobe) {
			Chk.wrt("ImageFromMp4Action::process10"
						+ " ArrayIndexOutOfBoundsException"
						+ " frameNumber=" + frameNumber);

		} catch (IOException ioe) {
			Chk.wrt("ImageFromMp4Action::process10"
					+ " IOException"
					+ " frameNumber=" + frameNumber);
			ioe.printStackTrace();

		} catch (JCodecException jce) {
			Chk.wrt("ImageFromMp4Action::process10"
					+ " JCodecException"
					+ " frameNumber=" + frameNumber);
			jce.printStackTrace();
		}

		landReport.report(3, "フレーム数=" + frameNumber);

	}




	//
	// 処理20 (サブルーチン)
	//
	private void process20(
		File mp4File,
		File jpgFolder,
		File pngFolder
		) {

		//
		// 画像を抽出せずに、フレーム数をカウント
		//
		measureString0 = "フレーム数をカウント中...";
		int totalFrameAll = 0;

		// First pass: a separate grabber decodes the whole file only to count frames that carry an
		// image, so process21 can show progress as current / total.
		FrameGrabber grabber = new FFmpegFrameGrabber(mp4File);

		try {

			grabber.start();


			Frame frame = grabber.grabFrame();

			while (frame != null) {

				// Frames whose image is null are not counted, matching how process21 advances its
				// counter.
				if (frame.image != null) {
					totalFrameAll += 1;
				}

				frame = grabber.grabFrame();

				if (measureCanceled) {
					// Returning here still runs the finally block, which stops and releases the
					// grabber, but process21 is then never called.
					return;
				}

			}

		} catch (FrameGrabber.Exception fge) {
			fge.printStackTrace();
		} finally {
			// The grabber is stopped and released whether the pass finished, failed or was
			// cancelled.
			try {
				grabber.stop();
				grabber.release();
			} catch (FrameGrabber.Exception fge) {
				fge.printStackTrace();
			}
		}

		landReport.report(3, "フレーム数 = " + Fmt.insertComma(totalFrameAll));


		//
		// 画像を保存
		//
		process21(mp4File, jpgFolder, pngFolder, totalFrameAll);


	}




	//
	// 処理21 (サブルーチン)
	//
	private void process21(
		File mp4File,
		File jpgFolder,
		File pngFolder,
		int totalFrameAll
		) {


		// Every samp-th image frame is saved: with samp = 3, image frames 0, 3 and 6 are written
		// under the numbers 1, 2 and 3.
		int samp = imageFormMp4Dialog.getSamplingPitch();


		measureString0 = mp4File.getAbsolutePath();
		// measureCountAll comes from the first pass, so the total matches the current count only
		// if both decodes yield the same image frames.
		measureCountAll = totalFrameAll;
		measureCountCurrent = 0;

		int frameNumAll = 0;
		int frameNumWrt = 0;


		FrameGrabber grabber = new FFmpegFrameGrabber(mp4File);

		try {

			grabber.start();


			Frame frame = grabber.grabFrame();


			while (frame != null) {

				// Non-image frames are skipped without advancing frameNumAll, so sampling counts
				// image frames only.
				if (frame.image == null) {

					// Do Nothing

				}else {

					measureCountCurrent += 1;
					measureString1 = measureCountCurrent + " / " + totalFrameAll;

					// 画像抽出
					opencv_core.IplImage I = frame.image;

					// frameNumWrt is 0 only before the first save, and image frame 0 always passes
					// the modulo test, so the size is reported once.
					if (frameNumWrt == 0) {
						int width = I.cvSize().width();
						landReport.report(3, "画像の幅=" + width);

						int height = I.cvSize().height();
						landReport.report(3, "画像の高さ=" + height);
					}


						if ((frameNumAll % samp) == 0) {

							BufferedImage bufImage = I.getBufferedImage();
							String strFrameNumber = Fmt.fmtZero(frameNumWrt + 1, FILE_NAME_PLACE);

							if (jpgFolder != null) {
								File output = new File(jpgFolder, strFrameNumber + ".jpg");
								ImageIO.write(bufImage, "jpg", output);
								landReport.report(3, "保存 " + output.getAbsolutePath());
							}

							if (pngFolder != null) {
								File output = new File(pngFolder, strFrameNumber + ".png");
								ImageIO.write(bufImage, "png", output);
								landReport.report(3, "保存 " + output.getAbsolutePath());
							}


							frameNumWrt += 1;

							// The report view is refreshed after every 100 saved images rather
							// than after each save.
							if (frameNumWrt % 100 == 0) {
								appMediator.showReportLastRow();
							}
						}

					frameNumAll += 1;

				}

				frame = grabber.grabFrame();

				// Cancellation is checked after the next frame is read; breaking skips the summary
				// line but still releases the grabber.
				if (measureCanceled) {
					break;
				}

			}

			if (!measureCanceled) {
				landReport.report(3, "全" + frameNumAll + "フレーム中" + frameNumWrt + "枚の画像を保存");
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (FrameGrabber.Exception fge) {
			fge.printStackTrace();
		} finally {
			try {
				grabber.stop();
				grabber.release();
			} catch (FrameGrabber.Exception fge) {
				fge.printStackTrace();
			}
		}

	}




	/**
	 * Writes the grabber's image width, height and image mode to the Chk log.
	 */
	private void processCheckFFmpegFrameGrabber(FFmpegFrameGrabber grabber) {
		int width = grabber.getImageWidth();
		int height = grabber.getImageHeight();
		Chk.wrt("ImageFromMp4Action::processCheck width = " + width);
		Chk.wrt("ImageFromMp4Action::processCheck height = " + height);

		FrameGrabber.ImageMode imageMode = grabber.getImageMode();
		Chk.wrt("ImageFromMp4Action::processCheck imageMode = " + imageMode.toString());
		Chk.wrt("ImageFromMp4Action::processCheck end");
	}




	/**
	 * Writes the frame's toString text to the Chk log.
	 */
	private void processCheckFrame(Frame frame) {
		String string = frame.toString();
		Chk.wrt("ImageFromMp4Action::processCheck string = " + string);

	}



}
