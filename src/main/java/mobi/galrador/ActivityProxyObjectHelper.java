/*
 * Loads the proxy classes once, while the helper is built, in the order the meta-data names them.
 * Each lifecycle method hands its exact parameter types and arguments to one reflective
 * dispatcher, which calls the proxies in that order. A failure while reading or loading ends the
 * list at that point and is only logged. A proxy call that throws is logged, and the calls to the
 * proxies after it still run.
 */
package mobi.galrador;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the activity's lifecycle calls to the proxy classes of other plug-ins: the manifest's
 * application meta-data "activity_proxies" names them, comma-separated. Each call goes to the
 * proxy's public static method of the same name and parameters; a proxy without it is skipped.
 */
public class ActivityProxyObjectHelper {
	/**
	 * Filled only by the constructor; stays empty when the meta-data has no entry, so every
	 * forwarded call then does nothing.
	 */
	private final List<Class<?>> proxies = new ArrayList<Class<?>>();

	public ActivityProxyObjectHelper(Activity activity) {
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String names = ai.metaData == null ? null : ai.metaData.getString("activity_proxies");
			// Names are split on commas and trimmed, so "a.B, c.D" loads a.B and c.D. A name that
			// cannot be loaded throws into the catch below, which keeps only the classes loaded
			// before it.
			if (names != null)
				for (String name : names.split(","))
					proxies.add(Class.forName(name.trim()));
		} catch (Exception e) {
			Log.i("GalradorTools", "Failed to read the activity proxies: " + e);
		}
	}

	private void invoke(String methodName, Class<?>[] types, Object... args) {
		for (Class<?> proxy : proxies) {
			Method method;
			try {
				// getMethod finds only public methods, inherited ones included, whose parameter
				// types match exactly; a method taking Object where Bundle is passed here is not
				// found.
				method = proxy.getMethod(methodName, types);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				// The null receiver works only for static methods; an instance method fails here
				// and is logged like any other failure.
				method.invoke(null, args);
			} catch (Exception e) {
				Log.i("GalradorTools", "Proxy " + proxy.getName() + "." + methodName + " failed: " + e);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		invoke("onCreate", new Class<?>[] { Bundle.class }, savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		invoke("onActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		invoke("onNewIntent", new Class<?>[] { Intent.class }, intent);
	}

	public void invokeZeroParameterMethod(String methodName) {
		invoke(methodName, new Class<?>[0]);
	}

	public void onSaveInstanceState(Bundle outState) {
		invoke("onSaveInstanceState", new Class<?>[] { Bundle.class }, outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		invoke("onRestoreInstanceState", new Class<?>[] { Bundle.class }, savedInstanceState);
	}

	public void onConfigurationChanged(Configuration config) {
		invoke("onConfigurationChanged", new Class<?>[] { Configuration.class }, config);
	}
}
