// Stand-in for a merged library class under an app name: a base type that FileUtils.createByType
// returns.
package coroutines2;

public class CoroutineUtils {
}
