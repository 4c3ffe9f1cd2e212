// Stand-in: one of the two library types that FileUtils.createByType picks between.
package coroutines;

public class AltCoroutine extends CoroutineUtils {
}
