/*
 * Treats a selected 3D polyline as a drone flight path and places camera stations along it. At
 * each station it builds a four-sided view pyramid and, if the panel asks for it, intersects that
 * pyramid with the terrain through the mediator. processDisplay0 starts a new thread that runs
 * processDisplay1 (cursor and start/end reports), then processDisplay2 (publishing the check and
 * confirm lists), then processDisplay3 (the sampling loop), which calls processDisplay4 once per
 * station. processDisplay3 leaves the flight polyline, the combined pyramid triangles and the
 * per-station records in fields. The save methods read only those fields, so they warn and return
 * until a display run has completed.
 */
package jp.co.welratro.application.panel;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.LandXmlWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.loader.TINSceneUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.DialogSave;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

public class DroneFlightPlan0Process {

	/**
	 * Added to the camera Z in processDisplay4 to form the elevationOnSurfaceLevel argument of
	 * getFourSidePyramid0; for example, a camera at 150.0 gives 1150.0.
	 */
	private final static double		EXPAND_ELEVATION		= 1000.0	;
	private final static int		DECIMAL_PLACE_3			= 3			;
	private final static float		TRANSPARENCY_05			= 0.5f		;

	/**
	 * Appended after the tab name to name the pyramid TIN node that
	 * processDisplayTriPointPolyramid registers.
	 */
	private final static String		STRING_TIN_NODE		= "視野の四角錐"	;

	//----------------------------------------------------------------
	private final String				tabName					;
	//----------------------------------------------------------------
	private final AppMediator		appMediator				;
	private final DroneFlightPlan0Panel	droneFlightPlan0Panel	;

	/**
	 * Copy of the polyline used by the latest run. It is reused when nothing is selected, and it
	 * is set before sampling starts, so even a cancelled run is remembered for the next one.
	 */
	private Polyline3d					polyline3d_previous		= null	;
	//----------------------------------------------------------------
	private Polyline3d					polyline3d_last			= null	;
	/**
	 * Triangles from every station's pyramid, concatenated in station order. Null until a run
	 * finishes without cancellation.
	 */
	private TriPoint[]					triPoint_pyramid		= null	;
	/**
	 * One record per station, in the order segment by segment and then sample by sample. Null
	 * after a cancelled or failed run.
	 */
	private DataSetPhoto[]				dataSetPhoto_last		;

	DroneFlightPlan0Process( DroneFlightPlan0Panel droneFlightPlan0Panel, String tabName, AppMediator appMediator ){
		this.droneFlightPlan0Panel = droneFlightPlan0Panel	;
		this.tabName = tabName			;
		this.appMediator = appMediator	;
	}

	//----------------------------------------------------------------
	//	メイン表示
	//----------------------------------------------------------------

	void processDisplay0( final String buttonName ){
		// The work runs on a fresh thread, so the caller returns at once; everything from
		// processDisplay1 down, including the dialogs and scene updates, happens off the caller's
		// thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				processDisplay1( buttonName );
			}
		} ;
		new Thread( runnable ).start() ;
	}

	/**
	 * The finally block restores the old cursor and reports the end even when processDisplay3
	 * returns early (no polyline, or cancelled) or throws. The timing report only runs after a
	 * normal return.
	 */
	void processDisplay1( String buttonName ){
		LandFrame landFrame = appMediator.getLandFrame() ;
		Cursor cursorOld = landFrame.getCursor() ;
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) ) ;
		LandReport landReport = appMediator.getLandReport() ;
		landReport.report( 3, buttonName + " 開始..." ) ;
		try {
			Performance performance = new Performance() ;
			processDisplay2( buttonName ) ;
			performance.report( landReport ) ;
		} finally {
			landFrame.setCursor( cursorOld ) ;
			landReport.report( 3, buttonName + " 終了" ) ;
			landReport.report( 2, null ) ;
			appMediator.showReportLastRow() ;
		}

	}

	/**
	 * Both lists are always created here, so the null tests only matter for the size check. An
	 * empty list is handed to the mediator as null rather than as an empty object.
	 */
	void processDisplay2( String buttonName ){
		CheckInfo checkInfo = new CheckInfo( 10000 ) ;
		CheckInfo confirmInfo = new CheckInfo( 10000 ) ;
		processDisplay3( buttonName, checkInfo, confirmInfo ) ;
		if( checkInfo != null && checkInfo.size() > 0 ){
			appMediator.setCheckInfoChecked1( checkInfo, "TIN" ) ;
		} else {
			appMediator.setCheckInfoChecked1( null, "TIN" ) ;
		}
		if( confirmInfo != null && confirmInfo.size() > 0 ){
			appMediator.setCheckInfoConfirm( confirmInfo ) ;
		} else {
			appMediator.setCheckInfoConfirm( null ) ;
		}
	}

	/**
	 * Reads every camera and sampling setting from the panel, samples stations along each segment
	 * of the flight polyline and gathers pyramids and per-station records. The shared fields are
	 * set only if the loop runs to the end.
	 */
	void processDisplay3( String buttonName, CheckInfo checkInfo, CheckInfo confirmInfo ){
		Chk.wrt( "DroneFlightPlan0Process::processDisplay3 called" ) ;
		// Cleared first, so a run that is refused, cancelled or fails leaves nothing from an
		// earlier run for the save methods to export.
		polyline3d_last = null ;
		triPoint_pyramid = null ;
		dataSetPhoto_last = null ;
		Polyline3d polyline ;
		polyline = appMediator.getSelectManager().getSelectedPolyline() ;
		// With no current selection, the path from the previous run is used again; only if there
		// is neither does the dialog below appear.
		if( polyline == null && polyline3d_previous != null ){
			polyline = (Polyline3d)polyline3d_previous.clone() ;
		}
		if( polyline == null ){
			String text = "ドローンの飛行コースを示すポリラインが選択されていません" ;
			OkHelpDialog.showDialog( tabName, text, "DroneFlightPlan0Panel", appMediator.getLandFrame() ) ;
			return ;
		}
		polyline3d_previous = (Polyline3d)polyline.clone() ;
		LandReport landReport = appMediator.getLandReport() ;
		//
		double fDouble = droneFlightPlan0Panel.getFocalLength() ;
		double xDouble = droneFlightPlan0Panel.getFileW() ;
		double yDouble = droneFlightPlan0Panel.getFileH() ;
		landReport.report( 3, "カメラの設定" ) ;
		landReport.report( 3, " f = " + fDouble ) ;
		landReport.report( 3, " x = " + xDouble ) ;
		landReport.report( 3, " y = " + yDouble ) ;
		//
		Polyline3d polylineDrone = (Polyline3d)polyline.clone() ;
		// Checked in this order: original leaves the clone as selected, offset passes the panel
		// offset to shiftZ and level passes the panel level to setZ. If no option is set, the
		// clone also stays as selected.
		if( droneFlightPlan0Panel.isCameraElevationOriginal() ){
			;
		} else if( droneFlightPlan0Panel.isCameraElevationOffset() ){
			polylineDrone.shiftZ( droneFlightPlan0Panel.getCameraElevationOffset() ) ;
		} else if( droneFlightPlan0Panel.isCameraElevationLevel() ){
			polylineDrone.setZ( droneFlightPlan0Panel.getCameraElevationLevel() ) ;
		}
		//----------------------------------------------------------------
		double degreeRolling = droneFlightPlan0Panel.getDegreeRolling() ;
		Chk.wrt( "DroneFlightPlan0Process::processDisplay3 degreeRolling = " + degreeRolling ) ;
		landReport.report( 3, "ローリング（度） = " + degreeRolling ) ;
		//
		double degreePitching = droneFlightPlan0Panel.getDegreePitching() ;
		Chk.wrt( "DroneFlightPlan0Process::processDisplay3 degreePitching = " + degreePitching ) ;
		landReport.report( 3, "ピッチング（度） = " + degreePitching ) ;
		//
		int countSmpl = droneFlightPlan0Panel.getSamplingCount() ;
		landReport.report( 3, "サンプリング数 = " + countSmpl ) ;
		//----------------------------------------------------------------
		boolean flagIntersectionPixel = droneFlightPlan0Panel.isDisplayIntersectionPixel() ;
		landReport.report( 3, "１画素の撮影範囲 = " + flagIntersectionPixel ) ;
		boolean flagIntersectionPolyline = droneFlightPlan0Panel.isDisplayIntersectionPolyline() ;
		landReport.report( 3, "四角錐と地形の交線 = " + flagIntersectionPolyline ) ;
		//--------------------------------------------------------------------------------
		int count = polylineDrone.size() ;
		double[] pointsElevationX = polylineDrone.getX() ;
		double[] pointsElevationY = polylineDrone.getY() ;
		double[] pointsElevationZ = polylineDrone.getZ() ;
		String text = "比高計画のポリライン"
			+ " 頂点数=" + Fmt.insertComma( count ) ;
		Polyline3d polylineCheck = (Polyline3d)polylineDrone.clone() ;
		// Records the adjusted flight polyline as check entry 1 so it can be located from the
		// check list.
		checkInfo.addInfo( 1, text, polylineCheck, polylineCheck.getFirstPoint(), polylineCheck ) ;
		landReport.report( 3, text ) ;
		//----------------------------------------------------------------
		ArrayList<TriPoint> listPyramid = new ArrayList<TriPoint>() ;
		ArrayList<DataSetPhoto> listPhoto = new ArrayList<DataSetPhoto>() ;
		LandFrame landFrame = appMediator.getLandFrame() ;
		MeasurableAdapter measurableAdapter = new MeasurableAdapter() ;
		// Matches the number of incrementCountCurrent calls below; for example, 5 vertices and 10
		// samples give 4*10 = 40 steps.
		measurableAdapter.setCountAll( (count-1)*countSmpl ) ;
		(new MonitorMulti( measurableAdapter, buttonName )).spawn( landFrame, true ) ;
		try {
			for( int ii=0 ; ii<count-1 ; ii++ ){
				measurableAdapter.setString0( "区間 " + (ii+1)  + " / " + (count-1) ) ;
				//--------------------------------
				double dX = pointsElevationX[ii+1] - pointsElevationX[ii] ;
				double dY = pointsElevationY[ii+1] - pointsElevationY[ii] ;
				// Heading in degrees counterclockwise from the +X axis, taken from atan2(dY, dX);
				// for example, dX=0 and dY=10 gives 90. Every station in a segment shares this
				// value.
				double degreeAzimuth = Math.toDegrees( Math.atan2( dY, dX ) ) ;
				Chk.wrt( "DroneFlightPlan0Process::processDisplay3 degree ii = " + ii
					+ " degreeAzimuth = " + degreeAzimuth ) ;


				double X = pointsElevationX[ii+1] - pointsElevationX[ii] ;
				double Y = pointsElevationY[ii+1] - pointsElevationY[ii] ;
				double Z = pointsElevationZ[ii+1] - pointsElevationZ[ii] ;
				// The segment is split into countSmpl-1 intervals, so both ends are sampled. For
				// example, a segment 100 long in X with countSmpl=5 gives dx=25 and stations at 0,
				// 25, 50, 75 and 100. Interior vertices are therefore sampled twice, once as the
				// end of one segment and once as the start of the next. countSmpl=1 gives a single
				// station at the segment start, and 0 gives none.
				double dx = ( countSmpl <= 1 ) ? 0.0 : X/(countSmpl-1) ;
				double dy = ( countSmpl <= 1 ) ? 0.0 : Y/(countSmpl-1) ;
				double dz = ( countSmpl <= 1 ) ? 0.0 : Z/(countSmpl-1) ;
				for( int kk=0 ; kk<countSmpl ; kk++ ){
					double coordX = pointsElevationX[ii] + dx*kk  ;
					double coordY = pointsElevationY[ii] + dy*kk  ;
					double coordZ = pointsElevationZ[ii] + dz*kk  ;
					// The pitch argument is -90 - degreePitching, so a pitching of 0 passes -90
					// and a pitching of 10 passes -100.
					DroneFlightCamera droneFlightCamera = new DroneFlightCamera( coordX, coordY, coordZ, degreeRolling, -90.0 - degreePitching, degreeAzimuth ) ;
					DataSetPhoto dataSetPhoto = processDisplay4( droneFlightCamera, true, listPyramid, checkInfo, confirmInfo ) ;
					// One-based numbers; processSaveBoundaryLandXml uses them to name the boundary
					// polylines.
					dataSetPhoto.segmentNumber = ii + 1;
					dataSetPhoto.pointNumber = kk + 1;
					listPhoto.add( dataSetPhoto ) ;
					//----------------------------------------------------------------
					measurableAdapter.incrementCountCurrent() ;
					// Checked after each station. Returning here skips the assignments after the
					// loop, so the result fields stay null, while the finally block still runs.
					if( measurableAdapter.isCanceled() ){
						landReport.report( 6, "キャンセルされました" ) ;
						landReport.showLastRow() ;
						return ;
					}
					appMediator.updateMemoryStatus() ;
				}
			}
		} finally {
			// Runs on normal completion, on cancellation and on exceptions, so the monitor always
			// closes and the triangle cache is always freed.
			measurableAdapter.setProcessDone() ;
			appMediator.freeTriPointCache() ;
		}

		polyline3d_last = (Polyline3d)polylineDrone.clone() ;
		if( ! listPyramid.isEmpty() ){
			// Only when at least one station was sampled does the pyramid get converted and shown
			// as a TIN.
			triPoint_pyramid = TriPointUtil.systemArraycopy( listPyramid ) ;
			processDisplayTriPointPolyramid() ;
		}
		if( ! listPhoto.isEmpty() ){
			// toArray gives Object[], so the elements are copied into a DataSetPhoto[] of the same
			// length.
			Object[] objectA = listPhoto.toArray() ;
			dataSetPhoto_last = new DataSetPhoto[objectA.length] ;
			System.arraycopy( objectA, 0, dataSetPhoto_last, 0, objectA.length ) ;
		}

	}

	/**
	 * Builds one station's view pyramid, appends its triangles to listPyramid and returns a record
	 * that holds the terrain intersection when that option is on. The per-pixel footprint only
	 * feeds the confirm list. flagBoundaryOffset is passed straight through to
	 * processTinTinBoundary.
	 */
	private DataSetPhoto processDisplay4( DroneFlightCamera droneFlightCamera, boolean flagBoundaryOffset, ArrayList<TriPoint> listPyramid, CheckInfo checkInfo, CheckInfo confirmInfo ){
		LandReport landReport = appMediator.getLandReport() ;

		DataSetPhoto dataSetPhoto = new DataSetPhoto() ;


		double focalLength = droneFlightPlan0Panel.getFocalLength() ;
		double camSensorSizeW = droneFlightPlan0Panel.getFileW() ;
		double camSensorSizeH = droneFlightPlan0Panel.getFileH() ;
		double elevationOnSurfaceLevel = droneFlightCamera.coordZ + EXPAND_ELEVATION ;
		//----------------------------------------------------------------
		TriPoint[] triPointsA = FourSidePyramid.getFourSidePyramid0( focalLength, camSensorSizeW, camSensorSizeH, elevationOnSurfaceLevel, droneFlightCamera.matrix3dRealToPlatform, droneFlightCamera.coordX, droneFlightCamera.coordY, droneFlightCamera.coordZ ) ;
		if( listPyramid != null ){
			for( int ii=0 ; ii<triPointsA.length ; ii++ ){
				listPyramid.add( (TriPoint)triPointsA[ii].clone() ) ;
			}
		}
		//--------------------------------
		if( droneFlightPlan0Panel.isDisplayIntersectionPolyline() ){
			appMediator.showReportLastRow() ;
			// 視野の四角錐と地形の交線
			boolean jumpMode = true ;
			TriPointTile triPointTilePyramid = TriPointTileUtil.createTriPointTile( triPointsA ) ;
			Polyline3d[] polyline3dA = appMediator.processTinTinBoundary( triPointTilePyramid, jumpMode, flagBoundaryOffset ) ;
			if( null != polyline3dA ){
				dataSetPhoto.setPolyline3dBoundary( polyline3dA ) ;
				for( int ii=0 ; ii<polyline3dA.length ; ii++ ){
					Polyline3d polyline = (Polyline3d)polyline3dA[ii].clone() ;
					Point3d point3d = polyline.getFirstPoint() ;
					String text = "四角錐と地形の交線" ;
					if( polyline.isClosed2D() ){
						// The absolute value removes the sign that comes from ring orientation.
						// The side is that of a square with the same area; for example, 2500 m2
						// gives 50.0 m.
						double area = polyline.getArea2D() ;
						area = Math.abs( area ) ;
						double side = Math.sqrt( area ) ;
						text += " 撮影範囲面積=" + Fmt.fmt( area, 1 ) + "m2" + " 撮影範囲の辺長" +  Fmt.fmt( side, 1 ) + "m" ;
					}
					confirmInfo.addInfo( ii+1, text, polyline, point3d, polyline ) ;
				}
			} else {
				// No intersection: a check entry is placed at the camera position. coordY is
				// printed under the 測量X label and coordX under 測量Y; keep this pairing if the
				// message changes.
				Point3d point3d = new Point3d( droneFlightCamera.coordX, droneFlightCamera.coordY, droneFlightCamera.coordZ ) ;
				String text = "四角錐と地形の交差が取得できません" ;
				text += " 測量X = " + Fmt.fmt( droneFlightCamera.coordY, DECIMAL_PLACE_3 ) ;
				text += " 測量Y = " + Fmt.fmt( droneFlightCamera.coordX, DECIMAL_PLACE_3 ) ;
				checkInfo.addInfo( 0, text, point3d, point3d ) ;
			}
		}
		//--------------------------------
		if( droneFlightPlan0Panel.isDisplayIntersectionPixel() ){
			appMediator.showReportLastRow() ;
			// １画素の撮影範囲
			TriPoint[] triPoint2A = FourSidePyramid.getFourSidePyramid0( focalLength, camSensorSizeW / droneFlightPlan0Panel.getPixelX(), camSensorSizeH / droneFlightPlan0Panel.getPixelY(), elevationOnSurfaceLevel, droneFlightCamera.matrix3dRealToPlatform, droneFlightCamera.coordX, droneFlightCamera.coordY, droneFlightCamera.coordZ ) ;
			TriPointTile triPointTilePixel = TriPointTileUtil.createTriPointTile( triPoint2A ) ;
			boolean jumpMode = true ;
			Polyline3d[] poline3dA = appMediator.processTinTinBoundary( triPointTilePixel, jumpMode, flagBoundaryOffset ) ;
			if( null != poline3dA ){
				for( int ii=0 ; ii<poline3dA.length ; ii++ ){
					Polyline3d polyline = (Polyline3d)poline3dA[ii].clone() ;
					// Negative rings are reversed so every footprint has the same orientation. The
					// entry's anchor point is taken from the ring's bounding box.
					if( polyline.getArea2D() < 0 ){
						polyline.reverse() ;
					}
					Rect3d rect3d = new Rect3d() ;
					rect3d.expand( polyline ) ;
					Point3d point3d = rect3d.createPoint3d() ;
					String text = "１画素の撮影範囲" ;
					if( polyline.isClosed2D() ){
						double area = polyline.getArea2D() ;
						// Area in m2 is converted to mm2 by multiplying by 1000*1000; for example,
						// 0.0001 m2 gives 100 mm2 and a side of 10 mm.
						area = Math.abs( area ) * 1000 * 1000 ;
						double side = Math.sqrt( area ) ;
						text += " 面積(2D)=" + Fmt.fmt( area, 6 ) + "mm2" + " 正方形(2D)の辺長" +  Fmt.fmt( side, 3 ) + "mm" ;
					}
					if( polyline.isClosed3D() ){
						// The 3D area comes from a TIN built over the closed ring. When
						// createPolygonTIN returns null, the 3D figures are left out of the text.
						TriPointTile triPointTile = TINUtil.createPolygonTIN( polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), 5 ) ;
						if( triPointTile != null ){
							double area3d = triPointTile.getArea3D() * 1000 * 1000 ;
							double side3d = Math.sqrt( area3d ) ;
							text += " 面積(3D)=" + Fmt.fmt( area3d, 6 ) + "mm2" + " 正方形(3D)の辺長" +  Fmt.fmt( side3d, 3 ) + "mm" ;
						}
					}
					// Pixel footprints go only to the confirm list; they are never stored in the
					// record, so the exports do not include them.
					confirmInfo.addInfo( ii+1, text, polyline, point3d, polyline ) ;
				}
			}
		}

		return dataSetPhoto ;

	}

	//----------------------------------------------------------------
	//	視野の四角錐のTIN
	//----------------------------------------------------------------

	private void processDisplayTriPointPolyramid(){
		// Called first, before the null checks, with the same 20 that is later given to the
		// TINMediator.
		appMediator.deleteTIN( 0, null, 20 ) ;
		if( null == triPoint_pyramid ){
			ErrorLog.println( "DroneFlightPlan0Process::processDisplayTriPointPolyramid this.triPoint_pyramid is null" ) ;
			return ;
		}
		TriPointTile triPointTile_pyramid = TriPointTileUtil.createTriPointTile( triPoint_pyramid ) ;
		//----------------------------------------------------------------
		if( null == appMediator.getOffsetVector() ){
			ErrorLog.println( "TINTxtToWaterVolume0Action::addSceneGraph null offsetVector" ) ;
			return ;
		}
		TrunkScene trunkScene = appMediator.getTrunkScene() ;
		Color colorBackground = Color.CYAN ;

		// Adds the pyramid to the scene as a cyan surface at 0.5 transparency. The elevation
		// offset code of the new scene is passed to createOperationTree when the node is added
		// under tree index 0.
		TINScene tinScene = TINSceneUtil.addTinScene( triPointTile_pyramid, colorBackground, TRANSPARENCY_05, trunkScene ) ;
		String name = tabName + " " + STRING_TIN_NODE ;
		int mode = TINMediator.getOffsetCode( tinScene.getElevOffset() ) ;
		TINMediator tinMediator = new TINMediator( triPointTile_pyramid, tinScene, 20, name, null, appMediator ) ;
		appMediator.addTinMediator( 0, tinMediator ) ;
		DataManager dataManager = appMediator.getDataManager() ;
		dataManager.addTinNode( 0, tinMediator.createOperationTree( 0, dataManager.getDefaultTreeModel(), mode, false ) ) ;
	}

	//----------------------------------------------------------------
	//	経路保存
	//----------------------------------------------------------------
	void processSavePolylineCsvBl(){
		// Writes the flight polyline as CSV with a latitude, longitude, height header. Angles are
		// written in degrees with 13 decimals and the height, as adjusted by the run, with 3.
		if( polyline3d_last == null ){
			appMediator.showWarningDialog( "飛行経路のポリラインが表示されていません" ) ;
			return ;
		}
		JTextField textField = new JTextField() ;
		DialogSave.selectSaveCsv( true, textField, 0, appMediator.getLandFrame() ) ;
		String pathName = textField.getText() ;
		// An empty or null path from the save dialog ends the method without writing anything.
		if( pathName == null || pathName.length() == 0 ){
			return ;
		}
		File file = new File( pathName ) ;
		//--------------------------------
		int count = polyline3d_last.size() ;
		double[] xA = polyline3d_last.getX() ;
		double[] yA = polyline3d_last.getY() ;
		double[] zA = polyline3d_last.getZ() ;
		int coordSystemNumber = droneFlightPlan0Panel.getCoordSystemNumber() ;


		//--------------------------------
		LandReport landReport = appMediator.getLandReport() ;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream( file ) ;
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( fileOutputStream ) ;
			PrintStream out = new PrintStream( bufferedOutputStream ) ;
			out.println( "緯度,経度,高度" ) ;
			int countSaved = 0 ;
			//--------------------------------
			for( int ii=0 ; ii<count ; ii++ ){
				// calcBL returns its results through the static fields radianB and radianL, so
				// these must be read straight after each call and before any other use of BL2XY.
				boolean resultCalcBL = BL2XY.calcBL( xA[ii], yA[ii], coordSystemNumber ) ;
				if( ! resultCalcBL ){
					landReport.report( 4, "XY座標から緯度経度が計算できません" ) ;
					ErrorLog.println( "DroneFlightPlan0Process::processSavePolylineCsvBl cannot get x y for ii=" + ii ) ;
					// A conversion failure stops the loop. The rows already written remain, and
					// unless the stream reports an error the file is still reported as saved with
					// countSaved vertices.
					break ;
				}
				double latitude = BL2XY.radianB ;
				double longitude = BL2XY.radianL ;
				double degreeLatitude = Math.toDegrees( latitude ) ;
				double degreeLongitude = Math.toDegrees( longitude ) ;
				String line = "" ;
				line += Fmt.fmt( degreeLatitude, 13 ) ;
				line += "," ;
				line += Fmt.fmt( degreeLongitude, 13 ) ;
				line += "," ;
				line += Fmt.fmt( zA[ii], 3 ) ;
				out.println( line ) ;
				countSaved++ ;
			}
			// PrintStream does not throw on write failures; checkError is the only place they show
			// up, and it must be checked before close.
			boolean errorWrite = out.checkError() ;
			out.close() ;
			if( errorWrite ){
				landReport.report( 4, file.getAbsolutePath() + "保存でエラーが発生しました" ) ;
			} else {
				landReport.reportSave( file, "頂点数=" + Fmt.insertComma( countSaved ) ) ;
			}
			appMediator.showReportLastRow() ;
		} catch( FileNotFoundException fe ){
			landReport.report( 4, file.getAbsolutePath() + "を保存のため開くことができません" ) ;
		} catch( IOException ie ){
			landReport.report( 4, file.getAbsolutePath() + "保存でエラーが発生しました" ) ;
		}
	}

	/**
	 * Saves the flight polyline as a shapefile in latitude/longitude, adding .shp when the chosen
	 * name has another extension.
	 */
	void processSavePolylineShpBl(){
		if( polyline3d_last == null ){
			appMediator.showWarningDialog( "飛行経路のポリラインが表示されていません" ) ;
			return ;
		}
		JTextField textField = new JTextField() ;
		DialogSave.selectSaveShp( true, textField, 0, appMediator.getLandFrame() ) ;
		String pathName = textField.getText() ;
		if( pathName == null || pathName.length() == 0 ){
			return ;
		}
		if( ! StringUtil.isSameExtension( pathName, "shp" ) ){
			pathName = pathName + ".shp" ;
		}
		File file = new File( pathName ) ;
		int coordinateSystemNumber = droneFlightPlan0Panel.getCoordSystemNumber() ;
		Polyline3d[] polylineA = new Polyline3d[1] ;
		polylineA[0] = (Polyline3d)polyline3d_last.clone() ;
		// transformToBL is applied to the clone, not to polyline3d_last.
		polylineA[0].transformToBL( coordinateSystemNumber ) ;
		SHPWriteUtil.writeShpPolyline( file, polylineA, true, 0, appMediator.getLandReport(), false ) ;
		appMediator.showReportLastRow() ;
	}

	/**
	 * With courseMode set, the flight polyline is saved as a path. Otherwise the pyramid triangles
	 * are saved as polygons with a blue outline and a cyan fill at 0.5 transparency. The name
	 * keeps a .kml or .kmz extension, and .kml is appended otherwise.
	 */
	void processSavePolylineKmlBl( boolean courseMode ){
		if( polyline3d_last == null ){
			appMediator.showWarningDialog( "飛行経路のポリラインが表示されていません" ) ;
			return ;
		}
		JTextField textField = new JTextField() ;
		DialogSave.selectSaveKml( true, textField, appMediator.getLandFrame() ) ;
		String pathName = textField.getText() ;
		if( pathName == null || pathName.length() == 0 ){
			return ;
		}
		if( (! StringUtil.isSameExtension( pathName, "kml" )) && (! StringUtil.isSameExtension( pathName, "kmz" )) ){
			pathName += ".kml" ;
		}
		File file = new File( pathName ) ;
		//----------------------------------------------------------------
		int coordinateSystemNumber = droneFlightPlan0Panel.getCoordSystemNumber() ;
		LandReport landReport = appMediator.getLandReport() ;
		Polyline3d polyline = (Polyline3d)polyline3d_last.clone() ;
		if( courseMode ){
			KMLSaveUtil.saveKmlFile( "COURSE", polyline, coordinateSystemNumber, file, landReport ) ;
		} else {
			// With no pyramid, nothing is written and no warning is shown; only the report's last
			// row is brought into view.
			if( triPoint_pyramid != null ){
				Kml kml = new Kml() ;
				Folder folder = kml.createAndSetFolder() ;
				Color colorOutline = Color.BLUE ;
				Color colorFore = Color.CYAN ;
				float transparency = TRANSPARENCY_05 ;
				String name = "pyramid" ;
				boolean flagZ = true ;
				KMLSaveUtil.addPlacemarkPolygonToFolder( name, triPoint_pyramid, flagZ, coordinateSystemNumber, false, colorOutline, colorFore, transparency, folder ) ;
				// The format follows the file's extension: a .kmz name is written with
				// marshalAsKmz and anything else as plain KML.
				boolean flagKmz = StringUtil.isSameExtension( file.getName(), "kmz" ) ;
				try {
					if( flagKmz ){
						kml.marshalAsKmz( file.getAbsolutePath() ) ;
					} else {
						kml.marshal( file ) ;
					}
					landReport.reportSave( file ) ;
				} catch( Exception exception ){
					landReport.report( 4, file.getAbsolutePath() + "保存でエラーが発生しました" ) ;
					exception.printStackTrace() ;
				}
			}
		}
		appMediator.showReportLastRow() ;
	}

	/**
	 * Collects the 2D form of every stored terrain intersection across all stations into one KML
	 * file. The records exist even when intersection display was off, and in that case every
	 * boundary is null, which leads to the second warning below.
	 */
	void processSaveBoundaryKmlBl(){
		if( dataSetPhoto_last == null ){
			appMediator.showWarningDialog( "撮影範囲のポリラインが表示されていません" ) ;
			return ;
		}
		ArrayList<Polyline2d> listPolyline = new ArrayList<Polyline2d>() ;
		for( int ii=0 ; ii<dataSetPhoto_last.length ; ii++ ){
			Polyline3d[] polylineA = dataSetPhoto_last[ii].getPolyline3dBoundary() ;
			if( polylineA != null ){
				for( int jj=0 ; jj<polylineA.length ; jj++ ){
					listPolyline.add( polylineA[jj].createPolyline2d() ) ;
				}
			}
		}
		if( listPolyline.isEmpty() ){
			appMediator.showWarningDialog( "撮影範囲のポリラインがありません" ) ;
			return ;
		}
		Polyline2d[] polylineA = Polyline2dUtil.systemArraycopy( listPolyline ) ;
		JTextField textField = new JTextField() ;
		DialogSave.selectSaveKml( true, textField, appMediator.getLandFrame() ) ;
		String pathName = textField.getText() ;
		if( pathName == null || pathName.length() == 0 ){
			return ;
		}
		if( (! StringUtil.isSameExtension( pathName, "kml" )) && (! StringUtil.isSameExtension( pathName, "kmz" )) ){
			pathName += ".kml" ;
		}
		File file = new File( pathName ) ;
		String propertyName = "Boundary" ;
		KMLSaveUtil.saveKmlFile( propertyName, polylineA, droneFlightPlan0Panel.getCoordSystemNumber(), file, appMediator.getLandReport() ) ;
		appMediator.showReportLastRow() ;
	}

	/**
	 * Writes every stored intersection as a LandXML polyline, adding .xml when the name has
	 * another extension. Only the polyline array is passed to the writer.
	 */
	void processSaveBoundaryLandXml(){
		if( dataSetPhoto_last == null ){
			appMediator.showWarningDialog( "撮影範囲のポリラインが表示されていません" ) ;
			return ;
		}
		ArrayList<Polyline3s> listData = new ArrayList<Polyline3s>() ;
		for( int ii=0 ; ii<dataSetPhoto_last.length ; ii++ ){
			Polyline3d[] polylineA = dataSetPhoto_last[ii].getPolyline3dBoundary() ;
			if( polylineA != null ){
				int segmentNumber = dataSetPhoto_last[ii].segmentNumber ;
				int pointNumber = dataSetPhoto_last[ii].pointNumber ;
				for( int jj=0 ; jj<polylineA.length ; jj++ ){
					// The name is segment-station-ring, so "3-2-1" is the first boundary of the
					// second station on the third segment.
					String name = "" + segmentNumber + "-" + pointNumber + "-" + (jj+1) ;
					Polyline3s polyline3s = new Polyline3s( polylineA[jj].size(), polylineA[jj].getX(), polylineA[jj].getY(), polylineA[jj].getZ(), name ) ;
					// Negative rings are reversed so every exported ring has the same orientation.
					if( polyline3s.getArea2D() < 0.0 ){
						polyline3s.reverse() ;
					}
					listData.add( polyline3s ) ;
				}
			}
		}
		if( listData.isEmpty() ){
			appMediator.showWarningDialog( "撮影範囲のポリラインがありません" ) ;
			return ;
		}
		Polyline3s[] polylineA = Polyline3sUtil.systemArraycopy( listData ) ;
		JTextField textField = new JTextField() ;
		DialogSave.selectSaveXml( true, textField, appMediator.getLandFrame() ) ;
		String pathName = textField.getText() ;
		if( pathName == null || pathName.length() == 0 ){
			return ;
		}
		if( ! StringUtil.isSameExtension( pathName, "xml" ) ){
			pathName = pathName + ".xml" ;
		}

		LandXmlWriter.writeLandXml(
			null, null, null, null, polylineA, 0,
			null, null, null, true, new File( pathName ),
			appMediator.getLandReport() ) ;

		appMediator.showReportLastRow() ;

	}
	//----------------------------------------------------------------
	//  内部クラス
	//----------------------------------------------------------------

	private class DataSetPhoto {

		/**
		 * Set by processDisplay3 to the one-based segment index; pointNumber holds the one-based
		 * sample index within that segment.
		 */
		int segmentNumber ;
		int pointNumber ;

		/**
		 * Stays null when intersection display is off or processTinTinBoundary returns null; both
		 * export methods skip such records.
		 */
		private Polyline3d[] polyline3dBoundary = null ;

		DataSetPhoto(){
		}

		void setPolyline3dBoundary( Polyline3d[] polyline3d ){
			this.polyline3dBoundary = polyline3d ;
		}

		Polyline3d[] getPolyline3dBoundary(){
			return this.polyline3dBoundary ;
		}
	}
}
