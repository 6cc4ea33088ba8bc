package ixdefen.file.tif;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * TIFF ファイルの大きさと、GeoTIFF のタグによる位置を読む。
 * <p>
 * 位置は ModelPixelScale（33550）と ModelTiepoint（33922）、または ModelTransformation（34264）から。
 * GeoKeyDirectory（34735）の GTRasterTypeGeoKey が PixelIsPoint なら、タイポイントは画素の中心、
 * それ以外（PixelIsArea）は画素の左上の角。
 */
public class TIFUtil {

	static final int TAG_MODEL_PIXEL_SCALE = 33550;
	static final int TAG_MODEL_TIEPOINT = 33922;
	static final int TAG_MODEL_TRANSFORMATION = 34264;
	static final int TAG_GEO_KEY_DIRECTORY = 34735;
	static final int TAG_GDAL_NODATA = 42113;

	static final int KEY_GT_MODEL_TYPE = 1024;
	static final int KEY_GT_RASTER_TYPE = 1025;
	static final int KEY_GEOGRAPHIC_TYPE = 2048;
	static final int KEY_PROJECTED_CS_TYPE = 3072;
	static final int KEY_PROJ_LINEAR_UNITS = 3076;
	/** GTRasterTypeGeoKey の PixelIsPoint */
	static final int RASTER_PIXEL_IS_POINT = 2;

	/**
	 * GeoTIFF のタグから、画像の外形（画素の外側の辺）を返す。
	 * @param tifFile TIFF ファイル
	 * @return 外形、タグが無い、または読めない場合は null
	 */
	public static Rect2d getWorldRectangle(File tifFile) {
		ImageReader imageReader = createReader(tifFile);
		if (imageReader == null) {
			return null;
		}
		try {
			double[] placement = getPlacement(TIFFDirectory.createFromMetadata(imageReader.getImageMetadata(0)));
			if (placement == null) {
				return null;
			}
			int width = imageReader.getWidth(0);
			int height = imageReader.getHeight(0);
			double pitchX = placement[2];
			double pitchY = placement[3];
			double minX = placement[0] - pitchX / 2;
			double maxY = placement[1] + pitchY / 2;
			return new Rect2d(minX, maxY - pitchY * height, minX + pitchX * width, maxY);
		} catch (IOException | IllegalArgumentException e) {
			ErrorLog.println("TIFUtil::getWorldRectangle " + tifFile.getAbsolutePath() + " " + e);
			return null;
		} finally {
			dispose(imageReader);
		}
	}

	/**
	 * 画像の大きさ（画素数）を、画素を読まずに返す。
	 * @param imageFile 画像ファイル
	 * @return 大きさ、読めない場合は null
	 */
	public static Dimension getImageSize(File imageFile) {
		ImageReader imageReader = createReader(imageFile);
		if (imageReader == null) {
			return null;
		}
		try {
			return new Dimension(imageReader.getWidth(0), imageReader.getHeight(0));
		} catch (IOException e) {
			ErrorLog.println("TIFUtil::getImageSize " + imageFile.getAbsolutePath() + " " + e);
			return null;
		} finally {
			dispose(imageReader);
		}
	}

	/**
	 * ファイルを開いた ImageReader を作る。TIFF 以外の画像は拡張子で読み手を選ぶ。
	 * 使い終わったら {@link #dispose(ImageReader)} で閉じる。
	 * @return 読み手、開けない場合は null
	 */
	static ImageReader createReader(File file) {
		if (!file.isFile()) {
			ErrorLog.println("TIFUtil::createReader not a file " + file.getAbsolutePath());
			return null;
		}
		try {
			ImageInputStream imageInputStream = ImageIO.createImageInputStream(file);
			if (imageInputStream == null) {
				return null;
			}
			Iterator<ImageReader> iterator = ImageIO.getImageReaders(imageInputStream);
			if (!iterator.hasNext()) {
				imageInputStream.close();
				ErrorLog.println("TIFUtil::createReader no reader for " + file.getAbsolutePath());
				return null;
			}
			ImageReader imageReader = iterator.next();
			imageReader.setInput(imageInputStream, true, false);
			return imageReader;
		} catch (IOException e) {
			ErrorLog.println("TIFUtil::createReader " + file.getAbsolutePath() + " " + e);
			return null;
		}
	}

	/** 読み手と、その入力を閉じる */
	static void dispose(ImageReader imageReader) {
		Object input = imageReader.getInput();
		imageReader.dispose();
		if (input instanceof ImageInputStream) {
			try {
				((ImageInputStream) input).close();
			} catch (IOException e) {
				ErrorLog.println("TIFUtil::dispose " + e);
			}
		}
	}

	/**
	 * 左上の画素の中心のＸ、Ｙと、画素の大きさＸ、Ｙ（どちらも正）を返す。
	 * 回転を含む ModelTransformation は扱わない。
	 * @param directory TIFF のタグ
	 * @return {中心Ｘ, 中心Ｙ, 大きさＸ, 大きさＹ}、位置のタグが無い場合は null
	 */
	static double[] getPlacement(TIFFDirectory directory) {
		TIFFField fieldScale = directory.getTIFFField(TAG_MODEL_PIXEL_SCALE);
		TIFFField fieldTiepoint = directory.getTIFFField(TAG_MODEL_TIEPOINT);
		TIFFField fieldTransformation = directory.getTIFFField(TAG_MODEL_TRANSFORMATION);
		double pitchX;
		double pitchY;
		double cornerX;
		double cornerY;
		if (fieldScale != null && fieldScale.getCount() >= 2
			&& fieldTiepoint != null && fieldTiepoint.getCount() >= 6) {
			pitchX = fieldScale.getAsDouble(0);
			pitchY = fieldScale.getAsDouble(1);
			// タイポイント (I, J, K, X, Y, Z) の画素 (I, J) を画素 (0, 0) へ移す
			cornerX = fieldTiepoint.getAsDouble(3) - fieldTiepoint.getAsDouble(0) * pitchX;
			cornerY = fieldTiepoint.getAsDouble(4) + fieldTiepoint.getAsDouble(1) * pitchY;
		} else if (fieldTransformation != null && fieldTransformation.getCount() >= 8) {
			if (fieldTransformation.getAsDouble(1) != 0 || fieldTransformation.getAsDouble(4) != 0) {
				ErrorLog.println("TIFUtil::getPlacement rotated ModelTransformation");
				return null;
			}
			pitchX = fieldTransformation.getAsDouble(0);
			pitchY = -fieldTransformation.getAsDouble(5);
			cornerX = fieldTransformation.getAsDouble(3);
			cornerY = fieldTransformation.getAsDouble(7);
		} else {
			return null;
		}
		if (!(pitchX > 0) || !(pitchY > 0)) {
			ErrorLog.println("TIFUtil::getPlacement bad pixel scale " + pitchX + " " + pitchY);
			return null;
		}
		if (getGeoKey(directory, KEY_GT_RASTER_TYPE) == RASTER_PIXEL_IS_POINT) {
			return new double[] { cornerX, cornerY, pitchX, pitchY };
		}
		return new double[] { cornerX + pitchX / 2, cornerY - pitchY / 2, pitchX, pitchY };
	}

	/**
	 * GeoKeyDirectory（34735）から、値が直接入っているキーの値を返す。
	 * @return 値、無ければ 0
	 */
	static int getGeoKey(TIFFDirectory directory, int keyId) {
		TIFFField field = directory.getTIFFField(TAG_GEO_KEY_DIRECTORY);
		if (field == null || field.getCount() < 4) {
			return 0;
		}
		// 先頭の４つは版と数、続いてキーごとに (ID, 場所, 数, 値)
		int numberOfKeys = field.getAsInt(3);
		for (int ii = 0; ii < numberOfKeys && 4 + ii * 4 + 3 < field.getCount(); ii++) {
			int index = 4 + ii * 4;
			if (field.getAsInt(index) == keyId && field.getAsInt(index + 1) == 0) {
				return field.getAsInt(index + 3);
			}
		}
		return 0;
	}

	/**
	 * GeoKeyDirectory の ProjectedCSTypeGeoKey（JGD2011 6669～6687、JGD2000 2443～2461）から
	 * 平面直角座標系番号を返す。
	 * @return 1～19、記録が無い、または平面直角座標系でなければ 0
	 */
	static int getCoordSystemNumber(TIFFDirectory directory) {
		int epsg = getGeoKey(directory, KEY_PROJECTED_CS_TYPE);
		if (6669 <= epsg && epsg <= 6687) {
			return epsg - 6668;
		}
		if (2443 <= epsg && epsg <= 2461) {
			return epsg - 2442;
		}
		return 0;
	}
}
