/*
 * Turns each DXF file in a chosen folder into raster images, drawing chosen layers with user-set
 * line widths. processDialog shows and checks a dialog held in a field; process00 then runs
 * process01 to process04 in turn. These build the drawing settings, list the DXF files and any
 * background images, check the output folders, and, per DXF, get a sheet rectangle from its file
 * name, draw it and save JPG/TIF files with world files. Each file is drawn twice: once over its
 * background image (or a white canvas) and once on plain white.
 */
package ixdefen.main.dxf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDrawInfo0;
import ixdefen.file.dxf.DXFDrawInfo1;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * All processing reads settings from the dialog field, so processDialog or processDialogForBatch
 * must run before process00 to create it.
 */
public class DXFToImage1Action		// DXF->画像(JPG/TIF)作成
	extends		WelraTroAction
{
	private static final long serialVersionUID = 1L;
    private static final String		MENU_NAME = "DXFから画像作成(線幅指定)";
	/**
	 * Created on first use and kept, so later runs reuse the same dialog and its position.
	 */
	private DXFToImage1Dialog	dxfToImage1Dialog;

	public DXFToImage1Action(boolean asMenu, AppMediator appMediator) {
		super(MENU_NAME, asMenu, appMediator);
	}

////////// processDialog ////////////////////////////////////////////////////////

	private void processCheckLicense() {
		// Only ever sets hasLicense to true, so a value set once stays true; either check passing
		// is enough.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// 戻り値が ture だと実行が続行される。false だと実行が終了される。
	@Override
    public boolean			processDialog() {
		processCheckLicense();
		// A missing license only brings a warning; the run still goes on.
		if (false == hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部のピクセルが乱れます");
		}

		String	parentClassName	= Util.getClassName();
		LandFrame		landFrame	= appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it.
		if (null == dxfToImage1Dialog) {
			dxfToImage1Dialog	= new DXFToImage1Dialog(MENU_NAME, parentClassName, null, appMediator);
			dxfToImage1Dialog.initialize();
			dxfToImage1Dialog.pack();
			dxfToImage1Dialog.setLocationToCenter(landFrame);
		} else {
			dxfToImage1Dialog.initialize();
		}
		dxfToImage1Dialog.setVisible(true);
		// Cancelling the dialog ends the run before any checks.
		if (false == dxfToImage1Dialog.isOK()) return false;

		String		openDxf = dxfToImage1Dialog.getOpenDxf();
		if (null == openDxf || 0 == openDxf.length()) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File	dxfFile		= new File(openDxf);
		if (false == dxfFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
			return false;
		}
		if (false == dxfFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openDxf + "]はフォルダではありません");
			return false;
		}

		// Any entry counts here, not only DXF files; DXF filtering happens in process03.
		File[]	files = dxfFile.listFiles();
		if (null == files || 0 == files.length) {
			appMediator.showWarningDialog("フォルダ[" + openDxf + "]にファイルがありません");
			return false;
		}

		// The background image folder is optional: it is checked only when a format other than
		// none is chosen and the path is non-empty.
		if (false == dxfToImage1Dialog.isOpenImageFileFormatNon()) {
			String		openJpg = dxfToImage1Dialog.getOpenJpg();
			if (null != openJpg && 0 < openJpg.length()) {
				File	jpgFile	= new File(openJpg);
				if (false == jpgFile.exists()) {
					appMediator.showWarningDialog("フォルダ[" + openJpg + "]がありません");
					return false;
				}
				if (false == jpgFile.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + openJpg + "]はフォルダではありません");
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Prepares the dialog from a batch file without showing it and without the folder checks done
	 * in processDialog.
	 */
	public void				processDialogForBatch(File batchFile, Reportable reportable) {
		processCheckLicense();

		String	parentClassName	= Util.getClassName();
		LandFrame		landFrame	= appMediator.getLandFrame();
		if (null == dxfToImage1Dialog) {
			dxfToImage1Dialog	= new DXFToImage1Dialog(MENU_NAME, parentClassName, batchFile, appMediator);
			dxfToImage1Dialog.initialize();
			dxfToImage1Dialog.pack();
			dxfToImage1Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog reloads its settings from the batch file before it is
			// re-initialized.
			dxfToImage1Dialog.updateIni(true, batchFile);
			dxfToImage1Dialog.initialize();
		}
	}

////////// procsess00 ///////////////////////////////////////////////////////////

	// 修正チェック(false以外だと実行が続行される)
	@Override
    public boolean			process00(CheckInfo checkInfo, CheckInfo md, Rect3d initRect) {
		// Always returns true; results are reported through landReport instead.
		process01(checkInfo, md, initRect);
		return true;
	}

	// process00 から下請け
	private void			process01(CheckInfo checkInfo, CheckInfo md, Rect3d initRect) {
		// Reports the missing license at level 4 but still converts the files.
		if (false == hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, md, initRect);
	}

	private void			process02(CheckInfo checkInfo, CheckInfo md, Rect3d initRect) {
		// drawInfo0 carries the colour-7 option and one stroke per chosen layer, and is shared by
		// every file in this run.
		DXFDrawInfo0	drawInfo0	= new DXFDrawInfo0();

		boolean			colorSevenToBlack = dxfToImage1Dialog.isColorSevenToBlack();
		drawInfo0.setColorSevenToBlack(colorSevenToBlack);
		landReport.report(3, "色番号=7は黒色で出力 = " + colorSevenToBlack);
		
		landReport.report(3, "レイヤ名と線幅の設定...");

		// Each of the five layer slots is used only when its checkbox is on; a width such as 0.5
		// becomes a 0.5f BasicStroke width for that layer name.
		if (dxfToImage1Dialog.isLineWidth01()) {
			String			layerName01	= dxfToImage1Dialog.getLayerName01();
			double			lineWidth01	= dxfToImage1Dialog.getLineWidth01();
			DXFDrawInfo1	drawInfo1	= new DXFDrawInfo1();
			drawInfo1.setWidthBasicStroke((float)lineWidth01);
			drawInfo0.addDxfDrawInfo1(layerName01, drawInfo1);
			landReport.report(3, " " + layerName01 + " " + lineWidth01);
		}
		if (dxfToImage1Dialog.isLineWidth02()) {
			String			layerName02	= dxfToImage1Dialog.getLayerName02();
			double			lineWidth02	= dxfToImage1Dialog.getLineWidth02();
			DXFDrawInfo1	drawInfo1	= new DXFDrawInfo1();
			drawInfo1.setWidthBasicStroke((float)lineWidth02);
			drawInfo0.addDxfDrawInfo1(layerName02, drawInfo1);
			landReport.report(3, " " + layerName02 + " " + lineWidth02);
		}
		if (dxfToImage1Dialog.isLineWidth03()) {
			String			layerName03	= dxfToImage1Dialog.getLayerName03();
			double			lineWidth03	= dxfToImage1Dialog.getLineWidth03();
			DXFDrawInfo1	drawInfo1	= new DXFDrawInfo1();
			drawInfo1.setWidthBasicStroke((float)lineWidth03);
			drawInfo0.addDxfDrawInfo1(layerName03, drawInfo1);
			landReport.report(3, " " + layerName03 + " " + lineWidth03);
		}
		if (dxfToImage1Dialog.isLineWidth04()) {
			String			layerName04	= dxfToImage1Dialog.getLayerName04();
			double			lineWidth04	= dxfToImage1Dialog.getLineWidth04();
			DXFDrawInfo1	drawInfo1	= new DXFDrawInfo1();
			drawInfo1.setWidthBasicStroke((float)lineWidth04);
			drawInfo0.addDxfDrawInfo1(layerName04, drawInfo1);
			landReport.report(3, " " + layerName04 + " " + lineWidth04);
		}
		if (dxfToImage1Dialog.isLineWidth05()) {
			String			layerName05	= dxfToImage1Dialog.getLayerName05();
			double			lineWidth05	= dxfToImage1Dialog.getLineWidth05();
			DXFDrawInfo1	drawInfo1	= new DXFDrawInfo1();
			drawInfo1.setWidthBasicStroke((float)lineWidth05);
			drawInfo0.addDxfDrawInfo1(layerName05, drawInfo1);
			landReport.report(3, " " + layerName05 + " " + lineWidth05);
		}

		process03(drawInfo0, checkInfo, md, initRect);
	}

	private void			process03(DXFDrawInfo0 drawInfo0, CheckInfo checkInfo, CheckInfo md, Rect3d initRect) {
		String		openDxf		= dxfToImage1Dialog.getOpenDxf();
		File		dirDxf		= new File(openDxf);
		File[]		dxfFiles	= DXFFileUtil.listupDxfFiles(dirDxf, landReport);
		// Nothing happens when the folder holds no DXF files.
		if (null == dxfFiles || 0 == dxfFiles.length) return;

		File[]		openImageFiles	= null;

		// openImageFiles stays null when the format is none or the folder path is empty, and then
		// every DXF is drawn on a blank canvas.
		if (false == dxfToImage1Dialog.isOpenImageFileFormatNon()) {
			String	openJpg		= dxfToImage1Dialog.getOpenJpg();
			File	jpgDir		= (null != openJpg && 0 < openJpg.length()) ? new File(openJpg) : null;
			if (null != jpgDir) {
				if (dxfToImage1Dialog.isOpenImageFileFormatJpg()) {
					openImageFiles	= JPGFileUtil.listupJpgFiles(jpgDir, landReport);
				} else if (dxfToImage1Dialog.isOpenImageFileFormatTif()) {
					openImageFiles	= TIFFileUtil.listupTifFiles(jpgDir, landReport);
				} else {
					ErrorLog.println("DXFToImage1Action::process03 unknown open image file format");
				}
				if (null == openImageFiles || 0 == dxfFiles.length) return;	// O/R チェック行う時
			}
		}

		// Each of the three output folders is optional: an empty path skips that output, but a
		// path that is missing or not a folder stops the whole run before any file is converted.
		File		jpgDir				= null;
		String		saveJpg				= dxfToImage1Dialog.getSaveJpg();
		if (null != saveJpg && 0 < saveJpg.length()) {
			jpgDir				= new File(saveJpg);
			if (false == jpgDir.exists()) {
				appMediator.showWarningDialog("JPG保存フォルダ[" + saveJpg + "]がありません");
				return;
			} else if (false == jpgDir.isDirectory()) {
				appMediator.showWarningDialog("JPG保存フォルダ[" + saveJpg + "]はフォルダではありません");
				return;
			}
		}
		File		tifDir				= null;
		String		saveTif				= dxfToImage1Dialog.getSaveTif();
		if (null != saveTif && 0 < saveTif.length()) {
			tifDir				= new File(saveTif);
			if (false == tifDir.exists()) {
				appMediator.showWarningDialog(saveTif + " TIF保存フォルダがありません");
				return;
			} else if (false == tifDir.isDirectory()) {
				appMediator.showWarningDialog(saveTif + " TIF保存フォルダはフォルダではありません");
				return;
			}
		}
		File		tifFromDxfDir		= null;
		String		saveTifFromDxf		= dxfToImage1Dialog.getSaveTifFromDxf();
		if (null != saveTifFromDxf && 0 < saveTifFromDxf.length()) {
			tifFromDxfDir		= new File(saveTifFromDxf);
			if (false == tifFromDxfDir.exists()) {
				appMediator.showWarningDialog(saveTifFromDxf + " TIF保存フォルダがありません");
				return;
			} else if (false == tifFromDxfDir.isDirectory()) {
				appMediator.showWarningDialog(saveTifFromDxf + " TIF保存フォルダはフォルダではありません");
				return;
			}
		}

		// measureCountAll, measureCountCurrent and measureString0 feed the progress display; e.g.
		// the third of 10 files shows "3 / 10 name.dxf".
		measureCountAll		= dxfFiles.length;

		for (int i=0; i<dxfFiles.length; i++) {
			measureCountCurrent		= i;
			measureString0	= (i + 1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName();
			
			// A listed file without a dxf extension is skipped, though it still counts in the
			// progress total.
			if (false == StringUtil.isSameExtension(dxfFiles[i].getName(), "dxf")) continue;

			File	openImageFile	= null;
			// When no matching image is returned, process04 falls back to a white canvas.
			if (null != openImageFiles) openImageFile	= TFWDataUtil.selectSameBodyName(dxfFiles[i], openImageFiles);

			process04(dxfFiles[i], openImageFile, drawInfo0, jpgDir, tifDir, tifFromDxfDir, initRect);
			appMediator.showReportLastRow();

			// Cancel is checked only after a file is fully written, so the current file always
			// finishes.
			if (measureCanceled) return;
		}
	}

    private void process04(File dxfFile, File        openImageFile
            		 , DXFDrawInfo0 dxfDrawInfo0, File jpgDir, File tifDir, File tifFromDxfDir, Rect3d initRect) {
		// The map level chooses which sheet lookup turns the file name into the sheet's ground
		// rectangle; only 500 and 2500 are handled.
		int			mapLevel	= dxfToImage1Dialog.getMapLevel();

		String		dxfFileName		= dxfFile.getName();
		Rect2d		rect2dSheet		= null;
		switch (mapLevel) {
		case 500:
			rect2dSheet		= SheetUtil.getSheetRect0500(dxfFileName);
			break;
		case 2500:
			rect2dSheet		= SheetUtil.getSheetRect2500(dxfFileName);
			break;
		default:
			ErrorLog.println("DXFToImage1Action::process04 not yet mapLevel=" + mapLevel);
		}

		// An unhandled level or a file name that gives no sheet skips only this file.
		if (null == rect2dSheet) {
			landReport.report(4, dxfFile.getName() + "のファイル名が地図情報レベル" + mapLevel + "の図郭が特定できません");
			return;
		}
		Chk.wrt("DXFToImage1Action::process02 rect2dSheet " + rect2dSheet);


		// A DXF that cannot be read skips this file without output.
		DXFData		dxfData		= DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
		if (null == dxfData) return;

		BufferedImage	openImage	= null;
		if (null != openImageFile) {
			openImage	= ImageUtil.readImageFile(openImageFile, landReport);
			if (null != openImage) {
				openImage.getWidth();
				openImage.getHeight();
			}
		}
		// Without a background image, a white canvas of the dialog's X by Y size is used; the
		// alpha byte of 0xffffffff is ignored in TYPE_INT_RGB.
		if (null == openImage) {
			int		imageSizeX		= dxfToImage1Dialog.getImageSizeX();
			int		imageSizeY		= dxfToImage1Dialog.getImageSizeY();
			openImage		= new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_RGB);
			for (int j=0; j<imageSizeX; j++) for (int k=0; k<imageSizeY; k++) {
				openImage.setRGB(j, k, 0xffffffff);		// 白
			}
		}
		int		sizeX			= openImage.getWidth();
		int		sizeY			= openImage.getHeight();
		Chk.wrt("DXFToImage1Action::process02 sizeX=" + sizeX);
		Chk.wrt("DXFToImage1Action::process02 sizeY=" + sizeY);

		// The second canvas always matches the first canvas's size, so both share one transform
		// and one world file.
		BufferedImage	openImage0	= new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_RGB);
		for (int j=0; j<sizeX; j++) for (int k=0; k<sizeY; k++) {
			openImage0.setRGB(j, k, 0xffffffff);		// 白
		}

		Rect2d		rect2d		= rect2dSheet;

		// Maps the sheet's top-left (minX,maxY) to pixel (0,0), bottom-left to (0,sizeY) and
		// top-right to (sizeX,0); e.g. a 400 by 300 sheet on a 4000 by 3000 image gives 10 pixels
		// per ground unit with Y flipped.
		double[][]	affin		= Geom2d.getMatrix(
			rect2d.minX, rect2d.maxY, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
			 0    ,  0    ,  0    , sizeY,  sizeX,  0);		// それぞれのポイントを保持して変換させる移動回転行列を取得

		// The same drawing goes onto both canvases; each Graphics2D is disposed once drawing ends.
		Graphics2D	gr0	= openImage.createGraphics();
		dxfData.draw2D(rect2d, false, affin, dxfDrawInfo0, gr0);
		gr0.dispose();

		Graphics2D	gr1	= openImage0.createGraphics();
		dxfData.draw2D(rect2d, false, affin, dxfDrawInfo0, gr1);
		gr1.dispose();

		String		dxfBodyName		= StringUtil.getBodyName(dxfFile.getName());
		String		sizeString	= "サイズ " + sizeX + " x " + sizeY;

		// The save is reported and the world file is written only when the image was saved.
		if (null != jpgDir) {
			File	jpgFile		= new File(jpgDir
					, dxfBodyName + ".jpg");
			boolean	bRslt		= ImageUtil.saveImageFile(openImage, jpgFile, landReport);
			if (bRslt) {
				landReport.reportSave(jpgFile, sizeString);
				TFWDataUtil.writeWorldFile(jpgFile, rect2d, sizeX, sizeY, landReport);
			}
		}
		// The TIF copy holds the same drawing over the background as the JPG.
		if (null != tifDir) {
			File	tifFile		= new File(tifDir
				, dxfBodyName + ".tif");
			boolean	bRslt		= ImageUtil.saveImageFile(openImage, tifFile, landReport);
			if (bRslt) {
				TFWDataUtil.writeWorldFile(tifFile, rect2d, sizeX, sizeY, landReport);
			}
		}
		// This output holds only the DXF drawing on white, without any background image.
		if (null != tifFromDxfDir) {
			File	tifFromDxfFile		= new File(tifFromDxfDir
				, dxfBodyName + ".tif");
			boolean	bRslt		= ImageUtil.saveImageFile(openImage0, tifFromDxfFile, landReport);
			if (bRslt) {
				TFWDataUtil.writeWorldFile(tifFromDxfFile, rect2d, sizeX, sizeY, landReport);
			}
		}
	}
}
