package com.selretro.lippincott;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.selretro.utils.AndroidUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric runner for the start and the tests. It adds only what a device does and Robolectric
 * leaves out: a fresh data folder /data/data/<package>/, which the app writes by absolute path, the
 * manifest's content provider installed before Application.onCreate, managed dialogs created before
 * they are prepared (DeviceDialogs, named in robolectric.properties) and (runStartedServices) the
 * services the app has asked for.
 */
public class AppRunner extends RobolectricTestRunner {

	static final String PACKAGE = "com.selretro.lippincottbiochemistry";

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The app writes this absolute path, so it is wiped and made again before each test to
		// match a new install.
		File dataFolder = new File("/data/data/" + PACKAGE);
		AndroidUtils.deleteAll(dataFolder);
		dataFolder.mkdirs();
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		// Called by reflection on the sandbox's environment object. It must come before
		// super.beforeTest creates the Application, so the provider exists for
		// Application.onCreate.
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	/** Runs each service the app has started so far, as the system would, in the order asked. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Loops until none is left, so services started by another service run in the same call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(serviceClass)) {
				// handleIntent runs onHandleIntent on this thread, so the service's work is done
				// when this returns.
				Robolectric.buildIntentService((Class<IntentService>) serviceClass, intent).create().handleIntent();
			} else {
				// startCommand with no flags and start id 1.
				Robolectric.buildService((Class<Service>) serviceClass, intent).create().startCommand(0, 1);
			}
		}
	}

	/**
	 * Robolectric's ShadowActivity prepares a managed dialog before the dialog's onCreate and only
	 * once; a device creates it first and prepares it at every showDialog. This keeps the device's
	 * order by running Activity's own code.
	 */
	@Implements(Activity.class)
	public static class DeviceDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// @Direct calls Activity's own method past the shadow, so the dialog is created before
			// it is prepared, and prepared at every show.
			return reflector(ManagedDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(ManagedDialogs.class, activity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ManagedDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
