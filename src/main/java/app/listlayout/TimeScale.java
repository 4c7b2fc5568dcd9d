/*
 * Grouping levels for the time grid; DAY enables most slot badges.
 */
package app.listlayout;

public enum TimeScale {
    DAY, MONTH, YEAR, ALL;
}
