// Stand-in for the Facebook SDK's paged Graph result: no Facebook server behind it.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {
	public GraphMultiResult(JSONObject json) {
		super(json);
	}

	public GraphObjectList<GraphObject> getData() {
		// This list is a detached copy of "data", unlike the SDK's list, which is backed by the
		// JSON array.
		GraphObjectList<GraphObject> data = new GraphObjectList<GraphObject>();
		JSONArray array = getInnerJSONObject().optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) data.add(new GraphObject(array.optJSONObject(i)));
		return data;
	}
}
