/*
 * The quote <REQ>: any two instances compare equal.
 */
package quotes;

public class REQ extends Quote {
}
