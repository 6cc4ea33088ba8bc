/*
 * Shrinks BMP images about their centre: each image is scaled down by a ratio from the dialog,
 * then drawn centred on a background-filled canvas of the original size, and saved. The path runs
 * from processDialog (interactive) or processDialogForBatch, through process00 to process03, which
 * checks paths for one file or a whole folder. Each file then goes through process04 and process10
 * (read and scale) to process11 (clear and centre). The dialog field is the shared state that
 * every stage reads its options from, so one of the two dialog methods must run before process00.
 */
package ixdefen.main.bmp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.bmp.BMPFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class BMPPhotoClipping0Action extends WelraTroAction {
	
	// 縮小のみ
	
	//--------------------------------------------------
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;	
	//--------------------------------------------------
	private static final String MENU_NAME = "BMPをクリッピング";
	
	//--------------------------------------------------
	/**
	 * 背景色
	 */
	private static final int RBG_BACKGROUND = 0x00000000;


	//--------------------------------------------------
	/**
	 * dialog for input
	 */
	private BMPPhotoClipping0Dialog bmpPhotoClipping0Dialog;
	
	//--------------------------------------------------
	public BMPPhotoClipping0Action(boolean action, AppMediator appMediator0) {
		
		// The menu name is MENU_NAME; the action flag and mediator are handed to the base class
		// unchanged.
		super(MENU_NAME, action, appMediator0);		
	}

	//--------------------------------------------------
	/**
	 * ライセンス
	 */
	private void processCheckLicense() {
		// hasLicense is only ever set to true here, so once a license is seen it stays granted for
		// this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}		
	}
	
	//--------------------------------------------------
	/** 
	 * ダイアログ
	 */
	@Override
	public boolean processDialog() {

		boolean result = true;
				
		{
			processCheckLicense();
			// Without a license the user must confirm first; declining returns false before the
			// dialog is built.
			if (hasLicense == false) {
				boolean ok = appMediator.showConfirmDialog(
						MENU_NAME, 
						"ライセンスが設定されていないので、一部のデータを改変します"
				);
				if (ok == false) {
					return false;				
				}
			}
		}		
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused; pack and centring happen only on first use, while
		// later calls just reinitialize it.
		if (this.bmpPhotoClipping0Dialog == null) {
			this.bmpPhotoClipping0Dialog = new BMPPhotoClipping0Dialog(
					MENU_NAME,
					className,
					null,
					appMediator
			);
			this.bmpPhotoClipping0Dialog.initialize();
			this.bmpPhotoClipping0Dialog.pack();
			this.bmpPhotoClipping0Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.bmpPhotoClipping0Dialog.initialize();
		}
		this.bmpPhotoClipping0Dialog.setVisible(true);

        // OKボタンが押されているか？
        if (this.bmpPhotoClipping0Dialog.isOK() == false) {
        	result = false;
        }        
		
        return result;
	}
	
	//--------------------------------------------------
	/**
	 * ダイアログ
	 */
	public void processDialogForBatch(File batchFile0, Reportable reportable) {
		
		{
			// The batch path checks the license but asks for no confirmation and never shows the
			// dialog.
			processCheckLicense();
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (this.bmpPhotoClipping0Dialog == null) {
			this.bmpPhotoClipping0Dialog = new BMPPhotoClipping0Dialog(
					MENU_NAME,
					className,
					batchFile0,
					appMediator
			);
			this.bmpPhotoClipping0Dialog.initialize();
			this.bmpPhotoClipping0Dialog.pack();
			this.bmpPhotoClipping0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog is given the batch file through updateIni before initialize, so its
			// options come from that file.
			this.bmpPhotoClipping0Dialog.updateIni(true, batchFile0);
			this.bmpPhotoClipping0Dialog.initialize();
		}
        
        return;
	}

	//--------------------------------------------------
	/**
	 * チェック
	 */
	@Override
	public boolean process00(CheckInfo checkInfoCurrent0, CheckInfo checkInfoNext0, Rect3d currentRect) {
		// Always returns true, even when a later stage stops early; problems surface only as
		// level-4 reports.
		process01(checkInfoCurrent0, checkInfoNext0, currentRect);
		return true;
	}
	
	//--------------------------------------------------
	/**
	 * ライセンス確認
	 */
	public void process01(CheckInfo checkInfoCurrent0, CheckInfo checkInfoNext0, Rect3d currentRect) {

		if (hasLicense == false) {
			// Level 4 is used throughout for problems and level 3 for progress information.
			landReport.report(
					4,
					menuName + " - ライセンスが設定されていません"
			);
		}
		
		process02(checkInfoCurrent0, checkInfoNext0, currentRect);
		return;
	}	
	
	//--------------------------------------------------
	/**
	 * パラメータ
	 */
	public void process02(CheckInfo checkInfoCurrent0, CheckInfo checkInfoNext0, Rect3d currentRect) {

    	// The dialog is dereferenced here, so it must already exist from processDialog or
    	// processDialogForBatch.
    	boolean flag = this.bmpPhotoClipping0Dialog.isProcessShrink0();
    	landReport.report(
    			3,
    			"縮める（比率を指定 0.01 から 0.99まで） = " + flag 
    	);
    	if (flag == true) {
    		// The ratio is only reported here; the range check that decides whether anything is
    		// scaled happens in process10.
    		double ratio = this.bmpPhotoClipping0Dialog.getProcessShrink0();
        	landReport.report(
        			3,
        			" 比率 = " + ratio
        	);
    	}
    	
    	this.appMediator.showReportLastRow();
		
    	process03(checkInfoCurrent0, checkInfoNext0, currentRect);
    	return;
	}
	
	//--------------------------------------------------
	/**
	 * process
	 */
	private void process03(CheckInfo inputCheckInfo, CheckInfo inputCopyCheckInfo, Rect3d currentRect) {
		
		// getOpenBmp and getSaveBmp serve both modes, holding file paths in file mode and folder
		// paths in folder mode.
		if (this.bmpPhotoClipping0Dialog.isFileOrFolderFile()) {
			
			String openBMPPath = this.bmpPhotoClipping0Dialog.getOpenBmp();
			if (openBMPPath == null || openBMPPath.length() == 0) {
				landReport.report(
						4,
						"入力ファイルが指定されていません" 
				);
				return;				
			}
			else {
				
				File openBMPFile = new File(openBMPPath);
				if (openBMPFile.exists() == false) {
					landReport.report(
							4,
							openBMPPath + " ファイルがありません" 
					);
					return;
				}
				else {
					if (openBMPFile.isFile() == false) {
						landReport.report(
								4,
								openBMPPath + " ファイルではありません" 
						);
						return;						
					}
					else {
						
						String saveBMPPath = this.bmpPhotoClipping0Dialog.getSaveBmp();
						if (saveBMPPath == null || saveBMPPath.length() == 0) {
							landReport.report(
									4,
									"BMP出力ファイルが指定されていません" 
							);
							return;							
						}
						else {
							
							// Appends .bmp when StringUtil does not see a bmp extension, so out
							// becomes out.bmp.
							if (StringUtil.isSameExtension(saveBMPPath, "bmp") == false) {
				        		saveBMPPath += ".bmp";
				        	}
							
							File saveBMPFile = new File(saveBMPPath);					
							process04(openBMPFile, saveBMPFile);				
							
							return;
						}
					}
				}
			}			
		}
		else {

			String openFolderPath = this.bmpPhotoClipping0Dialog.getOpenBmp();
			if (openFolderPath == null || openFolderPath.length() == 0) {
				landReport.report(
						4,
						"入力フォルダが指定されていません" 
				);
				return;	
			}
			else {
				
				File openFolderFile = new File(openFolderPath);
				if (openFolderFile.exists() == false) {
					landReport.report(
							4,
							openFolderPath + " フォルダがありません" 
					);
					return;	
				}
				else {
					if (openFolderFile.isDirectory() == false) {
						landReport.report(
								4,
								openFolderPath + " フォルダではありません" 
						);
						return;		
					}
					else {
						
						File [] listFiles = BMPFileUtil.listupBmpFile(openFolderFile, landReport);
						// Only null is treated as "no files"; an empty array would pass and the
						// loop below would run zero times.
						if (listFiles == null) {
							landReport.report(
									4,
									openFolderPath + " フォルダにBMPファイルがありません" 
							);
							return;	
						}
						else {
							
							landReport.report(
									3,
									"BMP入力フォルダ " + openFolderFile.getAbsolutePath()
							);
							
							String saveFolderPath = this.bmpPhotoClipping0Dialog.getSaveBmp();
							if (saveFolderPath == null || saveFolderPath.length() == 0) {
								landReport.report(
										4,
										"BMP出力フォルダが指定されていません" 
								);
								return;
							}
							else {
								
								File saveFolderFile = new File(saveFolderPath);
								if (saveFolderFile.exists() == false) {
									landReport.report(
											4,
											saveFolderPath + " BMP出力フォルダがありません" 
									);
									return;	
								}
								else {
									if (saveFolderFile.isDirectory() == false) {
										landReport.report(
												4,
												saveFolderPath + " フォルダではありません" 
										);
										return;		
									}
									else {
										
										landReport.report(
												3,
												"BMP出力フォルダ " + saveFolderFile.getAbsolutePath()
										);
										
										{
											// These base-class fields carry progress: the current
											// index is zero-based while the text is one-based, so
											// the third of 10 files gives index 2 and "3 / 10
											// name".
											this.measureCountAll = listFiles.length;
											for (int i = 0; i < listFiles.length; i++) {
												this.measureCountCurrent = i;
												this.measureString0 = "" + (i + 1) + " / " + listFiles.length + " " + listFiles[i].getName();
												// The output name is the input's body name plus
												// .bmp, so inputs that share a body name write to
												// the same output file.
												String saveFileName = StringUtil.getBodyName(listFiles[i].getName());
												saveFileName += ".bmp";
												File saveFile = new File(saveFolderFile, saveFileName);
												// A file that fails inside process10 only ends that
												// call, so the loop goes on to the next file.
												process04(listFiles[i], saveFile);
											}
											return;
										}									
									}
								}
							}
						}
					}
				}				
			}			
		}
	}
	
	//--------------------------------------------------
	/**
	 * process
	 */
	private void process04(File bmpFile, File bmpFileOut) {
		
		process10(bmpFile, bmpFileOut);
		return;
	}

	//--------------------------------------------------
	/**
	 * process
	 */
	private void process10(File bmpFile, File bmpFileOut) {
		
		// The ratio is read from the dialog again for every file.
		double processShrink0 = this.bmpPhotoClipping0Dialog.getProcessShrink0();
	    
	    BufferedImage bufferedImage0 = null;
	    try {
	    	bufferedImage0 = ImageIO.read(bmpFile);
	    } 
	    catch (IOException e) {
	    	ErrorLog.println(
					"BMPPhotoClipping0Action::process10 " + "error for " +
	    			bmpFile.getAbsolutePath()
			);
	    	landReport.report(
					4,
					bmpFile.getAbsolutePath() + " リードできません"
			);			
	    	return;	    	
	    }
	    // ImageIO.read returns null rather than throwing when no reader accepts the file, so both
	    // cases get the same report.
	    if (bufferedImage0 == null) {
	    	ErrorLog.println(
					"BMPPhotoClipping0Action::process10 " + "bufferedImage0 is null for " +
	    			bmpFile.getAbsolutePath()
			);
	    	landReport.report(
					4,
					bmpFile.getAbsolutePath() + " リードできません"
			);			
	    	return;	
	    } 
	    int sizeX = bufferedImage0.getWidth();
		int sizeY = bufferedImage0.getHeight();
		
		// 入力ファイルのサイズ
		landReport.reportOpen(
				bmpFile,
				"サイズ=" + sizeX + "x" + sizeY
		);				
		
		// The output is written only when shrinking succeeds; a ratio of 0 or less, or 1 or more,
		// leaves no output file at all.
		boolean save = false;
		
    	// 縮める
    	if (0.0 < processShrink0 && processShrink0 < 1.0) {
    		// The casts truncate, so 201x101 at 0.5 gives 100x50.
    		int sizeX1 = (int)(sizeX * processShrink0);
    		int sizeY1 = (int)(sizeY * processShrink0);
    		
    		Chk.wrt("BMPPhotoClipping0Action::process10 size X " + sizeX + " -> " + sizeX1);
    		Chk.wrt("BMPPhotoClipping0Action::process10 size Y " + sizeY + " -> " + sizeY1);
    		
    		// Scaling goes ahead only when both new sizes pass this check; otherwise save stays
    		// false.
    		if (sizeX1 > 0 && sizeY1 > 1) {
    			
    			BufferedImage bufferedImage1 = null;
			    bufferedImage1 = ImageUtil.createScaledBufferedImage(bufferedImage0, sizeX1, sizeY1);
			    if (bufferedImage1 != null) {
			    	
			    	Chk.wrt("BMPPhotoClipping0Action::process10 bufferedImage1 = " + bufferedImage1);
			    	
			    	// process11 draws into bufferedImage0 in place, so the original buffer becomes
			    	// the output and keeps its original size.
			    	boolean result = process11(bufferedImage0, bufferedImage1);
			    	if (result == true) {
			    		save = true;
			    	}
			    	
			    	// Only the scaled copy is released here; the original is still needed for
			    	// saving.
			    	bufferedImage1.flush();
			    }
    		}
    	}
    	
    	if (save == true) {
    		// The saved image is the modified original, not the scaled copy.
    		ImageUtil.saveImageFile(bufferedImage0, bmpFileOut, landReport);
    	}
    	bufferedImage0.flush();
	}

	//--------------------------------------------------
	/**
	 * 切り取り
	 */
	private boolean process11(BufferedImage bufferedImage0, BufferedImage bufferedImage1) {

		int sizeX0 = bufferedImage0.getWidth();
		int sizeY0 = bufferedImage0.getHeight();
	    
	    int sizeX1 = bufferedImage1.getWidth();
		int sizeY1 = bufferedImage1.getHeight();

		// Halving the spare space centres the image: 200x100 shrunk to 100x50 gives offsets 50 and
		// 25. An odd difference rounds down, so 201 wide with 100 leaves 50 columns on the left
		// and 51 on the right.
		int offsetx = (sizeX0 - sizeX1) / 2;
		int offsety = (sizeY0 - sizeY1) / 2;
		// A zero offset means the scaled image is at most one pixel smaller than the original,
		// e.g. width 3 at ratio 0.9 gives 2 and offset 0. In that case the image is still valid and
		// it is placed at the edge. Only a negative offset is rejected.
		if (offsetx < 0) {

	    	ErrorLog.println(
					"BMPPhotoClipping0Action::process11 " + "offsetX = " + offsetx
			);
			return false;
        }
		if (offsety < 0) {

	    	ErrorLog.println(
					"BMPPhotoClipping0Action::process11 " + "offsetY = " + offsety
			);
			return false;
        }

		// 背景で塗りつぶしてから縮小画像を中央に配置
		for (int j = 0; j < sizeX0; j++) {
	    	for (int k = 0; k < sizeY0; k++) {
	    		bufferedImage0.setRGB(j, k, RBG_BACKGROUND);
	    	}
		}

		for (int j = 0; j < sizeX1; j++) {
	    	for (int k = 0; k < sizeY1; k++) {
	    		// With a non-negative offset, offset plus the scaled size is at most the original
	    		// size, so every target coordinate stays inside bufferedImage0.
	    		bufferedImage0.setRGB(offsetx + j, offsety + k, bufferedImage1.getRGB(j, k));
	    	}
		}
		// A true result is what lets process10 save the image.
		return true;
	}
}
