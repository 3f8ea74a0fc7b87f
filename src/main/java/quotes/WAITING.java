/*
 * The quote <WAITING>, equal to every other WAITING instance.
 */
package quotes;

public class WAITING extends Quote {
}
