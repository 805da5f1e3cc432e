// Small stand-in for JPTabBar (com.jpeng.jptabbar), written from this app's calls; not the library's code.
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static field of the Activity hosting a JPTabBar that holds the drawable ids of the unselected tab icons (an int[] field).
 * The bar reads it by reflection when it is built.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NorIcons {
}
