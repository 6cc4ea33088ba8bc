/*
 * Starts a Swing 3D viewer that uses option key type 10 and does no license initialization. main
 * prepares the environment, look and feel and "-dev" flag. The constructor then shows a LandFrame
 * and rebuilds its title from one OptOpt option.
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

public class WelraTro3D_DM_F
{
    // ***********************************************
    private final static String APP_NAME = "DM三次元ビューF";
    private final static String APP_VERSION = "8.2.3";
    private final int releaseDate = 20201001;
    private final boolean packFrame = false; // パックされたフレームとは，プリファレンスが設定されたサイズにセットされること
    // ***********************************************
    // コンストラクタ
    public WelraTro3D_DM_F(boolean isDevelop) {
        LandFrame frame = new LandFrame(isDevelop);
        String title = APP_NAME + " " + APP_VERSION + " 例示ソフト工房";
        frame.setTitle(title);
        if (packFrame) {
            frame.pack();
        } else {
            frame.validate();
        }
        frame.setVisible(true);
        AppMediator appmediator = frame.getAppmediator();
        LandReport landReport = appmediator.getLandReport();
        // The title shown earlier is rebuilt here so the option suffix sits between the version
        // and the trailing " 例示ソフト工房". With the option on, the title reads name, version,
        // converter suffix, then that trailing text.
        title = APP_NAME + " " + APP_VERSION;
        if (OptOpt.option_nais21_co_jp()) {
            title = title + " + DM->DXFコンバーター[丁社様オプション]";
            appmediator.popReportPanel();
            landReport.report(3, "DM->DXFコンバーター[丁社様オプション]");
            landReport.report(2, "");
        }
        title = title + " 例示ソフト工房";
        frame.setTitle(title);
    }
    // メイン メソッド
    public static void main(String[] args) {
        System.setErr(System.out);
        RunEnvironment.initialize(APP_NAME, APP_VERSION, args);
        try {
            // Only an Error is caught here, so something like a NoClassDefFoundError is printed
            // and startup continues. An exception would still leave main.
            AppOpt.setOptKeyType(10);
        } catch(Error e) {
            e.printStackTrace();
        }
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() ); // システムのルックアンドフィール
        }  catch(Exception e) {
            e.printStackTrace();
        }
        boolean isDevelop = false;
        for (int i=0; i<args.length; i++) {
            if (args[i].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_DM_F::main isDevelop set true");
                isDevelop = true;
            }
        }
        if (isDevelop) {
            Chk.setDestination(System.out);
        }
        // start app
        try {
            WelraTro3D_DM_F app =  new WelraTro3D_DM_F(isDevelop);
        }  catch(Exception e) {
            e.printStackTrace();
        }
    }
}
