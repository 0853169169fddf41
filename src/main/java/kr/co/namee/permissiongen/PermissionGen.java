package kr.co.namee.permissiongen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import kr.co.namee.permissiongen.util.PermissionUtils;

/**
 * Requests runtime permissions and reports the result to the activity's method annotated with
 * PermissionGranted or PermissionRefused for the same request code. Usage:
 * PermissionGen.with(activity).addRequestCode(100).permissions(...).request(), and the activity
 * hands its onRequestPermissionsResult on to PermissionGen.onRequestPermissionsResult.
 */
public class PermissionGen {

    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Below M, or with every permission already granted, the granted method is called at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void request() {
        if (!PermissionUtils.isAboveMarshmallow()) {
            invoke(activity, PermissionGranted.class, requestCode);
            return;
        }
        List<String> denied = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionGranted.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        invoke(activity, allGranted ? PermissionGranted.class : PermissionRefused.class, requestCode);
    }

    /**
     * Calls the activity's method carrying the annotation with this request code, if there is one.
     */
    private static void invoke(Object host, Class<? extends Annotation> annotation, int requestCode) {
        Method method = PermissionUtils.findAnnotatedMethod(host.getClass(), annotation, requestCode);
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(PermissionUtils.getActivity(host));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
