/*
 * Launches a 3D shape viewer whose window title and report list each enabled customer option. main
 * sets the run environment and option key type, applies the system look and feel, reads the -dev
 * flag and builds the window. Unlike the other launchers, it does no license setup, native setup
 * or map tolerance step. The constructor shows the frame first, then checks each option in a fixed
 * order. For each enabled option it appends a label to the title, brings the report panel forward,
 * and reports that label with code 3 followed by an empty code 2 entry.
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

public class WelraTro3D_SHP_F
{
	private final static String APP_NAME = "シェープ三次元ビューF";
	private final static String APP_VERSION = "8.1.0";
	private final static int releaseDate  = 20160221;
    private final static boolean packFrame = false;
    public WelraTro3D_SHP_F(boolean isDevelop)
    {
    		LandFrame frame = new LandFrame(isDevelop);
        // The frame is shown before any option is checked; the title is only set at the end, once
        // every enabled label is known.
        frame.validate();
        frame.setVisible(true);
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
        // Title under construction; for example, with the first and third options on, it gains
        // those two labels in that order before the fixed suffix.
        String s = APP_NAME + ' ' +  APP_VERSION;

		// each enabled customer option is added to the title and reported
		if (OptOpt.optionTouSokuCoJp())
		{
		    s += " + ポイントとポリゴンからDEMファイル作成[サンプル顧客A社様オプション]";
		    appmediator.popReportPanel();
			landReport.report(3, "ポイントとポリゴンからDEMファイル作成[サンプル顧客A社様オプション]");
			landReport.report(2, "");
		}
		
		if (OptOpt.optionAerotech())
		{
		    s += " + 地物のシェープファイルからCSV作成[サンプル顧客B社様オプション]";
		    appmediator.popReportPanel();
			landReport.report(3, "地物のシェープファイルからCSV作成[サンプル顧客B社様オプション]");
			landReport.report(2, "");
		}

		if (OptOpt.optionTaiseisk())
		{
		    s += " + TINからDEMと急勾配シェープ作成[サンプル顧客C社様オプション]";
		    appmediator.popReportPanel();
			landReport.report(3, "TINからDEMと急勾配シェープ作成[サンプル顧客C社様オプション]");
			landReport.report(2, "");
		}

		if (OptOpt.option_ritsumei_20140918())
		{
		    s += " + ポイントファイルからDEMファイルへの変換[サンプル顧客D様オプション]";
		    appmediator.popReportPanel();
			landReport.report(3, "ポイントファイルからDEMファイルへの変換[サンプル顧客D様オプション]");
			landReport.report(2, "");
		}
        
		if (OptOpt.option_fukken_co_jp_20150910())
		{
		    s += " + 基礎調査箇所抽出（サンプル顧客E社専用オプション）";
		    appmediator.popReportPanel();
			landReport.report(3, "基礎調査箇所抽出（サンプル顧客E社専用オプション）");
			landReport.report(2, "");
		}

		// The suffix is appended whether or not any option is enabled.
		s += " サンプル開発元";
        frame.setTitle(s);
    }

    public static void main(String[] args)
    {
    		// Stack traces from the catch blocks below go to standard output.
    		System.setErr(System.out);	
        RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
		try
		{
			// Set before the constructor runs its option checks; an Error is only printed so
			// startup continues.
			AppOpt.setOptKeyType(56);
		}
		catch(Error e)
		{
			e.printStackTrace();
		}

        try
        {
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
        		e.printStackTrace();
        }

    	// "-dev" enables development mode
    	boolean isDevelop = false;
    	for(int i = 0; i < args.length; i++)
    	{
    		// Exact, case-sensitive comparison; the flag can appear anywhere among the arguments.
    		if (args[i].compareTo("-dev") ==0)
    		{
    			// Written before Chk.setDestination, so it goes to Chk's earlier destination.
    			Chk.wrt("WelraTro3D_SHP_F::main isDevelop set true");
    			isDevelop = true;
    		}
    	}
    	if (isDevelop)
    	{
	    	Chk.setDestination(System.out);
    	}
    	
		try
		{
			// Any Exception thrown while building the window is printed and main then returns.
			new WelraTro3D_SHP_F(isDevelop);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
    }
}
