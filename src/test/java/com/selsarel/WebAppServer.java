package com.selsarel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import com.selsarel.util.Params;

/**
 * Runs the program as it is deployed: an exploded, writable copy of src/main/webapp in an embedded Jetty 9.4.
 * Classes load parent-first, so tests and webapp share the program's statics. One webapp runs at a time.
 */
public class WebAppServer {

	/**
	 * Set with -DbuildDir, default "target". The webapp copies and Jetty's temporary files all
	 * live under it.
	 */
	private static final File BUILD = new File(System.getProperty("buildDir", "target"));

	private static Server server;
	private static File running;
	private static int port;
	private static boolean configuredReady;

	/** A fresh copy that has never been configured. */
	public static synchronized String startUnconfigured() throws Exception {
		File dir = new File(BUILD, "webapp-unconfigured");
		copyFresh(dir);
		stop();
		// as in a new JVM: no settings left from an earlier webapp (an empty file resets each holder)
		File empty = File.createTempFile("params", ".properties");
		Params.getInstance().clear();
		Params.getInstance().load(empty.getPath());
		empty.delete();
		start(dir);
		return baseUrl();
	}

	/** The shared webapp, configured through the setup wizard once per test JVM. */
	public static synchronized String configured() throws Exception {
		File dir = new File(BUILD, "webapp-configured");
		// The first call in a JVM copies, starts, runs the wizard and starts again. The second
		// start loads the webapp with the settings the wizard saved, as after a container restart.
		if (!configuredReady) {
			copyFresh(dir);
			start(dir);
			SetupFixture.configure(baseUrl());
			configuredReady = true;
			start(dir);
		} else if (!dir.equals(running)) {
			start(dir);
		}
		return baseUrl();
	}

	/** Stops and starts the running webapp again, as a restart of the container would. */
	public static synchronized void restart() throws Exception {
		// Needs an earlier start; it reopens whichever directory ran last.
		start(running);
	}

	public static File webInf() {
		return new File(running, "WEB-INF");
	}

	public static String baseUrl() throws IOException {
		// Jetty listens on every interface for this port, so the machine's host name reaches it.
		return "http://" + InetAddress.getLocalHost().getHostName() + ":" + port;
	}

	private static void copyFresh(File dir) throws IOException {
		FileUtils.deleteDirectory(dir);
		FileUtils.copyDirectory(new File("src/main/webapp"), dir);
	}

	private static void start(File dir) throws Exception {
		stop();
		// The port is picked once per JVM by binding port 0, then reused on every start. baseUrl
		// values handed out earlier stay valid across restarts.
		if (port == 0) {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
		}
		server = new Server(port);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase(dir.getAbsolutePath());
		// Parent-first loading gives the webapp the test's own classes, so both see the same
		// static holders.
		ctx.setParentLoaderPriority(true);
		// A failing startup makes server.start() throw instead of leaving an unavailable webapp
		// that answers errors.
		ctx.setThrowUnavailableOnStartupException(true);
		File tmp = new File(BUILD, "jetty-tmp");
		tmp.mkdirs();
		// JSP support: Jasper's initializer runs through the starter bean, with a plain instance
		// manager and this directory for compiled pages.
		ctx.setAttribute("javax.servlet.context.tempdir", tmp);
		ctx.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
		server.setHandler(ctx);
		server.start();
		// Set only after a successful start, so webInf() and restart() never name a directory that
		// failed to start.
		running = dir;
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				// an unconfigured webapp's listener fails on shutdown (it closes a session factory it never made)
				System.err.println("stop: " + e);
			}
			// Waits for the server threads to end, so the next start can bind the same port.
			server.join();
			server = null;
		}
	}
}
