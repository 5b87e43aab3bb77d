package com.selsarel;

/** Walks the setup wizard over HTTP on a fresh copy (placeholder until the setup wizard's fixture lands). */
public class SetupFixture {

	public static void configure(String baseUrl) throws Exception {
		throw new UnsupportedOperationException("setup wizard fixture not written yet");
	}
}
