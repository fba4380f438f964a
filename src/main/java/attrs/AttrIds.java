/*
 * Groups constant attribute id arrays, one for each element kind named by its field, and each
 * array lists its ids in ascending order.
 */
package attrs;

// attribute id arrays for styled-attribute lookups
public abstract class AttrIds {

    public static final int[] NavAction = {16842960, 2130903402, 2130903456, 2130903467, 2130903647, 2130904003, 2130904004, 2130904005, 2130904006, 2130904007, 2130904034};
    public static final int[] NavArgument = {16842755, 16843245, 2130903098, 2130903961};
    public static final int[] NavDeepLink = {16844014, 2130903040, 2130903900, 2130904311};
    public static final int[] NavGraphNavigator = {2130904105};
    public static final int[] Navigator = {16842753, 16842960, 2130904039};
}
