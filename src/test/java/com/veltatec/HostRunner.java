package com.veltatec;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.TestServer;

/** Robolectric with the server replacement started, and the app's hosts set, before any app class loads. */
public class HostRunner extends RobolectricTestRunner {
	static {
		TestServer.SERVER.jsonPort();
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.").doNotAcquirePackage("com.google.gson.").doNotAcquirePackage("org.h2.").build();
	}
}
