/*
 * Starts the SIMA parcel-number text placement tool. main sets up the runtime, option key type 50
 * and the look-and-feel, and reads "-dev". The constructor then shows the frame, checks the
 * license via AppOpt and warns unlicensed users with a dialog.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * SIMA地番テキスト配置
 */
public class WelraTro3D_SIMA_T {
	private static final String APP_NAME       = "SIMA地番テキスト配置";
	private static final String APP_VERSION    = "7.0.0";
	private static final int    releaseDate  = 20130224;
	private static final boolean packFrame             = false;

	public WelraTro3D_SIMA_T( boolean development ){

		// Validate frames that have preset sizes
		LandFrame frmMain = new LandFrame( development );
		frmMain.setTitle( APP_NAME + ' ' + APP_VERSION );
		frmMain.validate();

		frmMain.setVisible( true );
		AppMediator   appmediator = frmMain.getAppmediator();

		LandReport    lreport     = appmediator.getLandReport();

		// Needs the frame's LandReport, so it follows frame creation.
		AppOpt.initialize( lreport, null ); // シェアウェア判定
		if( AppOpt.isLicenseOK() ){
			// 正規ユーザー
		} else{
			// ライセンスメッセージ
			String message
				= "【ライセンスについて】"
				+ "\nSIMA地番テキスト配置はシェアウェアです。"
				+ "\n継続してご利用になる場合は必ず作者に送金していただく必要があります。"
				+ "\nシェアウェアに対するご理解よろしくお願い致します。"
				+ "\nまた、ライセンスキーが設定されるまで以下のような制限があります。"
				+ "\n	(1) DXFファイル保存で約80%のエンティティを保存します"
				+ "\n[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。";
			// Only reached when AppOpt reports no valid license.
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
		AppOpt.setOptKeyType( 50 );

		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch( Exception e ){
			e.printStackTrace();
		}

		// メインウィンドウを表示
		boolean development = false; // 開発モード

		for( int jj = 0; jj < args.length; jj++ ){
			if( args[ jj ].compareTo( "-dev" ) == 0 ){
				String str1 = "WelraTro3D_SIMA_T::main isDevelop set true";
				// Written before the debug destination is switched below.
				Chk.wrt( str1 );
				development = true;
			}
		}
		if( development == true ){
			Chk.setDestination( System.out );
			
			// In dev mode only, the string from Util.getFK for the same key type 50 is written to
			// the debug output.
			String fromkey = Util.getFK( 50 );
			String str1 = "WelraTro3D_SIMA_T::main fix key = [" + fromkey + "]";
			Chk.wrt( str1 );
		}

		try{
			WelraTro3D_SIMA_T frame = new WelraTro3D_SIMA_T( development );

		} catch( Exception e ){
			// Construction failures are printed and main returns.
			e.printStackTrace();

		}
	}
}
