/*
 * Returns a uniform random int between min and max, both included.
 */
import java.util.Random;

public final class RandomUtil {

    private static final Random random = new Random();


    public static final int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
