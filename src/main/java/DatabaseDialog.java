/*
 * Modal dialog that collects JDBC connection settings: driver, user id, password and database URL,
 * prefilled from the constructor arguments. With attach set it is titled Password and builds only
 * the password row. The other three rows are still added to the dialog but stay empty. The
 * constructor packs and shows the dialog itself. Because the dialog is modal, the constructor does
 * not return until OK or the close button disposes it, after which the getters read the fields.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DatabaseDialog extends JDialog implements ActionListener
{






private Container contentPane;

private JTextField userText;
private JTextField userLabel;
private JPasswordField passText;
private JTextField passLabel;
private JTextField driverText;
private JTextField driverLabel;
private JTextField urlText;
private JTextField urlLabel;
private JPanel userRow;
private JPanel passRow;
private JPanel driverRow;
private JPanel urlRow;
private JButton okButton;

public DatabaseDialog(JFrame owner, String driver, String user, String pass, String url, boolean attach)
{
super(owner, "Database parameters", true);
// Replaces the title passed to super when only the password is wanted.
if (attach) setTitle("Password");
setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
contentPane = getContentPane();
contentPane.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
userRow = new JPanel();
userRow.setLayout(new BoxLayout(userRow, BoxLayout.X_AXIS));
passRow = new JPanel();
passRow.setLayout(new BoxLayout(passRow, BoxLayout.X_AXIS));
driverRow = new JPanel();
driverRow.setLayout(new BoxLayout(driverRow, BoxLayout.X_AXIS));
urlRow = new JPanel();
urlRow.setLayout(new BoxLayout(urlRow, BoxLayout.X_AXIS));

if (!attach)
{
// Labels are non-editable text fields rather than JLabels, so they look like input boxes.
userLabel = new JTextField("User id: ");
userLabel.setEditable(false);
userRow.add(userLabel);
userText = new JTextField(user);
userRow.add(userText);
}

passLabel = new JTextField("Password: ");
passLabel.setEditable(false);
passRow.add(passLabel);
// The password field is prefilled with pass and sized to 8 columns.
passText = new JPasswordField(pass, 8);
passRow.add(passText);

if (!attach)
{
driverLabel = new JTextField("JDBC Driver: ");
driverLabel.setEditable(false);
driverRow.add(driverLabel);
driverText = new JTextField(driver);
driverRow.add(driverText);

urlLabel = new JTextField("Database URL: ");
urlLabel.setEditable(false);
urlRow.add(urlLabel);
urlText = new JTextField(url);
urlRow.add(urlText);

}

okButton = new JButton("OK");
okButton.addActionListener(this);

contentPane.add(userRow);
contentPane.add(passRow);
contentPane.add(driverRow);
contentPane.add(urlRow);
contentPane.add(okButton);

pack();
setVisible(true);
}


public void actionPerformed(java.awt.event.ActionEvent e)
{
// Only closes the dialog; the typed values stay in the fields for the getters to read.
dispose();

}


public String getDriver()
{
// Valid only when built with attach false; otherwise driverText was never created. The same holds
// for getUser and getURL.
return driverText.getText();
}


public String getUser()
{
return userText.getText();
}


public String getPassword()
{
// JPasswordField yields a char array, converted here to a String.
return String.valueOf(passText.getPassword());
}


public String getURL()
{
return urlText.getText();
}

} // DatabaseDialog
