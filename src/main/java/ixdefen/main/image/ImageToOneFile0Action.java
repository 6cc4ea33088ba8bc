/*
 * Combines a folder of images, each located by a world file, into one raster covering either their
 * joint extent or a user rectangle, then saves it with its own world file. A dialog supplies the
 * folder, extension, area mode, rectangle and output path; it is either shown to the user or
 * prepared from an ini file for batch use. process00 then runs the chain process01 to process05,
 * each step handing its inputs to the next and returning early after reporting a problem. The
 * ground rectangles built by processCreateDataSet drive the rest: the first image fixes the pixel
 * size, and every source pixel centre is mapped into the output, with later files overwriting
 * earlier ones. The dialog field is created once and reused, so process02 onward assume
 * processDialog or processDialogForBatch has already run.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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

/**
 * 複数の画像から1ファイルへ保存
 */
public class ImageToOneFile0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// constant
	private static final String MENU_NAME = "複数の画像を1ファイルへ";

	// 背景色（白）
	private static final int ARGB_BACKGROUND_WHITE = 0x00ffffff;

	// member 
	private ImageToOneFile0Dialog imageToOneFile0Dialog;

	//*********************************************************************************
	// Method
	//*********************************************************************************

	/**
	 * constructor
	 */
	public ImageToOneFile0Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}

	/** ライセンスの確認を行う */
	private void processCheckLicense() {
		// Only sets the inherited flag to true; a failed check leaves whatever value the flag
		// already had.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		// check the license
		this.processCheckLicense();
		// Without a license the run still continues after this warning.
		if (!this.hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部を改変します");
		}

		super.measureInitialize();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later calls reuse it and just
		// reinitialize its fields.
		if (imageToOneFile0Dialog == null) {
			imageToOneFile0Dialog = new ImageToOneFile0Dialog(MENU_NAME, className, null, appMediator);
			imageToOneFile0Dialog.initialize();
			imageToOneFile0Dialog.pack();
			imageToOneFile0Dialog.setLocationToCenter(landFrame);

		} else {
			imageToOneFile0Dialog.initialize();
		}
		// The result is read from isOK once setVisible returns; false stops the menu action before
		// any processing.
		imageToOneFile0Dialog.setVisible(true);

		// chech the result
		if (!imageToOneFile0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/** ダイアログを表示せずに設定を準備する */
	public void processDialogForBatch(
		File fileIni,
		Reportable reportable) {

		// check license
		this.processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The ini file goes to the constructor on first creation, or through updateIni when the
		// dialog is reused; the dialog is never shown here.
		if (imageToOneFile0Dialog == null) {
			imageToOneFile0Dialog = new ImageToOneFile0Dialog(MENU_NAME, className, fileIni, appMediator);
			imageToOneFile0Dialog.initialize();
			imageToOneFile0Dialog.pack();
			imageToOneFile0Dialog.setLocationToCenter(landFrame);

		} else {
			imageToOneFile0Dialog.updateIni(true, fileIni);
			imageToOneFile0Dialog.initialize();
		}
	}

	/**
	 * メニューの処理を行う。ライセンスを確認して処理を開始する
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoView, Rect3d mainRect3d)
	{
		// A missing license is only reported at level 4; processing proceeds anyway.
		if (!this.hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		// Always returns true, even when a later step stops early after reporting an error.
		this.process01(checkInfo, checkInfoView, mainRect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfoView, Rect3d mainRect3d)
	{
		this.process02(checkInfo, checkInfoView, mainRect3d);
	}

	/**
	 * ダイアログの設定内容を報告する
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoView, Rect3d mainRect3d)
	{
		// extension
		String extension = imageToOneFile0Dialog.getFileExtension();
		landReport.report(3, "入力ファイルの拡張子 = " + extension);

		boolean isWhole = imageToOneFile0Dialog.isAreaWhole();
		boolean isRectangle = imageToOneFile0Dialog.isAreaRectangle();
		landReport.report(3, "全体 = " + isWhole);
		landReport.report(3, "矩形 = " + isRectangle);

		this.process03(checkInfo, checkInfoView, mainRect3d);
		return;
	}

	/**
	 * 入力フォルダから対象の画像ファイルを取得する。
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfoView, Rect3d mainRect3d)
	{
		String fileOpenDirectory = imageToOneFile0Dialog.getOpenImage();
		// A null or empty folder stops the chain here, so nothing is drawn or saved.
		if (fileOpenDirectory == null || fileOpenDirectory.length() == 0)
		{
			landReport.report(4, "入力画像ファイルのフォルダが指定されていません");
			return;
		}
		File fileDirectory = new File(fileOpenDirectory);
		if (!fileDirectory.exists()) {
			landReport.report(4, fileOpenDirectory + " フォルダがありません");
			return;
		}

		String extension = imageToOneFile0Dialog.getFileExtension();
		// A null list means no files matched; the report names the folder and the extension.
		File [] fileSelectedArray = ImageFileUtil.listupImageFiles(extension, fileDirectory, landReport);
		if (fileSelectedArray == null) {

			landReport.report(4, fileDirectory.getAbsolutePath() + "に." + extension + "がありません");
			return;
		}
		this.process04(fileSelectedArray, checkInfo, checkInfoView);
		return;
	}

	/** 複数の画像を1つの画像に統合して保存する */
	public void process04(
		File[] fileSelectedArray,
		CheckInfo checkInfo,
		CheckInfo checkInfoView
	)
	{
		// 画像データを作成
		DataSetImage [] dataSetImageArray = this.processCreateDataSet(fileSelectedArray, checkInfo);
		// Null means at least one image had no usable world file, which processCreateDataSet
		// already reported.
		if (dataSetImageArray == null){
			ErrorLog.println("ImageToOneFile0Action::process04 dateSetImage is null");
			return;
		}

		// distance / dot
		BufferedImage image = ImageUtil.readImageFile(fileSelectedArray[0], landReport);
		int widthImage = image.getWidth();
		int heightImage = image.getHeight();
		double sizeXImage = dataSetImageArray[0].getSizeX();
		double sizeYImage = dataSetImageArray[0].getSizeY();
		// The pixel size comes from the first file only. For example, a world width of 500 with
		// 1000 pixels gives 0.5 per pixel, and the output grid uses this spacing for all images.
		double unitXDistance = sizeXImage / widthImage;
		double unitYDistance = sizeYImage / heightImage;
		Chk.wrt(new StringBuilder("ImageToOneFile0Action::process04 unitX = ").append(unitXDistance).toString());
		Chk.wrt(new StringBuilder("ImageToOneFile0Action::process04 unitY = ").append(unitYDistance).toString());

		// 画像の最大範囲を算出
		Rect2d rect2dImageAll = new Rect2d();
		// The joint extent starts as an empty Rect2d and is expanded by each input rectangle.
		for (int i = 0; i < dataSetImageArray.length; i++) {
			rect2dImageAll.expand(dataSetImageArray[i].rect2dImage);
		}

		boolean isWhole = imageToOneFile0Dialog.isAreaWhole();
		boolean isRectangle = imageToOneFile0Dialog.isAreaRectangle();

		// 保存する範囲を決定する
		Rect2d rect2dSave = new Rect2d();

		// Whole mode copies the joint extent as it is, without pixel rounding.
		if (isWhole) {
			rect2dSave = (Rect2d) rect2dImageAll.clone();
		} else if (isRectangle) {
			double minX = imageToOneFile0Dialog.getRectangMinX();
			double minY = imageToOneFile0Dialog.getRectangMinY();
			double maxX = imageToOneFile0Dialog.getRectangMaxX();
			double maxY = imageToOneFile0Dialog.getRectangMaxY();

			// チェック
			boolean isOK = true;
			// Both axis checks run before returning, so each bad bound gets its own report.
			if (minX >= maxX){
				landReport.report(4, "範囲指定で、西側=" + minX + "が東側=" + maxX + "より大きい");
				isOK = false;
			}
			if (minY >= maxY){
				landReport.report(4, "範囲指定で、南側=" + minY + "が北側=" + maxY + "より大きい");
				isOK = false;
			}
			if (isOK) {
				rect2dSave = new Rect2d(minX, minY, maxX, maxY);
				Polyline3d pline = rect2dSave.createPolyline3d();
				// The requested bounds are recorded before expandRoundXy widens them to whole
				// pixels. The overlap test below therefore uses the widened rectangle.
				checkInfo.addInfo(1, "範囲指定", pline, rect2dSave.createPoint3d(), pline);
				// 範囲を画素単位で広げる
				rect2dSave.expandRoundXy(unitXDistance, unitYDistance);

				// チェック 指定された範囲と、画像の範囲が重ならない場合はエラー
				if (!rect2dSave.isIntersect(
					rect2dImageAll.minX,
					rect2dImageAll.minY,
					rect2dImageAll.maxX,
					rect2dImageAll.maxY)){
						landReport.report(4, "ダイアログで指定された範囲と、入力画像の範囲が重なりません");
						isOK = false;
				}
			}

			if (isOK == false) {
				return;
			}

		} else {
			// Any area mode other than whole or rectangle ends here with only an error log entry.
			ErrorLog.println("ImageToOneFile0Action::process04 not yet support area");
			return;
		}

		// 保存用の画像データを作成
		int xSave = (int)((rect2dSave.maxX - rect2dSave.minX) / unitXDistance + 0.001); // 小数点 3桁以下切捨て
		int ySave = (int)((rect2dSave.maxY - rect2dSave.minY) / unitYDistance + 0.001); // 小数点 3桁以下切捨て
		Chk.wrt(new StringBuilder("ImageToOneFile0Action::process04 widthSave = ").append(xSave).toString());
		Chk.wrt(new StringBuilder("ImageToOneFile0Action::process04 heightSave = ").append(ySave).toString());
		landReport.report(
			3,
			new StringBuilder("保存する画像のサイズ(dot) 幅 = ")
					.append(xSave).toString());
		landReport.report(
			3,
			new StringBuilder("保存する画像のサイズ(dot) 高 = ")
					.append(ySave).toString());
		// pngはアルファー値が入る
		BufferedImage imageSave = null;
		try {
			// TYPE_INT_ARGB keeps an alpha channel for every pixel.
			imageSave = new BufferedImage(xSave, ySave, BufferedImage.TYPE_INT_ARGB);
		}finally{
			if (imageSave == null)
			{
				landReport.report(4, "保存用の画像データが生成できません");
				return;
			}
		}

		// 背景をクリアする
		for (int x = 0; x < xSave; x++){
			// Every pixel starts as the background value, whose alpha byte is zero, so areas that
			// no image covers stay fully transparent.
			for (int y = 0; y < ySave; y++){
				imageSave.setRGB(x, y, ARGB_BACKGROUND_WHITE);
			}
		}

		// 画像を上書き
		for (int iImage = 0; iImage < dataSetImageArray.length; iImage++) {
			// Images are drawn in the order listupImageFiles returned them, so where they overlap
			// the later file's pixels win.
			process05(
				dataSetImageArray[iImage],
				rect2dSave,
				imageSave,
				checkInfo,
				checkInfoView
			);
		}

		// 拡張子が入ってなければ拡張子をつける
		String fileSaveImageString = imageToOneFile0Dialog.getSaveImage();
		// A null or empty save path skips both the image file and the world file.
		if (fileSaveImageString != null && fileSaveImageString.length() > 0) {
			if (!StringUtil.hasExtension(fileSaveImageString)) {
				// A name without an extension gets .png, so "out" becomes "out.png".
				fileSaveImageString = new StringBuilder(fileSaveImageString).append(".png").toString();
			}
			File fileSaveImage = new File(fileSaveImageString);
			// The world file and the view outline are produced only if saving succeeded; the world
			// file uses the save rectangle and the pixel counts.
			if (ImageUtil.saveImageFile(imageSave, fileSaveImage, landReport)){
				// tfwファイルを出力する
				TFWDataUtil.writeWorldFile(fileSaveImage, rect2dSave, xSave, ySave, landReport);
				Polyline3d pline = rect2dSave.createPolyline3d();
				Point3d point3dLabel = rect2dSave.createPoint3d();
				String fileName = fileSaveImage.getName();
				String textLabel = new StringBuilder(fileName).append(" 幅=").append(xSave).toString();
				textLabel += new StringBuilder(" 高さ=").append(ySave).toString();
				checkInfoView.addInfo(
					1,
					textLabel,
					pline,
					point3dLabel,
					pline
				);
			}
		}
	}

	/**
	 * 画像を上書きする
	 * 
	 * 指定された矩形画像を保存用画像に上書きする
	 */
	public void process05(
		DataSetImage dataSetImage,
		Rect2d rect2dSave,
		BufferedImage imageSave,
		CheckInfo checkInfo,
		CheckInfo checkInfoView
	) {
		// 開いて上書き
		BufferedImage image = ImageUtil.readImageFile(dataSetImage.fileOpenImage, landReport);
		int widthImage = image.getWidth();
		int heightImage = image.getHeight();
		double sizeXDistance = dataSetImage.getSizeX();
		double sizeYDistance = dataSetImage.getSizeY();
		// Each source image gets its pixel size from its own world rectangle. A finer source
		// writes several pixels onto one output pixel, the last one winning. A coarser source
		// leaves gaps at the background value.
		double unitXDistance = sizeXDistance / widthImage;
		double unitYDistance = sizeYDistance / heightImage;
		// Half a pixel, so each source pixel is placed by its centre rather than its corner.
		double centerShiftX = unitXDistance / 2.0;
		double centerShiftY = unitYDistance / 2.0;
		// 保存用画像の1画素あたりの距離
		double unitXSave = (rect2dSave.maxX - rect2dSave.minX) / imageSave.getWidth();
		// The output pixel size is recomputed from the save rectangle and the image dimensions
		// rather than passed in from process04.
		double unitYSave = (rect2dSave.maxY - rect2dSave.minY) / imageSave.getHeight();
		for (int xImage = 0; xImage < widthImage; xImage++) {
			for (int yImage = 0; yImage < heightImage; yImage++) {
				// 画像内の座標を算出
				double xDistance = dataSetImage.rect2dImage.minX + unitXDistance * xImage + centerShiftX;
				// Row 0 is the top edge, so y is measured downward from maxY.
				double yDistance = dataSetImage.rect2dImage.maxY - unitYDistance * yImage - centerShiftY;

				// 統合画像内の座標を算出
				int xSave = (int)((xDistance - rect2dSave.minX) / unitXSave + 0.001); // 小数点 3桁以下切捨て
				// Worked case: source minX 1000, unit 0.5 and column 3 give a centre of 1001.75.
				// With save minX 1000 and unit 0.5 that is 3.5, truncated to column 3.
				int ySave = (int)((rect2dSave.maxY - yDistance) / unitYSave + 0.001); // 小数点 3桁以下切捨て

				// 保存用画像の範囲外なら飛ばす
				if (xSave < 0 || ySave < 0) {
					// Pixels outside the output are skipped, which clips images lying only partly
					// inside a user rectangle.
					continue;
				}
				if (xSave >= imageSave.getWidth() || ySave >= imageSave.getHeight()) {
					continue;
				}

				// The source ARGB value is copied without blending, replacing whatever earlier
				// images wrote there.
				imageSave.setRGB(xSave, ySave, image.getRGB(xImage, yImage));
			}
		}
	}

	/**
	 * 画像ファイルごとのデータセットを作成
	 */
	private DataSetImage [] processCreateDataSet(
		File [] fileSelectedArray,
		CheckInfo checkInfo
	){

		// データセットを生成
		DataSetImage[] dateSetImageArray = new DataSetImage[fileSelectedArray.length];

		// 各画像ファイルの範囲を取得
		for (int iFile = 0; iFile < fileSelectedArray.length; iFile++){
			// ワールドファイルを探す
			Rect2d rectImage = null;
			// The world file path is derived from the image path; a missing or unreadable world
			// file leaves rectImage null.
			String fileTfwPath = TFWDataUtil.getWorldFileName(fileSelectedArray[iFile].getAbsolutePath());
			if (fileTfwPath != null && new File(fileTfwPath).exists()) {
				// tfwを読み込み
				TFWData tfwData = new TFWData();
				if (tfwData.readWorldFile(fileTfwPath, landReport)) {
					rectImage = tfwData.getWorldRectangle(fileSelectedArray[iFile]);
				}
			}
			if (rectImage == null){
				landReport.report(4, fileSelectedArray[iFile].getAbsolutePath() + "の範囲が取得できません");
				// One image without a usable extent aborts the whole set, not just that file.
				return null;
			}

			double sizeX = rectImage.maxX - rectImage.minX;
			double sizeY = rectImage.maxY - rectImage.minY;

			// 画像を囲む枠線を表示する
			Polyline3d pline = rectImage.createPolyline3d();
			Point3d point3dLabel = rectImage.createPoint3d();
			// Outlines are numbered from 1 in file order and labelled with the size to three
			// decimals.
			checkInfo.addInfo(
				iFile + 1,
				new StringBuilder(fileSelectedArray[iFile].getName())
						.append(" 幅=").append(Fmt.fmt(sizeX, 3)).append("m")
						.append(" 高さ=").append(Fmt.fmt(sizeY, 3)).append("m").toString(),
					pline,
					point3dLabel,
					pline
			);

			// 状況表示 Opendの表示
			landReport.reportOpen(fileSelectedArray[iFile], new StringBuilder(" 幅=")
						.append(Fmt.fmt(sizeX, 3)).append("m")
						.append(" 高さ=").append(Fmt.fmt(sizeY, 3)).append("m").toString());

			// データセットを生成
			dateSetImageArray[iFile] = new DataSetImage(fileSelectedArray[iFile], rectImage);
		}

		return dateSetImageArray;
	}

	//*********************************************************************************
	// inner class
	//*********************************************************************************

	/**
	 * 統合する画像1つ分のデータクラス
	 */
	private class DataSetImage implements Comparable {
		/** 開く画像ファイル */
		File fileOpenImage;

		/** ワールド座標系の画像の範囲 */
		Rect2d rect2dImage;

		//**********************************************************************
		// constructor
		//**********************************************************************

		/**
		 * 変数を作成する
		 */
		DataSetImage(
			File fileOpenImage,
			Rect2d rect2dImage) {

			this.fileOpenImage = fileOpenImage;
			this.rect2dImage = rect2dImage;
		}

		//**********************************************************************
		// method
		//**********************************************************************

		/** 画像データのサイズx を取得 */
		double getSizeX() {

			// Width of the world rectangle in ground units; process04 and process05 divide it by
			// the pixel width to get the pixel size.
			return rect2dImage.maxX - rect2dImage.minX;
		}

		/** 画像データのサイズy を取得 */
		double getSizeY() {

			return rect2dImage.maxY - rect2dImage.minY;
		}

		/** ファイル名で比較する */
		@Override
		public int compareTo(Object o) {
			DataSetImage dataSet = (DataSetImage) o;
			// Orders by file name only, ignoring the directory part of the path.
			return fileOpenImage.getName().compareTo(dataSet.fileOpenImage.getName());
		}
	}
}
