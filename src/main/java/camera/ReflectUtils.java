/*
 * Runs its lookups once, when the class first loads: ServiceManager.getService("hardware") gives a
 * binder, IHardwareService$Stub.asInterface turns it into a service object, and that object's
 * setFlashlightEnabled(boolean) is kept. Every step yields null on failure, so the steps after it
 * are skipped instead of throwing.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

// The flashlight switch of the old platform hardware service, looked up by reflection.
// Where that service does not exist, service and flashMethod stay null.
public final class ReflectUtils {
	public static Object service;
	public static Method flashMethod;

	static {
		Object binder = invoke(findMethod("android.os.ServiceManager", "getService", String.class), null, new Object[] {"hardware"});
		if (binder != null) {
			service = invoke(findMethod("android.os.IHardwareService$Stub", "asInterface", IBinder.class), null, new Object[] {binder});
			if (service != null) {
				try {
					flashMethod = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
				} catch (Throwable e) {
					flashMethod = null;
				}
			}
		}
	}

	private static Method findMethod(String className, String name, Class<?> parameterType) {
		try {
			return Class.forName(className).getMethod(name, parameterType);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Every Throwable is caught, including the one from a null method, and null is returned, so a
	 * failed call looks the same as a call that returned null. Static methods are called with a
	 * null target.
	 */
	public static Object invoke(Method method, Object target, Object[] args) {
		try {
			return method.invoke(target, args);
		} catch (Throwable e) {
			return null;
		}
	}
}
