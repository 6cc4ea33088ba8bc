/*
 * Splits the elements of every DM file in a folder into those inside a shapefile's polygons, on
 * their boundary and outside them, and saves each group to its own folder. After processDialog
 * collects the paths, process00 runs a chain: process01 reads and checks the shapefile and builds
 * its outer boundaries, and process02 validates the input and output folders. process03 then walks
 * the DM files, process04 classifies one file's elements, and process05 writes one group. The
 * outOfMemory field links process05 to the file loop, so a memory failure in any save stops every
 * later save and file.
 */
package ixdefen.main.dm;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInsideOnOutside;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

/**
 * DMメニュー「DMの要素をポリゴン内外に分割」
 */
public class DMFromFolderToFolder25Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	/**メニュー名*/
	private static final String MENU_NAME = "DMの要素をポリゴン内外に分割";
	/**ダイアログ*/
	private DMFromFolderToFolder25Dialog dmFromFolderToFolder25Dialog;
	/**メモリ不足で処理を中断したか*/
	private boolean outOfMemory;
	
	/**初期化
	 * @param hasLicense ライセンスあるか true:あり
	 * @param appMediator 
	 */
	public DMFromFolderToFolder25Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**ダイアログを表示　canselも有りうる
	 * @return true:OKが押された
	 */
	@Override
	public boolean processDialog(){
		
		//最新のライセンス状態を反映
		if (AppOpt.isLicenseOK()) hasLicense = true;
		
		// Without a license the user must confirm before continuing. The unlicensed state is later
		// passed to the writer as isNotLicense.
		if (hasLicense == false){
			if (appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、一部の要素が保存されません") == false){
				return false;
			}			
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on first use. Later calls reuse it and only
		// re-run initialize, so it is reset before each showing.
		if (dmFromFolderToFolder25Dialog == null){
			dmFromFolderToFolder25Dialog = new DMFromFolderToFolder25Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder25Dialog.initialize();
			dmFromFolderToFolder25Dialog.pack();
			dmFromFolderToFolder25Dialog.setLocationToCenter(landFrame);
		}else{
			dmFromFolderToFolder25Dialog.initialize();
		}
		dmFromFolderToFolder25Dialog.setVisible(true);
		if (dmFromFolderToFolder25Dialog.isOK() == false) return false;
		return true;
	}

	/**ダイアログの指定に従って処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSergeouka, Rect3d rect){
		// Always returns true. Failures are reported through landReport rather than through the
		// return value.
		process01(checkInfo, checkInfoSergeouka);
		return true;
	}
	
	//=======================================================================================
	//-----------------------------   以下ローカル処理   ---------------------------------------
	//=======================================================================================
	
	/**ダイアログからデータ取得し処理開始
	 * @param checkInfo
	 * @param checkInfoSergeouka
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoSergeouka){
		
		String openShp = dmFromFolderToFolder25Dialog.getOpenShp();
		// A null or empty path falls to the else branch, which reports that no shapefile was
		// given.
		if (openShp != null && openShp.length() != 0){
			File shpFile = new File(openShp);
			if (shpFile.exists() == false){
				landReport.report(4, shpFile.getAbsolutePath()+" がありません");
				return;
			}

			//シェープファイル読み込み
			SHPData shpData = 
					SHPReadUtil.readShapeFile(
							shpFile, landReport, appMediator.getLandFrame());
			if (shpData == null){
				landReport.report(4, 
						shpFile.getAbsolutePath()+" リードできません");
				return;
			}
			if (shpData.isPolygon() == false){
				landReport.report(4, 
						shpFile.getAbsolutePath()+" ポリゴンのシェープファイルではありません");
				return;
			}
			
			//シェープの自己交差チェック
			Polyline3d[] polygonLoopArray = shpData.createPolyline3dAlive();
			ArrayList<Point3d> intersectionPointList = new ArrayList<Point3d>();
			// The count runs across all loops, so checkInfo entries are numbered 1, 2, 3… over the
			// whole shapefile. With two crossings in the first loop and one in the third, they get
			// 1, 2 and 3.
			int intersectionCount = 0;
			for (int ii = 0; ii < polygonLoopArray.length; ii++){
				if (polygonLoopArray[ii].hasSelfIntersectionPolygon(
						intersectionPointList) == true){
					int pointSize = intersectionPointList.size();
					for (int jj = 0; jj < pointSize; jj++){
						Point3d point3d = intersectionPointList.get(jj);
						intersectionCount++;
						checkInfo.addInfo(intersectionCount, "シェープのポリゴンの自己交差",
								point3d, point3d);
					}
				}
			}
			// Self-intersections are only reported. Processing still continues with the same
			// polygons.
			if (intersectionCount > 0){
				landReport.report(4, 
						shpFile.getAbsolutePath()+" シェープのポリゴンに自己交差が"+
						intersectionCount+"箇所あります");
			}
			
			//シェープファイルのチェッカーを作る
			SHPDataUtil.createPolygonChecker(shpData, 0.0);
			//シェープファイルの外郭を作る
			PolygonOutside[] polygonOutsides = SHPDataUtil.createPolygonOutside(shpData);
			
			appMediator.showReportLastRow();
			
			process02(polygonOutsides, checkInfo, checkInfoSergeouka);
		}else{
			landReport.report(4, 
					"シェープファイルが指定されていません");			
		}
	}

	/**シェープ読み終わったらDM入力フォルダを開き、保存フォルダ内外側を確かめてprocess03で処理
	 * @param polygonOutsides
	 * @param checkInfo
	 * @param checkInfoSergeouka
	 */
	private void process02(PolygonOutside[] polygonOutsides,
			CheckInfo checkInfo, CheckInfo checkInfoSergeouka){

		String openDm = dmFromFolderToFolder25Dialog.getOpenDm();
		if (openDm != null && openDm.length() != 0){
			File dmFolder = new File(openDm);
			if (dmFolder.exists() == false){
				landReport.report(4, 
						openDm+" フォルダがありません");
				return;				
			}
			landReport.report(3, 
					"入力フォルダ "+dmFolder.getAbsolutePath());
			// Each of the three output folders is optional and stays null when left blank. A
			// folder that is given but does not exist aborts the whole run before any DM file is
			// read.
			File inFolder = null;
			String saveDmInside = dmFromFolderToFolder25Dialog.getSaveDmInside();
			if (saveDmInside != null && saveDmInside.length() > 0){
				inFolder = new File(saveDmInside);
				if (inFolder.exists() == false){
					landReport.report(4, 
							inFolder+" フォルダがありません");
					return;								
				}else{
					landReport.report(3, 
							"出力フォルダ 内側 "+inFolder.getAbsolutePath());
				}
			}
			File onFolder = null;
			String saveDmOn = dmFromFolderToFolder25Dialog.getSaveDmOn();
			if (saveDmOn != null && saveDmOn.length() > 0){
				onFolder = new File(saveDmOn);
				if (onFolder.exists() == false){
					landReport.report(4, 
							onFolder+" フォルダがありません");
					return;								
				}else{
					landReport.report(3, 
							"出力フォルダ 境界上 "+onFolder.getAbsolutePath());
				}
			}
			File outFolder = null;
			String saveDmOutside = dmFromFolderToFolder25Dialog.getSaveDmOutside();
			if (saveDmOutside != null && saveDmOutside.length() > 0){
				outFolder = new File(saveDmOutside);
				if (outFolder.exists() == false){
					landReport.report(4, 
							outFolder+" フォルダがありません");
					return;								
				}else{
					landReport.report(3, 
							"出力フォルダ 外側 "+outFolder.getAbsolutePath());
				}
			}
			
			process03(dmFolder, polygonOutsides, 
					inFolder, onFolder, outFolder, checkInfo, checkInfoSergeouka);
		}else{
			landReport.report(4, 
					"入力ファイルが指定されていません");
		}
	}
	
	
	/**被処理ファイル一覧を作り、一つずつを処理
	 * @param dmFolder
	 * @param polygonOutsides
	 * @param inFolder
	 * @param onFolder
	 * @param outFolder
	 * @param checkInfo
	 * @param checkInfoSerugouka
	 */
	private void process03(File dmFolder, PolygonOutside[] polygonOutsides,
			File inFolder, File onFolder, File outFolder, 
			CheckInfo checkInfo, CheckInfo checkInfoSerugouka){
		// A null result means no .dm or .kih files were found. The run ends here with that
		// message.
		File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
		if (dmFiles == null){
			landReport.report(4, 
					dmFolder.getAbsolutePath()+" に.dmあるいは.kihがありません");
			return;							
		}

		// These inherited progress fields drive the measure display. For the 2nd of 3 files,
		// measureCountCurrent is 1 and measureString0 becomes "2 / 3" followed by the file name.
		measureCountAll = dmFiles.length;					
		// The flag is kept on the action instance, so it is cleared here. Otherwise a failure in
		// an earlier run would block every save in this one.
		outOfMemory = false;
		for (int ii = 0; ii < dmFiles.length; ii++){
			measureCountCurrent = ii;
			//処理中の文字列
			measureString0 = (ii+1)+" / "+dmFiles.length
				+" "+" "+dmFiles[ii].getName();

			landReport.report(2, null);
			process04(dmFiles[ii], polygonOutsides, inFolder, onFolder, outFolder, checkInfo);
			appMediator.showReportLastRow();
			
			// The check comes after the file is fully handled. A cancel or memory failure
			// therefore finishes the current file and skips only the remaining ones.
			if (measureCanceled || outOfMemory) break;
		}
	}
	
	/**一つの被処理ファイルに対する処理
	 * @param dmFile
	 * @param polygonOutsides
	 * @param inFolder
	 * @param onFolder
	 * @param outFolder
	 * @param checkInfo
	 */
	private void process04(File dmFile, PolygonOutside[] polygonOutsides,
			File inFolder, File onFolder, File outFolder,
			CheckInfo checkInfo){
		// A file that cannot be read yields null. It is skipped with no output, and the loop moves
		// to the next file.
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) return;
		int elementCount = dmData.getElementCount();
		landReport.reportOpen(dmFile, "要素数="+Fmt.insertComma(elementCount));
		// Each list is sized to the full element count, which is the most any one group can hold,
		// so none has to grow while being filled.
		ArrayList<DMElem> dmElemListInside = new ArrayList<DMElem>(elementCount);
		ArrayList<DMElem> dmElemListOn = new ArrayList<DMElem>(elementCount);
		ArrayList<DMElem> dmElemListOutside = new ArrayList<DMElem>(elementCount);
		// Fills the three lists by position relative to the polygon boundaries. Classification
		// problems go to checkInfo.
		DMInsideOnOutside.processDmData(dmData, polygonOutsides, 
				dmElemListInside, dmElemListOn, dmElemListOutside, checkInfo);
		// Saves run in the order inside, on, outside. An out-of-memory failure in one makes the
		// later calls return at once.
		process05(dmFile, dmData, dmElemListInside, inFolder);
		process05(dmFile, dmData, dmElemListOn, onFolder);
		process05(dmFile, dmData, dmElemListOutside, outFolder);
	}
	
	/**リストの要素が0でなければ保存
	 * @param dmFile
	 * @param dmData 元のデータ
	 * @param dmElemList 書き出す要素のリスト
	 * @param outFolder 出力フォルダ 未指定ならnull
	 */
	private void process05(File dmFile, DMData dmData, 
			ArrayList<DMElem> dmElemList, File outFolder){
		// An empty group or an unselected folder writes nothing. An output folder therefore only
		// receives files that have at least one element of its group.
		if (dmElemList.isEmpty() || outFolder == null) return;
		if (outOfMemory) return;
		
		//被処理ファイルに合わせる
		DMData outputDMData = (DMData)dmData.clone();
		outputDMData.setDeleted(true);

		//書き出しのリストを作る
		DMElem[] dmElemArray = DMElemUtil.systemArraycopy(dmElemList);
		
		//レコード種別 1 で開いている線を レコード種別 2 にする
		for (int ii = 0; ii < dmElemArray.length; ii++){
			// Only DMPolylines with record type 1 that are not closed change to type 2. Closed
			// lines and other element types keep their record type.
			if (dmElemArray[ii] instanceof DMPolyline == true){
				DMPolyline polyline = (DMPolyline)dmElemArray[ii];
				if (polyline.getRecordType() == 1 && polyline.isClosed() == false){
					polyline.setRecordType(2);
				}
			}
		}
		
		for (int ii = 0; ii < dmElemArray.length; ii++){
			String dateGet = dmElemArray[ii].getDateGet();
			int preciseKind0 = dmElemArray[ii].getPreciseKind0();
			// Each element is added with its own acquisition date and precision kind, taken from
			// the element rather than from the file.
			outputDMData.addElement(dmElemArray[ii], dateGet, preciseKind0);
		}
		// The output keeps the input file's name, placed in the folder for this group.
		File dmFile2 = new File(outFolder, dmFile.getName());
		// The writer's format flags are read from the cloned data, so the output follows the
		// source file's record layout.
		boolean hasElev = outputDMData.getContourIs3DRecord();
		boolean hasPointRecord = outputDMData.getPointHasCoordRecord();
		boolean hasPointPointerRecord = outputDMData.getTypicalPointZero();
		boolean hasAttributeValueSpace = outputDMData.getAttributeValueSpace();
		DMWriter dmWriter = new DMWriter(outputDMData, hasElev, hasPointRecord,
				hasPointPointerRecord, hasAttributeValueSpace);
		dmWriter.setUp();
		try {
			boolean hasDistanceHeight = outputDMData.isFromExtendDm();
			boolean isNotLicense = !hasLicense;
			// The distance-height flag is passed as 1 or 0. When the write returns false, the save
			// report is skipped.
			if (dmWriter.writeDmFile(dmFile2.getAbsolutePath(), 
					hasDistanceHeight==true?1:0, landReport, isNotLicense) == false) return;
			int saveElementCount = outputDMData.getElementCount();
			landReport.reportSave(dmFile2, "要素数="+Fmt.insertComma(saveElementCount));
		} catch (IncorrectFormatException e) {
			// Format and parse errors are only printed. This file's group is lost, but the run
			// continues with the next group and file.
			e.printStackTrace();
		} catch (ParsingErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			// Setting the flag stops the remaining saves of this file and, through process03's
			// check, every later file. The user is warned in both the report and a dialog.
			outOfMemory = true;
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
	}
}
