package stdlib;

public abstract class WhenMappings {
    public static final int[] $SwitchMap$stdlib$LazyThreadSafetyMode;

    static {
        // Maps LazyThreadSafetyMode ordinals to switch cases 1 to 3. A constant missing at run time leaves its slot
        // at 0.
        int[] ordinals = new int[LazyThreadSafetyMode.values().length];
        try {
            ordinals[LazyThreadSafetyMode.SYNCHRONIZED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LazyThreadSafetyMode.PUBLICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LazyThreadSafetyMode.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$stdlib$LazyThreadSafetyMode = ordinals;
    }
}
