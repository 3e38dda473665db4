package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

/**
 * The way to a new engine for the callers of this library.
 */
public class RapidEngineFactory {

	public static IRapidPassiveEngine CreatePassiveEngine() {
		return new RapidPassiveEngineImpl();
	}
}
