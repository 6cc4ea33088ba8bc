/*
 * Starts a desktop frame for image work and holds two static routines that turn video frames into
 * image files. main sets the option key type, look and feel, development flag and Geom2d map
 * tolerance, then builds the frame. The constructor shows a LandFrame, fetches its report board
 * and logs an angle. process00 and process01 each read frames by index from one video file with
 * jcodec's AWTFrameGrab and save each frame through ImageIO into a fixed folder.
 */
package welratro.application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.RunEnvironment;

import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.api.JCodecException;

public class WelraTro3D_IMG_T {
  private static final String APP_NAME = "トンネル画像処理";
  private static final String APP_VERSION = "version 8.1.4";
  private static final int releaseDate = 20230128;
  private static final boolean FACK_FRAME = false;

  public WelraTro3D_IMG_T(boolean isDevelop) {
    LandFrame landFrame = new LandFrame(isDevelop);
    String registered = "";

    landFrame.setTitle(APP_NAME + " " + APP_VERSION);
    landFrame.validate();
    landFrame.setVisible(true);
    AppMediator appmediator = landFrame.getAppmediator();
    LandReport landReport = appmediator.getLandReport();

    // The report panel is popped and the text reported only when registered is non-empty.
    if (registered.length() > 0) {
      appmediator.popReportPanel();
      landReport.report(3, registered);
    }

    // atan2(8.0, 296.0) is about 0.0270 radians, which toDegrees turns into about 1.55 degrees;
    // both values are only logged.
    double radian = Math.atan2(8.0, 296.0);
    double degree = Math.toDegrees(radian);
    Chk.wrt("WelraTro3D_IMG_T::WelraTro3D_IMG_T radian=" + radian + " degree=" + degree);

  }

  /**
   *
   * @param args
   *          String[]
   */
  public static void main(String[] args) {
    System.setErr(System.out);
    RunEnvironment.initialize(APP_NAME, APP_VERSION, args);

    try {
      // An Error from this call is printed and startup continues.
      AppOpt.setOptKeyType(23);
    } catch (Error err) {
      err.printStackTrace();
    }

    try {
      // The system look and feel is applied before the frame exists; a failure leaves Swing's
      // default in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    boolean isDevelop = false;
    // An exact "-dev" argument anywhere on the command line sets development mode; the flag is
    // logged before Chk is pointed at standard output.
    for (int i = 0; i < args.length; i++) {
      if (args[i].compareTo("-dev") == 0) {
        Chk.wrt("WelraTro3D_IMG_T::main isDevelop set true");
        isDevelop = true;
      }
    }
    if (isDevelop == true) {
      Chk.setDestination(System.out);
    }

    Chk.wrt("WelraTro3D_IMG_T::main set map tolerance 0.001");
    // The map tolerance is set before the frame is built, so code run from the constructor already
    // sees it.
    Geom2d.setMapTolerance(0.001, 0.001);
    
    try {
      @SuppressWarnings("unused")
      WelraTro3D_IMG_T appframe = new WelraTro3D_IMG_T(isDevelop);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }
  
  /**
   * Grabs frames 0 to 9999 one at a time and writes each one as a PNG named "test" plus the number
   * from Fmt.fmtZero(frameNumber, 6).
   */
  private static void process00() {
    Chk.wrt("WelraTro3D_IMG_T::process00 called");
    int frameNumber = 0;
    // frameNumber lives outside the try so the catch blocks can log the frame that failed. Any
    // IOException or JCodecException ends the whole loop, not just that frame.
    try {
      File videoFile = new File("D:\\work\\2003\\200310架空コンサル_トンネル\\20031008MPEGサンプル\\xacti_hd2000_dogsample20090207_1_1280x720_mp4\\xacti_hd2000_dogsample20090207_1_1280x720.mp4");
      File outdir = new File("D:\\work\\2003\\200310架空コンサル_トンネル\\20031008MPEGサンプル");
      for(frameNumber=0; frameNumber<10000; frameNumber++) {
        BufferedImage image = AWTFrameGrab.getFrame(videoFile, frameNumber);
        String sframeNum = Fmt.fmtZero(frameNumber, 6);
        File pngFile = new File(outdir, "test"+sframeNum+".png");
        ImageIO.write(image, "png", pngFile);
        Chk.wrt("WelraTro3D_IMG_T::process00 save "+pngFile.getName());
      }
    }
    catch(IOException ioe) {
      Chk.wrt("WelraTro3D_IMG_T::process00 frameNumber="+frameNumber);
      ioe.printStackTrace();
    }
    catch (JCodecException je) {
      Chk.wrt("WelraTro3D_IMG_T::process00 frameNumber="+frameNumber);
      je.printStackTrace();
    }
    Chk.wrt("WelraTro3D_IMG_T::process00 end");
  }
  
  /**
   * Works like process00 but covers frames 0 to 10100 and writes each frame twice, once as PNG and
   * once as JPEG under the same numbered name.
   */
  private static void process01() {
    Chk.wrt("WelraTro3D_IMG_T::process01 called");
    int frameNumber = 0;
    // An ArrayIndexOutOfBoundsException, IOException or JCodecException stops the loop and logs
    // the frame number reached. Other runtime exceptions propagate out of the method.
    try {
      File videoFile = new File("D:\\work\\2013\\201310架空コンサル_トンネル\\20131009DSC-HX5\\MAH01179.MP4");
      File outdir = new File("D:\\work\\2013\\201310架空コンサル_トンネル\\20131009DSC-HX5");
      for(frameNumber=0; frameNumber<10101; frameNumber++) {
        BufferedImage image = AWTFrameGrab.getFrame(videoFile, frameNumber);
        String sframeNum = Fmt.fmtZero(frameNumber, 6);
        File pngFile = new File(outdir, "test"+sframeNum+".png");
        ImageIO.write(image, "png", pngFile);
        Chk.wrt("WelraTro3D_IMG_T::process01 save "+pngFile.getName());
        File jpegFile = new File(outdir, "test"+sframeNum+".jpg");
        ImageIO.write(image, "jpg", jpegFile);
        Chk.wrt("WelraTro3D_IMG_T::process01 save "+jpegFile.getName());
      }
    }
    catch(ArrayIndexOutOfBoundsException ape) {
      Chk.wrt("WelraTro3D_IMG_T::process01 frameNumber="+frameNumber);
      ape.printStackTrace();
    }
    catch(IOException ioe) {
      Chk.wrt("WelraTro3D_IMG_T::process01 frameNumber="+frameNumber);
      ioe.printStackTrace();
    }
    catch (JCodecException je) {
      Chk.wrt("WelraTro3D_IMG_T::process01 frameNumber="+frameNumber);
      je.printStackTrace();
    }
    Chk.wrt("WelraTro3D_IMG_T::process01 end");
  }
}
