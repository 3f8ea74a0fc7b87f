/*
 * The quote <SUSPENDED>: equal to any other SUSPENDED instance.
 */
package quotes;

public class SUSPENDED extends Quote {
}
