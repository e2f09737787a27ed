package gxlu.mobi.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts a zip file into a folder and rejects any entry whose resolved path leaves that folder.
 */
public class ZipUtil
{
	/**
	 * 解压文件
	 * 
	 * @param zipFile 要解压的文件
	 * @param folderPath 文件解压到的目录
	 * @throws ZipException
	 * @throws IOException
	 */
	public void upZipFile(File zipFile, String folderPath) throws ZipException,IOException
	{

		OutputStream os = null;
		InputStream is = null;
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
			// Canonicalising resolves "..", so every entry can be compared against this base path.
			String basePath = new File(folderPath).getCanonicalPath();
			for (Enumeration<?> entries = zf.entries(); entries
					.hasMoreElements();)
			{
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				if (entry.isDirectory())
				{
					// 处理压缩包里面的文件夹
					String dirstr = entry.getName();
					// Entry names are re-decoded from ISO-8859-1 bytes as GB2312 so that Chinese
					// names from archives without UTF-8 flags come out right; the folder path is kept as it is.
					dirstr = folderPath + new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					// This directory check uses a plain prefix test, unlike isInsideDir, which
					// also adds a trailing separator.
					if (!f.getCanonicalPath().startsWith(basePath))
					{
						throw new ZipException("Entry is outside of the target dir: " + entry.getName());
					}
					f.mkdir();
					continue;
				}
				
				// Reset so the finally block does not close streams from the previous entry twice.
				os = null;
				is = null;
				File target = getRealFileName(folderPath,entry.getName());
				if (!isInsideDir(basePath, target))
				{
					throw new ZipException("Entry is outside of the target dir: " + entry.getName());
				}
				os = new BufferedOutputStream(new FileOutputStream(target));
				is = new BufferedInputStream(zf.getInputStream(entry));
				int readLen = 0;
				byte[] buf = new byte[1024];
				while ((readLen = is.read(buf, 0, 1024)) != -1)
				{
					os.write(buf, 0, readLen);
				}
				is.close();
				os.close();
			}
			zf.close();
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
			if (os != null)
			{
				os.close();
			}
			if (zf != null)
			{
				zf.close();
			}
		}
	}
			
	private static boolean isInsideDir(String basePath, File target) throws IOException
	{
		String targetPath = target.getCanonicalPath();
		// The separator keeps "/a/bc" from counting as inside "/a/b".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public static File getRealFileName(String baseDir, String absFileName)
	{
		// Zip names use "/". All parent segments are created as directories and the last segment
		// is the file name. A name with no "/" is a file directly in the base directory.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		
		String substr = null;
		if (dirs.length > 0)
		{
			for (int i = 0; i < dirs.length - 1; i++)
			{
				substr = dirs[i];
				try
				{
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			
			try
			{
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			ret = new File(ret, substr);
			
		}
		
		return ret;
	}

	public static void main(String[] args)
	{
		ZipUtil zip = new ZipUtil();
		try
		{
			zip.upZipFile(new File("d:\\fj_mobi_map_595.zip"), "d:\\");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("over");
	}

}
