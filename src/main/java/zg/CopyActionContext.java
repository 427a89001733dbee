package zg;

import java.nio.file.Path;

import kotlin.SinceKotlin;
import kotlin.io.path.ExperimentalPathApi;
import org.jetbrains.annotations.NotNull;

/* Callback on two paths and a flag whose result tells the walk how to go on. */
@ExperimentalPathApi
@SinceKotlin(version = "1.8")
public interface CopyActionContext {
    /**
     * Implementations must return a non-null CopyActionResult saying how to proceed.
     */
    @NotNull
    CopyActionResult copyToIgnoringExistingDirectory(@NotNull Path source, @NotNull Path target, boolean followLinks);
}
