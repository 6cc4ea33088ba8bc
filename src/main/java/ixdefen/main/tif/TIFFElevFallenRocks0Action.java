/*
 * Reads elevation TIFF files into one grid, derives a Mexican-hat wavelet grid and a maximum tilt
 * angle grid from it, and writes them out as TIF, CSV histogram, coloured images with world files,
 * LAS points and a contour overlay. processDialog or processDialogForBatch must run first, because
 * they create the dialog that process02 to process05 read every setting from. Control then passes
 * down the chain process00, process01, process02, process03, process04, process05, and each step
 * stops the chain by returning early on missing input or a failed computation. hasLicense is set
 * by processCheckLicense and handed to every save and trial-marking call.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TIFFElevFallenRocks0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the action name and used as the title of the license warning
	 * dialog.
	 */
	private static final String MENU_NAME = "TIFF(標高)から落石";

	/**
	 * Passed unchanged to the Mexican-hat computation and echoed in the report; at 1.0 the values
	 * are not rescaled.
	 */
	private static final double VALUE_SCALE = 1.0;   // 値の拡大縮小率  座標値のｍに応じた指定が必要かもしれない
	/**
	 * Tilt at or above this many degrees gets full slope shading in process05; flat ground gets
	 * none.
	 */
	private static final double SLOPE_ANGLE_DEGREE_70 = 70.0;
	/**
	 * Alpha is zero, so any pixel that receives no point stays transparent white in both images.
	 */
	private static final int ARGB_BACKGROUND = 0x00FFFFFF;

	/**
	 *  IMAGE_RATIO_FOR_CONTOUR_3 等高線などの小さなグリッドの画像化で使う 3 倍に拡大して各セルに当てはめる
	 */
	private static final int IMAGE_RATIO_FOR_CONTOUR_3 = 3;

	/**
	 * Created lazily by the first dialog call and reused afterwards; it holds every setting read
	 * from process02 to process05.
	 */
	private TIFFElevFallenRocks0Dialog tiffElevFallenRocks0Dialog;

	public TIFFElevFallenRocks0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never resets it, so once a license check passes the
	 * flag stays set for this action instance.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// ダイアログ

	@Override
	public boolean processDialog() {

		// ライセンスがなくても処理を進める
		processCheckLicense();
		// Processing goes on without a license; the false flag is later passed to the save
		// utilities and to ImageTrial.drawStringTrial.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}

		super.measureInitialize();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centres the dialog; later calls just re-initialize
		// it, so its size and position are kept.
		if (tiffElevFallenRocks0Dialog == null) {
			tiffElevFallenRocks0Dialog = new TIFFElevFallenRocks0Dialog(MENU_NAME, classNameAction, null,
					appMediator);
			tiffElevFallenRocks0Dialog.initialize();
			tiffElevFallenRocks0Dialog.pack(); // 推奨サイズに合わせて最小化
			tiffElevFallenRocks0Dialog.setLocationToCenter(landFrame); // pack の後に中央に持っていく
		} else {
			tiffElevFallenRocks0Dialog.initialize();
		}

		tiffElevFallenRocks0Dialog.setVisible(true);

		// 戻り値がtrueはOKボタンで終了で、isOK()と同じ意味
		if (!tiffElevFallenRocks0Dialog.isOK()) {
			// Any ending other than OK stops here, so the processing chain never starts.
			return false;
		}
		return true;
	}

	/**
	 * Batch counterpart of processDialog that never shows the dialog or the license warning. A new
	 * dialog gets the batch file in its constructor; an existing one loads it through updateIni
	 * before initialize, so initialize sees the batch values.
	 */
	public void processDialogForBatch(File batFile, Reportable reportable) {
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevFallenRocks0Dialog == null) {
			tiffElevFallenRocks0Dialog = new TIFFElevFallenRocks0Dialog(MENU_NAME, classNameAction, batFile,
					appMediator);
			tiffElevFallenRocks0Dialog.initialize();
			tiffElevFallenRocks0Dialog.pack(); // 推奨サイズに合わせて最小化
			tiffElevFallenRocks0Dialog.setLocationToCenter(landFrame); // pack の後に中央に持っていく
		} else {
			tiffElevFallenRocks0Dialog.updateIni(true, batFile);
			tiffElevFallenRocks0Dialog.initialize();
		}
	}

	// 処理本体

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d initRect3d) {

		// Always returns true, even when a later step stops early; failures surface only through
		// reports, warnings and the error log.
		process01(checkInfo, confirmInfo, initRect3d);

		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d initRect3d) {

		// Only reported at level 4; processing continues with hasLicense still false.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, confirmInfo, initRect3d);
	}

	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d initRect3d) {

		// 値の拡大縮小率
		landReport.report(3, "スケール = " + VALUE_SCALE);

		// Each expand value n maps to a (2n+1) by (2n+1) window, for example 3 gives 7x7 and 12
		// gives 25x25. Values outside 3 to 12 are only logged, and the computation still runs with
		// them.
		int mexicanHatExpand = tiffElevFallenRocks0Dialog.getMexicanHatExpand();
		switch (mexicanHatExpand) {
		case 3:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 7x7");
			break;
		case 4:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 9x9");
			break;
		case 5:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 11x11");
			break;
		case 6:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 13x13");
			break;
		case 7:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 15x15");
			break;
		case 8:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 17x17");
			break;
		case 9:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 19x19");
			break;
		case 10:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 21x21");
			break;
		case 11:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 23x23");
			break;
		case 12:
			landReport.report(3, "メキシカンハットの計算範囲（グリッドの範囲） = 25x25");
			break;
		default:
			ErrorLog.println(
					"TIFFElevFallenRocks0Action::process02 no report for mexicanHatExpand = " + mexicanHatExpand);
			break;
		}

		// メキシカンハットの最小値
		double psiTintsMin = tiffElevFallenRocks0Dialog.getPsiTintsMin();
		// メキシカンハットの最大値
		double psiTintsMax = tiffElevFallenRocks0Dialog.getPsiTintsMax();
		landReport.report(3, "段彩するメキシカンハットの最低値 = " + psiTintsMin);
		landReport.report(3, "段彩するメキシカンハットの最高値 = " + psiTintsMax);

		// 等高線の間隔
		double contourStep = tiffElevFallenRocks0Dialog.getContourStep();
		// A step of zero or less means no contours; process05 repeats the same test before tracing
		// them.
		if (contourStep > 0) {
			landReport.report(3, "等高線の間隔 = " + contourStep);
		}

		process03(checkInfo, confirmInfo, initRect3d);
	}

	public void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d initRect3d) {

		// 入力ファイルあるいはフォルダ指示
		String inputTifOrDir = tiffElevFallenRocks0Dialog.getOpenTif();
		// A null or empty path shows a warning and stops the chain before any file is read.
		if (null == inputTifOrDir || inputTifOrDir.length() == 0) {
			appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			return;
		}

		File[] inputTif;
		// In file mode the single path is wrapped without an existence check; in folder mode the
		// folder must exist and its TIF files are listed. A null list stops the chain silently.
		if (tiffElevFallenRocks0Dialog.isFileOrFolderFile()) {
			inputTif = new File[1];
			inputTif[0] = new File(inputTifOrDir);
		} else {
			File inputFolder = new File(inputTifOrDir);
			if (!inputFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + inputTifOrDir + "]がありません");
				return;
			}
			inputTif = TIFFileUtil.listupTifFiles(inputFolder, landReport);
		}
		if (inputTif == null) {
			return;
		}

		TriPointTile triPointTile = null;
		// The polygon restriction is optional; when selected, a missing path or a failed TIN build
		// stops the chain.
		if (tiffElevFallenRocks0Dialog.isOpenFile()) {
			String openPolygonFile = tiffElevFallenRocks0Dialog.getOpenFile();
			if ((null == openPolygonFile) || openPolygonFile.length() == 0) {
				landReport.report(4, "範囲指定のファイルが指定されていません");
				return;
			}

			triPointTile = DifferentExtensions.createTriPointTile(2, openPolygonFile,
					tiffElevFallenRocks0Dialog.getCoordSystemNumber(), checkInfo, appMediator);
			if (triPointTile == null) {
				return;
			}
		}

		process04(inputTif, triPointTile, checkInfo, confirmInfo, initRect3d);
	}

	public void process04(File[] inputTif, TriPointTile triPointTile, CheckInfo checkInfo,
			CheckInfo confirmInfo, Rect3d initRect3d) {

		Chk.wrt("TIFFElevFallenRocks0Action::process04 start");

		// Builds one elevation grid from all listed files; a null result stops the chain.
		RectGridXY rectGridXyTif = TIFElevReadUtil.createRectGridXy(inputTif, checkInfo, landReport, false);
		// メモリ確保のチェックをする
		if (rectGridXyTif == null) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 null rectGridXyTif");
			return;
		}

		appMediator.showReportLastRow();

		// These pitches size the output TIFs, the images and the pixel indexing in process05.
		double pitchX = rectGridXyTif.getPitchX();
		double pitchY = rectGridXyTif.getPitchY();

		// measureString0 is set before each long computation, which receives this action as its
		// last argument.
		measureString0 = "ウェーブレット解析のメキシカンハット";
		RectGridXY rectGridXyMexicanHat = RectGridXYUtil.createRectGridXyMexicanHat0(VALUE_SCALE, rectGridXyTif,
				tiffElevFallenRocks0Dialog.getMexicanHatExpand(), this);
		if (rectGridXyMexicanHat == null) {
			landReport.report(4, "ウェーブレット解析のメキシカンハットが計算できません");
			return;
		}
		Point3s[] point3sMexicanHat0 = rectGridXyMexicanHat.getPoint3s();
		if (point3sMexicanHat0 == null || point3sMexicanHat0.length == 0) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 point3sMexicanHat0 is null");
			return;
		}

		Point3s[] point3sMexicanHat;
		if (null != triPointTile) {
			// Clipping affects only this point array; the grids stay full and are later queried by
			// coordinate. A null result means no point lies inside the polygon.
			point3sMexicanHat = Point3sUtil.selectInsideTin(point3sMexicanHat0, triPointTile);
			if (point3sMexicanHat == null) {
				landReport.report(4, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		} else {
			point3sMexicanHat = point3sMexicanHat0;
		}

		// GeoTIFF で出力する場合はここに修正
		String saveTifMexicanHat = tiffElevFallenRocks0Dialog.getSaveTifMexicanHat();
		if (null != saveTifMexicanHat && saveTifMexicanHat.length() > 0) {

			if (!StringUtil.isSameExtension(saveTifMexicanHat, "tif")) {
				saveTifMexicanHat += ".tif";
			}
			File fileTif = new File(saveTifMexicanHat);
			TIFElevSaveUtil.saveTifElev(tiffElevFallenRocks0Dialog.getCoordSystemNumber(), pitchX, pitchY,
					point3sMexicanHat, -3.4028230607370965E38, fileTif, null, hasLicense, landReport);
		}

		// The CSV histogram is built from the clipped Mexican-hat points.
		processSaveCsvMexicanHat(point3sMexicanHat);

		measureString0 = "傾斜角";
		RectGridXY rectGridXyMaximumTiltAngle = RectGridXYUtil.createRectGridXyMaximumTiltAngle0(rectGridXyTif, this);
		if (rectGridXyMaximumTiltAngle == null) {
			landReport.report(4, "傾斜角が計算できません");
			return;
		}
		// Each point returned here carries a TiltAngle object as its source, which the loop below
		// reads.
		Point3s[] point3sMaximumTiltAngle0 = rectGridXyMaximumTiltAngle.getPoint3sTemporaryObject();
		if (point3sMaximumTiltAngle0 == null || point3sMaximumTiltAngle0.length == 0) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 point3sMaximumTiltAngle0 is null");
			return;
		}

		Point3s[] point3sMaximumTiltAngleAll;
		if (null != triPointTile) {
			point3sMaximumTiltAngleAll = Point3sUtil.selectInsideTin(point3sMaximumTiltAngle0, triPointTile);
			if (point3sMaximumTiltAngleAll == null) {
				landReport.report(4, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		} else {
			point3sMaximumTiltAngleAll = point3sMaximumTiltAngle0;
		}

		// Rebuilds the points with z replaced by the tilt in degrees from getDegree(1), keeping x,
		// y and the source. Points without a TiltAngle source are dropped, and an empty result
		// stops the chain before any image is drawn.
		ArrayList<Point3s> arrayList = new ArrayList<Point3s>(point3sMaximumTiltAngleAll.length);
		for (int i = 0; i < point3sMaximumTiltAngleAll.length; i++) {
			Object obj = point3sMaximumTiltAngleAll[i].getSource();
			if (null != obj && obj instanceof RectGridXYUtil.TiltAngle) {
				RectGridXYUtil.TiltAngle ta = (RectGridXYUtil.TiltAngle) obj;
				double degree = ta.getDegree(1);
				Point3s point3d = new Point3s(point3sMaximumTiltAngleAll[i].x, point3sMaximumTiltAngleAll[i].y, degree,
						point3sMaximumTiltAngleAll[i].getSource());
				arrayList.add(point3d);
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TIFFElevFallenRocks0Action::process04 arrayList isEmpty");
			return;
		}
		// This array feeds the tilt TIF and also widens the image extent in process05.
		Point3s[] point3sMaximumTiltAngle = Point3sUtil.systemArraycopy(arrayList);

		// GeoTIFF で出力する場合はここに修正
		String saveTifMaximumTiltAngle = tiffElevFallenRocks0Dialog.getSaveTifMaximumTiltAngle();
		if (null != saveTifMaximumTiltAngle && saveTifMaximumTiltAngle.length() > 0) {

			if (!StringUtil.isSameExtension(saveTifMaximumTiltAngle, "tif")) {
				saveTifMaximumTiltAngle += ".tif";
			}
			File fileTif = new File(saveTifMaximumTiltAngle);
			TIFElevSaveUtil.saveTifElev(tiffElevFallenRocks0Dialog.getCoordSystemNumber(), pitchX, pitchY,
					point3sMaximumTiltAngle, -3.4028230607370965E38, fileTif, null, hasLicense, landReport);
		}

		process05(pitchX, pitchY, rectGridXyTif, point3sMexicanHat, rectGridXyMaximumTiltAngle, point3sMaximumTiltAngle,
				checkInfo, confirmInfo);
	}

	/**
	 * Draws two images over the same extent, a Mexican-hat colour image and the same colours
	 * shaded by slope. It also collects slope-shaded LAS points and, when a contour step is set,
	 * saves a three-times enlarged copy of the slope image with contour lines.
	 */
	public void process05(double pitchX, double pitchY, RectGridXY rectXyTif, Point3s[] point3sMexicanHat,
			RectGridXY rectGridXyMaximumTiltAngle, Point3s[] point3sMaximumTiltAngle, // 傾斜角は自前の方の配列
			CheckInfo checkInfo, CheckInfo confirmInfo) {

		// The extent is the union of both point sets, so pixels from either array fall inside the
		// image.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3sMexicanHat);
		rect2d.expand(point3sMaximumTiltAngle);
		// Each point is the centre of a pixel, so the extent reaches half a pitch past the outer
		// points and sizeX counts cells, e.g. points 0 to 27 with pitch 1 give 28 pixels from
		// -0.5 to 27.5. 1e-05 absorbs rounding, so the point on maxX lands in the last column.
		rect2d.expand(rect2d.minX - pitchX / 2, rect2d.minY - pitchY / 2);
		rect2d.expand(rect2d.maxX + pitchX / 2, rect2d.maxY + pitchY / 2);
		int sizeX = (int) ((rect2d.maxX - rect2d.minX + 1e-05) / pitchX);
		int sizeY = (int) ((rect2d.maxY - rect2d.minY + 1e-05) / pitchY);
		Chk.wrt("TIFFElevFallenRocks0Action::process05 sizeX0 = " + sizeX);
		Chk.wrt("TIFFElevFallenRocks0Action::process05 sizeY0 = " + sizeY);

		// Both images share sizeX and sizeY, so one pixel index serves both.
		BufferedImage bufferedImageMexicanHat = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);

		BufferedImage bufferedImageMaximumTiltAngle = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < sizeY; y++) {
			for (int x = 0; x < sizeX; x++) {
				bufferedImageMexicanHat.setRGB(x, y, ARGB_BACKGROUND);
				bufferedImageMaximumTiltAngle.setRGB(x, y, ARGB_BACKGROUND);
			}
		}

		// メキシカンハットの最小値
		double psiTintsMin = tiffElevFallenRocks0Dialog.getPsiTintsMin();
		// メキシカンハットの最大値
		double psiTintsMax = tiffElevFallenRocks0Dialog.getPsiTintsMax();
		double diffMexicanHat = psiTintsMax - psiTintsMin;

		boolean tintsColorHue = tiffElevFallenRocks0Dialog.isTintsColorHue();
		boolean tintsColorWavelet = tiffElevFallenRocks0Dialog.isTintsColorWavelet();

		// ここからメキシカンハットと傾斜角を合成して新規カラー決定
		ArrayList<Point3c> arrayList = new ArrayList<Point3c>(point3sMexicanHat.length);

		for (int i = 0; i < point3sMexicanHat.length; i++) {
			// メキシカンハット
			double zMexican = point3sMexicanHat[i].z;
			int rgbMexicanHat;
			// Hue mode colours values below the minimum blue and above the maximum red, and maps
			// values in between linearly from hue 270 down to 0. With min -1 and max 1, a value of
			// 0 gives 270 - 270/2 * 1 = 135.
			if (tintsColorHue) {
				if (zMexican < psiTintsMin) {
					rgbMexicanHat = Color.BLUE.getRGB();
				} else if (zMexican <= psiTintsMax) {
					// 青いCOLORから赤いCOLORへ
					final double offsetHueDegree = 270.0;
					double hue = offsetHueDegree - (offsetHueDegree / diffMexicanHat * (zMexican - psiTintsMin));
					rgbMexicanHat = ColorUtil.hsv2rgbInt(hue, 1.0, 1.0);
				} else {
					rgbMexicanHat = Color.RED.getRGB();
				}
			} else if (tintsColorWavelet) {
				// ウェーブレット用の色づけ
				Color color = ColorUtil.getColorForWavelet(psiTintsMax, zMexican, psiTintsMin);
				// Wavelet mode hands the colour choice to ColorUtil, passing the maximum, the
				// value and the minimum in that order.
				rgbMexicanHat = color.getRGB();
			} else {
				// With neither colour mode selected, the method returns before any image, LAS or
				// contour output is written.
				ErrorLog.println("TIFFElevFallenRocks0Action::process05 unknown tints color type");
				return;
			}
			// 傾斜角は自前の配列で探す
			int rgbMaximumTiltAngle;
			Point3d point3d = new Point3d();
			point3d.x = point3sMexicanHat[i].x;
			point3d.y = point3sMexicanHat[i].y;
			// Looks up the full tilt grid at the hat point's coordinates; when no TiltAngle is
			// found there, the pixel keeps its unshaded hat colour.
			Object obj = rectGridXyMaximumTiltAngle.getTemporaryObject(point3sMexicanHat[i].x, point3sMexicanHat[i].y);
			if (null != obj && obj instanceof RectGridXYUtil.TiltAngle) {
				RectGridXYUtil.TiltAngle textureAngle = (RectGridXYUtil.TiltAngle) obj;
				// The factor is clamped to 0..1 and the slope argument becomes (1 - factor) * 90.
				// For example 0° gives 0, 35° gives factor 0.5 and argument 45, and 70° or more
				// gives 90.
				double slopeAngleFactor = 1.0 - textureAngle.getDegree(1) / SLOPE_ANGLE_DEGREE_70;
				if (slopeAngleFactor < 0.0) {
					slopeAngleFactor = 0.0;
				}
				if (slopeAngleFactor > 1.0) {
					slopeAngleFactor = 1.0;
				}
				rgbMaximumTiltAngle = ColorUtil.getColorWithSlope(rgbMexicanHat, (1.0 - slopeAngleFactor) * 90.0);
			} else {
				// ハットの色のまま
				rgbMaximumTiltAngle = rgbMexicanHat;
			}

			// The extent starts half a pitch before the lowest point, so with pitch 1 and minX
			// -0.5 a point at x 0 lands in column 0 and a point at x 27 in column 27.
			int x = (int) ((point3sMexicanHat[i].x - rect2d.minX + 1e-05) / pitchX);
			int y = (int) ((point3sMexicanHat[i].y - rect2d.minY + 1e-05) / pitchY);

			// Clamping keeps setRGB in range if rounding puts a point past the edge.
			if (x < 0) {
				x = 0;
			} else if (x >= sizeX) {
				x = sizeX - 1;
			}
			if (y < 0) {
				y = 0;
			} else if (y >= sizeY) {
				y = sizeY - 1;
			}

			// y 座標を反転
			bufferedImageMexicanHat.setRGB(x, sizeY - y - 1, rgbMexicanHat);
			bufferedImageMaximumTiltAngle.setRGB(x, sizeY - y - 1, rgbMaximumTiltAngle);

			// LAS
			Point3d p3d = new Point3d();
			p3d.x = point3sMexicanHat[i].x;
			p3d.y = point3sMexicanHat[i].y;
			// A LAS point is added only when getAltitudeJust returns true and the elevation is
			// above -999. It takes its colour from the slope-shaded image.
			boolean iZero = rectXyTif.getAltitudeJust(p3d);
			if (iZero && p3d.z > -999.0) {
				Point3c p3c = new Point3c(p3d.x, p3d.y, p3d.z, rgbMaximumTiltAngle);
				arrayList.add(p3c);
			}
		}

		// Taken without a dot and appended to each image path whose extension does not already
		// match.
		String imageFileExtensionNoDot = tiffElevFallenRocks0Dialog.getImageFileExtension();

		// 落石用
		// PNG で出力する場合はここに修正
		// どこか一部分に出るので、日本語の表記などはしない
		String savePngMexicanHat = tiffElevFallenRocks0Dialog.getSavePngMexicanHat();
		if (null != savePngMexicanHat && savePngMexicanHat.length() > 0) {

			if (!StringUtil.isSameExtension(savePngMexicanHat, imageFileExtensionNoDot)) {
				savePngMexicanHat += "." + imageFileExtensionNoDot;
			}
			File fileImg = new File(savePngMexicanHat);
			// The trial marking is applied to the hat image and to the contour image, but not to
			// the plain tilt image.
			ImageTrial.drawStringTrial(bufferedImageMexicanHat, hasLicense);
			if (ImageUtil.saveImageFile(bufferedImageMexicanHat, fileImg, landReport)) {
				// The world file is written only after the image saves, using the same extent and
				// pixel counts, so the two stay georeferenced together.
				TFWDataUtil.writeWorldFile(fileImg, rect2d, sizeX, sizeY, landReport);
			}
		}

		// 傾斜角用  修正予定
		// PNG で出力する場合はここに修正
		// どこか一部分に出るので、日本語の表記などはしない。
		String savePngHatAngle = tiffElevFallenRocks0Dialog.getSavePngHatAngle();
		if (null != savePngHatAngle && savePngHatAngle.length() > 0) {

			if (!StringUtil.isSameExtension(savePngHatAngle, imageFileExtensionNoDot)) {
				savePngHatAngle += "." + imageFileExtensionNoDot;
			}
			File fileImg = new File(savePngHatAngle);
			if (ImageUtil.saveImageFile(bufferedImageMaximumTiltAngle, fileImg, landReport)) {
				TFWDataUtil.writeWorldFile(fileImg, rect2d, sizeX, sizeY, landReport);
			}
		}

		// LAS output is skipped entirely when no point passed the elevation test.
		if (!arrayList.isEmpty()) {
			Point3c[] point3sMaximumTiltAngleLas = Point3cUtil.systemArraycopy(arrayList);

			String saveLasMexicanHat = tiffElevFallenRocks0Dialog.getSaveLasMexicanHat();
			if (null != saveLasMexicanHat && saveLasMexicanHat.length() > 0) {

				if (!StringUtil.isSameExtension(saveLasMexicanHat, "las")) {
					saveLasMexicanHat += ".las";
				}
				File fileLas = new File(saveLasMexicanHat);
				LASSaveUtil.saveLasFilePoint3c(point3sMaximumTiltAngleLas, fileLas, hasLicense, this, landReport);
			}
		}

		// 等高線の間隔が設定されていたら等高線を重畳
		double contourStep = tiffElevFallenRocks0Dialog.getContourStep();
		if (contourStep > 0) {
			// Steps and contour heights are compared in thousandths, and the 0.0001 keeps values
			// like 0.3*1000 from truncating to 299. With step 0.5 the value is 500, so a contour
			// at 2.5 gives 2500 % 2500 == 0 and is drawn black; every fifth level is black and the
			// rest grey.
			int stepInteger = (int) (contourStep * 1000.0 + 0.0001);

			// Contours are traced from the full elevation grid, not from the clipped points.
			Polyline3d[] contour = new RectGridXYContour(rectXyTif, contourStep).process00(null, checkInfo,
					confirmInfo, this);
			if (contour != null) {

				// 一旦画像を拡大する
				int sizeXMagnifyContour = sizeX * IMAGE_RATIO_FOR_CONTOUR_3;
				int sizeYMagnifyContour = sizeY * IMAGE_RATIO_FOR_CONTOUR_3;
				// Built from three corner pairs that tie the world extent to the enlarged image:
				// (minX, maxY) to (0, 0), (minX, minY) to (0, height) and (maxX, maxY) to (width,
				// 0), which flips y the same way as the pixel rows.
				double[][] matrix = Geom2d.getMatrix(rect2d.minX, rect2d.maxY, rect2d.minX, rect2d.minY, rect2d.maxX,
						rect2d.maxY, 0, 0, 0, sizeYMagnifyContour, sizeXMagnifyContour, 0);
				// Lines are drawn on a scaled copy, so the saved plain tilt image carries no
				// contours. Drawing at three times the size makes the lines thin relative to each
				// cell.
				BufferedImage bufferedImageContourMaximumTiltAngle = ImageUtil.createScaledBufferedImage(
						bufferedImageMaximumTiltAngle, sizeXMagnifyContour, sizeYMagnifyContour);
				Graphics2D g2 = bufferedImageContourMaximumTiltAngle.createGraphics();
				for (int i = 0; i < contour.length; i++) {
					int z1000 = (int) (contour[i].getFirstZ() * 1000.0 + 0.0001);
					// 等高線の色
					if (z1000 % (stepInteger * 5) == 0) {
						g2.setColor(Color.BLACK);
					} else {
						g2.setColor(Color.GRAY);
					}
					DrawUtil.drawPolyline(contour[i].size(), contour[i].getX(), contour[i].getY(), matrix, g2);
				}

				// 等高線ありの PNG 傾斜角用  修正予定
				// どこか一部分に出るので、日本語の表記などはしない。
				String savePngHatAngleContour = tiffElevFallenRocks0Dialog.getSavePngHatAngleContour();
				if (null != savePngHatAngleContour && savePngHatAngleContour.length() > 0) {

					if (!StringUtil.isSameExtension(savePngHatAngleContour, imageFileExtensionNoDot)) {
						savePngHatAngleContour += "." + imageFileExtensionNoDot;
					}
					File fileImg = new File(savePngHatAngleContour);
					ImageTrial.drawStringTrial(bufferedImageContourMaximumTiltAngle, hasLicense);
					if (ImageUtil.saveImageFile(bufferedImageContourMaximumTiltAngle, fileImg, landReport)) {
						// The enlarged pixel counts go into the world file, so each pixel covers a
						// third of a pitch.
						TFWDataUtil.writeWorldFile(fileImg, rect2d, sizeXMagnifyContour, sizeYMagnifyContour,
								landReport);
					}
				}
				// The contour image is flushed whether or not it was saved.
				bufferedImageContourMaximumTiltAngle.flush();
			}
		}

		// Both base images are flushed after every output that uses them has been written.
		bufferedImageMexicanHat.flush();
		bufferedImageMaximumTiltAngle.flush();
	}

	/**
	 * Reports the minimum and maximum Mexican-hat values, counts points in unit-wide bins, and
	 * optionally writes one CSV row per bin from the top bin down, including empty bins.
	 */
	private void processSaveCsvMexicanHat(Point3s[] point3sMexicanHat) {

		if (point3sMexicanHat == null) {
			ErrorLog.println("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat point3sMexicanHat is null");
			return;
		}

		// Starting at the infinities lets the first point set both bounds.
		double minDouble = Double.POSITIVE_INFINITY;
		double maxDouble = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < point3sMexicanHat.length; i++) {
			if (point3sMexicanHat[i].z > maxDouble) {
				maxDouble = point3sMexicanHat[i].z;
			}
			if (point3sMexicanHat[i].z < minDouble) {
				minDouble = point3sMexicanHat[i].z;
			}
		}

		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat minDouble = " + minDouble);
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat maxDouble = " + maxDouble);
		landReport.report(3, "メキシカンハットの値の最高値 " + maxDouble);
		landReport.report(3, "メキシカンハットの値の最低値 " + minDouble);

		// 集計
		CounterInt counter = new CounterInt();
		for (int i = 0; i < point3sMexicanHat.length; i++) {
			double d = point3sMexicanHat[i].z;
			int psiInt;
			// Bins are one unit wide, keyed by their lower bound. Truncation toward zero would put
			// -0.5 in bin 0 with the positive values; flooring sends it to -1, and -1.7 goes
			// to -2.
			psiInt = (int) Math.floor(d);
			counter.increment(psiInt);
		}

		SetIntInt[] setIntInt = counter.getSetIntInt();
		for (int i = 0; i < setIntInt.length; i++) {
			Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat " + setIntInt[i].getIntKey() + " "
					+ setIntInt[i].getIntValue());
		}

		// The rounded range spans every bin that holds a value. For example, min -2.3 gives -2 - 1
		// = -3 and max 4.2 gives 5, so the CSV rows run from "4,5" down to "-3,-2".
		int minInt, maxInt;
		if (minDouble >= 0.0) {
			minInt = (int) minDouble;
		} else {
			// 負の数は一つ小さくする
			minInt = (int) minDouble - 1;
		}
		if (maxDouble >= 0.0) {
			// 一つ大きくする
			maxInt = (int) maxDouble + 1;
		} else {
			// 負の数はそのまま
			maxInt = (int) maxDouble;
		}
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat minInt = " + minInt);
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat maxInt = " + maxInt);

		// CSV ファイルで保存 数値データ対象
		String saveCsvMexicanHat = tiffElevFallenRocks0Dialog.getSaveCsvMexicanHat();
		if (null != saveCsvMexicanHat && saveCsvMexicanHat.length() > 0) {

			if (!StringUtil.isSameExtension(saveCsvMexicanHat, "csv")) {
				saveCsvMexicanHat += ".csv";
			}
			File fileCsv = new File(saveCsvMexicanHat);
			try {
				FileOutputStream outputStream = new FileOutputStream(fileCsv);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
				PrintStream printStream = new PrintStream(bufferedOutputStream);

				printStream.println("メキシカンハットのψ,メキシカンハットのψ,ポイント数");
				// Each row searches the counter pairs linearly; a bin with no points is written
				// with a count of 0.
				for (int i = maxInt - 1; i >= minInt; i--) {
					int num = 0;
					for (int j = 0; j < setIntInt.length; j++) {
						if (setIntInt[j].getIntKey() == i) {
							num = setIntInt[j].getIntValue();
							break;
						}
					}

					String string = "";
					string += i + 0;
					string += ",";
					string += i + 1;
					string += ",";
					string += num;

					printStream.println(string);
				}
				// checkError after close reports any write or flush failure, which PrintStream
				// does not throw; it is rethrown so it reaches the same error report.
				printStream.close();
				if (printStream.checkError()) {
					throw new IOException();
				}
				// The count reported is setIntInt.length, the number of occupied bins, which can
				// be smaller than the number of rows written.
				landReport.reportSave(fileCsv, "データの行数=" + setIntInt.length);
			} catch (FileNotFoundException e) {
				landReport.report(4,
						fileCsv.getAbsolutePath() + "を保存のため開くことができません");
			} catch (IOException e) {
				landReport.report(4,
						fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
			}
		}
	}
}
