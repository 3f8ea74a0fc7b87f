/*
 * The quote <DELAYEDSWAPIN>, equal to every other instance of its class.
 */
package quotes;

public class DELAYEDSWAPIN extends Quote {
}
