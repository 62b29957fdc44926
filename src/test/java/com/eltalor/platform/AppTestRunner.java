package com.eltalor.platform;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests. android-all carries a few stripped org.apache.http
 * classes that would hide httpclient's; they and the server stand-in (com.eltalor.stub, H2) are
 * loaded from the parent class loader, outside the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static final String[] ANDROID_ALL_APACHE_HTTP = { "org.apache.http.conn.ConnectTimeoutException",
			"org.apache.http.conn.scheme.HostNameResolver", "org.apache.http.conn.scheme.LayeredSocketFactory",
			"org.apache.http.conn.scheme.SocketFactory", "org.apache.http.conn.ssl.AbstractVerifier",
			"org.apache.http.conn.ssl.AllowAllHostnameVerifier", "org.apache.http.conn.ssl.AndroidDistinguishedNameParser",
			"org.apache.http.conn.ssl.BrowserCompatHostnameVerifier", "org.apache.http.conn.ssl.SSLSocketFactory",
			"org.apache.http.conn.ssl.StrictHostnameVerifier", "org.apache.http.conn.ssl.X509HostnameVerifier",
			"org.apache.http.params.CoreConnectionPNames", "org.apache.http.params.HttpConnectionParams",
			"org.apache.http.params.HttpParams" };

	public AppTestRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("com.eltalor.stub.")
				.doNotAcquirePackage("org.h2.");
		for (String c : ANDROID_ALL_APACHE_HTTP)
			b.doNotAcquireClass(c);
		return b.build();
	}
}
