/*
 * Holds nine long timestamps, filled only through the recordT methods. These take doubles and
 * truncate toward zero, so 1234.9 becomes 1234, and the getters return the values unchanged. A new
 * instance reads 0 for all of them.
 */
package rm.com.android.sdk.core;

/**
 * The timestamps recorded for one placement of one ad unit, in whole milliseconds; unrecorded
 * ones read 0.
 */
public class AdMetrics {
    /**
     * Separate slots; nothing here orders them or checks that they increase.
     */
    private long t0, t1, t2, t3, t4, t5, t6, t7, t8;

    public void recordT0(double timestamp) { t0 = (long) timestamp; }

    public void recordT1(double timestamp) { t1 = (long) timestamp; }

    public void recordT2(double timestamp) { t2 = (long) timestamp; }

    public void recordT3(double timestamp) { t3 = (long) timestamp; }

    public void recordT4(double timestamp) { t4 = (long) timestamp; }

    public void recordT5(double timestamp) { t5 = (long) timestamp; }

    public void recordT6(double timestamp) { t6 = (long) timestamp; }

    public void recordT7(double timestamp) { t7 = (long) timestamp; }

    public long getT0() { return t0; }

    public long getT1() { return t1; }

    public long getT2() { return t2; }

    public long getT3() { return t3; }

    public long getT4() { return t4; }

    public long getT5() { return t5; }

    public long getT6() { return t6; }

    public long getT7() { return t7; }

    public long getT8() { return t8; }
}
