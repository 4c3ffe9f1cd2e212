// Stand-in for a merged library class under an app name: the base type that FileUtils.createByType
// returns.
package coroutines;

public class CoroutineUtils {
}
