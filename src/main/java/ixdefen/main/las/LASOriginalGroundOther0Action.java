/*
 * Splits the points of an original LAS file into a ground set and an other set by checking each
 * point against a point checker built from a reference ground LAS file, and writes each non-empty
 * set to its own LAS file. processDialog or processDialogForBatch must run first, because they
 * create the shared dialog from which process02 and process04 read every option and path. Control
 * then runs process00, process01 and process02, which validates input and handles either one file
 * pair or name-matched pairs from two folders. For each pair, process03 builds the checker and
 * process04 classifies and saves, while the bounding box of each file is added to the CheckInfo
 * objects.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * <p>
 * 本クラスはLASを参照LASとの差分で切り出します。
 */
public class LASOriginalGroundOther0Action extends WelraTroAction { 

	private static final long serialVersionUID = 1L;
		
	/**
	 * Used as the action name passed to the superclass, as the confirm dialog title and as the
	 * dialog title.
	 */
	private static final String MENU_NAME = "LASのオリジナルからグラウンドを引く";
		
	/**
	 * Created on the first dialog call and then reused, so settings persist between runs;
	 * process02, process04 and processSaveLas read it without a null check, so one of the dialog
	 * methods must have run before process00.
	 */
	private LASOriginalGroundOther0Dialog lasOriginalGroundOther0Dialog;

	/**
	 * コンストラクタ
	 */
	public LASOriginalGroundOther0Action(boolean batch, AppMediator appMediator) {
		super(LASOriginalGroundOther0Action.MENU_NAME, batch, appMediator);
	}

	/**
	 * ライセンスの確認
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true, never back to false, so once a license is seen it
		// stays granted for this action instance.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if(hasLicense) {
			//none
		} else {
			// Without a license the user may still continue; the flag is later passed to
			// LASWriter, and process01 logs a warning, so declining here is the only point where
			// the run stops.
			boolean goForward = appMediator.showConfirmDialog(
				LASOriginalGroundOther0Action.MENU_NAME,
				"ライセンスが設定されていないので、一部のデータが保存されません"
			);
			if(goForward) {
				//goNext
			} else {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// First call builds, packs and centres the dialog; later calls only re-run initialize on
		// the existing one, keeping its position.
		if(lasOriginalGroundOther0Dialog == null) {
			lasOriginalGroundOther0Dialog = new LASOriginalGroundOther0Dialog(
				LASOriginalGroundOther0Action.MENU_NAME,
				className, 
				null,
				appMediator
			);

			lasOriginalGroundOther0Dialog.initialize();
			lasOriginalGroundOther0Dialog.pack();
			lasOriginalGroundOther0Dialog.setLocationToCenter(landFrame);
		} else {
			lasOriginalGroundOther0Dialog.initialize();
		}
		lasOriginalGroundOther0Dialog.setVisible(true);

		//キャンセルを押したかどうかの判定
		if(lasOriginalGroundOther0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理モードのダイアログ表示<br>
	 * @param iniFile iniファイル
	 * @param landReport ログファイル出力クラス
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasOriginalGroundOther0Dialog == null) {
			lasOriginalGroundOther0Dialog = new LASOriginalGroundOther0Dialog(
				LASOriginalGroundOther0Action.MENU_NAME,
				className,
				iniFile,
				appMediator
			);
			
			lasOriginalGroundOther0Dialog.initialize();
			lasOriginalGroundOther0Dialog.pack();
			lasOriginalGroundOther0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must be pointed at the new iniFile before initialize, otherwise it
			// would keep the settings of the previous batch file.
			lasOriginalGroundOther0Dialog.updateIni(true, iniFile);
			lasOriginalGroundOther0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo groundInfo, CheckInfo originalInfo, Rect3d allRect3d) {
		// Always reports success; failures inside process02 and later are only written to
		// landReport.
		process01(groundInfo, originalInfo, allRect3d);
		return true;
	}

	public void process01(CheckInfo groundInfo, CheckInfo originalInfo, Rect3d allRect3d) {
		if(hasLicense) {
		} else {
			// Report level 4 is used for every problem in this class, level 3 for plain
			// information.
			landReport.report(4,menuName + " - " + "ライセンスが設定されていません");
		}
		process02(groundInfo, originalInfo, allRect3d);
	}

	public void process02(CheckInfo groundInfo, CheckInfo originalInfo, Rect3d allRect3d) {
		boolean processDeleteSame = lasOriginalGroundOther0Dialog.isProcessDeleteSame();
		boolean processDeleteSphere = lasOriginalGroundOther0Dialog.isProcessDeleteSphere();
		landReport.report(3,"同一XYZ座標のポイントを引く = " + processDeleteSame);
		landReport.report(3,"球内のポイントを引く = " + processDeleteSphere);

		double sphereRadius = 0.0;
		if(processDeleteSphere) {
			sphereRadius = lasOriginalGroundOther0Dialog.getSphereRadius();
			// A radius of zero or below stops the whole run, for example 0.0 gives the message
			// with "0.0" and nothing is read; the radius is checked only here, not again in
			// process04.
			if(sphereRadius > 0.0) {
				//OK
				landReport.report(3,"球の半径 = " + sphereRadius);
			} else {
				landReport.report(4,"ダイアログで指定されている半径が" + sphereRadius + "です");
				return;
			}
		}

		String openLasOriginal = lasOriginalGroundOther0Dialog.getOpenLasOriginal();
		if(openLasOriginal == null || openLasOriginal.length() == 0) {
			landReport.report(4,"対象のLASファイルが指定されていません");
			return;
		}
		
		String openLasGround = lasOriginalGroundOther0Dialog.getOpenLasGround();
		if(openLasGround == null || openLasGround.length() == 0) {
			landReport.report(4,"参照のLASファイルが指定されていません");
			return;
		}
		
		// True means two single files are processed; false means both paths are folders whose LAS
		// files are paired by name.
		boolean isFileFile = lasOriginalGroundOther0Dialog.isFileOrFolderFile();
		if(isFileFile) {
			File originalFile = new File(openLasOriginal);
			if(originalFile.exists() == false) {
				landReport.report(4,originalFile.getAbsolutePath() + "がありません");
				return;
			} else {
				// The exists check is done first so a missing path gets its own message before
				// FileFileUtil.isExistFile runs its own check and reporting.
				if(FileFileUtil.isExistFile(originalFile,landReport) == false) {
					return;
				}
			}
			
			File groundFile = new File(openLasGround);
			if(groundFile.exists() == false) {
				landReport.report(4,groundFile.getAbsolutePath() + "がありません");
				return;
			} else {
				if(FileFileUtil.isExistFile(groundFile,landReport) == false) {
					return;
				}
			}

			File saveOtherFile = null;
			String saveLasOther = lasOriginalGroundOther0Dialog.getSaveLasOther();
			// An empty output path means that set is not saved; process04 skips a null file.
			if(saveLasOther != null && saveLasOther.length() > 0) {
				// When StringUtil.isSameExtension does not report a las extension, one is
				// appended, so "out" becomes "out.las".
				if(StringUtil.isSameExtension(saveLasOther,"las") == false) {
					saveLasOther += ".las";
				}
				saveOtherFile = new File(saveLasOther);
			}
			
			File saveGroundFile = null;
			String saveLasGround = lasOriginalGroundOther0Dialog.getSaveLasGround();
			if(saveLasGround != null && saveLasGround.length() > 0) {
				if(StringUtil.isSameExtension(saveLasGround,"las") == false) {
					saveLasGround += ".las";
				}
				saveGroundFile = new File(saveLasGround);
			}
			
			process03(originalFile, groundFile, saveOtherFile, saveGroundFile, groundInfo, originalInfo);
			
		} else {
			//フォルダーとフォルダー
			File originalFolder = new File(openLasOriginal);
			if(originalFolder.exists() == false) {
				landReport.report(4,originalFolder.getAbsolutePath() + "がありません");
				return;
			}
			
			File[] originalLasArray = LASFileUtil.listupLasFiles(originalFolder, landReport); 
			// A null list from LASFileUtil.listupLasFiles ends the run; that helper is passed
			// landReport for its own message.
			if(originalLasArray == null) {
				return;
			}
			
			File groundFolder = new File(openLasGround);
			if(groundFolder.exists() == false) {
				landReport.report(4,groundFolder.getAbsolutePath() + "がありません");
				return;
			}
			
			File[] groundLasArray = LASFileUtil.listupLasFiles(groundFolder, landReport); 
			if(groundLasArray == null) {
				return;
			}

			File saveOtherFolder = null;
			String saveLasOther = lasOriginalGroundOther0Dialog.getSaveLasOther();
			// In folder mode the output folders must already exist; they are not created here.
			if(saveLasOther != null && saveLasOther.length() > 0) {
				saveOtherFolder = new File(saveLasOther);
				if(saveOtherFolder.exists() == false) {
					landReport.report(4,saveOtherFolder.getAbsolutePath() + " 出力フォルがありまえん");
					return;
				}
			}

			File saveGroundFolder = null;
			String saveLasGround = lasOriginalGroundOther0Dialog.getSaveLasGround();
			if(saveLasGround != null && saveLasGround.length() > 0) {
				saveGroundFolder = new File(saveLasGround);
				if(saveGroundFolder.exists() == false) {
					landReport.report(4,saveGroundFolder.getAbsolutePath() + " 出力フォルがありまえん");
					return;
				}
			}

			// Each original file is paired with the first ground file whose body name matches
			// ignoring case, for example "A01.las" with "a01.las"; originals without a match are
			// skipped, and both outputs are named body + ".las" in their folders.
			for(int ii=0; ii<originalLasArray.length; ii++) {
				String body = StringUtil.getBodyName(originalLasArray[ii].getName());
				for(int jj=0; jj<groundLasArray.length; jj++) {
					String body2 = StringUtil.getBodyName(groundLasArray[jj].getName());
					if(body.compareToIgnoreCase(body2) == 0) {
						File saveOtherFile = null;
						if(saveOtherFolder != null) {
							saveOtherFile = new File(saveOtherFolder,body + ".las");
						}
						File saveGroundFile = null;
						if(saveGroundFolder != null) {
							saveGroundFile = new File(saveGroundFolder,body + ".las");
						}
						process03(originalLasArray[ii], groundLasArray[jj], 
								saveOtherFile, saveGroundFile, 
								groundInfo, originalInfo);
						// Stops at the first match so one original file is processed at most once
						// even if several ground files share the body name.
						break;
					}
				}
			}
			
		}
	}

	/**
	 * 
	 * @param originalFile
	 * @param groundFile
	 * @param groundInfo
	 * @param originalInfo
	 */
	public void process03(File originalFile, File groundFile, 
			File saveOtherFile, File saveGroundFile, 
			CheckInfo groundInfo, CheckInfo originalInfo)
	{
		//参照ファイル作成
		double minimumDistance = 1.0D; 
		// The checker holds the reference ground points that each original point is looked up in;
		// a null result ends work on this pair only, so in folder mode the loop goes on with the
		// next file.
		PointChecker groundChecker = LASReaderUtil.createPointChecker(groundFile,minimumDistance,landReport,this,appMediator.getLandFrame());
		if(groundChecker == null) {
			return;
		}

		{
			Rect3d groundRect3d = groundChecker.getRect3d();
			if(groundRect3d != null) {
				Polyline3d addPolyline = groundRect3d.createPolyline3dBox1();
				Point3d center = groundRect3d.createPoint3d();
				String addErrorMessage = "グラウンドのLAS全体の範囲　" + groundFile.getName();
				// Every ground range is added with the fixed index 1, while original ranges get an
				// increasing index in process04.
				groundInfo.addInfo(1,addErrorMessage,addPolyline,center,addPolyline);
			}
		}
		
		process04(originalFile, groundChecker, saveOtherFile, saveGroundFile, groundInfo, originalInfo);
	}

	/**
	 * 
	 * @param originalFile
	 * @param groundChecker
	 * @param groundInfo
	 * @param originalInfo
	 */
	public void process04(File originalFile, PointChecker groundChecker, 
			File saveOtherFile, File saveGroundFile, 
			CheckInfo groundInfo, CheckInfo originalInfo)
	{		
		//point
		LASData lasData = LASReaderUtil.readLasFile(originalFile, null, landReport, false,appMediator.getLandFrame());
		// A failed read ends work on this file only; Chk.wrt logs the path.
		if(lasData == null) {
			Chk.wrt("LASMergeLasToLasAction::process04 for " + originalFile.getAbsolutePath());
			return;
		}

		{
			Rect3d originalRect3d = lasData.getRect3d();
			if(originalRect3d != null) {
				Polyline3d addPolyline = originalRect3d.createPolyline3dBox1();
				Point3d center = originalRect3d.createPoint3d();
				String addErrorMessage = "オリジナルのLASの範囲 " + originalFile.getName();
				// The shared counter gives each original range its own index across all files of
				// one run.
				consecutiveConfirm++;
				originalInfo.addInfo(consecutiveConfirm,addErrorMessage,addPolyline,center,addPolyline);
			}
		}
		
		// Options are read again from the dialog, so it must still hold the values that process02
		// validated.
		boolean processDeleteSame = lasOriginalGroundOther0Dialog.isProcessDeleteSame();
		boolean processDeleteSphere = lasOriginalGroundOther0Dialog.isProcessDeleteSphere();
		double sphereRadius = 0.0D;
		if(processDeleteSphere) {
			sphereRadius = lasOriginalGroundOther0Dialog.getSphereRadius();
		}


		
		LASPoint[] originalLasPoint = lasData.getLasPoint();

		// Both lists are sized to the full point count because either one may receive every point.
		ArrayList<LASPoint> arrayListGround = new ArrayList<LASPoint>(originalLasPoint.length);
		ArrayList<LASPoint> arrayListOther = new ArrayList<LASPoint>(originalLasPoint.length);

		for(int ii=0; ii<originalLasPoint.length; ii++) {
			// A non-null result puts the point in the ground set directly; only points without a
			// match go on to the option checks.
			Point3d point = groundChecker.searchPoint(originalLasPoint[ii].x,originalLasPoint[ii].y,originalLasPoint[ii].z);
			if(point != null) {
				arrayListGround.add(originalLasPoint[ii]);
			} else {
				// With the same-coordinate option, every point without a match is other; the
				// sphere option is then not used even when also set.
				if(processDeleteSame) {
					arrayListOther.add(originalLasPoint[ii]);
				} else if(processDeleteSphere) {
					// With the sphere option, a point without an exact match still counts as
					// ground when isInSphere reports it within sphereRadius of the ground points.
					boolean isInSphere = groundChecker.isInSphere(
						originalLasPoint[ii].x,
						originalLasPoint[ii].y,
						originalLasPoint[ii].z,
						sphereRadius,
						true
					);
					if(isInSphere) {
						arrayListGround.add(originalLasPoint[ii]);
					} else {
						arrayListOther.add(originalLasPoint[ii]);
					}
				} else {
					ErrorLog.println("LASOriginalGroundOther0Action::process04 unknown");
				}
			}
		}
		Chk.wrt("LASMergeLasToLasAction::process04 arrayListOther.size = " + Fmt.insertComma(arrayListOther.size()));
		Chk.wrt("LASMergeLasToLasAction::process04 arrayListGround.size = " + Fmt.insertComma(arrayListGround.size()));

		//save Other
		{
			if(saveOtherFile != null) {
				// An empty set writes no file, so an existing file at that path is left as it is.
				if(arrayListOther.size() > 0) {
					LASPoint[] newLasPoint = LASPointUtil.systemArraycopy(arrayListOther);
					String message = "点数=" + Fmt.insertComma(newLasPoint.length);
					LASHeader originalLasHeader = lasData.getLasHeader();
					processSaveLas(newLasPoint,originalLasHeader,saveOtherFile,message);
				}
			}
		}
		//save Ground
		{
			if(saveGroundFile != null) {
				if(arrayListGround.size() > 0) {
					LASPoint[] newLasPoint = LASPointUtil.systemArraycopy(arrayListGround);
					String message = "点数=" + Fmt.insertComma(newLasPoint.length);
					LASHeader originalLasHeader = lasData.getLasHeader();
					processSaveLas(newLasPoint,originalLasHeader,saveGroundFile,message);
				}
			}
		}

	}
	
	/**
	 * ポイントデータを保存
	 * 
	 * @param lasPoint　ポイントデーターの配列
	 * @param originalLasHeader　LASヘッダ
	 * @param saveFile　保存するファイル
	 * @param message　保存の報告に表示する文字列
	 */
	private void processSaveLas(LASPoint[] lasPoint, LASHeader originalLasHeader, File saveFile, String message) {
		//保存
		byte[] generationSoftware0 = null;
		// The generation software field of the source header is copied only when that dialog
		// option is on; otherwise null is passed to the writer.
		boolean hasOpenSoftware = lasOriginalGroundOther0Dialog.isGenerationSoftwareOpen();
		if(hasOpenSoftware) {
			generationSoftware0 = originalLasHeader.getGenerationSoftware0();
		}

		long fileSourceID = 0L;
		char[] projectID1 = null;
		// The variable length records and point format ID are taken from the source header, so
		// each output keeps the layout of its original file.
		long numberOfVariableLengthRecord = originalLasHeader.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord = originalLasHeader.getVariableLengthRecord();
		int pointDataFormatID1 = originalLasHeader.getPointDataFormatID1();

		// Set before the write so the progress display, which receives this action as the last
		// argument, can name the file being saved.
		measureString0 = "保存 " + saveFile.getAbsolutePath();
		
		LASWriter lasWriter = new LASWriter();
		int reportStatus = lasWriter.saveLasFile1(
			originalLasHeader,
			lasPoint,
			generationSoftware0,
			numberOfVariableLengthRecord,
			pointDataFormatID1,
			variableLengthRecord,
			saveFile,
			hasLicense,
			this
		);
		// Only a positive status adds the save entry with the point count to the report; the last
		// report row is shown in either case.
		if(reportStatus > 0) {
			//OK
			landReport.reportSave(saveFile,message);
		}
		appMediator.showReportLastRow();
	}

}
