/*
 * A modal dialog that shows the current game's restart settings as read-only text fields and lets
 * the user fill in an opponent field and a comment field. On OK it appends everything as one line
 * to a catalog file. The constructor stacks three panels vertically: a row of settings, the
 * editable fields, and the OK button. actionPerformed joins the text of every field with spaces
 * and writes the result to FILES/restart.catalog under the working directory. It then closes the
 * dialog.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RestartCatalog extends
      JDialog
   implements ActionListener
{
  private Container contentPane;
  private JTextField addressText;
  private JTextField addressLabel;
  private JTextField portText;
  private JTextField portLabel;
  private JTextField handicapText;
  private JTextField suddenText;
  private JTextField resetText;
  private JTextField humanText;
  private JTextField dateText;
  private JTextField opponent;
  private JTextField comment;
  private JTextField commentLabel;
  private JTextField restartNumberText;
  private JPanel holder0;
  private JPanel holder1;
  private JPanel holder2;
  private JButton button1;

  /**
   * Captured in the constructor, so the recorded date is the day the dialog was opened.
   */
  private Date today;
  private DateFormat df;
  /**
   * Holds the most recent write failure so its message can be shown in the error dialog.
   */
  private IOException ioe;

  public RestartCatalog(JFrame parent,
    int restartNumber,
    String address,
    int port,
    boolean suddenDeath,
    boolean resetQuick,
    boolean humanIsBlack,
    String handicap)
  {
    // true makes the dialog modal, so a caller that shows it waits until it is disposed.
    super(parent, "Save in Restart Catalog", true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    contentPane = getContentPane();

    contentPane.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    holder0 = new JPanel();
    holder0.setLayout(new BoxLayout(holder0, BoxLayout.Y_AXIS));
    holder1 = new JPanel();
    holder1.setLayout(new BoxLayout(holder1, BoxLayout.X_AXIS));
    holder2 = new JPanel();
    holder2.setLayout(new BoxLayout(holder2, BoxLayout.X_AXIS));

    restartNumberText = new JTextField(new Integer(restartNumber).toString());
    restartNumberText.setEditable(false);
    holder2.add(restartNumberText);

    addressLabel = new JTextField("Server address: ");
    addressLabel.setEditable(false);
    holder2.add(addressLabel);

    addressText = new JTextField(address);
    addressText.setEditable(false);

    holder2.add(addressText);

    portLabel = new JTextField("Server's port: ");
    portLabel.setEditable(false);
    holder2.add(portLabel);

    portText = new JTextField(new Integer(port).toString());
    portText.setEditable(false);
    holder2.add(portText);

    handicapText = new JTextField("Handicap is " + handicap);
    handicapText.setEditable(false);
    holder2.add(handicapText);

    // Each setting is stored as a full sentence, so the catalog line carries this wording rather
    // than a flag value.
    if (humanIsBlack)
      humanText = new JTextField("I am Black");
    else
      humanText = new JTextField("I am White");

    humanText.setEditable(false);
    holder2.add(humanText);

    if (suddenDeath)
      suddenText = new JTextField("Sudden Death is in force");
    else
      suddenText = new JTextField("Overtime is used");

    suddenText.setEditable(false);
    holder2.add(suddenText);

    if (resetQuick)
      resetText = new JTextField("Times are reset for quick moves");
    else
      resetText = new JTextField("Times are not reset for quick moves");

    resetText.setEditable(false);
    holder2.add(resetText);

    today = new Date();
    // Uses the default locale's date format, with no time of day.
    df = DateFormat.getDateInstance();
    dateText = new JTextField("Commencement date: " + df.format(today));
    dateText.setEditable(false);
    holder2.add(dateText);

    // Editable and pre-filled with a label followed by spaces. Whatever the user leaves in it, the
    // label included, goes into the catalog line.
    opponent = new JTextField("Opponent is:                 ");
    holder0.add(opponent);

    commentLabel = new JTextField("Add aditional identifying comments here:");
    commentLabel.setEditable(false);
    holder0.add(commentLabel);

    comment = new JTextField(40);
    holder0.add(comment);

    button1 = new JButton("OK");
    button1.addActionListener(this);
    holder1.add(button1);

    contentPane.add(holder2);
    contentPane.add(holder0);
    contentPane.add(holder1);

    pack();
  }

  public void actionPerformed(ActionEvent event)
  {
    RandomAccessFile rafile = null;
    String s = null;
    File f = null;
    int i;

    // Only the OK button has this listener registered, but the event source is still checked.
    if (event.getSource() == button1)
    {
      try
      {
        f = new File(System.getProperty("user.dir") +
                      System.getProperty("file.separator") +
                      "FILES/restart.catalog");
        // Mode "rw" creates the file if it is absent. A missing FILES directory fails with an
        // IOException, which is handled below.
        rafile = new RandomAccessFile(f, "rw");
        // Seeking to the current length makes every save an append.
        rafile.seek(rafile.length());

        s = new String(restartNumberText.getText() + " " +
                       addressText.getText() + " " +
                       portText.getText() + " " +
                       handicapText.getText() + " " +
                       suddenText.getText() + " " +
                       resetText.getText() + " " +
                       humanText.getText() + " " +
                       dateText.getText() + " " +
                       opponent.getText() + " " +
                       comment.getText() +
                       System.getProperty("line.separator"));

        // writeBytes keeps only the low eight bits of each char, so characters outside Latin-1 in
        // the comment are altered.
        rafile.writeBytes(s);
        rafile.close();
        // The dialog is disposed only after a successful write; on failure it stays open so the
        // user can try again.
        dispose();
      }
      catch (IOException e)
      {
        ioe = e;
        JOptionPane.showMessageDialog(null,
                                      "Error writing file " +
                                      f.getAbsolutePath() +
                                      " " + ioe.getMessage(),
                                      "Error writing file",
                                      JOptionPane.ERROR_MESSAGE );
      }
    }
  }
}
