/*
 * The quote <SWAPOUT>: all instances are equal, printing <SWAPOUT>.
 */
package quotes;

public class SWAPOUT extends Quote {
}
