/*
 * Starts SIMA 3D check S. main sets up the runtime, option key type 49 and the look-and-feel, and
 * reads "-dev". The constructor then shows the frame, checks the license through AppOpt and warns
 * trial users in a dialog.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;

/**
 * SIMA三次元チェックS
 */
public class WelraTro3D_SIMA_S {

	private static final String APP_NAME    = "SIMA三次元チェックS [WelraTro3D(SIMA-S)]";

	private static final String APP_VERSION = "version 1.01";
	private static final int    releaseDate  = 20030414;
	private static final boolean packFrame             = false;

	public WelraTro3D_SIMA_S( boolean development ){

		//Validate frames that have preset sizes
		LandFrame frmMain = new LandFrame( development );
		frmMain.setTitle( APP_NAME + ' ' + APP_VERSION );
		frmMain.validate();

		frmMain.setVisible( true );
		AppMediator   appmediator = frmMain.getAppmediator();

		LandReport    lreport     = appmediator.getLandReport();

		// Runs after the frame is visible because it takes the frame's LandReport; the second
		// argument is null here.
		AppOpt.initialize( lreport, null ); // シェアウェア判定
		if( AppOpt.isLicenseOK() ){
			// 正規ユーザー
		} else{
			// 試用版です
			// ライセンスメッセージ
			String message
				= "【ライセンスについて】"
				+ "\nSIMA三次元チェックSはシェアウェアです。"
				+ "\n継続してご利用になる場合は必ず作者に送金していただく必要があります。"
				+ "\nシェアウェアに対するご理解よろしくお願い致します。"
				+ "\nまた、ライセンスキーが設定されるまで以下のような制限があります。"
				+ "\n	(1) チェックリストのそれぞれの項目について、一個だけ座標を表示しません"
				+ "\n[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。";
			// Shown only for unlicensed copies; licensed users see no dialog.
			frmMain.showWarningDialog( APP_NAME, message );
		}
	}

	/**
	 * アプリケーションのメインルーチン
	 * @param args String[]
	 */
	public static void main( String[] args ){

		System.setErr( System.out );
		RunEnvironment.initialize( APP_NAME, APP_VERSION, args );
		AppOpt.setOptKeyType( 49 );

		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch( Exception e ){
			e.printStackTrace();
		}

		// メインウィンドウを表示
		boolean development = false;
		for( int jj = 0; jj < args.length; jj++ ){
			if( args[ jj ].compareTo( "-dev" ) == 0 ){
				development = true;
			}
		}

		// Here the debug destination is switched before the dev message is written, so the message
		// itself goes to standard output.
		if( development == true ){
			Chk.setDestination( System.out );

			String str1 = "WelraTro3D_SIMA_S::main isDevelop set true";
			Chk.wrt( str1 );
		}

		try{
			WelraTro3D_SIMA_S frame = new WelraTro3D_SIMA_S( development );

		} catch( Exception e ){
			// Construction failures are printed and main returns.
			e.printStackTrace();

		}
	}

}
