/*
 * Writes a zip into a temporary directory, with one entry inside nested folders and one at the
 * top, each holding its own name as UTF-8 text, then unzips it into that directory and reads both
 * files back.
 */
package gxlu.mobi.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** 地图切片包解压：包里文件夹下的文件和顶层的文件都解到目标目录中。 */
public class ZipUtilTest {

	@Test
	public void unzipsFilesInFoldersAndAtTheTop() throws Exception {
		File dir = Files.createTempDirectory("tiles").toFile();
		File zip = new File(dir, "593.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// No separate entries are written for the folders, so the unzip has to create them
			// itself.
			for (String name : new String[] { "593/Layers/conf.xml", "readme.txt" }) {
				z.putNextEntry(new ZipEntry(name));
				z.write(name.getBytes("UTF-8"));
				z.closeEntry();
			}
		}
		new ZipUtil().upZipFile(zip, dir.getPath() + "/");
		assertEquals("593/Layers/conf.xml", new String(Files.readAllBytes(new File(dir, "593/Layers/conf.xml").toPath()), "UTF-8"));
		assertEquals("readme.txt", new String(Files.readAllBytes(new File(dir, "readme.txt").toPath()), "UTF-8"));
	}
}
