/*
 * Values an error handler returns: skip the subtree or stop the walk.
 */
package zg;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;

/**
 * Same constants as CopyActionResult minus CONTINUE.
 */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public enum OnErrorResult {
    SKIP_SUBTREE,
    TERMINATE
}
