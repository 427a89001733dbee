/*
 * Values a copy action returns: go on, skip the subtree, or stop the walk.
 */
package zg;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;

/**
 * CONTINUE is the one value that OnErrorResult lacks.
 */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public enum CopyActionResult {
    CONTINUE,
    SKIP_SUBTREE,
    TERMINATE
}
