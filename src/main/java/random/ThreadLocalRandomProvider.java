/*
 * Supplies the calling thread's ThreadLocalRandom as the platform Random, after a not-null check
 * on what current() returned.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.eventloop.Checks;

import randombase.PlatformRandom;

public final class ThreadLocalRandomProvider extends PlatformRandom {
    @Override
    public Random getRandom() {
        ThreadLocalRandom point = ThreadLocalRandom.current();
        Checks.checkNotNullValue(point, "current()");
        return point;
    }
}
