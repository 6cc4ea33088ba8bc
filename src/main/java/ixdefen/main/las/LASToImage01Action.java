/*
 * Reads LAS point clouds that carry RGB, either one chosen file or the files that
 * LASFileUtil.listupLasFiles returns for a chosen folder, and paints each point's color into one
 * image per map sheet. After processDialog or processDialogForBatch sets up the dialog, process00
 * runs process01 and then process02, which reads points (process10, process11), builds the sheets
 * (process20, process21) and saves the results (process30, process31). rgb_max_private is reset in
 * process01 and raised while reading, and process21 uses it to decide whether colors are 8-bit or
 * 16-bit. For each pixel, a DataSet keeps only the lowest or the highest point. Images and world
 * files go to the save folder, a KML/KMZ outlines the sheets that have points, and each such sheet
 * is added to checkInfo1.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASからオルソ画像を図郭別に作成
*/
public class LASToImage01Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASからオルソ画像作成(図郭別)";
	private LASToImage01Dialog lasToImage01Dialog;
	/** RGBの最大値*/
	private int rgb_max_private = 0;

	/**
	 * コンストラクタ
	*/
	public LASToImage01Action(boolean isAlignSuspended, AppMediator appMediator0) {
		super(MENU_NAME, isAlignSuspended, appMediator0);
	}

	/**
	 * Can only set hasLicense to true, never back to false, so a value that is already true stays
	 * true.
	 */
	private void processCheckLicense() {
		if(OptOpt.optionAerotech()) {
			// AEROTECH. 無条件に実行
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		//ダイアログ表示
		processCheckLicense();
		// Without a license the user is warned and may cancel. If they continue, the run proceeds,
		// and process31 passes hasLicense to ImageTrial.drawStringTrial for every saved image.
		if(!hasLicense) {
			boolean isOK = appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if(!isOK) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so later calls only reinitialise it instead of
		// rebuilding and re-centering it.
		if(lasToImage01Dialog == null) {
			lasToImage01Dialog = new LASToImage01Dialog(MENU_NAME, className, null, appMediator
			);
			lasToImage01Dialog.initialize();
			lasToImage01Dialog.pack();
			lasToImage01Dialog.setLocationToCenter(landFrame);
		} else {
			lasToImage01Dialog.initialize();
		}
		lasToImage01Dialog.setVisible(true);
		// The result tells whether the user confirmed the dialog.
		if(!lasToImage01Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog from iniFile without showing it or asking for confirmation. A new dialog
	 * receives iniFile through its constructor, and a reused one receives it through updateIni.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		//ダイアログ表示

		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasToImage01Dialog == null) {
			lasToImage01Dialog = new LASToImage01Dialog(MENU_NAME, className,
					iniFile, appMediator);
			lasToImage01Dialog.initialize();
			lasToImage01Dialog.pack();
			lasToImage01Dialog.setLocationToCenter(landFrame);
		} else {
			// In batch use the dialog is not shown; its ini is pointed at iniFile before
			// reinitialising.
			lasToImage01Dialog.updateIni(true, iniFile);
			lasToImage01Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d scanRect3d) {
		// Always returns true. Problems are reported through landReport and ErrorLog rather than
		// through the return value.
		process01(checkInfo1, checkInfo2, scanRect3d);
		return true;
	}

	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d scanRect3d) {
		if(!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
			// ライセンスが無い場合も処理を継続
		}

		// Reset before reading so that a maximum left from an earlier run cannot change the 8-bit
		// or 16-bit decision for this run.
		rgb_max_private = 0;
		process02(checkInfo1, checkInfo2, scanRect3d);
	}

	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d scanRect3d) {
		
		// 出力先フォルダ準備
		File saveFolder = null;
		// An empty or missing path means no images are written. A folder that does not exist is
		// reported and also treated as null, but sheets still get KML entries and info rows.
		String saveImg = lasToImage01Dialog.getSaveImg();
		if(saveImg != null && saveImg.length() > 0) {
			saveFolder = new File(saveImg);
			if(!saveFolder.exists()) {
				// 出力先フォルダが無い場合はエラー
				landReport.report(4, saveFolder.getAbsolutePath()
						+ "　画像ファイルの保存フォルダがありません");
				appMediator.showReportLastRow();
				saveFolder = null;
				// 処理をスキップせず、KML保存は実行
			}
		} else {
			// 保存先フォルダ名が無い場合は、画像保存はしない。
		}

		// データ読込
		LASPoint[] lasPoint = process10(checkInfo1, checkInfo2, scanRect3d);
		// Null means no points were gathered, so the run ends without preparing or saving
		// anything.
		if(lasPoint == null) {
			return;
		}

		appMediator.showReportLastRow();

		// 準備
		DataSet[] dataSet = process20(lasPoint);

		// 画像保存
		process30(dataSet, saveFolder, checkInfo1);
	}

	/**
	 * データ読込
	*/
	private LASPoint[] process10(
			CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d scanRect3d) {

		// Points from every input file collect in this one list, which is presized to ten million
		// entries to reduce regrowth on large clouds.
		ArrayList<LASPoint> ar = new ArrayList<LASPoint>(10000000);

		if (!lasToImage01Dialog.isFileOrFolderFile()) {
			// 選択フォルダ配下すべてのLas
			String openLas = lasToImage01Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return null;
			}
			File folderLas = new File(openLas);
			if (!folderLas.exists()) {
				landReport.report(4, openLas + " フォルダがありません");
				return null;
			}
			if (!folderLas.isDirectory()) {
				landReport.report(4, openLas + " はフォルダではありません");
				return null;
			}
			File[] files = LASFileUtil.listupLasFiles(folderLas, landReport);
			if(files == null) {
				return null;
			}
			for(int ii=0; ii<files.length; ii++) {
				process11(files[ii], ar, checkInfo1, checkInfo2, scanRect3d);
				// A collection is requested after each file, and then the memory display is
				// refreshed.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			// 選択ファイルのLas
			String openLas = lasToImage01Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(4, "入力ファイルが指定されていません");
				return null;
			}
			File fileLas = new File(openLas);
			if (!fileLas.exists()) {
				landReport.report(4, openLas + " ファイルがありません");
				return null;
			}
			if (!fileLas.isFile()) {
				landReport.report(4, openLas + " はファイルではありません");
				return null;
			}
			landReport.report(3, "入力ファイル " + fileLas.getAbsolutePath());
			process11(fileLas, ar, checkInfo1, checkInfo2, scanRect3d);
		}

		// Returning null for an empty list stops process02 before any sheets are computed.
		if(ar.isEmpty()) {
			return null;
		}
        return LASPointUtil.systemArraycopy(ar);
	}

	/**
	 * 1Lasファイル読込
	 * @param lasFile   Lasファイル
	 * @param ar        読み込んだ点の追加先
	*/
	private void process11(File lasFile, ArrayList<LASPoint> ar,
			CheckInfo checkInfo1, CheckInfo checkInfo2,
			Rect3d scanRect3d) {
		
		LASReader lasReader = new LASReader();
		final boolean isFiltering = false;
		
		// Filtering is off for both the header read and the data read below.
		boolean isOK = lasReader.readLasHeader(lasFile, landReport, isFiltering);
		if(!isOK) {
			ErrorLog.println("LASToImage01Action::process03 "
					+ "cannot read header " + lasFile.getAbsolutePath());
			return;
		}
		LASHeader lasHeader = lasReader.getLasHeader();
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		Chk.wrt("LASToImage01Action::process11 pointDataFormatID = " + pointDataFormatID);
		// A file without RGB is reported and skipped, and the other files in a folder are still
		// read.
		if(!lasHeader.hasRGB()) {
			// RGB成分なし
			landReport.report(4, lasFile.getAbsolutePath() 
					+ " PointDataFormatID=" + pointDataFormatID + " RGB情報がありません");
			return;
		}

		LASData lasData = LASReaderUtil.readLasFile(lasFile,
			null,
			landReport,
			isFiltering, appMediator.getLandFrame());
		if (lasData == null) {
			ErrorLog.println("LASToImage01Action::process11 null lasData");
			return;
		}
		LASPoint[] lasPoint0 = lasData.getLasPoint();
		if (lasPoint0 == null) {
			ErrorLog.println("LASToImage01Action::process11 null lasPoint0");
			return;
		}

		// Each point is kept and its three channels raise rgb_max_private. The maximum covers all
		// channels and all files, so one point with G = 300 makes process21 divide every color by
		// 256.
		for(int ii=0; ii<lasPoint0.length; ii++) {
			ar.add(lasPoint0[ii]);

			LASPoint point1 = lasPoint0[ii];
			int rr = point1.getR();
			int gg = point1.getG();
			int bb = point1.getB();
			if(rr > rgb_max_private) {
				rgb_max_private = rr;
			}
			if(gg > rgb_max_private) {
				rgb_max_private = gg;
			}
			if(bb > rgb_max_private) {
				rgb_max_private = bb;
			}
		}
		// This extent covers one file and is used only for the report. process20 computes the
		// extent again over all points.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(lasPoint0);
		landReport.report(3,
				"　東西 " + rect3d.minX + " " + rect3d.maxX
				+ " 幅=" + (rect3d.maxX - rect3d.minX)
				);
		landReport.report(3,
				"　南北 " + rect3d.minY + " " + rect3d.maxY
				+ " 高さ=" + (rect3d.maxY - rect3d.minY)
				);
		landReport.report(3,
				"　標高 " + rect3d.minZ + " " + rect3d.maxZ
				+ " 標高差=" + (rect3d.maxZ - rect3d.minZ)
				);
        appMediator.showReportLastRow();
        		
		Chk.wrt("LASToImage01Action::process11 width = " + (rect3d.maxX - rect3d.minX));
		Chk.wrt("LASToImage01Action::process11 height = " + (rect3d.maxY - rect3d.minY));
	}

	/**
	 * 準備
	*/
	private DataSet[] process20(LASPoint[] lasPoint) {
		Chk.wrt("LASToImage01Action::process20 lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		Rect3d rect3d = new Rect3d();
		rect3d.expand(lasPoint);

		int coordSystemNumber = lasToImage01Dialog.getCoordSystemNumber();
		// calcSheetRect fills the parallel name and rectangle lists for the sheets that cover the
		// extent at the chosen map level and returns how many it added. Entries 0 to cnt-1 are
		// read below.
		int sheetSize = lasToImage01Dialog.getMapLevel();
		ArrayList<String> stringSheetAr = new ArrayList<String>(100);
		ArrayList<Rect2d> rect2dSheetAr = new ArrayList<Rect2d>(100);
		int cnt = SheetUtil.calcSheetRect(coordSystemNumber, sheetSize,
				false, false,
				rect3d.minX, rect3d.minY,
				rect3d.maxX, rect3d.maxY,
				stringSheetAr, rect2dSheetAr, landReport);
		Chk.wrt("LASToImage01Action::process20 sheet size=" + cnt);

		Rect2d rect2dLas = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// Each sheet rectangle is registered with its DataSet as the source, so process21 can look
		// up which sheets contain a point.
		RectChecker rectChecker = new RectChecker(rect2dLas, cnt);
		DataSet[] dataSetAr = new DataSet[cnt];
		for(int ii=0; ii<cnt; ii++) {
			String stringSheet = stringSheetAr.get(ii);
			Rect2d rect2dSheet = rect2dSheetAr.get(ii);
			dataSetAr[ii] = new DataSet(stringSheet, rect2dSheet);
			rectChecker.addRect(rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY, dataSetAr[ii]);
			appMediator.updateMemoryStatus();
		}

		process21(lasPoint, rectChecker);
		return dataSetAr;
	}

	/**
	 * 各点の色を該当する図郭の画像に設定
	*/
	private void process21(LASPoint[] lasPoint, RectChecker rectChecker) {
		// If no channel exceeds 255, colors are used as they are. Otherwise each channel is
		// integer-divided by 256, which maps 0..65535 to 0..255; for example, 51200 becomes 200
		// and 255 becomes 0.
		boolean isRgbFrom0To255 = (rgb_max_private <= 255);
		Chk.wrt("LASToImage01Action::process21 isRgbFrom0To255 = " + isRgbFrom0To255);

		ArrayList<Rect2s> rect2sAr = new ArrayList<Rect2s>(4);
		// These inherited measure fields carry progress: the total, the current index and an "i /
		// total" text.
		measureCountAll = lasPoint.length;
		for(int ii=0; ii<lasPoint.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = Fmt.insertComma(ii) + " / " + Fmt.insertComma(lasPoint.length);

			final int rr, gg, bb;
			if (isRgbFrom0To255) {
				rr = lasPoint[ii].getR();
				gg = lasPoint[ii].getG();
				bb = lasPoint[ii].getB();
			} else {
				rr = lasPoint[ii].getR()/256;
				gg = lasPoint[ii].getG()/256;
				bb = lasPoint[ii].getB()/256;
			}
			
			// A point on a border shared by sheets can be returned for several of them, and each
			// of those sheets receives the color.
			int sheetCnt = rectChecker.getRectByPoint(lasPoint[ii].x, lasPoint[ii].y, rect2sAr);
			for(int jj=0; jj<sheetCnt; jj++) {
				Rect2s rect2s = rect2sAr.get(jj);
				DataSet dataSet = (DataSet)rect2s.getSource();
				dataSet.setRgb(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, rr, gg, bb);
			}
		}
	}

	/**
	 * 画像保存
	 * @param dataSet   各図郭の画像等
	 * @param saveFolder   画像保存フォルダ
	 * @param checkInfo1 説明画像情報
	*/
	private void process30(DataSet[] dataSet, File saveFolder, CheckInfo checkInfo1 ) {
		// Restarts the numbering so that info rows run 1, 2, … over the sheets that have points.
		consecutiveChecked = 0;
		for(int ii=0; ii<dataSet.length; ii++) {
			Chk.wrt("LASToImage01Action::process30 ii=" + ii
					+ " dataSet.countDot = " + Fmt.insertComma(dataSet[ii].countDot));
			// A sheet where no pixel was colored gets no image, no info row and no KML entry.
			if(dataSet[ii].countDot <= 0) {
				// データがない場合は、作成しない
			} else {
				process31(dataSet[ii], saveFolder, checkInfo1);
			}
		}

		// KML保存
		String saveKml = lasToImage01Dialog.getSaveKml();
		if(saveKml != null && saveKml.length() > 0) {
			int countActive = 0;
			for(int ii=0; ii<dataSet.length; ii++) {
				if(dataSet[ii].countDot <= 0) {
					// データがない場合は、作成しない
				} else {
					countActive ++;
				}
			}

			if(countActive > 0) {
				// A name that does not end in kml or kmz gets .kml appended, so "out" becomes
				// "out.kml".
				if(!StringUtil.isSameExtension(saveKml, "kml")
						&& !StringUtil.isSameExtension(saveKml, "kmz")) {
					// 拡張子「kml」または「kmz」以外の場合は、拡張子を追加
					saveKml += ".kml";
				}
				File fileKml = new File(saveKml);
				// KML作成
				String[] stringSheet = new String[countActive];
				Rect3d[] rect3d = new Rect3d[countActive];
				int pos = 0;
				// This second pass fills the arrays in sheet order. pos ends equal to countActive
				// because it uses the same countDot test as the count above.
				for(int ii=0; ii<dataSet.length; ii++) {
					if(dataSet[ii].countDot <= 0) {
						// データがない場合は、作成しない
					} else {
						// データあり
						stringSheet[pos] = dataSet[ii].stringSheet;
						rect3d[pos] = (Rect3d)dataSet[ii].rect3dPoint.clone();
						pos ++;
					}
				}
				KMLSaveUtil.saveKmlFile(stringSheet, rect3d,
						lasToImage01Dialog.getCoordSystemNumber(),
						fileKml, landReport);
			} else {
				// 有効な図郭がない。KML保存しない。
			}
		}
	}

	/**
	 * 画像保存
	 * @param dataSet   各図郭の画像等
	 * @param saveFolder   画像保存フォルダ
	 * @param checkInfo1 説明画像情報
	*/
	private void process31(DataSet dataSet, File saveFolder, CheckInfo checkInfo1) {
		Chk.wrt("LASToImage01Action::process31 dataSet.countDot = " + Fmt.insertComma(dataSet.countDot));
		// Share of the image's pixels that were colored. For example, 250,000 colored pixels in a
		// 1000x1000 image gives 25.000 %.
		double per = (dataSet.countDot * 100.0) / (dataSet.imageSizeX * dataSet.imageSizeY);
		String msg = "色を設定したピクセル数 = " + Fmt.insertComma(dataSet.countDot);
		msg += " / " + dataSet.imageSizeX + "x" + dataSet.imageSizeY;
		msg += " " + Fmt.fmt(per, 3) + " %";
		if(saveFolder == null) {
			// 画像保存しない
		} else if(dataSet.bufferedImage == null) {
			// 何も追加されなかった 無視
		} else {
			// The same format name serves as the file extension and as the ImageIO writer name.
			// The file is named after the sheet.
			String imageFormat = lasToImage01Dialog.getImageFormat();
			File fileImage = new File(saveFolder, dataSet.stringSheet + "." + imageFormat);
			BufferedImage bufferedImage = dataSet.bufferedImage;
			// The image is marked according to hasLicense before it is written, so the saved file
			// includes the mark.
			ImageTrial.drawStringTrial(bufferedImage, hasLicense);
			try {
				ImageIO.write(bufferedImage, imageFormat, fileImage);
			} catch (IOException e) {
				e.printStackTrace();
				landReport.report(4, fileImage.getAbsolutePath() + " 保存に失敗しました");
				appMediator.showReportLastRow();
				// A failed write returns here, so this sheet gets only the failure line, no world
				// file and no entry in the info window.
				return;
			}

			// 報告
			landReport.reportSave(fileImage, msg);

			// TFWファイルを保存
			TFWDataUtil.writeWorldFile(fileImage,
					dataSet.rect2dSheet, dataSet.imageSizeX, dataSet.imageSizeY,
					landReport);

		}

		// 情報ウインドウに追加
		Polyline3d polyline3d = dataSet.rect3dPoint.createPolyline3dBox1();
		Point3d point3d = dataSet.rect3dPoint.createPoint3d();
		consecutiveChecked ++;
		checkInfo1.addInfo(consecutiveChecked, dataSet.stringSheet + " " + msg,
				polyline3d, point3d, polyline3d);
	}

	/**
	 * Raster state for one sheet. Image size and the keep-lowest setting are read from the dialog
	 * when the DataSet is created, so all sheets in a run share them.
	 */
	private class DataSet {
		String stringSheet;
		Rect2d rect2dSheet;
		/** 点群の範囲 */
		Rect3d rect3dPoint = new Rect3d();
		final int imageSizeX = lasToImage01Dialog.getImageSizeX();
		final int imageSizeY = lasToImage01Dialog.getImageSizeY();
		boolean isHoldUnder = lasToImage01Dialog.isHoldUnder();
		/**
		 * Counts pixels that were colored at least once, not the points that fell on the sheet.
		 */
		int countDot = 0;
		/** 画像化された点群 */
		BufferedImage bufferedImage = null;
		/** 各ピクセルに色を設定した点の標高 */
		private float[][] elevation;
		
		DataSet(String stringSheet, Rect2d rect2dSheet) {
			this.stringSheet = stringSheet;
			this.rect2dSheet = rect2dSheet;
		}

		/**
		 * BufferedImage等を作成
		 * 最初に点が設定される時に1回だけ呼ぶ
		*/
		private void initialize() {
			if(bufferedImage != null) {
				return;
			}
			bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_RGB);

			// 全部白に。ポイントが無い領域も白にする。
			for(int jj=0; jj<imageSizeY; jj++) {
				for(int ii=0; ii<imageSizeX; ii++) {
					bufferedImage.setRGB(ii, jj, 0xffffffff);
				}
			}

			// 色を追加した点の標高
			elevation = new float[imageSizeX][];
			for(int ii=0; ii<imageSizeX; ii++) {
				elevation[ii] = new float[imageSizeY];
				for(int jj=0; jj<imageSizeY; jj++) {
					elevation[ii][jj] = Float.MAX_VALUE;
				}
			}
		}

		void setRgb(double x, double y, double z, int r, int g, int b) {
			// Points outside the sheet rectangle are ignored. Points exactly on its borders are
			// accepted.
			if(x < rect2dSheet.minX) {
				return;
			}
			if(y < rect2dSheet.minY) {
				return;
			}
			if(x > rect2dSheet.maxX) {
				return;
			}
			if(y > rect2dSheet.maxY) {
				return;
			}
			if(bufferedImage == null) {
				initialize();
			}

			// The point's position across the sheet as a fraction. For a sheet from 0 to 500 with
			// x = 125, per_x is 0.25, which gives column 250 in a 1000-pixel image.
			double per_x = (x - rect2dSheet.minX) / (rect2dSheet.maxX - rect2dSheet.minX);
			// 矩形の上下反転注意
			double per_y = (y - rect2dSheet.minY) / (rect2dSheet.maxY - rect2dSheet.minY);
			final int xx = (int)(imageSizeX * per_x) ;
			// Image rows run downward while y runs north, so per_y is flipped. With imageSizeY =
			// 1000, per_y = 1 gives row 0 and per_y = 0 gives 1000.
			final int yy = (int)(imageSizeY * (1 - per_y));
			
			// A point on the sheet's edge can reach index imageSizeX or imageSizeY, e.g. per_x = 1
			// gives 1000, so indices are clamped into 0..size-1.
			final int xx2;
			if(xx < 0) {
				xx2 = 0;
			} else if(xx >= imageSizeX) {
				xx2 = imageSizeX - 1;
			} else {
				xx2 = xx;
			}
			final int yy2;
			if(yy < 0) {
				yy2 = 0;
			} else if(yy >= imageSizeY) {
				yy2 = imageSizeY - 1;
			} else {
				yy2 = yy;
			}

			boolean isChanged = false;
			// The first point on a pixel always colors it and increments countDot. A later point
			// replaces it only if it is lower (with isHoldUnder) or higher (without it), so on a
			// tie the earlier point stays.
			if(elevation[xx2][yy2] == Float.MAX_VALUE) {
				isChanged = true;
				countDot ++;
			} else if(isHoldUnder) {
				// 最低点を残す
				if(z < elevation[xx2][yy2]) {
					isChanged = true;
				}
			} else {
				// 最高点を残す
				if(z > elevation[xx2][yy2]) {
					isChanged = true;
				}
			}
			if(isChanged) {
				// The elevation is stored as a float, so later comparisons use the rounded value.
				// rect3dPoint grows only with points that changed a pixel.
				elevation[xx2][yy2] = (float)z;
				int rgb = ColorUtil.calcRGB(r, g, b);
				bufferedImage.setRGB(xx2, yy2, rgb);
				rect3dPoint.expand(x, y, z);
			}
		}
	}
}
