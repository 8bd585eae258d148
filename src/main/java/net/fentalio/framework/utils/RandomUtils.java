/*
 * Produces identifiers and random numbers: UUIDs offset from a base UUID, time-prefixed numeric
 * ids built from a reseeded shared Random, ranged integers and fresh random UUIDs.
 */
package net.fentalio.framework.utils;

import android.os.Build;
import android.os.SystemClock;

import java.util.Random;
import java.util.UUID;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;

public final class RandomUtils
{
    /**
     * 在固定的UUID基础上累计
     * @param primaryUUID 主UUID
     * @param increase 增量
     * @return 转换成功的UUID
     */
    public static String getFixedUUID(String primaryUUID, int increase) {
        UUID currUUID = UUID.fromString(primaryUUID);
        // Adds increase + 1 to the low 64 bits only, so increase 0 turns a UUID ending in ...0001
        // into one ending in ...0002. The sum wraps within the long and does not carry into the
        // high half.
        currUUID = new UUID(currUUID.getMostSignificantBits(),currUUID.getLeastSignificantBits()+increase+1);
        return currUUID.toString();
    }

    /**
     * A shared generator, created on first use and reseeded on every call under the class lock.
     */
    private static Random random = null;
    private static final long getRandom(String seed)
    {
        synchronized (RandomUtils.class)
        {
            // The seed mixes the seed string's hash with wall-clock, uptime and nanosecond clocks,
            // so repeated calls with the same string still differ.
            long seed2 = Math.abs(seed.hashCode()) + SystemClock.elapsedRealtime() + System.currentTimeMillis() + System.nanoTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                seed2 += SystemClock.elapsedRealtimeNanos();
            }
            if(random == null){random = new Random();}
            random.setSeed(seed2);
            // The two nextDouble values sum to a number in [0, 2), which scales a factor of about
            // 10^18 plus the seed; the result is a long that usually has 18 to 19 digits.
            return Math.round((random.nextDouble() + random.nextDouble()) * (Math.pow(10,18) + seed2));
        }
    }
    public static final int RANDOM_ID_LENGTH = 20;
    public static final String getRandomId(String seed)
    {
        return getRandomId(seed, RANDOM_ID_LENGTH);
    }

    public static final String getRandomId(String seed, int cutLength)
    {
        // A 12-digit yyMMddHHmmss timestamp is followed by the random number's digits. With the
        // default length of 20, the id keeps the timestamp and the first 8 random digits.
        String randomId = InnerClock.getCurrentDateTime("yyMMddHHmmss") + getRandom(seed);
        if(randomId.length() >= cutLength)
        {
            return randomId.substring(0, cutLength);
        }
        else //位数不足时重新生成
        {
            LogEx.e("getRandomId位数异常:", seed, randomId);
            return getRandomId(seed, cutLength);
        }
    }

    /**
     * Returns a value from min to max, both included; for example, max 5 and min 2 gives
     * nextInt(4) + 2, which is 2 to 5. The same seed always yields the same value.
     */
    public static int getRandomIntRange(long seed, int max, int min) {
        return new Random(seed).nextInt(max - min + 1) + min;
    }

    public static int getRandomIntRange(int max, int min) {
        return new Random().nextInt(max - min + 1) + min;
    }

    public static final String getRrandomUUID()
    {
        return UUID.randomUUID().toString();
    }

}
