/*
 * Downloads elevation tiles covering a square around a dialog-chosen reference point and turns
 * them into a point cloud, a triangle network and/or a contour layer in the 3D scene.
 * processDialog or processDialogForBatch must run first, because createDialog builds the dialog
 * that every later step reads its settings from. process00 passes control through process01 to
 * process02, which converts the square to latitude and longitude, works out the tile range,
 * fetches each tile and fills both a list and a position table. process03 then runs the point, TIN
 * and contour builders chosen in the dialog. The inherited measure fields carry progress text and
 * counts, and measureCanceled is checked after the long grid operations.
 */
package ixdefen.main.gsi.tile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.gsi.tile.GSITileElevFile;
import ixdefen.file.gsi.tile.GSITileElevFileTable;
import ixdefen.file.gsi.tile.GSITileElevFileUtil;
import ixdefen.file.gsi.tile.GSITileUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.QuadrangleGridXyContour;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 *  国土地理院標高タイル を開く
 */
public class GSITileElevOpen0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_OPEN_0 = "開く 地理院標高タイル";
	public static final String MENU_NAME_OPEN_1 = "開く 地理院標高タイル 1";
	public static final String MENU_NAME_OPEN_2 = "開く 地理院標高タイル 2";
	public static final String MENU_NAME_OPEN_3 = "開く 地理院標高タイル 3";
	
	/**
	 * Stays null until createDialog runs; the processing methods dereference it without a check.
	 */
	private GSITileElevOpen0Dialog gsiTileElevOpen0Dialog;
	
	/**
	 * Contours whose height is a multiple of the index interval go on this layer, and all the
	 * others go on LAYER_NAME_LOW.
	 */
	private static final String LAYER_NAME_HIGH = "計曲線";
	private static final String LAYER_NAME_LOW = "主曲線";
	
	public GSITileElevOpen0Action(String menuName, AppMediator appMediator)
	{
		super(menuName, appMediator);
	}

	private void processCheckLicense()
	{
	}
	
	@Override
	public boolean processDialog()
	{
		createDialog(null);
		gsiTileElevOpen0Dialog.setVisible(true);
		if(gsiTileElevOpen0Dialog.isOK() == false)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Never shows the dialog; it only builds or reinitialises it with the batch file so that the
	 * later steps can read their settings from it.
	 */
	public void processDialogForBatch(File batchFile, Reportable batchReport) 
	{
		processCheckLicense();
		
		createDialog(batchFile);
	}

	private void createDialog(File batchFile)
	{
		LandFrame parent = appMediator.getLandFrame();
	    
		// The dialog is built once and reused. A later batch call reads its batchFile through
		// updateIni.
		if(gsiTileElevOpen0Dialog == null)
		{
			String className = Util.getClassName();
		    gsiTileElevOpen0Dialog = new GSITileElevOpen0Dialog(menuName, className, batchFile, appMediator);
		    gsiTileElevOpen0Dialog.initialize();
		    gsiTileElevOpen0Dialog.pack();
		    gsiTileElevOpen0Dialog.setLocationToCenter(parent);
		}
		else
		{
		    if(batchFile != null)
		    {
		        gsiTileElevOpen0Dialog.updateIni(true, batchFile);
		    }
		    gsiTileElevOpen0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo infoComment, CheckInfo infoTarget, Rect3d boundingVolume)
	{
		process01(infoComment, infoTarget, boundingVolume);
		return true;
	}
	
	private void process01(CheckInfo infoComment, CheckInfo infoTarget, Rect3d boundingVolume)
	{
		process02(infoComment, infoTarget);
	}
	
	private void process02(CheckInfo infoComment, CheckInfo infoTarget)
	{
		// A null or empty site name ends processing without any report.
		String siteNameFull = gsiTileElevOpen0Dialog.getSiteNameFull();
		if(siteNameFull == null || siteNameFull.length() == 0)
		{
			return;
		}
		landReport.report(3, "サイト = "+siteNameFull);
		
		int zoomLevel = gsiTileElevOpen0Dialog.getZoomLevel();
		// A negative zoom level is treated as no selection and stops processing.
		if(zoomLevel < 0)
		{
			return;
		}
		landReport.report(3, "ズームレベル = "+zoomLevel);
		
		int coordSystemNumber = gsiTileElevOpen0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = "+coordSystemNumber);

		Point3d referencePoint = gsiTileElevOpen0Dialog.getReferencePoint();
		double rectSize = gsiTileElevOpen0Dialog.getRectSize();
		// Builds a square of side rectSize centred on the reference point. For example, the
		// reference (1000, 2000) with size 500 gives the corners (750, 1750) and (1250, 2250).
		double halfRectSize = rectSize/2.0;
		Rect2d rect2d = new Rect2d(referencePoint.x-halfRectSize, referencePoint.y-halfRectSize, referencePoint.x+halfRectSize, referencePoint.y+halfRectSize);
		Polyline3d polyline3d = rect2d.createPolyline3d(); 
		polyline3d.setZ(referencePoint.z);
		Point3d point3d = rect2d.createPoint3d();
		point3d.setZ(referencePoint.z);
		// Each info entry gets the next sequence number, so the counter is raised before addInfo.
		++consecutiveChecked;
		infoComment.addInfo(           consecutiveChecked, "ダイアログで指定された範囲 幅と高さ="+rectSize, polyline3d, point3d, polyline3d);

		// transformToBL alters the rectangle it is called on, so the conversion to latitude and
		// longitude works on a copy.
		Rect2d rect2dBl = (Rect2d)rect2d.clone();
		rect2dBl.transformToBL(coordSystemNumber);
		
		int tileNumberEastMin  = GSITileUtil.calcTileNumberEast (zoomLevel, rect2dBl.minX);
		int tileNumberEastMax  = GSITileUtil.calcTileNumberEast (zoomLevel, rect2dBl.maxX);
		// Tile row numbers grow toward the south in the standard XYZ tile scheme, so the northern
		// edge (maxY) gives the smallest row and the southern edge gives the largest.
		int tileNumberNorthMin = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBl.maxY);
		int tileNumberNorthMax = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBl.minY);

		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberEastMin = "+tileNumberEastMin);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberEastMax = "+tileNumberEastMax);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberNorthMin = "+tileNumberNorthMin);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberNorthMax = "+tileNumberNorthMax);
		
		
		//ネットワークに接続できるかを確認
		if(Util.isConnectNetwork() == false)
		{
			landReport.report(4, "ネットワークに接続できません");
			return;
		}
		
		// Both ranges are inclusive, so east tiles 5 through 7 give 3 columns.
		int lengthX = tileNumberEastMax - tileNumberEastMin +  1;
		int lengthY = tileNumberNorthMax - tileNumberNorthMin +  1;
		GSITileElevFileTable table = new GSITileElevFileTable(lengthX, lengthY);
		
		ArrayList<GSITileElevFile> gsiTileElevFileList = new ArrayList<>();
		
		String urlPath = siteNameFull+"/"+zoomLevel;
		boolean isCsv = true;
		String extension = "txt";
		
		// A site path containing "_png" anywhere past its first character switches to PNG tiles;
		// otherwise the tiles are read as text.
		if(urlPath.indexOf("_png") > 0)
		{
			isCsv = false;
			extension = "png";
		}
		
		measureString0 = "リード";
		// The total counts every tile in the range, including ones skipped later, so the progress
		// counter is raised before any skip.
		measureCountAll = lengthX * lengthY;
		measureCountCurrent = 0;
		for(int ix=tileNumberEastMin; ix<=tileNumberEastMax; ++ix)
		{
			for(int iy=tileNumberNorthMin; iy<=tileNumberNorthMax; ++iy)
			{
				++measureCountCurrent;
				
				// The address takes the form site/zoom/x/y.extension.
				String strUrl = urlPath+"/"+ix+"/"+iy+"."+extension;
				URL url = null;
				try
				{
					url = new URL(strUrl);
				}
				catch(MalformedURLException e)
				{
					e.printStackTrace();
					// break leaves only the loop over iy, so the next column of tiles is still
					// tried.
					break;
				}
				// A tile the server doesn't have is skipped, and its table cell stays empty.
				if(Util.isExistURL(url) == false)
				{
					continue;
				}
				
				measureString1 = strUrl;
				GSITileElevFile gsiTileElevFile = GSITileElevFileUtil.readGsiTileElevCsv0(zoomLevel, ix, iy, url, isCsv, coordSystemNumber, landReport);
				if(gsiTileElevFile == null)
				{
					continue;
				}
				gsiTileElevFileList.add(gsiTileElevFile);
				
				// The row index is flipped so that row 0 holds the southernmost tile. For example,
				// with north rows 100 to 102, iy 102 goes to row 0 and iy 100 goes to row 2.
				table.setGsiTileElevFile(ix - tileNumberEastMin, tileNumberNorthMax - iy, gsiTileElevFile);
				
				int parseCount = gsiTileElevFile.getPointSize();
				String info = strUrl+" 標高値が定義されているポイント数 = "+Fmt.insertComma(parseCount);
				landReport.report(3, info);
				if(parseCount > 0)
				{
					// An outline is added to infoTarget only when the tile has points and a
					// bounding rectangle.
					Rect3d elevRect3d = gsiTileElevFile.getRect3dBl();
					if(elevRect3d != null)
					{
						Polyline3d plain = elevRect3d.createPolyline3dBox1();
						Point3d point = elevRect3d.createPoint3d();					
						++consecutiveConfirm;
						infoTarget.addInfo(consecutiveConfirm, info, plain, point, plain);
					}
				}
			}
		}
		
		if(gsiTileElevFileList.isEmpty() == true)
		{
			landReport.report(6, "該当するファイルがありません");
			return;
		}
		
		// The list is copied into an array only after at least one tile was read.
		GSITileElevFile[] gsiTileElevFiles = GSITileElevFileUtil.systemArrayCopy(gsiTileElevFileList);
		process03(gsiTileElevFiles, table, urlPath, infoComment, infoTarget);
	}
	
	private void process03(GSITileElevFile[] gsiTileElevFiles, GSITileElevFileTable table, String urlPath, CheckInfo infoComment, CheckInfo infoTarget)
	{
		// The point cloud uses the tile array, while the TIN and the contours share a single grid
		// built once from the position table.
		boolean isCreatePoint  = gsiTileElevOpen0Dialog.isCreatePoint();
		boolean isCreateTin = gsiTileElevOpen0Dialog.isCreateTin();
		boolean isCreateContour = gsiTileElevOpen0Dialog.isCreateContour();
		
		if(isCreatePoint == true) process04_point  (gsiTileElevFiles, urlPath);
		
		if(isCreateTin == true || isCreateContour == true)
		{
			QuadrangleGridXy quadrangleGridXyArray = table.createQuadrangleGridXy();
			if(isCreateTin        == true) process04_tin       (quadrangleGridXyArray, urlPath, infoComment);
			if(isCreateContour == true) process04_contour (quadrangleGridXyArray, infoComment, infoTarget);
		}
	}

	/**
	 * 4 点群データ
	 */
	private void process04_point(GSITileElevFile[] segArray, String urlPath)
	{
		// Preallocates room for a million points to reduce regrowth; the list still grows past
		// that if needed.
		ArrayList<Point3d> point3dList = new ArrayList<>(1000*1000);
		
		for(int ix=0; ix<segArray.length; ++ix)
		{
			// Tiles that return no valid points are skipped.
			Point3d[] pointArray = segArray[ix].createPoint3dValid();
			if(pointArray != null)
			{
				for(int iy=0; iy<pointArray.length; ++iy)
				{
					point3dList.add(pointArray[iy]);
				}
			}
		}
		
		if(point3dList.isEmpty() == true) return;
		
		Point3d[] pointArray = Point3dUtil.systemArraycopy(point3dList);
		
		Rect3d boundingVolume = new Rect3d(); 
		boundingVolume.expand(pointArray);

		TrunkScene trunkScene = appMediator.getTrunkScene();
		// The centre is read before the map rectangle is added, so null here means the scene had
		// no centre yet; this is checked again at the end.
		Point3d refLand = trunkScene.getCenter();
			
		//境界矩形をトランクシーンに登録 これは必須
		trunkScene.addMapRectangle(boundingVolume, false);
		Vector3d offsetVector = trunkScene.getOffsetVector();

		int pointSize = gsiTileElevOpen0Dialog.getPointSize();

		//色相に変換するときに必要 色相は　点高度 従い 変化する
		double hueMinZ = Double.MAX_VALUE;
		double hueMaxZ = Double.MIN_VALUE;
		int numberOfAltitudeTints = 1;
		
		// With hue colouring, Hue0 spans the data's own Z range, while Hue1 takes the range and
		// tint count from the dialog. Single colour leaves these defaults unused.
		if(gsiTileElevOpen0Dialog.isPointColorSingle() == false)
		{
			if(gsiTileElevOpen0Dialog.isPointColorHue0() == true)
			{
				hueMinZ = boundingVolume.minZ;
				hueMaxZ = boundingVolume.maxZ;
			}
			else if(gsiTileElevOpen0Dialog.isPointColorHue1() == true)
			{
				//設定値を取得
				hueMinZ = gsiTileElevOpen0Dialog.getHueMinZ();
				hueMaxZ = gsiTileElevOpen0Dialog.getHueMaxZ();
				numberOfAltitudeTints = gsiTileElevOpen0Dialog.getNnumberOfAltitudeTints();
			}
			else
			{
				ErrorLog.println("GSITileElevOpen0Action::process04_point unknown color style");
			}
		}
		
		//地図データを生成
		DEMScene demScene = null;
		
		try
		{
			DEMLoader demLoader = new DEMLoader();
			
			if(gsiTileElevOpen0Dialog.isPointColorSingle() == true)
			{
				//シングル色 ならば Hueリストは不要
				demScene = demLoader.load(pointArray, gsiTileElevOpen0Dialog.getPointColor(), pointSize, offsetVector);
			}
			else if(gsiTileElevOpen0Dialog.isPointColorHue0() == true || gsiTileElevOpen0Dialog.isPointColorHue1() == true)
			{
				ArrayList<Point3c> point3cList = new ArrayList<>(pointArray.length);
				
				// loadMulti fills point3cList with coloured points, which then replace pointArray
				// so that DEMData stores the coloured versions.
				demScene = demLoader.loadMulti(pointArray, hueMinZ, hueMaxZ, numberOfAltitudeTints, pointSize, offsetVector, point3cList);

				if(point3cList.isEmpty() == false)
				{
					//色付きの点に置き換える
					Object[] objectArray = point3cList.toArray();
					Point3c[] point3cArray = new Point3c[objectArray.length]; 
					System.arraycopy(objectArray, 0, point3cArray, 0, objectArray.length);
					// Point3c elements fit in a Point3d array, so the coloured array can take the
					// place of the plain one.
					pointArray = point3cArray;
				}
			}
			else
			{
				ErrorLog.println("TIFOpenElevation0Action::process21 unknown color style");
				demScene = demLoader.load(pointArray, gsiTileElevOpen0Dialog.getPointColor(), pointSize, offsetVector);
			}
			
			trunkScene.addMapGroup(demScene.getSceneGroup());
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			String errorMessage = "メモリ不足で処理を中断しました";
			landReport.report(4, errorMessage);
			landReport.report(2, null);
			appMediator.showWarningDialog(errorMessage);
			return;
		}

		String fileName = gsiTileElevOpen0Dialog.getNodeName();
		
		DEMData  demData = new DEMData(fileName, pointArray);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
			
		//データツリに登録
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(fileName, pointSize, demMediator);
		
		// When the scene had no centre before, the centre produced by this data set becomes the
		// reference coordinate.
		if(refLand == null)
		{
			refLand = trunkScene.getCenter();
			appMediator.updateRefCoord(refLand, 0, 0);
		}
	}
		
	/**
	 * 三角網を作成
	 * @param quadrangleGridXyArray
	 */
	private void process04_tin(QuadrangleGridXy quadrangleGridXyArray, String title, CheckInfo infoCheck)
	{
		boolean isTriPointSquareFour = gsiTileElevOpen0Dialog.isTriPointSquareFour();
		
    	measureString0 = "TIN作成";
		measureString1 = null;
		
    	// Passing this lets the grid update progress and notice a cancel request, so
    	// measureCanceled is checked before the result is used.
    	TriPoint[] triPoint = quadrangleGridXyArray.createTriPointValid(isTriPointSquareFour, this);
        if(measureCanceled == true)
        {
        	return;
        }
		
		if(triPoint == null)
		{
			return;
		}
		Chk.wrt("GSITileElevOpen0Action::process04_tin triPoint.length = "+Fmt.insertComma(triPoint.length));
		
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
		
		double offsetMeter = gsiTileElevOpen0Dialog.getOffsetMeter();
		String nodeName = gsiTileElevOpen0Dialog.getNodeName();
		File file = new File(nodeName);
		// The dialog's node name serves as the file name under which the TIN is added to the scene
		// graph.
		TINOpenUtil.appendToSceneGraph(0, true, true, false, false, offsetMeter, true, file, triPointTile, appMediator);
	}
	
	private void process04_contour(QuadrangleGridXy quadrangleGridXyArray, CheckInfo infoComment, CheckInfo infoTarget)
	{
        double intervalMain = gsiTileElevOpen0Dialog.getContourStepMain();
		landReport.report(3, "等高線の主曲線の間隔 = "+intervalMain+"m");
		
		// The generator places contour levels at multiples of intervalMain across the grid's
		// heights.
		QuadrangleGridXyContour quadrangleGridXyContour = new QuadrangleGridXyContour(quadrangleGridXyArray, intervalMain);
		
    	measureString0 = "等高線作成 主曲線の間隔 = "+intervalMain+"m";
		measureString1 = null;
		
    	// As with the TIN, this action is passed in for progress and cancellation, and
    	// measureCanceled is tested first.
    	Polyline3d[] contourPolyline = quadrangleGridXyContour.process00(null, infoComment, null, this);
        if(measureCanceled == true)
        {
        	return;
        }

		// A null result means no contours could be created, and nothing is added to the scene.
		if(contourPolyline == null)
		{
			landReport.report(6, "等高線が作成できません");
        	return;
        }
		landReport.report(3, "等高線の本数 = "+Fmt.insertComma(contourPolyline.length));
		
		//計曲線の間隔 (mm)
		int indexIntervalMilli;
		// indexIntervalMilli is in millimetres. 5000 puts every contour whose height is a multiple of 5 m
		// on the index layer, and the final branch uses 50 m.
		if(gsiTileElevOpen0Dialog.isContourStepMain001000() == true) indexIntervalMilli = 5000;
		else if(gsiTileElevOpen0Dialog.isContourStepMain002000() == true) indexIntervalMilli = 10000;
		else if(gsiTileElevOpen0Dialog.isContourStepMain005000() == true) indexIntervalMilli = 25000;
		else if(gsiTileElevOpen0Dialog.isContourStepMain010000() == true) indexIntervalMilli = 50000;
		else indexIntervalMilli = 1000*50;
    		
		String fileName = gsiTileElevOpen0Dialog.getNodeName();
		File file = new File(fileName);
		Rect3d boundingVolume = new Rect3d();
		boundingVolume.expand(contourPolyline);
		
		// The DXF data takes its name and path from the dialog's node name and its extent from all
		// contours together.
		DXFData dxfData = new DXFData(boundingVolume, file.getName(), file.getAbsolutePath());

		dxfData.addLayer(LAYER_NAME_HIGH, 4, 0);
		dxfData.addLayer(LAYER_NAME_LOW, 3, 0);
		
		for(int ix=0; ix<contourPolyline.length; ++ix)
		{
			// The cast truncates toward zero, so a contour goes on the index layer only when its
			// first Z in millimetres is an exact multiple of indexIntervalMilli. For example, 15.0 m
			// gives 15000 % 5000 == 0 and goes to the index layer, while 12.5 m leaves 2500 and
			// goes to the ordinary layer.
			int zMilli = (int)(contourPolyline[ix].getFirstZ() *1000.0);
			boolean isHigh = zMilli % indexIntervalMilli == 0;
			if(isHigh == true)
			{
				dxfData.addPolyline(contourPolyline[ix], LAYER_NAME_HIGH);
			}
			else
			{
				dxfData.addPolyline(contourPolyline[ix], LAYER_NAME_LOW);
			}
		}
		
		DXFScene dxfScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene no display is built, and the mediator is registered with a null
		// scene.
		if(trunkScene != null)
    	{
			trunkScene.addMapRectangle(boundingVolume, false);
			Vector3d offsetVector = trunkScene.getOffsetVector();
        	
        	try
    		{
        		double offsetElevation = appMediator.getElevation2D();
        		DXFLoader dxfLoader = new DXFLoader();
        		// The 2D elevation offset from the mediator is passed to the loader along with the
        		// scene's offset vector.
        		dxfScene = dxfLoader.load(dxfData, false, offsetVector, offsetElevation, true, true, true, 0.0, null);
        		
        		trunkScene.addMapGroup(dxfScene.getSceneGroup());
        		dxfData.setDxfScene(dxfScene);
    		}
    		catch(OutOfMemoryError e)
    		{
    			System.gc();
    			String errorMessage = "メモリ不足でDXF表示処理を中断しました";
    			landReport.report(4, errorMessage);
    			landReport.report(2, null);
    			appMediator.showWarningDialog(errorMessage);
    			return;
    		}
    	}
		// The data tree entry is created even when no scene was built, but not after a memory
		// failure, which returns earlier.
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		
		//データツリーに登録
		appMediator.addDxfMediator(dxfMediator);
		appMediator.getDataManager().addDxfNode(fileName, dxfMediator);
	}
}
