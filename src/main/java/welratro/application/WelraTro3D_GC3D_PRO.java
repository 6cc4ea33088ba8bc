/*
 * Launches a desktop tool: main sets up the runtime, native support, option key type 19, licensing
 * with a SimpleReport and the system look and feel, then reads the -dev flag. The constructor
 * builds and shows a LandFrame and repeats licensing with the frame's report board. It then
 * retitles the window according to AppOpt.isLicenseOK and may list update notes in the report
 * panel. Both licensing calls and setOptKeyType use the same key ID.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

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

/**
 * APP_NAME and APP_VERSION feed both RunEnvironment.initialize and every window title this class
 * sets.
 */
public class WelraTro3D_GC3D_PRO {
  private static final String APP_NAME = "GC3D-Pro";

  private static final String APP_VERSION = "8.2.131";

  private static final int RELEASE_DATE = 20250606;

  private static final boolean PACK_FRAME = false;

  public WelraTro3D_GC3D_PRO(final boolean isDevelop) {
    final LandFrame landFrame = new LandFrame(isDevelop);
    landFrame.setTitle(WelraTro3D_GC3D_PRO.APP_NAME + " " + WelraTro3D_GC3D_PRO.APP_VERSION);
    landFrame.validate();
    landFrame.setVisible(true);
    final AppMediator appmediator = landFrame.getAppmediator();
    final LandReport msgbrd = appmediator.getLandReport();

    final int appKeyID = 19;
    // Passing the frame's LandReport directs license messages to the visible window instead of the
    // console-side report used in main.
    AppLic.initialize(appKeyID, WelraTro3D_GC3D_PRO.RELEASE_DATE, msgbrd);

    String stitle = WelraTro3D_GC3D_PRO.APP_NAME + " " + WelraTro3D_GC3D_PRO.APP_VERSION;
    // Licensed runs get one edition label. Unlicensed runs get the other label plus a warning
    // dialog about license limits. The title is finished with a closing bracket and a trailing
    // space.
    if (AppOpt.isLicenseOK()) {
      stitle += " (製品版";
    } else {
      stitle += " (試用版";
      landFrame.showWarningDialog(WelraTro3D_GC3D_PRO.APP_NAME,
        "【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
    }
    stitle += "）";

    landFrame.setTitle(stitle + " ");

    // Update text is requested only when the license is valid and ValidLic allows messaging for
    // this release date. A null or empty result shows nothing. Otherwise the report panel is
    // popped up and each line is written with code 3 between blank code-2 lines.
    if (AppOpt.isLicenseOK() == true && ValidLic.canMessageUpdate(WelraTro3D_GC3D_PRO.RELEASE_DATE) == true) {
      final ArrayList<String> array = VersionInfo.getUpdateMessage(appKeyID, WelraTro3D_GC3D_PRO.RELEASE_DATE);
      if (array != null && array.size() > 0) {
        appmediator.popReportPanel();
        msgbrd.report(2, "");
        for (int i = 0; i < array.size(); i++) {
          msgbrd.report(3, array.get(i));
        }
        msgbrd.report(2, "");
      }
    }
  }

  /**
   *
   * @param args
   *        String[]
   */
  public static void main(final String[] args) {
    // Redirecting standard error to standard output up front keeps all printed stack traces in one
    // stream.
    System.setErr(System.out);
    RunEnvironment.initialize(WelraTro3D_GC3D_PRO.APP_NAME, WelraTro3D_GC3D_PRO.APP_VERSION, args);

    Native.initialize();

    try {
      // Any Error from setting the option key type is printed and ignored, so the rest of startup
      // still runs.
      AppOpt.setOptKeyType(19);
    } catch (final Error err) {
      err.printStackTrace();
    }

    final int appKeyID = 19;
    AppLic.initialize(appKeyID, WelraTro3D_GC3D_PRO.RELEASE_DATE, new SimpleReport());

    try {
      // The system look and feel must be in place before the frame is created. A failure keeps
      // Swing's default.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (final Exception exception) {
      exception.printStackTrace();
    }

    boolean isDevelop = false;

    // Every argument is checked; an exact "-dev" match sets development mode, and duplicates have
    // no further effect.
    for (int i = 0; i < args.length; i++) {
      if (args[i].compareTo("-dev") == 0) {
        Chk.wrt("WelraTro3D_GC3D_PRO::main isDevelop set true");
        isDevelop = true;
      }
    }

    // Only in development mode are Chk messages sent to standard output.
    if (isDevelop == true) {
      Chk.setDestination(System.out);
    }

    try {
      // The instance is kept only to run the constructor; its exceptions are printed and main
      // returns.
      @SuppressWarnings("unused")
      final WelraTro3D_GC3D_PRO self = new WelraTro3D_GC3D_PRO(isDevelop);
    } catch (final Exception exception) {
      exception.printStackTrace();
    }

  }
}
