/*
 * Launches a desktop map-drawing tool with the same startup order as the other launchers:
 * environment, native support, option key type, a console license check, look and feel, the -dev
 * flag, map tolerance, and then the window. The constructor shows the frame and repeats the
 * license check against the window's report. It then names the edition in the title from the
 * license options, or marks a trial and warns of its limits when no license is set.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

public class WelraTro3D_SHP_D
{
	private final static String APP_NAME = "林小班図作成";
	private final static String APP_VERSION = "8.2.0";
	private final static int RELEASE_DATE  = 20200203;
    private final static boolean PACK_FRAME = false;
    public WelraTro3D_SHP_D(boolean isDevelop)
    {
    		LandFrame frame = new LandFrame(isDevelop);
    		final String TITLE = this.APP_NAME + ' ' + this.APP_VERSION;
        frame.setTitle(TITLE);
        // The frame keeps its preset size and is validated, not packed.
        frame.validate();
        frame.setVisible(true);
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
		
        // Re-run against the window's report and needed before isLicenseOK below gives its answer.
        AppLic.initialize(54, WelraTro3D_SHP_D.RELEASE_DATE, landReport);

        // Licensed branches append to this string, including its trailing space, while the trial
        // branch rebuilds it from TITLE.
        String title2 = TITLE + " ";
        if (AppOpt.isLicenseOK())
        {
			// edition by license option
			if (OptOpt.hasOption( 54, 8 )) {

				title2 += "(編集版";
			}
			else
			if (OptOpt.hasOption( 54, 16 )) {

				title2 += "(デモ版";
			}
			else
        		{
        			title2 += "(標準版";
        		}
        }
        else
        {
        		title2 = TITLE + " (試用版";
			frame.showWarningDialog
					(this.APP_NAME, "【ライセンスについて】\nライセンスキーが設定されるまで以下のような制限があります。\n" +
	                 "    (1) シェープファイル保存で約80%のレコードを保存します\n"	+
	                 "    (2) 検査結果の項目について情報の一部を表示しません\n" +
	                 "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
        }
		frame.setTitle(title2 + "） ");
    }

    public static void main(String[] args)
    {
    		// Stack traces printed by the catch blocks below appear on standard output.
    		System.setErr(System.out);	
    		RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
    		Native.initialize();
    		try
    		{
    			// An Error here is only printed, so the window still opens.
    			AppOpt.setOptKeyType(54);
    		}
    		catch(Error e)
    		{
    			e.printStackTrace();
    		}
        AppLic.initialize(54, WelraTro3D_SHP_D.RELEASE_DATE, new SimpleReport());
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
    		// Exact, case-sensitive match; any position among the arguments enables development
    		// mode.
    		if (args[i].compareTo("-dev") ==0)
    		{
    			Chk.wrt("WelraTro3D_SHP_D::main isDevelop set true");
    			isDevelop = true;
    		}
    	}
    	if (isDevelop)
    	{
	    	Chk.setDestination(System.out);
    	}
    	Chk.wrt("WelraTro3D_SHP_D::main set map tolerance " + 0.001);
    	// Set before the window exists so that its geometry work uses this tolerance.
    	Geom2d.setMapTolerance(0.001, 0.001);
		try
		{
			new WelraTro3D_SHP_D(isDevelop);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
    }
}
