/*
 * Starts the TIF tool. main sets up the runtime, native support, option key type 64 and the
 * look-and-feel, reads "-dev" and "-E" from the arguments, then builds the window. The constructor
 * shows the frame, initializes it, and sets up licensing with key type 64 against the frame's
 * report.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;

/**
 * TIFツール
 */
public class WelraTro3D_TIF_T {
	private static final String APP_NAME       = "TIFツール";
	private static final String APP_VERSION    = "8.0.0α 2015/02/01";

	private static final int RELEASE_DATE = 20150201;
	private static final boolean PACK_FRAME = false;

	/**
	 * アプリケーションのメインルーチン
	 * @param args String[]
	 */
	public static void main( String args[] ){

		System.setErr( System.out );
		RunEnvironment.initialize( APP_NAME, APP_VERSION, args );
		Native.initialize();

		AppOpt.setOptKeyType( 64 );

		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch( Exception e ){
			e.printStackTrace();
		}

		// メインウインドウ表示
		boolean development = false;
		for( int jj = 0; jj < args.length; jj++ ){
			if( args[ jj ].compareTo( "-dev" ) == 0 ){
				String str1 = "WelraTro3D_TIF_T::main isDevelop set true";
				Chk.wrt( str1 );
				development = true;
			} else if( args[ jj ].compareTo( "-E" ) == 0 ){
				Lang.setEnglish();
			}
		}
		if( development == true ){
			Chk.setDestination( System.out );
		}

		try{
			WelraTro3D_TIF_T frame = new WelraTro3D_TIF_T( development );

		} catch( Exception e ){
			e.printStackTrace();

		}
	}

	/**
	 * constructor
	 * @param development 開発モードならtrue
	 */
	public WelraTro3D_TIF_T( boolean development ){

		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		LandFrame frmMain = new LandFrame( development );
		AppMediator   appmediator  = frmMain.getAppmediator();

		frmMain.setTitle( APP_NAME + ' ' + APP_VERSION );
		// PACK_FRAME is false, so the frame keeps its preset size through validate.
		if( PACK_FRAME == true ){
			frmMain.pack();
		} else{
			frmMain.validate();
		}
		frmMain.setVisible( true );
		// Called after the frame is shown and before licensing is set up.
		frmMain.initialize();

		AppLic.initialize( 64, RELEASE_DATE, appmediator.getLandReport() );
		String wfrm_name = APP_NAME + " " + APP_VERSION;
		// Sets the same text as the first title, since ' ' and " " append the same space.
		frmMain.setTitle( wfrm_name );

	}
}
