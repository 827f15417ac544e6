/*
 * Loads a URL into an editor pane in two passes of run. The first calls setPage; on failure it
 * restores the old document, beeps and shows the error, and either way clears url and queues
 * itself with invokeLater. The second pass, with url null, restores the saved cursor and repaints
 * the parent.
 */
import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

class PageLoader implements Runnable
{
    
  private URL url;
  private Cursor cursor;
  private JEditorPane html;
  private Container boss;

  public PageLoader(URL url, Cursor cursor, JEditorPane html){
    this.url = url;
    this.cursor = cursor;
    this.html = html;
    // The parent is read once here, so the pane must already be inside a container when the loader
    // is built.
    boss = this.html.getParent();
  }

   public void run(){
    if (url == null){
      html.setCursor(cursor);
      boss.repaint();
    } else {
      Document doc = html.getDocument();
      try {
        html.setPage(url);
      } catch (IOException ioe){
        html.setDocument(doc);
        boss.getToolkit().beep();
        JOptionPane.showMessageDialog(html, ioe.getMessage() + " " +
          "\n" + "Report this to maintainer@mail.example", "I/O error",
          JOptionPane.ERROR_MESSAGE);
      } finally {
        url = null;
        SwingUtilities.invokeLater(this);
      }
    }
  }
}
