/*
 * Stateless static helpers for runtime permission requests. findAnnotatedMethod scans a class for
 * a PermissionGranted or PermissionRefused method whose requestCode equals a given code, and
 * leaves the code comparison to matchesRequestCode. getActivity turns a support Fragment or an
 * Activity host into the Activity that permission calls need. getDeniedPermissions narrows a list
 * to the permissions not yet held; it is marked for API 23, which isAboveMarshmallow tests.
 */
package kr.co.namee.permissiongen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGranted;
import kr.co.namee.permissiongen.PermissionRefused;

public final class PermissionUtils {


    /**
     * A support Fragment gives its host activity; any other host type gives null.
     */
    public static Activity getActivity(Object host) {
        // Only the support-library Fragment matches here, so a framework android.app.Fragment host
        // falls through to null.
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof Activity) {
            return (Activity) host;
        }
        return null;
    }

    /**
     * Searches only methods declared on this class, not inherited ones, and returns the first
     * match or null.
     */
    public static <A extends Annotation> Method findAnnotatedMethod(Class clazz, Class<A> annotation, int tag) {
        // getDeclaredMethods includes private methods but returns them in no set order, so if two
        // methods carry the same code, which one is returned is not defined.
        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method method : declaredMethods) {
            // isAnnotationPresent is tested first, so matchesRequestCode never reads a missing
            // annotation.
            if (method.isAnnotationPresent(annotation) && matchesRequestCode(method, annotation, tag)) {
                return method;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        // The result keeps input order and duplicates; it is empty when every permission is held
        // or none are passed.
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }

        return deniedPermissionList;
    }

    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The method must carry the annotation, since its value is read directly; any other annotation
     * type gives false.
     */
    public static boolean matchesRequestCode(Method method, Class annotation, int requestCode) {
        // With any annotation class other than these two, the method returns false and so never
        // matches.
        if (annotation.equals(PermissionRefused.class)) {
            final PermissionRefused perm = method.getAnnotation(PermissionRefused.class);
            return requestCode == perm.requestCode();

        } else if (annotation.equals(PermissionGranted.class)) {
            final PermissionGranted perm = method.getAnnotation(PermissionGranted.class);
            return requestCode == perm.requestCode();

        }
        return false;
    }
}
