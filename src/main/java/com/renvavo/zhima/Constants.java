package com.renvavo.zhima;

import java.io.InputStream;
import java.util.Properties;

/**
 * Server roots of the app. All of them are built from the one setting server.root in
 * server.properties (read from the class path once, when this class loads).
 */
public class Constants {

	/** The setting file on the class path, and its key. */
	private static final String SERVER_PROPERTIES = "server.properties";
	private static final String KEY_SERVER_ROOT = "server.root";

	/** Root of the server, ends with "/". */
	public static final String SERVER_ROOT = readServerRoot();

	/** JSON API root. */
	public static final String API_ROOT = SERVER_ROOT + "api/";
	/** Root of the login and account calls (same server). */
	public static final String API_ROOT_SSL = SERVER_ROOT + "api/";
	/** Web/HTML pages root. */
	public static final String OPEN_URL = SERVER_ROOT + "open/";
	/** Static H5 pages root. */
	public static final String WEB_URL = SERVER_ROOT + "h5/";
	/** Prefix of the server's image paths. */
	public static final String IMG_ROOT = SERVER_ROOT + "img/";
	/** Prefix of category icons. */
	public static final String CAT_IMG_ROOT = SERVER_ROOT + "catimg/";
	/** Prefix of images uploaded by users, for values that are not absolute URLs. */
	public static final String UPED_IMG_ROOT = SERVER_ROOT + "upimg/";
	/** The app logo, used as share image. */
	public static final String LOGO_URL = IMG_ROOT + "logo.png";

	/** Article types of the system news categories: for these the city is not sent. */
	public static final String SYSTEM_NEWS_CAT_VALUE = "info,news,system";

	private static String readServerRoot() {
		Properties p = new Properties();
		InputStream in = null;
		try {
			ClassLoader cl = Constants.class.getClassLoader();
			in = cl != null ? cl.getResourceAsStream(SERVER_PROPERTIES) : null;
			if (in == null) {
				in = ClassLoader.getSystemResourceAsStream(SERVER_PROPERTIES);
			}
			if (in == null) {
				throw new IllegalStateException(SERVER_PROPERTIES + " not found on the class path");
			}
			p.load(in);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot read " + SERVER_PROPERTIES, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		String root = p.getProperty(KEY_SERVER_ROOT, "").trim();
		if (root.length() == 0) {
			throw new IllegalStateException(KEY_SERVER_ROOT + " is not set in " + SERVER_PROPERTIES);
		}
		return root.endsWith("/") ? root : root + "/";
	}
}
