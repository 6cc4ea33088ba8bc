/*
 * Rotates the direction (E6) elements whose class code is in a chosen list by an angle from a
 * dialog, for every file in an input folder, and saves each readable file under its own name in an
 * output folder. processDialog handles the license and shows the reused dialog. process00 passes
 * through process01 to process02, which validates the folders and codes and reports the settings,
 * then to process03, which loops with progress, and finally to process04 for each file. Each
 * matched element's polylines are added to the first CheckInfo before rotation and to the second
 * after, with the same number, so the two states can be compared. hasLicense is shared with the
 * save step and decides what DMWriteUtil is told.
 */
package ixdefen.main.dm;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * フォルダ内の.DMの方向(E6)を回転して出力フォルダに保存する機能
 * 
 */
public class DMFromFolderToFolder20Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "\u65b9\u5411(E6)\u3092\u56de\u8ee2";

	private DMFromFolderToFolder20Dialog dmFromFolderToFolder20Dialog;

	public DMFromFolderToFolder20Action(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here; without a license the user may still go on
		// after confirming, and the flag stays false for the later save.
		if (AppOpt.isLicenseOK()) hasLicense = true;
		if (!hasLicense)
		{	
			boolean yesOrNo = appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093");
			if (!yesOrNo) return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created and placed once, and after that only initialize is re-run on the
		// same window.
		if (dmFromFolderToFolder20Dialog == null) 
		{	
			dmFromFolderToFolder20Dialog = new DMFromFolderToFolder20Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder20Dialog.initialize();
			dmFromFolderToFolder20Dialog.pack();
			dmFromFolderToFolder20Dialog.setLocationToCenter(landFrame);
		}
		else
		{	dmFromFolderToFolder20Dialog.initialize();
		}
		dmFromFolderToFolder20Dialog.setVisible(true);
		// No paths are checked at this point; process02 validates them after the dialog closes.
		if (!dmFromFolderToFolder20Dialog.isOK()) return false;
		return true;
	}

	@Override
	public boolean process00(CheckInfo ci1, CheckInfo ci2, Rect3d enlargeRect) {
		// Always returns true, even when process02 stops on a warning.
		process01(ci1, ci2, enlargeRect);
		return true;
	}

	/**
	 * 
	 * @param rightInfo 回転前の方向(E6)
	 * @param leftInfo 回転後の方向(E6)
	 */
	private void process01(CheckInfo rightInfo, CheckInfo leftInfo, Rect3d enlargeRect) {
		
		process02(rightInfo, leftInfo);
		
	}
	
	/**
	 * 入力・出力フォルダと分類コードを確認し、設定内容をレポートしてから回転する
	 */
	private void process02(CheckInfo rightInfo, CheckInfo leftInfo)
	{
		String openDm = dmFromFolderToFolder20Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0)
		{
			appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File inputDirectory = new File(openDm);
		if (!inputDirectory.exists())
		{
			appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093 " + openDm);
			return;
		}

		// The folder is listed before the class codes and output folder are checked, so an empty
		// input is reported first.
		File[] dmFileArray = DMFileUtil.listupDmFiles(inputDirectory, landReport);
		if (dmFileArray == null)
		{
			String mess = inputDirectory.getAbsolutePath() + "\u306b.dm\u3042\u308b\u3044\u306f.kih\u304c\u3042\u308a\u307e\u305b\u3093";
			landReport.report(4, mess);
			return;
		}
		
		int[] classCodes = dmFromFolderToFolder20Dialog.getClassCodes();
		// Only null stops here; an empty array passes, no element then matches, and files are
		// saved unrotated.
		if (classCodes == null)
		{
			appMediator.showWarningDialog("\u5206\u985e\u30b3\u30fc\u30c9\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		String saveDm = dmFromFolderToFolder20Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0)
		{
			appMediator.showWarningDialog("\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		File outputDirectory = new File(saveDm);
		if (!outputDirectory.exists())
		{
			appMediator.showWarningDialog("\u51fa\u30d5\u30a9\u30eb\u30c0\u304c\u6709\u308a\u307e\u305b\u3093" + outputDirectory);
			return;
		}

		landReport.report(3, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 " + inputDirectory.getAbsolutePath());
		landReport.report(3, "\u5206\u985e\u30b3\u30fc\u30c9");
		for (int i = 0; i < classCodes.length; i++)
		{
			// Each chosen code is reported together with its name from DMInfo.
			String className = DMInfo.getCodeName(classCodes[i], true, true);
			String mess = " " + classCodes[i] + " " + className;
			landReport.report(3, mess);
		}
		double rotateAngleDegree = dmFromFolderToFolder20Dialog.getRotateAngleDegree();
		landReport.report(3, "\u56de\u8ee2\u89d2\u5ea6 = " + rotateAngleDegree);
		landReport.report(3, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 " + outputDirectory.getAbsolutePath());
		
		
		process03(dmFileArray, classCodes, rotateAngleDegree, outputDirectory, rightInfo, leftInfo);
	}
	
	/**
	 * 
	 * @param dmFileArray
	 * @param outfolder
	 */
	private void process03(File[] dmFileArray, int[] classCodes, double rotateAngleDegree, File outfolder, CheckInfo rightInfo, CheckInfo leftInfo)
	{
		// measureCountCurrent is zero-based while the label is one-based, for example "3 / 10
		// a.dm" when i = 2.
		measureCountAll = dmFileArray.length;
		for (int i = 0; i < dmFileArray.length; i++)
		{
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + dmFileArray.length + " " + " " + dmFileArray[i].getName();
			landReport.report(2, null);
			
			process04(dmFileArray[i], classCodes, rotateAngleDegree,  outfolder, rightInfo, leftInfo);
			// Cancellation is checked only between files, so the current file always finishes.
			if (measureCanceled) break;
		}
	}
	
	/**
	 * 
	 * @param dmFile
	 */
	private void process04(File dmFile, int[] classCodes, double rotateAngleDegree, File outfolder,CheckInfo rightInfo, CheckInfo leftInfo)
	{
		Chk.wrt("DMFromFolderToFolder20Action::process04 fileName " + dmFile.getName());
		
		// An unreadable file is reported at level 4 and skipped, with no output written.
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) 
		{
			landReport.report(4, dmFile.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");
			return;
		}
		DMDirection[] dmDirectionArray = dmData.getDmDirectionArray();
		// A null direction array is reported as a count of 0.
		String mess = "\u65b9\u5411(E6)\u306e\u8981\u7d20\u6570=" + Fmt.insertComma(dmDirectionArray == null ? 0 : dmDirectionArray.length);
		landReport.reportOpen(dmFile, mess);
		
		// The dialog's degrees become radians for rotateAny, for example 90 gives about 1.5708.
		double rotateAngleRadian = Math.toRadians(rotateAngleDegree);

		if (dmDirectionArray != null && dmDirectionArray.length > 0)
		{
			int rotateCount = 0;
			if (dmDirectionArray != null)
			{
				for (int i = 0; i < dmDirectionArray.length; i++)
				{
					int classCode = dmDirectionArray[i].getClassCode();
					boolean exist = false;
					// A linear search with break means an element is rotated once, even if its
					// code appears twice in the list.
					for (int j = 0; j < classCodes.length; j++)
					{
						if (classCode == classCodes[j])
						{
							exist = true;
							break;
						}
					}
					if (exist)
					{
						// Before
						{
							// This snapshot must come before rotateAny, because the block below
							// re-creates the polylines from the same element to show the rotated
							// state.
							Polyline3d[] polyline3dArray = dmDirectionArray[i].createPolyline3d();
							if (polyline3dArray != null)
							{
								for (int j = 0; j < polyline3dArray.length; j++)
								{
									Point3d firstPoint = polyline3dArray[j].getFirstPoint();
									// Entries are numbered rotateCount + 1, so the nth rotated
									// element gets number n in both infos; an element with several
									// polylines adds several entries under that number.
									rightInfo.addInfo(
											rotateCount + 1,
											dmFile.getName() + 
												" \u5206\u985e\u30b3\u30fc\u30c9=" + dmDirectionArray[i].getClassCode()+
												" \u89d2\u5ea6=" + dmDirectionArray[i].getAngleDegree()
												,
												polyline3dArray[j],
												firstPoint , 
												polyline3dArray[j]);
								}
								
							}
						}
						
						// Rotate
						dmDirectionArray[i].rotateAny(rotateAngleRadian);
						
						// After
						{
							Polyline3d[] polyline3dArray = dmDirectionArray[i].createPolyline3d();
							if (polyline3dArray != null)
							{
								for (int j = 0; j < polyline3dArray.length; j++)
								{
									Point3d firstPoint = polyline3dArray[j].getFirstPoint();
									leftInfo.addInfo(
											rotateCount + 1,
											dmFile.getName() + 
												" \u5206\u985e\u30b3\u30fc\u30c9=" + dmDirectionArray[i].getClassCode()+
												" \u89d2\u5ea6=" + dmDirectionArray[i].getAngleDegree()
												,
												polyline3dArray[j],
												firstPoint,
												polyline3dArray[j]);
								}
							}
						}
						// Counts rotated elements, not polylines.
						rotateCount++;
					}
				}
			}
			landReport.report(3, "\u56de\u8ee2\u3057\u305f\u65b9\u5411(E6)\u306e\u6570 = " + Fmt.insertComma(rotateCount));
		}
		
		{
			// The save runs for every file that was read, even when nothing matched, so each
			// readable input gets an output copy.
			File saveFile = new File(outfolder,dmFile.getName());
			DMWriteUtil.saveDmfile(dmData, saveFile, hasLicense, landReport);
		}
	}
}
