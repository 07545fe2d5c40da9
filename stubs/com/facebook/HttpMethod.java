// Stand-in for the Facebook SDK's request methods: no Facebook server behind it.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
