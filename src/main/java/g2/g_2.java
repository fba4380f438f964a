package g2;

public abstract class g_2 {
    public static final int[] $SwitchMap$g2$h_2;

    static {
        // Maps h_2 ordinals to switch cases 1 to 3. A constant missing at run time leaves its slot
        // at 0.
        int[] ordinals = new int[h_2.values().length];
        try {
            ordinals[h_2.SYNCHRONIZED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[h_2.PUBLICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[h_2.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$g2$h_2 = ordinals;
    }
}
