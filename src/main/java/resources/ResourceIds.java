/*
 * Holds four fixed integer constants under named fields for use by other code.
 */
package resources;

public final class ResourceIds {
   public static final int firstId = 2131886097;
   public static final int secondId = 2131886772;
   public static final int thirdId = 2131886784;
   public static final int fourthId = 2131886785;
}
