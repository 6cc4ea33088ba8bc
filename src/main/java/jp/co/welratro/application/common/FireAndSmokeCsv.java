/*
 * Loads the fire and smoke animation frames and the parameter table from the FIRE_0 folder, which
 * is resolved against the working directory, and hands them to one FireAndSmokeRow per table row.
 * initialize first reads four image sets in a fixed order: FIRE and SMOKE through TGAReader0, and
 * FIRE_gif and SMOKE_gif through ImageIO. It then reads Parameter.csv and builds each row object
 * with all four arrays. The first missing folder, empty folder, unreadable image or missing CSV
 * ends initialization. No row is then processed, and only a log line or warning dialog is left.
 */
package jp.co.welratro.application.common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.csv.CSVData;
import ixdefen.file.tga.TGAReader0;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;

public class FireAndSmokeCsv {
	private static final String FOLDER_MAIN = "FIRE_0";
	private static final String FOLDER_FIRE_TGA = "FIRE";
	private static final String FOLDER_FIRE_GIF = "FIRE_gif";
	private static final String FOLDER_SMOKE_TGA = "SMOKE";
	private static final String FOLDER_SMOKE_GIF = "SMOKE_gif";
	private static final String FILE_PARAMETER = "Parameter.csv";
	/*
	 FIRE_0
		FIRE
		FIRE_gif
		SMOKE
		SMOKE_gif
		Parameter.csv
	 */
	public static void initialize(AppMediator appMediator){
		Chk.wrt("FireAndSmokeCsv::initialize");
		final LandReport landReport = appMediator.getLandReport();
		final File folderMain = new File(FOLDER_MAIN);
		// Only a missing main folder is shown to the user as a dialog. Every later failure goes
		// only to ErrorLog.
		if( ! folderMain.exists() ){
			appMediator.showWarningDialog("フォルダ「"+folderMain.getAbsolutePath()+"」がありません");
			return;
		}
		Chk.wrt("FireAndSmokeCsv::initialize folderMain "+folderMain.getAbsolutePath());
		// Each image set must load in full before the next one is read, so a failure in FIRE stops
		// the code before SMOKE is touched.
		final BufferedImage[] bufferedImageFrameTga = readTgaFile0(folderMain,FOLDER_FIRE_TGA,appMediator);
		if( bufferedImageFrameTga == null ){
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageFrameTga");
			return;
		}
		final BufferedImage[] bufferedImageFrameGif = readGifFile0(folderMain,FOLDER_FIRE_GIF,appMediator);
		if( bufferedImageFrameGif == null ){
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageFrameGif");
			return;
		}
		
		final BufferedImage[] bufferedImageSmokeTga = readTgaFile0(folderMain,FOLDER_SMOKE_TGA,appMediator);
		if( bufferedImageSmokeTga == null ){
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageSmokeTga");
			return;
		}
		final BufferedImage[] bufferedImageSmokeGif = readGifFile0(folderMain,FOLDER_SMOKE_GIF,appMediator);
		if( bufferedImageSmokeGif == null ){
			ErrorLog.println("FireAndSmokeCsv::initialize null bufferedImageSmokeGif");
			return;
		}
		final File file = new File(folderMain,FILE_PARAMETER);
		if( ! file.exists() ){
			ErrorLog.println("FireAndSmokeCsv::initialize no file "+file.getAbsolutePath());
			return;
		}
		Chk.wrt("FireAndSmokeCsv::initialize file "+file.getAbsolutePath());
		// The CSV is read only after all four image arrays exist, because every row object
		// receives all of them.
		final CSVData csvData = CSVData.readCsvFile( file , appMediator.getLandReport() );
		if( csvData == null ){
			ErrorLog.println("FireAndSmokeCsv::initialize null csvData "+file.getAbsolutePath());
			return;
		}
		final int int_rowCount = csvData.getRowCount();
		Chk.wrt("FireAndSmokeCsv::initialize rowCount="+int_rowCount);
		// row 0 is the header
		for(int ii=1; ii < int_rowCount ; ii++){
			final String[] stringData = csvData.getString(ii);
			// All rows share the same four arrays, and the row index ii is passed along with the
			// row's fields.
			final FireAndSmokeRow fireAndSmokeRow = new FireAndSmokeRow(ii,stringData,
				bufferedImageFrameTga,bufferedImageFrameGif,
				bufferedImageSmokeTga,bufferedImageSmokeGif,
				appMediator);
			fireAndSmokeRow.process00();
		}
		// The reported count leaves out the header, so a file with a header and three data rows
		// reports 3.
		landReport.reportOpen(file,"設定の行数="+(int_rowCount-1));
	}
	/**
	 * Turns every entry of the subfolder into one frame, with array index i matching the i-th
	 * entry from listFiles. That order is not sorted or guaranteed by File. Any entry that
	 * TGAReader0 cannot turn into an image, including a stray non-image file, makes the whole set
	 * return null.
	 */
	private static BufferedImage[] readTgaFile0(final File folder , final String folderSubName,final AppMediator appMediator){
		final File folderSub = new File(folder,folderSubName);
		if( ! folderSub.exists() ){
			ErrorLog.println("FireAndSmokeCsv::readTgaFile0 no folderSub "+folderSub.getAbsolutePath());
			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readTgaFile0 folderSub "+folderSub.getAbsolutePath());
		final File[] file = folderSub.listFiles();
		// listFiles gives null when the path is not a readable directory. That case and an empty
		// folder both count as having no frames.
		if( file == null || file.length == 0 ){
			ErrorLog.println("FireAndSmokeCsv::readTgaFile0 no file in "+folderSub.getAbsolutePath());
			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readTgaFile0 file.length "+file.length);		
		final BufferedImage[] bufferedImageFrame = new BufferedImage[ file.length ];
		for(int ii=0; ii < file.length ; ii++){
			final BufferedImage bufferedImageTga = TGAReader0.readTgaFile( file[ii] );
			bufferedImageFrame[ii] = bufferedImageTga;
			if( bufferedImageFrame[ii] == null ){
				ErrorLog.println("FireAndSmokeCsv::readTgaFile0 null BufferedImage for ii="+ii+" "+folderSub.getAbsolutePath());
				return null;
			}
		}
		// The folder and its frame count go to the land report only after every frame has loaded.
		appMediator.getLandReport().reportOpen(folderSub,"画像ファイル数="+file.length);
		return bufferedImageFrame;
	}
	private static void readTgaFile1(final BufferedImage bufferedImage){
		final int w = bufferedImage.getWidth();
		final int h = bufferedImage.getHeight();
		int count = 0;
		for(int xx=0; xx < w ; xx++){
			for(int yy=0; yy < h ; yy++){
				final int argb = bufferedImage.getRGB(xx,yy);
				final int int_r = (argb>>16)&0xff;
				final int int_g = (argb>> 8)&0xff;
				final int int_b = (argb>> 0)&0xff;
				if( int_r < 10 && int_g < 10 && int_b < 10 ){
					ColorUtil.calcARGB(0,int_r,int_g,int_b);
					bufferedImage.setRGB(xx,yy,argb);
					count++;
				}
			}
		}
	}
	/**
	 * Works like readTgaFile0 but decodes each file with ImageIO. ImageIO.read gives null when no
	 * installed reader accepts the file, and that null fails the whole set just as an IOException
	 * does.
	 */
	private static BufferedImage [] readGifFile0(final File folder , final String folderSubName,final AppMediator appMediator){
		final File folderSub = new File(folder,folderSubName);
		if( ! folderSub.exists() ){
			ErrorLog.println("FireAndSmokeCsv::readGifFile0 no folderSub "+folderSub.getAbsolutePath());
			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readGifFile0 folderSub "+folderSub.getAbsolutePath());
		final File[] file = folderSub.listFiles();
		if( file == null || file.length == 0 ){
			ErrorLog.println("FireAndSmokeCsv::readGifFile0 no file in "+folderSub.getAbsolutePath());
			return null;
		}
		Chk.wrt("FireAndSmokeCsv::readGifFile0 file.length "+file.length);		
		final BufferedImage[] bufferedImageFrame = new BufferedImage[ file.length ];
		for(int ii=0; ii < file.length ; ii++){
			try {
				bufferedImageFrame[ii] = ImageIO.read( file[ii] );
			} catch(IOException e){
				Chk.wrt("FireAndSmokeCsv::readGifFile0 fail ii="+ii+" "+file[ii].getAbsolutePath());
				e.printStackTrace();
				return null;
			}
			if( bufferedImageFrame[ii] == null ){
				ErrorLog.println("FireAndSmokeCsv::readGifFile0 null BufferedImage for ii="+ii+" "+folderSub.getAbsolutePath());
				return null;
			}
		}
		appMediator.getLandReport().reportOpen(folderSub,"画像ファイル数="+file.length);
		return bufferedImageFrame;
	}
}
