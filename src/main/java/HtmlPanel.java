/*
 * Panel that shows an HTML file from the working directory in a read-only, scrolled JEditorPane.
 * The file URL is "file:" plus user.dir, the file separator and the given title. If building or
 * loading the URL fails, an error dialog appears and the panel stays empty but keeps its preferred
 * size. Activated links set a wait cursor and hand the load to a PageLoader run later on the event
 * thread.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
* Show a local HTML file, following its links
*/

public class HtmlPanel extends JPanel  implements HyperlinkListener {

		
  private JEditorPane html;
  private URL url=null; 
  /**
   * URL text before the file name; for example user.dir "/work" with separator "/" gives
   * "file:/work/".
   */
  private String prefix; // where stuff is filescaped 
  private JScrollPane scroller;
  private JViewport viewport; 
  private Cursor savedCursor;
  private Cursor waitCursor;

  public HtmlPanel(String textBookTitle) {
    super(); // default flow layout 

    setBorder(new EmptyBorder(10, 10, 10, 10));
    setLayout(new BorderLayout());

    // The outer handlers catch failures from loading the page in JEditorPane; the inner one covers
    // building the URL.
    try {
      prefix = "file:" + System.getProperty("user.dir")
        + System.getProperty("file.separator");
      try { 
      url = new URL(prefix + textBookTitle);
      } catch (MalformedURLException e) {
          JOptionPane.showMessageDialog(null,"Malformed URL: " + e.toString() 
          + "\nReport this to maintainer@chu-shogi.example","URL error",
          JOptionPane.ERROR_MESSAGE);  
        // A null url skips building the editor, so html stays null and no link listener is
        // registered.
        url=null; 
        }

      if (url != null) {
        // Loads the page now; a read failure throws IOException, handled below.
        html = new JEditorPane(url);
        html.setEditable(false);
        html.addHyperlinkListener(this);

        scroller = new JScrollPane( );
        scroller.setBorder(new SoftBevelBorder (SoftBevelBorder.LOWERED));
        viewport = scroller.getViewport( );
        viewport.add( html );
        // Backing-store mode keeps a copy of the viewport contents that scrolling reuses.
        viewport.setScrollMode( JViewport.BACKINGSTORE_SCROLL_MODE);

        add(scroller, BorderLayout.CENTER);
      } 
    }
    catch (MalformedURLException e) {
      JOptionPane.showMessageDialog(null,"Malformed URL: " + e.toString() 
        + "\nReport this to maintainer@chu-shogi.example","URL error",
        JOptionPane.ERROR_MESSAGE);  
    }
    catch (IOException e) {
        JOptionPane.showMessageDialog(null,"I/O Exception: " + e.toString() 
        + "\nReport this to maintainer@chu-shogi.example","URL error",
        JOptionPane.ERROR_MESSAGE);  
    }

    setPreferredSize( new Dimension( 800, 600 ));
  }	

  /**
   * Entered and exited link events are ignored; only activation loads a page.
   */
  public void hyperlinkUpdate(HyperlinkEvent event) {
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      linkActivated(event.getURL());
    }

    /**
     * Called only through the listener registered on html, so html is non-null here; the cursor
     * shown before the load is saved and passed to PageLoader with the editor.
     */
    protected void linkActivated(URL url) {
      savedCursor = html.getCursor( );
      waitCursor = Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR);
      html.setCursor(waitCursor);
      SwingUtilities.invokeLater(new PageLoader(url, savedCursor, html));
    }

    } // HtmlPanel
