package stdlib;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    /**
     * Built once from values() and shared by getEntries.
     */
    private static final kotlin.enums.EnumEntries<LazyThreadSafetyMode> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<LazyThreadSafetyMode> getEntries() {
        return $ENTRIES;
    }
}
