/*
 * Turns LAS point-cloud files into grayscale intensity images, one image and one world file per
 * input LAS file. processDialog must run first: it creates the modal dialog, and every later step
 * reads its settings without a null check. process00 then runs a chain of steps. process01 resets
 * the shared intensity range and process02 reports the options. process03 builds matching input
 * and output file arrays, fixes the range and calls process20 once per file. For the range it uses
 * the fixed 16-bit span, a pre-scan of every file through process10 and process11, or the dialog's
 * values. process20 rasterizes the points into a DataSet that maps each intensity to gray through
 * the two range fields, then saves the image and its world file.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * LASデータから Intensity の画像を作成
 * LAS ⇒ IMG
 * 入力LASファイル単独、またはフォルダ
 * 出力IMG、出力ファイルまたは出力フォルダー
 */
public class LASToImage03Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	
	//--------------------------------------------------------------
	
	private static final String MENU_NAME = "LASからIntensityの白黒画像作成(ファイル別)";
	
	/**
	 * Number of decimals used when formatting the east-west and north-south extents in the info
	 * line built by process20.
	 */
	private static final int DECIMAL_PLACE_3 = 3; // 小数点以下桁数

	//--------------------------------------------------------------
	
	private int intensity_min_private = Integer.MAX_VALUE;
	
	/**
	 * Together with intensity_min_private, this holds the running range while process11 scans
	 * files, and afterwards the range process03 actually chose. DataSet.setIntensity reads both
	 * fields to scale each intensity to gray. The sentinels -1 and Integer.MAX_VALUE mean no point
	 * has been seen yet, so the first real value replaces each of them.
	 */
	private int intensity_max_private = -1;
	
	/**
	 * Created lazily by processDialog and reused on later runs. process02, process03, process20
	 * and DataSet dereference it directly, so processDialog has to have run before process00.
	 */
	private LASToImage03Dialog lasToImage03Dialog;
	
	/**
	 * コンストラクタ
	 */
	public LASToImage03Action(
			final boolean in_hasLicense,
			final AppMediator in_appMediator){
		super(MENU_NAME, in_hasLicense, in_appMediator);
	}
	
	//******************************************************************************
	//******************************************************************************
	//******************************************************************************
	//******************************************************************************
	
	/**
	 * ********************** 必須実装メソッド ****************************
	 * (1) ダイアログを表示する処理。setVisible(true) により、モーダルになる。
	 * (2) キャンセルの場合は、処理を中止する。
	 */
	@Override
	public boolean processDialog(){
		//*******為念ライセンス確認(通常、ライセンスが無い場合は起動しない）******
		if(hasLicense == false){
			// Without a license the user must confirm before going on; declining returns false and
			// nothing is processed.
			if(appMediator.showConfirmDialog(
					MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します"
			) == false){
				return false;
			};
		};
		
		//***** ダイアログ表示 ******************************
		final LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centers the dialog; later calls keep the same
		// instance and just call initialize again before showing it.
		if(lasToImage03Dialog == null){
			lasToImage03Dialog = new LASToImage03Dialog(MENU_NAME, appMediator);
			lasToImage03Dialog.initialize();
			lasToImage03Dialog.pack();
			lasToImage03Dialog.setLocationToCenter(landFrame);
		}else{
			lasToImage03Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until the user closes it, and isOK is read only
		// afterwards.
		lasToImage03Dialog.setVisible(true); //モーダル
		
		//*** キャンセルの場合は処理を中止する
		if(lasToImage03Dialog.isOK() == false){
			return false; //処理を中止する。
		};
		
		return true;
	}
	
	/**
	 * 処理の入口
	 * @param checkInfo nullの場合がある
	 * @param reportInfo nullの場合がある
	 * @param rect3dTarget nullの場合がある。画面に表示している座標範囲
	 */
	@Override
	public boolean process00(
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){
		// Returns true whatever happens in process01, including its early returns after reported
		// errors.
		process01(checkInfo , reportInfo, rect3dTarget);
		return true;
	}

	/**
	 * @param checkInfo nullの場合がある
	 * @param reportInfo nullの場合がある
	 * @param rect3dTarget nullの場合がある。画面に表示している座標範囲
	 */
	private void process01(
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){
		
		//*** 為念ライセンス確認。（呼出し時に確認しているはずだけれど、為念）
		if(hasLicense == false){
			// A missing license is only reported here; processing continues.
			landReport.report(
					4,
					menuName + " - ライセンスが設定されていません");
		}
		
		//*****************************
		//*** intensityの範囲
		//*****************************
		intensity_min_private = Integer.MAX_VALUE;
		// Resetting the sentinels on every run matters because process03 overwrites these fields
		// with the chosen range. Without the reset, the next recorded-range scan would start from
		// the previous run's bounds instead of from the files.
		intensity_max_private = -1;
		process02(checkInfo, reportInfo, rect3dTarget);
	}
	
	//******************************************************************************
	//*** 処理02 条件に基づいて処理を振り分ける
	//******************************************************************************
	private void process02(
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){
		
		//*** intensityの範囲
		boolean isIntensityRange_0_65535 = lasToImage03Dialog.isIntensityRange_0_65535();
		// These flags are only echoed to the report here; process03 reads them again to do the
		// actual branching.
		boolean isIntensityRangeRecord = lasToImage03Dialog.isIntensityRangeRecord();
		boolean isIntensityRangeSpecify = lasToImage03Dialog.isIntensityRangeSpecify();
		landReport.report(
				3,
				"intensityの範囲" + " 0 から 65535 = " + isIntensityRange_0_65535
			);
		landReport.report(
				3,
				"intensityの範囲" + " LASファイルに記録されている範囲 = " + isIntensityRangeRecord
			);
		landReport.report(
				3,
				"intensityの範囲" + " 指定する = " + isIntensityRangeSpecify
		);
		if(isIntensityRangeSpecify){
			int intensityRangeMin = lasToImage03Dialog.getIntensityRangeMin();
			int intensityRangeMax = lasToImage03Dialog.getIntensityRangeMax();
			landReport.report(3, "  " + intensityRangeMin + " ～ " + intensityRangeMax);
		}
		
		//*** 画像サイズ
		final double samplingPitch = lasToImage03Dialog.getSamplingPitch();
		// The pitch is the ground size of one pixel in metres; process20 divides the point extent
		// by it to size each image.
		landReport.report(
				3,
				"保存する画像の１ドットの幅と高さ" + " = " + samplingPitch + " メートル");
		
		
		//*****************************
		//*** 出力ファイルリストと入力ファイルリストの作成
		//*****************************
		process03(checkInfo, reportInfo, rect3dTarget);
	}

	//******************************************************************************
	//*** 処理03 出力ファイルリストと入力ファイルリストの作成
	//******************************************************************************
	private void process03(
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){
		
		//*****************************
		//*** ファイル単独かフォルダー一括かによる処理の振り分け
		//*****************************
		File[] inFiles = null;
		// outFiles stays null when no output path is given. Each file is then still read and
		// rasterized, but process20 writes nothing.
		File[] outFiles = null;
		if(lasToImage03Dialog.isFileOrFolderFile()){
			//****** ファイル単独の場合 ******
			
			//*** 入力ファイルの指定確認
			final String fromLasFile = this.lasToImage03Dialog.getOpenLas();
			if(fromLasFile == null || fromLasFile.length() == 0){
				landReport.report(
					4,
					"入力ファイルが指定されていません");
				return;
			};
			
			// A single file is wrapped in a one-element array so the same per-file loop below
			// serves both modes.
			inFiles = new File[1];
			inFiles[0] = new File(fromLasFile);
			if(inFiles[0].exists() == false){
				landReport.report(
					4,
					inFiles[0].getAbsolutePath() + " ファイルがありません");
				return;
			}
			if(inFiles[0].isFile() == false){
				landReport.report(
					4,
					inFiles[0].getAbsolutePath() + " ファイルではありません");
				return;
			}
			
			//*** 出力ファイルの指定確認
			final String saveImage = this.lasToImage03Dialog.getSaveImg();
			// In file mode the output path is used as given; the image format comes from the
			// dialog, not from this path's extension.
			if(saveImage != null && saveImage.length() > 0){
				outFiles = new File[1];
				outFiles[0] = new File(saveImage);
			};
		
		}else{
			//****** フォルダー一括の場合 ******
			
			//*** 入力フォルダの指定確認
			final String fromDirectory = this.lasToImage03Dialog.getOpenLas();
			if(fromDirectory == null || fromDirectory.length() == 0){
				landReport.report(
					4,
					"入力フォルダが指定されていません");
				return;
			};
			final File fromFolder = new File(fromDirectory);
			if(fromFolder.exists() == false){
				landReport.report(
					4,
					fromDirectory + " フォルダがありません");
				return;
			}
			if(fromFolder.isDirectory() == false){
				landReport.report(
					4,
					fromDirectory + " はフォルダではありません");
				return;
			}
			
			//*** LASファイルの一覧を作成
			inFiles = LASFileUtil.listupLasFiles(fromFolder, landReport);
			if(inFiles == null){
				return;
			}
			
			//*** 出力フォルダの指定確認
			final String saveFolderPath = lasToImage03Dialog.getSaveImg();
			// The output folder is optional; when it is blank, outFiles stays null and images are
			// not saved.
			if(saveFolderPath != null && saveFolderPath.length() > 0){
				final File saveFolder = new File(saveFolderPath);
				if(saveFolder.exists() == false){
					landReport.report(
						4,
						saveFolderPath + " フォルダがありません");
					return;
				}
				if(saveFolder.isDirectory() == false){
					landReport.report(
						4,
						saveFolderPath + " はフォルダではありません");
					return;
				}
			
				//*** 出力ファイルの一覧を作成
				final String extension = lasToImage03Dialog.getImageFormat();
				// outFiles runs parallel to inFiles by index. Each name is StringUtil.getBodyName
				// of the input name plus "." plus the dialog's image format.
				outFiles = new File[inFiles.length];
				for(int ii = 0; ii < inFiles.length; ii++){
					final String bodyName = StringUtil.getBodyName(inFiles[ii].getName());
					outFiles[ii] = new File(saveFolder, bodyName + "." + extension);
				}
			}
		}
		
		
		//*****************************
		//*** 最大値と最小値を確認
		//*****************************
		final boolean isIntensityRange_0_65535 = lasToImage03Dialog.isIntensityRange_0_65535();
		final boolean isIntensityRangeRecord = lasToImage03Dialog.isIntensityRangeRecord();
		final boolean isIntensityRangeSpecify = lasToImage03Dialog.isIntensityRangeSpecify();
		final int intensity_min, intensity_max;
		// Three ways to set the gray scale: the full 0..65535 span, the range found across all
		// input files, or min and max typed in the dialog.
		if(isIntensityRange_0_65535){
			intensity_min = 0;
			intensity_max = 65535;
		}else if(isIntensityRangeRecord){
			// In this mode every file is read twice, once here for the range and once in process20
			// to draw it.
			process10(inFiles, checkInfo, reportInfo, rect3dTarget);
			// This also catches the case where no point was read at all, since the sentinels -1
			// and Integer.MAX_VALUE fail the test. Stopping here keeps setIntensity from dividing
			// by a zero range.
			if(intensity_max_private <= intensity_min_private){
				landReport.report(
						4,
						"LASのintensityの値が全て同じです"
					);
				return;
			}
			intensity_max = intensity_max_private;
			intensity_min = intensity_min_private;
			landReport.report(
					3,
					"LAS全体のintensityの最大値 = " + intensity_max_private
				);
			landReport.report(
					3,
					"LAS全体のintensityの最小値 = " + intensity_min_private
				);
		}else if(isIntensityRangeSpecify){
			intensity_min = lasToImage03Dialog.getIntensityRangeMin();
			intensity_max = lasToImage03Dialog.getIntensityRangeMax();
		}else{
			//***　ここを通ることはないはず
			ErrorLog.println("LASToImage03Action::process03 unknown");
			return;
		}
		
		//*** 変数に代入
		intensity_min_private = intensity_min;
		intensity_max_private = intensity_max;
		//==============================
		for(int ii = 0; ii < inFiles.length; ii++){
			// Progress label, for example "2 / 5 a.las" for the second of five files.
			measureString0 = (ii + 1) + " / " + inFiles.length + " " + inFiles[ii].getName();

			process20(inFiles[ii], (outFiles != null ? outFiles[ii] : null), checkInfo, reportInfo);

			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}; // for ii
		//==============================
	}

	//******************************************************************************
	/**
	 * LAS間での処理
	 * 最大値と最小値を確認する。
	 * @param inFiles LASファイルのArray
	 * @param rect3dTarget nullの場合がある
	 */
	private void process10(
			final File[] inFiles,
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){
		try{
			//*** 処理対象の LAS の回数を、数える
			measureCountAll = inFiles.length;
			
			//==============================
			measureString0 = "Intennsityの範囲を調べる";
			for(int ii = 0; ii < inFiles.length; ii++){
				measureCountCurrent = ii;
				measureString1 = (ii + 1) + " / " + inFiles.length + " " + inFiles[ii].getName();
				process11(inFiles[ii], checkInfo, reportInfo, rect3dTarget);
				// Asks for a collection after each file so the previous file's points can be
				// reclaimed before the next read.
				System.gc();
				appMediator.updateMemoryStatus();
			}; // for ii
			//==============================
			
		}finally{
			super.measureInitialize();
		}
	}

	//******************************************************************************
	/**
	 * LAS内での処理
	 * 最大値と最小値を確認する。
	 */
	private void process11(
			final File in_lasFile, 
			final CheckInfo checkInfo,
			final CheckInfo reportInfo,
			final Rect3d rect3dTarget
			){

		//*** LASファイル処理
		final LASData lasData = LASReaderUtil.readLasFile(
			in_lasFile,
			null, // 読み取り範囲 null の場合は全て
			landReport,
			false,
			appMediator.getLandFrame()
		);
		// A file that cannot be read is logged and skipped, contributing nothing to the range.
		if(lasData == null){
			ErrorLog.println("LASToImage03Action::process11 null lasData");
			return;
		};
		
		final LASPoint[] lasPoint = lasData.getLasPoint();
		if(lasPoint == null){
			ErrorLog.println("LASToImage03Action::process11 null lasPoint0");
			return;
		};
		appMediator.updateMemoryStatus();

		// Per-file extremes start at the same sentinels as the shared fields, so an empty point
		// array leaves them unchanged.
		int intensity_max = -1;
		int intensity_min = Integer.MAX_VALUE;

		for(int ii = 0; ii < lasPoint.length; ii++){
			
			final int current_intensity = lasPoint[ii].getIntensity();
			// For intensities 120, 40 and 300 this gives a max of 300 and a min of 40.
			if(current_intensity > intensity_max) intensity_max = current_intensity;
			if(current_intensity < intensity_min) intensity_min = current_intensity;

		} // for ii
		
		//*** 変数に代入
		if(intensity_max > intensity_max_private) intensity_max_private = intensity_max;;
		if(intensity_min < intensity_min_private) intensity_min_private = intensity_min;;

		
		//*****************************
		//*** 座標範囲を計算
		//*****************************
		Rect3d rect3dPoint = new Rect3d();
		// This box is used only for the extents written to the report below.
		rect3dPoint.expand(lasPoint);

		//***** ファイル情報の出力 ******************************
		landReport.report(
			3,
			"　東西 " + rect3dPoint.minX + " " + rect3dPoint.maxX + " 幅=" + (rect3dPoint.maxX - rect3dPoint.minX));
		landReport.report(
			3,
			"　南北 " + rect3dPoint.minY + " " + rect3dPoint.maxY + " 高さ=" + (rect3dPoint.maxY - rect3dPoint.minY));
		landReport.report(
			3,
			"　intensityの最大値 " + intensity_max);
		landReport.report(
			3,
			"　intensityの最小値 " + intensity_min);
		//***** 画面再表示（こまめに）
		appMediator.showReportLastRow();
		
		// Diagnostic output only; it does not affect the result.
		Chk.wrt("LASToImage03Action::process11 width = " + (rect3dPoint.maxX - rect3dPoint.minX));
		Chk.wrt("LASToImage03Action::process11 height = " + (rect3dPoint.maxY - rect3dPoint.minY));
	}

	//******************************************************************************
	/**
	 * 1ファイル分の処理
	 */
	private void process20(
			final File in_lasFile, 
			final File outImageFile,
			final CheckInfo checkInfo,
			final CheckInfo reportInfo
			){

		//*** LASファイル処理
		final LASData lasData = LASReaderUtil.readLasFile(
			in_lasFile,
			null, // 読み取り範囲 null の場合は全て
			landReport,
			false,
			appMediator.getLandFrame()
		);
		if(lasData == null){
			ErrorLog.println("LASToImage03Action::process11 null lasData");
			return;
		};
		
		final LASPoint[] lasPoint = lasData.getLasPoint();
		if(lasPoint == null){
			ErrorLog.println("LASToImage03Action::process20 null lasPoint0");
			return;
		};
		appMediator.updateMemoryStatus();

		// The pitch is read again for each file, so every image uses the dialog's current value.
		final double samplingPitch = lasToImage03Dialog.getSamplingPitch();
		
		//*****************************
		//*** 座標範囲を計算
		//*****************************
		final Rect2d rect2dImage = new Rect2d();
		// The box is first grown to cover every point, then widened by Rect2d.expandRoundXy with
		// the pitch in both axes; the pixel counts below are derived from the widened box.
		rect2dImage.expand(lasPoint);
		rect2dImage.expandRoundXy(samplingPitch, samplingPitch);
		Chk.wrt("\"LASToImage03Action::process20 rect2dImage.minX = " + rect2dImage.minX);
		Chk.wrt("\"LASToImage03Action::process20 rect2dImage.maxX = " + rect2dImage.maxX);
		Chk.wrt("\"LASToImage03Action::process20 rect2dImage.minY = " + rect2dImage.minY);
		Chk.wrt("\"LASToImage03Action::process20 rect2dImage.maxY = " + rect2dImage.maxY);

		// The 0.001 absorbs floating-point error before truncation. An extent of 100 m at pitch
		// 0.5 that computes as 199.9999 still yields 200 pixels rather than 199.
		final int widthPixels  = (int)((rect2dImage.maxX - rect2dImage.minX) / samplingPitch + 0.001);
		final int heightPixels = (int)((rect2dImage.maxY - rect2dImage.minY) / samplingPitch + 0.001);
		
		//*****************************
		//*** DataSet
		//*****************************
		final DataSet dataSet = new DataSet(rect2dImage, widthPixels, heightPixels);
		appMediator.updateMemoryStatus();
		
		//*****************************
		//*** intensity平面への登録
		//*****************************
		measureCountAll = lasPoint.length;
		//==============================
		for(int ii = 0; ii < lasPoint.length; ii++){
			measureCountCurrent = ii;
			measureString1 = Fmt.insertComma(ii) + " / " + Fmt.insertComma(lasPoint.length);
			
			final int current_intensity = lasPoint[ii].getIntensity();
			// Every point is offered to the raster; which one survives in a shared pixel depends
			// on its z and the hold-under setting.
			dataSet.setIntensity(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, current_intensity);
		} // for ii
		//==============================
		appMediator.updateMemoryStatus();

		//*****************************
		//*** イメージファイルの保存And
		//*** worldファイルの保存
		//*****************************
		if(outImageFile != null){
			int pt_param_countDot = dataSet.countDot;
			int pt_param_widthPixels = dataSet.imageSizeX;
			int pt_param_heightPixels = dataSet.imageSizeY;
			final String outSizeStr = widthPixels + "x" + heightPixels;

			// Called with the license flag before writing, so whatever it draws ends up in the
			// saved file.
			ImageTrial.drawStringTrial(dataSet.bufferedImage, hasLicense);
			
			//*** 指定したフォーマットで画像ファイルを保存
			final String imageFormat = lasToImage03Dialog.getImageFormat();
			try{
				// On an IOException the failure is reported and the method returns, so no world
				// file or confirm entry is produced for this file.
				ImageIO.write(dataSet.bufferedImage, imageFormat, outImageFile);
			} catch (final IOException ex) {
				ex.printStackTrace();
				landReport.report(4, outImageFile.getAbsolutePath() + " 保存に失敗しました");
				return;
			}
			// Records the saved file together with its size string, for example "200x150".
			landReport.reportSave(outImageFile, outSizeStr);
			
			//****** ワールドファイル ******
			TFWDataUtil.writeWorldFile(
				outImageFile,
				dataSet.rect2dImage,
				dataSet.imageSizeX,
				dataSet.imageSizeY,
				landReport);
		
			// Outline and point for the confirm-list entry, both taken from the widened image box.
			final Polyline3d rect3dMax = rect2dImage.createPolyline3d();
			final Point3d pointMax = rect2dImage.createPoint3d();
			String pt_param_eastWest0 = Fmt.fmt(rect2dImage.maxX - rect2dImage.minX, DECIMAL_PLACE_3);
			String pt_param_northSouth0 = Fmt.fmt(rect2dImage.maxY - rect2dImage.minY, DECIMAL_PLACE_3);
			
			//******************************
			// 最終行のメッセージ欄に表示
			//******************************
			String pt_param_filepath = outImageFile.getName();
			// Example: "a.png 点の範囲 = 100.000 x 75.000 m 出力画像 = 200 x 150 dot".
			String info = pt_param_filepath + " 点の範囲 = " + pt_param_eastWest0 + " x " + pt_param_northSouth0 + " m";
			info += " 出力画像 = " + widthPixels + " x " + heightPixels + " dot";
			
			//******************************
			//** 確認情報リストに追加
			//******************************
			consecutiveConfirm++;

			//#########################################
			if(reportInfo != null) reportInfo.addInfo(
					consecutiveConfirm,
					info,
					rect3dMax,
					pointMax,
					rect3dMax);
		}
	}
	
	//*******************************************************
	private class DataSet{
		/**
		 * DataSet holds one file's raster: an RGB image plus a per-pixel z-buffer. Being an inner
		 * class, it reads the dialog and the outer intensity range fields directly.
		 */
		final Rect2d rect2dImage;
		final int imageSizeX;
		final int imageSizeY;
		Rect3d rect3dPoint = new Rect3d();
		/**
		 * Read once at construction. When true the lowest point per pixel is kept; when false the
		 * highest.
		 */
		boolean isHoldUnder = lasToImage03Dialog.isHoldUnder();
		/**
		 * Counts pixels that received at least one point, incremented only on a cell's first hit.
		 */
		int countDot = 0;
		BufferedImage bufferedImage = null;
		/**
		 * Indexed [x][y], column first. Float.MAX_VALUE marks a cell that no point has reached
		 * yet.
		 */
		private float[][] elevation; // Z値バッファ
		
		//-- DEBUG
		private int[] counter = new int[256];

		//*******************************************************
		DataSet(
			final Rect2d in_rect2dImage,
			final int in_imageSizeX,
			final int in_imageSizeY
		){
			// Stores the box and sizes only; allocation waits for initialize.
			rect2dImage = in_rect2dImage;
			imageSizeX = in_imageSizeX;
			imageSizeY = in_imageSizeY;
		}
		
		//*******************************************************
		private void initialize(){
			
			// The guard makes repeated calls harmless; only the first call allocates.
			if(bufferedImage != null) return;

			bufferedImage = new BufferedImage(
				imageSizeX,
				imageSizeY,
				BufferedImage.TYPE_INT_RGB);
			
			// Every pixel starts in the dialog's background color, so pixels that no point reaches
			// keep that color in the saved image.
			final int color_rgb_background = lasToImage03Dialog.getColorBackground().getRGB();//背景色
			for(int yy = 0; yy < imageSizeY; yy++){
				for(int xx = 0; xx < imageSizeX; xx++){
					bufferedImage.setRGB(xx, yy, color_rgb_background);
				}
			}
			
			//-- Z値バッファも初期化
			elevation = new float[imageSizeX][];
			// Each column gets its own array filled with the empty marker.
			for(int xx = 0; xx < imageSizeX; xx++){
				elevation[xx] = new float[imageSizeY];
				for(int yy = 0; yy < imageSizeY; yy++){
					elevation[xx][yy] = Float.MAX_VALUE;
				}
			}
		}
		
		//*******************************************************
		/**
		 * 点（x, y, z）値からpixelの位置を取得して、
		 * intensity値をピクセルカラーに設定
		 */
		void setIntensity(
			final double x,
			final double y,
			final double z,
			final int in_intensity
		){
			// 範囲外チェック
			if(x < rect2dImage.minX) return;
			// Bounds are inclusive, so points exactly on the max edges are accepted and then
			// pulled into the last row or column by the clamps below.
			if(y < rect2dImage.minY) return;
			if(x > rect2dImage.maxX) return;
			if(y > rect2dImage.maxY) return;
			
			// Allocation is lazy: if no point lies inside the box, bufferedImage stays null.
			if(bufferedImage == null) initialize();

			// 座標をピクセルに変換
			final double x_ratio = (x - rect2dImage.minX) / (rect2dImage.maxX - rect2dImage.minX);
			final double y_ratio = (y - rect2dImage.minY) / (rect2dImage.maxY - rect2dImage.minY);
			int pt_imageLocX = (int)(imageSizeX * x_ratio);
			// Image rows run top-down, so 1 - y_ratio puts the northern edge on row 0. With
			// imageSizeY = 100, y at maxY gives row 0 and y at minY gives 100; likewise x at maxX
			// gives 100. The clamp below pulls both back to 99.
			int pt_imageLocY = (int)(imageSizeY * (1 - y_ratio));
			if(pt_imageLocX < 0) pt_imageLocX = 0; // 修正処理
			if(pt_imageLocY < 0) pt_imageLocY = 0; // 修正処理
			if(pt_imageLocX >= imageSizeX) pt_imageLocX = imageSizeX - 1; // 修正処理
			if(pt_imageLocY >= imageSizeY) pt_imageLocY = imageSizeY - 1; // 修正処理
			
			// 深度バッファチェック
			boolean shouldUpdate = false;
			// The first point to reach a cell always draws and is counted in countDot.
			if(elevation[pt_imageLocX][pt_imageLocY] == Float.MAX_VALUE) {
				shouldUpdate = true;
				countDot++;

			} else if(isHoldUnder) {
				if(z < elevation[pt_imageLocX][pt_imageLocY]) {
					shouldUpdate = true;
				}
			} else {
				if(z > elevation[pt_imageLocX][pt_imageLocY]) {
					shouldUpdate = true;
				}
			};
		
			if(shouldUpdate) {
				//指定した範囲の intensity（白～黒）のカラー値
				final double dw = (in_intensity - intensity_min_private);
				final double dh = (intensity_max_private - intensity_min_private);
				double rap = dw / dh;
				if(rap < 0.0) rap = 0.0; // 修正処理
				else if(rap > 1.0) rap = 1.0; // 修正処理
				
				int gray = (int)(256 * rap);
				if(gray < 0) gray = 0; // 修正処理
				else if(gray > 255) gray = 255; // 修正処理
				
				//### 深度バッファ更新
				elevation[pt_imageLocX][pt_imageLocY] = (float)z;
				//### rgbカラー
				final int color_rgb = ColorUtil.calcRGB(gray, gray, gray);
				// データセットに追加
				bufferedImage.setRGB(pt_imageLocX, pt_imageLocY, color_rgb);
				//### 描画範囲を覚えておく
				rect3dPoint.expand(x, y, z);
				// Histogram of gray levels; the clamp above keeps the index within 0..255.
				counter[gray]++;

			} // if(shouldUpdate)
		}
		
		//*******************************************************
		void reportCounter(){
			// Writes each of the 256 histogram bins through Chk.wrt as a diagnostic.
			for(int ii = 0; ii < counter.length; ii++){
				Chk.wrt("LASToImage03Action::DataSet::reportCounter counter[" + ii + "] = " + counter[ii]);
			};
		}
	}

}
