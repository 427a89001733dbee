package zg;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;

/**
 * CONTINUE is the one value that a0_2 lacks.
 */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public enum b_2 {
    CONTINUE,
    SKIP_SUBTREE,
    TERMINATE
}
