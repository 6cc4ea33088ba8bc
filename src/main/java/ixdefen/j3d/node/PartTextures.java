/*
 * Cuts a large image into 1024×1024 Java 3D textures and sorts triangles so that each one's
 * texture coordinates address a single tile. loadTexture first calls setRectangle, which works out
 * from the image's pixel size the tile pixel rectangles, their spans in 0..1 texture space
 * (coordRect) and matching clip rectangles over the sheet in world coordinates
 * (triPointClipRectIn). It then cuts out and uploads the tiles. shiftTexCoord reads that stored
 * layout, so it must follow loadTexture. It rescales each triangle's coordinates into the tile
 * holding it, and sends triangles that fit no single tile through the clip rectangles.
 */
package ixdefen.j3d.node;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class PartTextures {

	/**
	 * Edge length in pixels of every tile texture, and the size limit for the single-tile path.
	 */
	private static final int DEFAULT_SIZE = 1024;

	/**
	 * Tile columns and rows; arrays are indexed [iy][ix], and the texture and list outputs flatten
	 * this to iy*countX+ix.
	 */
	private int countX, countY;
	private int imageSizeX, imageSizeY;
	private Rectangle[][] pixelRect;	// 貼り付けるテクスチャイメージ内の座標
	private Rect2d[][] coordRect;		// 各テクスチャの Texture Coordinate 上での位置
	/**
	 * World-coordinate extent of the image sheet, used to lay out clip rectangles and to recompute
	 * texture coordinates for triangles that cross tiles.
	 */
	private Rect2d sheetRect;

	/**
	 * One clip rectangle per tile collects triangles fitting no tile; the four outer ones are
	 * bands around the sheet.
	 */
	private TriPointClipRect[][] triPointClipRectIn;
	private TriPointClipRect[] triPointClipRectOut;

	/**
	 * Holds "used/total" while split tiles are being built, and is empty otherwise.
	 */
	private String progressMessage = "";

	public PartTextures(Rect2d rect2dImageSheet) {
		sheetRect = rect2dImageSheet;
	}

	public final int getImageSizeX() {
		return imageSizeX;
	}

	public final int getImageSizeY() {
		return imageSizeY;
	}

	private void setRectangle(int width, int height, boolean boolSplit) {
		imageSizeX = width;
		imageSizeY = height;
		// Splitting is off, or either side is at most 1024 pixels, so one tile covers the whole
		// image and all of texture space.
		if ((boolSplit == false) || (width <= DEFAULT_SIZE) || (height <= DEFAULT_SIZE)) {
			countX = 1;
			countY = 1;
			pixelRect = new Rectangle[1][];
			pixelRect[0] = new Rectangle[1];
			pixelRect[0][0] = new Rectangle(0, 0, DEFAULT_SIZE, DEFAULT_SIZE);
			coordRect = new Rect2d[1][];
			coordRect[0] = new Rect2d[1];
			coordRect[0][0] = new Rect2d(0, 0, 1, 1);

			triPointClipRectIn = new TriPointClipRect[1][];
			triPointClipRectIn[0] = new TriPointClipRect[1];
			triPointClipRectIn[0][0] = new TriPointClipRect(sheetRect.minX, sheetRect.minY, sheetRect.maxX, sheetRect.maxY, 100, null);

		} else {
			// For width 2500: countX = 3 and distX = 833, so left edges are 0 and 833, and the
			// last tile is pinned to 2500-1024 = 1476. The tiles overlap instead of leaving gaps,
			// and each one stays a full 1024 wide.
			countX = 1 + width / DEFAULT_SIZE;
			countY = 1 + height / DEFAULT_SIZE;
			int distX = width / countX;
			int distY = height / countY;
			pixelRect = new Rectangle[countY][];
			for (int iy = 0; iy < countY; iy++) {
				pixelRect[iy] = new Rectangle[countX];
				// Rows are measured from the image bottom; the top row is pinned so that it ends
				// exactly at the top edge.
				int bottomY = (iy == (countY - 1)) ? (height - DEFAULT_SIZE) : (iy * distY);
				for (int ix = 0; ix < countX; ix++) {
					int leftX = (ix == (countX - 1)) ? (width - DEFAULT_SIZE) : (ix * distX);
					pixelRect[iy][ix] = new Rectangle(leftX, bottomY, DEFAULT_SIZE, DEFAULT_SIZE);
				}
			}
			coordRect = new Rect2d[countY][];
			triPointClipRectIn = new TriPointClipRect[countY][];
			// Fraction of the image that one tile spans, e.g. 1024/2500 = 0.4096.
			double ratio_x = DEFAULT_SIZE / (double)width;
			double ratio_y = DEFAULT_SIZE / (double)height;
			double dist_x = (sheetRect.maxX - sheetRect.minX) / countX;
			double dist_y = (sheetRect.maxY - sheetRect.minY) / countY;
			for (int iy = 0; iy < countY; iy++) {
				coordRect[iy] = new Rect2d[countX];
				triPointClipRectIn[iy] = new TriPointClipRect[countX];
				for (int ix = 0; ix < countX; ix++) {
					double minX = pixelRect[iy][ix].x / (double)width;
					double minY = pixelRect[iy][ix].y / (double)height;
					// For column 1 of the 2500 example, minX = 833/2500 = 0.3332 and maxX =
					// 0.7428; the last column is set to 1.0 so that rounding leaves no gap.
					double maxX = (ix == (countX - 1)) ? 1.0 : minX + ratio_x;
					double maxY = (iy == (countY - 1)) ? 1.0 : minY + ratio_y;
					coordRect[iy][ix] = new Rect2d(minX, minY, maxX, maxY);
					// Clip rectangles split the sheet into equal parts, unlike the overlapping
					// pixel tiles, and the last row and column are snapped to the sheet maximum.
					triPointClipRectIn[iy][ix] = new TriPointClipRect(sheetRect.minX + dist_x * ix, sheetRect.minY + dist_y * iy, (ix == (countX - 1)) ? (sheetRect.maxX) : (sheetRect.minX + dist_x * (ix + 1)), (iy == (countY - 1)) ? (sheetRect.maxY) : (sheetRect.minY + dist_y * (iy + 1)), 100, null);
				}
			}
		}

		// Outer bands reach one sheet width or height past each side: index 0 below, 1 right, 2
		// above, 3 left.
		double sheet_diff_x = (sheetRect.maxX - sheetRect.minX);
		double sheet_diff_y = (sheetRect.maxY - sheetRect.minY);
		double sheet_min_x = sheetRect.minX - sheet_diff_x;
		double sheet_min_y = sheetRect.minY - sheet_diff_y;
		double sheet_max_x = sheetRect.maxX + sheet_diff_x;
		double sheet_max_y = sheetRect.maxY + sheet_diff_y;
		triPointClipRectOut = new TriPointClipRect[4];
		triPointClipRectOut[0] = new TriPointClipRect(sheet_min_x, sheet_min_y, sheet_max_x, sheetRect.minY, 100, null);
		triPointClipRectOut[1] = new TriPointClipRect(sheetRect.maxX, sheetRect.minY, sheet_max_x, sheetRect.maxY, 100, null);
		triPointClipRectOut[2] = new TriPointClipRect(sheet_min_x, sheetRect.maxY, sheet_max_x, sheet_max_y, 100, null);
		triPointClipRectOut[3] = new TriPointClipRect(sheet_min_x, sheetRect.minY, sheetRect.minX, sheetRect.maxY, 100, null);
	}

	/**
	 * Writes each tile's pixel rectangle and texture-space rectangle to the Chk log.
	 */
	private final void dump() {
		Chk.wrt(new StringBuilder().append("PartTextures::dump countX=").append(countX).append(" countY=").append(countY).toString());
		for (int iy = 0; iy < countY; iy++) {
			for (int ix = 0; ix < countX; ix++) {
				Chk.wrt(new StringBuilder().append("PartTextures::dump iy=").append(iy).append(" ix=").append(ix).append(" ").append(pixelRect[iy][ix]).toString());
			}
		}
		for (int iy = 0; iy < countY; iy++) {
			for (int ix = 0; ix < countX; ix++) {
				Chk.wrt(new StringBuilder().append("PartTextures::dump iy=").append(iy).append(" ix=").append(ix).append(" ").append(coordRect[iy][ix]).toString());
			}
		}
	}

	/**
	 * Returns null if ImageIO recognises no format in the file or the read throws.
	 */
	public final Texture2D[] loadTexture(File fileImage, boolean splitTiles, Rect2d rect2dImageSheet, Component component) {
		try {
			BufferedImage bufferedImage = javax.imageio.ImageIO.read(fileImage);
			if (bufferedImage == null) return null;
			return loadTexture(bufferedImage, splitTiles, rect2dImageSheet, component);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each call rebuilds the tile layout, so a later shiftTexCoord uses the layout of the most
	 * recent image.
	 */
	public final Texture2D[] loadTexture(BufferedImage bufferedImage, boolean splitTiles, Rect2d rect2dImageSheet, Component component) {
		progressMessage = "";
		int width = bufferedImage.getWidth(component);
		int height = bufferedImage.getHeight(component);
		setRectangle(width, height, splitTiles);

		if ((countX <= 1) && (countY <= 1)) {
			// Single-tile path: the shorter side goes through Util.getLowerPowerTwo and is capped
			// at 1024, and the whole image is scaled into that square, so its aspect ratio is not
			// kept.
			width = Util.getLowerPowerTwo((width < height) ? width : height);
			if (width > DEFAULT_SIZE) width = DEFAULT_SIZE;
			height = width;

			Image image_resized = bufferedImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			BufferedImage bufferedImage_resized = new BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
			int[] intBufferedImage_resized = ((DataBufferInt)(bufferedImage_resized.getRaster().getDataBuffer())).getData();
			// The grabber writes straight into the int array behind the new image's raster, which
			// fills the image itself.
			PixelGrabber pixelGrabber = new PixelGrabber(image_resized, 0, 0, width, height, intBufferedImage_resized, 0, width);
			try {
				pixelGrabber.grabPixels();
			} catch (InterruptedException e) {
				return null;
			}

			ImageComponent2D	imageComponent2d = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage_resized);

			Texture2D[] textures = new Texture2D[1];
			textures[0] = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, width, height);
			textures[0].setImage(0, imageComponent2d);

			return textures;

		} else {

			// First pass only counts the tiles whose clip rectangle meets the requested sheet, to
			// give the progress total.
			int texture_count_intersecting = 0;
			for (int iy = 0; iy < countY; iy++) {
				for (int ix = 0; ix < countX; ix++) {
					if (triPointClipRectIn[iy][ix].isIntersect(rect2dImageSheet) == true) {
						texture_count_intersecting++;
					}
				}
			}

			// Sized for every tile; the slots of skipped tiles stay null, but the index still
			// moves on, so a slot's index equals iy*countX+ix, as in shiftTexCoord.
			Texture2D[] textures = new Texture2D[countX * countY];

			int texture_count_used = 0;
			int texture_count_posted = 0;
			for (int iy = 0; iy < countY; iy++) {
				for (int ix = 0; ix < countX; ix++) {
					if (triPointClipRectIn[iy][ix].isIntersect(rect2dImageSheet) == true) {
						texture_count_used++;
						progressMessage = new StringBuilder().append(texture_count_used).append("/").append(texture_count_intersecting).toString();
						if (bufferedImage instanceof BufferedImage) {
							// getSubimage counts y from the top, so the bottom-up y is flipped:
							// for height 2500, row 0 (y = 0) starts at top 1476.
							BufferedImage bufferedImage_resized = bufferedImage.getSubimage(pixelRect[iy][ix].x, height - pixelRect[iy][ix].y - DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
							// On 64-bit Java the subimage, which shares its parent's raster, is
							// copied into its own image: a TYPE_CUSTOM image is copied pixel by
							// pixel into TYPE_INT_BGR, and any other type is copied by raster.
							if (RunEnvironment.isJava64() == true) {
								int type = bufferedImage_resized.getType();
								if (type == BufferedImage.TYPE_CUSTOM) {
									BufferedImage bufferedImage_resized_new = new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_BGR);
									for (int tx = 0; tx < DEFAULT_SIZE; tx++) {
										for (int ty = 0; ty < DEFAULT_SIZE; ty++) {
											bufferedImage_resized_new.setRGB(tx, ty, bufferedImage_resized.getRGB(tx, ty));
										}
									}
									bufferedImage_resized = bufferedImage_resized_new;
								} else {
									BufferedImage bufferedImage_resized_new = new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, type);
									bufferedImage_resized_new.setData(bufferedImage_resized.getRaster());
									bufferedImage_resized = bufferedImage_resized_new;
								}
							}
							ImageComponent2D	imageComponent2d = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage_resized);
							textures[texture_count_posted] = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, DEFAULT_SIZE, DEFAULT_SIZE);
							textures[texture_count_posted].setImage(0, imageComponent2d);
							texture_count_posted++;
						} else {
							BufferedImage bufferedImage_resized = new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, java.awt.image.BufferedImage.TYPE_INT_RGB);
							int[] intBufferedImage_resized = ((DataBufferInt)(bufferedImage_resized.getRaster().getDataBuffer())).getData();
							PixelGrabber pixelGrabber = new PixelGrabber(bufferedImage, pixelRect[iy][ix].x, height - pixelRect[iy][ix].y - DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE, intBufferedImage_resized, 0, DEFAULT_SIZE);
							try {
								pixelGrabber.grabPixels();
							} catch (InterruptedException e) {
								return null;
							}
							ImageComponent2D	imageComponent2d = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufferedImage_resized);
							textures[texture_count_posted] = new Texture2D(Texture.BASE_LEVEL, Texture.RGB, DEFAULT_SIZE, DEFAULT_SIZE);
							textures[texture_count_posted].setImage(0, imageComponent2d);
							texture_count_posted++;
						}
					} else {
						// Non-intersecting tiles still move the slot index on, keeping slots
						// aligned with tile positions.
						texture_count_posted++;
					}
				}
			}
			// Cleared so that callers polling getProgressMessage see that building has ended.
			progressMessage = "";
			return textures;
		}
	}

	/**
	 * Returns one list per tile at index iy*countX+ix, or null for empty input or before any
	 * layout exists. Rescaled values are written into the arrays returned by getTexture.
	 */
	public ArrayList[] shiftTexCoord(ArrayList arrayListTriPoint, TriPointTile triPointTileO) {
		int size = arrayListTriPoint.size();
		if (size == 0) return null;
		if (coordRect == null) {
			ErrorLog.println("PartTexture::shiftTexCoord null coordRect");
			return null;
		}
		Object[] objArrayListTriPoint2 = arrayListTriPoint.toArray();
		int texture_count = countX * countY;

		ArrayList[] arraylistTriPointDivided = new ArrayList[texture_count];
		for (int t = 0; t < texture_count; t++) arraylistTriPointDivided[t] = new ArrayList(1000);

		for (int iz = 0; iz < size; iz++) {
			TriPoint tripoint = (TriPoint)objArrayListTriPoint2[iz];
			float[] texcoord = tripoint.getTexture();
			if (texcoord != null) {
				boolean boolNotFound = true;
				for (int iy = 0; iy < countY; iy++) {
					for (int ix = 0; ix < countX; ix++) {
						// A triangle goes to the first tile, in row-major order, whose texture
						// rectangle holds all three vertices with edges counted; because tiles
						// overlap, the first match wins.
						if ((coordRect[iy][ix].isInsideOn(texcoord[0], texcoord[1]) == true) && (coordRect[iy][ix].isInsideOn(texcoord[2], texcoord[3]) == true) && (coordRect[iy][ix].isInsideOn(texcoord[4], texcoord[5]) == true)) {
							double minX = coordRect[iy][ix].minX;
							double minY = coordRect[iy][ix].minY;
							double dist_x = coordRect[iy][ix].maxX - coordRect[iy][ix].minX;
							double dist_y = coordRect[iy][ix].maxY - coordRect[iy][ix].minY;
							// Maps coordinates into the tile's own 0..1 range: with minX 0.3332
							// and width 0.4096, u = 0.5 becomes about 0.4072.
							texcoord[0] = (float)((texcoord[0] - minX) / dist_x);
							texcoord[1] = (float)((texcoord[1] - minY) / dist_y);
							texcoord[2] = (float)((texcoord[2] - minX) / dist_x);
							texcoord[3] = (float)((texcoord[3] - minY) / dist_y);
							texcoord[4] = (float)((texcoord[4] - minX) / dist_x);
							texcoord[5] = (float)((texcoord[5] - minY) / dist_y);
							int iplace = (iy * countX) + (ix);
							arraylistTriPointDivided[iplace].add(tripoint);
							boolNotFound = false;
							break;
						}
					}
					// Once the triangle is placed, leave the row loop too and hand it to the
					// optional tile collector.
					if (boolNotFound == false) {
						if (triPointTileO != null) triPointTileO.addTriPoint(tripoint);
						break;
					}
				}
				// A triangle that fits no tile is passed to every tile's clip rectangle, which
				// decides what to keep.
				if (boolNotFound == true) {
					for (int iy = 0; iy < countY; iy++) {
						for (int ix = 0; ix < countX; ix++) {
							triPointClipRectIn[iy][ix].addTriPoint(tripoint);
						}
					}
				}
			} else {
				Chk.wrt("PartTexture::shiftTexCoord no texture coordinate");
			}
		}
		// Second pass: texture coordinates of the triangles each clip rectangle collected are
		// first rebuilt from the sheet extent, then rescaled into that tile like the first pass.
		for (int iy = 0; iy < countY; iy++) {
			for (int ix = 0; ix < countX; ix++) {
				ArrayList arrayListTriPointRejectedIn = triPointClipRectIn[iy][ix].getTriPointList();
				if (arrayListTriPointRejectedIn == null) continue;
				int size1 = arrayListTriPointRejectedIn.size();
				if (size != 0) {
					Object[] objArrayListTriPoint2Rejected = arrayListTriPointRejectedIn.toArray();
					for (int iz = 0; iz < size1; iz++) {
						TriPoint tripoint = (TriPoint)objArrayListTriPoint2Rejected[iz];
						tripoint.setTextureCoord(sheetRect);
						float[] texcoord = tripoint.getTexture();
						double minX = coordRect[iy][ix].minX;
						double minY = coordRect[iy][ix].minY;
						double dist_x = coordRect[iy][ix].maxX - coordRect[iy][ix].minX;
						double dist_y = coordRect[iy][ix].maxY - coordRect[iy][ix].minY;
						texcoord[0] = (float)((texcoord[0] - minX) / dist_x);
						texcoord[1] = (float)((texcoord[1] - minY) / dist_y);
						texcoord[2] = (float)((texcoord[2] - minX) / dist_x);
						texcoord[3] = (float)((texcoord[3] - minY) / dist_y);
						texcoord[4] = (float)((texcoord[4] - minX) / dist_x);
						texcoord[5] = (float)((texcoord[5] - minY) / dist_y);
						int iplace = (iy * countX) + (ix);
						arraylistTriPointDivided[iplace].add(tripoint);
						if (triPointTileO != null) triPointTileO.addTriPoint(tripoint);
					}
				}
			}
		}
		return arraylistTriPointDivided;
	}

	public final String getProgressMessage() {
		return progressMessage;
	}
}
