/*
 * Converts a debris-flow elevation GeoTIFF into a closed 3D model and writes it to DXF as 3DFace
 * entities on top, side and base layers. The top faces come from triangulating the flow grid.
 * Vertical side walls run along the outline of those faces down to a base surface. The base faces
 * drop each top triangle's vertices onto either a terrain elevation GeoTIFF or a horizontal plane
 * at a user-given elevation. processDialog or processDialogForBatch must run first, because every
 * later step reads its options from the dialog; control then goes process00 → process01 →
 * process02 (load base) → process03 (one file or every TIFF in a folder) → process04 (top, side,
 * base, save).
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * TIFF(標高)から土石流3Dモデル<br>
 * 土石流を含むグリッドdem(ラスタdem)データを平面状に並べ、側面と底面を形成して3Dモデル化、dxf形式でのファイル保存を行う。<br>
 */
public class TIFFElevToDebrisFlow0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIFF(標高)から土石流3Dモデル";

	/**  土石流の図化レイヤ名  **/
	private static final String LAYER_NAME_FLOW = "FLOW";

	/**  側面の図化レイヤ名  **/
	private static final String LAYER_NAME_SIDE = "SIDE";

	/**  底面の図化レイヤ名  **/
	private static final String LAYER_NAME_BASE = "BASE";

	/**
	 * Multiplier on the base grid's X pitch that gives the search radius for getAltitudeNear when
	 * a point has no direct altitude, e.g. a pitch of 5.0 gives a radius of 10.5.
	 */
	private static final double MAGNIFICATION_2 = 2.1;

	/**
	 * Created on the first dialog call and reused afterwards; process02 and the methods after it
	 * read every option from it, so it must be set before them.
	 */
	private TIFFElevToDebrisFlow0Dialog tiffElevToDebrisFlow0Dialog = null;

	public TIFFElevToDebrisFlow0Action(boolean onlyOneF, AppMediator appMediator) {
		super(MENU_NAME, onlyOneF, appMediator);
	}

	/**   ライセンスの確認   **/
	private void processCheckLicense(){
		// hasLicense is only ever set to true here, so once it is set it stays true for the life
		// of this action.
		if( AppOpt.isLicenseOK() )hasLicense = true;
	}

	/**   処理の内容 ダイアログ部分   **/
	public boolean processDialog() {

		processCheckLicense();

		if( !hasLicense ){
			// Without a license the user must accept that some data will be altered; declining
			// cancels the action. The alteration is requested at write time through the expire
			// flag in processSaveDxf3DFace.
			if( !appMediator.showConfirmDialog(MENU_NAME,  "ライセンスが設定されていないので、一部のデータを改変します") )return false;
		}

		String iniClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog; later calls only reinitialize it,
		// keeping its size and position.
		if( tiffElevToDebrisFlow0Dialog == null ){
			tiffElevToDebrisFlow0Dialog = new TIFFElevToDebrisFlow0Dialog(MENU_NAME, iniClassName,
				null, appMediator);
			tiffElevToDebrisFlow0Dialog.initialize();
			tiffElevToDebrisFlow0Dialog.pack();
			tiffElevToDebrisFlow0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToDebrisFlow0Dialog.initialize();
		}
		tiffElevToDebrisFlow0Dialog.setVisible(true);
		// Cancelling the dialog returns false so the caller does not go on to processing.
		if( !tiffElevToDebrisFlow0Dialog.isOK() )return false;

		return true;
	}

	/**   処理の内容 ダイアログ部分 バッチからの使用   **/
	public void processDialogForBatch(File fileIni, Reportable landReportBatch ) {

		// Batch use neither shows the dialog nor asks for license confirmation; a reused dialog
		// first reloads its settings from fileIni through updateIni before initialize.
		processCheckLicense();

		String iniClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if( tiffElevToDebrisFlow0Dialog == null ){
			tiffElevToDebrisFlow0Dialog = new TIFFElevToDebrisFlow0Dialog(
				MENU_NAME, iniClassName,
				fileIni, appMediator);
			tiffElevToDebrisFlow0Dialog.initialize();
			tiffElevToDebrisFlow0Dialog.pack();
			tiffElevToDebrisFlow0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToDebrisFlow0Dialog.updateIni(true,fileIni);
			tiffElevToDebrisFlow0Dialog.initialize();
		}
	}

	/**   実施内容  制御用 処理の内容自体はprocess01()    **/
	public boolean process00( CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d checkRegion) {
		// Always returns true; failures inside the chain are reported through landReport or
		// ErrorLog and are not passed back.
		boolean fncFinish = true;

		process01( checkInfo, confirmInfo, checkRegion);

		return fncFinish;
	}

	public void process01( CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d checkRegion) {

		// Processing continues without a license; only a level-4 report is made.
		if( !hasLicense )landReport.report(4, menuName + " - ライセンスが設定されていません" );
		process02( checkInfo, confirmInfo, checkRegion);
	}

	public void process02( CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d checkRegion){
		// When both options are true, the TIFF base is the one that is loaded here and checked
		// first in the later steps.
		boolean isBaseTiffElev = tiffElevToDebrisFlow0Dialog.isBaseTiffElev();
		landReport.report(3, "地形のTIFF(標高) = " + isBaseTiffElev );
		boolean isBaseHorizontalPlane = tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance();
		landReport.report(3, "水平な面 = " + isBaseHorizontalPlane );
		if( isBaseHorizontalPlane ){
			double elevation = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();
			landReport.report(3, "水平な面の標高値 = " + elevation );
		}
		// Stays null for the horizontal-plane base; later code touches it only when isBaseTiffElev
		// is true.
		RectGridXY rectGridXyBase = null;

		if( isBaseTiffElev ){

			String tifElevPath0 = tiffElevToDebrisFlow0Dialog.getOpenTifBase();
			if( tifElevPath0 == null || tifElevPath0.length() == 0 ){
				landReport.report(4, "地形の入力ファイルが指定されていません" );
				return;
			}
			File tifBase = new File(tifElevPath0);
			if( ! tifBase.exists() ) {
				landReport.report(4, tifElevPath0 + " ファイルがありません" );
				return;
			} else {
				if( ! tifBase.isFile() ){
					landReport.report(4, tifElevPath0 + " ファイルではありません" );
					return;
				}
				landReport.report(3, "地形の入力ファイル " + tifBase.getAbsolutePath() );
			}

			// A null grid stops the whole run before any flow file is read.
			rectGridXyBase = TIFElevReadUtil.createRectGridXy( tifBase, checkInfo, landReport, false);
			if( rectGridXyBase == null )return;

		} else if( ! isBaseHorizontalPlane ){ // 地形TIFFでも水平な面でもない
			// Neither base option is selected, so there is nothing to build side walls or base
			// faces against.
			ErrorLog.println("TIFFElevToDebrisFlow0Action::process02 unknown base");
			return;
		}

		process03( rectGridXyBase, checkInfo, confirmInfo, checkRegion);
	}

	public void process03( RectGridXY rectGridXyBase, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d checkRegion){
		// A false value means folder mode, where every TIFF in the folder is converted.
		if( !tiffElevToDebrisFlow0Dialog.isFileOrFolderFile() ){  // 入力フォルダ

			String tifElevPath1 = tiffElevToDebrisFlow0Dialog.getOpenTifFlow();
			if( tifElevPath1 == null || tifElevPath1.length() == 0 ){
				landReport.report(4, "入力フォルダが指定されていません" );
				return;
			}
			File tifFolderFlow = new File(tifElevPath1);
			if( ! tifFolderFlow.exists() ) {
				landReport.report(4, tifElevPath1 + " フォルダがありません" );
				return;
			} else {
				if( ! tifFolderFlow.isDirectory() ){
					landReport.report(4, tifElevPath1 + " フォルダではありません" );
					return;
				}
			}
			// A null result aborts folder mode before any output folder is checked.
			File[] tifFilesFlow = TIFFileUtil.listupTifFiles( tifFolderFlow, landReport );
			if( tifFilesFlow == null )return;
			landReport.report(3, "入力フォルダ " + tifFolderFlow.getAbsolutePath() );

			// In folder mode the output path names a folder, and each input gets the body name
			// from StringUtil.getBodyName plus ".dxf". With no output path, dxfFile stays null,
			// and each model is still built before the save step reports the missing output.
			File dxfFolder = null;
			String dxfPath = tiffElevToDebrisFlow0Dialog.getSaveDxf3DFace();
			if( dxfPath != null && dxfPath.length() > 0 ){
				dxfFolder = new File( dxfPath );
				if( ! dxfFolder.exists() ){
					landReport.report(4, dxfFolder.getAbsolutePath() + " フォルダがありません" );
					return;
				}
			}

			// process04 returns nothing, so a failing file does not stop the remaining files from
			// being converted.
			for( int ii=0; ii<tifFilesFlow.length; ii++ ){
				String bodyName = StringUtil.getBodyName( tifFilesFlow[ii].getName() );
				File dxfFile = dxfFolder != null ? new File( dxfFolder, bodyName + ".dxf" ) : null;
				process04(tifFilesFlow[ii], rectGridXyBase, dxfFile, checkInfo, confirmInfo, checkRegion);
			}


		} else { // 入力ファイル(単体変換)
			String tifElevPath1 = tiffElevToDebrisFlow0Dialog.getOpenTifFlow();
			if( tifElevPath1 == null || tifElevPath1.length() == 0 ){
				landReport.report(4, "入力ファイルが指定されていません" );
				return;
			}
			File tifFileFlow = new File(tifElevPath1);
			if( ! tifFileFlow.exists() ) {
				landReport.report(4, tifElevPath1 + " ファイルがありません" );
				return;
			} else {
				if( ! tifFileFlow.isFile() ){
					landReport.report(4, tifElevPath1 + " ファイルではありません" );
					return;
				}
				landReport.report(3, "入力ファイル " + tifFileFlow.getAbsolutePath() );
			}
			File dxfFile = null;
			String dxfPath = tiffElevToDebrisFlow0Dialog.getSaveDxf3DFace();
			if( dxfPath != null && dxfPath.length() > 0 ){
				// Appends ".dxf" when isSameExtension says the path lacks that extension, e.g.
				// "result" becomes "result.dxf".
				if( !StringUtil.isSameExtension( dxfPath, "dxf") ){
					dxfPath = dxfPath + ".dxf";
				}
				dxfFile = new File( dxfPath );
			}

			process04(tifFileFlow, rectGridXyBase, dxfFile, checkInfo, confirmInfo, checkRegion);

		}
	}

	public void process04(File tifFileFlow, RectGridXY rectGridXyBase, File dxfFile,
		CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d checkRegion){

		// Puts the path of the file being read into the inherited measureString1.
		measureString1 = "リード " + tifFileFlow.getAbsolutePath();

		RectGridXY rectGridXyFlow = TIFElevReadUtil.createRectGridXy( tifFileFlow, checkInfo, landReport, false);
		if( rectGridXyFlow == null ){
			ErrorLog.println("TIFFElevToDebrisFlow0Action::process04 null rectGridXyFlow");
			return;
		}

		// Turns the flow grid into triangles whose vertices carry the flow elevations; these are
		// the top faces.
		TriPoint[] triPointFlow = rectGridXyFlow.createTriPoint();
		if( triPointFlow == null ){
			ErrorLog.println("TIFFElevToDebrisFlow0Action::process04 triPointFlow is null");
			return;
		}
		// Triangles with non-positive 2D or 3D area are only logged through Chk.wrt; they are kept
		// and written like any other.
		for( int ii=0; ii<triPointFlow.length; ii++ ){
			double area2D = triPointFlow[ii].getArea2D();
			if( area2D <= 0.0 ){
				Chk.wrt("TIFFElevToDebrisFlow0Action::process04 area2D=" + area2D );
			}
			double area3D = triPointFlow[ii].getArea3D();
			if( area3D <= 0.0 ){
				Chk.wrt("TIFFElevToDebrisFlow0Action::process04 area3D=" + area3D );
			}
		}

		// Either result may be null on failure; processSaveDxf3DFace skips null arrays, so the top
		// faces are still written.
		TriPoint[] rectGridSide0 = processCreateSide0(triPointFlow, rectGridXyBase);
		TriPoint[] rectGridBase0 = processCreateBase( triPointFlow, rectGridXyBase);

		processSaveDxf3DFace(dxfFile,triPointFlow,rectGridSide0,rectGridBase0);
	}

	/**  外周に沿った側面を作成する。処理できなかったらnullを返す  **/
	private TriPoint[] processCreateSide0(TriPoint[] triPointFlow, RectGridXY rectGridXyBase){

		// The bounding rectangle of all vertices sizes the network, and twice the triangle count
		// is given as its edge capacity.
		Rect3d rect3d = new Rect3d();
		rect3d.expand(triPointFlow);

		Rect2d rectArea = new Rect2d( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		int edges = triPointFlow.length * 2;
		NetWork networkFlowAll = new NetWork( rectArea, edges );

		for( int ii=0; ii<triPointFlow.length; ii++ ){
			TriPoint triPointTmp = triPointFlow[ii];

			networkFlowAll.addTriangle(
				triPointTmp.apex0.x, triPointTmp.apex0.y, triPointTmp.apex0.z,
				triPointTmp.apex1.x, triPointTmp.apex1.y, triPointTmp.apex1.z,
				triPointTmp.apex2.x, triPointTmp.apex2.y, triPointTmp.apex2.z
				);
		}

		// The outline polylines are taken from the network built from all top triangles; these are
		// the edges along which the walls stand.
		Polyline3d[] polyline3d0 = networkFlowAll.createOutlinePolyline3d();
		if( polyline3d0 == null ){
			ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide0 null polyline3d0");
			return null;
		}
		Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 polyline3d0.length = " + polyline3d0.length );

		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolygonOutside( polyline3d0 );
		if( polygonOutside == null ){
			ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide0 null polygonOutside");
			return null;
		}
		Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 polygonOutside.length = " + polygonOutside.length);
		ArrayList arrayListTriPoint = new ArrayList(1000*1000);


		for( int ii=0; ii<polygonOutside.length; ii++ ){
			Polyline3d[] polyline3d0All = polygonOutside[ii].getPolyline3dAll();
			for( int jj=0; jj<polyline3d0All.length; jj++ ){
				// A clone is reversed so the polyline held by polygonOutside is left unchanged,
				// and the walls are built along the opposite direction.
				Polyline3d polyline3d = (Polyline3d)polyline3d0All[jj].clone();
				polyline3d.reverse();
				// One segment whose base elevation cannot be found discards the entire side, not
				// just that wall.
				if( !processCreateSide1( polyline3d, rectGridXyBase, arrayListTriPoint) ){
					return null;
				}
			}

		}
		Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 arrayListTriPoint.size = " + arrayListTriPoint.size());


		// Copies the collected wall triangles from the list into an array.
		return TriPointUtil.systemArraycopy( arrayListTriPoint );
	}

	private boolean processCreateSide1( Polyline3d polyline3d,
		RectGridXY rectGridXyBase, ArrayList arrayListTriPoint) {
		int polylineSize = polyline3d.size();
		double[] polylineX = polyline3d.getX();
		double[] polylineY = polyline3d.getY();
		double[] polylineZ = polyline3d.getZ();

		int ii = 0;
		// Walks consecutive vertex pairs (ii, jj = ii + 1), so a polyline of n vertices yields n -
		// 1 walls, e.g. 4 vertices give 0-1, 1-2 and 2-3.
		for (int jj = 1; jj < polylineSize; jj++) {

			if (!processCreateSide2(polylineX[ii], polylineY[ii],
					polylineZ[ii], polylineX[jj], polylineY[jj],
					polylineZ[jj], rectGridXyBase, arrayListTriPoint)) {

				return false;
			}

			ii++;
		}
		return true;
	}

	private boolean processCreateSide2( double startX, double startY, double startZ, double endX, double endY, double endZ,
		RectGridXY rectGridXyBase, ArrayList arrayListTriPoint){

		double startZ0; // 地表面
		double endZ0;   // 地表面
		if( tiffElevToDebrisFlow0Dialog.isBaseTiffElev() ){
			// z starts at 0.0; getAltitude writes the base elevation into z when it succeeds.
			Point3d pointTmpStart = new Point3d( startX, startY, 0.0 );
			Point3d pointTmpEnd = new Point3d( endX, endY, 0.0 );
			boolean status0 = rectGridXyBase.getAltitude( pointTmpStart );
			boolean status1 = rectGridXyBase.getAltitude( pointTmpEnd );
			if( !status0 || !status1 ){
				// 取得できなければ周囲の標高点から探す
				double distanceTmpPitchX2 = rectGridXyBase.getPitchX() * MAGNIFICATION_2;
				String[] infoTifElev = null;
				// A return of -1 from getAltitudeNear means no elevation point was found within
				// the radius; otherwise the point is treated as resolved.
				if( !status0 && rectGridXyBase.getAltitudeNear( pointTmpStart, distanceTmpPitchX2, infoTifElev ) != -1 ){
					status0 = true;
				}
				if( !status1 && rectGridXyBase.getAltitudeNear( pointTmpEnd, distanceTmpPitchX2, infoTifElev ) != -1 ){
					status1 = true;
				}
			}
			// Stops when either end still has no base elevation after the nearby search.
			if( !status0 || !status1 ){
				ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide2 status0=" + status0 + " status1=" + status1);
				return false; // 処理中断
			}
			startZ0 = pointTmpStart.z;
			endZ0 = pointTmpEnd.z;
		} else if( tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance() ){
			double elevation = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();
			startZ0 = elevation;
			endZ0 = elevation;
		} else {
			ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide2 unknown base");
			return false; // 処理中断
		}
		// Builds the wall between the top edge (startZ, endZ) and the base edge (startZ0, endZ0)
		// at the same XY; a null result adds nothing but still counts as success.
		TriPoint[] verticalRect = TriPointUtil.createVerticalTriPoint( startX, startY, startZ, endX, endY, endZ, endZ0, startZ0 );
		if( verticalRect != null ){
			for( int kk=0; kk<verticalRect.length; kk++ )arrayListTriPoint.add(verticalRect[kk]);
		}
		return true;
	}

	private TriPoint[] processCreateBase( TriPoint[] triPointFlow, RectGridXY rectGridXyBase){
		int counts = triPointFlow.length;
		// One base triangle per top triangle, with the same XY vertices and only z replaced.
		TriPoint[] rectGridBase0 = new TriPoint[counts];

		for( int ii=0; ii<counts; ii++ ){
			Point3d[] pos = new Point3d[3];
			// Clones keep the top triangles unchanged while their copies' z values are
			// overwritten.
			pos[0] = (Point3d)triPointFlow[ii].apex0.clone();
			pos[1] = (Point3d)triPointFlow[ii].apex1.clone();
			pos[2] = (Point3d)triPointFlow[ii].apex2.clone();

			for( int jj=0; jj<3; jj++ ){

				if( tiffElevToDebrisFlow0Dialog.isBaseTiffElev() ){
					// getAltitude replaces z with the base elevation; if it fails, the nearby
					// search with the same 2.1-pitch radius is tried.
					if( !rectGridXyBase.getAltitude( pos[jj] ) ){
						double del = rectGridXyBase.getPitchX() * MAGNIFICATION_2;
						if( rectGridXyBase.getAltitudeNear( pos[jj], del, null ) == -1){
							ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateBase fail ii=" + ii + " jj=" + jj );
							// One vertex without a base elevation discards the whole base array.
							return null;
						}
					}
				} else if( !tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance() ){
					ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateBase unknown base");
					return null;
				} else {
					double elevation = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();
					pos[jj].z = elevation;
				}
			}
			// 底面は頂点の順序を逆にする
			rectGridBase0[ii] = new TriPoint( pos[2], pos[1], pos[0] );
		}
		return rectGridBase0;
	}

	private void processSaveDxf3DFace( File dxfFile, TriPoint[] flow, TriPoint[] side, TriPoint[] base){

		// The two layer options are independent; when both are set, every face is added twice,
		// once on layer "0" and once on the three named layers, and is counted twice.
		boolean IS_LAYER_TYPE_0 = tiffElevToDebrisFlow0Dialog.isLayerTypeZero();
		boolean IS_LAYER_TYPE_3 = tiffElevToDebrisFlow0Dialog.isLayerTypeThree();

		// Totals the faces added, for the report after a successful save.
		int data3DFaceCounts = 0;

		// A missing output is reported only here, after the top, side and base faces have already
		// been built.
		if( dxfFile == null ){
			landReport.report(4, "出力ファイルが指定されていません" );
			return;
		}
		DXFData dxfData0 = new DXFData(  null, dxfFile.getName(), dxfFile.getAbsolutePath());
		if( IS_LAYER_TYPE_0 ){
			if( flow != null ){
				dxfData0.add3DFace( flow,  "0" );
				data3DFaceCounts += flow.length;
			}
			if( side != null ){
				dxfData0.add3DFace( side,  "0" );
				data3DFaceCounts += side.length;
			}
			if( base != null ){
				dxfData0.add3DFace( base,  "0" );
				data3DFaceCounts += base.length;
			}
		}
		if( IS_LAYER_TYPE_3 ){
			// Registers the three named layers before any faces are added to them.
			dxfData0.addLayer( LAYER_NAME_FLOW, 2, 0);
			dxfData0.addLayer( LAYER_NAME_SIDE, 6, 0);
			dxfData0.addLayer( LAYER_NAME_BASE, 4, 0);

			if( flow != null ){
				dxfData0.add3DFace( flow,  LAYER_NAME_FLOW );
				data3DFaceCounts += flow.length;
			}
			if( side != null ){
				dxfData0.add3DFace( side,  LAYER_NAME_SIDE );
				data3DFaceCounts += side.length;
			}
			if( base != null ){
				dxfData0.add3DFace( base,  LAYER_NAME_BASE );
				data3DFaceCounts += base.length;
			}
		}
		// Refreshes the data extent from the added faces before writing.
		dxfData0.updateDataRect();

		ArrayList[][] layerEntityList = null;
		// Without a license the writer receives the expire flag, which is the alteration the
		// dialog warned about.
		boolean ifExpire1 = !hasLicense;

		// The save report with the face count is made only when writeToFile returns true.
		if( dxfData0.writeToFile( dxfFile.getAbsolutePath(), layerEntityList, ifExpire1, landReport) ){
			landReport.reportSave( dxfFile, "3DFaceの数=" + Fmt.insertComma(data3DFaceCounts) );
		}
	}

}
