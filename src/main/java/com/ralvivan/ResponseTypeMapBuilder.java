/*
 * Builds a read-only map from response code to ResponseType by scanning every enum constant and
 * skipping those whose code is null. call() returns the same map, so the build can run as a
 * Callable.
 */
package com.ralvivan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 响应对象的标识码与响应类型的映射表构造器。
 * 
 */
@SuppressWarnings("unchecked")
final class ResponseTypeMapBuilder implements Callable {

	@Override
	public Object call() throws Exception {
		return buildCodeMap();
	}

	public Map<Integer, RegisterSpecs.ResponseType> buildCodeMap() {
		Map<Integer, RegisterSpecs.ResponseType> ret = new HashMap<Integer, RegisterSpecs.ResponseType>();
		for (RegisterSpecs.ResponseType rt : RegisterSpecs.ResponseType
				.values()) {
			if (null != rt.getCode()) {
				// If two constants share a code, the later one in values() order replaces the
				// earlier.
				ret.put(rt.getCode(), rt);
			}
		}
		return Collections.unmodifiableMap(ret);
	}
}
