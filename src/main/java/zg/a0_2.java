package zg;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;

/**
 * Same constants as b_2 minus CONTINUE.
 */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public enum a0_2 {
    SKIP_SUBTREE,
    TERMINATE
}
