/*
 * Looks up dictionary entries through HTTP GET requests to the server at Consts.srvIP.
 * getResourceLevelByType parses the JSON reply into an array of labels, while the other two
 * methods return the raw reply text. Each method returns null when the request fails or throws, so
 * callers must check for null.
 */
package gxlu.mobi.srv.impl;

import android.content.Context;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.DictionarySrv;
import gxlu.mobi.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictionarySrvImpl implements DictionarySrv {
	private Context mCtx = null;

	private String jsonStr = null;

	public DictionarySrvImpl(Context ctx) {
		this.mCtx = ctx;
	}

	@Override
	public String[] getResourceLevelByType(String objName, String attrName) {
		// objName and attrName go into the query unencoded; only value and desc in the other
		// methods are encoded.
		String actionStr = Consts.srvIP
				+ Consts.getSubSpnItemsDictAct
		+ "objName=" + objName + "&attrName=" + attrName;
		String[] ss=null;
		
		try {
			String jsonStr = HttpUtil.doApacheHttpGo(actionStr);

			if (jsonStr != null) {
				JSONObject obj = new JSONObject(jsonStr);
				JSONArray data = (JSONArray) obj.get("dataList");
				String[] descArray = new String[data.length()];

				for (int i = 0; i < data.length(); i++) {
					JSONObject temp = (JSONObject) data.get(i);
					// The label key depends on objName, compared ignoring case: "pcgm" reads
					// ZH_LABEL, "PBOSSREGION" reads PNAME, and anything else reads DESCRIPTION.
					if ("PCGM".equalsIgnoreCase(objName)) {
						descArray[i] = temp.getString("ZH_LABEL");
					} else if ("PBOSSREGION".equalsIgnoreCase(objName)) {
						descArray[i] = temp.getString("PNAME");
					} else {
						descArray[i] = temp.getString("DESCRIPTION");
					}
				}
				return descArray;
			} else {
				// A null reply shows a network-error toast and falls through to return null.
				Toast.makeText(mCtx, R.string.msgNetEr, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			// Any exception, such as a missing dataList key or an element that is not an object,
			// also yields null.
			e.printStackTrace();
			
		}		
		return ss;
	}

	@Override
	public String getDescByValue(String objName, String attrName,
			String  value) {
		String actionStr = Consts.srvIP
				+ Consts.getDescByValueDictAct 
				+ "objName=" + objName + "&attrName=" + attrName + "&value=" + LoginSrvImpl.encodeParam(value);
		String ss=null;
		try {
			ss=HttpUtil.doApacheHttpGo(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ss;
	}

	@Override
	public String getValueByDesc(String objName, String attrName,
			String  desc) {
		String actionStr = Consts.srvIP
		+ Consts.getValueByDescDictAct 
		+ "objName=" + objName + "&attrName=" + attrName + "&desc=" + LoginSrvImpl.encodeParam(desc);
		String ss=null;
		try {
			ss=HttpUtil.doApacheHttpGo(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ss;
	}
}
