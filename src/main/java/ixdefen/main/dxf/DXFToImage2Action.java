/*
 * Renders the DXF files found in several folders into raster images, one image per map sheet, with
 * each folder drawn in its own hue. processDialog checks the license and shows a dialog that is
 * kept in a field and reused. process00 passes through process01 and process02, which validate the
 * optional GIF, PNG and TIF output folders. The first process03 then reads every DXF file, colours
 * it by folder and grows one bounding box over all of them. That box is split into sheets, and the
 * second process03 draws all the data into each sheet's image and saves any image that received a
 * drawn pixel, together with a world file.
 */
package ixdefen.main.dxf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

/**
DXFファイルをBufferedImageに変換する
複数のフォルダをフォルダごとに色分けして描画する
標準では、濃い青(240度)からはじめて、色相環を順にめぐり、濃い赤（000度）まで変化する
*/
public class DXFToImage2Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニューの名前
	 */
	private static final String MENU_NAME = "DXFから画像作成(フォルダで色分け)";
	
	/**
	 * 背景の色 白 FFFFFF 
	 */
	private static final int COLOR_BACKGROUND = 0x00FFFFFF;
	
	/**
	 * Hue of the first folder in the list; folders after it step down evenly toward DEGREE_000.
	 */
	private static final double DEGREE_240 = 240.0;
	
	/**
	 * Hue of the last folder in the list.
	 */
	private static final double DEGREE_000 = 000.0;
	
	/**
	 * コンストラクタ
	 * @param enabled
	 * @param appMediator
	 */
	public DXFToImage2Action(boolean enabled,AppMediator appMediator) {
		super(MENU_NAME,enabled,appMediator);
	}
	
	
	@Override
	public boolean processDialog() {
		
		// Without a license, a warning is shown and processing still continues.
		if(AppOpt.isLicenseOK() == true) {
			//ライセンスがあった
			hasLicense = true;
		}
		
		//ライセンスが無い場合は、メッセージを表示して続行
		if(hasLicense == false) {
			appMediator.showWarningDialog(menuName,"ライセンスが設定されていないので、一部改変します");
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built and centred only on the first call. Later calls only re-initialize
		// it, so the same instance supplies the settings read by the process methods.
		if(dxfToImage2Dialog == null) {
			dxfToImage2Dialog = new DXFToImage2Dialog(MENU_NAME,appMediator);
			dxfToImage2Dialog.initialize();
			dxfToImage2Dialog.pack();
			dxfToImage2Dialog.setLocationToCenter(landFrame);	
		}
		else {
			dxfToImage2Dialog.initialize();
		}

		dxfToImage2Dialog.setVisible(true);
		// If the dialog is not confirmed, false is returned and no processing follows.
		if(dxfToImage2Dialog.isOK() == false) {
			return false;
		}
		
		return true;

	}
	
	@Override
	public boolean process00(CheckInfo reportSelectedCheckInfo,CheckInfo checkInfo,Rect3d dispRect3d) {
		
		// The result is true even when a later step stops early after a warning.
		process01(reportSelectedCheckInfo,checkInfo,dispRect3d);
		
		return true;
	}
	
	/**
	 * 処理の最上位
	 */
	private void process01(CheckInfo reportSelectedCheckInfo, CheckInfo checkInfo, Rect3d dispRect3d) {
		
		process02(reportSelectedCheckInfo,checkInfo,dispRect3d);
		
		return;
	}
	
	/**
	 * 処理の02、画像ファイルを保存する親フォルダをチェック
	 */
	private void process02(CheckInfo reportSelectedCheckInfo, CheckInfo checkInfo, Rect3d dispRect3d) {
		
		// Each output folder is optional. An empty or null name leaves the File null, which makes
		// the second process03 skip that format. A name that does not exist, or is not a
		// directory, stops the whole run before any DXF file is read.
		File saveGifFolder = null;
		String saveGifFolderName = dxfToImage2Dialog.getSaveGif();
		if(saveGifFolderName != null && saveGifFolderName.length() > 0) {
			saveGifFolder = new File(saveGifFolderName);
			if(saveGifFolder.exists() == false) {
				appMediator.showWarningDialog("GIF保存フォルダ[" + saveGifFolderName + "]がありません");
				return;
			}
			if(saveGifFolder.isDirectory() == false) {
				appMediator.showWarningDialog("GIF保存フォルダ[" + saveGifFolderName + "]はフォルダではありません");
				return;
			}
		}
		
		File savePngFolder = null;
		String savePngFolderName = dxfToImage2Dialog.getSavePng();
		if(savePngFolderName != null && savePngFolderName.length() > 0) {
			savePngFolder = new File(savePngFolderName);
			if(savePngFolder.exists() == false) {
				appMediator.showWarningDialog("PNG保存フォルダ[" + savePngFolderName + "]がありません");
				return;
			}
			if(savePngFolder.isDirectory() == false) {
				appMediator.showWarningDialog("PNG保存フォルダ[" + savePngFolderName + "]はフォルダではありません");
				return;
			}
		}
	
		File saveTifFolder = null;
		String saveTifFolderName = dxfToImage2Dialog.getSaveTif();
		if(saveTifFolderName != null && saveTifFolderName.length() > 0) {
			saveTifFolder = new File(saveTifFolderName);
			if(saveTifFolder.exists() == false) {
				appMediator.showWarningDialog("TIF保存フォルダ[" + saveTifFolderName + "]がありません");
				return;
			}
			if(saveTifFolder.isDirectory() == false) {
				appMediator.showWarningDialog("TIF保存フォルダ[" + saveTifFolderName + "]はフォルダではありません");
				return;
			}
		}
		
		process03(reportSelectedCheckInfo,checkInfo,dispRect3d,saveGifFolder,savePngFolder,saveTifFolder);
		
		return;
	}
	
	/**
	 * 処理の03、入力DXF 保存フォルダ
	 */
	private void process03(CheckInfo reportSelectedCheckInfo, CheckInfo checkInfo, Rect3d dispRect3d,File saveGifFolder,File savePngFolder,File saveTifFolder) {
		
		appMediator.showReportLastRow();
		
		//入力DXFファイル全体の座標範囲を特定
		Rect3d rect3dDxf = new Rect3d();
		
		//フォルダリスト
		String[] folderNameSet = dxfToImage2Dialog.getOpenDxf();
		if(folderNameSet == null || folderNameSet.length == 0) {
			return;
		}

		for(int ii = 0;ii < folderNameSet.length;ii++) {
			landReport.report(3,"フォルダ " + (ii + 1) + " " + folderNameSet[ii]);
		}


		//フォルダセット
		File[] folderSet = new File[folderNameSet.length];

		//DXFのファイルセット
		File[][] dxfFileSet = new File[folderNameSet.length][];
		
		//DXFのデータ
		DXFData[][] dxfDataSet = new DXFData[folderNameSet.length][];

		//フォルダの数だけループ
		for(int ii = 0;ii < folderNameSet.length;ii++) {
		
		
			//フォルダ名が空のも場合はスキップ
			if(folderNameSet[ii] == null || folderNameSet[ii].length() == 0) {
				continue;
			}
			
			//フォルダ
			folderSet[ii] = new File(folderNameSet[ii]);
			if(folderSet[ii].exists() == false) {
				landReport.report(4, folderSet[ii].getAbsolutePath() + " フォルダがありません");
				continue;
			}
			
			//DXFファイルリスト
			dxfFileSet[ii] = DXFFileUtil.listupDxfFiles(folderSet[ii], landReport);	
			// A folder without DXF files is skipped, and its dxfDataSet slot stays null.
			if(dxfFileSet[ii] == null || dxfFileSet[ii].length == 0) {
				continue;
			}
			
			//描画色の色相をフォルダごとに等間隔で割り当てる
			double degreeHue = DEGREE_240 - (DEGREE_240 / (folderNameSet.length - 1)) * ii;
			
			Chk.wrt("DXFToSheetDxf1Action::process02 ii=" + ii + " degreeHue=" + degreeHue);
			
			//描画する色
			int rgb = ColorUtil.hsv2rgbInt(degreeHue);
			
			//描画する色 DXFの色番号
			int colorNumber = DXFColor.getColorNumberRgb(rgb);

			// One slot per file. A slot stays null when reading fails.
			dxfDataSet[ii] = new DXFData[dxfFileSet[ii].length];
			
			//進捗表示
			measureString0 = "リード DXF " + folderSet[ii].getAbsolutePath();
			// These inherited progress fields are updated per file, so the progress display shows
			// the current folder and file.
			measureCountAll = dxfFileSet[ii].length;
			for(int jj = 0;jj < dxfFileSet[ii].length;jj++) {
				measureString1 = dxfFileSet[ii][jj].getName();
				measureCountCurrent = jj;
				
				//DXFファイルを読み込む
				dxfDataSet[ii][jj] = DXFReadUtil.readDxfFileWithoutDisplay(dxfFileSet[ii][jj], appMediator);
				
				//DXFレコードがあった場合
				if(dxfDataSet[ii][jj] != null) {
					//読み込んだ旨を出力
					landReport.reportOpen(dxfFileSet[ii][jj]);
					//色をセット
					dxfDataSet[ii][jj].setColorNumber(colorNumber);
					//データの矩形を求める
					Rect3d rect3d = dxfDataSet[ii][jj].getBoundingBox();
					// An invalid per-file box is ignored, so that file does not affect the sheet
					// range.
					if(rect3d.isValid() == true) {
						//入力DXFファイル全体の座標範囲を拡張
						rect3dDxf.expand(rect3d);
					}
				}
				
			}
			
			appMediator.showReportLastRow();
			
		}
		
		//入力DXF全体のサイズが取得できなかった場合
		if(rect3dDxf.isValid() == false) {
			landReport.report(4, "入力のDXFファイル全体の範囲が特定できません");
			return;
		}
		
		//入力DXF全体の矩形を記録
		Polyline3d polyDxf = rect3dDxf.createPolyline3dBox1();
		// The overall input extent is recorded as a box in the report check information.
		reportSelectedCheckInfo.addInfo(1, "入力のDXFファイル全体の範囲", polyDxf, rect3dDxf.createPoint3d(),polyDxf);
		
		//座標系番号
		int coordinateSystemId = dxfToImage2Dialog.getCoordSystemNumber();
		//縮尺レベル
		int levelId = dxfToImage2Dialog.getMapLevel();
		
		ArrayList<Double> listLeftx = new ArrayList<Double>(10);
		ArrayList<Double> listLefty = new ArrayList<Double>(10);

		//図郭
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(coordinateSystemId, levelId, false, false, rect3dDxf.minX, rect3dDxf.minY, rect3dDxf.maxX, rect3dDxf.maxY,landReport);
		// If no sheets can be computed for the extent, the failure is only logged and no images
		// are produced.
		if(sheetSet == null) {
			ErrorLog.println("DXFToSheetDxf1Action::process02 fail rect3dDxf " + rect3dDxf);
			return;
		}
		
		Chk.wrt("DXFToSheetDxf1Action::process02 sheetSet.length=" + sheetSet.length);
		
		measureString0 = "図郭別ファイルを保存";
		measureCountAll = sheetSet.length;
		for(int ii = 0;ii < sheetSet.length;ii++) {
			measureCountCurrent = ii;
			measureString1 = "" + (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();			
			// Every sheet receives the whole data set, and drawing is limited by the sheet
			// rectangle passed to draw2D.
			process03(dxfDataSet,sheetSet[ii],saveGifFolder,savePngFolder,saveTifFolder,checkInfo);
		}	
		
	}
	

	/**
	 * 図郭別画像ファイル作成
	 */
	private void process03(DXFData[][] dxfDataSet, SheetSet sheetSet,File saveGifFolder,File savePngFolder,File saveTifFolder,CheckInfo checkInfo) {
		
		int imageSizeX = dxfToImage2Dialog.getImageSizeX();
		int imageSizeY = dxfToImage2Dialog.getImageSizeY();
	
		//Bufferedimageを作成
		BufferedImage bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_ARGB);
		
		//背景色で塗りつぶす
		for(int ix = 0;ix < imageSizeX;ix++) {
			for(int iy = 0;iy < imageSizeY;iy++) {
				bufferedImage.setRGB(ix, iy, COLOR_BACKGROUND);
			}
		}
		
		//図郭矩形を取得
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		// The sheet name becomes the base name of each output file. The matrix below maps the
		// sheet's top-left corner (minX,maxY) to pixel (0,0), bottom-left to (0,imageSizeY) and
		// top-right to (imageSizeX,0). This flips y, because map y grows upward while pixel y
		// grows downward.
		String sheetName = sheetSet.getSheetName();
		
		//Graphics2Dを取得
		Graphics2D graphics2d = bufferedImage.createGraphics();
		
		//座標系からラスタ画像の座標系への変換
		double[][] matrix = Geom2d.getMatrix(
			rect2dSheet.minX,rect2dSheet.maxY,
			rect2dSheet.minX,rect2dSheet.minY,
			rect2dSheet.maxX,rect2dSheet.maxY,
			0,0,
			0,imageSizeY,
			imageSizeX,0
		);
		
		//フォルダごとの色で描写
		for(int ii = 0;ii < dxfDataSet.length;ii++) {
			// Folders that were skipped or had no files leave null here.
			if(dxfDataSet[ii] == null) {
				continue;
			}
			for(int jj = 0;jj < dxfDataSet[ii].length;jj++) {
				if(dxfDataSet[ii][jj] != null) {
					// Each file is drawn in the colour number set on it while reading, so the
					// folder colours appear in the image.
					dxfDataSet[ii][jj].draw2D(rect2dSheet, false, matrix,null,graphics2d);
				}
			}
		}	
		
		// The graphics context is released before the pixels are scanned, so the scan sees the
		// finished drawing.
		graphics2d.dispose();
		
		//背景色以外の画素があるかどうか
		boolean updated = false;
		for(int ix = 0;ix < imageSizeX;ix++) {
			for(int iy = 0;iy < imageSizeY;iy++) {
				// Any pixel whose ARGB value differs from the exact background value counts as
				// drawn.
				if(bufferedImage.getRGB(ix, iy) != COLOR_BACKGROUND) {
					updated = true;
					break;
				}
			}
		}
		
		Chk.wrt("DXFToImage2Action::process03 sheetName = " + sheetName + " update = " + updated);
		
		//最後まで背景色だった場合
		if(updated == false) {
			// A sheet with nothing drawn produces no file and no check entry.
			return;
		}
				
		//GIF形式で出力
		if(saveGifFolder != null) {
			// The same image is saved in each chosen format. The world file, built from the sheet
			// rectangle and the pixel size, is written only after the image saved successfully.
			File outfileGif = new File(saveGifFolder,sheetName + ".gif");
			boolean res = ImageUtil.saveImageFile(bufferedImage, outfileGif, landReport);
			if(res == true) {
				landReport.reportSave(outfileGif);
				TFWDataUtil.writeWorldFile(outfileGif, rect2dSheet, imageSizeX, imageSizeY, landReport);
			}
		}
		
		//PNG形式で出力
		if(savePngFolder != null) {
			File outfilePng = new File(savePngFolder,sheetName + ".png");
			boolean res = ImageUtil.saveImageFile(bufferedImage, outfilePng, landReport);
			if(res == true) {
				landReport.reportSave(outfilePng);
				TFWDataUtil.writeWorldFile(outfilePng, rect2dSheet, imageSizeX, imageSizeY, landReport);
			}
		}
		
		//TIF形式で出力
		if(saveTifFolder != null) {
			File outfileTif = new File(saveTifFolder,sheetName + ".tif");
			boolean res = ImageUtil.saveImageFile(bufferedImage, outfileTif, landReport);
			if(res == true) {
				landReport.reportSave(outfileTif);
				TFWDataUtil.writeWorldFile(outfileTif, rect2dSheet, imageSizeX, imageSizeY, landReport);
			}
		}
		
		//図郭を保存
		Polyline3d polyDxf = rect2dSheet.createPolyline3d();
		Point3d point3d = rect2dSheet.createPoint3d();
		// consecutiveConfirm is incremented for each sheet that had drawn pixels, so each check
		// entry gets its own number, even when no output folder was set.
		consecutiveConfirm++;
		checkInfo.addInfo(consecutiveConfirm,"出力した図郭 " + sheetName, polyDxf, point3d, polyDxf);
		
		//進捗更新
		appMediator.showReportLastRow();
		
		return;

	}
	
	/**
	 * ダイアログ
	 */
	private DXFToImage2Dialog dxfToImage2Dialog = null;

}
