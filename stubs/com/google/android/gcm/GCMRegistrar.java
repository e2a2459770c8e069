/*
 * Stand-in for the GCM client library's GCMRegistrar, which is not served, and for Google's push
 * server, which can't be had: register issues a new registration id and delivers it to the app's
 * GCMIntentService as GCM would; unregister delivers the unregistration.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device that runs the stand-in can take pushes. */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException unless the manifest declares and uses the package's
	 * C2D_MESSAGE permission and declares its GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + packageName, e);
		}
		boolean declared = false;
		for (PermissionInfo p : info.permissions == null ? new PermissionInfo[0] : info.permissions)
			declared |= permission.equals(p.name);
		if (!declared || info.requestedPermissions == null
				|| !Arrays.asList(info.requestedPermissions).contains(permission))
			throw new IllegalStateException("Application does not declare and use permission " + permission);
		boolean service = false;
		for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services)
			service |= (packageName + ".GCMIntentService").equals(s.name);
		if (!service)
			throw new IllegalStateException("No service " + packageName + ".GCMIntentService in the manifest");
	}

	/** The stored registration id, or "". */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
	}

	public static void register(Context context, String... senderIds) {
		deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91b-" + UUID.randomUUID()));
	}

	public static void unregister(Context context) {
		deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	private static void deliver(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
