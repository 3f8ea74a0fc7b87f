/*
 * The quote <FIN>: instances are interchangeable and print as <FIN>.
 */
package quotes;

public class FIN extends Quote {
}
