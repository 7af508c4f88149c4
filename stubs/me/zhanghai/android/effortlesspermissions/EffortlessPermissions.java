package me.zhanghai.android.effortlesspermissions;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Stand-in for EffortlessPermissions (over EasyPermissions): checks and requests runtime
 * permissions through the platform, shows the rationale before asking again, and on the result
 * runs the receiver's methods annotated with AfterPermissionGranted or AfterPermissionDenied for
 * that request code.
 */
public class EffortlessPermissions {
    /**
     * Holds only the permissions requested since this process started, so after a restart none
     * counts as permanently denied until it is asked for again, unlike EasyPermissions, which
     * tests only shouldShowRequestPermissionRationale.
     */
    private static final Set<String> requested = new HashSet<>();

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A permission is permanently denied when it was asked for, is not held, and the system won't ask again. */
    public static boolean somePermissionPermanentlyDenied(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (requested.contains(permission) && !hasPermissions(fragment, permission)
                    && !fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Fragment fragment, int rationaleRes, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                new AlertDialog.Builder(fragment.requireContext())
                        .setMessage(rationaleRes)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> request(fragment, requestCode, permissions))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> runAnnotated(fragment, AfterPermissionDenied.class, requestCode))
                        .show();
                return;
            }
        }
        request(fragment, requestCode, permissions);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        for (Object receiver : receivers) {
            runAnnotated(receiver, granted ? AfterPermissionGranted.class : AfterPermissionDenied.class, requestCode);
        }
    }

    private static void request(Fragment fragment, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            requested.add(permission);
        }
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Runs the receiver's no-argument methods carrying the annotation with this request code. */
    private static void runAnnotated(Object receiver, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null || requestCode != (annotation instanceof AfterPermissionGranted
                        ? ((AfterPermissionGranted) annotation).value() : ((AfterPermissionDenied) annotation).value())) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new IllegalStateException("Cannot run " + method.getName() + ": it takes arguments");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
