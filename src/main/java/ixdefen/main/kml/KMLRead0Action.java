package ixdefen.main.kml;

import java.io.File;

import javax.swing.JFileChooser;
import javax.vecmath.Vector3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * KML(.kml .kmz) を読み込む。<br>
 * KML(.kml .kmz) open dxf fileアクション
 */
public class KMLRead0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_0 = "開く KML(.kml .kmz)";
	public static final String MENU_NAME_1 = "開く KML(.kml .kmz) 1";
	public static final String MENU_NAME_2 = "開く KML(.kml .kmz) 2";
	public static final String MENU_NAME_3 = "開く KML(.kml .kmz) 3";

	private JFileChooser jFileChooser;
	private KMLRead0Panel kmlRead0Panel;
	
	/**
	 * コンストラクタ
	 * @param text テキスト
	 * @param appMediator アプリメディエータ
	 */
	public KMLRead0Action(String text, AppMediator appMediator)
	{
		super(text, appMediator);
	}
	
	/**
	 * ライセンスチェック。<br>
	 * process check license.
	 */
	private void processCheckLicense()
	{
	}
	
	/**
	* 入力ダイアログを開く。<br>
	* process input dialog.
	* @return true : 正常 ,  false : 異常
	*/
	@Override
	public boolean processDialog()
	{
		return processDialog(null);
	}
	
	/**
	 * 入力ダイアログを開く。<br>
	 * process input dialog.
	 * @param dragAndDropInfo ドロップ情報　 drag and drop info 
	 * @return true : 正常 ,  false : 異常
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo)
	{
		
		processCheckLicense();
		createFileChooser(null);
		
		if(dragAndDropInfo != null)
		{
			File []files = dragAndDropInfo.getSelectedFile();
			// Preselects the dropped files and opens their folder, so a drop only needs
			// confirming.
			if(files != null && files.length > 0)
			{
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		int retval = jFileChooser.showOpenDialog(landFrame);
		// Cancelling or closing the dialog returns false, and the settings are then not saved.
		if(retval != JFileChooser.APPROVE_OPTION) return false;
		File fileInput = jFileChooser.getSelectedFile();
		if(fileInput == null) return false;

		// Writes the panel's current settings to the default settings file once the user approves
		// the dialog.
		kmlRead0Panel.updateIni(false, null);
		
		// フォルダ名覚える add last folder name.
		if(menuName.compareToIgnoreCase(MENU_NAME_1) == 0)
		{
			LastFolder.setFolderName(fileInput, 721, null);
		}
		else if(menuName.compareToIgnoreCase(MENU_NAME_2) == 0)
		{
			LastFolder.setFolderName(fileInput, 722, null);
		}
		else if(menuName.compareToIgnoreCase(MENU_NAME_3) == 0)
		{
			LastFolder.setFolderName(fileInput, 723, null);
		}
		else
		{
			LastFolder.setFolderName(fileInput, 720, null);
		}
		return true;
	}
	
	/**
	 * 入力ダイアログを開く。<br>
	 * process input dialog.
	 * @param folder コマンドラインからフォルダ D&D用 command line from folder
	 * @param landReport レポートクラス　report class
	 */
	public void processDialogForBatch(File folder, Reportable landReport)
	{
		
		processCheckLicense();
		createFileChooser(folder);
	}
	
	/**
	 * ファイルチャンザーを生成する。<br>
	 * create file chooser.
	 * @param folder コマンドラインからフォルダ D&D用 command line from folder
	 */
	private void createFileChooser(File folder)
	{
		// The chooser and panel are built once. Later calls reuse them, so the folder is used only
		// on the first call.
		if(jFileChooser == null)
		{
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			
			// 最後に使用したフォルダ
			if(menuName.compareToIgnoreCase(MENU_NAME_1) == 0)
			{
				LastFolder.updateCurrentDirectory(jFileChooser, 721);
			}
			else if(menuName.compareToIgnoreCase(MENU_NAME_2) == 0)
			{
				LastFolder.updateCurrentDirectory(jFileChooser, 722);
			}
			else if(menuName.compareToIgnoreCase(MENU_NAME_3) == 0)
			{
				LastFolder.updateCurrentDirectory(jFileChooser, 723);
			}
			else
			{
				LastFolder.updateCurrentDirectory(jFileChooser, 720);
			}

			// リストに表示するファイルフィルタを追加する。add file filter to list.
			jFileChooser.setFileFilter(new KMZFileFilter());	// .kmz kmzファイルフィルタ .kmz kmz file filter
			// The filter set last becomes the active one, so .kml is shown first while .kmz stays
			// in the list.
			jFileChooser.setFileFilter(new KMLFileFilter());	// .kml kmlファイルフィルタ .kml kml file filter
			
			// Required because process02 reads every file from getSelectedFiles.
			jFileChooser.setMultiSelectionEnabled(true);

			String classNameAction = Util.getClassName();
			kmlRead0Panel = new KMLRead0Panel(menuName, classNameAction, folder, jFileChooser, appMediator);
			kmlRead0Panel.initialize();
			jFileChooser.setAccessory(kmlRead0Panel);
		}
	}

	/**
	 * OK処理をする。<br>
	 * process OK.
	 * @param checkInfoList チェックリスト check list
	 * @param checkInfoListSelected 選択されたチェックリスト selected check list
	 * @param rect3d 範囲 rect
	 */
	@Override
	public boolean process00(CheckInfo checkInfoList, CheckInfo checkInfoListSelected, Rect3d rect3d)
	{
		process01(checkInfoList, rect3d);
		return true;
	}
	
	/**
	 * OK処理をする。<br>
	 * ファイル名バッチ処理(複数メニュー指定)対応<br>
	 * process OK.<br>
	 * Executing batch processing
	 * @param checkInfoList チェックリスト check list
	 * @param rect3d 範囲 rect
	 */
	private void process01(CheckInfo checkInfoList, Rect3d rect3d)
	{
		// Taken before loading, so update2DArea can tell whether any data existed before this
		// read.
		Rect3d totalDataBoxSaved = appMediator.getTotalDataBox();

		process02(checkInfoList, rect3d);

		boolean updated = appMediator.update2DArea(totalDataBoxSaved == null);
		// When the 2D area was not updated, it is redrawn here so the new data still appears.
		if(updated == false)
		{
			appMediator.draw2D();	// 真上から描画
		}
	}
	
	/**
	 * ファイル名バッチ処理(複数メニュー指定)対応<br>
	 * executing batch processing
	 * @param checkInfoList チェックリスト check list
	 * @param rect3d 範囲 rect
	 */
	private void process02(CheckInfo checkInfoList, Rect3d rect3d)
	{
		int countFile = 0;	// cad file count.

		File []filesInput = jFileChooser.getSelectedFiles();
		for(int idx = 0; idx < filesInput.length; idx++)
		{
			boolean result = process03(filesInput[idx]);
			// Reading stops at the first file that fails or has no entities. Later files are
			// skipped, and only files read before it are counted.
			if(result == false) break;
			countFile++;
		}
		if(countFile > 0) landReport.report(3, "リードしたkml・kmzファイルの数 = " + Fmt.insertComma(countFile));
	}

	/**
	 * 処理をする。<br>
	 * process.
	 * 
	 * @param file ＣＡＤファイイル CAD file.
	 * @return true : 正常 ,  false : 異常
	 */
	private boolean process03(File file)
	{
		DXFData dxfDataFromKml = KMLOpenUtil.createDxfFromKml0(file, kmlRead0Panel.getCoordSystemNumber(), kmlRead0Panel.getElevation2D(), landReport);
		if(dxfDataFromKml == null)
		{
			return false;
		}
		// A file with no entities counts as a failure and ends the batch.
		if(dxfDataFromKml.hasEntity() == false) return false;
		
		landReport.reportOpen(file);

		// kmlファイル名 --> cadファイル名
		String cadFileName = dxfDataFromKml.getFullName();
		
		File fileCad = new File(cadFileName);
		
		process04(fileCad, dxfDataFromKml);
		
		return true;
	}
	
	/**
	 * 処理をする。<br>
	 * process.
	 * 
	 * @param file ＣＡＤファイイル CAD file.
	 * @param dxfDataFromKml DXFデータ DXF data
	 */
	private void process04(File file, DXFData dxfDataFromKml)
	{
		// Works on a clone, so the Z values set below are meant for this map rectangle only.
		Rect3d boundingBox = (Rect3d)dxfDataFromKml.getBoundingBox().clone();
		if(boundingBox.isValidZ() == false)
		{
			boundingBox.minZ = -999.0;
			boundingBox.maxZ = -999.0;
		}
		DXFScene dxfScene = null;
		
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene no scene is loaded, and the mediator is registered with a null
		// scene.
		if(trunkScene != null)
		{
			trunkScene.addMapRectangle(boundingBox, false);	// box 範囲
			Vector3d offsetVector = trunkScene.getOffsetVector();
			try
			{
				double elevation2D = appMediator.getElevation2D();
				boolean findColor = true;
				boolean renderParent = true;
				boolean clipSection = true;
				double bulge = 0.0;
				DXFLoader dxfLoader = new DXFLoader();
				dxfScene = dxfLoader.load(dxfDataFromKml, false, offsetVector, elevation2D, findColor, renderParent, clipSection, bulge, null);
				trunkScene.addMapGroup(dxfScene.getSceneGroup());	// add map.
				dxfDataFromKml.setDxfScene(dxfScene);
			}
			catch(OutOfMemoryError   e)
			{
				System.gc();
				landReport.report(4, "メモリ不足で処理を中断しました");
				landReport.report(2, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				// Returns before the mediator and data node are added, so data that ran out of
				// memory is not registered.
				return;
			}
		}
		
		DXFMediator dxfMediator = new DXFMediator(dxfDataFromKml, dxfScene);
		appMediator.addDxfMediator(dxfMediator);
		
		appMediator.getDataManager().addDxfNode(file.getName(), dxfMediator);
	}

}
