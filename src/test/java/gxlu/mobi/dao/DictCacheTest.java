/*
 * Checks the dictionary store of SysParamDaoImpl against the app's SQLite database. Texts and
 * values saved under one key come back in order and map to each other in both directions. A second
 * save under the same key replaces the first.
 */
package gxlu.mobi.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gxlu.mobi.dao.impl.SysParamDaoImpl;

/** 字典缓存：按关键字存取下拉项，文字与值互查，再次保存时覆盖。 */
@RunWith(RobolectricTestRunner.class)
public class DictCacheTest {

	@Test
	public void storeReadAndMap() throws Exception {
		SysParamDao dao = new SysParamDaoImpl(RuntimeEnvironment.getApplication());
		// The table must be created before any read.
		dao.create_SPINNERITEMS();
		// A key never saved reads as null, not as an empty array.
		assertNull(dao.getSpnTextsByKey("GISWELL-CATEGORY"));

		dao.setSpnInfoByKey("GISWELL-CATEGORY", new String[] { "人井", "手井", "未知" }, new String[] { "1", "2", "9" });
		assertArrayEquals(new String[] { "人井", "手井", "未知" }, dao.getSpnTextsByKey("GISWELL-CATEGORY"));
		assertArrayEquals(new String[] { "1", "2", "9" }, dao.getSpnValuesByKey("GISWELL-CATEGORY"));
		assertEquals("2", dao.getSpnValueByText("GISWELL-CATEGORY", "手井"));
		assertEquals("未知", dao.getSpnTextByValue("GISWELL-CATEGORY", "9"));
		// A text absent from the saved list gives null.
		assertNull(dao.getSpnValueByText("GISWELL-CATEGORY", "电杆"));

		// 同一关键字再次保存是更新而不是新增一行
		dao.setSpnInfoByKey("GISWELL-CATEGORY", new String[] { "人井" }, new String[] { "1" });
		assertArrayEquals(new String[] { "人井" }, dao.getSpnTextsByKey("GISWELL-CATEGORY"));
	}
}
