package g2;

public enum h_2 {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    /**
     * Built once from values() and shared by getEntries.
     */
    private static final n2.a_2 $ENTRIES = h.a_2.h(values());

    public static n2.a_2 getEntries() {
        return $ENTRIES;
    }
}
