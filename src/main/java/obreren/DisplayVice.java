/*
 * Builds a chart window for trace lines ps..pe. It copies the given trace's line list into a fresh
 * TraceFile and hands that copy to a PaintVice, which is shown in a scroll pane. A File menu
 * offers Save, which asks for a path and has the PaintVice write the chart there, and Close, which
 * disposes just this window.
 */
package obreren;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chart window: shows the message sequence chart of lines ps..pe and saves it as a JPEG.
 */
public class DisplayVice extends JFrame {
    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileSave = new JMenuItem();
    JMenuItem jMenuFileClose = new JMenuItem();
    BorderLayout borderLayout = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    FileDialog dialog;
    PaintVice paintVice;

    /**
     * Any exception while building the window is printed and swallowed, so the caller always gets
     * the frame back, possibly only partly set up.
     */
    public DisplayVice(int ps, int pe, TraceFile tf) {
	try  {
	    jbInit(ps, pe, tf);
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    private void jbInit(int ps, int pe, TraceFile tf) throws Exception  {
	// The chart is drawn into a TraceFile of its own, so a later window drawing other lines
	// leaves this one as it is.
	TraceFile own = new TraceFile();
	// addAll copies only the references, so the list is new but the line items in it are the same
	// objects as in tf.
	own.getFile().addAll(tf.getFile());
	paintVice = new PaintVice(ps, pe, own);
	contentPane = (JPanel) this.getContentPane();
	contentPane.setLayout(borderLayout);
	this.setSize(new Dimension(800, 600));
	this.setTitle("ObreRen - lines " + ps + " to " + pe);
	// Closing disposes only this chart window.
	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	jMenuFile.setText("File");
	jMenuFileSave.setText("Save");
	jMenuFileSave.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jMenuFileSave_actionPerformed(e);
	    }
	});
	jMenuFileClose.setText("Close");
	jMenuFileClose.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	});
	jMenuFile.add(jMenuFileSave);
	jMenuFile.add(jMenuFileClose);
	jMenuBar1.add(jMenuFile);
	this.setJMenuBar(jMenuBar1);
	jScrollPane1.getViewport().add(paintVice, null);
	contentPane.add(jScrollPane1, BorderLayout.CENTER);
    }

    void jMenuFileSave_actionPerformed(ActionEvent e) {
	dialog = new FileDialog(this, "Save chart as JPEG", FileDialog.SAVE);
	dialog.setVisible(true);
	// FileDialog gives a null file name when the user cancels, and then nothing is written.
	if (dialog.getFile() != null) {
	    // Directory and name are joined by plain concatenation, so the full path depends on the
	    // directory string ending in a separator.
	    paintVice.fileOut(dialog.getDirectory() + dialog.getFile());
	}
    }
}
