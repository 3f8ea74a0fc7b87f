/*
 * The quote <RUNNING>, printing as <RUNNING>; all instances are equal.
 */
package quotes;

public class RUNNING extends Quote {
}
