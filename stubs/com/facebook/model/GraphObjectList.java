// Stand-in for the Facebook SDK's list of Graph objects: no Facebook server behind it.
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T extends GraphObject> extends ArrayList<T> {
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> type) {
		GraphObjectList<U> list = new GraphObjectList<U>();
		for (T object : this) list.add(object.cast(type));
		return list;
	}
}
