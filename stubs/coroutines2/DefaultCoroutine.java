// Stand-in: one of the two library types that FileUtils.createByType picks between.
package coroutines2;

public class DefaultCoroutine extends CoroutineUtils {
}
