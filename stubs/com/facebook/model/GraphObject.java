// Stand-in for the Facebook SDK's Graph object: no Facebook server behind it. It wraps the raw
// JSON, and cast gives the same object under another of the model's types.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/**
	 * The cast needs the type's public JSONObject constructor, whereas the SDK's model types are
	 * interfaces cast through a proxy.
	 */
	public <T extends GraphObject> T cast(Class<T> type) {
		try {
			return type.getConstructor(JSONObject.class).newInstance(json);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
