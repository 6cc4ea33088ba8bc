/*
 * Starts a desktop frame with the same launch sequence as the other tools. main sets option key
 * type 45, the system look and feel and the -dev flag, then sets the Geom2d map tolerance and TIN
 * slope type 9 before the frame exists. The constructor titles, validates and shows a LandFrame
 * and gets its report board; no licensing is done here.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.TriPointStatic;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;

public class WelraTro3D_SE_1 {
    private static final String APP_NAME = "疑似オルソ変換ツール";
    private static final String APP_VERSION = "version 1.0.3";
    private static final int releaseDate = 20250614;
    private static final boolean FACK_FRAME = false;

    public WelraTro3D_SE_1(boolean isDevelop) {
        LandFrame landFrame = new LandFrame(isDevelop);
        landFrame.setTitle(APP_NAME + " " + APP_VERSION);
        landFrame.validate();
        landFrame.setVisible(true);
        AppMediator appmediator = landFrame.getAppmediator();
        LandReport msgbrd = appmediator.getLandReport();
    }

    /**
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        System.setErr(System.out);
        RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
        try {
            // Errors from this call are printed rather than propagated, so the launch keeps going.
            AppOpt.setOptKeyType(45);
        }
        catch(Error err) {
            err.printStackTrace();
        }

        try {
            // The look and feel must be chosen before Swing components are made; a failure keeps
            // the default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch (Exception exception) {
            exception.printStackTrace();
        }
        boolean isDevelop=false;
        // Each argument is compared exactly against "-dev"; one match is enough, and more change
        // nothing.
        for(int i=0; i<args.length; i++){
            if(args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_SE_1::main isDevelop set true");
                isDevelop = true;
            }
        }
        if(isDevelop==true) {
            Chk.setDestination(System.out);
        }

        Chk.wrt("WelraTro3D_SE_1::main set map tolerance 0.001");
        // Tolerance and slope type are static settings, so they are set before construction to
        // cover everything the frame does.
        Geom2d.setMapTolerance(0.001, 0.001);
        Chk.wrt("WelraTro3D_SE_1::main set TriPoint.TIN_SLOPE_TYPE_9");
        TriPointStatic.setTinSlopeType(9);

        try {
        	// The new instance is not kept; constructor exceptions are printed and main returns.
        	@SuppressWarnings("unused")
        	WelraTro3D_SE_1 appframe = new WelraTro3D_SE_1(isDevelop);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
