package com.selretro.lippincott;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner for the start and the tests. It adds only what a device does and Robolectric
 * leaves out: a fresh data folder /data/data/<package>/, which the app writes by absolute path, the
 * manifest's content provider installed before Application.onCreate, and (runStartedServices) the
 * services the app has asked for.
 */
public class AppRunner extends RobolectricTestRunner {

	static final String PACKAGE = "com.selretro.lippincottbiochemistry";

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		File dataFolder = new File("/data/data/" + PACKAGE);
		deleteAll(dataFolder);
		dataFolder.mkdirs();
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Runs each service the app has started so far, as the system would, in the order asked. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(serviceClass)) {
				Robolectric.buildIntentService((Class<IntentService>) serviceClass, intent).create().handleIntent();
			} else {
				Robolectric.buildService((Class<Service>) serviceClass, intent).create().startCommand(0, 1);
			}
		}
	}
}
