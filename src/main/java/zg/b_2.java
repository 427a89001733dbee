package zg;

import kotlin.SinceKotlin;

/**
 * CONTINUE is the one value that a0_2 lacks.
 */
@t_2
@SinceKotlin(version = "1.8")
public enum b_2 {
    CONTINUE,
    SKIP_SUBTREE,
    TERMINATE
}
