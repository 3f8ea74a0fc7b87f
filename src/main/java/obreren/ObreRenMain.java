/*
 * Provides a Swing window that loads a trace log, lists its events and opens a chart of a chosen
 * range. Load runs EvdaNex on the picked file, keeps the resulting TraceFile in tf and fills the
 * three-column table with each item's event text, time and delay. Selecting a contiguous block of
 * rows stores its bounds in vstart and vend and enables Draw MSC, which passes those bounds and tf
 * to a new DisplayVice window. The Exit item and closing the window both end the process.
 */
package obreren;

import dk.ifad.toolbox.VDM.CGException;
import dk.ifad.toolbox.VDM.UTIL;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import evdanex.EvdaNex;

public class ObreRenMain extends JFrame {
    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenuItem jDrawMenuItem = new JMenuItem();
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout = new BorderLayout();
    JMenuItem jLoadMenuItem = new JMenuItem();
    DefaultTableModel dtmod = new DefaultTableModel();
    DefaultListSelectionModel dlsm = new DefaultListSelectionModel();
    JTable jViceTable = new JTable(dtmod);
    JScrollPane jScrollPane1  = new JScrollPane(jViceTable);
    FileDialog dialog;
    DisplayVice drawVice;
    TraceFile tf;
    Vector errors;      // Vector of Strings
    /**
     * One-based bounds of the selected rows. They stay 0 until the first selection and keep their
     * last values when the selection is emptied.
     */
    int vstart = 0;
    int vend = 0;

    public ObreRenMain() { 
	// Window events are requested so processWindowEvent receives the close request. A failure
	// while building the widgets is only printed.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try  {
	    jbInit();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception  {
	contentPane = (JPanel) this.getContentPane();
	contentPane.setLayout(borderLayout);
	this.setSize(new Dimension(600, 300));
	this.setTitle("ObreRen");
	statusBar.setBackground(Color.lightGray);
	statusBar.setText(" ");
	jMenuFile.setText("File");
	jMenuFileExit.setText("Exit");
	jMenuFileExit.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jMenuFileExit_actionPerformed(e);
	    }
	});   
	jLoadMenuItem.setText("Load");
	jLoadMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jLoadMenuItem_actionPerformed(e);
	    }
	}); 
	jScrollPane1.setAlignmentX(LEFT_ALIGNMENT);
	jScrollPane1.setAlignmentY(TOP_ALIGNMENT);
	jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
	jViceTable.setSelectionModel(dlsm);
	dlsm.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		dlsm_valueChanged(e);
	    }
	});

	// Disabled while no rows are selected, since vstart and vend are set only by the selection
	// listener.
	jDrawMenuItem.setEnabled(false);
	jDrawMenuItem.setText("Draw MSC");
	jDrawMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jDrawMenuItem_actionPerformed(e);
	    }
	}); 
	jMenuFile.add(jLoadMenuItem);
	jMenuFile.add(jDrawMenuItem);
	jMenuFile.add(jMenuFileExit);
	jMenuBar1.add(jMenuFile);
	this.setJMenuBar(jMenuBar1);
	contentPane.add(statusBar, BorderLayout.SOUTH);
	contentPane.add(jScrollPane1, BorderLayout.CENTER);
	jScrollPane1.getViewport().add(jViceTable, null);
	jScrollPane1.getViewport().add(jViceTable, null);

	// tf and errors are non-null from the start, so Load and Draw never meet a null before the
	// first file is read.
	tf = new TraceFile();
	errors = new Vector();
	dtmod.addColumn("Mode");
	dtmod.addColumn("Time");
	dtmod.addColumn("Delay");

	// Single-interval mode keeps the selection one contiguous block, so its minimum and maximum
	// indices describe it fully.
	dlsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }

    public static void main(String[] args) {
	new ObreRenMain().setVisible(true);
    }

    public void jMenuFileExit_actionPerformed(ActionEvent e) {
	System.exit(0);
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	// The superclass handles the event first; a close request then ends the whole process, not
	// just this frame.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    jMenuFileExit_actionPerformed(null);
	}
    }

    
    /**
     * The old state is cleared only after a file is actually chosen, so cancelling the dialog
     * leaves the current table and trace in place.
     */
    void jLoadMenuItem_actionPerformed(ActionEvent e) {
	dialog = new FileDialog(this, "Please select logfile", FileDialog.LOAD);
	dialog.setVisible(true); 
	if (dialog.getFile() != null) {
	    errors.removeAllElements();
	    dlsm.clearSelection();

	    // Rows are removed from the last index down, so every index stays valid as the count
	    // shrinks.
	    int cnt = dtmod.getRowCount();
	    while (cnt > 0) dtmod.removeRow(--cnt);

	    statusBar.setText("Reading file '"+ dialog.getFile() +"'");
	    String fname = dialog.getDirectory()+dialog.getFile();
	    // Add the errors in the errors vector...
	    try {
		EvdaNex parser = new EvdaNex(fname);
		// Any exception from opening or parsing only records its message in errors; tf is then
		// left unassigned by this call.
		tf = parser.parse();
	    }
	    catch (Exception exc) {
		errors.addElement(exc.getMessage());
		exc.printStackTrace();
	    }
	    // On error, tf still holds the previous trace, but the table has already been emptied.
	    if (errors.size() > 0) {
		statusBar.setText("Errors found during file read");
		return;
	    }
	    try {
		statusBar.setText(tf.getNoLines()+" lines read");

		Iterator tfi = tf.getFile().iterator();
		while (tfi.hasNext()) {
		    TraceFile.TraceItem ti = (TraceFile.TraceItem) tfi.next();
		    Vector row = new Vector();
		    // Each table row mirrors one TraceItem in file order, which is what makes the selected
		    // row indices usable as trace positions.
		    row.addElement(UTIL.toString(ti.event));
		    row.addElement(ti.time);
		    row.addElement(ti.delay);
		    dtmod.addRow(row);
		}
		
	    }
	    catch(CGException cge) {
	    }
	    jViceTable.doLayout();
	}
	else {
	    statusBar.setText("No file was opened!");
	}
    }

    void dlsm_valueChanged(ListSelectionEvent e) {
	// An emptied selection, as on Load, leaves no range to draw.
	if (dlsm.isSelectionEmpty()) {
	    jDrawMenuItem.setEnabled(false);
	    return;
	}
	// Table indices are zero-based, so one is added: selecting the third to fifth rows (indices 2
	// to 4) gives vstart 3 and vend 5.
	vstart = dlsm.getMinSelectionIndex()+1;
	vend   = dlsm.getMaxSelectionIndex()+1;
	statusBar.setText("Selected lines "+vstart +" to "+ vend);
	jDrawMenuItem.setEnabled(true);
    }

    void jDrawMenuItem_actionPerformed(ActionEvent e) {
	// Each Draw builds a fresh DisplayVice over the stored range and the current trace.
	drawVice = new DisplayVice(vstart, vend, tf);
	drawVice.setVisible(true);
    }

}
