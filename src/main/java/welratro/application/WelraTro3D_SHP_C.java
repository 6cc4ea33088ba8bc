/*
 * Launches a desktop shape editor. main sets up the run environment, native support and the option
 * key type, then runs a first license check that reports to a console-style SimpleReport. It then
 * picks the system look and feel, reads the -dev flag, sets the map tolerance and builds the
 * window. The constructor shows the frame and repeats the license check against the window's own
 * report. It then marks the title as the standard or trial edition, warns unlicensed users of the
 * limits, and shows any update message lines to licensed users.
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

public class WelraTro3D_SHP_C
{
	private final static String APP_NAME = "共有空間シェープエディタ";
	private final static String APP_VERSION = "8.2.0";
	/**
	 * The same value goes to the license setup, the update check and the update message lookup, so
	 * all three see one release.
	 */
	private final static int RELEASE_DATE  = 20200213;
    private final static boolean PACK_FRAME = false;
    public WelraTro3D_SHP_C(boolean isDevelop)
    {
    		LandFrame frame = new LandFrame(isDevelop);
    		final String TITLE = this.APP_NAME + ' ' +  this.APP_VERSION;
    		frame.setTitle(TITLE);
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (PACK_FRAME)
          frame.pack();
        else
          frame.validate();
        frame.setVisible(true);
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
        // License setup runs again here so its messages go to the window's report instead of the
        // SimpleReport used in main. It must come after the frame exists and before isLicenseOK is
        // read below.
        AppLic.initialize(53, WelraTro3D_SHP_C.RELEASE_DATE, landReport);
    		// The parenthesis is left open on purpose; both editions share the full-width closing
    		// one appended when the title is set below.
    		String title2 = TITLE + " (標準版";
        if (AppOpt.isLicenseOK() == false)
        {
        		title2 = TITLE + " (試用版";
			frame.showWarningDialog
					(this.APP_NAME, "【ライセンスについて】\nライセンスキーが設定されるまで以下のような制限があります。\n" +
	                 "\t(1) シェープファイル保存で約80%のレコードを保存します\n"	+
	                 "\t(2) 検査結果の項目について情報の一部を表示しません\n" +
	                 "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
        }
		frame.setTitle(title2 + "） ");
		// show update messages in the report panel for licensed users
		if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE))
		{
			ArrayList<String> message = VersionInfo.getUpdateMessage(53, WelraTro3D_SHP_C.RELEASE_DATE);
			// A null or empty list shows nothing, and the report panel is only brought forward
			// when there is at least one line.
			if (message != null && message.size() > 0)
			{
		        appmediator.popReportPanel();
                // The message lines are reported with code 3 and framed by two empty reports with
                // code 2.
                landReport.report(2, "");
				for(int i2 = 0; i2 < message.size(); i2++)
				{
    		        landReport.report(3, message.get(i2));
				}
                landReport.report(2, "");
			}
		}
    }

    public static void main(String[] args)
    {
		// Sends stack traces from the catch blocks below to the same stream as normal output.
		System.setErr(System.out);
    		RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
  	    		Native.initialize();
  	    		// A failure here is caught as an Error and only printed, so startup still goes on.
  	    		try
  	    		{
	    			AppOpt.setOptKeyType(53);
	    		}
	    		catch(Error e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
			// No window exists yet, so this first license setup reports to a SimpleReport.
			AppLic.initialize(53, WelraTro3D_SHP_C.RELEASE_DATE, new SimpleReport());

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
	    		// The match is exact and case-sensitive, and the flag counts wherever it appears
	    		// among the arguments.
	    		if (args[i].compareTo("-dev") ==0)
	    		{
	    			// This write comes before Chk.setDestination, so it goes to Chk's earlier
	    			// destination.
	    			Chk.wrt("WelraTro3D_SHP_C::main isDevelop set true");
	    			isDevelop = true;
	    		}
	    	}
	    	if (isDevelop)
	    	{
		    	Chk.setDestination(System.out);
	    	}
	    	Chk.wrt("WelraTro3D_SHP_C::main set map tolerance " + 0.001);
	    	// The tolerance is fixed before the window is built, so all geometry handled by the
	    	// window uses it.
	    	Geom2d.setMapTolerance(0.001, 0.001);
			try
			{
				new WelraTro3D_SHP_C(isDevelop);
			}
			catch(Exception e)
			{
				e.printStackTrace();	
			}
    }
}
