/*
 * The quote <ACT>: all its instances are equal and print as <ACT>.
 */
package quotes;

public class ACT extends Quote {
}
