package ixdefen.file.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.util.ErrorLog;

/**
 * {@link ZIPMultiOutput} が幾つかの zip に分けて書いたエントリを読む。
 * 最初の zip と「{本体}_1.zip」「{本体}_2.zip」…を開き、エントリのパスで引く。
 * 読んだエントリの内容は cacheSize バイトまで覚えておく。
 */
public class ZIPMultiInput {

	private final HashMap<String, ZipFile> entryToZip = new HashMap<String, ZipFile>();
	private final ZipFile[] zipFiles;
	private final long cacheSize;
	private long cacheUsed = 0;
	private final LinkedHashMap<String, byte[]> cache = new LinkedHashMap<String, byte[]>(16, 0.75f, true);

	/**
	 * @param file 最初の zip ファイル
	 * @param cacheSize 覚えておく内容の大きさ バイト
	 * @throws IOException 最初の zip が読めない
	 */
	public ZIPMultiInput(File file, int cacheSize) throws IOException {
		this.cacheSize = cacheSize;
		java.util.ArrayList<ZipFile> list = new java.util.ArrayList<ZipFile>();
		try {
			for (int partIndex = 0; ; partIndex++) {
				File part = ZIPMultiOutput.getPartFile(file, partIndex);
				if (partIndex > 0 && !part.isFile()) {
					break;
				}
				ZipFile zipFile = new ZipFile(part);
				list.add(zipFile);
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					entryToZip.put(entries.nextElement().getName(), zipFile);
				}
			}
		} catch (IOException e) {
			for (ZipFile opened : list) {
				try {
					opened.close();
				} catch (IOException closeError) {
					e.addSuppressed(closeError);
				}
			}
			throw e;
		}
		zipFiles = list.toArray(new ZipFile[list.size()]);
	}

	/**
	 * エントリを返す。
	 * @param path エントリのパス
	 * @return エントリ. なければ null
	 */
	public ZipEntry getEntry(String path) {
		ZipFile zipFile = entryToZip.get(path);
		return (zipFile == null) ? null : zipFile.getEntry(path);
	}

	/**
	 * エントリの内容を読む。
	 * @param path エントリのパス
	 * @return 内容. なければ null
	 */
	public synchronized InputStream getInputStream(String path) {
		byte[] data = cache.get(path);
		if (data == null) {
			ZipFile zipFile = entryToZip.get(path);
			if (zipFile == null) {
				return null;
			}
			try (InputStream input = zipFile.getInputStream(zipFile.getEntry(path))) {
				data = input.readAllBytes();
			} catch (IOException e) {
				ErrorLog.println("ZIPMultiInput::getInputStream IOException " + path);
				return null;
			}
			remember(path, data);
		}
		return new ByteArrayInputStream(data);
	}

	private void remember(String path, byte[] data) {
		if (data.length > cacheSize) {
			return;
		}
		cache.put(path, data);
		cacheUsed += data.length;
		java.util.Iterator<Map.Entry<String, byte[]>> iterator = cache.entrySet().iterator();
		while (cacheUsed > cacheSize && iterator.hasNext()) {
			cacheUsed -= iterator.next().getValue().length;
			iterator.remove();
		}
	}

	/**
	 * 全ての zip を閉じる。
	 */
	public synchronized void close() {
		for (ZipFile zipFile : zipFiles) {
			try {
				zipFile.close();
			} catch (IOException e) {
				ErrorLog.println("ZIPMultiInput::close IOException " + zipFile.getName());
			}
		}
		cache.clear();
		cacheUsed = 0;
	}
}
