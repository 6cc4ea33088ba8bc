package ixdefen.file.tif;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.vecmath.Point3d;

import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 格子点の標高を TIFF(標高)（32ビット浮動小数点、１バンド）に保存する。
 * <p>
 * 位置は GeoTIFF のタグ ModelPixelScale(33550)、ModelTiepoint(33922)（PixelIsArea、左上の画素の左上の角）。
 * 選べば GeoKeyDirectory(34735) に座標系（平面直角座標系番号 1～19 は JGD2011 の EPSG 6669～6687、
 * それ以外の番号は EPSG コード）を記録し、ワールドファイル(.tfw)も保存する。
 * 値なしの画素は noData（GDAL_NODATA(42113) にも記録）。
 */
public class TIFElevSaveUtil {

	/** これ以下の標高は値なし */
	private static final double UNDEF_ELEVATION = -999.0;

	/** 一枚の画素数の上限 */
	private static final long MAX_PIXEL = Integer.MAX_VALUE / 4;

	/**
	 * @param coordSystemNumber 平面直角座標系番号（1～19）、EPSG コード（6668 など）、または 0（記録しない）
	 * @param pitchX 格子の間隔 X
	 * @param pitchY 格子の間隔 Y
	 * @param points 格子点（標高が noData、NaN、-999 以下の点は値なし）
	 * @param noData 値なしの画素に入れる値
	 * @param file 保存するファイル
	 * @param option 保存の選択（null なら既定）
	 * @param hasLicense ライセンスが無い場合は、10点のうち2点を値なしにする
	 * @param reportable 報告先
	 * @return 保存できたら true
	 */
	public static boolean saveTifElev(int coordSystemNumber, double pitchX, double pitchY, Point3d[] points,
		double noData, File file, TIFElevSaveOption option, boolean hasLicense, Reportable reportable) {
		if (points == null || points.length == 0) {
			reportable.report(4, file.getName() + " 保存する点がありません");
			return false;
		}
		if (!(pitchX > 0) || !(pitchY > 0)) {
			ErrorLog.println("TIFElevSaveUtil::saveTifElev bad pitch " + pitchX + " " + pitchY);
			return false;
		}
		if (option == null) {
			option = new TIFElevSaveOption();
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(points);
		long widthLong = Math.round((rect2d.maxX - rect2d.minX) / pitchX) + 1;
		long heightLong = Math.round((rect2d.maxY - rect2d.minY) / pitchY) + 1;
		if (widthLong * heightLong > MAX_PIXEL) {
			reportable.report(4, file.getName() + " 画素数 " + widthLong + " × " + heightLong + " が大きすぎます");
			return false;
		}
		int width = (int) widthLong;
		int height = (int) heightLong;

		float[] data = new float[width * height];
		Arrays.fill(data, (float) noData);
		int countValid = 0;
		for (int ii = 0; ii < points.length; ii++) {
			double z = points[ii].z;
			if (z == noData || Double.isNaN(z) || z <= UNDEF_ELEVATION) {
				continue;
			}
			// 試用版は 10点のうち2点を値なしのままにする
			if (!Util.isLicense80Output(ii, !hasLicense)) {
				continue;
			}
			int column = (int) Math.round((points[ii].x - rect2d.minX) / pitchX);
			int row = (int) Math.round((rect2d.maxY - points[ii].y) / pitchY);
			data[row * width + column] = (float) z;
			countValid++;
		}

		WritableRaster raster = Raster.createWritableRaster(
			new PixelInterleavedSampleModel(DataBuffer.TYPE_FLOAT, width, height, 1, width, new int[] { 0 }),
			new DataBufferFloat(data, data.length), null);
		ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
			false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
		BufferedImage bufferedImage = new BufferedImage(colorModel, raster, false, null);

		Iterator<ImageWriter> iterator = ImageIO.getImageWritersByFormatName("tif");
		if (!iterator.hasNext()) {
			ErrorLog.println("TIFElevSaveUtil::saveTifElev no TIFF writer");
			return false;
		}
		// 前の内容が後ろに残らないよう、先に消す
		if (file.exists() && !file.delete()) {
			reportable.report(4, file.getAbsolutePath() + " を上書きできません");
			return false;
		}
		ImageWriter imageWriter = iterator.next();
		try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(file)) {
			ImageWriteParam imageWriteParam = imageWriter.getDefaultWriteParam();
			TIFFDirectory directory = TIFFDirectory.createFromMetadata(
				imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(bufferedImage), imageWriteParam));
			directory.addTIFFField(createField("ModelPixelScale", TIFUtil.TAG_MODEL_PIXEL_SCALE,
				new double[] { pitchX, pitchY, 0 }));
			directory.addTIFFField(createField("ModelTiepoint", TIFUtil.TAG_MODEL_TIEPOINT,
				new double[] { 0, 0, 0, rect2d.minX - pitchX / 2, rect2d.maxY + pitchY / 2, 0 }));
			if (option.isAppendTag34735()) {
				char[] geoKeys = createGeoKeys(coordSystemNumber);
				directory.addTIFFField(new TIFFField(
					new TIFFTag("GeoKeyDirectory", TIFUtil.TAG_GEO_KEY_DIRECTORY, 1 << TIFFTag.TIFF_SHORT),
					TIFFTag.TIFF_SHORT, geoKeys.length, geoKeys));
			}
			directory.addTIFFField(new TIFFField(
				new TIFFTag("GDAL_NODATA", TIFUtil.TAG_GDAL_NODATA, 1 << TIFFTag.TIFF_ASCII),
				TIFFTag.TIFF_ASCII, 1, new String[] { String.valueOf(noData) }));
			imageWriter.setOutput(imageOutputStream);
			imageWriter.write(null, new IIOImage(bufferedImage, null, directory.getAsMetadata()), imageWriteParam);
		} catch (IOException e) {
			e.printStackTrace();
			reportable.report(4, file.getAbsolutePath() + " TIFF(標高)を保存できません");
			return false;
		} finally {
			imageWriter.dispose();
		}
		reportable.reportSave(file, "画素数 " + width + " × " + height + " 標高のある点の数 " + Fmt.insertComma(countValid));
		if (!hasLicense) {
			reportable.report(4, file.getName() + " ライセンスが設定されていないので、一部の標高を保存していません");
		}

		if (option.isSaveWorldFile()) {
			Rect2d rect2dPixel = new Rect2d(rect2d.minX - pitchX / 2, rect2d.minY - pitchY / 2,
				rect2d.maxX + pitchX / 2, rect2d.maxY + pitchY / 2);
			TFWDataUtil.writeWorldFile(file, rect2dPixel, width, height, reportable);
		}
		return true;
	}

	private static TIFFField createField(String name, int number, double[] values) {
		return new TIFFField(new TIFFTag(name, number, 1 << TIFFTag.TIFF_DOUBLE),
			TIFFTag.TIFF_DOUBLE, values.length, values);
	}

	/**
	 * GeoKeyDirectory の値。版(1,1,0)、キーの数、キーごとに (ID, 0, 1, 値)。
	 */
	private static char[] createGeoKeys(int coordSystemNumber) {
		int[][] keys;
		if (1 <= coordSystemNumber && coordSystemNumber <= 19) {
			// 投影座標系（平面直角座標系、JGD2011）、単位はメートル
			keys = new int[][] {
				{ TIFUtil.KEY_GT_MODEL_TYPE, 1 },
				{ TIFUtil.KEY_GT_RASTER_TYPE, 1 },
				{ TIFUtil.KEY_PROJECTED_CS_TYPE, Coordinate.getEpsgFromCoordSystemNumberJgd2011(coordSystemNumber) },
				{ TIFUtil.KEY_PROJ_LINEAR_UNITS, 9001 },
			};
		} else if (coordSystemNumber == 6668 || (4000 <= coordSystemNumber && coordSystemNumber < 5000)) {
			// 地理座標系（緯度経度）
			keys = new int[][] {
				{ TIFUtil.KEY_GT_MODEL_TYPE, 2 },
				{ TIFUtil.KEY_GT_RASTER_TYPE, 1 },
				{ TIFUtil.KEY_GEOGRAPHIC_TYPE, coordSystemNumber },
			};
		} else if (coordSystemNumber > 0) {
			// その他の投影座標系の EPSG コード
			keys = new int[][] {
				{ TIFUtil.KEY_GT_MODEL_TYPE, 1 },
				{ TIFUtil.KEY_GT_RASTER_TYPE, 1 },
				{ TIFUtil.KEY_PROJECTED_CS_TYPE, coordSystemNumber },
			};
		} else {
			keys = new int[][] {
				{ TIFUtil.KEY_GT_RASTER_TYPE, 1 },
			};
		}
		char[] values = new char[4 + keys.length * 4];
		values[0] = 1;
		values[1] = 1;
		values[2] = 0;
		values[3] = (char) keys.length;
		for (int ii = 0; ii < keys.length; ii++) {
			values[4 + ii * 4] = (char) keys[ii][0];
			values[4 + ii * 4 + 1] = 0;
			values[4 + ii * 4 + 2] = 1;
			values[4 + ii * 4 + 3] = (char) keys[ii][1];
		}
		return values;
	}
}
