/*
 * Starts the SIMA 3D viewer F. main sets up the runtime, option key type 47 and the look-and-feel,
 * reads "-dev", then builds the window. The constructor shows the frame and checks four OptOpt
 * options. For each one that is on, it appends that option's label to the title and announces it
 * in the report panel. Enabled options stack in the order checked, and a fixed trailing label ends
 * the title.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;

public class WelraTro3D_SIMA_F {

	private static final String APP_NAME = "SIMA三次元ビューF";
	private static final String APP_VERSION = "8.1.0";

	private static final int	releaseDate = 20160108;
	private static boolean packFrame                = false;

	public WelraTro3D_SIMA_F( boolean development ){

		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		LandFrame frmMain = new LandFrame( development );
		frmMain.setTitle( APP_NAME + ' ' + APP_VERSION );
		// packFrame is false, so the frame is validated at its preset size rather than packed.
		if( packFrame == true ){
			frmMain.pack();
		} else{
			frmMain.validate();
		}

		frmMain.setVisible( true );
		AppMediator   appmediator = frmMain.getAppmediator();

		LandReport    lreport     = appmediator.getLandReport();

		String wfrm_name = APP_NAME + " " + APP_VERSION;
		if( OptOpt.optionTakasaki() ){
			wfrm_name += " + TINテキストファイル保存[架空測量A様オプション]";
			// Each option block follows the same pattern: bring the report panel forward, report
			// the label at level 3, then a blank level-2 line.
			appmediator.popReportPanel();
			String meg = "TINテキストファイル保存[架空測量A様オプション]";
			lreport.report( 3, meg );
			lreport.report( 2, "" );
		}
		if( OptOpt.optionKSO() ){
			wfrm_name += " + DEMファイル(CSV)保存[架空測量B様オプション]";
			appmediator.popReportPanel();
			String meg = "DEMファイル(CSV)保存[架空測量B様オプション]";
			lreport.report( 3, meg );
			lreport.report( 2, "" );
		}

		if( OptOpt.optionAkiken() ){
			wfrm_name += " + DEMファイル(CSV)保存[架空測量C様オプション]";
			appmediator.popReportPanel();
			String meg = "DEMファイル(CSV)保存[架空測量C様オプション]";
			lreport.report( 3, meg );
			lreport.report( 2, "" );
		}
		if( OptOpt.optionSetouchi() ){
			wfrm_name += " + DEMファイル(CSV)保存[架空測量D様オプション]";
			appmediator.popReportPanel();
			String meg = "DEMファイル(CSV)保存[架空測量D様オプション]";
			lreport.report( 3, meg );
			lreport.report( 2, "" );
		}

		wfrm_name += " 架空ソフト工房";
		// The title is set only once here, after all option checks, so it includes every enabled
		// suffix.
		frmMain.setTitle( wfrm_name );
	}

	/**
	 * アプリケーションのメインルーチン
	 * @param args String[]
	 */
	public static void main( String[] args ){

		System.setErr( System.out );
		RunEnvironment.initialize( APP_NAME, APP_VERSION, args );
		AppOpt.setOptKeyType( 47 );

		try{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch( Exception e ){
			e.printStackTrace();
		}

		// メインウィンドウを表示
		boolean development = false;
		for( int jj = 0; jj < args.length; jj++ ){
			if( args[ jj ].compareTo( "-dev" ) == 0 ){
				String str1 = "WelraTro3D_SIMA_F::main isDevelop set true";
				// Written before the debug destination is switched to standard output.
				Chk.wrt( str1 );
				development = true;
			}
		}
		if( development == true ){
			Chk.setDestination( System.out );
		}

		try{
			WelraTro3D_SIMA_F frame = new WelraTro3D_SIMA_F( development );

		} catch( Exception e ){
			// A failure while building the window is printed and main returns.
			e.printStackTrace();

		}
	}

}
