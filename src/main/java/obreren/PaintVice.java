/*
 * Draws a chosen range of a trace on a panel. The constructor stores the range and trace and asks
 * the trace to build its drawing for that range; paintComponent and fileOut then both render
 * through tf.pb and size themselves from its bounding box. Render draws a chart directly: one
 * labelled box per class along the top, 200 pixels apart, then one 15-pixel row per trace item,
 * with its time, an event label in the item's class column, and a short vertical segment under
 * every column. Segments are dashed after thread events, solid after operations, and red while a
 * thread is swapped in.
 */
package obreren;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.Tuple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import quotes.ACT;
import quotes.DELAYEDSWAPIN;
import quotes.FIN;
import quotes.REQ;
import quotes.SWAPIN;
import quotes.SWAPOUT;

//////////////////////////////////////////////////////////////////////
// GUI class: PaintVice
// Draws the obreren standard format
//////////////////////////////////////////////////////////////////////

public class PaintVice extends JPanel {
    int start;
    int end;
    /**
     * Starting sizes only; Render replaces width with the columns' span and height with the rows'
     * span.
     */
    int width = 1000;
    int height = 1000;
    TraceFile tf;

    //Construct the panel
    public PaintVice(int ps, int pe, TraceFile ptf) {
	start = ps;
	end = pe;
	tf = ptf;
	try {
	    jbInit();
	    // The drawing for the range is built once, here, before any painting. A failure is
	    // printed, and the panel still exists.
	    ptf.draw(new Integer(ps), new Integer(pe));
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    //Component initialization
    private void jbInit() throws Exception {
	setBackground(Color.white);
	setFont(new Font("Dialog", Font.PLAIN, 12));
    }

    //Overridden so we can exercise control painting 
    public void paintComponent(Graphics g) {
	super.paintComponent(g);
	Graphics2D g2d = (Graphics2D)g;
	try {
	    // Painting delegates to the drawing built by draw, not to this class's own Render.
	    tf.pb.Render(g2d);
	}
	catch(CGException cge) {
	    cge.printStackTrace();
	}
    }

    public void Render(Graphics2D g) {
	// two points thick
	Stroke straightTwoPoint = new BasicStroke(2f );
	// Dash "on" length = 4, dash "off" length = 4
	Stroke dashTwoPoint = new BasicStroke(2f, BasicStroke.CAP_BUTT, 
					      BasicStroke.JOIN_BEVEL, 
					      8f /* miterlimit */, 
					      new float[] {4f /* on */, 
					      4f /* off */ }, 
					      0f /*dash_phase*/ );
	// The caller's colour and stroke are saved so each row can restore them before drawing its
	// time text.
	Color cCol = g.getColor();
	Stroke cStroke = g.getStroke();

	try {
	    boolean drawDashed = true;
	    boolean swapInDetected = false;
	    // These three values carry over from one row to the next, so each row's line style and
	    // colour reflect the most recent event of each kind.
	    Integer curThreadNo = new Integer(0);

	    int dx=0;
	    int pos=1;
	    HashSet hs = tf.getClassList(new Integer(start), new Integer(end));
	    HashMap lkup = new HashMap();
	    Iterator tfi = hs.iterator();
	    while (tfi.hasNext()) {
		Tuple clid = (Tuple) tfi.next();
		String clnm = clid.GetField(1).toString() + " (" +
		    clid.GetField(2).toString() + ")";		    
		// Columns are numbered from 1 in HashSet iteration order and keyed by field 2 of the class
		// tuple; with three classes, the boxes start at x = 20, 220 and 420.
		lkup.put(clid.GetField(2), new Integer(pos++));
		g.drawString(clnm, 30+dx,55);
		g.drawRect(20+dx,25,160,50);
		dx += 200;
	    }

	    // Update width...
	    width = dx;

	    int dy=0;
	    int dyoffset=0;

	    Vector vx = tf.getFileSubset(new Integer(start), new Integer(end));
	    tfi = vx.iterator();
	    while (tfi.hasNext()) {
		TraceFile.TraceItem ti = (TraceFile.TraceItem) tfi.next();
		Tuple clid = ti.event.getClassId();
		
		// Each item finds its column through the same field-2 key that was used when the boxes
		// were drawn.
		Integer xp = (Integer) lkup.get(clid.GetField(2));
		// Column 3 gives xpos 400, so its event label goes at x 510 and its time at x 450.
		int xpos = (xp.intValue()-1) * 200;
		int ypos = 90+dy;
		if (ti.event.item instanceof TraceEvent.OpAction) {
		    TraceEvent.OpAction tei = (TraceEvent.OpAction)(ti.event.item);
		    if (tei.oa_utype instanceof REQ) g.drawString("<REQ>", xpos+110, ypos);
		    if (tei.oa_utype instanceof ACT) g.drawString("<ACT>", xpos+110, ypos);
		    if (tei.oa_utype instanceof FIN) g.drawString("<FIN>", xpos+110, ypos);
		    drawDashed = false;
		}
		else {

		    TraceEvent.ThreadAction tet = (TraceEvent.ThreadAction)(ti.event.item);
		    if (tet.ta_utype instanceof SWAPIN) {
			swapInDetected = true;
			curThreadNo = tet.thread_uid;
			g.drawString("<SWAPIN> "+curThreadNo, xpos+110, ypos);
		    }
		    if (tet.ta_utype instanceof SWAPOUT) {
			swapInDetected = false;
			// The label uses the thread remembered from the last swap-in, not the swap-out's own
			// thread id, and then resets it to 0.
			g.drawString("<SWAPOUT> "+curThreadNo, xpos+110, ypos);
			curThreadNo = new Integer(0);
		    }
		    if (tet.ta_utype instanceof DELAYEDSWAPIN) {
			swapInDetected = true;
			curThreadNo = tet.thread_uid;
			g.drawString("<DELAYEDSWAPIN> "+curThreadNo, xpos+110, ypos);
		    }
		    drawDashed = true;
		}

		if (drawDashed) g.setStroke(dashTwoPoint);
		else g.setStroke(straightTwoPoint);

		if (swapInDetected) g.setColor(Color.red);
		else g.setColor(Color.lightGray);

		// Every column gets a segment in every row, at x = 100, 300, 500 and so on. Row k
		// (counting from 0) spans y = 76+15k to 91+15k, so consecutive rows join into continuous
		// lifelines.
		for(int xi = 0; xi < lkup.size(); xi++) {
		    Shape sh = new Line2D.Float(100+xi*200,dy+76,
						100+xi*200,dy+76+15);
		    g.draw(sh);
		}
		// The saved colour and stroke are restored so the time text is not drawn red or dashed.
		g.setColor(cCol);
		g.setStroke(cStroke);
		g.drawString(ti.time.toString(),xpos+50, ypos);
		dy += 15;
	    }
	    // The 100 pixels cover the header boxes and the first row's offset above the item rows.
	    height = dy+100;
	}
	catch(CGException cge) {
	    cge.printStackTrace();
	}
    }

    /**
     * The size comes from the bounding box of the prepared drawing: field 1 is the width and field
     * 2 the height. If that lookup throws, the size is 0 by 0.
     */
    public Dimension getPreferredSize() {
	int wdth = 0;
	int hgth = 0;
	try {
	    Tuple res = tf.pb.findBoundingBox();
	    wdth = ((Integer)res.GetField(1)).intValue();
	    hgth = ((Integer)res.GetField(2)).intValue();
	}
	catch (CGException cge) {
	    cge.printStackTrace();
	}
	return new Dimension(wdth, hgth);
    }
	
    public void fileOut(String fname) {
	int wdth = 0;    
	int hgth = 0;
	
	try {
	    Tuple res = tf.pb.findBoundingBox();
	    wdth = ((Integer)res.GetField(1)).intValue();
	    hgth = ((Integer)res.GetField(2)).intValue();
	    
	    // build a buffered image for rendering
	    BufferedImage bimg = new 
		BufferedImage(wdth,hgth,BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2d = bimg.createGraphics();
	    // A new TYPE_INT_RGB image starts black, so it is filled white before the drawing is
	    // rendered on top.
	    g2d.setBackground(Color.WHITE);
	    g2d.setColor(Color.WHITE);
	    g2d.fillRect(0,0,wdth,hgth);
	    
	    tf.pb.Render(g2d);
	    // output buffered image
	    FileOutputStream outfs = new FileOutputStream(fname, false);
	    // Quality 1.0 is the highest JPEG quality setting. The target file is truncated, not
	    // appended to.
	    JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(bimg);
	    param.setQuality(1.0f,false);
	    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outfs, param);
	    encoder.encode(bimg);
	    // The stream is closed only when encoding succeeds. Any exception is printed and not
	    // passed to the caller.
	    outfs.close();
	}
	catch(CGException e) {
	    e.printStackTrace();
	}
	catch (FileNotFoundException fnfe) {
	    fnfe.printStackTrace();
	} 
	catch (IOException ioe) {
	    ioe.printStackTrace();
	}


    }
}
