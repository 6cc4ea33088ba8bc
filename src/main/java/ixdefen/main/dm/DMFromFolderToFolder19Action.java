/*
 * Merges DM files: each main DM file is read, the elements of its reference DM files are moved
 * into it, and the result is regrouped, sorted and written to a new DM file. processDialog must
 * run first, since every path and option later read in processInputs comes from the dialog it
 * shows. process00 hands off to processInputs, which runs processDmData on each main file.
 * processDmData calls processSubData and processSubFile to do the merge, then writes the file. The
 * fields consecutiveChecked and consecutiveConfirm number the entries added to the read-check and
 * written-confirm CheckInfo lists.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

public class DMFromFolderToFolder19Action extends WelraTroAction {

	private static final long serialVersionUID=1L;

	private static final String MENU_NAME="複数のDMを1ファイルへ";
	
	/**
	 * Passed as the same unit for both X and Y when the sheet rectangle is expanded to fit the
	 * merged elements.
	 */
	private static final double EXPAND_ROUND_UNIT_1=1.;

	private DMFromFolderToFolder19Dialog dmFromFolderToFolder19Dialog;

	public DMFromFolderToFolder19Action(boolean isEnabled,AppMediator appMediator) {
	
		super(MENU_NAME,isEnabled,appMediator);
	}

	@Override
	public boolean processDialog() {

		// This code only ever sets hasLicense to true, never back to false, so once a check passes
		// it holds for later runs of this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense=true;
		}
		if (!hasLicense) {
			// Without a license the user may still go on; the missing license later reaches the
			// writer as licenseEmpty.
			if (!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部の要素を出力しません")) {
				return false;
			}
		}

		LandFrame landFrame=appMediator.getLandFrame();

		// The dialog is created once and reused; pack and centering happen only on creation, while
		// initialize runs on every call.
		if (dmFromFolderToFolder19Dialog==null) {
			dmFromFolderToFolder19Dialog=new DMFromFolderToFolder19Dialog(MENU_NAME,appMediator);
			dmFromFolderToFolder19Dialog.initialize();
			dmFromFolderToFolder19Dialog.pack();
			dmFromFolderToFolder19Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder19Dialog.initialize();
		}
		dmFromFolderToFolder19Dialog.setVisible(true);
		
		// The dialog result is read as soon as setVisible returns, and a result other than OK
		// returns false.
		if (!dmFromFolderToFolder19Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	@Override
	public boolean process00(CheckInfo ci,CheckInfo confirmInfo,GeoStateEdit geoStateEdit) {

		// Always returns true; failures for each file are only reported through landReport.
		processInputs(ci,confirmInfo);
		
		return true;
	}


	private void processInputs(CheckInfo ci,CheckInfo confirmInfo) {

		boolean fromFolder=dmFromFolderToFolder19Dialog.isFileOrFolderFile();
		DMWriterOption option=dmFromFolderToFolder19Dialog.getDmWriterOption();

		// 入力フォルダのDMを1件ずつ出力フォルダへ
		if (!fromFolder) {

			String folder=dmFromFolderToFolder19Dialog.getOpenDmTar();
			if (folder==null || folder.length()==0) {
				landReport.report(4,"対象の入力フォルダが指定されていません");
				return;
			}
			File sourceFolder=new File(folder);
			if (!sourceFolder.exists()) {
				landReport.report(4,sourceFolder.getAbsolutePath()+" フォルダがありません");
				return;
			}

			// DMフォルダからリストアップする
			File[] listFiles=DMFileUtil.listupDmFiles(sourceFolder,landReport);

			// Only a null list stops here; an empty array just runs the loop below zero times.
			if (listFiles==null) {
				landReport.report(4,sourceFolder.getAbsolutePath()+" DMファイルがありません");
				return;
			}

			File[] refs=dmFromFolderToFolder19Dialog.getOpenDmRef();

			// 出力フォルダ
			String outFolder=dmFromFolderToFolder19Dialog.getSaveDmTar();
			if (outFolder==null || outFolder.length()==0) {
				landReport.report(4,"対象の出力フォルダが指定されていません");
				return;
			}
			File tar=new File(outFolder);
			if (!tar.exists()) {
				landReport.report(4,tar.getAbsolutePath()+" 対象の出力フォルダがありません");
				return;
			}
			if (!tar.isDirectory()) {
				landReport.report(4,tar.getAbsolutePath()+" 対象の出力フォルダが、フォルダではありません");
				return;
			}

			// 件数を設定
			measureCountAll=listFiles.length;
			// measureCountCurrent is zero-based and the text is one-based, so the second of 5
			// files shows "2 / 5 name".
			for (int i=0;i<listFiles.length;i++) {
				measureCountCurrent=i;
				measureString0=(i+1)+" / "+listFiles.length + " "+listFiles[i].getName();
				String nameOnly=listFiles[i].getName();
				File[] refs2=null;
				if (refs!=null) {
					// Each reference folder adds the file with the same name as this input, if it
					// exists; refs2 stays null when none match, so no merge is done.
					ArrayList<File> sub=new ArrayList<File>(refs.length);
					// 追加
					for (int j=0;j<refs.length;j++) {
						File f=new File(refs[j],nameOnly);
						if (f.exists()) {
							sub.add(f);
						}
					}
					if (!sub.isEmpty()) {
						// toArray gives an Object[], so the entries are copied into a File[] of
						// the same length.
						Object[] objs=sub.toArray();
						refs2=new File[objs.length];
						System.arraycopy(objs,0,refs2,0,objs.length);
					}
				}
				// 出力ファイル
				File outFile=new File(tar,nameOnly);
	
				landReport.report(3,"入力  "+listFiles[i].getAbsolutePath());
				if (refs2!=null) {
					for (int j=0;j<refs2.length;j++) {
						landReport.report(3,"追加  "+refs2[j].getAbsolutePath());
					}
				}
				landReport.report(3,"出力 "+outFile.getAbsolutePath());
				landReport.report(2,"");
				processDmData(listFiles[i],refs2,option,outFile,ci,confirmInfo);
				landReport.report(2,"");
			}
		
		} else {

			String file=dmFromFolderToFolder19Dialog.getOpenDmTar();
			if (file==null || file.length()==0) {
				landReport.report(4,"対象の入力ファイルが指定されていません");
				return;
			}
			File sourceDm=new File(file);
			if (!sourceDm.exists()) {
				landReport.report(4,sourceDm.getAbsolutePath()+" ありません");
				return;
			}
			File[] refs=dmFromFolderToFolder19Dialog.getOpenDmRef();
			// In file mode the output path is used as a file path and is only checked for being
			// non-empty; the reference files are used as chosen, without name matching.
			File tar=null;
			String outFolder=dmFromFolderToFolder19Dialog.getSaveDmTar();
			if (outFolder!=null && outFolder.length()>0) {
				tar=new File(outFolder);
			}
			if (tar==null) {
				landReport.report(4,"出力ファイルが指定されていません");
				return;
			}

			landReport.report(3,"入力  "+sourceDm.getAbsolutePath());
			if (refs!=null) {
				for (int i=0;i<refs.length;i++) {
					landReport.report(3,"追加  "+refs[i].getAbsolutePath());
				}
			}
			landReport.report(3,"出力 "+tar.getAbsolutePath());
			landReport.report(2,"");
			processDmData(sourceDm,refs,option,tar,ci,confirmInfo);
		}
		
		// Reached only when neither branch returned early.
		appMediator.showReportLastRow();
	}
	private void processDmData(File fileIn,File[] filesRef,DMWriterOption option,File fileOut,CheckInfo ci,
			CheckInfo confirmInfo) {

		// Both counters restart for each main file, so in folder mode the numbering in the
		// CheckInfo lists starts again at 1 for each input.
		consecutiveChecked=0;
		consecutiveConfirm=0;
		
		// 本体読込
		DMData dmData=DMReadAction.createDmData(fileIn,appMediator);
		// A file that cannot be read is skipped; in folder mode the loop goes on with the next
		// file.
		if (dmData==null) {
			return;
		}
		int countCurrentRead=dmData.getElementCount();
		landReport.reportOpen(fileIn,"要素数="+Fmt.insertComma(countCurrentRead));
		// 要素の範囲
		Rect2d bounding=dmData.getBounding2D();
		// With a null or invalid bounding box no check entry is added and the counter is not
		// raised.
		if (bounding!=null && bounding.isValid()) {
			Polyline3d polyline3d=bounding.createPolyline3d();
			Point3d point3d=bounding.createPoint3d();
			consecutiveChecked++;
			ci.addInfo(consecutiveChecked,dmData.getFileName()+" 要素数="+Fmt.insertComma(countCurrentRead),polyline3d,point3d,
					polyline3d);
		}
		
		// サブ
		if (filesRef!=null) {
			processSubData(dmData,filesRef,ci);
		}
		// 要素
		Rect2d bounding2D=dmData.getBounding2D();
		landReport.report(3,"要素全体の範囲 東西 "+bounding2D.minX+" "+bounding2D.maxX);
		landReport.report(3,"要素全体の範囲 南北 "+bounding2D.minY+" "+bounding2D.maxY);

		// DM全体のsheetRectをDM要素の領域に合わせる
		if (dmFromFolderToFolder19Dialog.isChangeSheetRect()) {

			// Expands the rectangle in place, and that same object then becomes the sheet
			// rectangle.
			bounding2D.expandRoundXy(EXPAND_ROUND_UNIT_1,EXPAND_ROUND_UNIT_1);
			landReport.report(3,"DMに記録する範囲 東西 "+bounding2D.minX+" "+bounding2D.maxX);
			landReport.report(3,"DMに記録する範囲 南北 "+bounding2D.minY+" "+bounding2D.maxY);
			// 設定
			dmData.changeSheetRect(bounding2D);
		}

		// 並び
		dmData.moveToProperGroup();
		// 順序
		dmData.sortByClassCode();
		dmData.sortByGroupCode();

		// 3D
		boolean contourIs3DRecord=dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord=dmData.getPointHasCoordRecord();
		boolean zeroFlagTypicalPoint=dmData.getTypicalPointZero();
		boolean space=dmData.getAttributeValueSpace();

		DMWriter dmWriter=new DMWriter(dmData,contourIs3DRecord,pointHasCoordRecord,zeroFlagTypicalPoint,space);
		// setUp runs before writeDmFile.
		dmWriter.setUp();

		try {
			// 拡張DMの場合
			int extendFlag=0;
			// The flag is 1 for data read from an extended DM and 0 otherwise.
			if (dmData.isFromExtendDm()) {
				extendFlag=1;
			}
			// ライセンスなし
			boolean licenseEmpty=!hasLicense;

			// メインルーチン
			boolean success=dmWriter.writeDmFile(fileOut.getAbsolutePath(),extendFlag,option,landReport,licenseEmpty);
			// On failure there is no save report and no confirm entry.
			if (!success) {
				return;
			}
			// 件数など 結果はDMDataに入っている
			int countCurrent=dmData.getElementCount();
			landReport.reportSave(fileOut,"要素数="+Fmt.insertComma(countCurrent));
			Rect2d bounding2D2=dmData.getBounding2D();
			if (bounding2D2!=null && bounding2D2.isValid()) {
				Polyline3d polyline3d=bounding2D2.createPolyline3d();
				Point3d point3d=bounding2D2.createPoint3d();
				consecutiveConfirm++;
				confirmInfo.addInfo(consecutiveConfirm,dmData.getFileName()+" 要素数="+Fmt.insertComma(countCurrent),
						polyline3d,point3d,polyline3d);
			}
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
		} catch (ParsingErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Memory exhaustion ends only this file: it is reported and a warning dialog is shown,
			// and in folder mode the loop goes on.
			System.gc();
			String message="メモリ不足で処理を中断しました";
			landReport.report(4,message);
			landReport.report(2,null);
			appMediator.showWarningDialog(message);
			return;
		}
	}
	// サブ要素
	private void processSubData(DMData topData,File[] sub2dFiles,CheckInfo ci) {

		for (int i=0;i<sub2dFiles.length;i++) {
			processSubFile(topData,sub2dFiles[i],ci);
		}
	}
	/**
	 * A reference file that cannot be read is skipped without affecting the others. Its check
	 * entry continues the main file's numbering, and then all of its elements are moved into
	 * topData.
	 */
	private void processSubFile(DMData topData,File subFile,CheckInfo ci) {

		DMData subData=DMReadAction.createDmData(subFile,appMediator);
		if (subData==null) {
			return;
		}

		int countRef=subData.getElementCount();
		landReport.reportOpen(subFile,"要素数="+Fmt.insertComma(countRef));
		// 要素範囲 読込の確認用
		Rect2d bounding=subData.getBounding2D();
		if (bounding!=null && bounding.isValid()) {
			Polyline3d polyline3d=bounding.createPolyline3d();
			Point3d point3d=bounding.createPoint3d();
			consecutiveChecked++;
			ci.addInfo(consecutiveChecked,subData.getFileName()+" 要素数="+Fmt.insertComma(countRef),polyline3d,point3d,
					polyline3d);
		}
		// 移動
		topData.moveAllElement(subData);
	}
}
