package rm.com.android.sdk.core;

/**
 * The timestamps recorded for one placement of one ad unit; unrecorded ones read 0.
 */
public class AdMetrics {
    private double t0, t1, t2, t3, t4, t5, t6, t7, t8;

    public void recordT0(double timestamp) { t0 = timestamp; }

    public void recordT1(double timestamp) { t1 = timestamp; }

    public void recordT2(double timestamp) { t2 = timestamp; }

    public void recordT3(double timestamp) { t3 = timestamp; }

    public void recordT4(double timestamp) { t4 = timestamp; }

    public void recordT5(double timestamp) { t5 = timestamp; }

    public void recordT6(double timestamp) { t6 = timestamp; }

    public void recordT7(double timestamp) { t7 = timestamp; }

    public double getT0() { return t0; }

    public double getT1() { return t1; }

    public double getT2() { return t2; }

    public double getT3() { return t3; }

    public double getT4() { return t4; }

    public double getT5() { return t5; }

    public double getT6() { return t6; }

    public double getT7() { return t7; }

    public double getT8() { return t8; }
}
