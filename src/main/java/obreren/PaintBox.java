/*
 * Keeps a list of drawing commands, each stamped with the pen state (colour, width, dash) current
 * when it was added. It can replay that list onto any Graphics2D and measure its extent. The
 * setters change only the pen for later items, so callers set colour and style before each add.
 * Text is measured with one fixed font and an unscaled render context, so the alignment and
 * bounding box work out the same whatever device draws later.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Tuple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////
// Model class: PaintBox
// Display list of the message sequence chart: TraceFile.draw fills it,
// PaintVice renders it on screen and into a JPEG
//////////////////////////////////////////////////////////////////////

public class PaintBox {
    // 0 is black (text, call arrows, boxes), 9 marks the current object and returns, 10 is the
    // light grey of idle lifelines; the others tell thread ids apart. Larger indexes wrap around.
    static final Color[] palette = {
	Color.black, Color.blue, Color.red, new Color(0,150,0), Color.magenta,
	new Color(230,120,0), new Color(0,160,160), new Color(150,75,0),
	new Color(120,0,200), new Color(128,128,0), Color.lightGray };
    /**
     * Render draws with exactly this font, and the alignment helpers and findBoundingBox measure
     * with it too, so all of them agree.
     */
    static final Font font = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Identity transform, no antialiasing and no fractional metrics, so a text width does not
     * depend on the target graphics.
     */
    static final FontRenderContext frc = new FontRenderContext(null, false, false);

    // One item: a text with its baseline starting at (x, y), or else a shape drawn with stroke
    static class Item {
	Color color;
	Stroke stroke;
	Shape shape;
	String text;
	float x;
	float y;
    }

    /**
     * Items are kept in the order they were added and drawn in that order, so later items paint
     * over earlier ones.
     */
    Vector items = new Vector();
    Color color = palette[0];
    float width = 1f;
    boolean dashed = false;

    public PaintBox() {
    }

    public void clear() throws CGException {
	items.clear();
    }

    public void setNormal() throws CGException {
	dashed = false;
    }

    public void setDashed() throws CGException {
	dashed = true;
    }

    public void setWidth(Integer w) throws CGException {
	width = w.floatValue();
    }

    public void setColor(Integer c) throws CGException {
	// floorMod also keeps negative ids in range: with 11 colours, 12 picks palette[1] and -1 picks
	// palette[10].
	color = palette[Math.floorMod(c.intValue(), palette.length)];
    }

    // Adds an item in the current colour, width and dash style
    private Item newItem() {
	Item item = new Item();
	item.color = color;
	// Dashes are 4 px on and 4 px off from phase 0. Each item gets a fresh stroke, so later pen
	// changes never alter an item already added.
	if (dashed) item.stroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
						  BasicStroke.JOIN_BEVEL, 8f,
						  new float[] {4f, 4f}, 0f);
	else item.stroke = new BasicStroke(width);
	items.add(item);
	return item;
    }

    public void addLine(Integer x1, Integer y1, Integer x2, Integer y2) throws CGException {
	// The Integer arguments are unboxed, so a null coordinate throws NullPointerException.
	newItem().shape = new Line2D.Float(x1, y1, x2, y2);
    }

    public void addArrow(Integer x1, Integer y1, Integer x2, Integer y2) throws CGException {
	newItem().shape = new Line2D.Float(x1, y1, x2, y2);
	// The head is two solid 8 px strokes at (x2,y2), 25 degrees either side of the line.
	double a = Math.atan2(y2 - y1, x2 - x1);
	GeneralPath head = new GeneralPath();
	head.moveTo(x2 - 8 * Math.cos(a - 0.44), y2 - 8 * Math.sin(a - 0.44));
	head.lineTo(x2, y2);
	head.lineTo(x2 - 8 * Math.cos(a + 0.44), y2 - 8 * Math.sin(a + 0.44));
	Item item = newItem();
	item.shape = head;
	// This replaces the stroke newItem chose, so after setDashed only the shaft is dashed and the
	// head stays solid.
	item.stroke = new BasicStroke(width);
    }

    public void addRect(Integer x1, Integer y1, Integer x2, Integer y2) throws CGException {
	// The second point is the opposite corner: (10,20) and (50,60) give a 40 by 40 box at (10,20).
	newItem().shape = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
    }

    public void addText(Integer x, Integer y, String s) throws CGException {
	newText(x, y, s);
    }

    public void addRightText(Integer x, Integer y, String s) throws CGException {
	// The text ends at x: a string 40 px wide with x 200 starts at 160.
	newText(x - textWidth(s), y, s);
    }

    public void addCenteredText(Integer x1, Integer x2, Integer y, String s) throws CGException {
	// The sum is halved in float because textWidth is a float. With x1 100, x2 300 and width w,
	// the text starts at (400 - w) / 2, so its middle falls at 200.
	newText((x1 + x2 - textWidth(s)) / 2, y, s);
    }

    /**
     * y is the baseline, not the top of the text.
     */
    private void newText(float x, float y, String s) {
	Item item = newItem();
	item.text = s;
	item.x = x;
	item.y = y;
    }

    private float textWidth(String s) {
	return (float) font.getStringBounds(s, frc).getWidth();
    }

    /**
     * Each item sets its own colour, and shape items also set their stroke, so g is left with the
     * state of the last item drawn.
     */
    public void Render(Graphics2D g) throws CGException {
	g.setFont(font);
	Iterator it = items.iterator();
	while (it.hasNext()) {
	    Item item = (Item) it.next();
	    g.setColor(item.color);
	    // An item with text is drawn as text only, and any shape on it is ignored.
	    if (item.text != null) g.drawString(item.text, item.x, item.y);
	    else {
		g.setStroke(item.stroke);
		g.draw(item.shape);
	    }
	}
    }

    /**
     * Returns (width, height) from the origin to past the rightmost and lowest item, text
     * included, with a 20 px margin.
     */
    public Tuple findBoundingBox() throws CGException {
	// The extent starts at 0, so the origin is always inside the box, and an empty list gives (20,
	// 20).
	double w = 0;
	double h = 0;
	Iterator it = items.iterator();
	while (it.hasNext()) {
	    Item item = (Item) it.next();
	    Rectangle2D r;
	    if (item.text != null) {
		r = font.getStringBounds(item.text, frc);
		// String bounds are relative to the baseline, with y negative above it, so shifting them
		// by the item's position gives the text's place on the page.
		r.setRect(item.x + r.getX(), item.y + r.getY(), r.getWidth(), r.getHeight());
	    }
	    else r = item.shape.getBounds2D();
	    w = Math.max(w, r.getMaxX());
	    h = Math.max(h, r.getMaxY());
	}
	Tuple res = new Tuple(2);
	// Example: a rightmost edge at 612.3 gives a width of 613 + 20 = 633.
	res.SetField(1, new Integer((int) Math.ceil(w) + 20));
	res.SetField(2, new Integer((int) Math.ceil(h) + 20));
	return res;
    }
}
