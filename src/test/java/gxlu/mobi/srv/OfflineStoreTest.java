/*
 * Runs SysParamSrvImpl's offline-record store through one sequence: save a record, reject a second
 * record with the same name, list the records, then delete by id.
 */
package gxlu.mobi.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gxlu.mobi.srv.impl.SysParamSrvImpl;

/** 离线采集记录的本地存储：保存、列出、同名重复、删除。 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

	/**
	 * Saves one well record in which only the name varies, so two calls with the same name
	 * exercise the duplicate check. Returns the store's result code: 0 on first save, -2 for a
	 * repeated name.
	 */
	private int save(SysParamSrvImpl srv, String name) {
		return srv.updateOffineData("GISWELL-CATEGORY", "104.06", "30.65", "1", "0", name, "CHENGDU", "锦江区",
				"cd_user", "自建", "", "人民南路1号", "", "", "2026-12-12 10:00:00", "王工", "赵工");
	}

	@Test
	public void saveListDuplicateDelete() {
		SysParamSrvImpl srv = new SysParamSrvImpl(RuntimeEnvironment.getApplication());
		assertEquals(0, save(srv, "离线井1"));
		assertEquals(-2, save(srv, "离线井1"));

		List<Map<String, Object>> rows = srv.showOfflineData();
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("离线井1", row.get("NAME"));
		assertEquals("GISWELL-CATEGORY", row.get("RESADDDATAKEY"));
		assertEquals("锦江区", row.get("SELECTREGION"));

		// The id column comes back as an Object, so it is read through toString. After the only
		// row is deleted, the listing returns null rather than an empty list.
		assertTrue(srv.deleteOfflineData(Integer.parseInt(row.get("id").toString())));
		assertNull(srv.showOfflineData());
	}
}
