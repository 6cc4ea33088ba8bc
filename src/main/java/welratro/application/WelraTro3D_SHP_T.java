/*
 * Starts the SHP tool. main prepares the runtime, native support, option key type and licensing,
 * then sets the look-and-feel and reads the command line. It fixes the map tolerance and builds
 * the window through the constructor. The constructor shows the main frame and sets up licensing
 * again, this time against the frame's report panel. It labels the title as licensed or trial
 * edition and, for licensed copies that are allowed update messages, lists version notes in the
 * report; the key type 62 is passed to AppOpt, AppLic and VersionInfo alike.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_SHP_T {

	private static final String APP_NAME    = "SHPツール";
	private static final String APP_VERSION = "8.2.19";

	private static final int RELEASE_DATE = 20230319;
	private static final boolean PACK_FRAME = false;

	public WelraTro3D_SHP_T( boolean dbgMode ){

		LandFrame     appframe     = new LandFrame( dbgMode );

		// Because APP_NAME is a String, the char ' ' is appended as a space, giving the same text
		// as " ".
		appframe.setTitle( APP_NAME + ' ' + APP_VERSION );
		appframe.validate();
		appframe.setVisible( true );

		AppMediator   appmediator  = appframe.getAppmediator();
		LandReport    lreport      = appmediator.getLandReport();

		// main already set up licensing with a SimpleReport; this call hands it the frame's
		// LandReport, so it must follow frame creation.
		AppLic.initialize( 62, RELEASE_DATE, lreport );
		String wfrm_name = APP_NAME + " " + APP_VERSION;

		if( AppOpt.isLicenseOK() ){
			wfrm_name += " (標準版";
		}else{
			wfrm_name += " (試用版";

			String message 
				= 
				  "【ライセンスについて】"
				+ "\nライセンスキーが設定されるまでいくつかの制限があります。"
				+ "\n	(1)ファイル保存で一部のデータしか保存しません"
				+ "\n	(2)チェック・データ処理などで一部しか表示・処理しません"
				+ "\n";
			appframe.showWarningDialog( APP_NAME, message );
			
		}

		// Both branches leave an opened edition label, which is closed here, so the title always
		// carries one of the two labels.
		appframe.setTitle( wfrm_name + "） " );

		if( AppOpt.isLicenseOK() == true ){
			// Update notes are only considered for licensed copies, and only when ValidLic allows
			// it for this release date.
			if( ValidLic.canMessageUpdate( RELEASE_DATE ) == true ){

				ArrayList update_message = VersionInfo.getUpdateMessage( 62, RELEASE_DATE );
				// A null or empty list shows nothing and leaves the report panel untouched.
				if( update_message != null && update_message.size() > 0 ){
					appmediator.popReportPanel();
					lreport.report( 2, "" );
					for( int j = 0; j < update_message.size(); ++j ){
						// Each element is cast to String, so a non-string element throws
						// ClassCastException; lines go out at level 3 between blank level-2 lines.
						lreport.report( 3, (String)update_message.get( j ) );

					}
					lreport.report( 2, "" );
					
				}
			}

		}

		appmediator.repaintCanvas3d1();

	}

	/**
	 * アプリケーションのメインルーチン
	 * @param args String[]
	 */
	public static void main( String args[] ){

		// Sends standard error to standard output so printed stack traces land in the same stream.
		System.setErr( System.out );

		RunEnvironment.initialize( APP_NAME, APP_VERSION, args );
		Native.initialize();

		try{
			AppOpt.setOptKeyType( 62 );
		} catch( Error err ){
			err.printStackTrace();
		}

		AppLic.initialize( 62, RELEASE_DATE, new SimpleReport() );

		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch( Exception e ){
			e.printStackTrace();
		}

		// メインウィンドウを表示
		boolean development = false;

		for( int jj = 0; jj < args.length; jj++ ){
			// Only an exact "-dev" matches, at any position; repeats change nothing.
			if( args[ jj ].compareTo( "-dev" ) == 0 ){
				String str1 = "WelraTro3D_SHP_T::main isDevelop set true";
				// Written before the destination is switched below.
				Chk.wrt( str1 );
				development = true;
			}
		}
		if( development == true ){
			Chk.setDestination( System.out );
		}
		Chk.wrt( "WelraTro3D_SHP_T::main set map tolerance 0.001" );
		// Set before the frame is built so the window works with 0.001 on both axes.
		Geom2d.setMapTolerance( 0.001, 0.001 );

		try{
			WelraTro3D_SHP_T frame = new WelraTro3D_SHP_T( development );

		} catch( Exception e ){
			e.printStackTrace();

		}

	}

	//////////////////////////////////////////////////////////////////////
	// private 
	// 地図座標の丸め処理の確認用
	private void processTest00(){
		double value0 = -0.0006d;
		double value1 = Geom2d.roundMapPlace( value0, 0.001 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value0 = " + value0 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value1 = " + value1 );

		value0 = 0.0006d;
		value1 = Geom2d.roundMapPlace( value0, 0.001 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value0 = " + value0 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value1 = " + value1 );
		
		value0 = -0.0004d;
		value1 = Geom2d.roundMapPlace( value0, 0.001 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value0 = " + value0 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value1 = " + value1 );

		value0 = 0.0004d;
		value1 = Geom2d.roundMapPlace( value0, 0.001 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value0 = " + value0 );
		Chk.wrt( "WelraTro3D_SHP_T::processTest00 value1 = " + value1 );
	
	}


}
