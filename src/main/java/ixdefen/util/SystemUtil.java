/*
 * Loads optional libraries at startup. Each loader first checks whether a class is already
 * reachable through the system class loader and, if it is not, looks for a jar or DLL in the
 * working directory and tries that with a new loader. Progress goes to standard output and
 * failures to ErrorLog or stack traces, so none of the public methods throws; loadLibraly is the
 * only one that reports its outcome, through a boolean. Paths resolve against the working
 * directory, so results depend on where the process was started. The methods share no state.
 */
package ixdefen.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SystemUtil {

    public final static void loadForExif() {


        System.out.println("SystemUtil::loadForExif start");

        // JARファイルの読み込み状態
        boolean loaded = false;

        try {

            // Probing through the system class loader succeeds when the jar is already on the
            // class path; in that case no file lookup happens.
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            cl.loadClass("com.drew.metadata.MetadataException");

            loaded = true;

        } catch (ClassNotFoundException e) {
            ;
        }

        System.out.println("SystemUtil::loadForExif done="+loaded);

        if (!loaded) {

            // Resolved relative to the working directory; if the file is missing, the method
            // prints the absolute path and returns.
            String fileName = "metadata-extractor-2.3.1.jar";

            // JARファイルの参照先
            File jarFile = new File(fileName);
            if (!jarFile.exists()) {

                System.out.println("SystemUtil::loadForExif file not exist "+jarFile.getAbsolutePath());

                return;
            }

            URLClassLoader ucl = null;

            try {

                // The new loader uses the system class loader as its parent by default and is held
                // only in the local variable ucl.
                ucl = URLClassLoader.newInstance(new URL[] {jarFile.toURI().toURL()});
                System.out.println("SystemUtil::loadForExif create loader");

            } catch (MalformedURLException e) {

                System.out.println("SystemUtil::loadForExif fail create loader");

                e.printStackTrace();

                return;
            }

            try {

                ucl.loadClass("com.drew.metadata.MetadataException");
                System.out.println("SystemUtil::loadForExif load MetadataException");

            } catch (ClassNotFoundException e) {

                System.out.println("SystemUtil::loadForExif fail load MetadataException");

                e.printStackTrace();
            }
        }
    }

    // 実行フォルダにSDL.dllがあれば読み込む
    public final static void loadSdlDll() {

        System.out.println("SystemUtil::loadSdlDll start");

        File file0 = new File(".");
        System.out.println("SystemUtil::loadSdlDll file0 "+file0.getAbsolutePath());

        // 末尾の「\.」を取り除く
        String path = file0.getAbsolutePath();
        String folderPath = path.substring(0, path.length() - 2);

        // For File(".") the absolute path is the working directory plus a separator and a dot, so
        // C:\app\. loses two characters and becomes C:\app.
        File file1 = new File(folderPath);
        if (file1 == null) {

            System.out.println("SystemUtil::loadSdlDll null file1");

            return;
        }
        System.out.println("SystemUtil::loadSdlDll file1 "+file1.getAbsolutePath());

        File file2 = new File(file1, "SDL.dll");
        System.out.println("SystemUtil::loadSdlDll file2 "+file2.getAbsolutePath());

        // The file check only decides whether to try; System.loadLibrary looks up the name SDL
        // through java.library.path, not through file2.
        if (!file2.exists()) {

            System.out.println("SystemUtil::loadSdlDll no file2 "+file2.getAbsolutePath());

            return;
        }

        try {

            System.loadLibrary("SDL");
            System.out.println("SystemUtil::loadSdlDll load SDL.dll");

        } catch (UnsatisfiedLinkError e) {

            e.printStackTrace();
            ErrorLog.println("SystemUtil::loadSdlDll UnsatisfiedLinkError");

        } catch (Exception e) {

            e.printStackTrace();
            ErrorLog.println("SystemUtil::loadSdlDll Exception");
        }
    }

    // 指定クラスが未読み込みならJARファイルから読み込む
    public final static boolean loadLibraly(String stringJar, String stringClass) {

        // Returns true at once when stringClass is visible to the system class loader. Otherwise
        // it returns true only if the class is found in stringJar, and false when the jar is
        // missing or the lookup fails.
        System.out.println("SystemUtil::loadLibraly stringJar = "+stringJar);
        System.out.println("SystemUtil::loadLibraly stringClass = "+stringClass);

        boolean loaded = false;

        try {

            ClassLoader cl = ClassLoader.getSystemClassLoader();
            cl.loadClass(stringClass);

            loaded = true;

        } catch (ClassNotFoundException e) {

            System.out.println("SystemUtil::loadLibraly not yet load");
        }

        System.out.println("SystemUtil::loadLibraly status = "+loaded);

        if (loaded) {

            return true;
        }

        // A relative stringJar is resolved against the working directory.
        File jarFile = new File(stringJar);
        if (!jarFile.exists()) {

            System.out.println("SystemUtil::loadLibraly file not exist "+jarFile.getAbsolutePath());

            return false;
        }

        try {

            URLClassLoader ucl = URLClassLoader.newInstance(new URL[] {jarFile.toURI().toURL()});
            System.out.println("SystemUtil::loadLibraly create loader");

            try {

                Class<?> ccc = ucl.loadClass(stringClass);
                System.out.println("SystemUtil::loadLibraly ccc = "+ccc.toString());

                loaded = true;

            } catch (ClassNotFoundException e) {

                System.out.println("SystemUtil::loadLibraly ClassNotFoundException");

                e.printStackTrace();
            }

            // The loader is closed right after the lookup, so the result records only whether the
            // class could be found in the jar. An IOException from close is caught after loaded is
            // set, so a found class still returns true.
            ucl.close();

        } catch (MalformedURLException e) {

            System.out.println("SystemUtil::loadLibraly MalformedURLException");

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        System.out.println("SystemUtil::loadLibraly status = "+loaded);

        return loaded;
    }

    // citygml4j-2.11.1フォルダのJARファイルを確認する
    public final static void loadCityGml_2_11_1() {

        // Twelve jar base names expected inside the citygml4j-2.11.1 folder; .jar is appended when
        // each path is built.
        String[] jarNames = {"citygml4j-2.11.1", "citygson-1.1.2", "FastInfoset-1.2.16", "gson-2.8.6",
                "istack-commons-runtime-3.0.8", "jakarta.activation-api-1.2.1", "jakarta.xml.bind-api-2.3.2",
                "jaxb-runtime-2.3.2", "relaxng-datatype-2.3.2", "stax-ex-1.8.1", "txw2-2.3.2", "xsom-2.3.2"};

        System.out.println("SystemUtil::loadCityGml_2_11_1 start");

        File folder0 = new File(".");
        System.out.println("SystemUtil::loadCityGml_2_11_1 folder0 = "+folder0.getAbsolutePath());

        // 末尾の「\.」を取り除く
        String path = folder0.getAbsolutePath();
        // Same two-character trim as in loadSdlDll, turning C:\app\. into C:\app.
        String folderPath = path.substring(0, path.length() - 2);

        File folder1 = new File(folderPath);
        System.out.println("SystemUtil::loadCityGml_2_11_1 folder1 = "+folder1.getAbsolutePath());

        File folderJar = new File(folder1, "citygml4j-2.11.1");
        System.out.println("SystemUtil::loadCityGml_2_11_1 folderJar = "+folderJar.getAbsolutePath());

        if (!folderJar.exists()) {

            System.out.println("SystemUtil::loadCityGml_2_11_1 not exist "+folderJar.getAbsolutePath());

            return;
        }

        try {

            // Only builds and prints each path with a 1-based counter, such as 1 / 12 for the
            // first; no jar is opened or given to a loader, and the method returns after the loop.
            for (int ii = 0; ii < jarNames.length; ii++) {

                String jarPath = new File(folderJar, jarNames[ii]+".jar").getAbsolutePath();
                System.out.println("SystemUtil::loadCityGml_2_11_1 "+(ii + 1)+" / "+jarNames.length+" "+jarPath);
            }

            return;

        } catch (UnsatisfiedLinkError e) {

            e.printStackTrace();
            ErrorLog.println("SystemUtil::loadCityGml_2_11_1 UnsatisfiedLinkError");

        } catch (Exception e) {

            e.printStackTrace();
            ErrorLog.println("SystemUtil::loadCityGml_2_11_1 Exception");
        }
    }

    private static void loadJarFile0(File file) {

        // Prints the current class path and the file path; the loader built from file loads no
        // class here.
        String stringPath = System.getProperty("java.class.path");
        System.out.println("SystemUtil::loadJarFile0 stringPath = "+stringPath);

        URLClassLoader ucl;

        try {

            ucl = URLClassLoader.newInstance(new URL[] {file.toURI().toURL()});

        } catch (MalformedURLException e) {

            e.printStackTrace();

            return;
        }

        ucl.getClass();

        System.out.println("SystemUtil::loadJarFile0 file = "+file.getAbsolutePath());
    }

    private static void loadJarFile1(File file) {

        try {

            // The extra folder is relative to the working directory. The loader delegates to the
            // system class loader first, then searches file and after that this folder.
            File folderBin = new File("../ClassLoaderExam/bin");
            ClassLoader parent = ClassLoader.getSystemClassLoader();

            // forName with true runs the class's static initializers. newInstance then needs an
            // accessible no-argument constructor, and perform is invoked with no arguments.
            Class<?> clazz = Class.forName("com.snail.example.Action", true,
                    new URLClassLoader(new URL[] {file.toURI().toURL(), folderBin.toURI().toURL()}, parent));

            Object action = clazz.newInstance();
            clazz.getMethod("perform").invoke(action);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
