package me.zhanghai.android.effortlesspermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for EffortlessPermissions' AfterPermissionDenied: marks the no-argument method to run
 * when a permission of this request code is denied.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionDenied {
    int value();
}
