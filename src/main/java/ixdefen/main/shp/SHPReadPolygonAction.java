/*
 * Reads Polygon and PolygonZ shapefiles chosen in a file chooser and adds each one to the scene
 * and data lists of the application. processDialog builds the chooser once, with
 * SHPReadPolygonPanel as its accessory, and records the chosen folder. process00 then runs a
 * chain: process01 sorts files from folders, process02 loops with progress and cancel, process03
 * checks the shape type, process04 reads the file, and processShpData displays and registers it.
 * The constructor's menu name picks one of three variants, which differ in the folder key.
 * Progress, cancel state and reporting use the inherited measureCountAll, measureCountCurrent,
 * measureCanceled and landReport fields.
 */
package ixdefen.main.shp;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPIniUtil;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataProcess;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

public class SHPReadPolygonAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_OPEN_0    = "開く シェープファイル(ポリゴン)";
	public static final String MENU_NAME_OPEN_1    = "開く シェープファイル(ポリゴン)1";
	public static final String MENU_NAME_OPEN_2    = "開く シェープファイル(ポリゴン)2";

	private static final int MENU_TYPE_OPEN_0    = 0;
	private static final int MENU_TYPE_OPEN_1    = 1;
	private static final int MENU_TYPE_OPEN_2    = 2;

	// basic
	private String menuName;
	/**
	 * Picks the folder key 210, 211 or 212 and is also passed on to processShpData.
	 */
	private int menuType;
	
	// components
	private JFileChooser jFileChooser;
	private SHPReadPolygonPanel shpReadPolygonPanel;

	//**********************************************
	// constructor
	//**********************************************

	public SHPReadPolygonAction(String name, AppMediator appMediator){
		super(name, appMediator);
		menuName = name;
		
		// Names are matched exactly; any name other than the two numbered ones falls back to type
		// 0.
		if(name.compareTo(MENU_NAME_OPEN_1) == 0){
			menuType = MENU_TYPE_OPEN_1;
		}
		else if(name.compareTo(MENU_NAME_OPEN_2) == 0){
			menuType = MENU_TYPE_OPEN_2;
		}
		else{
			menuType = MENU_TYPE_OPEN_0;
		}

	}

	// ファイルダイアログ
	@Override
	public boolean processDialog(){

		// dialog
		if(null == jFileChooser){
			
			// shpReadPolygonPanel
			shpReadPolygonPanel = new SHPReadPolygonPanel(menuName, appMediator);
			
			// file chooser dialog
			jFileChooser = new JFileChooser();
			
			// The chooser and its panel are created only on the first call and reused afterwards,
			// so later openings keep their state.
			jFileChooser.setAccessory(shpReadPolygonPanel);
			
		    //マルチセレクションを可能にする
		    jFileChooser.setMultiSelectionEnabled(true);
		    
			//ファイル選択モードの設定
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		    
			//拡張子でフィルタするように設定する
			jFileChooser.setFileFilter(new SHPFileFilter());
		    
			// The starting folder is looked up with a key that differs per menu variant, the same
			// key that setDirectory uses below to record the choice.
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			switch(menuType){
			case MENU_TYPE_OPEN_1 : LastFolder.updateCurrentDirectory(jFileChooser, 211); break;
			case MENU_TYPE_OPEN_2 : LastFolder.updateCurrentDirectory(jFileChooser, 212); break;
			default               : LastFolder.updateCurrentDirectory(jFileChooser, 210); break;
			}

		}
		
		// open dialog
		LandFrame landFrame = appMediator.getLandFrame();
		// Cancel, or an empty selection below, returns false before the panel settings are saved
		// or the folder is recorded.
		if(jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION){
			return false;
		}
		
		// selected file
		File selectedFile = jFileChooser.getSelectedFile();
		
		if(selectedFile == null){
			return false;
		}
		
		// update ini by values of dialog
		shpReadPolygonPanel.updateIni(false);
		
		// directory log
		switch(menuType){
		case MENU_TYPE_OPEN_1 : (appMediator).setDirectory(selectedFile, 211, null); break;
		case MENU_TYPE_OPEN_2 : (appMediator).setDirectory(selectedFile, 212, null); break;
		default               : (appMediator).setDirectory(selectedFile, 210, null); break;
		}
		
		return true;

	}

	//*****************************************************************************
	// 実行
	//*****************************************************************************

	@Override
	public boolean process00(CheckInfo geoRefCheckInfo, CheckInfo refCoordCheckInfo, Rect3d box){
		// Always returns true; the outcome is reported through landReport in process01 instead.
		process01(geoRefCheckInfo, refCoordCheckInfo, box);
		return true;
	}

	//*****************************************************************************
	// 途中処理
	//*****************************************************************************

	public void process01(
		CheckInfo geoRefCheckInfo,
		CheckInfo refCoordCheckInfo,
		Rect3d totalBox

	){
		
		// 選択ファイルの取得
		File[] files = jFileChooser.getSelectedFiles();
		// Reads the selection again from the chooser kept since processDialog, so processDialog
		// must have created it first.
		if(files == null || files.length == 0){
			return;
		}
			
		// 独自の処理
		{
			// まず、ノード関係なく、全体の枠を取得
			Rect3d totalDataBox = appMediator.getTotalDataBox();
			
			// 初期化
			int count = 0;
			
			// 全ファイルから指定の種類のファイルのみをサーチ。
			if(!files[0].isFile())
			{
				// ファイル以外が選択された場合、中のファイルすべて選択
				
				for(int i = 0; i < files.length; i++){
					// Only the first entry decides the mode. When it is not a file, every selected
					// entry is passed to SHPUtil.listupShpFiles and the result is processed, with
					// counts summed across entries and the loop stopping once a read is canceled.
					File[] directoryFiles = SHPUtil.listupShpFiles(files[i], landReport);
					int fileLength = process02(directoryFiles, geoRefCheckInfo, refCoordCheckInfo, totalBox);
					count += fileLength;
					if(measureCanceled) break;
				}
			}
			else
			{
				count += process02(files, geoRefCheckInfo, refCoordCheckInfo, totalBox);
			}
			
			// 2D領域が更新されなかった場合のみ描画
			if(!appMediator.update2DArea(totalDataBox == null)){
				appMediator.draw2D();
			}
			
			// count sums the successful reads, so two folders yielding 3 and 2 readable polygon
			// files report 5.
			if(count > 0){
				appMediator.updateShpFileTablePanel();
				landReport.report(
					3,
					count + "組のポリゴンのシェープファイルをリードしました");
			}
			else{
				landReport.report(
					4,
					"ポリゴンのシェープファイルをリードできませんでした");
			}
		}
		
		return;
	}

	/**
	 * Progress is shown as index i out of files.length, and the loop stops early once
	 * measureCanceled is set, for example by a canceled read in process04.
	 */
	public int process02(
		File[] files,
		CheckInfo geoRefCheckInfo,
		CheckInfo refCoordCheckInfo,
		Rect3d totalBox

	){
		// 初期化
		int count = 0;
		
		// measure値設定
		measureCountAll = files.length;
		
		// 個別処理
		for(int i = 0; i < files.length; i++){
			
			// measure値設定
			measureCountCurrent = i;
			
			if(process03(files[i], geoRefCheckInfo, refCoordCheckInfo, totalBox)) count++;
			if(measureCanceled) break;
		}

		// リード数取得
		return count;
	}

	public boolean process03(
		File file,
		CheckInfo geoRefCheckInfo,
		CheckInfo refCoordCheckInfo,
		Rect3d totalBox

	){

		// shpTypeチェック
		int shpType = SHPReader.readShpType(file);
		
		boolean result = false;
		
		// 5 and 15 are the shapefile Polygon and PolygonZ type codes; any other type is reported
		// and gives false.
		switch(shpType){
		
		// Polygon, PolygonZ
		case 5:
		case 15:
			
			// Polygonファイル読み込み
			result = process04(file, geoRefCheckInfo, refCoordCheckInfo, totalBox);
			
			// 空行出力
			appMediator.getLandReport().report(3, " ");

			break;
		
		default:
			
			// ファイル形式が不一致の場合、エラー
			landReport.report(4, file.getAbsolutePath() + "は「Polygon」「PolygonZ」ではありません");
			
			break;
		}
	
		return result;
		
	}

	public boolean process04(
		File file,
		CheckInfo geoRefCheckInfo,
		CheckInfo refCoordCheckInfo,
		Rect3d totalBox

	){
		
		// builder
		SHPReader shpReader = new SHPReader();
	
		// Stays null unless the panel has an elevation attribute with non-empty text; otherwise
		// the entries from StringUtil.parseComma are copied into an array.
		String[] elevationNames = null;
		if(shpReadPolygonPanel.hasElevationAttribute()){
			String elevationName = shpReadPolygonPanel.getElevationName();
			if(elevationName != null && elevationName.length() > 0){
				ArrayList entities = StringUtil.parseComma(elevationName);
				if(entities != null && !entities.isEmpty()){
					int entityCount = entities.size();
					elevationNames = new String[entityCount];
					for(int i = 0; i < entityCount; i++){
						elevationNames[i] = (String)entities.get(i);
					}
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////
		// SHP読み込み
		/////////////////////////////////////////////////////////////////////////////////////////////
	
		SHPData shpData = null;
		
		try {
			shpData = shpReader.readShpFile(
				file.getAbsolutePath(),
				file.getName(),
				elevationNames,
				null,
				landReport,
				true,
				appMediator.getLandFrame()
			);
			// Cancel is checked before the null result and sets measureCanceled, which stops the
			// loops in process02 and process01.
			if(shpReader.isCanceled()){
				measureCanceled = true;
				return false;
			}
			else{
				if(shpData == null) return false;
			}

		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return false;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return false;
		}
		catch(OutOfMemoryError ex){
			// Catching the error here lets one oversized file end with a report and a warning
			// dialog while the loop goes on; false marks the file as unread.
			System.gc();
			landReport.report(4, "メモリ不足で処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////////
		// SHP描画
		/////////////////////////////////////////////////////////////////////////////////////////////
		
		shpData.setEditable();
	
		// Point size 0, no color and false for elevation mean the first two steps of
		// processShpData do nothing on this path.
		return processShpData(
			shpData,
			menuType,
			file.getName(),
			menuName,
			0f,
			null,
			false,
			geoRefCheckInfo
		);

	}

	/**
	 * initColor and initializeColorByColor set defaults before SHPIniUtil.openFrom runs, so stored
	 * settings can replace them; the 3D scene is built only when a trunk scene exists.
	 */
	private boolean processShpData(
		SHPData shpData,
		int menuType,
		String fileName,
		String menuName,
		float pointSize,
		Color defaultColor,
		boolean isElevation,
		CheckInfo geoRefCheckInfo

	){
	
		if(defaultColor != null) shpData.setColor2D(defaultColor);
		if(pointSize > 0f) shpData.setPointSize(pointSize);
	
		// 既定値設定（provisional）
		shpData.initColor();
		shpData.initializeColorByColor();
		
		// 書き込み設定が保存された場合、これで更新
		SHPIniUtil.openFrom(shpData, landReport);
		
		// show
		shpData.setShow3D(true);
		
		// shpData -> shpScene変換 -> trunkScene描画
		SHPScene shpScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		
		if(trunkScene != null){

			// mapRectangleの追加
			Rect3d dataBox = shpData.getBoundingBox();
			
			// Zが無効な場合、複製して既定値を設定
			if(!dataBox.isValidZ()){
				// The -999 Z bounds are set on the clone() result rather than on the box that
				// getBoundingBox returned, and that result is what addMapRectangle receives.
				dataBox = (Rect3d)dataBox.clone();
				dataBox.minZ = -999f;
				dataBox.maxZ = -999f;
			}
			
			if(dataBox != null && dataBox.isValidXY()) trunkScene.addMapRectangle(dataBox, false);
			
			// offsetMinusPoint
			Vector3d offsetMinusVector = trunkScene.getOffsetVector();

			try{
				
				double elevation2D = appMediator.getElevation2D();
				
				// shp -> shpScene
				shpScene = new SHPLoader().load(
					shpData,
					isElevation,
					offsetMinusVector,
					elevation2D,
					true
				);
				
				if(pointSize > 0) shpScene.setPointSize(pointSize);
				if(defaultColor != null) shpScene.setColor3f(new Color3f(defaultColor));
				
				// add group
				trunkScene.addMapGroup(shpScene.getSceneGroup());

			}
			catch(OutOfMemoryError ex){
				System.gc();
				landReport.report(4, "メモリ不足で処理を中断しました");
				landReport.report(2, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return false;
			}

		}
		
		// shpMediator
		SHPMediator shpMediator = new SHPMediator(shpData, shpScene, appMediator);
		appMediator.addShpMediator(shpMediator);
		
		// リード完了
		appMediator.getDataManager().addShpNode(
			fileName,
			shpMediator,
			pointSize,
			isElevation,
			false
		);
		
		if(trunkScene != null && shpData.hasAliveShape()){
			// Once data with live shapes is loaded and DataProcess reports no map data, the
			// reference coordinate is set to the trunk scene's center.
			if(!DataProcess.hasMapData(appMediator)){
				Point3d trunkCenter = trunkScene.getCenter();
				appMediator.updateRefCoord(trunkCenter, 0, 0);
			}
		}
	
		return true;

	}

}
