package com.ps.lorry_driver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*Permission annotation for call back after permission get granted.*/

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {
    // The request code the annotated method is matched against. RUNTIME retention keeps it
    // readable through reflection.
    int value();
}
