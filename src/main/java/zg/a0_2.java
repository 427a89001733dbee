package zg;

import kotlin.SinceKotlin;

/**
 * Same constants as b_2 minus CONTINUE.
 */
@t_2
@SinceKotlin(version = "1.8")
public enum a0_2 {
    SKIP_SUBTREE,
    TERMINATE
}
