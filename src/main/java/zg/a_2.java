package zg;

import java.nio.file.Path;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;
import org.jetbrains.annotations.NotNull;

/* Callback on two paths and a flag whose result tells the walk how to go on. */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public interface a_2 {
    /**
     * Implementations must return a non-null b_2 saying how to proceed.
     */
    @NotNull
    b_2 a(@NotNull Path path, @NotNull Path path2, boolean flag);
}
