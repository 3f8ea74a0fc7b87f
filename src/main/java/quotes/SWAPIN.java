/*
 * The quote <SWAPIN>; instances are equal and hash alike.
 */
package quotes;

public class SWAPIN extends Quote {
}
