/*
 * Builds five protocol front ends over one UhfRadio and hands them out through getters for the
 * bundle's whole life: three interrogator models, a further adaptor and a security module. Every
 * front end is given the same radio at construction. A static helper also logs the error parts of
 * a tag operation response.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;

public class InterrogatorModels {

	private final ModelAImpl modelA;
	private final ModelBImpl modelB;
	private final UhfInterrogatorImpl modelC;
	private final ModelFAdaptor modelD;
	private final UhfReaderAdapter securityModule;

	/**
	 * All fields are final and set only here, so which front ends a bundle holds cannot change
	 * after construction.
	 */
	private InterrogatorModels(UhfRadio complexCommander) {
		this.modelA = new ModelAImpl(complexCommander);
		this.modelB = new ModelBImpl(complexCommander);
		this.modelC = new UhfInterrogatorImpl(complexCommander);
		this.modelD = new ModelFAdaptor(complexCommander);
		this.securityModule = UhfReaderAdapter.create(complexCommander);
	}

	/**
	 * create a new {@link InterrogatorModels} instance over the given commander.
	 * 
	 * @return core-protocol-object
	 */
	public static final synchronized InterrogatorModels newInstance(
			UhfRadio complexCommander) {
		// Each call makes a fresh bundle; the class-level lock only serializes construction, so
		// repeated calls still return distinct instances.
		return new InterrogatorModels(complexCommander);
	}

	/**
	 * get model A of interrogator protocol
	 */
	public StUhf.InterrogatorModelA getInterrogatorModelA() {
		return this.modelA;
	}

	/**
	 * get model B of interrogator protocol
	 */
	public StUhf.InterrogatorModelB getInterrogatorModelB() {
		return this.modelB;
	}

	/**
	 * get model C of interrogator protocol
	 */
	public StUhf.InterrogatorModelC getInterrogatorModelC() {
		return this.modelC;

	}

	public ModelFAdaptor getModelD() {
		return this.modelD;
	}

	public UhfReaderAdapter getSecurityModule() {
		return securityModule;
	}

	/**
	 * A null response throws IllegalArgumentException. Otherwise the MAC access error and the tag
	 * backscatter error are checked independently, so a response with both gives two log lines and
	 * one with neither logs nothing.
	 */
	public static void logTagAccessErrors(String tag, RegisterSpecs.OperationResponse tagAccess) {
		if (tagAccess == null) {
			throw new IllegalArgumentException();
		}
		if (tagAccess.hasMacAccessError())
			Logger.d(tag, " tagAccess MacAccessError:" + tagAccess.getMacAccessError().getDescription());
		if (tagAccess.hasTagBackscatterError())
			Logger.d(tag, " tagAccess TagBackscatterError:" + tagAccess.getTagBackscatterError().getDescription());
	}
}
