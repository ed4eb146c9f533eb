/*
 * Gets a theme color by loading a class from another installed package and calling its static
 * getThemeColor through reflection, and falls back to a fixed opaque ARGB color. The static
 * mContext is shared state, so setContext or setContextRemote must run first; with no context set,
 * the default is returned without any lookup. setContextRemote also switches the call to the
 * overload that takes a Context.
 */
package com.quadania.advancedwidget;

import android.content.Context;

import java.lang.reflect.Method;

public class Themer {
	public static Context mContext = null;
	
	private static boolean mLocal = false;

	public static int getThemeColorFromLauncher() {
		int color = 0xff33b5e5;
		if (mContext != null) {
			try {

				String sClassName = "com.quadania.advance";
				String sPackage = "co";
				sPackage += "m.ra";
				int c = 2;
				sPackage += String.valueOf("").concat(Integer.toString(++c));
				c += 200;
				sPackage += String.valueOf("").concat("al.");
				c += 200;
				sClassName += String.valueOf("").concat("dwidget");
				sPackage += String.valueOf("").concat("la");
				sPackage += String.valueOf("").concat("u");
				c += 20;
				sClassName += String.valueOf("").concat(".The");
				c -= 10;
				sPackage += String.valueOf("").concat("nch");
				sClassName += String.valueOf("").concat("meCfg");
				sPackage += String.valueOf("").concat("er");
				
				
				// CONTEXT_INCLUDE_CODE gives the returned context a class loader that can load the
				// other package's classes. The package and class names are the strings joined from
				// pieces above.
				Context ctx = mContext.createPackageContext(
					sPackage, Context.CONTEXT_INCLUDE_CODE);
				Class<?> themeClass = ctx.getClassLoader().loadClass(
					sClassName);
				// When mLocal is false the no-argument static method is called; otherwise the
				// package context is passed to the one-argument overload.
				if (!mLocal) {
					Method getColor = themeClass
						.getMethod("getThemeColor");
					Object o = getColor.invoke(null);
					color = (Integer) o;
				}
				else {
					Class[] parameters = new Class[1];
					parameters[0] = Context.class;
					Method getColor = themeClass
						.getMethod("getThemeColor", parameters);
					Object[] arguments = new Object[1];
					arguments[0] = ctx;
					Object o = getColor.invoke(null, arguments);
					color = (Integer) o;
				}
			} catch (Exception e) {
				e.printStackTrace();
				color = 0xff33b5e5;
			}
		}
		return color;
	}
	
	public static void setContext(Context ctx) {
		mContext = ctx;
	}
	
    public static void setContextRemote(Context ctx) {
		mContext = ctx;
		// Nothing resets mLocal, so once this has run, later setContext calls still use the
		// Context overload.
		mLocal = true;
	}
}
