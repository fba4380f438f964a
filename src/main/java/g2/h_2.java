package g2;

public enum h_2 {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    /**
     * Built once from values() and shared by getEntries.
     */
    private static final kotlin.enums.EnumEntries<h_2> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<h_2> getEntries() {
        return $ENTRIES;
    }
}
